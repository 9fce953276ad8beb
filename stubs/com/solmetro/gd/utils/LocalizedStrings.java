// Stand-in for the container library's LocalizedStrings (its real code is not part of this app).
package com.solmetro.gd.utils;

public class LocalizedStrings {
    public static void getString(String p0) { }
    public static Object localize(String p0) { return null; }
    public static void translate(String p0) { }
    public static void get(String p0) { }
    public static void getLocalizedString(String p0) { }
}
