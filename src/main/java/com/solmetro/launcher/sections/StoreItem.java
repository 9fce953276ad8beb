/*
 * An internal item that opens an app store, always carrying the "bbappStore" identifier as its
 * activity name. Its launch mode picks one of three StoreLauncher calls, each given this item.
 */
package com.solmetro.launcher.sections;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.StoreLauncher;
import com.solmetro.launcher.webapps.model.WebAppsResponse.AppStoreType;

public class StoreItem extends InternalItem {
    private String storeId;
    private AppStoreType launchMode;
    private String launchUrl;

    public StoreItem(AppStoreType launchMode, String storeId, Drawable icon, String label) {
        super(icon, label, INTERNAL_ITEM_APP_STORE);
        this.launchMode = launchMode;
        this.storeId = storeId;
        // A fixed URL, read only in ACCESS mode.
        this.launchUrl = "bbappstore://";
    }

    @Override
    public void launch(Activity context) {
        // A null or finishing activity only logs, and no store is opened.
        if (context != null && !context.isFinishing()) {
            // launchMode must be non-null, since a switch on null throws NullPointerException.
            // Modes not listed here do nothing.
            switch (launchMode) {
                case UEM:
                    StoreLauncher.launchAppPackage(context, storeId, this);
                    break;
                case GPLAY:
                    StoreLauncher.openPlayStore(context, this);
                    break;
                case ACCESS:
                    StoreLauncher.launchAppByName(launchUrl, context, this);
                    break;
            }
        } else {
            LauncherLog.info(PackageItem.class, "Failed to launch Internal section." +
                    " Launching context is not valid or other section is already initiated");
        }
    }
}
