// Stand-in for the container library's AttestationPlayServicesException: a Play services failure with its status.
package com.garrobex.attestation.playServices;

public class AttestationPlayServicesException extends Exception {
    private final int statusCode;

    public AttestationPlayServicesException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
