/*
 * Sends an invite message with a subject and body to groups, extra email addresses and directory
 * groups, for a whole workspace, one folder or one document. onPreExecute shows a blocking spinner
 * and, for CMIS workspaces, rewrites mWorkspaceId, cmisFolderPath and the item's guid on the UI
 * thread. doInBackground then reads that rewritten state to build the InviteJson and choose the
 * invite call. onPostExecute dismisses the spinner, shows a toast for the result and always
 * finishes the activity.
 */
package com.valnoro.android.async;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.InviteJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.Set;

public class SendMessageTask extends AsyncTask<String, String, ResultCode> {

    private AbstractBaseRoboSherlockFragmentActivity mActivity;
    private Account mAccount;
    private String mWorkspaceId;
    private FolderOrDocument mFod;
    /**
     * Folder reference used for CMIS folders, set only in onPreExecute.
     */
    private String cmisFolderPath;
    private Set<String> mMessageGroups, mMessageAdditionalEmails, mActiveDirectoryGroups;
    private ProgressDialog mSpinner;
    private String mSubject, mBody;

    public SendMessageTask(Account account, AbstractBaseRoboSherlockFragmentActivity activity, String mWorkspaceId,
                           FolderOrDocument mFod, Set<String> messageGroups, Set<String> messageAdditionalEmails, Set<String> activeDirectoryGroups, String subject, String body) {
        super();
        this.mSubject = subject;
        this.mBody = body;
        this.mActivity = activity;
        this.mAccount = account;
        this.mWorkspaceId = mWorkspaceId;
        this.mFod = mFod;
        this.mMessageGroups = messageGroups;
        this.mMessageAdditionalEmails = messageAdditionalEmails;
        this.mActiveDirectoryGroups = activeDirectoryGroups;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mSpinner = new ProgressDialog(mActivity);
        String message = mActivity.getResources().getString(R.string.permission_group_message_sending);
        mSpinner.setTitle(message);
        // The CMIS branch runs only when the item and its guid are present.
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceId) && mFod != null && mFod.getGuid() != null) {
            String cmisGuid = mFod.getGuid();
            String path = ValnoroSdkCmis.getPathFromGuid(cmisGuid);
            WorkspaceInfoJson cmisWorkspace = ValnoroSdkCmis.getWorkspace(mWorkspaceId);
            // From here on, mWorkspaceId holds the workspace UUID rather than the id that was
            // passed in.
            mWorkspaceId = cmisWorkspace.getUuid();
            cmisFolderPath = path;
            if (mFod.isFolder()) {
                String workspacePath = null;
                if (cmisWorkspace.getExternalIdentifier() != null) {
                    workspacePath = cmisWorkspace.getExternalIdentifier().getExternalId();
                }
                // Makes the path relative to the workspace root: a workspace path "/Sites/A" and a
                // folder path "/Sites/A/docs" give "/docs/". If either value is empty or the path
                // is not longer, the full path stays.
                if (!TextUtils.isEmpty(workspacePath) && !TextUtils.isEmpty(path) && path.length() > workspacePath.length()) {
                    cmisFolderPath = path.substring(workspacePath.length()) + "/";
                }
            }
            // Overwrites the guid on the FolderOrDocument object passed in with its path, so the
            // caller's object sees the change.
            mFod.setGuid(path);
        }
        mSpinner.setIndeterminate(true);
        mSpinner.setCancelable(false);
        mSpinner.show();
    }


    @Override
    protected ResultCode doInBackground(String... params) {
        ValnoRoApiManager adapter = ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAccount);
        BulkOperationResultJson result;
        try {
            InviteJson inviteData = new InviteJson();
            // Null or empty recipient sets are left unset on the invite rather than sent empty.
            if (mMessageAdditionalEmails != null && mMessageAdditionalEmails.size() > 0) {
                inviteData.setAdditionalEmails(mMessageAdditionalEmails);
            }
            if (mMessageGroups != null && mMessageGroups.size() > 0) {
                inviteData.setGroupNames(mMessageGroups);
            }

            if (mActiveDirectoryGroups != null && mActiveDirectoryGroups.size() > 0) {
                inviteData.setActiveDirectoryGroupsGuids(mActiveDirectoryGroups);
            }

            // mBody and mSubject must not be null, because isEmpty is called on them directly;
            // empty values are simply omitted.
            if (!mBody.isEmpty()) {
                inviteData.setEmailMessage(mBody);
            }

            if (!mSubject.isEmpty()) {
                inviteData.setEmailSubject(mSubject);
            }

            if (mFod != null && mFod.isFolder()) {
                inviteData.setFolderUuid(mFod.getGuid());
                // For CMIS, the folder UUID set just above is replaced by the relative folder
                // path.
                if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceId)) {
                    inviteData.setFolderUuid(cmisFolderPath);
                }
            }

            // A document gets a document-level invite; a folder or no item at all gets a
            // workspace-level invite.
            if (mFod != null && !mFod.isFolder()) {
                result = adapter.getWebOnlyApiClient().invite(mFod.getGuid(), mWorkspaceId, inviteData);
            } else {
                result = adapter.getWebOnlyApiClient().invite(mWorkspaceId, inviteData);
            }

        } catch (ValnoroSDKException e) {
            // Only the unsafe-HTML error gets its own code; every other SDK error is logged and
            // reported as UNKNOWN.
            int errorCode = e.getErrorCode();
            if (errorCode == ErrorCodes.UNSAFE_HTML_CHARACTERS)
                return ResultCode.UNSAFE_HTML_CHARACTERS;
            else {
                WDLog.getLog().printStackTrace(e);
                return ResultCode.UNKNOWN;
            }
        }

        // Anything short of full success is reported as UNKNOWN.
        if (result.getSuccess() == SuccessLevel.FULL) {
            return ResultCode.SUCCESS;
        }
        return ResultCode.UNKNOWN;
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        mSpinner.dismiss();
        if (result == ResultCode.SUCCESS) {
            Toast.makeText(mActivity, mActivity.getString(R.string.message_sent_successfully), Toast.LENGTH_LONG).show();
        } else {
            if (result == ResultCode.UNSAFE_HTML_CHARACTERS) {
                // When the body contains an angle bracket, the bracket-specific message is shown;
                // otherwise the generic unsafe-characters message is used.
                if (!mBody.isEmpty() && (mBody.indexOf('>') >= 0 || mBody.indexOf('<') >= 0)) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.send_error_msg_breackets), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.error_unsafe_html_characters), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.message_sent_error), Toast.LENGTH_LONG).show();
            }
        }
        // The activity finishes on every outcome, including errors.
        mActivity.finish();
    }

}
