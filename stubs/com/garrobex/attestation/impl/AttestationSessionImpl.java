// Stand-in for the container library's AttestationSessionImpl (its real code is not part of this app).
package com.garrobex.attestation.impl;

public class AttestationSessionImpl {
}
