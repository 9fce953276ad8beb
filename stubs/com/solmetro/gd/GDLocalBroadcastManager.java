// Stand-in for the container library's GDLocalBroadcastManager (its real code is not part of this app).
package com.solmetro.gd;

import com.solmetro.gd.ndkproxy.util.DeviceInfoNetworkStateMonitor;
import android.content.Intent;
import android.content.IntentFilter;

public class GDLocalBroadcastManager {
    public static GDLocalBroadcastManager getInstance() { return null; }
    public void registerReceiver(DeviceInfoNetworkStateMonitor.SpecifiedNetworkChangeReceiver p0, IntentFilter p1) { }
    public void registerReceiver(DeviceInfoNetworkStateMonitor.ActiveNetworkChangeReceiver p0, IntentFilter p1) { }
    public void sendBroadcast(Intent p0) { }
}
