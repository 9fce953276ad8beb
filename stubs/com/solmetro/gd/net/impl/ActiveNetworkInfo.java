// Stand-in for the container library's ActiveNetworkInfo: the device's active network.
package com.solmetro.gd.net.impl;

import android.net.Network;

public final class ActiveNetworkInfo {
    private final Network network;

    public ActiveNetworkInfo(Network network) {
        this.network = network;
    }

    public Network getNetwork() {
        return network;
    }
}
