/*
 * Holds whether the server's button customization is enabled, its server version and its icon
 * list; the list reference is kept as passed, and serverVersion has no getter.
 */
package com.solmetro.launcher.models;

import java.util.List;

/**
 * The launcher button customization the server offers.
 */
public class Customization {
    private final boolean enabled;
    private final String serverVersion;
    private final List<CustomIcon> icons;

    public Customization(boolean enabled, String serverVersion, List<CustomIcon> icons) {
        this.enabled = enabled;
        this.serverVersion = serverVersion;
        this.icons = icons;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<CustomIcon> getIcons() {
        return icons;
    }
}
