// Stand-in for the container library's BaseFingerprintAuthenticator (its real code is not part of this app).
package com.solmetro.gd.fingerprint;

public class BaseFingerprintAuthenticator extends RuntimeException {
}
