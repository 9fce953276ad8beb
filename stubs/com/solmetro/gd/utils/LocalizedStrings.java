// Stand-in for the container library's LocalizedStrings: its string tables are keyed by the English text, and
// without the container's language packs the English text is what is shown. Keys that name a screen element
// ("CM Profile View - Title") show their last part.
package com.solmetro.gd.utils;

public final class LocalizedStrings {
    public static String localize(String key) {
        if (key == null) {
            return "";
        }
        int i = key.lastIndexOf(" - ");
        return i < 0 ? key : key.substring(i + 3);
    }

    public static String getString(String key) {
        return localize(key);
    }

    public static String translate(String key) {
        return localize(key);
    }

    public static String get(String key) {
        return localize(key);
    }

    public static String getLocalizedString(String key) {
        return localize(key);
    }
}
