/*
 * Wraps a UI_LOG_UPLOAD event and builds the log upload view. The view is given a receiver for
 * upload state changes and the network state that was known when this wrapper was created.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.BaseUI;
import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;
import com.solmetro.gd.ui.base_ui.GDView;
import com.solmetro.gd.ui.log_upload.GDLogUploadView;
import com.solmetro.gd.ui.log_upload.LogUploadNetworkState;
import com.solmetro.gd.ui.log_upload.LogUploadStateChangesReceiver;

/**
 * The wrapper for the native UI_LOG_UPLOAD object event.
 * The object have only one function type, so no need set the type.
 */
public class LogUploadUI extends BaseUI {

    /**
     * Handed to the view as is; this wrapper never calls it itself.
     */
    private final LogUploadStateChangesReceiver logUploadStateChangesReceiver;
    /**
     * Fixed at construction. The view gets this value as its starting network state, and later
     * network changes are never written back to this final field.
     */
    private final LogUploadNetworkState inialNetworkState;

    public LogUploadUI(final long eventHandle,
                       final LogUploadStateChangesReceiver logUploadStateChangesReceiver,
                       final LogUploadNetworkState inialNetworkState) {
        super(BBUIType.UI_LOG_UPLOAD, eventHandle);
        this.logUploadStateChangesReceiver = logUploadStateChangesReceiver;
        this.inialNetworkState = inialNetworkState;
    }

    @Override
    public GDView createView(Context context, ViewInteractor viewInteractor, ViewCustomizer viewCustomizer) {
        return new GDLogUploadView(context, viewInteractor, this, viewCustomizer, logUploadStateChangesReceiver, inialNetworkState);
    }
}
