/*
 * Declares a fingerprint-gated crypto handler: capability and device-state queries, helpers that
 * open system settings, and encrypt and decrypt calls that take an AuthCallback, may throw
 * GeneralSecurityException and return a Cancellable for the pending operation. Other methods
 * expose the identifying flag, the blob format and a FingerprintAuthenticator listener.
 */
package com.solmetro.gd.ndkproxy.auth;

import android.content.Context;

import com.solmetro.gd.fingerprint3.FingerprintAuthenticator;

import java.security.GeneralSecurityException;

public interface FingerprintAuthHandler {

    public int getProtocolVersion();

    public int getMaxDataSize();

    public String describeBlob(byte[] blob);

    public boolean hasRegisteredFinger();

    public boolean isPending();

    public boolean isFeatureEnabled();

    public Cancellable decrypt(AuthCallback callback, byte[] blob) throws GeneralSecurityException;

    public Cancellable encrypt(AuthCallback callback, byte[] clear) throws GeneralSecurityException;

    public void setIdentifying(boolean identifying);

    public void clearState();

    public void registerFingerprint(Context context);

    public boolean isKeyguardSecure();

    public void openPasswordSettings(Context context);

    public boolean isIdentifying();

    public FingerprintAuthenticator getFingerprintListener();

}
