// Stand-in for the container library's IGDSpecifiedNetworkStateMonitor (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.util;

public class IGDSpecifiedNetworkStateMonitor {
    public void startListenToNetworkInterfaces(int[] p0) { }
    public void getIntentActionForThisInstance() { }
}
