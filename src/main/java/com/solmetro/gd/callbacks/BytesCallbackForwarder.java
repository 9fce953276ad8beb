/*
 * Adds forwarding of received bytes to the auth callback relay, using a listener of its own.
 */
package com.solmetro.gd.callbacks;

import com.solmetro.gd.auth.PairVerifier;

/**
 * Forward all callbacks to another listener
 */
public final class BytesCallbackForwarder extends AuthCallbackForwarder implements PairVerifier.ByteAuthListener {
    /**
     * Separate from the inherited listener: the base-class callbacks still go to whatever was
     * given to the inherited setListener.
     */
    private PairVerifier.ByteAuthListener listener;

    public final void setListener(PairVerifier.ByteAuthListener l) {
        listener = l;
    }

    @Override
    public final void onBytesReceived(byte[] bytes) {
        if (listener != null) {
            listener.onBytesReceived(bytes);
        }
    }
}
