package com.solmetro.launcher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Log settings of the hosting app: a debuggable build logs values unmasked.
 */
public class LogConfig2 {
    private static boolean detailedLogging;

    public static void init(Context context) {
        detailedLogging = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDetailedLogging() {
        return detailedLogging;
    }
}
