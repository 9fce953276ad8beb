/*
 * Launcher item for a web app whose url is opened by GDUtil.openUrl, which receives this item too.
 * An empty url is logged with the item's label and reported with a toast.
 */
package com.solmetro.launcher.webapps.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.solmetro.launcher.R;
import com.solmetro.launcher.util.GDUtil;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.UiUtils;

public class UrlWebApp extends BaseWebApp
{

    public UrlWebApp(Drawable iconDrawable, String name, String url, String id)
    {
        super(iconDrawable, name, url, id);
    }

    @Override
    public int getType()
    {
        // Type 4 marks URL apps, while IntentWebApp reports 5.
        return 4;
    }

    @Override
    public void launch(Activity activity)
    {
        if (TextUtils.isEmpty(url))
        {
            String labelString = getLabel();
            LauncherLog.debug(UrlWebApp.class, "Failed to launch web app " + labelString + ": url is empty.");
            UiUtils.showToast(activity, R.string.web_app_invalid_url_error);
        }
        else
        {
            GDUtil.openUrl(url, activity, this);
        }
    }
}
