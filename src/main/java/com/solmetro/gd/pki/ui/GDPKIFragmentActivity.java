package com.solmetro.gd.pki.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.solmetro.gd.GDStateListener;

import java.util.Map;

/**
 * Base class for fragment activities in Credential Manager
 */
public abstract class GDPKIFragmentActivity extends FragmentActivity implements GDStateListener {
    /**
     * Intent extra keys shared by the credential activities.
     */
    public static final String ProfileIDKey = "ProfileIDKey";
    public static final String CredentialIssuerKey = "CredentialIssuerKey";
    public static final String CredentialSerialKey = "CredentialSerialKey";
    public static final String CredentialTypeKey = "CredentialTypeKey";
    public static final String ActivityTitleKey = "ActivityTitleKey";
    /**
     * Result code a details screen returns after deleting a credential.
     */
    public static final int RESULT_CREDENTIAL_DELETED = 0;

    /**
     * Initialize native part of this class. Must be called in onCreate method, after call to super onCreate
     */
    private static native void ndkInit();

    private native void listenForEvents();

    /**
     * Refresh data in activity, by reloading credential data
     */
    public abstract void refreshData();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Native init comes after super.onCreate, as its contract requires, then event listening
        // starts. Subclasses get both once their super.onCreate returns.
        ndkInit();
        listenForEvents();
    }

    /**
     * State callbacks do nothing here. Subclasses override the ones they need.
     */
    @Override
    public void onAuthorized() {
    }

    @Override
    public void onLocked() {
    }

    @Override
    public void onWiped() {
    }

    @Override
    public void onUpdateConfig(Map<String, Object> map) {
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> map) {
    }

    @Override
    public void onUpdateServices() {
    }

    @Override
    public void onUpdateEntitlements() {
    }
}
