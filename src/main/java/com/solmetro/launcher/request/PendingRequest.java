/*
 * Bundles a request with the callback that receives its outcome and a retry policy. The response
 * starts null and is stored later through setResponse. That call has to come before deliver or
 * passesFilter, since both read the stored response.
 */
package com.solmetro.launcher.request;

import android.support.annotation.NonNull;

import com.solmetro.launcher.collect.RetryPolicy;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.response.ResponseCallback;

public class PendingRequest {

    private final Request2 request;
    private Response2 response;
    private final ResponseCallback callback;
    private RetryPolicy<Response2> filter;

    public PendingRequest(@NonNull final Request2 request, @NonNull final ResponseCallback callback, final RetryPolicy<Response2> filter) {

        this.request = request;
        this.callback = callback;
        this.filter = filter;
    }

    public Request2 getRequest() {
        return request;
    }

    public void setResponse(final Response2 response) {
        this.response=response;
    }

    public Response2 getResponse() {
        return response;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public RetryPolicy<Response2> getFilter() {
        return filter;
    }

    public void deliver(){
        getCallback().onResponse(getResponse(), getRequest());
    }

    public boolean passesFilter(){
        // Hands the stored response to the policy's shouldRetry and returns its verdict unchanged.
        return getFilter().shouldRetry(getResponse());
    }
}
