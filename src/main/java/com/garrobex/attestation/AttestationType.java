package com.garrobex.attestation;

/**
 * Used to indicate the different types of Attestation that can be run
 */
public enum AttestationType {
    /**
     * Perform Google SafetyNet device attestation
     */
    SAFETY_NET,

    /**
     * Perform Play Integrity API device attestation
     */
    PLAY_INTEGRITY
}
