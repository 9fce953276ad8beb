/*
 * Screen whose view is always a ContentView wrapped around this screen, since createView is final;
 * subclasses only report, through isContentReady, whether their content can be shown yet.
 */
package com.solmetro.gd.screen;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.ContentView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public abstract class ContentScreen extends ViewScreen {

	public ContentScreen(UiScreen type, long handle) {
		super(type, handle);
	}

	@Override
	public final BaseUiView createView(Context context, UiControlManager ucm) {
		return new ContentView(context, ucm, this);
	}

	public abstract boolean isContentReady();

}
