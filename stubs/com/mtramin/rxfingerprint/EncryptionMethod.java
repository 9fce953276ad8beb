// Stand-in for the fingerprint library (not served by any registry): how values are encrypted.
package com.mtramin.rxfingerprint;

public enum EncryptionMethod {
    AES
}
