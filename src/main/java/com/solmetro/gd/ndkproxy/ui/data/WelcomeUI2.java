/*
 * Welcome screen bound to a handle whose view is a ControlView, created through the ViewScreen
 * createView hook.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.ControlView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class WelcomeUI2 extends ViewScreen {
    public WelcomeUI2(long handle) {
        super( UiScreen.UI_WELCOME, handle );
    }

    @Override
    public final BaseUiView createView( Context context, UiControlManager uiControlManager ) {
    	// Passing this screen lets the ControlView reach the screen that created it.
    	return new ControlView( context, uiControlManager, this );
    }
}
