// Stand-in for the container library's ActiveNetworkInfo (its real code is not part of this app).
package com.solmetro.gd.net.impl;

import android.net.NetworkCapabilities;

public class ActiveNetworkInfo {
    public NetworkCapabilities getNetwork() { return null; }
}
