/*
 * Tracks two pieces of network state for device info: whether Wi-Fi is connected, and the
 * transport name of the active network. The constructor builds an active-network monitor and a
 * Wi-Fi-only specified monitor. It then registers receivers for each monitor's own intent action,
 * both with the local broadcast manager and through GTUtils. Broadcasts drive all updates:
 * SpecifiedNetworkChangeReceiver sets the Wi-Fi flag and ActiveNetworkChangeReceiver sets the
 * connection type. The getters only read the fields, so before any broadcast arrives they return
 * "" and false.
 */
package com.solmetro.gd.ndkproxy.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.solmetro.gd.GDLocalBroadcastManager;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.util.impl.NetworkStateMonitorSettings;
import com.solmetro.gd.net.impl.ActiveNetworkInfo;
import com.solmetro.gt.ndkproxy.util.GTUtils;

class DeviceInfoNetworkStateMonitor {
    private final IGDActiveNetworkStateMonitor activeNetworkStateMonitor;
    private final IGDSpecifiedNetworkStateMonitor specifiedNetworkStateMonitor;

    /**
     * An empty string means no known transport. It is set back to "" on LOST, when the active
     * network info or its capabilities are null, and when none of the listed transports matches.
     */
    private String connectionType = "";
    /**
     * Written only by SpecifiedNetworkChangeReceiver: true on AVAILABLE, false on LOST. Any other
     * state leaves it unchanged.
     */
    private boolean isWiFIConnected = false;
    /**
     * Values reported by getConnectionType, one for each transport tested in
     * ActiveNetworkChangeReceiver.
     */
    private static final String TRANSPORT_NAME_CELLULAR = "CELLULAR";
    private static final String TRANSPORT_NAME_WIFI = "WIFI";
    private static final String TRANSPORT_NAME_BLUETOOTH = "BLUETOOTH";
    private static final String TRANSPORT_NAME_ETHERNET = "ETHERNET";
    private static final String TRANSPORT_NAME_VPN = "VPN";
    private static final String TRANSPORT_NAME_WIFI_AWARE = "WIFI_AWARE";
    private static final String TRANSPORT_NAME_LOWPAN = "LOWPAN";

    @SuppressLint("MissingPermission")
    public DeviceInfoNetworkStateMonitor() {
        GDLog.DBGPRINTF(16, "DINSM:C");
        final NetworkStateMonitorSettings networkStateMonitorSettings = new NetworkStateMonitorSettings();
        // Turns off the walled-garden check on network change for the active monitor, as the
        // settings flag states.
        networkStateMonitorSettings.executeWalledGardenCheckWhenNetworkChanged = false;
        this.activeNetworkStateMonitor = GDNetworkStateMonitor.createActiveNetworkStateMonitor(networkStateMonitorSettings);
        this.specifiedNetworkStateMonitor = GDNetworkStateMonitor.createSpecifiedNetworkStateMonitor();

        // Only TYPE_WIFI is passed, so this monitor's AVAILABLE and LOST broadcasts describe the
        // Wi-Fi interface.
        this.specifiedNetworkStateMonitor.startListenToNetworkInterfaces(new int[]{ConnectivityManager.TYPE_WIFI});
        // Each filter uses the monitor's per-instance action, so these receivers get only the
        // broadcasts of the monitors created here.
        GDLocalBroadcastManager.getInstance().registerReceiver(
                new SpecifiedNetworkChangeReceiver(),
                new IntentFilter(this.specifiedNetworkStateMonitor.getIntentActionForThisInstance()));
        GDLocalBroadcastManager.getInstance().registerReceiver(
                new ActiveNetworkChangeReceiver(),
                new IntentFilter(this.activeNetworkStateMonitor.getIntentActionForThisInstance()));

        // The same two actions are registered again through GTUtils with RECEIVER_NOT_EXPORTED,
        // using new receiver instances for each registration.
        GTUtils.registerReceiver(new SpecifiedNetworkChangeReceiver(),
                new IntentFilter(this.specifiedNetworkStateMonitor.getIntentActionForThisInstance()),
                Context.RECEIVER_NOT_EXPORTED);
        GTUtils.registerReceiver(new ActiveNetworkChangeReceiver(),
                new IntentFilter(this.activeNetworkStateMonitor.getIntentActionForThisInstance()),
                Context.RECEIVER_NOT_EXPORTED);
    }

    public String getConnectionType() {
        return connectionType;
    }

    public boolean isWiFiConnected() {
        return isWiFIConnected;
    }

    /**
     * The private constructor means only the enclosing class creates these receivers.
     */
    public final class SpecifiedNetworkChangeReceiver extends BroadcastReceiver {
        private SpecifiedNetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // If the extra is absent the state defaults to UNKNOWN, which matches neither branch
            // below and leaves the flag as it was.
            final int state = intent.getIntExtra("com.garrobex.endpoint.core_services.utils.android.keys.NetworkStateBundleKey",
                    GDNetworkStateMonitor.NetworkState.UNKNOWN.getValue());
            GDLog.DBGPRINTF(14, "DINSM:SNCR " + state);
            if (state == GDNetworkStateMonitor.NetworkState.AVAILABLE.getValue()) {
                isWiFIConnected = true;
            }
            if (state == GDNetworkStateMonitor.NetworkState.LOST.getValue()) {
                isWiFIConnected = false;
            }

        }
    }

    /**
     * Keeps connectionType current from the active monitor's broadcasts. Only LOST and
     * CAPABILITIES_CHANGED change the field.
     */
    public final class ActiveNetworkChangeReceiver extends BroadcastReceiver {
        private ActiveNetworkChangeReceiver() {
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            final int state = intent.getIntExtra("com.garrobex.endpoint.core_services.utils.android.keys.NetworkStateBundleKey",
                    GDNetworkStateMonitor.NetworkState.UNKNOWN.getValue());
            GDLog.DBGPRINTF(14, "DINSM:ANCR " + state);
            if (state == GDNetworkStateMonitor.NetworkState.LOST.getValue()) {
                connectionType = "";
            }
            if (state == GDNetworkStateMonitor.NetworkState.CAPABILITIES_CHANGED.getValue()) {
                // Get "Active Network Info" from NetworkStateMonitor
                ActiveNetworkInfo ani = activeNetworkStateMonitor.getActiveNetworkInfo(true);
                // Logs true when no active network info was returned.
                GDLog.DBGPRINTF(16, "DINSM:ANCR ani " + (ani == null));
                if (null == ani) {
                    connectionType = "";
                    return;
                }
                // The transport is read from the capabilities of the Network held in the active
                // network info.
                NetworkCapabilities networkCapabilities =  GDNetworkStateMonitor.getConnectivityManager().getNetworkCapabilities(ani.getNetwork());
                if (null == networkCapabilities) {
                    connectionType = "";
                }
                else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    connectionType = TRANSPORT_NAME_CELLULAR;
                }
                else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    connectionType = TRANSPORT_NAME_WIFI;
                }
                else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    connectionType = TRANSPORT_NAME_BLUETOOTH;
                }
                else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    connectionType = TRANSPORT_NAME_ETHERNET;
                }
                else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    connectionType = TRANSPORT_NAME_VPN;
                }
                else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    connectionType = TRANSPORT_NAME_WIFI_AWARE;
                }
                else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                    connectionType = TRANSPORT_NAME_LOWPAN;
                }
                else {
                    // A network with none of the seven listed transports gets an empty type.
                    connectionType = "";
                }
            }
        } //  onReceive
    }
}
