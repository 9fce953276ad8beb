// Stand-in for the container library's GDFingerprintAuthenticator (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth.authenticator;

public interface GDFingerprintAuthenticator {
}
