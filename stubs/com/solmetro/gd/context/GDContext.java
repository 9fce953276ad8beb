// Stand-in for the container library's GDContext (the container's registry of app-wide objects): hands out the application context the platform stand-in GDAndroid holds.
package com.solmetro.gd.context;

import android.content.Context;

import com.solmetro.gd.GDAndroid;

public class GDContext {
    private static final GDContext INSTANCE = new GDContext();

    public static GDContext getInstance() { return INSTANCE; }

    public Context getApplicationContext() {
        return GDAndroid.getInstance().getContext();
    }
}
