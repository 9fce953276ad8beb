// Stand-in for the container library's BBUIType: the kinds of the container's own screens (native UI objects).
package com.solmetro.gd.ndkproxy.ui;

public enum BBUIType {
    UI_ANDROID_3RD_PARTY_KEYBOARD_WARNING, UI_BLOCK, UI_CHANGE_PASSWORD_ENFORCED, UI_CHANGE_PASSWORD_OPTIONAL, UI_DISCLAIMER, UI_LOG_UPLOAD, UI_MIGRATION_PROGRESS, UI_MTD_PRIVACY, UI_PROVISION_PROGRESS, UI_SET_PASSWORD, UI_STARTING_WINDOW, UI_TRUSTED
}
