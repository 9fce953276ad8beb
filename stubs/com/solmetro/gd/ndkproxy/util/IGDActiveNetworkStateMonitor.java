// Stand-in for the container library's IGDActiveNetworkStateMonitor: watches the device's active network.
package com.solmetro.gd.ndkproxy.util;

import com.solmetro.gd.net.impl.ActiveNetworkInfo;

public interface IGDActiveNetworkStateMonitor {
    String getIntentActionForThisInstance();

    ActiveNetworkInfo getActiveNetworkInfo(boolean refresh);
}
