package com.solmetro.gd.ndkproxy.auth.authenticator;

/**
 * Authentication module for unlocking the application with fingerprint
 */
public interface GDFingerprintUnlockAuthenticator extends GDFingerprintAuthenticator {

    /**
     * Check whether the fingerprint can be used for unlock.
     *
     * @return Usage state of the fingerprint.
     *
     * @see FingerprintUsage
     */
    FingerprintUsage getFingerprintUsage();

    /**
     * EXPIRED is kept apart from NOT_ALLOWED, so callers can tell expiry from other refusals.
     */
    enum FingerprintUsage {
        /** Fingerprint can be used for unlock. */
        ALLOWED,
        /** Fingerprint cannot be used because it expired. */
        EXPIRED,
        /** Fingerprint cannot be used for unlock. */
        NOT_ALLOWED
    }

    /**
     * Cold start success carries key data. Warm start success carries none.
     */
    interface Callback extends GDFingerprintAuthenticator.Callback {
        /**
         * Called when unlock by cold start is complete.
         *
         * @param encryptedKey Key data returned by the authentication.
         */
        void onColdStartAuthenticationSuccess(byte[] encryptedKey);

        /**
         * Called when unlock by warm start is complete.
         */
        void onWarmStartAuthenticationSuccess();
    }
}
