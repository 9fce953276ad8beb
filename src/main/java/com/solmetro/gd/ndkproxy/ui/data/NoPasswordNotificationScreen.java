/*
 * Screen under the UI_NOPASSWORD_NOTIFICATION id that builds a NoPasswordView bound to itself. It
 * adds no message handling beyond ViewScreen.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.NoPasswordView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;

public final class NoPasswordNotificationScreen extends ViewScreen
{

    public NoPasswordNotificationScreen(long nativeHandle) {
        super(UiScreen.UI_NOPASSWORD_NOTIFICATION, nativeHandle);
    }

    @Override
    public final BaseUiView createView(Context context, UiControlManager controlManager) {
        return new NoPasswordView(context, controlManager, this);
    }
}
