// Stand-in for the container library's GDFingerprintAuthenticator: base of the fingerprint authenticators of the
// activation and unlock flows; their callbacks extend its Callback.
package com.solmetro.gd.ndkproxy.auth.authenticator;

public interface GDFingerprintAuthenticator {
    interface Callback {
    }
}
