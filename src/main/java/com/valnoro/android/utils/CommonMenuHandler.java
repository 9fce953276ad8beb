package com.valnoro.android.utils;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.valnoro.android.R;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.activity.LogoutActivity;
import com.valnoro.android.activity.SendSupportActivity;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu actions that several screens offer: sign-out, support, passcode reset, account switch.
 */
public class CommonMenuHandler {

    /**
     * Signs the account out (LogoutActivity clears its data and returns to the start).
     */
    public static void signOut(Context context, Account account) {
        Intent intent = new Intent(context, LogoutActivity.class);
        if (account != null) {
            intent.putExtra(LogoutActivity.ACCOUNT_TO_LOG_OUT_FROM, account);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A forgotten passcode can only be reset by signing in again: after confirming, the active
     * account is signed out.
     */
    public static void handleForgotPasscode(final Activity activity, Account account) {
        final Account toSignOut = account != null ? account : com.valnoro.android.authenticator.ValnoRoAccountManager.getActiveAccount(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.signout_dialog_title)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut(activity, toSignOut);
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Support through the server when it offers it, else through the user's email app.
     */
    public static void handleEmailSupport(Activity activity) {
        if (ServerDependentValues.getValue(ServerDependentValues.Value.SEND_SUPPORT_EMAIL) != null) {
            activity.startActivity(new Intent(activity, SendSupportActivity.class));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.contact_support_title));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            new AlertDialog.Builder(activity).setMessage(R.string.contact_support_error).setPositiveButton(R.string.ok, null).show();
        }
    }

    /**
     * The link is for another site: offers to add an account there (starting over with the
     * link), or to go on with the current account.
     */
    public static void confirmServerSwitchNewAccount(final Activity activity, String host, final Account account, final Uri documentUri) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.switch_to_link_non_document_account_confirm_message, host))
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startListActivity(activity, account);
                        activity.finish();
                    }
                })
                .setPositiveButton(R.string.switch_site, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LaunchActivity.class);
                        intent.setData(documentUri);
                        intent.putExtra(LaunchActivity.ADD_USER_ACCOUNT, true);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Opens the account's first screen through the start screen.
     */
    public static void startListActivity(Context context, Account account) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("activeAccount", account);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Intents that share the text with every app that takes plain text, except this one.
     */
    public static List<Intent> getPlainTextIntentsExceptValnoRo(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(send, 0)) {
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intents.add(intent);
            }
        }
        if (intents.isEmpty()) {
            intents.add(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        }
        return intents;
    }
}
