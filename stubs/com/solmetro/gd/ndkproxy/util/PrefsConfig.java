// Stand-in for the container library's PrefsConfig: base of the MTD analytics collector, whose native side (not
// part of this app) receives the device facts. Here the calls reach no native peer and do nothing.
package com.solmetro.gd.ndkproxy.util;

public class PrefsConfig {
    protected void ndkInit() {
    }

    protected void finishNative() {
    }

    protected static void initDeviceInfo(String deviceId, String name, String manufacturer, String model, String brand,
            String product, int sdkVersion, String osVersion, String serialNumber, String language, String timezone,
            String carrier, String country, String screen, String locale, String kernel, boolean rooted) {
    }
}
