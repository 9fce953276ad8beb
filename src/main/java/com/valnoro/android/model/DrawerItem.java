package com.valnoro.android.model;

/**
 * One entry of the navigation drawer: a list of the app or an external repository.
 */
public class DrawerItem {

    public enum DrawerItemType {
        VALNORO, HOME, INBOX, SENT_ITEMS, SAVED_FOR_OFFLINE, FAVORITES, RECENT_ITEMS, PENDING_ACKNOWLEDGEMENT,
        PERMISSION_REQUESTS, CMIS, SHAREPOINT, GEMS_CIFS, GEMS_CMIS, GEMS_CMIS_ONLINE, GEMS_ONE_DRIVE, GEMS_SHAREPOINT,
        GEMS_SHAREPOINT_ONLINE, IMANAGE, IMANAGE_CLOUD, DROPBOX
    }

    private final DrawerItemType itemType;
    private final String displayName;
    private final String externalRepositoryId;

    public DrawerItem(DrawerItemType itemType, String displayName, String externalRepositoryId) {
        this.itemType = itemType;
        this.displayName = displayName;
        this.externalRepositoryId = externalRepositoryId;
    }

    public DrawerItemType getItemType() {
        return itemType;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Uuid of the external repository; null for the app's own lists. */
    public String getExternalRepositoryId() {
        return externalRepositoryId;
    }
}
