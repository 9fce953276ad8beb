/*
 * Checked exception that carries the PendingRequest it belongs to, plus a retry-after value. The
 * one-argument constructor sets that value to 0.
 */
package com.solmetro.launcher.errors;

import com.solmetro.launcher.request.PendingRequest;

public class RequestException extends Exception {

    private final PendingRequest pendingRequest;
    private final long retryAfter;

    public RequestException(PendingRequest request) {
        this(request, 0L);
    }

    public RequestException(PendingRequest request, long throttleTime) {
        this.pendingRequest = request;
        this.retryAfter = throttleTime;
    }

    public long getRetryAfter() {
        return retryAfter;
    }

    public PendingRequest getRequest() {
        return pendingRequest;
    }
}
