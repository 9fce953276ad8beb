package com.solmetro.gd.net.impl;

/**
 * GD internal type used to define type of a connection.
 */
public enum DataConnectivityType {
    /**
     * Captive portal type of connection.
     */
    DC_CAPTIVE_PORTAL("CAPTIVE_PORTAL"),

    /**
     * Open type of connection.
     */
    DC_OPEN("OPEN"),

    /**
     * Unknown type of connection.
     */
    DC_UNKNOWN("UNKNOWN");

    /**
     * The label has no DC_ prefix, so DC_OPEN gives "OPEN", unlike name().
     */
    private String mName;

    DataConnectivityType(String aName) {
        mName = aName;
    }

    public String getName() {
        return mName;
    }

}
