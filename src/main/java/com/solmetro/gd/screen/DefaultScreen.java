/*
 * Concrete screen for any UI type that needs no special behaviour: it keeps the base lifecycle and
 * message handling and always builds a DefaultView around itself.
 */
package com.solmetro.gd.screen;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.DefaultView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public class DefaultScreen extends ViewScreen {

	public DefaultScreen(UiScreen type, long handle) {
		super(type, handle);
	}

	@Override
	public final BaseUiView createView(Context context, UiControlManager ucm) {
		return new DefaultView(context, ucm, this);
	}

}
