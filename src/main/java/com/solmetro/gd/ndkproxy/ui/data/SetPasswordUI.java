/*
 * Configures the shared set/change password screen for first-time password setup: it is typed
 * UI_SET_PASSWORD and is neither a change nor launched by the app.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.SetChangePasswordBaseUI;

public class SetPasswordUI extends SetChangePasswordBaseUI {

    public SetPasswordUI(long eventHandle, PasswordChangeUIEventFactory uiEventFactory, PasswordChangeFacade facade) {
        super(BBUIType.UI_SET_PASSWORD, eventHandle, uiEventFactory, facade);
    }

    @Override
    public boolean isChangePassword() {
        return false;
    }

    @Override
    public boolean isLaunchedByApp() {
        return false;
    }
}
