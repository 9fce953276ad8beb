/*
 * Screen whose only job is to build a LogUploadView bound to itself and its native handle under
 * the UI_LOG_UPLOAD id.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.logupload.LogUploadView;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class LogUploadScreen extends ViewScreen 
{

	public LogUploadScreen(long nativeHandle) {
		super(UiScreen.UI_LOG_UPLOAD, nativeHandle);
	}

	@Override
	public final BaseUiView createView(Context context, UiControlManager controlManager) {
		return new LogUploadView(context, controlManager, this);
	}
}
