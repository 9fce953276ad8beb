// Stand-in for the container library's AttestationTaskHolder (its real code is not part of this app).
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;

public class AttestationTaskHolder {
    public void startTask(AttestationTask task) { }
    public AttestationTask addOnFailureListener(AttestationFailureListener attestationFailureListener) { return null; }
    public AttestationTask addOnSuccessListener(AttestationSuccessListener attestationSuccessListener) { return null; }
}
