/*
 * Starting-window screen that shows a plain BaseView, built through the ViewScreen createView hook
 * with the supplied context and control manager.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.BaseView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class StartingWindowUI extends ViewScreen {

	public StartingWindowUI() {
		// No handle is taken, so the screen always passes 0.
		super( UiScreen.UI_STARTING_WINDOW, 0 );
	}

	@Override
	public final BaseUiView createView( Context context, UiControlManager uiControlManager ) {
		return new BaseView( context, uiControlManager );
	}

}
