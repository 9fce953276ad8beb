// Stand-in for the container library's UniversalActivityController (its real code is not part of this app).
package com.solmetro.gd.ui_control;

public class UniversalActivityController {
    public static UniversalActivityController getInstance() { return null; }
    public void moveTaskToBack(boolean p0) { }
}
