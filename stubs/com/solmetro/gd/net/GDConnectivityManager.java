// Stand-in for the secure-container platform's connectivity view: Android's network state, with no push channel
// (the platform's push service is not rebuilt).
package com.solmetro.gd.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solmetro.gd.GDAndroid;

public final class GDConnectivityManager {

    private GDConnectivityManager() {}

    public static GDNetworkInfo getActiveNetworkInfo() {
        NetworkInfo info = null;
        Context context = GDAndroid.getInstance().getContext();
        if (context != null) {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        }
        return info == null ? new GDNetworkInfo(false, false, false, false, -1, "NONE")
                : new GDNetworkInfo(info.isConnected(), info.isAvailable(), false, false, info.getType(), info.getTypeName());
    }
}
