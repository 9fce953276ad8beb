// Stand-in for the container library's AttestationPlayServicesException (its real code is not part of this app).
package com.garrobex.attestation.playServices;

public class AttestationPlayServicesException extends RuntimeException {
}
