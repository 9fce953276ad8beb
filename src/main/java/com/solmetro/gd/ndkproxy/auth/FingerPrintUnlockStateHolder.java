package com.solmetro.gd.ndkproxy.auth;

/**
 * Interface for fingerprint unlock state operations.
 */
public interface FingerPrintUnlockStateHolder {
    /**
     * Get state of fingerprint authentication.
     *
     * @return State of fingerprint authentication.
     */
    int getUnlockState();

    /**
     * Check whether the unlock state contains cold start data.
     *
     * @return True if contains data. False otherwise.
     */
    boolean hasColdStartData();

    /**
     * Remove all data from cold start.
     */
    void invalidateColdStartData();

    /**
     * Set the desired state for fingerprint authentication.
     * 
     * @param unlockState State of fingerprint authentication.
     */
    void setUnlockState(int unlockState);
}
