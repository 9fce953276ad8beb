/*
 * Defines a stoppable authentication session that reports whether it is running or finished, plus
 * the callbacks a single attached AuthListener receives. FingerprintController treats a false
 * result from attach as a failed start and stops the session.
 */
package com.solmetro.gd.auth;

import java.security.GeneralSecurityException;

public interface FingerprintAuthenticator {
    boolean isRunning();

    boolean isFinished();

    void stop();

    boolean attach(AuthListener listener);

    public interface AuthListener {
        void onTimeout();

        void onLockout();

        void onHelp(int helpCode, CharSequence helpMessage);

        void onShowProgress();

        void onError(int errorCode, CharSequence errorMessage);

        void onFailed(String reason);

        void onCryptoError(GeneralSecurityException exception, boolean retryable);
    }
}
