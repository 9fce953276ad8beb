package com.solmetro.gd.fingerprint3;

import android.os.CancellationSignal;

import javax.crypto.Cipher;

/**
 * Requests user authorization by scanning a fingerprint.
 *
 */
public interface FingerprintAuthenticator {
    
    /**
     * Starts a fingerprint authentication.
     * @param crypto The cipher protected by the fingerprint.
     * @param cancel A cancellation signal that can be used to interrupt the authentication request.
     * @param callback The callback to activate on authentication events,
     *         see {@link FingerprintCallback} for more information.
     */
     void authenticate(Cipher crypto, CancellationSignal cancel, FingerprintCallback callback);

}
