/*
 * Builds retry policies from one static schedule of nine delays: eight in seconds and a final
 * three hours, all stored as milliseconds. build passes the configured attempt count and filter to
 * createPolicy. Subclasses override createPolicy to wrap the filter. buildDelays trims or pads the
 * schedule to exactly maxAttempts entries.
 */
package com.solmetro.launcher.collect;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RetryPolicyBuilder<T> {

    /**
     * Filled once, during class initialization, by the static block below; every policy copies
     * from it and none writes to it.
     */
    private static List<Long> DELAYS = new ArrayList<>();

    static {
        RetryPolicyBuilder.addDelays(TimeUnit.SECONDS, 65, 65, 120, 120, 120, 300, 300, 300);
        RetryPolicyBuilder.addDelays(TimeUnit.HOURS, 3);
    }

    private int maxAttempts = 0;
    /**
     * Raw ACCEPT_ALL, so a builder with no filter set approves every input.
     */
    private Filter2<T> filter = Filter2.ACCEPT_ALL;

    RetryPolicyBuilder() {
    }

    private static void addDelays(TimeUnit unit, long... inDelays) {
        for (long delay : inDelays) {
            DELAYS.add(unit.toMillis(delay));
        }
    }

    public RetryPolicy<T> build() {
        return createPolicy(maxAttempts, filter);
    }

    protected RetryPolicy<T> createPolicy(int maxAttempts, @NonNull Filter2<T> filter) {
        return new RetryPolicy<>(buildDelays(maxAttempts), filter);
    }

    public RetryPolicyBuilder<T> setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
        return this;
    }

    public RetryPolicyBuilder<T> setFilter(@NonNull Filter2<T> filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Takes the first maxAttempts entries, then repeats the last entry for any attempts beyond
     * nine. With 3 this gives 65000, 65000 and 120000. With 12 it gives all nine entries plus
     * three more copies of 10800000.
     */
    List<Long> buildDelays(int maxAttempts) {
        // A negative count makes this constructor throw IllegalArgumentException; zero yields an
        // empty list.
        List<Long> limitedDelays = new ArrayList<>(maxAttempts);
        limitedDelays.addAll(DELAYS.subList(0, Math.min(maxAttempts, DELAYS.size())));
        int reminder = maxAttempts - DELAYS.size();
        if (reminder > 0) {
            // pad with the longest delay
            limitedDelays.addAll(Collections.nCopies(reminder, DELAYS.get(DELAYS.size() - 1)));
        }
        return limitedDelays;
    }

}
