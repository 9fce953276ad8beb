// Stand-in for the container library's GDDialogState (its real code is not part of this app).
package com.solmetro.gd.ui.dialogs;

import com.solmetro.gd.ui.BISLocationPermissionCustomDialog;
import com.solmetro.gd.ui.ViewInteractor;

public class GDDialogState {
    public static GDDialogState getInstance() { return null; }
    public void cancelPendingDialog() { }
    public void showCustomDialog(BISLocationPermissionCustomDialog p0, ViewInteractor p1, Class<?> p2) { }
}
