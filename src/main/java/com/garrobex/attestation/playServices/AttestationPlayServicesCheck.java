package com.garrobex.attestation.playServices;

import android.content.Context;
import android.util.Log;

/**
 * Helper class that interfaces to Google Play Services to check if Google Play Services is installed and available.
 */
public class AttestationPlayServicesCheck {

    /**
     * Created lazily by getInstance.
     */
    private static AttestationPlayServicesCheck instance = null;
    private AttestationPlayServices implementation = null;

    private AttestationPlayServicesCheck() {
        // private for singleton
    }

    /**
     * Retrieve the singleton instance of {@link AttestationPlayServicesCheck}
     * @return The singleton instance
     */
    public static AttestationPlayServicesCheck getInstance() {
        if (instance == null) {
            instance = new AttestationPlayServicesCheck();
            // The load is tried only once. If it fails, later getInstance calls return the same
            // instance with no implementation.
            instance.tryLoadImplementation();
        }
        return instance;
    }

    /**
     * Finds the implementation by class name through reflection, so this package has no
     * compile-time link to it. getAttestationPlayServicesCheck is invoked with a null receiver, so
     * it must be a static method with no arguments.
     */
    private void tryLoadImplementation() {
        try {
            final AttestationPlayServices p = (AttestationPlayServices)
                    AttestationPlayServicesCheck.class.getClassLoader()
                            .loadClass("com.garrobex.attestation.impl.ImplementationProvider")
                            .getMethod("getAttestationPlayServicesCheck").invoke(null);
            if (p != null) {
                this.setCheckImplementation(p);
            } else {
                // Thrown only to reach the catch below. A missing class, a missing method or a
                // null result all leave implementation null and are only logged.
                throw new IllegalStateException("implementation for AttestationPlayServicesCheck not found");
            }
        } catch (final Exception e) {
            Log.e("SNETAPI", "no AttestationPlayServicesCheck impl found");
        }
    }

    private void setCheckImplementation(AttestationPlayServices implementation) {
        this.implementation = implementation;
    }

    /**
     * Determine if Google Play Services is installed and available on the device
     *
     * @param context Context of the host app to use for the check
     * @return True if Google Play Services is installed and available
     */
    public boolean isPlayServicesAvailable(Context context) {
        // Without a loaded implementation, Play Services is always reported as unavailable.
        if (implementation != null) {
            return implementation.isPlayServicesAvailable(context);
        } else {
            return false;
        }
    }
}
