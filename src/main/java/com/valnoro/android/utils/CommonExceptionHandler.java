/*
 * Turns result codes, account failures and permission denials into user-facing alerts and toasts,
 * and returns the shown AlertDialog so callers can keep or dismiss it (null when only a toast or
 * nothing is shown). handleError is the main entry point: it picks a title and message per code
 * and delegates to showErrorMessage, showToast, the PIN prompt, the session-expired dialog or the
 * sign-out alert. Static fields are shared by every caller: one reusable toast, a flag that stops
 * the session-expired dialog from stacking, and the time the user last chose to work offline. Many
 * dialogs take a finish flag that closes the calling Activity on OK or Back.
 */
package com.valnoro.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.PINLockActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.activity.base.ValnoRoActivityListener;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.async.RequestPermissionTask;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;

import java.util.Date;

public class CommonExceptionHandler {

    /**
     * True from the moment the session-expired dialog is shown until the user picks Work Offline
     * or the sign-in lookup finishes. While true, further session-expired calls return null and
     * getForgroundActivity reports no activity.
     */
    private static boolean bSessionExpireDialogIsShown = false;

    /**
     * Wall-clock milliseconds of the last Work Offline click on the session-expired dialog. Zero
     * means none is recorded, which turns off the five-second suppression window.
     */
    private static long mLastWorkOfflineWasChosen = 0;
    private static Activity mForgroundActivity = null;

    /**
     * A single toast reused by every showToast call, so a new message replaces or hides the
     * current one instead of queueing behind it.
     */
    private static Toast mAlertToast = null;

    /**
     * Returns null without showing anything when there is no activity to host the dialog.
     * Otherwise it shows the sign-out alert, which signs the account out whichever way it is
     * closed.
     */
    public static AlertDialog handleInvalidAccount(final Activity context, Account account) {
        if (context == null) {
            return null;
        }
        return showSigningOutAlert(context, account);
    }

