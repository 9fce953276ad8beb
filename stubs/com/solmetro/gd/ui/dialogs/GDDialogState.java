// Stand-in for the container library's GDDialogState (its real code is not part of this app).
package com.solmetro.gd.ui.dialogs;

import com.solmetro.gd.ui.BISLocationPermissionCustomDialog;
import com.solmetro.gd.ui.ViewInteractor;

public class GDDialogState {
    private static final GDDialogState INSTANCE = new GDDialogState();

    public static GDDialogState getInstance() { return INSTANCE; }
    public void cancelPendingDialog() { }
    public void showCustomDialog(BISLocationPermissionCustomDialog dialog, ViewInteractor viewInteractor, Class<?> viewClass) { }
}
