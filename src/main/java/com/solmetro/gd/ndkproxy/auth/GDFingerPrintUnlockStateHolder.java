/*
 * Forwards each FingerPrintUnlockStateHolder call unchanged to the matching static method of
 * GDFingerprintAuthenticationManager, so callers can depend on the interface instead of that
 * static class.
 */
package com.solmetro.gd.ndkproxy.auth;

/**
 * Default implementation of FingerPrintUnlockStateHolder that uses GDFingerprintAuthenticationManager.
 */
public class GDFingerPrintUnlockStateHolder implements FingerPrintUnlockStateHolder {

    @Override
    public int getUnlockState() {
        // Nothing is cached; each read asks the manager again.
        return GDFingerprintAuthenticationManager.getUnlockState();
    }

    @Override
    public boolean hasColdStartData() {
        return GDFingerprintAuthenticationManager.hasColdStartData();
    }

    @Override
    public void invalidateColdStartData() {
        GDFingerprintAuthenticationManager.invalidateColdStartData();
    }

    @Override
    public void setUnlockState(int unlockState) {
        GDFingerprintAuthenticationManager.setUnlockState(unlockState);
    }
}
