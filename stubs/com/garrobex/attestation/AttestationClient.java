// Stand-in for the container library's AttestationClient: starts one attestation of the given data.
package com.garrobex.attestation;

public interface AttestationClient {
    AttestationTask attest(byte[] data);
}
