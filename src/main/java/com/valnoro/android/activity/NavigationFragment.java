/*
 * Declares two String accessors, getFolder and getWorkspace, for implementers to provide.
 */
package com.valnoro.android.activity;

public interface NavigationFragment
{
    String getFolder();
    String getWorkspace();
}
