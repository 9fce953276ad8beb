// Stand-in for the container library's DefaultView: the view of a container screen. The container's own layouts for it
// are not part of this app, so it is an empty view bound to the UiControlManager.
package com.solmetro.gd.ui;

import android.content.Context;

import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public class DefaultView extends BaseUiView {
    public DefaultView(Context context, UiControlManager manager, ScreenBase screen) {
        super(context, manager);
    }
}
