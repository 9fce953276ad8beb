// Stand-in for the container library's Handler (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.localization;

public class Handler extends RuntimeException {
    public static void applyDefaultLocalization() { }
    public static void applyCustomLocalization(String bundleId, String isoLangCode, String isoCountryCode) { }
    public static void resetLocalization(String bundleId) { }
}
