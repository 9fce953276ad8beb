package com.solmetro.launcher.webapps.model;

/**
 * Icon of one app-store app: its id and the icon image as base64 text.
 */
public class AppInfo {
    private final String id;
    private final String icon;

    public AppInfo(String id, String icon) {
        this.id = id;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getIconUrl() {
        return icon;
    }
}
