// Stand-in for the container library's IGDActiveNetworkStateMonitor (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.util;

import com.solmetro.gd.net.impl.ActiveNetworkInfo;

public class IGDActiveNetworkStateMonitor {
    public void getIntentActionForThisInstance() { }
    public ActiveNetworkInfo getActiveNetworkInfo(boolean p0) { return null; }
}
