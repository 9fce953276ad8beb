// Stand-in for the container library's GDUtilServiceListener (its real code is not part of this app).
package com.solmetro.gd.valnoro.util;

public class GDUtilServiceListener {
    public static GDUtilServiceListener getInstance() { return null; }
}
