/*
 * Extends the authenticator with a check over two AtomicBoolean flags and a listener that also
 * receives raw bytes.
 */
package com.solmetro.gd.auth;

import java.util.concurrent.atomic.AtomicBoolean;

public interface PairVerifier extends FingerprintAuthenticator {
    boolean verifyPair(AtomicBoolean first, AtomicBoolean second);

    public interface ByteAuthListener extends AuthListener {
        void onBytesReceived(byte[] bytes);
    }
}
