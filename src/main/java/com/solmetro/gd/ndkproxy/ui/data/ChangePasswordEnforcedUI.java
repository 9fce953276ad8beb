/*
 * Configures the shared set/change password screen for an enforced change: it is typed
 * UI_CHANGE_PASSWORD_ENFORCED and reports a password change that the app did not launch.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.SetChangePasswordBaseUI;

public class ChangePasswordEnforcedUI extends SetChangePasswordBaseUI {

    public ChangePasswordEnforcedUI(long eventHandle, PasswordChangeUIEventFactory uiEventFactory, PasswordChangeFacade facade) {
        super(BBUIType.UI_CHANGE_PASSWORD_ENFORCED, eventHandle, uiEventFactory, facade);
    }

    @Override
    public boolean isChangePassword() {
        return true;
    }

    @Override
    public boolean isLaunchedByApp() {
        return false;
    }
}
