// Stand-in for the container library's NetworkStateMonitorSettings: options of a network state monitor.
package com.solmetro.gd.ndkproxy.util.impl;

public final class NetworkStateMonitorSettings {
    public boolean executeWalledGardenCheckWhenNetworkChanged = true;
}
