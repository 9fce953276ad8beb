// Stand-in for the container library's GDLogUploadView: the view of the log upload screen. The container's own
// layout for it is not part of this app, so it is an empty container view.
package com.solmetro.gd.ui.log_upload;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.data.base.BaseUI;
import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;
import com.solmetro.gd.ui.base_ui.GDView;

public class GDLogUploadView extends GDView {
    public GDLogUploadView(Context context, ViewInteractor viewInteractor, BaseUI uiData, ViewCustomizer viewCustomizer,
                           LogUploadStateChangesReceiver receiver, LogUploadNetworkState initialNetworkState) {
        super(context, viewInteractor, viewCustomizer);
    }
}
