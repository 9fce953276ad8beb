// Stand-in for the container library's GDLocalBroadcastManager: in-process broadcasts on the support
// LocalBroadcastManager of the app's context.
package com.solmetro.gd;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class GDLocalBroadcastManager {
    private static final GDLocalBroadcastManager INSTANCE = new GDLocalBroadcastManager();

    public static GDLocalBroadcastManager getInstance() {
        return INSTANCE;
    }



    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(GDAndroid.getInstance().getContext()).registerReceiver(receiver, filter);
    }

    public boolean sendBroadcast(Intent intent) {
        return LocalBroadcastManager.getInstance(GDAndroid.getInstance().getContext()).sendBroadcast(intent);
    }
}
