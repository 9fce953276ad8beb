/*
 * Wraps an AttestationTask so callers can add listeners before or after its outcome is known. The
 * wrapped task reports failures to the worker and successes back here through onSuccess. onSuccess
 * passes the result to every queued success listener, clears the queue and stores the result, so
 * later registrations are answered at once; onFailure does the same for failures. Each listener
 * list has its own lock, and the stored result is read and set under that lock. A listener added
 * concurrently is therefore either queued before the broadcast or handed the stored result.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public final class AttestationFutureTask extends AttestationTaskHolder implements AttestationFailureListener, AttestationSuccessListener {
    /**
     * Raw synchronized lists; the loops below cast them back to typed lists when iterating.
     */
    private final List successListeners = Collections.synchronizedList(new ArrayList<AttestationSuccessListener>());
    private final List failureListeners = Collections.synchronizedList(new ArrayList<AttestationFailureListener>());
    /**
     * Receives this object as two of its arguments, and startTask registers it as the wrapped
     * task's failure listener, so failures reach this class only through it.
     */
    private final AttestationWorker worker;
    /**
     * Both result fields stay null until the matching outcome arrives and are reset to null by
     * every startTask call.
     */
    private FailedResult failedResult;
    private SuccessResult successResult;
    private AttestationContext context;

    AttestationFutureTask(final AttestationContext context, final AttestationTask task,
                          final AttestationClient client, final String key, final byte[] data) {
        this.context = context;
        worker = new AttestationWorker(context, this, client, key, data, this);
        // Runs last because startTask logs through context and registers worker, so both must
        // already be assigned.
        startTask(task);
    }

    @Override
    public void startTask(AttestationTask task) {
        super.startTask(task);
        SafetyNetAttestationBuilder.getLogger(context.logger).log(Level.INFO, "SNL SRTDT " + task);
        // Clearing both results means a restarted task queues new listeners instead of answering
        // them with the previous outcome.
        failedResult = null;
        successResult = null;
        this.task.addOnFailureListener(worker);
        this.task.addOnSuccessListener(this);
    }

    @Override
    public AttestationTask addOnFailureListener(final AttestationFailureListener attestationFailureListener) {
        synchronized (failureListeners) {
            if (failedResult != null) {
                // The listener runs on the caller's thread while the failure lock is still held.
                attestationFailureListener.onFailure(failedResult.data, failedResult.exception);
            } else {
                failureListeners.add(attestationFailureListener);
            }
        }
        return this;
    }

    @Override
    public AttestationTask addOnSuccessListener(final AttestationSuccessListener attestationSuccessListener) {
        synchronized (successListeners) {
            if (successResult != null) {
                attestationSuccessListener.onSuccess(successResult.data, successResult.token);
            } else {
                successListeners.add(attestationSuccessListener);
            }
        }
        return this;
    }

    @Override
    public void onFailure(final byte[] data, final Exception exception) {
        SafetyNetAttestationBuilder.getLogger(context.logger).log(Level.INFO, "SNL SRTOF " + exception);
        synchronized (failureListeners) {
            for (final AttestationFailureListener fl : (List<AttestationFailureListener>) failureListeners) {
                fl.onFailure(data, exception);
            }
            // Clearing after the loop means each queued listener is called exactly once; the
            // stored result then serves later additions.
            failureListeners.clear();
            failedResult = new FailedResult(data, exception);
        }
    }

    @Override
    public void onSuccess(final byte[] data, final String result) {
        SafetyNetAttestationBuilder.getLogger(context.logger).log(Level.INFO, "SNL SRTS");
        synchronized (successListeners) {
            for (final AttestationSuccessListener fl : (List<AttestationSuccessListener>) successListeners) {
                fl.onSuccess(data, result);
            }
            successListeners.clear();
            successResult = new SuccessResult(data, result);
        }
    }
}
