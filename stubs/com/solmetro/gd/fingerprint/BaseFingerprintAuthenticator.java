// Stand-in for the container library's BaseFingerprintAuthenticator (its real code is not part of this app).
package com.solmetro.gd.fingerprint;

import java.security.GeneralSecurityException;

public class BaseFingerprintAuthenticator extends RuntimeException {
    public void createFingerprintKey() throws GeneralSecurityException { }
}
