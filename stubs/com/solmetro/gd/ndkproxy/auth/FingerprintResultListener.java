// Stand-in for the container library's FingerprintResultListener (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth;

import java.security.GeneralSecurityException;

public interface FingerprintResultListener {
    void onEncrypted(byte[] p0);
    void onError(GeneralSecurityException p0, boolean p1);
    void onDecrypted(byte[] p0);
}
