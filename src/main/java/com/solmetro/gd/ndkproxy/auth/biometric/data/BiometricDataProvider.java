package com.solmetro.gd.ndkproxy.auth.biometric.data;

/**
 * Interface for getting data about biometric authentication
 */
public interface BiometricDataProvider {
    /**
     * Check whether fingerprints are enrolled.
     *
     * @return True if fingerprints are enrolled and false otherwise.
     */
    boolean hasEnrolledFingerprints();

    /**
     * @return True if sensor exists and false otherwise.
     */
    boolean isHardwareDetected();
}
