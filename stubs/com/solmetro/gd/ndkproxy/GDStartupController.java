// Stand-in for the container library's GDStartupController (its real code is not part of this app).
package com.solmetro.gd.ndkproxy;

public class GDStartupController {
    public static GDStartupController getInstance() { return null; }
    public void triggerAppEvent(Object p0, boolean p1) { }
}
