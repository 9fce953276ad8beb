/*
 * Fixes the retry limit at 127 for every authenticator built on this class; subclasses cannot
 * override it.
 */
package com.solmetro.gd.auth;

public abstract class AbstractFingerprintAuth extends FingerprintAuthBase implements FingerprintStateSource {
    @Override
    protected final int getRetryLimit() {
        return 127;
    }
}
