/*
 * Reports Android 10 or later when the release string starts with "10" or the SDK level is above
 * 28.
 */
package com.solmetro.gt.util;

import android.os.Build;

public final class AndroidVersion {

    private static boolean checkAndroid10OrLater() {
        return Build.VERSION.RELEASE.startsWith("10") || Build.VERSION.SDK_INT > 28;
    }

    public static boolean isAndroid10OrLater() {
        return checkAndroid10OrLater();
    }
}
