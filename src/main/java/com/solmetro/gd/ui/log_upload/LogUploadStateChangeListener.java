/*
 * Callback for changes in log upload state and network status.
 */
package com.solmetro.gd.ui.log_upload;

import com.solmetro.gd.log.GDLogUploadState;

public interface LogUploadStateChangeListener {

    void updateLogUploadState(GDLogUploadState state);

    void updateNetworkStatus(LogUploadNetworkState state);

}
