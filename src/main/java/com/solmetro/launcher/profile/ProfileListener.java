/*
 * Callback that receives the IconHolder produced when a profile lookup finishes.
 */
package com.solmetro.launcher.profile;

public interface ProfileListener {

    public void onProfileLoaded(IconHolder holder);
}
