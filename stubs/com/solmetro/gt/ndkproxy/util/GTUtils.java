// Stand-in for the container library's GTUtils (its real code is not part of this app).
package com.solmetro.gt.ndkproxy.util;

import android.content.BroadcastReceiver;
import com.solmetro.gd.ndkproxy.util.DeviceInfoNetworkStateMonitor;
import android.content.IntentFilter;

public class GTUtils {
    public static void registerReceiver(DeviceInfoNetworkStateMonitor.SpecifiedNetworkChangeReceiver p0, IntentFilter p1, int p2) { }
    public static void registerReceiver(DeviceInfoNetworkStateMonitor.ActiveNetworkChangeReceiver p0, IntentFilter p1, int p2) { }
    public static boolean isSimulator() { return false; }
    public static boolean hasTestContext() { return false; }
    public static void setBGFlag(boolean p0) { }
    public static void setFGFlag(boolean p0) { }
    public static void registerReceiver(BroadcastReceiver p0, IntentFilter p1, int p2) { }
}
