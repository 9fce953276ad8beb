/*
 * Immutable message carrying two flags, whether a switch is checked and whether the change is a UI
 * update.
 */
package com.solmetro.gd.messages;

public class FingerprintCheckedChangedMsg {

    private boolean isUiUpdate;
    private boolean isSwitchChecked;

    /**
     * The UI-update flag comes first and the switch state second, so callers must not swap these
     * two booleans.
     */
    public FingerprintCheckedChangedMsg(boolean isUiUpdate, boolean isSwitchChecked) {
        this.isSwitchChecked = isSwitchChecked;
        this.isUiUpdate = isUiUpdate;
    }

    public boolean isSwitchChecked() {
        return isSwitchChecked;
    }

    public boolean isUiUpdate() {
        return isUiUpdate;
    }
}
