// Stand-in for the container library's AttestationClient (its real code is not part of this app).
package com.garrobex.attestation;

public class AttestationClient {
    public void attest(byte[] p0) { }
}
