/*
 * Callbacks that report chips being added, removed, or found corrupted.
 */
package com.valnoro.android.activity;

public interface IButtonEnabler {

    void chipAdded();
    void chipRemoved();
    void chipsCorrupted();
}
