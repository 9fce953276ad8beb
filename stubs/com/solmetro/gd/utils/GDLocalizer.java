// Stand-in for the container library's GDLocalizer (its real code is not part of this app).
package com.solmetro.gd.utils;

public class GDLocalizer {
    public static Object getLocalizedString(String p0) { return null; }
}
