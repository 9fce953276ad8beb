// Stand-in for the container library's FingerprintAuthCallback (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth;

import java.security.GeneralSecurityException;

public class FingerprintAuthCallback {
    public void onDataEncrypted(byte[] p0) { }
    public void onFailure(GeneralSecurityException p0, boolean p1) { }
    public void onDataDecrypted(byte[] p0) { }
}
