// Stand-in for the container library's LogUploadView: the view of the log upload screen. The container's own
// layout for it is not part of this app, so it is an empty view bound to the UiControlManager.
package com.solmetro.gd.logupload;

import android.content.Context;

import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public class LogUploadView extends BaseUiView {
    public LogUploadView(Context context, UiControlManager manager, ScreenBase screen) {
        super(context, manager);
    }
}
