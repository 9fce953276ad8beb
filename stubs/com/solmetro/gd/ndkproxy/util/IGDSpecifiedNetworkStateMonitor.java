// Stand-in for the container library's IGDSpecifiedNetworkStateMonitor: watches networks of given types.
package com.solmetro.gd.ndkproxy.util;

public interface IGDSpecifiedNetworkStateMonitor {
    String getIntentActionForThisInstance();

    void startListenToNetworkInterfaces(int[] connectivityTypes);
}
