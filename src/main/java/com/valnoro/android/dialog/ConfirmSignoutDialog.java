package com.valnoro.android.dialog;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valnoro.android.R;
import com.valnoro.android.activity.LogoutActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;

/**
 * Asked before signing out when several accounts are on the device: sign out of the current
 * account or of all of them.
 */
public class ConfirmSignoutDialog {

    private final AlertDialog mDialog;

    public ConfirmSignoutDialog(final Activity activity) {
        final Account active = ValnoRoAccountManager.getActiveAccount(activity);
        String current = active == null ? "" : ValnoRoAccountManager.getMailFromAccountName(activity, active.name);
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.confirm_signout_title)
                .setItems(new CharSequence[]{current, activity.getString(R.string.sign_out_all_accounts)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // a null account signs out of all accounts
                        LogoutActivity.startActivity(activity, which == 0 ? active : null, true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
