/*
 * Wraps one app identity as a launcher item of type 1. Launching hands the item to StoreLauncher
 * only when the given activity exists and is not finishing; otherwise it just logs.
 */
package com.solmetro.launcher.sections;

import android.app.Activity;

import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.StoreLauncher;

public class AppItem extends LauncherItem {

    public AppItem(AppIdentity identity) {
        super(identity.getIcon(), identity.getLabel(), identity.getPackageName(), identity.getActivityName());
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void launch(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            StoreLauncher.launchApp(activity, this);
        }
        else {
            LauncherLog.info(PackageItem.class, "Failed to launch section. Launching context is not valid or other section is already initiated");
        }
    }
}
