package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.dialog.NewFileDialog;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.upload.UploadTask;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.EditCollaborationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.MountDropboxSharedFolderJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity //
        implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

    public static Integer PAGE_SIZE = 100;
    /**
     * a place holder for external IDs.
     */
    private String mCmisPath;
    private String mDropboxUserFolder;
    private FolderAndDocumentListAdapter mAdapter;
    private Context mContext;
    private Sort mSort = Sort.BY_NAME;
    private String mConnectorUuid;
    private String mFolder;
    private String mWorkspace;
    private String mWorkspaceFolder;

    private NewFileDialog mRenameFileDialog = null;
    private boolean searchSubmitted = false;

 
    /**
     * When the network is available and the document has no comment permission, refreshes
     * <code>document</code> from the server before showing its comments.
     * <p/>
     * Otherwise shows the comments without updating.
     */
    private static void updateDocumentInfoAndShowComments(final AbstractBaseListActivity activity, //
            final UserDataJson userDetails, //
            final Account account, //
            final String workspace, //
            final String workspaceFolder, //
            final FolderOrDocument document, //
            final String commentLinkExtra, //
            final Boolean commentLinkReplyExtra, //
            final DocumentVersionJson versionJson) {
        // Fetches fresh document info only when comment permission is null or false. A TRUE
        // permission, or no data network, shows the comments straight from the given document.
        if (NetworkHelper.isDataNetworkAvailable(activity) && document.getPermissionsJson().getComment() != Boolean.TRUE) {
            new AsyncTask<Void, Void, Void>() {
                // Starts as the passed document, so a failed fetch still shows the comments, using
                // the old data.
                FolderOrDocument newDocData = document;

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        DocumentJson documentInfoJson = ValnoRoComponentManager //
                                .getValnoRoApiManager().getSyncedCacheApiClient().getDocumentInfo(document.getGuid());
                        newDocData = new WDFile(documentInfoJson);
                    } catch (Exception e) {
                        // Exceptions are only logged, so the comments screen always opens.
                        WDLog.getLog().printStackTrace(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the UI thread after the background fetch, whether or not the fetch
                    // succeeded.
                    showComments(activity, userDetails, account, workspace, workspaceFolder, newDocData, //
                            commentLinkExtra, commentLinkReplyExtra, versionJson);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showComments(activity, userDetails, account, workspace, workspaceFolder, document, //
                    commentLinkExtra, commentLinkReplyExtra, versionJson);
        }
    }


    /**
     * Shows the accept dialog for a Dropbox shared-folder invitation. Returns silently with no
     * data network, and for anything but a WDFolder that has a shared folder id and an external
     * repository uuid.
     */
    public void dropboxAcceptInvitation(final FolderOrDocument selectedFolder) {
        if (!NetworkHelper.isDataNetworkAvailable(this)) {
            return;
        }
        WDFolder sharedFolder = null;
        if ((selectedFolder != null) && (selectedFolder instanceof WDFolder)) {
            sharedFolder = (WDFolder) selectedFolder;
            if (!hasDropboxSharedFolderId(sharedFolder)) {
                return;
            }
            FolderJson folderJson = sharedFolder.getFolderJson();
            if ((folderJson == null) || (folderJson.getExternalIdentifier() == null) || (folderJson.getExternalIdentifier().getExternalRepositoryUuid() == null)) {
                return;
            }
            View titleView = LayoutInflater.from(this) //
                    .inflate(R.layout.dropbox_accept_invitation_layout, null);

            TextView timeInvitedTextView = (TextView) titleView.findViewById(R.id.timeInvited);
            String timeInvited = FolderAndDocumentListAdapter.getModifiedDateString(this, sharedFolder);
            if (!TextUtils.isEmpty(timeInvited)) {
                timeInvitedTextView.setText(timeInvited);
                timeInvitedTextView.setVisibility(View.VISIBLE);
            }

            TextView inviterNameTextView = (TextView) titleView.findViewById(R.id.name);
            String inviterName = selectedFolder.getSharedFolderModifiedBy();
            if (inviterName != null) {
                inviterNameTextView.setText(inviterName);
                inviterNameTextView.setVisibility(View.VISIBLE);
                titleView.findViewById(R.id.name_email).setVisibility(View.VISIBLE);
            }

            TextView inviterEmailTextView = (TextView) titleView.findViewById(R.id.email);
            String inviterEmail = selectedFolder.getSharedFolderEmail();
            if (inviterEmail != null) {
                // The email is shown in parentheses. The shared name/email row appears when either
                // value is present.
                inviterEmailTextView.setText(String.format("(%1$s)", inviterEmail));
                inviterEmailTextView.setVisibility(View.VISIBLE);
                titleView.findViewById(R.id.name_email).setVisibility(View.VISIBLE);
            }

            TextView inviteMessageTextView = (TextView) titleView.findViewById(R.id.message);
            String inviteMessage = selectedFolder.getName();
            // A null folder name is passed as "" so the formatted message is still built.
            inviteMessage = getString(R.string.dropbox_accept_invitation_message_body, (inviteMessage == null ? "" : inviteMessage));
            if (!TextUtils.isEmpty(inviteMessage)) {
                inviteMessageTextView.setText(inviteMessage);
            }
            // Computed before the dialog opens and captured by the accept handler, so later
            // changes to mWorkspaceFolder do not affect this invitation.
            final String dropboxUserFolder = calculateDropboxUserFolderIfExisting(mWorkspaceFolder);
            final WDFolder sharedFolderToBeAccepted = sharedFolder;
            new AlertDialog.Builder(this).setView(titleView).setCancelable(false) //

                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }) //
                    .setPositiveButton(R.string.dropbox_accept_invitation_accept_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new DropboxAcceptInvitationTask(sharedFolderToBeAccepted, dropboxUserFolder).executeOnExecutor( //
                            AsyncTask.THREAD_POOL_EXECUTOR);
                    dialog.dismiss();
                }
            }) //
                    .show();
        } else {
            return;
        }
    }

    private String calculateDropboxUserFolderIfExisting(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return null;
        }
        // Returns the text before "'s Dropbox". "user's Dropbox/Docs" gives "user". A missing
        // marker (-1), or one at index 0, gives null, so an empty prefix is never returned.
        int indexOf = fullPath.indexOf("'s Dropbox");
        if (indexOf <= 0) {
            return null;
        }
        return fullPath.substring(0, indexOf);
    }


    private class DropboxAcceptInvitationTask //
            extends AsyncTask<Void, Void, FolderJson> {

        private ProgressDialog mSpinner;

        private WDFolder mSharedFolder;

        private String mDropboxUserFolder;

        public DropboxAcceptInvitationTask(WDFolder sharedFolder, String dropboxUserFolder) {
            mSharedFolder = sharedFolder;
            mDropboxUserFolder = dropboxUserFolder;
        }

        @Override
        protected void onPreExecute() {
            mSpinner = new ProgressDialog(FolderAndDocumentListActivity.this);
            Resources resources = getResources();
            mSpinner.setMessage(resources.getString(R.string.please_wait));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        private void getSyncedCacheListDocuments(ValnoRoApiManager valnoroManager, String roomGuid, String parentFolderPath)
                throws ValnoroSDKException {
            ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();
            listDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
            listDocumentsVdrJson.setFolders(true);
            // Only the first page of PAGE_SIZE entries is listed. Larger folders are fetched only
            // in part.
            listDocumentsVdrJson.setPageNumber(0);
            listDocumentsVdrJson.setPageSize(PAGE_SIZE);
            listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.ALL);
            // Sends the negation of the current sort's ascending flag, not the flag itself.
            listDocumentsVdrJson.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
            listDocumentsVdrJson.setFolderPath(parentFolderPath);
            // The id is derived from "roomGuid:path", so the same path in two rooms yields
            // different inputs.
            listDocumentsVdrJson.setFolderId(Util.getIntegerFromString(roomGuid + ":" + parentFolderPath));
            // The returned listing is discarded. The call is made only for its effect on the
            // synced cache client.
            valnoroManager.getSyncedCacheApiClient().listDocuments(roomGuid, listDocumentsVdrJson);
        }

        @Override
        protected FolderJson doInBackground(Void... params) {
            try {
                MountDropboxSharedFolderJson mountDropboxSharedFolderJson = new MountDropboxSharedFolderJson();
                mountDropboxSharedFolderJson.setExternalRepositoryGuid( //
                        mSharedFolder.getFolderJson().getExternalIdentifier().getExternalRepositoryUuid());
                mountDropboxSharedFolderJson.setSharedFolderId(mSharedFolder.getSharedFolderId());

                ValnoRoApiManager valnoroManager = ValnoRoComponentManager.getValnoRoApiManager();
                String mountedFolderPath = valnoroManager.getWebOnlyApiClient() //
                        .mountDropboxSharedFolder(mountDropboxSharedFolderJson).getPath_lower();
                // A null path from the mount call skips the folder lookup. The task then returns
                // null and the failure toast is shown.
                if (mountedFolderPath != null) {
                    String rootFolderGuid = mSharedFolder.getRoom();
                    GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                    getFolderInfoJson.setRoomGuid(rootFolderGuid);
                    getFolderInfoJson.setPath(mountedFolderPath);
                    FolderJson result = valnoroManager.getSyncedCacheApiClient().getFolderInfo(getFolderInfoJson);

                    //pre-fetching the mounted folder and its parent.
                    int indexOfLastSlash = mountedFolderPath.lastIndexOf("/");
                    // Lists the direct parent only when the slash is past index 0. "/a/b" gives
                    // parent "/a". For "/a" the index is 0, so only the mounted folder itself is
                    // listed.
                    if (indexOfLastSlash > 0) {
                        String mountedDirectParentFolderPath = mountedFolderPath.substring(0, indexOfLastSlash);
                        getSyncedCacheListDocuments(valnoroManager, rootFolderGuid, mountedDirectParentFolderPath);
                    }
                    getSyncedCacheListDocuments(valnoroManager, rootFolderGuid, mountedFolderPath);
                    return result;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(FolderJson mountedFolderResult) {
            super.onPostExecute(mountedFolderResult);
            mSpinner.dismiss();
            // The spinner is dismissed before this check, so a null adapter ends the task without
            // any toast.
            if (mAdapter == null) {
                return;
            }

            if (mountedFolderResult != null) {
                String name = mountedFolderResult.getName();
                Toast.makeText(mContext, mContext.getString(R.string.dropbox_invitation_accepted_successfully, name != null ? name //
                                : ""), //
                        Toast.LENGTH_LONG).show();

                Set<WorkspaceCapabilityType> workspaceCapabilityTypes = mountedFolderResult.getFolderCapabilities();
                // The flag is set before onResume() is called directly here, so that call already
                // sees it.
                mPendingStartActivity = true;
                String fullPath = mountedFolderResult.getFullPath();
                onResume();
                // getId() must be non-null here. A null id would throw on the UI thread, outside
                // the try block of doInBackground.
                startActivity(mContext, mountedFolderResult.getRoom(), mountedFolderResult.getId() //
                                .toString(), //
                        null, //
                        name, "", null, //
                        mUserDetails, false, false, //
                        workspaceCapabilityTypes == null ? null : workspaceCapabilityTypes.toString(), //
                        fullPath, null, //
                        mountedFolderResult.getUuid(), mDropboxUserFolder);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.dropbox_unable_to_accept_invitation), //
                        Toast.LENGTH_LONG).show();
                onResume();
            }

        }
    }

    /**
     * Needs a non-null adapter. The count is the adapter's total, not only the loaded rows.
     */
    public int getTotalNumberOfItemsInList() {
        return mAdapter.getNumberOfTotalItems();
    }

    /**
     * Makes a network call on the calling thread. The workspace id must parse as an int. Any
     * failure, or an unknown workspace, yields false.
     */
    public boolean doesRequireReadConfirmation() {
        WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(mWorkspace);
        if (workspaceInfoJson != null) {
            try {
                GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                getFolderInfoJson.setRoomId(Integer.parseInt(workspaceInfoJson.getId()));
                getFolderInfoJson.setPath("/");
                FolderJson folderInfo = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient() //
                        .getFolderInfo(getFolderInfoJson);
                //Checking if read confirmation is required
                if (folderInfo.getReadConfirmationRequired() != null &&//
                        folderInfo.getReadConfirmationRequired().equals(Boolean.TRUE)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * Starts the upload, first asking the user when data transfer is restricted.
     *
     * @param uploadTask the upload task of that file
     * @return true if the upload dialog will be shown, false otherwise.
     */
    private boolean needNoWifiDialogStartUpload(final UploadTask uploadTask, Boolean forceUpload) {
        // Three-way flag. TRUE forces the upload and falls through to the toast. FALSE returns
        // false with no toast. Null leads to the network check.
        if (forceUpload != null) {

            if (forceUpload.equals(Boolean.TRUE)) {
                uploadTask.forceUpload();
            } else {
                /* upload not forced: no toast */
                return false;
            }
        } else if (NetworkHelper.isDataNetworkAvailable(this) && ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
            // the dialog is shown only when the network is available and data transfer is restricted
            String dialogTitle = getString(R.string.no_wifi_dialog_title);
            String dialogText = getString(R.string.no_wifi_dialog_text);

            AlertDialog alertDialog = new AlertDialog.Builder(this) //
                    .setMessage(dialogText) //
                    .setTitle(dialogTitle) //
                    .setCancelable(false) //
                    .setNegativeButton(getResources().getString(R.string.button_wait), new DialogInterface.OnClickListener() {
                        // "Wait" leaves the task unforced. It does no upload and shows no toast.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }) //
                    .setPositiveButton(getResources().getString(R.string.button_transfer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // upload forced: displaying a toast:
                            uploadTask.forceUpload();
                            String uploadEnqueuedToast = getString(R.string.so_upload_enqueued_toast);
                            Toast toast = Toast.makeText(FolderAndDocumentListActivity.this, //
                                    uploadEnqueuedToast, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }) //
                    .create();
            // Repeated on the built dialog, so back and outside touches cannot dismiss it without
            // a button choice.
            alertDialog.setCancelable(false);
            alertDialog.show();

            /* this is the only case we return true for */
            return true;

        }

        // upload enqueued: displaying a toast
        String uploadEnqueuedToast = getString(R.string.so_upload_enqueued_toast);
        Toast toast = Toast.makeText(this, uploadEnqueuedToast, Toast.LENGTH_LONG);
        toast.show();

        /* return false in any other case than described above */
        return false;
    }

    private boolean needNoWifiDialogStartMultiUpload(final ArrayList<String> arrayUris, final boolean afterActionDeleteSourceFile, final boolean notifyRecipients) {
        // Both dialog buttons start the uploads. Only the force flag differs: FALSE for "wait",
        // TRUE for "transfer".
        if (NetworkHelper.isDataNetworkAvailable(this) && ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {

            String dialogTitle = getString(R.string.no_wifi_dialog_title);
            String dialogText = getString(R.string.no_wifi_dialog_text);

            AlertDialog alertDialog = new AlertDialog.Builder(this) //
                    .setMessage(dialogText) //
                    .setTitle(dialogTitle) //
                    .setCancelable(false) //
                    .setNegativeButton(getResources().getString(R.string.button_wait), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TryToUploadAndDisplayToastIfNeeded(arrayUris, afterActionDeleteSourceFile, notifyRecipients, Boolean.FALSE);
                        }
                    }) //
                    .setPositiveButton(getResources().getString(R.string.button_transfer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TryToUploadAndDisplayToastIfNeeded(arrayUris, afterActionDeleteSourceFile, notifyRecipients, Boolean.TRUE);
                        }
                    }) //
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            /* this is the only case we return true for */
            return true;
        } else {
            TryToUploadAndDisplayToastIfNeeded(arrayUris, afterActionDeleteSourceFile, notifyRecipients, Boolean.FALSE);
        }

        /* return false in any other case than described above */
        return false;
    }

    private void TryToUploadAndDisplayToastIfNeeded(ArrayList<String> arrayUris, boolean afterActionDeleteSourceFile, boolean notifyRecipients, Boolean force) {

        String errorStr = "";
        for (int i = 0; i < arrayUris.size(); i++) {
            // The multi-file flag is true only for more than one URI. Each non-null error adds one
            // line to a single combined toast.
            String currentError = TryToUpload(arrayUris.get(i), afterActionDeleteSourceFile, notifyRecipients, arrayUris.size() > 1, force);
            if (currentError != null) {
                errorStr += currentError + "\n";
            }
        }
        // An empty list, or no errors, shows no toast.
        if (!errorStr.isEmpty()) {
            Toast toast = Toast.makeText(this, errorStr, Toast.LENGTH_LONG);
            toast.show();
        }
    }


    public boolean shouldShowAdvancedSearchFilterLabels() {
        // Labels need server support for advanced search, search mode, a real originating list,
        // and a search text the adapter deems too short. The text must also be not yet submitted,
        // or empty.
        return ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null //
                && inSearchMode() //
                && !invalidOriginatingFilterType() //
                && mAdapter != null && mAdapter.isSearchTextTooShort(mFolder) && (!isSearchSubmitted() || //
                TextUtils.isEmpty(mFolder));
    }

    private boolean invalidOriginatingFilterType(String id) {
        // Ids -3 to -6 are special list ids, not real workspaces. -3 is offline access and -5 is
        // recent locations.
        return id != null && ("-3".equals(id) || "-4".equals(id) //
                || "-5".equals(id) || "-6".equals(id));
    }

    public boolean invalidOriginatingFilterType() {
        // The workspace folder id is checked only in search mode. The workspace id is always
        // checked.
        return invalidOriginatingFilterType(mWorkspace) || (isInSearchMode() //
                && invalidOriginatingFilterType(mWorkspaceFolder));
    }

    public boolean isInRecentLocations() {
        return "-5".equals(mWorkspace);
    }

    public boolean isInOfflineAccess() {
        return "-3".equals(mWorkspace);
    }

    public SearchContext getSearchContext() {
        // Order matters. A connector wins over everything. Folder ids -1 and -2 map to inbox and
        // sent items before any folder lookup. A null workspace folder means global search.
        if (mConnectorUuid != null) {
            return SearchContext.TRANSIENT;
        }
        if (mWorkspaceFolder != null) {
            if (mWorkspaceFolder.equals("-1")) {
                return SearchContext.INBOX;
            }

            if (mWorkspaceFolder.equals("-2")) {
                return SearchContext.SENT_ITEMS;
            }

            FolderJson folderInfo = getFolderJson();
            // Without folder info the search covers the whole workspace.
            if (folderInfo == null) {
                return SearchContext.WORKSPACE;
            } else {
                return SearchContext.FOLDER;
            }
        }

        return SearchContext.GLOBAL;

    }

    public SearchFilter[] getSearchFilterValues() {
        SearchContext searchContext = getSearchContext();

        switch (searchContext) {
            // Every context currently gets all filter values.
            default:
                return SearchFilter.values();
        }
    }

    /**
     * Check if the instant search has been submitted.
     *
     * @return <code>true</code> is the search is not instant but submitted.
     */
    public boolean isSearchSubmitted() {
        return searchSubmitted;
    }

    private class EditCollaborationTask //
            extends AsyncTask<Void, String, Boolean> {

        String documentGuid;
        boolean collaboration;

        EditCollaborationTask(String documentGuid, boolean collaboration) {
            this.documentGuid = documentGuid;
            this.collaboration = collaboration;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ValnoRoApiManager valnoroManager = ValnoRoComponentManager //
                    .getValnoRoApiManager(FolderAndDocumentListActivity.this, getAccount());
            // Stays FALSE when the SDK call throws, so the list is refreshed only on full success.
            Boolean isCollaborationEnabled = Boolean.FALSE;
            try {
                EditCollaborationJson editCollaborationJson = new EditCollaborationJson();
                editCollaborationJson.setIsCollaboration(collaboration);
                Set<String> documentGuids = new HashSet<>();
                documentGuids.add(documentGuid);
                editCollaborationJson.setDocumentGuids(documentGuids);
                isCollaborationEnabled = valnoroManager.getWebOnlyApiClient() //
                        .editCollaboration(editCollaborationJson).isFullSuccess();
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return isCollaborationEnabled;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failed or partial update leaves the list as it is.
            if (result) {
                asyncRefresh();
            }
        }
    }

    /**
     * Updates the visibility of the select all menu item, according to
     * whether all items have been selected.
     */
    private void setSelectAllVisibility() {
        // The menu may not be built yet, or may lack the item. Nothing changes in that case.
        if (mMenu == null //
                || mMenu.findItem(R.id.select_all) == null) {
            return;
        }

		/* Update the visibility of the menu item */

        boolean atLeastOneItem = mAdapter.getCount() > 0;
        // Compares against a fixed 100, not PAGE_SIZE. A favorites-only list with 100 or more
        // items never offers select all.
        boolean tooMuchFavorites = isFavoriteFilesOnly() //
                && getTotalNumberOfItemsInList() >= 100;
        // Select all is hidden when the list is empty, already fully selected, or shows
        // workspaces.
        boolean show = atLeastOneItem && !isAllSelected()//
                && !mAdapter.hasWorkspaces() //
                && !tooMuchFavorites;
        mMenu.findItem(R.id.select_all).setVisible(show);
    }

    public void newFoldeeCreated() {
        asyncRefreshList();
    }

    public void createNewOnlineDoc(NewFileDialog.NewFileType type) {
        mRenameFileDialog = new NewFileDialog(this, type);
        mRenameFileDialog.show();
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void createNewFile(String fileName) {
        Log.d("----1----", "screateNewFile: 222 " + fileName);
        String folder_guid = mFolder;

        // mCmisPath is filled once, and only for iManage workspaces. Later calls reuse it.
        if (IManageUtil.isImanage(mWorkspace)) {
            if (mCmisPath == null) {
                mCmisPath = ValnoroSdkCmis.getWorkspace(mWorkspace).getExternalIdentifier().getExternalId();
                String.valueOf(Util.getIntegerFromString(mCmisPath));
            }
        }

        Intent intent = new Intent(this, OfficeOnlineActivity.class);
        WorkspaceInfoJson workspaceInfoJson = ValnoroSingleton.getWorkspace(mWorkspace);
        // A folder guid is sent only when the server supports folder guids and the workspace is
        // not CMIS. A null mFolder means the workspace root. A folder missing from the cache sends
        // no folder extra.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null //
                && !ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
            ValnoRoApiManager valnoroManager = ValnoRoComponentManager.getValnoRoApiManager();
            try {
                if (mFolder == null) {
                    intent.putExtra("folder", workspaceInfoJson.getRootFolderUuid());
                } else {
                    FolderJson folderJson = valnoroManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFolder);
                    if (folderJson != null && folderJson.getUuid() != null) {
                        intent.putExtra("folder", folderJson.getUuid());
                    }
                }
            } catch (ValnoroSDKException e) {
                e.printStackTrace();
            }
        }
        // CMIS workspaces get the CMIS path, or "/" when none was resolved.
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
            intent.putExtra("folder", mCmisPath != null ? mCmisPath : "/");
        }
        intent.putExtra("new_file_name", fileName);
        // workspaceInfoJson must be non-null here, even when the folder branch above was skipped.
        intent.putExtra("Workspace", workspaceInfoJson.getUuid());
        startActivityForResult(intent, OFFICE_ONLINE);
    }

}
