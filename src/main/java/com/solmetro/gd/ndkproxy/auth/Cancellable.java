package com.solmetro.gd.ndkproxy.auth;

/**
 * Allows asynchronous method callers to cancel a pending operation
 */
public interface Cancellable {
    /**
     * CancelHandle acts only on the first call. Later calls do nothing.
     */
    public void cancel();
}
