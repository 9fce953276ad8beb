// Stand-in for the container library's GDUtilModel: the state model of GDUtilApplication. It keeps the
// application context and the last container state it was told of.
package com.solmetro.gd.valnoro.util;

import android.content.Context;
import android.util.Log;

import com.solmetro.gd.GDStateListener;

import java.util.Map;

public final class GDUtilModel implements GDStateListener {
    private static final GDUtilModel INSTANCE = new GDUtilModel();
    private Context context;
    private boolean authorized;

    public static GDUtilModel getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    @Override
    public void onAuthorized() {
        authorized = true;
    }

    @Override
    public void onLocked() {
        authorized = false;
    }

    @Override
    public void onWiped() {
        authorized = false;
    }

    @Override
    public void onUpdateConfig(Map<String, Object> updatedConfigMap) {
        Log.i("AppKinetics", "GDUtilModel config updated: " + updatedConfigMap.keySet());
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> updatedPolicyMap) {
        Log.i("AppKinetics", "GDUtilModel policy updated: " + updatedPolicyMap.keySet());
    }

    @Override
    public void onUpdateEntitlements() {
    }

    @Override
    public void onUpdateServices() {
    }
}
