// Stand-in for the container library's NetworkStateMonitorSettings (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.util.impl;

public class NetworkStateMonitorSettings {
    public Object executeWalledGardenCheckWhenNetworkChanged;
}
