// Stand-in for the container library's GDStartupController (its real code is not part of this app).
package com.solmetro.gd.ndkproxy;

public class GDStartupController {
    private static final GDStartupController INSTANCE = new GDStartupController();

    public static GDStartupController getInstance() { return INSTANCE; }
    public void triggerAppEvent(Object p0, boolean p1) { }
}
