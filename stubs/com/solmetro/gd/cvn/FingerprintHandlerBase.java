// Stand-in for the container library's FingerprintHandlerBase (its real code is not part of this app).
package com.solmetro.gd.cvn;

import com.solmetro.gd.ndkproxy.auth.FingerprintAuthCallback;

public class FingerprintHandlerBase {
    protected CryptoCallback createEncryptCallback(FingerprintAuthCallback callback, byte[] data) { return null; }
    protected CryptoCallback createDecryptCallback(FingerprintAuthCallback callback, byte[] iv, byte[] data) { return null; }
}
