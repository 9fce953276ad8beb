/*
 * Callback interface through which the web apps loader delivers the app store type, the unseen-app
 * count and the converted launcher items.
 */
package com.solmetro.launcher.webapps;

import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.util.List;

public interface WebAppsListener
{
    void onAppStoreTypeReceived(WebAppsResponse.AppStoreType type);

    void onUnseenAppsCountReceived(int count);

    void onAppsReceived(List<LauncherItem> apps);
}
