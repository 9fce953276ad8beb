/*
 * Runs one-time cleanup steps based on a stored upgrade version. clearOldCaches reads that version
 * and runs each step whose threshold is above the stored value, then records 2 so that later calls
 * skip both steps. The steps add up: a stored 0 gets the state reset, the icon-directory wipe and
 * the identity reset, while a stored 1 gets only the identity reset.
 */
package com.solmetro.launcher.cache;

import android.content.Context;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.io.File;

public class CacheCleaner {

    public static void clearOldCaches() {
        int version = LauncherPrefs.getPreviousUpgradeVersion();
        if (version < 1) {
            resetState();
            deleteIconCaches();
        }

        if (version < 2) {
            resetIdentity();
        }

        // This write comes after the steps, so an exception thrown inside a step leaves the old
        // version stored and the steps run again on the next call.
        LauncherPrefs.setPreviousUpgradeVersion(2);
    }

    /**
     * Children are deleted before their directory, because File.delete removes a directory only
     * when it is already empty.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }

        file.delete();
    }

    private static void resetIdentity() {
        LauncherPrefs.setWebAppsLastReqTime(0L);
        LauncherPrefs.setWebAppsChangeKey("");
    }

    private static void resetState() {
        LauncherPrefs.setWebAppsJson("");
        LauncherPrefs.setWebAppsChangeKey("");
        LauncherPrefs.setAppStoreType(WebAppsResponse.AppStoreType.MISSING.ordinal());
        LauncherPrefs.setWebAppsLastReqTime(0L);
        LauncherPrefs.hasCustomizationCacheIcons();
    }

    private static void deleteIconCaches() {
        Context context = HostingApp.getInstance().getContext();
        File dir = new File(context.getFilesDir(), "webAppsIcons");
        if (dir.exists()) {
            deleteRecursively(dir);
        }
        dir = new File(context.getFilesDir(), "icons");
        if (dir.exists()) {
            deleteRecursively(dir);
        }
    }
}
