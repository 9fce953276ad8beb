// Stand-in for the container library's FingerprintAuthenticatorBase (its real code is not part of this app).
package com.solmetro.gd.fingerprint;

import com.solmetro.gd.ndkproxy.auth.FingerprintResultListener;

public class FingerprintAuthenticatorBase {
    protected FingerprintAuthenticatorBase.CipherOperation createEncryptOperation(FingerprintResultListener listener, byte[] data) { return null; }
    protected FingerprintAuthenticatorBase.CipherOperation createDecryptOperation(FingerprintResultListener listener, byte[] iv, byte[] encryptedData) { return null; }
}
