package com.valnoro.android.activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.EmbeddedNotificationsFilter;
import com.valnoro.api.sdk.enums.MarkOperationSDS;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.ErrorInfoJson;
import com.valnoro.api.sdk.json.HideNotificationJson;
import com.valnoro.api.sdk.json.ItemErrorInfoJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MoveJson;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen listing the folders and documents of one workspace. The inner tasks read the activity's
 * fields (mFolder, mCmisPath, mWorkspace, mAdapter, mSellectedFoldersOrDocs) directly, so those
 * fields must be set before any task starts.
 */
public class FolderAndDocumentListActivity extends com.valnoro.android.activity.base.AbstractBaseListActivity
        implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {



    private FolderAndDocumentListAdapter mAdapter;
    private String mFolder;
    private String mCmisPath;
    private String mWorkspace;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private Context mContext;

    /**
     * Moves the current selection into this screen's folder with one bulk request. After the loop,
     * fod holds the last item in the selection, and onPostExecute uses it to name the item in
     * error messages.
     */
    class MoveTask extends AsyncTask<Void, Void, Boolean> {

        private FolderOrDocument fod;
        private String cmisPath;
        private String roomId;
        private List<FolderOrDocument> refreshedList;

        int errorCode = 0;

        public MoveTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the path and workspace on the UI thread so the background body uses the
            // values that were current when the task started.
            cmisPath = mCmisPath;
            roomId = mWorkspace;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ValnoRoApiManager valnoRoApiManager =
                    ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this,
                            getValnoRoAPIClient().getAccount());
            MoveJson moveJson = new MoveJson();
            Set<String> folderPaths = new HashSet<String>();
            Set<Integer> folderIds = new HashSet<Integer>();
            Set<String> folderGuids = new HashSet<String>();
            Set<String> documentGuids = new HashSet<String>();
            // The selection comes from the shared static holder, not from mSellectedFoldersOrDocs.
            // The cast is unchecked.
            List<FolderOrDocument> selectedFolderAndDocuments =
                    (List<FolderOrDocument>) AbstractBaseListActivity.getFolderSelectionInputObject();

            // Repository folders are sent by path, other folders by id and guid, and documents by
            // a path built from the guid. The sets drop duplicate entries.
            for (int i = 0; i < selectedFolderAndDocuments.size(); i++) {
                fod = selectedFolderAndDocuments.get(i);

                if (fod.isFolder()) {

                    if (fod.getCmisFolder() != null) {

                        folderPaths.add(ValnoroSdkCmis.getPathFromGuid(fod.getGuid()));

                    } else {
                        folderIds.add(fod.getId());
                        if (fod.getGuid() != null) {
                                folderGuids.add(fod.getGuid());
                        }
                    }
                } else {
                    documentGuids.add(ValnoroSdkCmis.getPathFromGuid(fod.getGuid()));

                }
            }

            if (folderPaths.size() > 0) {
                moveJson.setFolderPaths(folderPaths);
            }
            // Only one of guids and ids is sent. Guids are used when the server flag is present
            // and at least one guid was collected; otherwise ids are used.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS)!= null
                && folderGuids.size() > 0) {
                moveJson.setFolderGuids(folderGuids);
            } else  if (folderIds.size() > 0) {
                moveJson.setFolderIds(folderIds);
            }

            if (documentGuids.size() > 0) {
                moveJson.setDocumentGuids(documentGuids);
            }
            // Any mFolder other than "/" must be a decimal id. "/" and null are sent as a target
            // path instead.
            if (mFolder != null && !mFolder.equals("/")) {

                moveJson.setTargetId(Integer.parseInt(mFolder));
            } else {
                moveJson.setTargetPath(mFolder);
            }
            // A repository target replaces the id target. For example, when cmisPath is null or
            // "/", the workspace's own repository root path is used.
            if (cmisPath != null || ValnoroSdkCmis.isWorkspaceCmis(roomId)) {
                moveJson.setTargetId(null);
                if (cmisPath == null || cmisPath.equals("/")) {
                    cmisPath = ValnoroSdkCmis.getWorkspaceCmisPath(roomId);
                }
                moveJson.setTargetPath(cmisPath);
            }

            try {

                BulkOperationResultJson moveResult =
                        valnoRoApiManager.getWebOnlyApiClient().moveFilesFolders(roomId, moveJson);
                // The list is refreshed here, off the UI thread, and only when every item moved. A
                // partial success returns false and leaves the list unchanged.
                if (moveResult.isFullSuccess()) {

                    refreshedList = mAdapter.refreshList(false).getItems();
                }

                return (moveResult.isFullSuccess());

            } catch (ValnoroSDKException e) {
                errorCode = e.getErrorCode();
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean moveStatus) {
            super.onPostExecute(moveStatus);

            if (moveStatus == null || FolderAndDocumentListActivity.this == null) {
                return;
            }

            if (moveStatus) {// if the move was OK,

                if (mAdapter != null) {

                    mAdapter.repopulate(refreshedList);
                }

                // These four workspace ids are never passed to cacheNow.
                if (!mWorkspace.equals("-3")
                        && !mWorkspace.equals("-5")
                        && !mWorkspace.equals("-4")
                        && !mWorkspace.equals("-6")) {

                    backgroundUpdateManager.cacheNow(mWorkspace);
                }

            } else {
                // Message priority: no network first, then a folder whose name is already in the
                // list, then code 10402, else the generic message naming fod.
                try {
                    String failMessage = getString(R.string.move_failed_title);
                    String moveFailedUnableToMsg = getString(R.string.move_failed_msg, fod.getName());
                    if (!NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
                        moveFailedUnableToMsg = getString(R.string.composer_error_network);
                    } else if (fod.isFolder() && mAdapter.isNameAlreadyInList(fod.getName())) {
                        moveFailedUnableToMsg = getString(R.string.move_folder_warning_name_already_exists);
                    } else if (errorCode == 10402) {
                        moveFailedUnableToMsg = fod.isFolder()
                                ? getString(R.string.external_repository_no_google_drive_permissions_update_folder)
                                : getString(R.string.external_repository_no_google_drive_permissions_update);
                    }
                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, failMessage, moveFailedUnableToMsg);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

        }
    }

    /**
     * Static task, so it holds only the context it is given. It hides the shared-with-me
     * notifications attached to the given items.
     */
    public static class ClearTask extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<FolderOrDocument> mFods;
        private ArrayList<EmbeddedNotificationJson> mSelectedEmbeddedNotifications;
        private Context mContext;

        public ClearTask(final Context context, final ArrayList<FolderOrDocument> fods) {
            this.mContext = context;
            this.mFods = fods;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A null or empty list returns false without making a request.
                if (mFods != null && mFods.size() != 0) {
                    mSelectedEmbeddedNotifications = new ArrayList<EmbeddedNotificationJson>();
                    EmbeddedNotificationJson embeddedNotificationJson;
                    for (int i = 0; i < mFods.size(); i++) {
                        embeddedNotificationJson = mFods.get(i).getEmbeddedNotification();
                        if (embeddedNotificationJson != null) {
                            mSelectedEmbeddedNotifications.add(embeddedNotificationJson);
                        }
                    }

                    // If none of the items carries a notification, no request is sent.
                    if (mSelectedEmbeddedNotifications.size() == 0) {
                        return false;
                    }

                    // With allNotifications false, only the listed uuids are hidden. The set
                    // collapses repeated uuids.
                    HideNotificationJson hideNotificationJson = new HideNotificationJson();
                    hideNotificationJson.setAllNotifications(false);
                    hideNotificationJson.setFilter(EmbeddedNotificationsFilter.SHARED_WITH_ME.toString());
                    Set<String> uuids = new HashSet<String>();
                    for (EmbeddedNotificationJson json : mSelectedEmbeddedNotifications) {
                        uuids.add(json.getNotificationUuid());
                    }
                    hideNotificationJson.setNotificationUuids(uuids);
                    BulkOperationResultJson ret = ValnoRoComponentManager.getValnoRoApiManager()
                            .getWebOnlyApiClient().hideEmbeddedNotification(hideNotificationJson);

                    return ret.isFullSuccess();
                }

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean status) {
            super.onPostExecute(status);
            // doInBackground always returns a non-null Boolean. mSelectedEmbeddedNotifications is
            // non-null whenever status is true.
            if (status.equals(Boolean.TRUE)) {// if the hide was OK,
                if (mSelectedEmbeddedNotifications.size() == 1) {// show toast as one item
                    Toast.makeText(mContext,
                            mContext.getString(R.string.shared_with_me_item_was_cleared_successfully),
                            Toast.LENGTH_LONG).show();
                } else {// show toast as many items
                    Toast.makeText(mContext,
                            mContext.getString(R.string.shared_with_me_items_were_cleared_successfully),
                            Toast.LENGTH_LONG).show();
                }
            }

            // The host screen's onResume is called directly to reload it, after both success and
            // failure.
            if (mContext instanceof HomePageActivity) {
                ((HomePageActivity) mContext).onResume();
            } else if (mContext instanceof SharedWithMeListActivity) {
                ((SharedWithMeListActivity) mContext).onResume();
            }
        }
    }
    /**
     * Deletes or hides mSellectedFoldersOrDocs and consumes the list as it goes. Folders are
     * handled one at a time and files in batches per room. The task stops at the first failure;
     * items already processed stay done, and the rest stay in the list.
     */
    class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        private List<FolderOrDocument> refreshedList;
        private boolean isFolder;
        boolean isSend, isInbox;
        private int errorCode = 0;
        private int nDeletedFilesCount = 0;
        String successMessage;

        public DeleteTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            boolean isDelete = false;
            for (int i=0; i < mSellectedFoldersOrDocs.size(); i++) {

                // Items with room "0" get a real room before deletion: the current workspace
                // outside search, or in search "-2" for FULL access and "-1" otherwise. isDelete
                // follows the last such item and selects the "hidden" wording.
                if (mSellectedFoldersOrDocs.get(i).getRoom().equals("0")) {

                    String room;

                    if (!inSearchMode()) {
                        room = mWorkspace;
                    } else {
                        FolderOrDocument fod = mSellectedFoldersOrDocs.get(i);
                        room = (fod.getAccessLevel() == DocumentAccessLevel.FULL?
                                "-2":
                                "-1");
                    }

                    // Assumes every room-"0" item is a WDFile.
                    WDFile file = (WDFile) mSellectedFoldersOrDocs.get(i);
                    file.getDocumentJson().setRoom(room);
                    isDelete = room.equals("-1");
                }
            }

            // A single item quotes its name. Several items pass the count to the format string,
            // e.g. "3" for three items.
            if( mSellectedFoldersOrDocs.size() == 1) {
                if (isDelete) {
                    successMessage = "'" + mSellectedFoldersOrDocs.get(0).getName() + "'" +
                            getString(R.string.hiden_document_success_message);

                } else {
                    successMessage = "'" + mSellectedFoldersOrDocs.get(0).getName() + "'" +
                            getString(R.string.remove_document_success_message);
                }
            } else {
                if (isDelete) {
                    successMessage = getString(R.string.hiden_items_success_message,
                            String.valueOf(mSellectedFoldersOrDocs.size()));
                } else {
                    successMessage = getString(R.string.remove_items_success_message,
                            String.valueOf(mSellectedFoldersOrDocs.size()));
                }
            }
        }

        /**
         * A missing room or id returns false without a request and leaves errorCode unchanged.
         */
        private boolean removeFolder(FolderOrDocument fod) {

            if (fod.getRoom() == null || fod.getId() == null) {

                return false;
            }

            ValnoRoApiManager valnoRoApiManager =
                    ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this,
                            getValnoRoAPIClient().getAccount());
            DeleteFolderJson deleteFolderJson = new DeleteFolderJson();

            // Repository workspaces need a path. iManage folders use a path built from the guid;
            // other repositories use getCmisFolder.
            if (ValnoroSdkCmis.isWorkspaceCmis(fod.getRoom())) {

                if (IManageUtil.isImanage(fod.getRoom())) {

                    deleteFolderJson.setPath(ValnoroSdkCmis.getPathFromGuid(fod.getGuid()));
                } else {
                    deleteFolderJson.setPath(fod.getCmisFolder());
                }
            }
            // API_APP_NAME must equal a DeviceType constant name, or valueOf throws.
            deleteFolderJson.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(
                    ServerDependentValues.Value.API_APP_NAME)));
            // The guid is sent only for non-repository rooms with the server flag set and a
            // non-null guid. Otherwise the id is sent.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null
                && !ValnoroSdkCmis.isWorkspaceCmis(fod.getRoom())
                && fod.getGuid() != null)
                deleteFolderJson.setFolderGuid(fod.getGuid());
            else {
                deleteFolderJson.setFolderId(fod.getId());
            }

            try {

                BulkOperationResultJson delResult =
                        valnoRoApiManager.getWebOnlyApiClient().deleteFolder(fod.getRoom(), deleteFolderJson);

                // remove the deleted folder from cache
                if (delResult != null && delResult.isFullSuccess()) {
                    // The cache is changed only after the server reports full success, so it never
                    // drops a folder that still exists on the server.
                    valnoRoApiManager.getCacheOnlyApiClient().deleteFolder(fod.getRoom(), deleteFolderJson);
                    return true;
                }

            } catch (ValnoroSDKException e) {
                errorCode = e.getErrorCode();

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            return false;
        }

        /**
         * The caller passes files that all share one room. One empty guid fails the whole batch
         * before any request is sent.
         */
        private boolean removeFiles(List<FolderOrDocument> fileToDeleteFromUser) {

            ValnoRoApiManager valnoRoApiManager =
                    ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this,
                            getValnoRoAPIClient().getAccount());

            Set<String> docGuids = new HashSet<String>();
            FolderOrDocument folderOrDocument;

            for (int j = 0; j < fileToDeleteFromUser.size(); j++) {
                folderOrDocument = fileToDeleteFromUser.get(j);
                if (TextUtils.isEmpty(folderOrDocument.getGuid())) {
                    return false;
                }
                docGuids.add(folderOrDocument.getGuid());
            }

            BulkOperationResultJson delResult = null;

            // The first file's room picks the operation: outbox gets a non-permanent delete, inbox
            // gets a hide mark, and any other room gets a delete in that room.
            isSend = ValnoroUtils.isOutbox(fileToDeleteFromUser.get(0).getRoom());
            isInbox = ValnoroUtils.isInbox(fileToDeleteFromUser.get(0).getRoom());

            try {

                if (isSend || isInbox) {

                    // The count is stored for onPostExecute, which lowers the exchange file count
                    // after a success.
                    nDeletedFilesCount = docGuids.size();
                    if (isSend) {
                        DeleteDocumentsSelectionSdsJson deleteDocumentsSelectionJson =
                                new DeleteDocumentsSelectionSdsJson();

                        deleteDocumentsSelectionJson.setDocumentGuids(docGuids);
                        deleteDocumentsSelectionJson.setIsPermanent(false);
                        deleteDocumentsSelectionJson.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(
                                ServerDependentValues.Value.API_APP_NAME)));
                        delResult = valnoRoApiManager.getWebOnlyApiClient().deleteDocumentsExchange(deleteDocumentsSelectionJson);

                    } else {

                        MarkDocumentsSelectionSdsJson markDocumentsSelectionJson = new MarkDocumentsSelectionSdsJson();
                        markDocumentsSelectionJson.setDocumentGuids(docGuids);
                        markDocumentsSelectionJson.setOperation(MarkOperationSDS.HIDE.toString());
                        markDocumentsSelectionJson.setValue(true);
                        delResult = valnoRoApiManager.getWebOnlyApiClient().markDocuments(markDocumentsSelectionJson);
                    }

                }  else {

                    DeleteDocumentsSelectionVdrJson deleteDocumentsSelectionJson = new DeleteDocumentsSelectionVdrJson();
                    deleteDocumentsSelectionJson.setDocumentGuids(docGuids);
                    delResult = valnoRoApiManager.getWebOnlyApiClient().deleteDocuments(fileToDeleteFromUser.get(0).getRoom(),
                            deleteDocumentsSelectionJson);

                    // Only the first error of the first problematic item sets errorCode.
                    if (delResult != null && !delResult.isFullSuccess()) {
                        if (delResult.getProblematicItems() != null && delResult.getProblematicItems().size() > 0) {
                            errorCode = ((ErrorInfoJson) ((ItemErrorInfoJson) delResult.getProblematicItems().get(0))
                                    .getErrors().get(0)).getErrorCode();
                        }
                    }

                }
                // Cached documents are removed only after the server reports full success.
                if (delResult != null && delResult.isFullSuccess()) {
                    // remove the deleted documents from cache
                    valnoRoApiManager.getCacheOnlyApiClient().removeDocuments(docGuids);
                    return true;
                }
            } catch (ValnoroSDKException e) {
                errorCode = e.getErrorCode();

            } catch (Exception e) {
            }
            return false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Cancellation is checked once, before any item is processed.
            if(isCancelled()) {

                return false;
            }

            // Every successful pass removes at least the head item, so the loop ends. A failure
            // returns early with the remaining items still in the list.
            while (mSellectedFoldersOrDocs.size() > 0) {

                FolderOrDocument fod = mSellectedFoldersOrDocs.get(0);
                if (fod.isFolder()) {
                    isFolder = true;
                    if (!removeFolder(fod)) {
                        return false;
                    }
                    mSellectedFoldersOrDocs.remove(0);
                } else {
                    isFolder = false;
                    List<FolderOrDocument> fileToDeleteFromUser = new ArrayList<>();
                    String selectedFolder = fod.getRoom();

                    // Collects every file in the head item's room, which includes the head itself.
                    for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                        if (mSellectedFoldersOrDocs.get(i).getRoom().equals(selectedFolder)) {
                            fileToDeleteFromUser.add(mSellectedFoldersOrDocs.get(i));
                        }
                    }

                    // The files are removed in a second pass, before the request is sent. i--
                    // re-checks the index after the list shifts.
                    for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                        if (mSellectedFoldersOrDocs.get(i).getRoom().equals(selectedFolder)) {
                            mSellectedFoldersOrDocs.remove(i);
                            i--;
                        }
                    }

                    if (!removeFiles(fileToDeleteFromUser)) {
                        return false;
                    }
                }
            }

            // A refresh failure is only logged. The delete still reports success, and
            // refreshedList stays null.
            try {
                refreshedList = mAdapter.refreshList(false).getItems();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean deleteStatus) {
            super.onPostExecute(deleteStatus);

            if (mAdapter == null) {
                return;
            }

            // Selections are cleared and the action bar hidden whatever the outcome.
            mAdapter.clearSelections();
            showMultiSelectionActionBar(false, 0);

            if (deleteStatus != null && deleteStatus && FolderAndDocumentListActivity.this != null) {
                if (mAdapter != null && refreshedList != null) {

                    mAdapter.repopulate(refreshedList);

                    Toast.makeText(FolderAndDocumentListActivity.this, successMessage,
                            Toast.LENGTH_LONG).show();

                    // isSend and isInbox come from the last file batch. For example, three files
                    // deleted gives an adjustment of -3.
                    if (isSend || isInbox) {
                        try {
                            ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient()
                                    .setExchangeFileCount(isInbox, -1 * nDeletedFilesCount);
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                    getNavListAdapter().updateList(mUserDetails);
                }
                if (mAdapter != null && isInSearchMode() && refreshedList == null) {
                    mAdapter.repopulate(refreshedList);
                }

            } else {
                String title;
                String subtitle;
                // Each code picks its own dialog, and any other code shows none. isFolder reflects
                // the last item attempted, which chooses between the file and folder wording.
                if (errorCode == 10402) {
                    title = getString(R.string.error_title);
                    subtitle = getString(R.string.external_repository_no_google_drive_permissions_delete);
                    if (isFolder) {
                        subtitle = getString(R.string.external_repository_no_google_drive_permissions_delete_folder);
                    }
                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, subtitle,
                            false);
                }
                if (errorCode == 358) {
                    title = getString(R.string.error_title);
                    subtitle = getString(R.string.no_upload_permission_to_delete_file_txt);
                    if (isFolder) {
                        subtitle = getString(R.string.no_upload_permission_to_delete_folder_txt);
                    }
                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, subtitle,
                            false);
                }
                if (errorCode == 104 || errorCode == 10603) {
                    title = getString(R.string.error_title);
                    subtitle = getString(R.string.no_upload_permission_to_delete_file_txt);
                    if (isFolder) {
                        subtitle = getString(R.string.external_repository_user_dont_have_permissions);
                    }
                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, subtitle,
                            false);
                }
            }
        }
    }
}
