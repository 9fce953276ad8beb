/*
 * Creates the attestation providers once per process under a shared lock, then reports whether
 * both the attestation library and the app manifest entry are present. initialize checks for the
 * library by asking KeyAttestationProvider to build one through the class loader. It creates the
 * two key-backed providers only when that succeeds, and creates the bridge and HWAC providers in
 * either case. It then reads a manifest metadata value, passes the combined result to
 * UtilityAA.UtilC, and logs when only one of the two, or neither, is present.
 */
package com.solmetro.gd.attestation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.attestation.AttestationBuilder;
import com.solmetro.gd.core.ServiceRegistry;
import com.solmetro.gd.ndkproxy.GDLangInterface;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.utility.UtilityAA;

/**
 * Bootstraps the attestation providers.
 */
public final class AttestationInitializer {
    /**
     * Manifest metadata key read by hasMetaData; it is resolved through GDLangInterface when the
     * class is loaded.
     */
    public final static String metaDataKey = GDLangInterface.getLocalizedString("");
    @Nullable
    private static AttestationProvider personalProvider;
    @Nullable
    private static AttestationProvider activeProvider;
    private static AttestationProvider bridgeProvider, hwacProvider;
    /**
     * Guards all provider fields, so concurrent initialize calls create each provider at most
     * once.
     */
    private static final Object lock = new Object();

    public static void initialize() {
        synchronized (lock) {
            boolean attestationAvailable = hasAttestationClass();
            //Do not reset the providers if they have been initialized.
            if (personalProvider == null && activeProvider == null && bridgeProvider == null) {
                GDLog.log(14, "");
                if (attestationAvailable) {
                    personalProvider = new KeyAttestationProvider("per");
                    activeProvider = new KeyAttestationProvider("act");
                }
                bridgeProvider = new BridgeAttestationProvider();
                hwacProvider = new HwacAttestationProvider();
            }

            // The metadata and library checks run again on every call, so UtilC is updated even
            // when the providers already exist.
            boolean metaDataAvailable = hasMetaData();
            UtilityAA.UtilC(metaDataAvailable && attestationAvailable);
            if (!metaDataAvailable && attestationAvailable) {
                GDLog.log(13,
                                                GDLangInterface.getLocalizedString(""));
            } else if (metaDataAvailable && !attestationAvailable) {
                GDLog.log(13,
                                                GDLangInterface.getLocalizedString(""));
            } else if (!metaDataAvailable && !attestationAvailable) {
                GDLog.log(14,
                                                GDLangInterface.getLocalizedString(""));
            }
        }
    }

    private static boolean hasAttestationClass() {
        boolean attestationAvailable;
        ClassLoader classLoader = AttestationProvider.class.getClassLoader();
        // A null class loader counts as unavailable; otherwise availability means a builder
        // instance could actually be created.
        attestationAvailable = classLoader != null && isAttestationAvailable(classLoader);
        return attestationAvailable;
    }

    private static boolean hasMetaData() {
        try {
            Context applicationContext = ServiceRegistry.getInstance().getApplicationContext();
            PackageManager packageManager = applicationContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            String metaDataValue = applicationInfo.metaData.getString(metaDataKey);
            // A missing metadata bundle or key raises a NullPointerException here, which the catch
            // below turns into false; an empty value also gives false.
            return !metaDataValue.isEmpty();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    private static boolean isAttestationAvailable(@NonNull ClassLoader classLoader) {
        return findBuilder(classLoader) != null;

    }

    private static @Nullable
    AttestationBuilder findBuilder(@NonNull ClassLoader classLoader) {
        return KeyAttestationProvider.createBuilder(classLoader);
    }
}
