// Stand-in for the container library's DeviceIDStorage: the device id and its info, kept in the app's preferences.
package com.solmetro.gd.storage;

import android.content.SharedPreferences;

import com.solmetro.gd.appcontext.AppContextHolder;

public final class DeviceIDStorage {
    private static SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("gd_device_id", 0);
    }

    public void store(String deviceId, String info) {
        prefs().edit().putString("id", deviceId).putString("info", info).apply();
    }

    public String read() {
        return prefs().getString("id", null);
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
