// Stand-in for the container library's GDNetworkStateMonitor (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.util;

import android.net.NetworkCapabilities;
import com.solmetro.gd.ndkproxy.util.impl.NetworkStateMonitorSettings;

public class GDNetworkStateMonitor {
    public enum NetworkState { }
    public static Object createActiveNetworkStateMonitor(NetworkStateMonitorSettings p0) { return null; }
    public static Object createSpecifiedNetworkStateMonitor() { return null; }
    public static NetworkCapabilities getConnectivityManager() { return null; }
}
