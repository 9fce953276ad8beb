package com.valnoro.android.activity;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.dialog.UploadConflictedDialog;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;
import com.valnoro.good.GDUtils;
import com.valnoro.mime.MimeGroup;
import com.valnoro.mime.MimeMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener , GDStateListener, WifiReceiver.WifiStateReceiverListener {

    public static Integer PAGE_SIZE = 100;
    /**
     * With 0, loading starts exactly when the last row of a page is visible. A value of 10 would
     * start it when 90 of 100 rows are passed.
     */
    public static Integer NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE = 0;

    private UploadConflictedDialog mUploadConflictedDialog = null;
    private String mFolder;
    private String mWorkspace;
    private String mCmisPath;
    private String mFolderCapabilities;
    private Integer additionalPagesLoaded = 0;
    private boolean mRefreshingList = false;
    private FolderAndDocumentListAdapter mAdapter;
    private boolean activityFinished = false;
    private boolean  fullAccessDialogShown;
    private Boolean mSave_or_Remove_AllSelected;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private Boolean mAdd_or_Remove_FromFavoriteAllSelected;
    private Boolean mLock_or_Unlock_AllSelectedFiles;

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While a page loads, the spinner shows only when the list is scrolled to its end; GONE is
        // left untouched.
        ProgressBar progressBar = findViewById(R.id.loading_paging_progress_view);
        //hide the loading row when scroll is moving
        if(progressBar.getVisibility() != View.GONE) {
            //show loading progress only when we at end of items
            if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
                progressBar.setVisibility(View.VISIBLE);
            } else
                progressBar.setVisibility(View.INVISIBLE);
        }
        boolean shouldBringMore = false;
        // A load is due when the row just past the last visible one lands on a page boundary. With
        // PAGE_SIZE 100 and no lead, reaching row 100 asks for page 1 and reaching row 200 asks
        // for page 2.
        if((visibleItemCount+firstVisibleItem + NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE) % PAGE_SIZE == 0) { // Multiple of PAGE_SIZE


            //First fix to total items count
            if(totalItemCount > 0 && additionalPagesLoaded == ((visibleItemCount+firstVisibleItem+NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE)/PAGE_SIZE)
                    && progressBar.getVisibility() == View.GONE
                    && (totalItemCount == (firstVisibleItem + visibleItemCount)) )
            {
                //Set value of additionalPagesLoaded here to make it ready to next step a bit down from here
                additionalPagesLoaded--;
            }

            //all good, we need to load more pages
            if(additionalPagesLoaded < ((visibleItemCount+firstVisibleItem+NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE)/PAGE_SIZE))
                shouldBringMore = true;
        }

        if(shouldBringMore) {
                WDLog.getLog().debug(getClass(), "!!!!!!!!!!!!!!!!!!!!!!!!!!! should bring more !!!!!!!!!!!!!!!!!!!!");

            // VISIBLE marks a load in flight, so repeated scroll events do not start a second
            // task. Only onPostExecute sets the spinner back to GONE.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
                new AsyncTask<Void, Void, List<FolderOrDocument>>() {
                    private ProgressBar spinner;

                    @Override
                    protected void onPreExecute() {
                        spinner = (ProgressBar) findViewById(R.id.loading_paging_progress_view);
                        spinner.setVisibility(View.VISIBLE);
                        spinner.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                    }
                    @Override
                    protected List<FolderOrDocument> doInBackground(Void... param) {
                        // The counter is raised before the load, so the page passed in is the new
                        // counter value. It is also the value the next scroll compares against.
                        return mAdapter.loadPage(++additionalPagesLoaded);
                    }

                    @Override
                    protected void onPostExecute(final List<FolderOrDocument> results) {
                        spinner.setVisibility(View.GONE);
                        // The adapter may have been released while the page was loading, so
                        // results are dropped in that case.
                        if (mAdapter != null)
                            mAdapter.addToList(results);

                        spinner.getIndeterminateDrawable().clearColorFilter();
                        FolderAndDocumentListActivity.this.notifyDataSetChanged();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        WDLog.getLog().debug(getClass(), "firstVisibleItem = " + firstVisibleItem + ", visibleItemCount" + visibleItemCount + ", totalItemCount" + totalItemCount);


    }

    public FolderAndDocumentListAdapter getAdapter() {
        return mAdapter;
    }

    public String geCmisPath() {
        return mCmisPath;
    }

    private static void startInfoActivity(AbstractBaseListActivity activity,Account account, String room,FolderOrDocument item) {
        Intent intent = new Intent(activity, InfoActivity.class);

        String item_room_validated = item.getRoom();

        // The CMIS check uses the room passed in, while the conversion applies to the item's own
        // room. Folders in iManage rooms are not converted.
        if(ValnoroSdkCmis.isWorkspaceCmis(room))
            item_room_validated = ValnoroSdkCmis.getWorkspaceCmisId(item_room_validated);

        if(!item.isFolder() && IManageUtil.isImanage(item_room_validated)) {
            item_room_validated = ValnoroSdkCmis.getWorkspaceCmisId(item_room_validated);
        }

        // The resulting room id must be numeric, or Integer.valueOf throws NumberFormatException.
        intent.putExtra("workspace", Integer.valueOf(item_room_validated));
        intent.putExtra("document_details", item);
        intent.putExtra("title", item.getName());
        intent.putExtra("account", account);

        activity.startActivity(intent);
    }

    @Override
    protected void asyncRefreshList() {
        // Favorites, offline and pending-acknowledgement views rebuild their filtered list; all
        // other views refresh from the source.
        if (isFavoriteFilesOnly())
            updateDocuemntFilteredList();
        else if (isAllOfflineFilesOnly())
            updateDocuemntFilteredList();
        else if (isPendingAcknowledgementFilesOnly())
            updateDocuemntFilteredList();
        else
            onRefreshStart(false);
    }

    @Override
    public void onListItemClick(int position) {
        // Clicks after the activity is finished are ignored.
        if (!activityFinished)
            onListItemClick(null, null, position, 0L);
    }


    /**
     * tryToUpload
     */
    private String TryToUpload(String _filePath, boolean appactionDeleteSourceFile, boolean notifyRecipients, boolean noCheckOfConflicts, Boolean replaceExisting) {
        //check null
        if (_filePath == null)
            return null;

        String filePath = _filePath;

        MimeGroup mimeGroup = ValnoroUtils.getMimeGroupFromFilename(GDUtils.getGoodFileName(filePath));

        // images are rejected when they can neither be protected nor uploaded as non-controllable files
        OrganizationWorkspacesPolicyJson policyManager = mUserDetails.getAbilities().getWorkspacesPolicy();
        // Images are dropped here without any message when the policy allows neither protected
        // images nor non-controllable types.
        if (!policyManager.isProtectImagesInWorkspaces()) {
            if (!policyManager.isAllowNonControllableFileTypes()) {
                if (mimeGroup == MimeGroup.IMAGE) {
                    return null;
                }
            }
        }

        File file;
        String fileName;

        // Files in the Good container are opened through the Good file class under their Good file
        // name. Other paths use java.io.File.
        if (GDUtils.isGoodFile(filePath)) {
            fileName = GDUtils.getGoodFileName(filePath);
            file = new com.solmetro.gd.file.File(fileName);
        } else {
            file = new File(filePath);
            fileName = file.getName();
        }

        DocumentJson json = new DocumentJson();
        json.setName(fileName);
        json.setDocumentName(fileName);
        json.setFilename(fileName);
        // The CMIS path takes priority. The full folder path is used only when there is no CMIS
        // path, and the folder stays unset when both are empty.
        if (!StringUtils.isEmpty(mCmisPath))
            json.setFolder(mCmisPath);
        else {
            String folderFullPath = getFolderFullPath();
            if (!TextUtils.isEmpty(folderFullPath))
                json.setFolder(folderFullPath);
        }


        // A folder value that is not numeric leaves the folder id unset instead of failing the
        // upload.
        try {
            if (null != mFolder)
                json.setFolderId(Integer.parseInt(mFolder));
        } catch (Exception e) {
        }
        json.setRoom(mWorkspace);
        String type = DocumentLinkHandler.getDocumentContentTypeFromFileName(fileName);

        if (type == null)
            type = "application/octet-stream";
        json.setContentType(type);
        json.setOriginalSize(file.length());

        FolderOrDocument item = new WDFile(json);

        boolean unprotectedImage = false;

        // java.io.File.length() also returns 0 for a file that does not exist, so missing files
        // end up here too.
        if (file.length() == 0) {
            //Mark as error
            if (!noCheckOfConflicts)
                Toast.makeText(this, getString(R.string.error_upload_empty_file), Toast.LENGTH_SHORT).show();

            return fileName + " - " + getString(R.string.error_upload_empty_file);
        }


        if (!checkRestrictions(item, noCheckOfConflicts)) {
            if (!noCheckOfConflicts)
                Toast.makeText(this, getString(R.string.org_sync_restrictions_filename), Toast.LENGTH_SHORT).show();

            return fileName + " - " + getString(R.string.org_sync_restrictions_filename);
        }

        if (!ValnoroUtils.fileNameIsOK(item.getFilename())) {
            if (!noCheckOfConflicts)
                Toast.makeText(this, getString(R.string.upload_error_filename), Toast.LENGTH_SHORT).show();

            return fileName + " - " + getString(R.string.upload_error_filename);
        }

        // This group comes from the content type, while the earlier image check used the group
        // from the file name.
        MimeGroup uploadMimeGroup = MimeMapper.getMimeGroup(type);

        boolean protectUploadedFile;

        switch (uploadMimeGroup) {
            case IMAGE:
                try {
                    protectUploadedFile = mUserDetails.getAbilities().getWorkspacesPolicy().isProtectImagesInWorkspaces();
                    unprotectedImage = !protectUploadedFile;
                } catch (Exception e) {
                    protectUploadedFile = false;
                }
                break;
            case DOCUMENT:
            case PDF:
            case PRESENTATION:
            case SPREADSHEET:
            case TEXT:
                protectUploadedFile = true;
                break;
            default:
                protectUploadedFile = false;

                if (!mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes()) {
                    if (!noCheckOfConflicts)
                        showNonControllableFilesNotSupportedMessageDialog();

                    return null;
                }

        }

        // An unprotected upload needs one confirmation unless the dialog was already shown. The
        // dialog receives everything needed to continue the upload itself, so this call stops
        // here.
        if (!protectUploadedFile && !noCheckOfConflicts && !fullAccessDialogShown) {
            showNoProtectionMessageDialog(item, filePath, appactionDeleteSourceFile, notifyRecipients, unprotectedImage);
            return null;
        }

        if(!TryToUploadFileNameDuplicated(item, filePath, appactionDeleteSourceFile, notifyRecipients))
            return null;

        startUploadManager(item, filePath, appactionDeleteSourceFile, notifyRecipients, replaceExisting);

        return null;
    }

    /**
     * Returns true when the upload may go ahead now. Returns false when a toast or a conflict
     * dialog has taken over. mFolderCapabilities must be non-null whenever a same-named item
     * exists. Capabilities are matched as substrings of it.
     */
    public boolean TryToUploadFileNameDuplicated(FolderOrDocument item, String filePath,boolean appactionDeleteSourceFile,boolean notifyRecipients)
    {
        if (!IsNameAlreadyExist(item.getFilename()))
            return true;

        // conflict - ask
        boolean isUpdateAllDocumentsAllowed = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPDATE_ALL_DOCS.toString()) >= 0;
        boolean isUploadAllowed = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) >= 0;

        FolderOrDocument lockCheckItem = getListItemByName(item.getFilename());

        boolean lockedByCurrentUser = lockCheckItem != null && ValnoroUtils.isLockedBy(lockCheckItem, getAccount(),false);

        // A file locked by the current user can still be uploaded as a new file when upload is
        // allowed. Otherwise the upload stops.
        if (lockedByCurrentUser) {
            if (isUploadAllowed) {
                Toast.makeText(this, R.string.file_lock_conflict, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.file_lock_cannot_upload_new), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (!IManageUtil.isImanage(item.getRoom())) {

            // Update-only permission replaces the file without asking. Upload-only permission or
            // an own lock opens the dialog in its restricted mode. Both permissions, or neither,
            // open the full dialog.
            if (isUpdateAllDocumentsAllowed && !isUploadAllowed)
            {
                item.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.UPDATE_THE_FILE);
            }
            else if ((!isUpdateAllDocumentsAllowed && isUploadAllowed) || lockedByCurrentUser)
            {
                mUploadConflictedDialog = new UploadConflictedDialog(this, item, filePath, appactionDeleteSourceFile,notifyRecipients,true);
                mUploadConflictedDialog.show();
                return false;
            }
            else
            {
                mUploadConflictedDialog = new UploadConflictedDialog(this, item, filePath, appactionDeleteSourceFile,notifyRecipients,false);
                mUploadConflictedDialog.show();
                return false;
            }
        }
        else
        {
            // In iManage rooms both copies are always kept, and no dialog is shown.
            item.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.KEEP_BOATH);
        }
        return true;
    }

    /**
     * The pending bulk actions run only when the context menu dialog is dismissed. A null flag
     * means that action was not requested. Selection is cleared afterwards either way. If there is
     * no dialog, the failure is only logged.
     */
    private void cleanSelectionOnDialogEnd() {
        try {
            mAdapter.getContextMenuDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mSave_or_Remove_AllSelected != null)
                    {
                        if (mSave_or_Remove_AllSelected) {
                            handleSaveOperationTask(mSellectedFoldersOrDocs);
                        } else {
                            handleRemoveItemFromOfflineTask(null);
                        }
                    }

                    if (mAdd_or_Remove_FromFavoriteAllSelected != null)
                        addToFavoritesAtDialogEnd(mAdd_or_Remove_FromFavoriteAllSelected);

                    if (mLock_or_Unlock_AllSelectedFiles != null)
                        lockFileAtDialogEnd(mLock_or_Unlock_AllSelectedFiles);


                    mAdapter.clearSelections();
                    showMultiSelectionActionBar(false,0);
                }
            });
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
    }



    private void addToFavorites(boolean add_or_remove) {
        mAdd_or_Remove_FromFavoriteAllSelected = add_or_remove;
        cleanSelectionOnDialogEnd();
        Handler handler = new Handler();
        // Dismissing after 1 s fires the listener installed above, which performs the actual work.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdapter.getContextMenuDialog() != null)
                    mAdapter.getContextMenuDialog().dismiss();
            }
        }, 1000);

    }

    /**
     * Only items whose starred state differs are changed. The local JSON and the cache are updated
     * per item, and then a single server task covers all of them. Any exception abandons the rest
     * silently.
     */
    private void addToFavoritesAtDialogEnd(boolean add_or_remove)
    {
        try {

            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();

            Map<String, List<String>> map_filesGuidsByRoomGuid = new HashMap<>();
            Set<String> changedFolders_workspaceId = new HashSet<>();
            Set<String> changedFolders_folderId = new HashSet<>();
            for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++)
            {
                FolderOrDocument fd = mSellectedFoldersOrDocs.get(i);
                boolean wasAdded;
                boolean changed = false;
                Date currentTime = new Date();
                long currentTimeStamp = currentTime.getTime();
                if (fd instanceof WDFolder) {
                    // Identity comparison with Boolean.TRUE treats a null starred value as not
                    // starred.
                    wasAdded = ((WDFolder) fd).getStarred() == Boolean.TRUE;
                    if (wasAdded != add_or_remove) {
                        changed = true;
                        changedFolders_folderId.add(fd.getGuid());
                        ((WDFolder) fd).getFolderJson().setStarred(add_or_remove);

                    }
                } else if (fd instanceof WDWorkspace) {

                    wasAdded = ((WDWorkspace) fd).getStarred() == Boolean.TRUE;
                    if (wasAdded != add_or_remove) {
                        changed = true;
                        changedFolders_workspaceId.add(fd.getGuid());
                        ((WDWorkspace) fd).getWorkspaceJson().setStarred(add_or_remove);
                    }
                } else {
                    wasAdded = ((WDFile) fd).getStarred() == Boolean.TRUE;
                    if (wasAdded != add_or_remove) {
                        changed = true;
                        // Files with no room are grouped under "0".
                        String roomGuid = fd.getRoom() == null ? "0" : fd.getRoom();
                        if (!map_filesGuidsByRoomGuid.containsKey(roomGuid))
                            map_filesGuidsByRoomGuid.put(roomGuid, new ArrayList<String>());
                        map_filesGuidsByRoomGuid.get(roomGuid).add(fd.getGuid());
                        ((WDFile) fd).getDocumentJson().setStarred(add_or_remove);
                    }
                }

                if (changed) {
                    // Exactly one id slot is filled, matching the item's type; the other two are
                    // passed as null.
                    apiManager.getCacheOnlyApiClient().markItemAsFavorite((fd instanceof WDWorkspace) ? String.valueOf(fd.getId()) : null, (fd instanceof WDFolder) ? fd.getId() : null, (fd instanceof WDFile) ? fd.getGuid() : null, add_or_remove, currentTimeStamp);
                    fd.SetAddedToFavorites(add_or_remove ? currentTime : null);
                }
            }

            markFavoritesTask(changedFolders_workspaceId, changedFolders_folderId, map_filesGuidsByRoomGuid, add_or_remove);
            refreshLeftPane();
        }
        catch (Exception ex)
        {

        }
    }



    /**
     * Blocks the calling thread, polling once a second, until the refresh flag clears. An
     * interrupt is logged and waiting continues. Returns false if the adapter was released in the
     * meantime.
     */
    private Boolean waitForRefreshingListToEnd() {
        while (mRefreshingList) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        //We check again because after some time the adapter may be null
        if (mAdapter == null)
            return false;

        return true;
    }

    private void lockFile(boolean lock_or_unlock) {
        mLock_or_Unlock_AllSelectedFiles = lock_or_unlock;
        cleanSelectionOnDialogEnd();
        Handler handler = new Handler();
        // Same pattern as addToFavorites: the lock or unlock runs from the dismiss listener once
        // the dialog closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdapter.getContextMenuDialog() != null)
                    mAdapter.getContextMenuDialog().dismiss();
            }
        }, 1000);
    }


}
