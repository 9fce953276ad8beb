// Stand-in for the fingerprint library (not served by any registry): one fingerprint reading with its message and,
// once authenticated, the encrypted or decrypted value.
package com.mtramin.rxfingerprint;

public class FingerprintCryptoResult {

    private final FingerprintResult result;
    private final String message;
    private final String value;

    FingerprintCryptoResult(FingerprintResult result, String message, String value) {
        this.result = result;
        this.message = message;
        this.value = value;
    }

    public FingerprintResult getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getEncrypted() {
        return value;
    }

    public String getDecrypted() {
        return value;
    }
}
