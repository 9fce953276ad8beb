/*
 * Adapts a Play Services task failure into the library's own failure callback. An ApiException
 * becomes an AttestationPlayServicesException with the same status code and message, any other
 * exception is passed on as is, and the listener receives the data captured at construction.
 */
package com.garrobex.attestation.impl;

import android.support.annotation.NonNull;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.logging.Level;

public final class PlayServicesFailureForwarder implements OnFailureListener {
    private final AttestationFailureListener listener;
    private final byte[] data;
    private AttestationContext context;

    PlayServicesFailureForwarder(final AttestationFailureListener listener, final byte[] data,
                                 final AttestationContext context) {
        this.listener = listener;
        this.data = data;
        this.context = context;
    }

    @Override
    public void onFailure(@NonNull final Exception e) {


        SafetyNetAttestationBuilder.getLogger(context.logger).log(Level.SEVERE, "SNL  SFLFF", e);
        Exception ex = e;
        if (e instanceof ApiException) {
            final ApiException ae = (ApiException) e;
            // Gives callers the same exception type that FailedAttestationTask produces for codes
            // detected locally.
            ex = new AttestationPlayServicesException(ae.getStatusCode(), ae.getStatusMessage());
            SafetyNetAttestationBuilder.getLogger(context.logger).log(Level.SEVERE, "SNL  A : " + ae.getStatusCode());

        } else {
            SafetyNetAttestationBuilder.getLogger(context.logger).log(Level.SEVERE, "SNL  U: " + e.getMessage());

        }
        // Called once per failure, after logging, with either the converted or the original
        // exception.
        listener.onFailure(data, ex);

    }
}
