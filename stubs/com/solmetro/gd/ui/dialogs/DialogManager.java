// Stand-in for the container library's DialogManager (its real code is not part of this app).
package com.solmetro.gd.ui.dialogs;

public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    public static DialogManager getInstance() { return INSTANCE; }
}
