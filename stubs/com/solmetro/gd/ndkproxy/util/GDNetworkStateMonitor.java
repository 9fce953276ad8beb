// Stand-in for the container library's GDNetworkStateMonitor: watches the device's networks through
// ConnectivityManager callbacks and reports each change as a local broadcast with the state in an int extra.
package com.solmetro.gd.ndkproxy.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDLocalBroadcastManager;
import com.solmetro.gd.ndkproxy.util.impl.NetworkStateMonitorSettings;
import com.solmetro.gd.net.impl.ActiveNetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;

public final class GDNetworkStateMonitor {
    static final String STATE_KEY = "com.garrobex.endpoint.core_services.utils.android.keys.NetworkStateBundleKey";
    private static final AtomicInteger instances = new AtomicInteger();

    public enum NetworkState {
        UNKNOWN(0), AVAILABLE(1), LOST(2), CAPABILITIES_CHANGED(3);

        private final int value;

        NetworkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) GDAndroid.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static IGDActiveNetworkStateMonitor createActiveNetworkStateMonitor(NetworkStateMonitorSettings settings) {
        final String action = newAction();
        getConnectivityManager().registerDefaultNetworkCallback(new Callback(action));
        return new IGDActiveNetworkStateMonitor() {
            @Override
            public String getIntentActionForThisInstance() {
                return action;
            }

            @Override
            public ActiveNetworkInfo getActiveNetworkInfo(boolean refresh) {
                Network network = getConnectivityManager().getActiveNetwork();
                return network == null ? null : new ActiveNetworkInfo(network);
            }
        };
    }

    public static IGDSpecifiedNetworkStateMonitor createSpecifiedNetworkStateMonitor() {
        final String action = newAction();
        return new IGDSpecifiedNetworkStateMonitor() {
            @Override
            public String getIntentActionForThisInstance() {
                return action;
            }

            @Override
            public void startListenToNetworkInterfaces(int[] types) {
                NetworkRequest.Builder request = new NetworkRequest.Builder();
                for (int type : types) {
                    request.addTransportType(type == ConnectivityManager.TYPE_WIFI ? NetworkCapabilities.TRANSPORT_WIFI
                            : type == ConnectivityManager.TYPE_ETHERNET ? NetworkCapabilities.TRANSPORT_ETHERNET
                            : NetworkCapabilities.TRANSPORT_CELLULAR);
                }
                getConnectivityManager().registerNetworkCallback(request.build(), new Callback(action));
            }
        };
    }

    private static String newAction() {
        return GDNetworkStateMonitor.class.getName() + ".STATE_" + instances.incrementAndGet();
    }

    private static final class Callback extends ConnectivityManager.NetworkCallback {
        private final String action;

        Callback(String action) {
            this.action = action;
        }

        private void send(NetworkState state) {
            GDLocalBroadcastManager.getInstance().sendBroadcast(new Intent(action).putExtra(STATE_KEY, state.getValue()));
        }

        @Override
        public void onAvailable(Network network) {
            send(NetworkState.AVAILABLE);
        }

        @Override
        public void onLost(Network network) {
            send(NetworkState.LOST);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            send(NetworkState.CAPABILITIES_CHANGED);
        }
    }
}
