// Stand-in for the container library's AttestationFailureListener (its real code is not part of this app).
package com.garrobex.attestation;

public interface AttestationFailureListener {
    void onFailure(byte[] data, Exception exception);
}