    /**
     * Each recognised code either returns a dialog or shows a toast. Toast branches, codes with no
     * branch, and INVALID_OAUTH_GRANT with no active account all fall through to the final null.
     * Several branches ignore the finish argument and pass a fixed value. The partial-cache,
     * offline, folder-name and external-repository alerts never close the activity, and the
     * conversion-failed alert always does.
     */
    public static AlertDialog handleError(final Activity context, ResultCode resultCode, ValnoRoActivityListener activityListener, boolean finish) {
        if (context == null) {
            return null;
        }

        //first check if we don't have network
        if (ResultCode.NETWORK_ERROR.equals(resultCode)) {
            return showCommunicationErrorAlert(context, finish);
        } else if (ResultCode.SERVER_ERROR.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.communication_error), context.getString(R.string.serverErrorMessage),finish);
        } else if (ResultCode.UNPERMITTED_USER.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.view_document_error), context.getString(R.string.unpermitted_user),finish);
        } else if (ResultCode.UNPERMITTED_USER_FOR_WORKSPACE.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.view_workspace_folder_error_title), context.getString(R.string.unpermitted_user_for_workspace),finish);
        } else if (ResultCode.UNKNOWN_DATA_POPULATION_ERROR.equals(resultCode)) {
            showToast(context, R.string.unknown_data_population_error);
        } else if (ResultCode.DOCUMENT_NOT_FOUND.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.view_document_error), context.getString(R.string.document_not_found), finish);
        } else if (ResultCode.FOLDER_NOT_FOUND.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.view_folder_error), context.getString(R.string.folder_not_found), finish);
        } else if (ResultCode.EMPTY_DOCUMENT.equals(resultCode)) {
            showToast(context, R.string.empty_document);
        } else if (ResultCode.NO_LICENSE.equals(resultCode)) {
            showToast(context, R.string.no_license_error_message);
        } else if (ResultCode.INVALID_LICENSE.equals(resultCode)) {
            showToast(context, R.string.invalid_license_error_message);
        } else if (ResultCode.LICENSE_EXPIRED.equals(resultCode)) {
            showToast(context, R.string.license_expired_error_message);
        } else if (ResultCode.DOCUMENT_EXPIRED.equals(resultCode)) {
            showToast(context, R.string.document_expired_error_message);
        } else if (ResultCode.DOCUMENT_LOAD_ERROR.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.open_document_error_title), context.getString(R.string.document_loading_error_message),finish);
        } else if (ResultCode.DOCUMENT_CACHED_PARTIAL.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.open_document_error_title), context.getString(R.string.document_not_cached_error_message),false);
        } else if (ResultCode.DOCUMENT_NOT_FOR_OFFLINE.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.open_document_error_title), context.getString(R.string.document_not_for_offline_error_message),false);
        } else if (ResultCode.NO_PERMISSION_FOR_RECIPIENT.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.permission_error_title), context.getString(R.string.document_no_view_permission_msg),finish);
        } else if (ResultCode.ANNOTATION_USERS_LOADING_ERROR.equals(resultCode)) {
            showToast(context, R.string.annotation_users_fetching_error);
        } else if (ResultCode.ANNOTATION_LOADING_ERROR.equals(resultCode)) {
            showToast(context, R.string.user_annotations_fetching_error);
        } else if (ResultCode.PASSCODE_REQUIRED.equals(resultCode)) {
            return handlePinCodeRequired(context, finish);
        } else if (ResultCode.INVALID_OAUTH_GRANT.equals(resultCode)) {
            // An expired grant on an OAuth account offers a fresh sign-in. Any other account type
            // gets the forced sign-out alert instead.
            final Account activeAcc = ValnoRoAccountManager.getActiveAccount(context);
            if (activeAcc != null) {
                if (ValnoRoAccountManager.isOAuthAccount(context, activeAcc)) {
                    return showSessionExpireDialog(context, activityListener);
                } else {
                    return handleInvalidAccount(context, activeAcc);
                }
            }
        } else if (ResultCode.DOCUMENT_FAILED_CONVERSION_BUT_CAN_BE_DOWNLOADED.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.open_document_error_title), context.getString(R.string.document_failed_conversion_but_con_be_downloaded),true);
        } else if (ResultCode.NO_PERMISSIONS_CONVERSION.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.permission_error_title), context.getString(R.string.document_no_view_permission_on_device_msg),finish);
        } else if (ResultCode.DOCUMENT_NO_THIRD_PARTY_APP_FOR_FILE_TYPE.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.open_with_error_no_apps_title), context.getString(R.string.open_with_error_no_apps_messege),false);
        } else if (ResultCode.FOLDER_ALREADY_EXISTS.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.new_folder_error_title), context.getString(R.string.new_folder_error_name_already_exists),false);
        } else if (ResultCode.INVALID_FOLDER_NAME.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.new_folder_error_title), context.getString(R.string.new_folder_error_invalid_folder_name),false);
        }
        else if (ResultCode.EXTERNAL_REPOSITORY_CREADETIALS_NOT_LOADED.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.error_title), context.getString(R.string.external_repository_creadetials_not_loaded),false);
        }
        else if (ResultCode.EXTERNAL_REPOSITORY_USER_NOT_FOUND.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.error_title), context.getString(R.string.external_repository_user_not_found),false);
        }
        else if (ResultCode.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.error_title), context.getString(R.string.external_repository_user_dont_have_permissions),false);
        }
        else if (ResultCode.EXTERNAL_REPOSITORY_ACTION_NOT_ALLOWED.equals(resultCode)) {
                return showErrorMessage(context, context.getString(R.string.error_title), context.getString(R.string.external_repository_user_dont_have_permissions),false);
        }
        else if (ResultCode.EXTERNAL_REPOSITORY_FILE_IS_CHECKED_OUT.equals(resultCode)) {
                return showErrorMessage(context, context.getString(R.string.error_title), context.getString(R.string.external_repository_file_is_checked_out),false);
        }
        else if (ResultCode.EXTERNAL_REPOSITORY_NO_MAJOR_FILE_VERSION.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.error_title), context.getString(R.string.external_repository_no_major_file_version),false);
        }
        else if (ResultCode.EXTERNAL_REPOSITORY_INVALID_ACCESS_TOKEN.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.view_document_error), context.getString(R.string.external_repository_no_google_drive_permissions),finish);
        }
        else if (ResultCode.GOOGLE_DRIVE_INSUFFICIENT_PRIVILEGES.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.view_document_error), context.getString(R.string.external_repository_no_google_drive_permissions),finish);
        }
        else if (ResultCode.DEVICE_TYPE_NOT_ALLOWED.equals(resultCode)){
            return showErrorMessage(context, context.getString(R.string.error_title), context.getString(R.string.denydownloadmessage),finish);

        }else if(ResultCode.ORG_LICENSE_EXPIRED.equals(resultCode)) {
            // Stays empty when no account is active, so the licence message is still formatted,
            // just with an empty server name.
            String mServer ="";
            Account activeAccount = ValnoRoAccountManager.getActiveAccount(context);
            if (activeAccount != null)
            {
                mServer = ValnoRoAccountManager.getServerFromAccountName(context,activeAccount.name);
            }
            return showErrorMessage(context, context.getString(R.string.error_title), context.getString(R.string.error_org_license_expired,mServer),finish);
        }
        return null;
    }

    /**
     * OK opens the PIN screen to set an initial PIN and then closes the caller if finish is set.
     * Dismiss only closes the caller. Unlike handleError, this method does not check context for
     * null.
     */
    public static AlertDialog handlePinCodeRequired(final Activity context, final boolean finish) {
        ValnoroSDKUtils.LogTrace("CommonExceptionHandler","Pin Required");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.passcode_required_message))
                .setTitle(context.getString(R.string.view_document_error_passcode_required))
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PINLockActivity.startActivityForResult(context, PINLockActivity.PIN_INITIAL_SET, true);
                        if(finish) {
                            context.finish();
                        }
                    }
                }).setNegativeButton(context.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any exception thrown while finishing the activity is swallowed, so
                        // dismissing the dialog cannot crash the caller.
                        try {
                            if (finish) {
                                context.finish();
                            }
                        } catch (Exception ex) {
                            //Nothing to do.
                        }
                    }
                });
        return builder.show();
    }

    /**
     * Convenience overload that closes the calling activity once the user acknowledges the error.
     */
    public static AlertDialog handleError(final Activity context, ResultCode resultCode, ValnoRoActivityListener activityListener) {
        return handleError(context, resultCode, activityListener, true);
    }

    /**
     * Handles only ANNOTATION_SYNC_ERROR, appending the details on a new line under the generic
     * message and always closing the activity. Every other code returns null with nothing shown.
     */
    public static AlertDialog handleError(final Activity context, ResultCode resultCode, String errorDetails, ValnoRoActivityListener activityListener) {
        if (ResultCode.ANNOTATION_SYNC_ERROR.equals(resultCode)) {
            return showErrorMessage(context, context.getString(R.string.view_document_error), context.getString(R.string.annotations_sync_error) + "\n" + errorDetails, true);
        }

        return null;
    }

    /**
     * Builds a one-button alert. Both OK and Back (a cancel) close the activity when finish is
     * true. Touching outside the dialog is turned off so it cannot be dismissed without either
     * path.
     */
    public static AlertDialog showErrorMessage(final Activity context, String title, String message, boolean finish) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setCanceledOnTouchOutside(false);
        // The OK button's slot depends on the platform level; see getButtonOrder.
        alertDialog.setButton(getButtonOrder(), context.getText(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (context != null && finish) {
                    context.finish();
                }
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (context != null && finish) {
                    context.finish();
                }
            }
        });

        alertDialog.show();

        return alertDialog;
    }

    /**
     * Returns null without a dialog in work-offline mode, because network failures are expected
     * there. Otherwise it offers Dismiss, which honours finish, and Sign Out for the active
     * account.
     */
    private static AlertDialog showCommunicationErrorAlert(final Activity context, final boolean finish) {
        if (NetworkHelper.isWorkOffline()) {
            // if we are in work offline mode, avoid showing the error
            return null;
        }
        String message = context.getResources().getString(R.string.serverErrorMessage);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(context.getText(R.string.communication_error));
        alertDialog.setMessage(message);

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(getButtonOrder(), context.getText(R.string.label_dissmiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (context != null && finish) {
                    context.finish();
                }
            }
        });

        // The Sign Out button does not finish the activity; it only dismisses the dialog and signs
        // out.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getText(R.string.sign_out), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                CommonMenuHandler.signOut(context, ValnoRoAccountManager.getActiveAccount(context));
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (context != null && finish) {
                    context.finish();
                }
            }
        });

        alertDialog.show();

        return alertDialog;
    }

    /**
     * Acts as a toggle. If the shared toast is currently visible it is cancelled and cleared, and
     * this message is not shown. For example, two calls in quick succession leave nothing on
     * screen, and a third call creates and shows a fresh toast.
     */
    private static void showToast(Context context, int messageId) {
        if (context == null) {
            return;
        }
        try {
            // Any exception while checking or showing the toast is caught below, so a toast
            // failure never reaches the caller.
            if (mAlertToast != null && mAlertToast.getView().isShown()) {
                mAlertToast.cancel();
                mAlertToast = null;
            }
            else {
                if (mAlertToast == null) {
                    mAlertToast = Toast.makeText(context, context.getResources().getString(messageId), Toast.LENGTH_LONG);
                }
                else {
                    // Reuses the existing toast with the new text rather than creating a second
                    // one.
                    mAlertToast.setText(messageId);
                }
                mAlertToast.show();
            }
        }
        catch (Exception ex) {
            //Ignored.
        }
    }

    /**
     * The result code is not inspected. Any unexpected error with an active account leads to the
     * forced sign-out alert, and with no context or no active account nothing happens.
     */
    public static void handleUnexpectedError(final Activity context, final ResultCode responseResultCode) {
        Account activeAccount = null;
        if (context != null) {
            activeAccount = ValnoRoAccountManager.getActiveAccount(context);
        }
        if (activeAccount != null) {
            handleInvalidAccount(context, activeAccount);
        }
    }

    /**
     * Before Ice Cream Sandwich the single action button goes in the positive slot, and on later
     * versions in the negative slot.
     */
    private static int getButtonOrder() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
    }

    /**
     * Returns null with no dialog when the account has no server URL, so every account that
     * reaches the alert has a non-empty URL. The server URL is appended to the message when the
     * account is non-null, otherwise the app name is.
     */
    private static AlertDialog showSigningOutAlert(final Activity context, final Account account) {
        final String serverURL = ValnoRoAccountManager.getServerURL(context, account);

        if (TextUtils.isEmpty(serverURL)) {
            return null;
        }

        String signingOutMessage = context.getResources().getString(R.string.account_error_signout_message);

        if (account != null) {
            signingOutMessage += " " + serverURL;
        } else {
            signingOutMessage += " " + context.getResources().getString(R.string.valnoro) + ". ";
        }


        // OK and Back both sign out and finish, so the user cannot leave this alert while staying
        // signed in.
        return new AlertDialog.Builder(context).setMessage(signingOutMessage).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CommonMenuHandler.signOut(context, account);
                context.finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CommonMenuHandler.signOut(context, account);
                context.finish();
            }
        }).show();

    }

    public static AlertDialog showMessageDialog(final Activity context, String title, String message) {
        return showMessageDialog(context, title, message, false);
    }

    /**
     * With isFinishMessage false the OK button has no listener and just closes the dialog. With it
     * true, OK also finishes the activity. Failure to build or show the dialog is logged and
     * reported as null.
     */
    public static AlertDialog showMessageDialog(final Activity context, String title, String message, boolean isFinishMessage) {
        DialogInterface.OnClickListener onClickListener = null;
        if (isFinishMessage) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.finish();
                }
            };
        }
        try {
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.ok), onClickListener)
                    .show();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }


    /**
     * Clears the Work Offline timestamp so that the next session expiry shows the dialog again,
     * even within five seconds.
     */
    public static void resetLastWorkOfflineWasChosen() {
        mLastWorkOfflineWasChosen = 0;
    }

    /**
     * Only one session-expired dialog can be up at a time, guarded by bSessionExpireDialogIsShown.
     * The dialog cannot be cancelled, so the flag is cleared only by one of its two buttons.
     */
    public static AlertDialog showSessionExpireDialog(final Activity context, final ValnoRoActivityListener activityListener) {
        if (bSessionExpireDialogIsShown || context == null) {
            return null;
        }

        // For example, if Work Offline was clicked at 10,000 ms and another expiry arrives at
        // 13,000 ms, the 3,000 ms gap is under 5,000 ms, so the listener goes offline again with
        // no dialog. At 16,000 ms the dialog is shown.
        if (mLastWorkOfflineWasChosen != 0 && (new Date().getTime() - mLastWorkOfflineWasChosen) < 5000) {
            //work offline was chosen less than 5 sec ago, don't show session expired dialog and work offline.
            if (activityListener != null) {
                activityListener.onWorkOfflineClick();

                // A workspace list activity is also told that the workspace structure changed,
                // with empty arguments, so its listeners react to the switch to offline.
                if (activityListener instanceof WorkspaceListActivity) {
                    Bundle args = new Bundle();
                    ValnoRoEventManager.getInstance().notifyEvent((WorkspaceListActivity) activityListener, ValnoRoAppEvents.VALNORO_EVENT_WORKSPACE_STRUCTURE_UPDATED, args);
                }
            }
            return null;
        }

        // Set before the dialog is built so that a second call made while this one is on screen
        // returns null.
        bSessionExpireDialogIsShown = true;
        String message = context.getResources().getString(R.string.session_expiration_message);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setMessage(message);
        alertDialog.setTitle(context.getString(R.string.session_expire_title));
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.label_signin), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try
                {
                    // The parameter lookup makes network calls, so it runs on the thread pool.
                    // onSignInClick runs from onPostExecute, so the account's authorization,
                    // access-token and logout URIs are stored before it runs.
                    AsyncTask<Void, Void, Void> authenticationParamsTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {

                                // Both values come from the active account's name, and the server
                                // is prefixed with https. If there is no active account, the
                                // resulting exception is caught below. onPostExecute still runs,
                                // so the flag is cleared and sign-in starts without the stored
                                // URIs.
                                String server = "https://" + ValnoRoAccountManager.getServerFromAccountName(context, ValnoRoAccountManager.getActiveAccount(context).name);
                                String mail = ValnoRoAccountManager.getMailFromAccountName(context, ValnoRoAccountManager.getActiveAccount(context).name);
                                // The server URL and email are stored in shared preferences before
                                // the network call, so they persist even if the lookup fails.
                                ValnoroSDKUtils.getSharedPreferences(context).edit().putString("last_oauth_server_url", server).commit();
                                ValnoroSDKUtils.getSharedPreferences(context).edit().putString("emailOAuthEmail", mail).commit();
                                AuthenticationParametersJson serverParams = ValnoRoComponentManager.getValnoRoApiAnonymousClient(server, context).getAuthenticationParameters(mail);
                                // When the server returns no parameters, the account's existing
                                // URI user data is left unchanged.
                                if(serverParams!=null)
                                {
                                    AccountManager accountManager = AccountManager.get(context);
                                    accountManager.setUserData(ValnoRoAccountManager.getActiveAccount(context), "authorizationUri", serverParams.getAuthorizationUri());
                                    accountManager.setUserData(ValnoRoAccountManager.getActiveAccount(context), "accessTokenUri", serverParams.getAccessTokenUri());
                                    accountManager.setUserData(ValnoRoAccountManager.getActiveAccount(context), "logoutUri", serverParams.getLogoutUri());
                                }
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);

                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Cleared here, on the main thread after the lookup, and not on the
                            // click itself, so the dialog stays counted as shown while the lookup
                            // runs.
                            bSessionExpireDialogIsShown = false;
                            if (activityListener != null) {
                                activityListener.onSignInClick();
                            }
                        }
                    };
                    authenticationParamsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } catch (RuntimeException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        });

        // Records the click time, which starts the five-second window in which later expiries skip
        // the dialog and go straight to offline mode.
        alertDialog.setButton(getButtonOrder(), context.getString(R.string.label_work_offline), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                bSessionExpireDialogIsShown = false;
                mLastWorkOfflineWasChosen = new Date().getTime();
                if (activityListener != null) {
                    activityListener.onWorkOfflineClick();
                }
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Treats the request as non-iManage; otherwise identical to the full overload.
     */
    public static AlertDialog showRequestPermissionDialog(final Activity context, final ValnoRoActivityListener activityListener, final boolean finish, final String docGUID, final String roomId, final String folderPath, final Account account) {
        return showRequestPermissionDialog(context, activityListener, finish, docGUID, roomId, folderPath, account, false);
    }

    public static AlertDialog showRequestPermissionDialog(final Activity context, final ValnoRoActivityListener activityListener, final boolean finish, final String docGUID, final String roomId, final String folderPath, final Account account,final boolean isiManage) {
        // Servers without permission-request support get the plain no-permission error instead,
        // which follows handleError's finish handling.
        if (!ValnoroSDKUtils.isSupportsPermissionRequest) {
            return handleError(context, ResultCode.NO_PERMISSION_FOR_RECIPIENT, activityListener, finish);
        }

        int messageId;
        // A document GUID takes priority, then a folder path. With neither, the message refers to
        // the workspace. For example, a null GUID with folder path "a/b" uses the folder wording.
        if (docGUID != null) {
            messageId = R.string.document_no_view_permission_on_device_msg_file;
        }
        else if (folderPath != null) {
            messageId = R.string.document_no_view_permission_on_device_msg_folder;
        }
        else {
            messageId = R.string.document_no_view_permission_on_device_msg_workspace;
        }

        String message = context.getString(messageId) + context.getString(R.string.document_no_view_permission_on_device_msg_2);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setMessage(message);
        alertDialog.setTitle(context.getString(R.string.document_no_view_permission_positive_button));

        // An empty Message is attached so the button exists without a dialog listener. The real
        // click handler is put on the Button once it is shown, which keeps a click from dismissing
        // the dialog automatically.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.document_no_view_permission_positive_button), new android.os.Message());

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button documentPositiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                documentPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onClick(View view) {
                        // For a document the id is the GUID, and the path is the room id for
                        // iManage or the folder path otherwise. For a workspace the id is the room
                        // id and the path is the folder path. The dialog itself is passed to the
                        // task.
                        boolean isDocument = docGUID != null;
                        RequestPermissionTask requestPermissionTask = new RequestPermissionTask(context,
                                isDocument ? RequestPermissionTask.PermissionType.DOCUMENT : RequestPermissionTask.PermissionType.WORKSPACE,
                                isDocument ? docGUID : roomId,
                                isDocument ? (isiManage ? roomId : folderPath) : folderPath,
                                finish,
                                account,
                                alertDialog,
                                PermissionRequestTypeExternalInterface.VIEW,
                                isiManage);
                        requestPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        gotoInboxIfNoWorkspaces(context);
                    }
                });
            }
        });

        // Cancel finishes first when requested, then dismisses, then may redirect a workspace list
        // that has no workspaces to its inbox.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    context.finish();
                }
                dialog.dismiss();
                gotoInboxIfNoWorkspaces(context);
            }
        });

        // Back and outside touches are both turned off, so only Request or Cancel closes this
        // dialog.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Does nothing unless the caller is a workspace list activity and the workspace list is null
     * or empty.
     */
    private static void gotoInboxIfNoWorkspaces(final  Activity context) {
        if (!(context instanceof WorkspaceListActivity))
            return;

        if ((ValnoroSingleton.getAllWorkspaces() != null) && (ValnoroSingleton.getAllWorkspaces().size() > 0))
            return;

        final WorkspaceListActivity activity =  (WorkspaceListActivity)context;

        // Scans the drawer from the last item down and opens the first INBOX item found. If there
        // is none, it opens item 0. For example, with five items and the inbox at index 2, it
        // checks 4 and 3, then opens 2. An empty drawer opens nothing.
        for (int position =  activity.getNavListAdapter().getCount() - 1; position >= 0; position--) {
            DrawerItem drawerItem = (DrawerItem) activity.getNavListAdapter().getItem(position);
            if (position == 0 || drawerItem.getItemType() == DrawerItem.DrawerItemType.INBOX) {
                activity.getNavListAdapter().openExchangeOrFilter(drawerItem);
                break;
            }
        }
    }

    /**
     * Parses the link through the handler and always asks the dialog to finish the activity. Any
     * exception, such as a failed parse, is swallowed and no dialog is shown.
     */
    public static void showRequestPermissionDialog(final Activity context, final ValnoRoActivityListener activityListener, Uri data, DocumentLinkHandler dataUtils, final Account account) {
        try {
            showRequestPermissionDialogForLink(context,
                    activityListener,
                    data,
                    dataUtils.getUriType(data),
                    dataUtils.getGuidFromUri(data),
                    dataUtils.getRoomId(data),
                    dataUtils.getFoldersFromUri(data),
                    account, true);
        }
        catch (Exception ex) {
        }
    }

    public static void showRequestPermissionDialogForLink(final Activity context, final ValnoRoActivityListener activityListener, final Uri data, String uriType, String guid, String roomId, String folders, final Account account, final boolean finish) {
        try {
            // Only "doc" and "documents" link types produce a dialog; any other type does nothing.
            if ("doc".equals(uriType)) {
                // Transient and iManage document links pass "/transient/" as the room id. The
                // iManage flag is true only when the fragment contains "/iManage/", and in that
                // case the room id is also used as the path. A null fragment throws, which the
                // catch below swallows.
                if (data.getFragment().contains("/transient/") || data.getFragment().contains("/iManage/")) {
                    showRequestPermissionDialog(context, activityListener, finish, guid, "/transient/", null, account,data.getFragment().contains("/iManage/"));
                }
                else {
                    showRequestPermissionDialog(context, activityListener, finish, guid, null, null, account);
                }
            } else if ("documents".equals(uriType)) {
                // Folder links here never pass the iManage flag, and transient or iManage folders
                // use "/transient/" as the room id.
                if (data.getFragment().contains("/transient/") || data.getFragment().contains("/iManage/")) {
                    showRequestPermissionDialog(context, activityListener, finish, null, "/transient/", folders, account);
                }
                else {
                    showRequestPermissionDialog(context, activityListener, finish, null, roomId, folders, account);
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Reports no foreground activity while the session-expired dialog is flagged as shown, so
     * callers do not start other UI over it.
     */
    public static Activity getForgroundActivity() {
        if (bSessionExpireDialogIsShown) {
            return null;
        }
        return mForgroundActivity;
    }

    /**
     * Holds a strong static reference to the given activity until the next call replaces it.
     */
    public static void setForgroundActivity(Activity activity) {
        mForgroundActivity = activity;
    }
}
