/*
 * Keeps the launcher's web-app list and its icons on the device. The list is stored as JSON in
 * LauncherPrefs through AppListSerializer. Icon data that arrives as base64 in AppInfo is decoded
 * and written to a BitmapStore keyed by item id, and getItemIcon later prefers fresh icon data
 * over that cache. Small wrappers record the request time, unseen count, change key and store
 * index in the same preferences, while ItemIdMapper and ItemMatcher plug into CollectionUtils to
 * map items to ids and to find items whose icon is unchanged.
 */
package com.solmetro.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.R;
import com.solmetro.launcher.serializers.AppListSerializer;
import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.storage3.BitmapStore;
import com.solmetro.launcher.webapps.model.AppInfo;
import com.solmetro.launcher.webapps.model.WebApp;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.util.Collections;
import java.util.List;

public class LauncherUtils {

    public static BitmapDrawable getItemIcon(final WebApp item,
                                           List<AppInfo> apps,
                                           BitmapStore bitmapStore) {
        // Icon data from the current apps list wins. The stored bitmap is read first but used only
        // when the list has no data for this id, and null comes back when neither exists.
        final String iconUrl = findIconUrl(item.getId(), apps);
        Bitmap icon = bitmapStore.readBitmap(item.getId());
        if (!TextUtils.isEmpty(iconUrl)) {
            return new BitmapDrawable(BitmapUtils.decodeBase64(iconUrl));
        }
        if (icon != null) {
            return new BitmapDrawable(icon);
        }
        return null;
    }

    public static List<WebApp> getSavedItems() {
        final String jsonItems = LauncherPrefs.getWebAppsJson();
        // When nothing is saved, or the saved string is empty, the result is an immutable empty
        // list, so callers must copy it before adding items.
        if (jsonItems != null && !jsonItems.isEmpty()) {
            return deserializeItems(jsonItems);
        }
        return Collections.emptyList();
    }

    public static void saveIndex(int index) {
        LauncherPrefs.setAppStoreType(index);
    }

    /**
     * Decodes the icon data of each item and stores the bitmap under the item's id.
     */
    public static void cacheIcons(BitmapStore bitmapStore, List<AppInfo> responseItems) {
        for (AppInfo info : responseItems) {
            final String iconData = info.getIconUrl();
            // Items without icon data keep whatever bitmap is already stored for their id.
            if (TextUtils.isEmpty(iconData)) {
                continue;
            }
            bitmapStore.saveBitmap(info.getId(), BitmapUtils.decodeBase64(iconData));
        }
    }

    public static void saveLabel(String value) {
        LauncherPrefs.setWebAppsChangeKey(value);
    }

    public static void saveItems(List<WebApp> items) {
        final String json = serializeItems(items);
        LauncherPrefs.setWebAppsJson(json);
    }

    public static void showReloadToast(boolean success) {
        Context context = HostingApp.getInstance().getContext();
        // Takes its context from the hosting app, so no Activity needs to be passed in.
        Toast.makeText(context,
                success ? R.string.drag_mode_reload_success : R.string.drag_mode_reload_fail,
                Toast.LENGTH_LONG).show();
    }

    private static String findIconUrl(final String id, List<AppInfo> list) {
        // Returns the icon data of the first entry whose id matches; an empty list gives the same
        // null as a full scan without a match.
        if (list.isEmpty()) {
            return null;
        }
        for (AppInfo info : list) {
            if (id.equals(info.getId())) {
                return info.getIconUrl();
            }
        }
        return null;
    }

    private static String serializeItems(List<WebApp> items) {
        AppListSerializer appListSerializer = new AppListSerializer();
        // Only the item list matters here: the other response fields are written empty, and
        // deserializeItems reads back only getWebApps().
        return appListSerializer.serialize(new WebAppsResponse("", "", items, 0));
    }

    private static List<WebApp> deserializeItems(String jsonItems) {
        AppListSerializer appListSerializer = new AppListSerializer();
        return appListSerializer.parseAppListJson(jsonItems).getWebApps();
    }

    public static void saveTimestamp() {
        LauncherPrefs.setWebAppsLastReqTime(System.currentTimeMillis());
    }

    public static void saveFlag(int notSeenCount) {
        LauncherPrefs.setWebAppsUnseenCount(notSeenCount);
    }

    public static long timeSinceSave() {
        // Elapsed wall-clock milliseconds since the last saveTimestamp call, so a change to the
        // device clock can skew the result or make it negative.
        return System.currentTimeMillis() - LauncherPrefs.getWebAppsLastReqTime();
    }

    public static class ItemIdMapper
            implements CollectionUtils.Function<WebApp, String> {
        @Override
        public String apply(WebApp from) {
            return from.getId();
        }
    }

    public static class ItemMatcher
            implements CollectionUtils.Predicate<WebApp> {
        private final List<WebApp> items;

        public ItemMatcher(final List<WebApp> items) {
            this.items = items;
        }

        @Override
        public Boolean apply(final WebApp t) {
            // True only when an item with the same id exists in the list and its icon change key
            // equals this one, meaning the icon has not changed.
            final WebApp item = findItemById(t.getId(), items);
            return item != null && item.getIconChangeKey().equals(t.getIconChangeKey());
        }
    }

    private static WebApp findItemById(final String id, List<WebApp> items) {
        // Linear scan that returns the first item with that id, or null.
        for (WebApp item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
