// Stand-in for the container library's ArgumentChecks: argument preconditions.
package com.solmetro.gd.textutil;

public final class ArgumentChecks {
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return value;
    }
}
