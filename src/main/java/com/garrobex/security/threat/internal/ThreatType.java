/*
 * Lists the threat categories, each paired with a fixed integer nativeIndex.
 */
package com.garrobex.security.threat.internal;

public enum ThreatType {
    AppMalware(0),
    AppSideload(1),
    DeviceSecurity(2),
    DeviceSoftware(3),
    SafeBrowsing(4),
    SafeMessaging(5),
    GeoZone(6),
    Identity(7),
    ApplicationSecurity(8),
    /**
     * Index 9 is skipped, so from here on nativeIndex differs from ordinal(): NetworkSecurity has
     * ordinal 9 but nativeIndex 10.
     */
    NetworkSecurity(10),
    WiFiSecurity(11),
    DeviceOffline(12),
    DLP(13);

    public final int nativeIndex;

    ThreatType(int nativeIndex) {
        this.nativeIndex = nativeIndex;
    }
}
