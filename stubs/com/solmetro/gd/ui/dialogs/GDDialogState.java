// Stand-in for the container library's GDDialogState (its real code is not part of this app).
package com.solmetro.gd.ui.dialogs;

public class GDDialogState {
    public static GDDialogState getInstance() { return null; }
}
