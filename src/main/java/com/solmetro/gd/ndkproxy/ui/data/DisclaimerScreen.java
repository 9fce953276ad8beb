/*
 * Screen that builds a DisclaimerView bound to itself. It exposes the disclaimer text from
 * GDDisclaimerHelper through a static method, so callers need no screen instance.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.enterprise.GDDisclaimerHelper;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.DisclaimerView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class DisclaimerScreen extends ViewScreen
{
	public DisclaimerScreen(long nativeHandle) {
		super(UiScreen.UI_DISCLAIMER, nativeHandle);
	}

	@Override
	public final BaseUiView createView(Context context, UiControlManager controlManager) {
		return new DisclaimerView(context, controlManager, this);
	}

    /**
     * Nothing is cached; each call asks GDDisclaimerHelper again.
     */
    public static String getDisclaimerText() {
        return GDDisclaimerHelper.getDisclaimerText();
    }
}
