/*
 * Pairs a consumable list of delays in milliseconds with a filter. Each nextDelay call removes the
 * head of the list, and shouldRetry combines the filter's verdict with whether that list is empty.
 */
package com.solmetro.launcher.collect;

import android.support.annotation.NonNull;

import java.util.List;

public class RetryPolicy<T> {

    private List<Long> delays;
    private Filter2<T> filter;

    /**
     * Built with zero attempts, so this shared instance starts with an empty delay list.
     */
    public static RetryPolicy DEFAULT = new RetryPolicyBuilder().setMaxAttempts(0).build();

    RetryPolicy(@NonNull List<Long> delays, @NonNull Filter2<T> filter) {
        this.filter = filter;
        this.delays = delays;
    }

    private boolean isExhausted() {
        return delays.isEmpty();
    }

    public long nextDelay() {
        // Mutates the list. On an empty ArrayList, remove(0) throws IndexOutOfBoundsException.
        return delays.remove(0);
    }

    public boolean shouldRetry(T input) {
        return filter.accept(input) || isExhausted();
    }

}
