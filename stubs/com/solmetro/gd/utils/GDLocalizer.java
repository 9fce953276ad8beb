// Stand-in for the container library's GDLocalizer: see LocalizedStrings.
package com.solmetro.gd.utils;

public final class GDLocalizer {
    public static String getLocalizedString(String key) {
        return LocalizedStrings.localize(key);
    }
}
