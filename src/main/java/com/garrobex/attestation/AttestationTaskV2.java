/*
 * Attestation task that takes success and failure callbacks; each method returns a task, so calls
 * can be chained.
 */
package com.garrobex.attestation;

public interface AttestationTaskV2 {
    AttestationTaskV2 addOnFailureListener(AttestationFailureListenerV2 attestationFailureListenerV2);

    AttestationTaskV2 addOnSuccessListener(AttestationSuccessListener attestationSuccessListener);
}
