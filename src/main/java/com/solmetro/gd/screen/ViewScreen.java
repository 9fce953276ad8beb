/*
 * Non-modal screen that builds its own Android view: isModal is fixed to false, and each subclass
 * supplies the view from a context and UI control manager.
 */
package com.solmetro.gd.screen;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public abstract class ViewScreen extends ScreenBase {

	public ViewScreen(UiScreen type, long handle) {
		super(type, handle);
	}

	@Override
	public final boolean isModal() {
		return false;
	}

	public abstract BaseUiView createView(Context context, UiControlManager ucm);

}
