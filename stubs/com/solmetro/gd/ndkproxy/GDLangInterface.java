// Stand-in for the container library's GDLangInterface (its real code is not part of this app).
package com.solmetro.gd.ndkproxy;

public class GDLangInterface {
    public static String getLocalizedString(String p0) { return null; }
}
