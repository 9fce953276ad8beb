/*
 * Declares the welcome screen, which binds to its native handle and renders a generic ControlView
 * without handling any messages of its own.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.ControlView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class WelcomeUI extends ViewScreen
{
	public WelcomeUI(final long handle) {
        super(UiScreen.UI_WELCOME, handle);
    }

	
	@Override
	public final BaseUiView createView(final Context context, final UiControlManager mgr)
	{
		return new ControlView(context, mgr, this);
	}
}
