/*
 * Wraps a client from an external attestation library, whose builder class is found by name
 * through a class loader and instantiated reflectively. The constructor creates a UtilityAA with
 * the given prefix, then builds the client with the shared logger and the application context.
 * attest sends the key's bytes to the client and routes the asynchronous outcome to that
 * UtilityAA.
 */
package com.solmetro.gd.attestation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.attestation.AttestationBuilder;
import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.solmetro.gd.core.ServiceRegistry;
import com.solmetro.gd.ndkproxy.GDLangInterface;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.utility.UtilityAA;
import com.solmetro.gd.utils.AttestationLogger;

/**
 * Attestation provider backed by the external attestation library, which is loaded by reflection.
 */
public class KeyAttestationProvider extends AttestationProvider {
    @Nullable
    protected AttestationClient client = null;
    @NonNull
    protected UtilityAA utility;

    protected KeyAttestationProvider(String prefix) {
        utility = new UtilityAA(this, prefix);
        client =
                createBuilder(KeyAttestationProvider.class.getClassLoader())
                        .setLogger(AttestationLogger.getInstance())
                        .createClient(ServiceRegistry.getInstance().getApplicationContext());
    }

    /**
     * Returns null, after logging, if the builder class is missing or cannot be instantiated
     * through its no-argument constructor; AttestationInitializer relies on this null to decide
     * whether attestation is available.
     */
    protected static @Nullable
    AttestationBuilder createBuilder(@NonNull ClassLoader classLoader) {
        AttestationBuilder builder = null;
        try {
            Class<?> attestationBuilderClass = classLoader.loadClass(GDLangInterface.getLocalizedString(""));
            GDLog.log(14, "");
            builder = (AttestationBuilder)attestationBuilderClass.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException excp) {
            GDLog.log(13, "");
        }
        return builder;
    }

    @Override
    public final void attest(@NonNull String key) {
        client
                .attest(key.getBytes())
                .addOnSuccessListener(new AttestationSuccessListener() {
                    @Override
                    public final void onSuccess(byte[] bytes, String result) {
                        GDLog.log(14, "");
                        utility.setAttestationResult(result);
                    }
                })
                .addOnFailureListener(new AttestationFailureListener() {
                    @Override
                    public final void onFailure(byte[] bytes, Exception e) {
                        GDLog.log(14, "");
                        // A failure without an exception is reported as null and a failure with
                        // one as an empty string, so UtilityAA receives distinct results for the
                        // two cases.
                        if (e == null) {
                            utility.setAttestationResult(null); // clear AA
                        } else {
                            utility.setAttestationResult("");
                        }
                    }

                });
    }
}
