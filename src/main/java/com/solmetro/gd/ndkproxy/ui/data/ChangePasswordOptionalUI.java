/*
 * Configures the shared set/change password screen for an optional change: it is typed
 * UI_CHANGE_PASSWORD_OPTIONAL and reports a password change launched by the app.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.SetChangePasswordBaseUI;

public class ChangePasswordOptionalUI extends SetChangePasswordBaseUI {

    public ChangePasswordOptionalUI(final long eventHandle, PasswordChangeUIEventFactory uiEventFactory, PasswordChangeFacade facade) {
        super(BBUIType.UI_CHANGE_PASSWORD_OPTIONAL, eventHandle, uiEventFactory, facade);
    }

    @Override
    public boolean isChangePassword() {
        return true;
    }

    @Override
    public boolean isLaunchedByApp() {
        return true;
    }
}
