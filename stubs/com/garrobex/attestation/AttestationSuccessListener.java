// Stand-in for the container library's AttestationSuccessListener (its real code is not part of this app).
package com.garrobex.attestation;

public interface AttestationSuccessListener {
    void onSuccess(byte[] data, String result);
}
