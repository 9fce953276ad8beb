/*
 * Passes connectivity change broadcasts on to registered listeners. On each broadcast it checks
 * data network availability once, then calls either networkAvailable or networkUnavailable on
 * every listener.
 */
package com.valnoro.android.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnoro.android.watchdoxapi.communication.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity broadcasts (registered by each screen) turned into calls on its listeners.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> mListeners = new ArrayList<>();

    public void addListener(NetworkStateReceiverListener listener) {
        // Duplicates are skipped, so a listener added twice is still called once per broadcast.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked once per broadcast, so every listener sees the same answer.
        boolean available = NetworkHelper.isDataNetworkAvailable(context, true);
        // Iterates over a copy so a listener can add another listener during the callback without
        // disturbing the loop.
        for (NetworkStateReceiverListener listener : new ArrayList<>(mListeners)) {
            if (available) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
