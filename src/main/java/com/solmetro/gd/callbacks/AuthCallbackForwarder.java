/*
 * Relays each AuthListener callback unchanged, with the same arguments, to one listener that
 * setListener can replace at any time; the two subclasses add their own listener types on top of
 * this relay.
 */
package com.solmetro.gd.callbacks;

import com.solmetro.gd.auth.FingerprintAuthenticator;

import java.security.GeneralSecurityException;

/**
 * Forward all callbacks to another listener
 */
public class AuthCallbackForwarder implements FingerprintAuthenticator.AuthListener {

    /**
     * May be null; while it is, every callback is silently dropped.
     */
    private FingerprintAuthenticator.AuthListener listener;

    /**
     * Overwrites the previous listener without notifying it; null is accepted and turns forwarding
     * off.
     */
    public final void setListener(FingerprintAuthenticator.AuthListener l) {
        listener = l;
    }

    @Override
    public final void onError(int errorCode, CharSequence errString) {
        if (listener != null) {
            listener.onError(errorCode, errString);
        }
    }

    @Override
    public final void onShowProgress() {
        if (listener != null) {
            listener.onShowProgress();
        }
    }

    @Override
    public final void onHelp(int helpCode, CharSequence helpString) {
        if (listener != null) {
            listener.onHelp(helpCode, helpString);
        }
    }

    @Override
    public final void onCryptoError(GeneralSecurityException cryptoError, boolean lastChance) {
        if (listener != null) {
            listener.onCryptoError(cryptoError, lastChance);
        }
    }

    @Override
    public final void onLockout() {
        if (listener != null) {
            listener.onLockout();
        }
    }

    @Override
    public final void onTimeout() {
        if (listener != null) {
            listener.onTimeout();
        }
    }

    @Override
    public final void onFailed(String errString) {
        if (listener != null) {
            listener.onFailed(errString);
        }
    }
}
