/*
 * Static facade over one persisted JSON config file, mapping each launcher setting to a fixed key.
 * Compound values such as positions, sizes, the ordering snapshot, endpoints and icon timestamps
 * are split into several keys or serialized to strings. The first use of the class opens the store
 * and then runs the cache cleanup, in that order. Most setters return the store's success flag,
 * and multi-key saves are chained with && so a failed write skips the keys after it. Getters
 * supply a default when a key is absent.
 */
package com.solmetro.launcher.storage2;

import com.solmetro.launcher.cache.CacheCleaner;
import com.solmetro.launcher.customization.IconTimestamps;
import com.solmetro.launcher.geometry.PointF2;
import com.solmetro.launcher.geometry.Size;
import com.solmetro.launcher.models.OrderingInfo;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.servers.CachedEndpoint;
import com.solmetro.launcher.personalization.OrderingState.OrderingSnapshot;
import com.solmetro.launcher.serializers.OrderingInfoSerializer;
import com.solmetro.launcher.storage3.PersistentConfig;
import com.solmetro.launcher.storage3.Settings2;
import com.solmetro.launcher.util.LauncherLog;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LauncherPrefs {

    /**
     * Static initializers run in textual order, so the store is open before the cache cleanup
     * below runs.
     */
    private static final Settings2 PREFS = PersistentConfig.open("launcher_config.json");

    static {
        // Runs once per class load, triggered by the first use of any LauncherPrefs member.
        CacheCleaner.clearOldCaches();
    }

    public enum PolicySection {

        INTERNAL ("sectionPoliciesInternal"),

        EXTERNAL ("sectionPoliciesExternal");

        /**
         * The JSON key that holds this section's policy map; the constant's own name appears only
         * in the log line.
         */
        private final String key;

        PolicySection(String jsonKey) {
            this.key = jsonKey;
        }

    }

    private LauncherPrefs() {}

    /**
     * Each endpoint is stored as its JSON string, and getSavedGemsServers reads the same key back
     * as CachedEndpoint values.
     */
    public static void saveGemsServers(Map<String, CachedEndpoint> gemsServers) {
        Map<String, String> map = new HashMap<>();

        for (Map.Entry<String, CachedEndpoint> e : gemsServers.entrySet()) {
            map.put(e.getKey(), e.getValue().toJson());
        }

        PREFS.putMap("savedGemsServers", map);
    }

    public static Map<String, CachedEndpoint> getSavedGemsServers() {
        return PREFS.getMap("savedGemsServers", CachedEndpoint.class);
    }

    /**
     * A null map fails at size() in the log call before anything is written.
     */
    public static boolean setSectionPolicies(PolicySection section, HashMap<String, Boolean> sectionPolicies) {
        LauncherLog.verbose(LauncherPrefs.class, "[Caching policies] origin: "+String.valueOf(section)+", count: "+sectionPolicies.size());
        return PREFS.putMap(section.key, sectionPolicies);
    }

    public static HashMap<String, Boolean> getSectionPolicies(PolicySection section) {
        return PREFS.getMap(section.key, Boolean.class);
    }

    public static boolean setAppStoreType(int appStoreType) {
        return PREFS.putValue("appStoreType", appStoreType);
    }

    /**
     * Returns 0 when no store type was ever saved.
     */
    public static int getAppStoreType() {
        return PREFS.getInt("appStoreType", 0);
    }

    /**
     * Only the snapshot's items reach OrderingInfo; its other fields get empty strings and the
     * current time. If one write fails, the later ones are skipped and false is returned, so the
     * markers can be updated while the stored list stays old.
     */
    public static boolean savePersonalization(OrderingSnapshot snapshot) {
        OrderingInfo info = new OrderingInfo("", snapshot.items, new Date(), "");
        String infoString = new OrderingInfoSerializer().serialize(info);

        return PREFS.putValue("personalizationLocalMarker", snapshot.localMarker)
                && PREFS.putValue("personalizationServerMarker", snapshot.syncMarker)
                && PREFS.putValue("personalizationOrderList", infoString);
    }

    public static OrderingSnapshot getPersonalization() {
        // The default is an empty string, so the null branch below applies only if the store
        // itself returns null.
        String jsonData = PREFS.getString("personalizationOrderList", "");
        OrderingInfo info = jsonData!=null?
                new OrderingInfoSerializer().parseOrderingInfo(jsonData)
                :null;
        // A null parse result becomes an empty list, and both markers default to null when absent.
        List<OrderingItem> order = info==null?
                Collections.emptyList()
                :info.order;
        return new OrderingSnapshot(PREFS.getString("personalizationLocalMarker", null),
                PREFS.getString("personalizationServerMarker", null),
                order);
    }

    /**
     * Removes exactly the three keys that savePersonalization writes.
     */
    public static void clearPersonalization() {
        PREFS.remove("personalizationLocalMarker");
        PREFS.remove("personalizationServerMarker");
        PREFS.remove("personalizationOrderList");
    }

    public static HashSet<Integer> getCoachMarksSeen() {
        return PREFS.getIntSet("coachMarksSeen");
    }

    public static boolean setCoachMarksSeen(Collection<Integer> coachMarksSeen) {
        return PREFS.putCollection("coachMarksSeen", coachMarksSeen);
    }

    /**
     * Both coordinates are stored as separate keys. If the first write fails, the second is
     * skipped.
     */
    public static boolean saveLauncherPosition(PointF2 position) {
        return PREFS.putValue("launcherPositionPartLeft", position.getX())
                && PREFS.putValue("launcherPositionPartTop", position.getY());
    }

    public static PointF2 getLauncherPosition() {
        // Each coordinate reads -1 when it was never stored.
        final float left = PREFS.getFloat("launcherPositionPartLeft", -1);
        final float top = PREFS.getFloat("launcherPositionPartTop", -1);
        return new PointF2(left, top);
    }

    public static boolean saveLauncherContainerSize(Size size) {
        return PREFS.putValue("launcherContainerWidth", size.getWidth())
                && PREFS.putValue("launcherContainerHeight", size.getHeight());
    }

    /**
     * Reads as 0 by 0 when nothing was saved.
     */
    public static Size getLauncherContainerSize() {
        final int width = PREFS.getInt("launcherContainerWidth", 0);
        final int height = PREFS.getInt("launcherContainerHeight", 0);
        return new Size(width, height);
    }

    public static boolean setWebAppsLastReqTime(Long webAppsLastReqTime) {
        return PREFS.putValue("webAppsLastReqTime", webAppsLastReqTime);
    }

    /**
     * Returns 0 when no request time was stored.
     */
    public static long getWebAppsLastReqTime() {
        return PREFS.getLong("webAppsLastReqTime", 0);
    }

    public static boolean setWebAppsJson(String webAppsJson) {
        return PREFS.putValue("webAppsJson", webAppsJson);
    }

    public static String getWebAppsJson() {
        return PREFS.getString("webAppsJson", "");
    }

    public static boolean setWebAppsChangeKey(String webAppsChangeKey) {
        return PREFS.putValue("webAppsChangeKey", webAppsChangeKey);
    }

    public static String getWebAppsChangeKey() {
        return PREFS.getString("webAppsChangeKey", "");
    }

    /**
     * Stored under a key ending in "Key", unlike the other web-app values.
     */
    public static boolean setWebAppsUnseenCount(int unseenCount) {
        return PREFS.putValue("webAppsUnseenCountKey", unseenCount);
    }

    public static int getWebAppsUnseenCount() {
        return PREFS.getInt("webAppsUnseenCountKey", 0);
    }

    /**
     * Kept under keys separate from the container size, with the same 0 defaults on read.
     */
    public static boolean saveLauncherContainerOffsetSize(Size size) {
        return PREFS.putValue("launcherContainerOffsetWidth", size.getWidth())
                && PREFS.putValue("launcherContainerOffsetHeight", size.getHeight());
    }

    public static Size getLauncherContainerOffsetSize() {
        final int width = PREFS.getInt("launcherContainerOffsetWidth", 0);
        final int height = PREFS.getInt("launcherContainerOffsetHeight", 0);
        return new Size(width, height);
    }

    /**
     * Stored as a map whose values are read back as Long.
     */
    public static boolean saveCustomizationCacheIcons(IconTimestamps iconTimestamps) {
        return PREFS.putMap("customizationCacheIcons", iconTimestamps.toMap());
    }

    public static IconTimestamps getCustomizationCacheIcons() {
        return new IconTimestamps(PREFS.getMap("customizationCacheIcons", Long.class));
    }

    // stores an empty map under the icon cache key
    public static boolean hasCustomizationCacheIcons() {
        return PREFS.putMap("customizationCacheIcons", new HashMap());
    }

    public static boolean setCustomizationEnabled(boolean customizationEnabled) {
        LauncherLog.verbose(LauncherPrefs.class, "[Caching castomization] enabled: "+customizationEnabled);
        return PREFS.putValue("customizationEnabled", customizationEnabled);
    }

    public static boolean isCustomizationEnabled() {
        // Defaults to false when never set.
        return PREFS.getBoolean("customizationEnabled", false);
    }

    public static boolean setMarkerServiceCache(Map<String, String> cache) {
        return PREFS.putMap("markerServiceCache", cache);
    }

    public static Map<String, String> getMarkerServiceCache() {
        return PREFS.getMap("markerServiceCache", String.class);
    }

    /**
     * The store's result is discarded here, unlike most setters.
     */
    public static void setFcmAuthToken(String fcmToken) {
        PREFS.putValue("fcmAuthToken", fcmToken);
    }
    public static String getFcmAuthToken() {
        // Null when no token was stored.
        return PREFS.getString("fcmAuthToken", null);
    }

    public static void setFcmAppId(String fcmAppId) {
        PREFS.putValue("fcmAppId", fcmAppId);
    }
    public static String getFcmAppId() {
        return PREFS.getString("fcmAppId", null);
    }

    public static boolean setPreviousUpgradeVersion(int version) {
        return PREFS.putValue("PreviousUpgradeVersion", version);
    }

    public static int getPreviousUpgradeVersion() {
        // Returns 0 when no previous version was recorded.
        return PREFS.getInt("PreviousUpgradeVersion", 0);
    }

}
