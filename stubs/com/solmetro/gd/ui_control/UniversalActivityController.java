// Stand-in for the container library's UniversalActivityController (its real code is not part of this app).
package com.solmetro.gd.ui_control;

public class UniversalActivityController {
    private static final UniversalActivityController INSTANCE = new UniversalActivityController();

    public static UniversalActivityController getInstance() { return INSTANCE; }
    public void moveTaskToBack(boolean nonRoot) { }
}
