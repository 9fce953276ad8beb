/*
 * Launcher item for a web app opened through an Android intent. A non-empty url is opened with
 * ACTION_VIEW, otherwise the named native package is started, and a toast explains each failure.
 */
package com.solmetro.launcher.webapps.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.solmetro.launcher.R;
import com.solmetro.launcher.util.UiUtils;

import java.util.List;

public class IntentWebApp extends BaseWebApp
{
    private String nativeAppPackage;

    public IntentWebApp(Drawable iconDrawable, String name, String url, String id, String nativeAppPackage)
    {
        super(iconDrawable, name, url, id);
        this.nativeAppPackage = nativeAppPackage;
    }

    @Override
    public int getType()
    {
        // Type 5 tells this item apart from UrlWebApp, which reports 4.
        return 5;
    }

    @Override
    public void launch(Activity activity)
    {
        // The url takes priority, and nativeAppPackage is used only when the url is null or empty.
        if (TextUtils.isEmpty(url))
        {
            if (TextUtils.isEmpty(nativeAppPackage))
            {
                // invalid web app, url is empty and nativeAppPackage is empty
                UiUtils.showToast(activity, R.string.web_app_invalid_url_error);
            }
            else
            {
                launchNativeApp(activity);
            }
        }
        else
        {
            openUrl(activity);
        }
    }

    /**
     * True when at least one activity resolves the intent. Checking first avoids the
     * ActivityNotFoundException that startActivity throws when no activity matches.
     */
    private boolean canHandleIntent(Intent intent, Activity forActivity)
    {
        List<ResolveInfo> list = forActivity.getPackageManager().queryIntentActivities(intent, 0);
        return (list.size() > 0);
    }

    private void openUrl(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Any non-empty url is used as given, including non-http schemes, because createWebApp
        // routes such urls here.
        Uri data = Uri.parse(url);
        intent.setData(data);
        if (canHandleIntent(intent, activity))
        {
            activity.startActivity(intent);
        }
        else
        {
            // suitable activity can not be found
            UiUtils.showToast(activity, R.string.web_app_suitable_app_not_found);
        }
    }

    private void launchNativeApp(Activity activity)
    {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(nativeAppPackage);
        if (intent != null)
        {
            activity.startActivity(intent);
        }
        else
        {
            // suitable app is not found
            UiUtils.showToast(activity, R.string.web_app_native_app_not_installed);
        }
    }
}
