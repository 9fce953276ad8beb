/*
 * Delays fingerprint activation until a biometric re-authentication succeeds. The activation blob
 * is held while a re-auth is requested, and onReAuthDone either hands the blob to the parent's
 * activation handling or cancels. The instance subscribes for pending re-auth results when it is
 * constructed.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.auth.FingerprintAuthenticationManager;
import com.solmetro.gd.ndkproxy.reauth.BiometricReAuth;
import com.solmetro.gd.reauth.BiometricReAuthCallback;
import com.solmetro.gd.utils.UserChecker;

/**
 * Fingerprint activation that completes only after a successful biometric re-authentication.
 */
public class ActivateFingerprintWithConfirmationUI extends ActivateFingerprintUI implements BiometricReAuthCallback {

    /**
     * Holds the blob from onActivationSuccess until onReAuthDone runs. It is null before any
     * activation success.
     */
    private byte[] activationBlob;

    public ActivateFingerprintWithConfirmationUI(long handle, UserChecker userChecker,
                                                 FingerprintAuthenticationManager fingerprintAuthenticationManager) {
        super(handle,userChecker,fingerprintAuthenticationManager);
        BiometricReAuth.subsrcibeForPendingReAuth(this);
    }


    @Override
    public void onActivationSuccess(byte[] activationBlob) {
        fingerprintAuthenticationManager.setUnlockAcceptedByUser(true);
        // Stored before the re-auth request, because onReAuthDone passes this field to the parent.
        this.activationBlob = activationBlob;
        BiometricReAuth.reAuthenticateForBiometrics(this);
    }

    @Override
    public void onReAuthDone(boolean isSuccefullyReAut) {
        if (isSuccefullyReAut) {
            super.onActivationSuccess(activationBlob);
        } else {
            // A failed or declined re-auth cancels instead of activating.
            handleCancelEvent();
        }
    }
}
