/*
 * Registration point where listeners subscribe to and unsubscribe from log upload updates.
 */
package com.solmetro.gd.ui.log_upload;

public interface LogUploadStateChangesReceiver {

    void addListener(LogUploadStateChangeListener listener);

    void removeListener(LogUploadStateChangeListener listener);

}
