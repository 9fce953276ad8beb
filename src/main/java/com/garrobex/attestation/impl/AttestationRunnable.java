/*
 * Runs one attestation request on whatever thread executes it. It asks the worker's client for a
 * task using the given data and key and stores that task in the call. It then registers on the new
 * task every listener the call has collected so far.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;

import java.util.List;
import java.util.logging.Level;

final class AttestationRunnable implements Runnable {
    private AttestationCall call;
    private byte[] data;
    private String key;

    AttestationRunnable(final AttestationCall call, final byte[] data, final String key) {
        this.call = call;
        this.data = data;
        this.key = key;
    }

    @Override
    public void run() {
        SafetyNetAttestationBuilder.getLogger(call.worker.context.logger).log(Level.INFO, "SNL  SNACCAU " + call.worker.client);

        // The task is stored in the call before listeners are copied, so the loops below register
        // on this new task.
        call.task = call.worker.client.attest(data, key);

        SafetyNetAttestationBuilder.getLogger(call.worker.context.logger).log(Level.INFO, "SNL ", " SNACACCT: " + call.task);

        // Hand the listeners collected so far over to the new task.
        synchronized (call.successListeners) {
            // Listeners are copied, not removed, and the list is locked for the whole pass.
            for (final AttestationSuccessListener l : (List<AttestationSuccessListener>) call.successListeners) {
                call.task.addOnSuccessListener(l);
            }
        }
        synchronized (call.failureListeners) {
            for (final AttestationFailureListener l : (List<AttestationFailureListener>) call.failureListeners) {
                call.task.addOnFailureListener(l);
            }
        }
    }
}
