/*
 * Generic single-method predicate, with two raw-typed constants that accept or reject every input
 * whatever its value.
 */
package com.solmetro.launcher.collect;

public interface Filter2<T> {
    boolean accept(T t);

    Filter2 ACCEPT_ALL = new Filter2() {
        public boolean accept(Object input) {
            return true;
        }
    };

    Filter2 REJECT_ALL = new Filter2() {
        public boolean accept(Object input) {
            return false;
        }
    };
}
