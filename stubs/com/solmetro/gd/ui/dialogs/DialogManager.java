// Stand-in for the container library's DialogManager (its real code is not part of this app).
package com.solmetro.gd.ui.dialogs;

public class DialogManager {
    public static boolean getInstance() { return false; }
}
