// Stand-in for the container library's ContentPolicy (its real code is not part of this app).
package com.solmetro.gd.content_Impl;

public class ContentPolicy {
    public static boolean getInstance() { return false; }
}
