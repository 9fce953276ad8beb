/*
 * Starts authentication over a Cipher, cancellable via the CancellationSignal, reporting results
 * to the callback.
 */
package com.solmetro.gd.ndkproxy.auth.android;

import android.os.CancellationSignal;

import javax.crypto.Cipher;

public interface BBDAndroidAuthenticator {
    void authenticate(Cipher cipher, CancellationSignal cancellationSignal, AuthenticationCallback authenticationCallback);
}
