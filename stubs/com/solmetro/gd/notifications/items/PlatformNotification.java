// Stand-in for the container library's PlatformNotification: an item of the container's notification list.
package com.solmetro.gd.notifications.items;

public class PlatformNotification {
    private final Integer typeId;
    private final String uniqueId;
    private final String title;
    private final String text;
    private boolean groupHeader;

    public PlatformNotification(Integer typeId, String uniqueId, String title, String text) {
        this.typeId = typeId;
        this.uniqueId = uniqueId;
        this.title = title;
        this.text = text;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean isGroupHeader() {
        return groupHeader;
    }

    public void setGroupHeader(boolean groupHeader) {
        this.groupHeader = groupHeader;
    }
}
