// Stand-in for the container library's GTBaseContext (the container's registry of app-wide objects): hands out the application context the platform stand-in GDAndroid holds.
package com.solmetro.gt.context;

import android.content.Context;

import com.solmetro.gd.GDAndroid;

public class GTBaseContext {
    private static final GTBaseContext INSTANCE = new GTBaseContext();

    public static GTBaseContext getInstance() { return INSTANCE; }

    public Context getApplicationContext() {
        return GDAndroid.getInstance().getContext();
    }
}
