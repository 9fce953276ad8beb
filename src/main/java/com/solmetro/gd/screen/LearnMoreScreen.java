/*
 * Screen fixed to the learn-more UI type; it builds a LearnMoreView and exposes two strings read
 * from the native helper for its handle.
 */
package com.solmetro.gd.screen;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBDUIHelper;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ui.LearnMoreView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class LearnMoreScreen extends ViewScreen {

	public LearnMoreScreen(long handle) {
		super(UiScreen.UI_LEARN_MORE, handle);
	}

	/**
	 * Returns the title text the native helper holds for this screen's handle, read fresh on each
	 * call.
	 */
	public final String onLockout() {
		return BBDUIHelper.getTitle(this.getHandle());
	}

	/**
	 * Returns the detail text the native helper holds for this screen's handle.
	 */
	public final String onTimeout() {
		return BBDUIHelper.getDetailText(this.getHandle());
	}

	@Override
	public final BaseUiView createView(Context context, UiControlManager ucm) {
		return new LearnMoreView(context, ucm, this);
	}

}
