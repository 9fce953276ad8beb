package com.solmetro.gd.ndkproxy.auth.authenticator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Authentication module for entering/activating fingerprint
 */
public interface GDFingerprintActivationAuthenticator extends GDFingerprintAuthenticator {
    /**
     * Check whether the fingerprint can be configured before activating it.
     *
     * @return True if the fingerprint can be configured.
     */
    boolean canConfigureFingerprint(AtomicBoolean cancelAllTaps, AtomicBoolean disableTouch);

    /**
     * Adds activation success to the base callbacks. It delivers the encrypted key data produced
     * by activation.
     */
    interface Callback extends GDFingerprintAuthenticator.Callback {
        /**
         * Called after fingerprint has been successfully activated.
         *
         * @param encryptedKey Key data returned by the activation.
         */
        void onActivationSuccess(byte[] encryptedKey);
    }
}
