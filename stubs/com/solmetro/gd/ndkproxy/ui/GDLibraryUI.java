// Stand-in for the container library's GDLibraryUI (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class GDLibraryUI {
    public static boolean getInstance() { return false; }
}
