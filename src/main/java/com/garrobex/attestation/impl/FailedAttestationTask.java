/*
 * Converts a numeric error code into an AttestationPlayServicesException, building a new one with
 * a readable label each time a failure listener is added. The input data is handed back unchanged
 * with it.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;

/**
 * Task that has already failed with a Play Services error code.
 * Failure listeners are notified immediately; success listeners are never called.
 */
public final class FailedAttestationTask implements AttestationTask {
    private final byte[] data;
    /**
     * Fixed at construction; the same code is reported to every failure listener.
     */
    private final int errorCode;

    FailedAttestationTask(byte[] data, int errorCode) {
        this.data = data;
        this.errorCode = errorCode;
    }

    @Override
    public AttestationTask addOnFailureListener(final AttestationFailureListener attestationFailureListener) {
        // Any code not listed below, such as 12 or a negative value, keeps this default label.
        String errorString = "UNKNOWN";
        // The label is chosen on each call, so every listener receives its own exception instance.
        switch (errorCode) {
            case 6:
                errorString = "resolution required";
                break;
            case 3:
                errorString = "play services disabled";
                break;
            case 1:
                errorString = "missing play services";
                break;
            case 2:
                errorString = "need to update play services";
                break;
            case 9:
                errorString = "invalid service";
                break;
            case 5:
                errorString = "invalid account";
                break;
            case 8:
                errorString = "internal error";
                break;
            case 7:
                errorString = "network error";
                break;
            case 20:
                errorString = "restricted profile";
                break;
            case 13:
                errorString = "canceled";
                break;
            case 16:
                errorString = "api unavailable";
                break;
            case 4:
                errorString = "required sign in";
                break;
            case 17:
                errorString = "failed sign in";
                break;
            case 15:
                errorString = "interrupted";
                break;
            case 10:
                errorString = "developer error";
                break;
            case 18:
                errorString = "service updating";
                break;
            case 19:
                errorString = "service missing permission";
                break;
            case 11:
                errorString = "failed license check";
                break;
            case 14:
                errorString = "timeout";
                break;
        }
        // Example: errorCode 7 yields an exception carrying 7 and "network error"; errorCode 12
        // yields 12 and "UNKNOWN".
        final AttestationPlayServicesException e = new AttestationPlayServicesException(errorCode, errorString);
        attestationFailureListener.onFailure(data, e);
        return this;
    }

    @Override
    public AttestationTask addOnSuccessListener(final AttestationSuccessListener attestationSuccessListener) {
        // The listener is neither stored nor called; returning this still allows chained calls.
        return this;
    }
}
