/*
 * Launches apps and the app store for launcher items. Direct launches are handed to GDUtil. Store
 * checks look for one of two store package names in a fixed order, and openPlayStore starts that
 * package's launch intent. When no store package is installed, or the installed one has no launch
 * intent, a short toast reports that the item failed to launch.
 */
package com.solmetro.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.solmetro.launcher.R;
import com.solmetro.launcher.sections.LauncherItem;

public class StoreLauncher {

    public static void launchApp(Activity context, LauncherItem item) {
        GDUtil.launchSection(context, item);
    }

    public static void launchAppPackage(Activity context, String pkg, LauncherItem item) {
        GDUtil.launchSectionFor(context, pkg, item);
    }

    public static void launchAppByName(String url, Activity context, LauncherItem item) {
        GDUtil.openUrl(url, context, item);
    }

    public static boolean isStoreAvailable(Context context) {
        return findStorePackage(context) != null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is mapped to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String findStorePackage(Context context) {
        // The first package name is checked before the second, so it wins when both are installed.
        if (isPackageInstalled(context, "com.android.vending")) {
            return "com.android.vending";
        }
        if (isPackageInstalled(context, "com.google.market")) {
            return "com.google.market";
        }
        return null;
    }

    public static void openPlayStore(Activity context, LauncherItem item) {
        String packageName = findStorePackage(context);
        if (packageName != null) {
            Intent appStoreIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // An installed package may have no launcher activity; getLaunchIntentForPackage then
            // returns null and the failure toast is shown instead.
            if (appStoreIntent != null) {
                context.startActivity(appStoreIntent);
            } else {
                LauncherLog.debug(StoreLauncher.class, "Google PlayStore app is not installed!");
                // The message is the failure string followed directly by the item's label and a
                // period.
                Toast.makeText(context, new StringBuilder().append(context.getString(R.string.launchpad_failed_to_launch)).append(item.getLabel()).append(".").toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            LauncherLog.debug(StoreLauncher.class, "Google PlayStore app is not installed!");
            Toast.makeText(context, new StringBuilder().append(context.getString(R.string.launchpad_failed_to_launch)).append(item.getLabel()).append(".").toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
