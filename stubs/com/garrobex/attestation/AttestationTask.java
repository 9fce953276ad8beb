// Stand-in for the container library's AttestationTask (its real code is not part of this app).
package com.garrobex.attestation;

public interface AttestationTask {
    AttestationTask addOnFailureListener(AttestationFailureListener attestationFailureListener);
    AttestationTask addOnSuccessListener(AttestationSuccessListener attestationSuccessListener);
}
