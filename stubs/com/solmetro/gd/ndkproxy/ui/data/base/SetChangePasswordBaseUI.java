// Stand-in for the container library's SetChangePasswordBaseUI: a set/change password screen object, with the
// factory of its UI events and the facade that does the password change.
package com.solmetro.gd.ndkproxy.ui.data.base;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.PasswordChangeFacade;
import com.solmetro.gd.ndkproxy.ui.data.PasswordChangeUIEventFactory;

public abstract class SetChangePasswordBaseUI extends BBDUIObject {
    protected final PasswordChangeUIEventFactory uiEventFactory;
    protected final PasswordChangeFacade facade;

    protected SetChangePasswordBaseUI(BBUIType type, long eventHandle, PasswordChangeUIEventFactory uiEventFactory,
                                      PasswordChangeFacade facade) {
        super(type, eventHandle);
        this.uiEventFactory = uiEventFactory;
        this.facade = facade;
    }

    public abstract boolean isChangePassword();

    public abstract boolean isLaunchedByApp();
}
