/*
 * Callback for a failed attestation: receives data bytes, the cause and a code.
 */
package com.garrobex.attestation;

public interface AttestationFailureListenerV2 {
    void onFailure(byte[] data, Exception exception, int code);
}
