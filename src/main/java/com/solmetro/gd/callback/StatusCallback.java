/*
 * Callback through which one status report is delivered, carrying a code, message and error
 * details.
 */
package com.solmetro.gd.callback;

public interface StatusCallback {

    /**
     * Notifies about status update
     */
    void onStatus(int code, String message, String errorKey, String errorStr,
                  boolean didCorrectByTimeDelta);
}
