/*
 * Password-change screen that reports itself as skippable and optional and returns false from both
 * onTimeout and onLockout. All other behavior comes unchanged from PasswordChangeScreen.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.PasswordChangeScreen;

public final class ChangePasswordOptionalScreen extends PasswordChangeScreen
{

    public ChangePasswordOptionalScreen(long nativeHandle) {
        super(UiScreen.UI_CHANGE_PASSWORD_OPTIONAL, nativeHandle);
    }

    @Override
    public final boolean isSkippable() {
        return true;
    }

    @Override
    public final boolean isOptional() {
        return true;
    }

    @Override
    public final boolean onTimeout() {
        return false;
    }

    @Override
    public final boolean onLockout() {
        return false;
    }
}
