// Stand-in for the container library's SetChangePasswordBaseUI (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.data.base;

public class SetChangePasswordBaseUI {
    public boolean isChangePassword() { return false; }
    public boolean isLaunchedByApp() { return false; }
}
