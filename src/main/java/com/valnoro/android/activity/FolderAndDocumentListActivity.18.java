package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.async.RequestPermissionTask;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.DocuSignURLJson;
import com.valnoro.api.sdk.json.DocuSignUploadJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows and manages a list of folders and documents.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity
        implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

    /**
     * The tag is the Class object itself, which is what WDLog.debug receives.
     */
    protected static final Class TAG = FolderAndDocumentListActivity.class;

    private FolderAndDocumentListAdapter mAdapter;


    private String mWorkspace;
    private String mFilePath;
    private Sort mSort = Sort.BY_NAME;
    private String mWorkspaceFolder;
    private AlertDialog mSortDialog = null;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private Boolean mSave_or_Remove_AllSelected;

    private String mFolderCapabilities;
    private String mFolder;

    private boolean mFolderMarkedForOffline;
    private boolean refreshDisabled;


    private void showSortOptionsDialog() {

        mSortDialog = new AlertDialog.Builder(
                this).create();
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dv = inflater.inflate(R.layout.sort, null);
        mSortDialog.setView(dv);
        // Both buttons get null text and no listener. Picking a radio button is what closes the
        // dialog.
        mSortDialog.setButton(DialogInterface.BUTTON_POSITIVE, null,
                (DialogInterface.OnClickListener) null);
        mSortDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null,
                (DialogInterface.OnClickListener) null);
        mSortDialog.setCancelable(true);
        // The starred date options appear only in the favorites listing, and only when the server
        // supplies the favorites value.
        if (isFavoriteFilesOnly() &&
                ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
            ((RadioButton) dv.findViewById(R.id.starred_sortbydate_newest_oldest)).setVisibility(View.VISIBLE);
            ((RadioButton) dv.findViewById(R.id.starred_sortbydate_oldest_newest)).setVisibility(View.VISIBLE);
        }
        ((RadioButton) dv.findViewById(R.id.sort_by_score)).setChecked(mSort == Sort.BY_SCORE);
        ((RadioButton) dv.findViewById(R.id.sortbyname_a_z)).setChecked(mSort == Sort.BY_NAME);
        ((RadioButton) dv.findViewById(R.id.sortbydate_newest_oldest)).setChecked(mSort == Sort.BY_DATE || mSort == Sort.BY_MODIFIED_DATE);
        ((RadioButton) dv.findViewById(R.id.sortbyname_z_a)).setChecked(mSort == Sort.BY_NAME_DEC);
        ((RadioButton) dv.findViewById(R.id.sortbydate_oldest_newest)).setChecked(mSort == Sort.BY_DATE_DEC);

        ((RadioButton) dv.findViewById(R.id.starred_sortbydate_newest_oldest)).setChecked(mSort == Sort.BY_STARRED_DATE);
        ((RadioButton) dv.findViewById(R.id.starred_sortbydate_oldest_newest)).setChecked(mSort == Sort.BY_STARRED_DATE_DEC);
        if (mWorkspace != Constants.SEARCH_REQUEST) {
            dv.findViewById(R.id.sort_by_score).setVisibility(View.GONE);
        }
        // The listener is attached only after the initial setChecked calls, so preselecting the
        // current sort never triggers a resort or a preference write.
        mSortDialog.show();

        RadioGroup radioSexGroup = (RadioGroup) dv.findViewById(R.id.radGroup1);
        radioSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radGroup, int checkedButton) {
                // Choosing the sort that is already active skips the preference write and the
                // resort, but every branch still dismisses the dialog.
                switch (checkedButton) {
                    case R.id.sort_by_score:
                        if (mSort != Sort.BY_SCORE) {
                            mSort = Sort.BY_SCORE;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this)
                                    .edit().putString(getSortPrefKey(), "byName_a_z").commit();
                            resort();
                        }
                        break;
                    case R.id.sortbyname_a_z:
                        if (mSort != Sort.BY_NAME) {
                            mSort = Sort.BY_NAME;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this)
                                    .edit().putString(getSortPrefKey(), "byName_a_z").commit();
                            resort();
                        }
                        break;
                    case R.id.sortbyname_z_a:
                        if (mSort != Sort.BY_NAME_DEC) {
                            mSort = Sort.BY_NAME_DEC;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this)
                                    .edit().putString(getSortPrefKey(), "byName_z_a").commit();
                            resort();
                        }
                        break;
                    case R.id.sortbydate_newest_oldest:
                        if (mSort != Sort.BY_DATE) {
                            mSort = Sort.BY_DATE;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this)
                                    .edit().putString(getSortPrefKey(), "byDate_newest_oldest").commit();
                            resort();
                        }
                        break;
                    case R.id.sortbydate_oldest_newest:
                        if (mSort != Sort.BY_DATE_DEC) {
                            mSort = Sort.BY_DATE_DEC;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this)
                                    .edit().putString(getSortPrefKey(), "byDate_oldest_newest").commit();
                            resort();
                        }
                        break;
                    // The starred sorts change only mSort and are not written to shared
                    // preferences, unlike the other options.
                    case R.id.starred_sortbydate_newest_oldest:
                        if (mSort != Sort.BY_STARRED_DATE) {
                            mSort = Sort.BY_STARRED_DATE;
                            resort();
                        }
                        mSortDialog.dismiss();
                        return;
                    case R.id.starred_sortbydate_oldest_newest:
                        if (mSort != Sort.BY_STARRED_DATE_DEC) {
                            mSort = Sort.BY_STARRED_DATE_DEC;
                            resort();
                        }
                        mSortDialog.dismiss();
                        return;
                }
                mSortDialog.dismiss();
                return;
            }
        });
    }

    public void refreshMenu() {
        // mMenu is null until the options menu has been created, so nothing is rebuilt before
        // then.
        if (mMenu != null) {
            mMenu.close();
            inflateMenu(mMenu);
        }
    }

    private boolean isAllSelected() {
        // With "<=", an empty adapter counts as all selected. A null adapter counts as not all
        // selected.
        return mAdapter != null && mAdapter.getCount() <= mAdapter.getSelectedItems().size();
    }

    /**
     * Runs on the calling thread. Selections are cleared and the multi-selection bar is hidden
     * before the list is reloaded, so no stale selection survives. Errors are only logged.
     */
    private void clearRecent() {
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            valnoRoApiManager.getCacheOnlyApiClient().clearAllRecent();
            mAdapter.clearSelections();
            showMultiSelectionActionBar(false, 0);
            FolderAndDocumentList refresh = mAdapter.refreshList(false);
            mAdapter.repopulate(refresh.getItems());
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }


    @Override
    public void OnAsyncRefresh() {
        asyncRefresh();
    }

    /**
     * Refreshes the list on the thread pool. Errors are logged and swallowed, so the adapter keeps
     * its current items.
     */
    private void asyncRefresh() {
        new AsyncTask<Void, Void, FolderAndDocumentList>() {

            private boolean errorOccurred = false;

            @Override
            protected FolderAndDocumentList doInBackground(Void... voids) {
                try {
                    FolderAndDocumentList refresh = mAdapter.refreshList(null);
                    return refresh;
                } catch (Exception e) {
                    errorOccurred = true;
                    WDLog.getLog().printStackTrace(e);
                    return null;
                }

            }


            @Override
            protected void onPostExecute(FolderAndDocumentList fodList) {
                // The adapter is checked again because it may be gone by the time the task
                // finishes. Caching runs only after a successful repopulate.
                if (mAdapter != null && !errorOccurred && fodList != null) {
                    mAdapter.repopulate(fodList.getItems());
                    backgroundUpdateManager.cacheNow(mWorkspace);
                    // Only the sent items and inbox listings also refresh the left pane.
                    if (isSentItems() || isInbox()) {
                        refreshLeftPane();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The flag is stored even when there is no adapter yet, and it is pushed to the adapter only
     * when one exists.
     */
    public void setFolderMarkedForOffline(boolean pMarkedForOffline) {
        mFolderMarkedForOffline = pMarkedForOffline;
        if (mAdapter != null) {
            mAdapter.setFolderMarkedForOffline(pMarkedForOffline);
        }
    }


    /**
     * Reports whether the current listing is saved for offline, using only cached data. Any
     * failure, a null workspace or a workspace that does not parse as an integer yields false.
     * Outbox reads the second value of the exchange pair and inbox reads the first.
     */
    public static boolean checkFolderMarkedForOffline(String workspace, String folder, FolderOrDocument folderOrDocument) {
        boolean markedForOffline = false;
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            if (ValnoroUtils.isOutbox(workspace)) {
                markedForOffline = (Boolean) valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().second;

            } else if (ValnoroUtils.isInbox(workspace)) {
                markedForOffline = (Boolean) valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().first;
            } else {
                if (workspace != null) {
                    // isCmis is worked out from the workspace as passed in, before the room
                    // substitution below can replace it.
                    boolean isCmis = ValnoroSdkCmis.isWorkspaceCmis(workspace);
                    // For the "-4" and "-6" listings, use the document's own room and parent folder
                    if ((workspace.equals("-4") || workspace.equals("-6"))
                            && folderOrDocument != null && folderOrDocument.getRoom() != null && folderOrDocument.getParentFolderId() != null) {
                        workspace = folderOrDocument.getRoom();
                        folder = String.valueOf(folderOrDocument.getParentFolderId());
                    }

                    // This runs after the substitution, so a room taken from the document is also
                    // mapped to its CMIS id.
                    if (isCmis) {
                        workspace = ValnoroSdkCmis.getWorkspaceCmisId(workspace);

                    }
                    Integer folderId = null;
                    Integer workspaceId = null;
                    // A workspace that is not numeric leaves workspaceId null, which skips the
                    // lookup and keeps the result false.
                    try {
                        workspaceId = Integer.parseInt(workspace);
                    } catch (NumberFormatException ignored) {
                    }
                    if (workspaceId != null) {
                        // The folder is ignored for CMIS workspaces. A null folderId asks about
                        // the workspace as a whole. A non-numeric folder throws here and ends up
                        // in the outer catch, returning false.
                        if (folder != null && !isCmis) {
                            folderId = Integer.parseInt(folder);
                        }
                        markedForOffline = valnoRoApiManager.getCacheOnlyApiClient().isMarkedForOffline(workspaceId, folderId);
                    }
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        return markedForOffline;

    }

    public void cleanFolderCapabilities() {
        // Sets the capabilities to an empty string rather than null.
        mFolderCapabilities = "";
    }

    public void setRefreshDisabled(boolean refreshDisabled) {
        this.refreshDisabled = refreshDisabled;
    }

    public void handleViewDocumentFromVersionHistoryDialog(WDFile mFile, DocumentVersionJson docVer) {
        handleViewOrDownloadDocument(mFile,docVer,mUserDetails);

    }

    /**
     * Returns null when either argument is null or empty, or when the cache lookup throws an SDK
     * exception. Only the cache-only client is queried.
     */
    private FolderJson getFolderJson(String workspace, String folder) {
        FolderJson folderJson = null;
        if (!TextUtils.isEmpty(workspace) && !TextUtils.isEmpty(folder)) {
            try {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(this,getAccount());
                folderJson = valnoRoApiManager.getCacheOnlyApiClient().getFolder(workspace, folder);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().debug(TAG, "error getting folder info");
            }
        }
        return folderJson;
    }

    private String getFolderFullPath(String workspace, String folder) {
        FolderJson folderJson = getFolderJson(workspace, folder);
        return folderJson == null ? null : folderJson.getFullPath();
    }

    /**
     * This uses mWorkspaceFolder and mFilePath, while getFolderFullPath() uses mWorkspace and
     * mFolder.
     */
    public FolderJson getFolderJson() {
        return getFolderJson(mWorkspaceFolder, mFilePath);
    }

    private String getFolderFullPath() {
        return getFolderFullPath(mWorkspace, mFolder);
    }

    /**
     * Search mode leaves the drawer selection alone. A workspace with an external identifier is
     * matched to a drawer item by repository UUID and the method returns there.
     */
    private void setNavigationCurrentLocation() {
        if (isInSearchMode())
            return;
        WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(mWorkspace);
        if (workspaceInfoJson != null && workspaceInfoJson.getExternalIdentifier() != null) {
            // The scan runs from the end of the drawer list, so the last matching item wins.
            for (int i = getNavListAdapter().getCount() - 1; i >= 0; i--) {
                final DrawerItem item = (DrawerItem) getNavListAdapter().getItem(i);
                if (item.getExternalRepositoryId() != null && item.getExternalRepositoryId().equals(workspaceInfoJson.getExternalIdentifier
                        ().getExternalRepositoryUuid())) {
                    getNavListAdapter().setCurrentLocation(item);
                    break;
                }
            }
            return;
        }
        // The checks below run in sequence and a later match overwrites an earlier one. For
        // example, a workspace that is both recent-only and offline-only resolves to
        // SAVED_FOR_OFFLINE.
        DrawerItem.DrawerItemType itemTypeFromWorkspace = DrawerItem.DrawerItemType.VALNORO;
        if (isInbox()) {
            itemTypeFromWorkspace = DrawerItem.DrawerItemType.INBOX;
        }
        if (isSentItems()) {
            itemTypeFromWorkspace = DrawerItem.DrawerItemType.SENT_ITEMS;
        }
        if (isFavoriteFilesOnly()) {
            itemTypeFromWorkspace = DrawerItem.DrawerItemType.FAVORITES;
        }
        if (isPendingAcknowledgementFilesOnly()) {
            itemTypeFromWorkspace = DrawerItem.DrawerItemType.PENDING_ACKNOWLEDGEMENT;
        }
        if (ValnoroUtils.isRecentFilesOnly(mWorkspace)) {
            itemTypeFromWorkspace = DrawerItem.DrawerItemType.RECENT_ITEMS;
        }
        if (ValnoroUtils.isAllOfflineFilesOnly(mWorkspace)) {
            itemTypeFromWorkspace = DrawerItem.DrawerItemType.SAVED_FOR_OFFLINE;
        }
        // The current location changes only when some item is selected and its type differs, which
        // avoids resetting an already correct selection.
        if (getNavListAdapter().getItemSelected() != null && getNavListAdapter().getItemSelected().getItemType() != itemTypeFromWorkspace) {

            for (int i = getNavListAdapter().getCount() - 1; i >= 0; i--) {
                final DrawerItem item = (DrawerItem) getNavListAdapter().getItem(i);
                if (item.getItemType() == itemTypeFromWorkspace) {
                    getNavListAdapter().setCurrentLocation(item);
                    break;
                }
            }
        }


    }

    /**
     * Both buttons dismiss the adapter's context menu dialog. The confirmation cannot be cancelled
     * by back or an outside touch.
     */
    private void handleDocuSign() {
        new AlertDialog.Builder(FolderAndDocumentListActivity.this)
                .setMessage(R.string.confirm_docu_sign_message)
                .setPositiveButton(R.string.confirm_docusign_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // Cleared before the upload starts.
                                mSave_or_Remove_AllSelected = false;
                                DocuSignTask();

                                mAdapter.getContextMenuDialog().dismiss();

                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                mAdapter.getContextMenuDialog().dismiss();
                            }
                        }).setCancelable(false).show();
    }

    /**
     * Snapshots the selection on the UI thread in onPreExecute, so the background upload works on
     * a fixed list. mSellectedFoldersOrDocs must be non-null by then.
     */
    private void DocuSignTask() {
        new AsyncTask<Void, Void, DocuSignURLJson>() {

            List<FolderOrDocument> selectedFoldersOrDocs;

            private ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {

                selectedFoldersOrDocs = new ArrayList<>();
                for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                    final FolderOrDocument folderOrDocument = mSellectedFoldersOrDocs
                            .get(i);

                    selectedFoldersOrDocs.add(folderOrDocument);
                }

                mSpinner = new ProgressDialog(FolderAndDocumentListActivity.this);
                final Resources resources = getResources();
                final String title = resources.getString(R.string.performing_docusign_spinner_title);
                mSpinner.setTitle(title);
                final String message = resources.getString(R.string.composer_spinner_body_text);
                mSpinner.setMessage(message);
                mSpinner.setIndeterminate(true);
                // The spinner cannot be cancelled. It stays up until onPostExecute dismisses it.
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected DocuSignURLJson doInBackground(Void... params) {

                DocuSignURLJson senderViewURLResult = null;

                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();


                DocuSignUploadJson docuSignDocuments = new DocuSignUploadJson();
                List<String> docuGuidIdList = new ArrayList<>();

                for (int i = 0; i < selectedFoldersOrDocs.size(); i++) {
                    docuGuidIdList.add(selectedFoldersOrDocs.get(i)
                            .getGuid());
                }

                docuSignDocuments.setDocumentGuids(docuGuidIdList);

                try {

                    // An SDK exception is logged and leaves the result null, which onPostExecute
                    // reports with a toast.
                    senderViewURLResult = valnoRoApiManager.getWebOnlyApiClient().uploadToDocuSign(docuSignDocuments);

                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return senderViewURLResult;

            }

            @Override
            protected void onPostExecute(DocuSignURLJson result) {
                mSpinner.dismiss();
                // Returns silently when the adapter is gone, so no toast or browser launch
                // follows.
                if ( mAdapter == null) {
                    return;
                }
                if (result == null) {
                    Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.docusign_failed_toast),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent i = new Intent(FolderAndDocumentListActivity.this,
                        BrowserActivity.class);
                // The DocuSign sender view URI is passed to BrowserActivity under the "file_path"
                // key.
                i.putExtra("file_path", result
                        .getSenderViewUri());
                startActivity(i);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void CacheNow() {
        backgroundUpdateManager.cacheNow(mWorkspace);
    }


    /**
     * Opens comments when the document grants the comment permission. Otherwise it shows a dialog
     * that offers to request that permission.
     */
    private static void showComments(final AbstractBaseListActivity activity, UserDataJson userDetails, final Account account, String folder, String workspace,
                                     final FolderOrDocument document, String documentWDLink,
                                     final Boolean isCommentMode, DocumentVersionJson docVer) {
        if (document.getPermissionsJson().getComment() == Boolean.TRUE) {
            Intent i = new Intent(activity, CommentsActivity.class);
            i.putExtra("guid", document.getGuid());
            i.putExtra("document-name", document.getName());
            if (docVer != null) {
                i.putExtra("document_version", docVer);
            }
            i.putExtra("document_detail", document);
            // A non-null folder takes precedence over the workspace for the "workspace" extra.
            i.putExtra("workspace", folder == null ? workspace : folder);
            i.putExtra("document_detail", document);
            i.putExtra("activeAccount", account);
            i.putExtra("user_detail", userDetails);
            // Link and reply mode are sent only together, and only when a link exists.
            if (documentWDLink != null) {
                i.putExtra("document_link_comments", documentWDLink);
                i.putExtra("document_link_comments_reply", isCommentMode);
            }
            activity.startActivity(i);
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

            alertDialog.setMessage(activity.getString(
                    R.string.comment_request_permission));
            alertDialog.setTitle(activity
                    .getString(R.string.document_no_view_permission_positive_button));
            // The Message only makes the positive button exist. Its real click handler is
            // installed in onShow.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity
                            .getString(R.string.comment_request_button),
                    new Message());
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    AlertDialog d = (AlertDialog) dialogInterface;
                    Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                    // Replacing the button's click listener stops the dialog from closing on tap.
                    // The dialog is handed to RequestPermissionTask instead.
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            RequestPermissionTask requestPermissionTask = new RequestPermissionTask(activity, RequestPermissionTask.PermissionType.DOCUMENT, document
                                    .getGuid(), document.getFolder(), false, account
                                    , alertDialog, PermissionRequestTypeExternalInterface.COMMENT, false);
                            requestPermissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity
                            .getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // With both cancel paths off, only the Cancel button or the permission task can close
            // the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }
}
