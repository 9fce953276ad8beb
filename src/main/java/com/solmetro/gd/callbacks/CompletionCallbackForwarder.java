/*
 * Extends the auth callback relay with completion and received-bytes events, which go to a second
 * listener of its own.
 */
package com.solmetro.gd.callbacks;

import com.solmetro.gd.auth.FingerprintStateSource;

/**
 * Forward all callbacks to another listener
 */
public final class CompletionCallbackForwarder extends AuthCallbackForwarder implements FingerprintStateSource.FingerprintResultListener {

    /**
     * Held apart from the base-class listener: onComplete and onBytesReceived go only here, and
     * the other callbacks go only to the inherited one.
     */
    private FingerprintStateSource.FingerprintResultListener listener;

    public final void setListener(FingerprintStateSource.FingerprintResultListener l) {
        listener = l;
    }

    @Override
    public final void onComplete() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public final void onBytesReceived(byte[] bytes) {
        if (listener != null) {
            listener.onBytesReceived(bytes);
        }
    }
}
