// Stand-in for the container library's GDLibraryUI (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class GDLibraryUI {
    private static final GDLibraryUI INSTANCE = new GDLibraryUI();

    public static GDLibraryUI getInstance() { return INSTANCE; }
}
