// Stand-in for the container library's BBUIType (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class BBUIType {
    public static int UI_ANDROID_3RD_PARTY_KEYBOARD_WARNING;
    public static int UI_DISCLAIMER;
    public static int UI_TRUSTED;
    public static int UI_SET_PASSWORD;
    public static int UI_CHANGE_PASSWORD_OPTIONAL;
    public static int UI_MTD_PRIVACY;
    public static int UI_PROVISION_PROGRESS;
    public static int UI_CHANGE_PASSWORD_ENFORCED;
    public static int UI_LOG_UPLOAD;
    public static int UI_BLOCK;
    public static int UI_STARTING_WINDOW;
    public static int UI_MIGRATION_PROGRESS;
}
