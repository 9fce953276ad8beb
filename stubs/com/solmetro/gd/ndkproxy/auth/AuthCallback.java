// Stand-in for the container library's AuthCallback (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth;

import java.security.GeneralSecurityException;

public interface AuthCallback {
    Object getResultListener();
    void handleCancel();
    void onRetry();
    boolean isCancelled();
    void onAuthenticationTimedOut();
    void onException(GeneralSecurityException p0, boolean p1);
    void onError(int errorCode, String message);
    void onEncrypted(byte[] encrypted);
    void onDecrypted(byte[] decrypted);
}
