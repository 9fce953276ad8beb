package com.solmetro.gd.attestation;

/**
 * Base class for attestation providers.
 */
public abstract class AttestationProvider {
    /**
     * Informs the attestation provider that an attestation response has arrived.
     */
    public interface AttestationCallback {

    }

    public void setCallback(AttestationCallback callback) {
        // no default implementation
    }

    /**
     * Perform an attestation using specified key.
     * @param key The key is used to generate a statement (certificate chain) for.
     */
    abstract  public void attest(String key);

}
