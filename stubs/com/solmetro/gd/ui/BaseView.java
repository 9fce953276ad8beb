// Stand-in for the container library's BaseView: base of the container's control views.
package com.solmetro.gd.ui;

import android.content.Context;

import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public class BaseView extends BaseUiView {
    public BaseView(Context context, UiControlManager manager) {
        super(context, manager);
    }
}
