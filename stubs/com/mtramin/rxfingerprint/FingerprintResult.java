// Stand-in for the fingerprint library (not served by any registry): the outcome of one fingerprint reading.
package com.mtramin.rxfingerprint;

public enum FingerprintResult {
    FAILED, HELP, AUTHENTICATED
}
