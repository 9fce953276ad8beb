// Stand-in for the container library's BBDUILocalizationHelper: the string keys of the container's own screens
// and dialogs, shown through utils.LocalizedStrings.
package com.solmetro.gd.ndkproxy.ui;

import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.utils.LocalizedStrings;

public final class BBDUILocalizationHelper {
    public static String getLocalizedOk() {
        return LocalizedStrings.localize("OK");
    }

    public static String getOkButtonText() {
        return getLocalizedOk();
    }

    public static String getErrorTitle() {
        return LocalizedStrings.localize("Error");
    }

    public static String getDialogTitle() {
        return LocalizedStrings.localize("Information");
    }

    public static String getTitleKey(ScreenBase screen) {
        return "Set Up";
    }

    public static String getMessageKey(ScreenBase screen) {
        return "Enter the email address and access key sent by your administrator";
    }

    public static String getErrorKey(ScreenBase screen) {
        return "Activation failed";
    }
}
