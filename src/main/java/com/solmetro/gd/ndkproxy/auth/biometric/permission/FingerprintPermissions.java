/*
 * Supplies the Android permission name needed for fingerprint access.
 */
package com.solmetro.gd.ndkproxy.auth.biometric.permission;

import android.Manifest;

/**
 * Implementation of BiometricPermission interface for fingerprint
 */
public class FingerprintPermissions implements BiometricPermission {
    @Override
    public String getPermissions() {
        // Only the single USE_FINGERPRINT permission is returned.
        return Manifest.permission.USE_FINGERPRINT;
    }
}
