/*
 * Builds a non-cancelable dialog from a given layout. Its show and cancel requests go through the
 * shared GDDialogState singleton, passing the interactor and view class the dialog was given.
 */
package com.solmetro.gd.ui;

import android.app.Dialog;
import android.content.Context;

import com.solmetro.gd.resources.R;
import com.solmetro.gd.ui.base_ui.GDView;
import com.solmetro.gd.ui.dialogs.GDDialogState;

public class BISLocationPermissionCustomDialog extends Dialog  {

    private ViewInteractor mViewInteractor;
    private Class<? extends GDView> mViewClass;

    public BISLocationPermissionCustomDialog(Context context, ViewInteractor viewInteractor, Class<? extends GDView> viewClass, int layoutResId) {
        super(context, R.style.BISAlertDialogStyle);

        mViewInteractor = viewInteractor;
        mViewClass = viewClass;

        setContentView(layoutResId);
        setCancelable(false);
    }

    /**
     * Does nothing when no interactor was supplied. Otherwise the interactor is told first, then
     * any pending dialog in the shared state is cleared.
     */
    public void cancelDialog() {
        if (mViewInteractor != null) {
            mViewInteractor.cancelDialog();
            GDDialogState.getInstance().cancelPendingDialog();
        }
    }

    public void showDialog() {
        if (mViewInteractor != null) {
            GDDialogState.getInstance().showCustomDialog(this, mViewInteractor, mViewClass);
        }
    }
}
