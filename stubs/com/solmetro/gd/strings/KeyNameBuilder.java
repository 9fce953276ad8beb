// Stand-in for the container library's KeyNameBuilder (its real code is not part of this app).
package com.solmetro.gd.strings;

public class KeyNameBuilder {
    public static void build(String p0, int p1) { }
}
