// Stand-in for the container library's ServiceRegistry (the container's registry of app-wide objects): hands out the application context the platform stand-in GDAndroid holds.
package com.solmetro.gd.services;

import android.content.Context;

import com.solmetro.gd.GDAndroid;

public class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    public static ServiceRegistry getInstance() { return INSTANCE; }

    public Context getContext() {
        return GDAndroid.getInstance().getContext();
    }
}
