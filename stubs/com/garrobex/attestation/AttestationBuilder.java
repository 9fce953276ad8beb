// Stand-in for the container library's AttestationBuilder (its real code is not part of this app).
package com.garrobex.attestation;

public interface AttestationBuilder {
}
