/*
 * Parsed reply to the getApps request: app store type, change key, web app list and unseen count.
 * The constructor turns the store id string into an AppStoreType, mapping null to MISSING and
 * unknown names to INVALID.
 */
package com.solmetro.launcher.webapps.model;

import java.util.List;
import java.util.Locale;

public class WebAppsResponse
{
    public enum AppStoreType
    {
        MISSING,
        INVALID,
        UEM,
        GPLAY,
        ACCESS,
        NONE;

        /**
         * Inverse of ordinal(). Valid input is 0 to 5 in declaration order, so reordering the
         * constants would change what stored ordinals mean.
         */
        public static AppStoreType fromOrdinal(int ordinal)
        {
            return values()[ordinal];
        }

        /**
         * Case-insensitive: "gplay" gives GPLAY. Locale.ROOT keeps the "i" in "invalid" or
         * "missing" from mapping to a dotted capital in locales such as Turkish. Null throws from
         * toUpperCase and yields MISSING, and "other" yields INVALID.
         */
        public static AppStoreType fromString(String appStoreTypeString)
        {
            try
            {
                return valueOf(appStoreTypeString.toUpperCase(Locale.ROOT));
            }
            catch (NullPointerException npe)
            {
                return MISSING;
            }
            catch (IllegalArgumentException iae)
            {
                return INVALID;
            }

        }
    }

    private AppStoreType appStoreType;
    private String changeKey;
    private List<WebApp> webApps;
    private int unseenAppsCount;

    public WebAppsResponse(String appStoreId, String changeKey, List<WebApp> webApps, int unseenAppsCount)
    {
        this.appStoreType = AppStoreType.fromString(appStoreId);
        this.changeKey = changeKey;
        this.webApps = webApps;
        this.unseenAppsCount = unseenAppsCount;
    }

    public AppStoreType getAppStoreType()
    {
        return appStoreType;
    }

    public String getChangeKey()
    {
        return changeKey;
    }

    public List<WebApp> getWebApps()
    {
        return webApps;
    }

    public int getUnseenAppsCount()
    {
        return unseenAppsCount;
    }

    @Override
    public String toString()
    {
        return "GetWebAppsResponse{" +
               "mAppStoreType=" + appStoreType +
               ", changeKey='" + changeKey + '\'' +
               ", mWebApps=" + webApps +
               ", mUnseenAppsCount=" + unseenAppsCount +
               '}';
    }
}
