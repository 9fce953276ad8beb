/*
 * Builds a Resources object for another installed package. The package manager supplies that
 * package's resources, and their assets are then rewrapped with the calling context's display
 * metrics and current configuration.
 */
package com.solmetro.launcher.r.resources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ResourceLoader
{
    // Combines the given assets with this context's display metrics and configuration
    private static Resources withAssetsOf(Context c, Resources resources)
    {
        AssetManager am = resources.getAssets();
        Configuration conf = c.getResources().getConfiguration();
        return new Resources(am, c.getResources().getDisplayMetrics(), conf);
    }

    /**
     * Throws NameNotFoundException when packageName is not installed. The returned object keeps
     * the package's assets but takes its metrics and configuration from context.
     */
    public static Resources getResourcesForPackage(Context context, String packageName) throws PackageManager.NameNotFoundException
    {
        final Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
        return withAssetsOf(context, resources);
    }
}
