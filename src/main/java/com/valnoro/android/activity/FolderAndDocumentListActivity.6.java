package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.async.DownloadOriginalFileTask;
import com.valnoro.android.async.DownloadPreviousVersionFileTask;
import com.valnoro.android.async.PausableTaskInterface;
import com.valnoro.android.dialog.OpenWithHelper;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.utils.LogConfig;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.util.List;

/**
 * Responsible for displaying the hierarchy of folders and documents inside each workspace.
 *
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

    private String mWorkspace;
    protected boolean mDownloadAlertDialogStatus;
    private DocumentVersionJson mSelDocVersionJson;
    private PausableTaskInterface mDownloadOriginalFileTask;
    private ProgressDialog mProgressDialog;
    private FolderOrDocument mSelFolderOrDoc;
    private FolderAndDocumentListAdapter mAdapter;

    private FetchFileNameTask mFetchFileTask;
    private String mFilePath;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private MenuItem mItem = null;

    // Runs the pending action on the selected document once the required permission has been granted.
    @Override
    protected void performActionAfterPermissionGranted(int code) {
        super.performActionAfterPermissionGranted(code);
        // With no selected item, nothing runs, not even the last-usage update.
        if (mSelFolderOrDoc == null)
            return;

        Integer parentId = null;
        // parentId is kept only when the last slash sits past index 1, so the item lies below a
        // top-level folder. For example, "/a/b.doc" has its last slash at 2 and keeps the parent,
        // while "/b.doc" has it at 0 and leaves parentId null.
        if (mSelFolderOrDoc.getFullPath() != null && mSelFolderOrDoc.getFullPath().lastIndexOf("/") > 1)
            parentId = mSelFolderOrDoc.getParentFolderId();
        String workspaceIdForFilter = mSelFolderOrDoc.getRoom();
        String folderPathForFilter = null;
        // A CMIS room or a null room filters by the CMIS workspace id rather than the raw room
        // value.
        if (ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom()) || mSelFolderOrDoc.getRoom() == null) {
            if (!IManageUtil.isImanage(mSelFolderOrDoc.getRoom())) {
                String cmisFolderPath = mSelFolderOrDoc.getCmisFolder();
                if (mSelFolderOrDoc.getFilename() != null && cmisFolderPath.endsWith(mSelFolderOrDoc.getFilename())) {
                    // A CMIS path that ends with the file name is cut back to its folder. For
                    // example, "/Shared/Reports/q1.pdf" with filename "q1.pdf" gives
                    // "/Shared/Reports".
                    folderPathForFilter = cmisFolderPath.substring(0, cmisFolderPath.lastIndexOf("/"));
                } else
                    folderPathForFilter = cmisFolderPath;
                workspaceIdForFilter = ValnoroSdkCmis.getWorkspaceCmisId(mSelFolderOrDoc.getRoom());
            } else {
                workspaceIdForFilter = ValnoroSdkCmis.getWorkspaceCmisId(mSelFolderOrDoc.getRoom());
                // iManage rooms always pass the parent folder id, whatever the path depth, and
                // keep folderPathForFilter null.
                parentId = mSelFolderOrDoc.getParentFolderId();
            }
        }
        // Last usage is recorded before the action runs, for every request code, including codes
        // the switch does not handle.
        ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), mSelFolderOrDoc.getGuid(), workspaceIdForFilter, parentId, folderPathForFilter);
        switch (code) {
            case 201:
                confirmOriginalFileDownload(mSelFolderOrDoc, mSelDocVersionJson);
                // Cleared after use, so a later 201 with no new version selected passes null and
                // downloads the current original.
                mSelDocVersionJson=null;
                break;
            case 203:
                showDialogForOpenOfflineFile(mSelFolderOrDoc);
                break;
            case 204:
                handleUploadNewVersion(mSelFolderOrDoc);
                break;
            case 202:
                openWith(mSelFolderOrDoc, null, this);
                break;
            case 205:
                OpenWithHelper mOpenWithHelper = new OpenWithHelper(mSellectedFoldersOrDocs, FolderAndDocumentListActivity.this, true);
                mOpenWithHelper.openWith();
                break;
        }
    }

    /**
     * Resolves the cached file path off the main thread, because getWorkspaceName may call the web
     * and cache API client.
     */
    private class FetchFileNameTask extends AsyncTask<Void, Void,String> {

        FolderOrDocument mDocument;
        public FetchFileNameTask(FolderOrDocument document) {
            mDocument = document;
        }

        @Override
        protected String doInBackground(Void... params) {
            String fetchedFile = getFilePathIfCached(mDocument);
            LogConfig.logCacheDoc(false, "FetchFileNameTask.doInBackground :: FILE TO OPEN : " + fetchedFile);
            return fetchedFile;
        }

        @Override
        protected void onPostExecute(String fileToOpen){
            // A null or empty path opens nothing and shows no message.
            if(!TextUtils.isEmpty(fileToOpen)){
                openOfflineFile(mDocument, fileToOpen);
            }
            super.onPostExecute(fileToOpen);
        }
    }

    private void showDialogForOpenOfflineFile(final FolderOrDocument document){
        new AlertDialog.Builder(this).setTitle(R.string.open_secure_file_title).
                setMessage(getString(R.string.open_secure_file_message)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When copying out of the app is blocked, the document is handed to openWith
                // instead of resolving a local path.
                if (GDUtils.isGoodBlockCopyFromApp(FolderAndDocumentListActivity.this)){
                    openWith(document, null,FolderAndDocumentListActivity.this);
                }
                else {
                    // Starts a new lookup only when none is running, so repeated taps do not queue
                    // duplicate fetches.
                    if (mFetchFileTask == null || AsyncTask.Status.RUNNING != mFetchFileTask.getStatus()) {
                        mFetchFileTask = new FetchFileNameTask(document);
                        mFetchFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }).setNegativeButton(this.getString(R.string.no), null).show();
    }

    @Override
    public void WifiStateChanged(boolean isWifiConnected, boolean hasToRefreshByWifi){
        // A Wi-Fi change only redraws the current rows; no data is reloaded.
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private void openOfflineFile(FolderOrDocument selFolderOrDoc, String filePathToOpen) {
        // Cleared so that the next confirmation can start a new FetchFileNameTask.
        mFetchFileTask = null;
        mFilePath = filePathToOpen;
        mSelFolderOrDoc = selFolderOrDoc;
        File file =new File(mFilePath);
        // A file already on disk is opened directly. Otherwise a cached item goes through
        // openWith, and anything else is copied first by CopyOriginalFileTask.
        if ( file.exists()) {
            OpenOriginalFile(mFilePath);
        } else if (mSelFolderOrDoc.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
            openWith(mSelFolderOrDoc, null, this);
        } else {
            final CopyOriginalFileTask task = new CopyOriginalFileTask(mSelFolderOrDoc, mFilePath);
            executeCopyTaskInPool(task);
        }
    }

    private String getFilePathIfCached(FolderOrDocument folderOrDocument){
         return SecureStorageManager.getDocumentPath(this, getWorkspaceName(folderOrDocument), folderOrDocument);
    }

    private String getWorkspaceName(FolderOrDocument mSelFolderOrDoc) {
        return getWorkspaceName(mSelFolderOrDoc, this, getAccount());
    }

    public static String getWorkspaceName(FolderOrDocument mSelFolderOrDoc, Context mCtx, Account account) {
        // A null room or room "0" maps to "exchange". Other rooms return null when the workspace
        // info is missing or the SDK call fails.
        if(mSelFolderOrDoc.getRoom() == null || (mSelFolderOrDoc.getRoom()!= null && mSelFolderOrDoc.getRoom().equals("0")))
            return "exchange";
        else {
            try {
                WorkspaceInfoJson wJ =  ValnoRoComponentManager.getValnoRoApiManager(mCtx, account).getWebAndCacheApiClient().getWorkspaceInfo(mSelFolderOrDoc.getRoom());
                if (wJ == null)
                    return null;
                return wJ.getName();
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        }
    }
    /**
     * Asks the user if he/she would like to download the original file (secure file) and
     * then download the file in case it is agreed upon from the workspace.
     *
     * @param fileToDownload
     */
    private boolean confirmOriginalFileDownload(final FolderOrDocument fileToDownload, final  DocumentVersionJson documentVersionJson) {

        // The flag is set to true only inside the Download handler, which runs after show() has
        // already returned.
        mDownloadAlertDialogStatus = false;
        mFetchFileTask = null;
        // setCancelable(false) means the dialog can only be closed through Cancel or Download.
        new AlertDialog.Builder(FolderAndDocumentListActivity.this).setMessage(getResources().getString(R.string.downloadmessage)).setTitle(getResources().getString(R.string.secure_transfer_mode)).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish the activity if no workspaces are loaded and this is not exchange
            	if (ValnoroSingleton.getAllWorkspaces() == null && !isExchange(mWorkspace)) {
                    finish();
                }
            }
        }).setCancelable(false).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (fileToDownload != null) {
                    // When GDUtils reports copy-from-app blocked, the document goes to openWith
                    // instead of being downloaded.
                    if (GDUtils.isGoodBlockCopyFromApp(FolderAndDocumentListActivity.this)) {
                        FolderAndDocumentListActivity.openWith(fileToDownload, documentVersionJson,FolderAndDocumentListActivity.this);
                        return;
                    }
                    // A non-current version is fetched by version uuid into the same document
                    // path. A null or current version falls through to the original-file download.
                    if (documentVersionJson != null &&  !documentVersionJson.isIsCurrentVersion()) {
                        String  workspaceName = getWorkspaceName(fileToDownload, FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());
                        String filePath = SecureStorageManager.getDocumentPath(FolderAndDocumentListActivity.this, workspaceName, fileToDownload);
                        new DownloadPreviousVersionFileTask(FolderAndDocumentListActivity.this, (WDFile) fileToDownload, documentVersionJson .getVersionUuid(), DownloadTypes.ORIGINAL, filePath, getValnoRoAPIClient(), mProgressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mDownloadAlertDialogStatus = true;
                    }
                    else if(mDownloadOriginalFileTask == null || mDownloadOriginalFileTask.getStatus() != AsyncTask.Status.RUNNING){
                        mDownloadOriginalFileTask = new DownloadOriginalFileTask(fileToDownload, false, mProgressDialog, FolderAndDocumentListActivity.this, getValnoRoAPIClient(), isExchange(mWorkspace));
                        mDownloadOriginalFileTask.execute();
                        mDownloadAlertDialogStatus = true;
                    }
                }
            }
        }).show();
        return mDownloadAlertDialogStatus;
    }

    /**
     * Starts an intent which allows the user to browse through the filesystem and select
     * a file and then upload the file as a new version of the file currently being viewed.
     *
     * @param doc the document representing the file for which a new version is being uploaded
     */
    private void handleUploadNewVersion(FolderOrDocument doc) {
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.addCategory(Intent.CATEGORY_OPENABLE);
        target.putExtra("CONTENT_TYPE", "*/*");
        target.setType("*/*");
        // Shows an error and stops when no installed app can answer ACTION_GET_CONTENT, so the
        // chooser is never opened empty.
        if(!ValnoroUtils.isIntentAvailable(FolderAndDocumentListActivity.this , target)){
            CommonExceptionHandler.showMessageDialog(this, getString(R.string.error_title), getString(R.string.no_file_selection_apps));
            return;
        }
        final Intent intent = Intent.createChooser(target, this.getString(R.string.upload_file_menu_title));
        startActivityForResult(intent, UPLOAD_NEW_VERSION_OF_FILE);
    }

    /**
     * Starts a new instance of the activity.
     *
     */
    public static void startActivity(Context packageContext, String workspace, String folder, String workspaceFolderGuid, String fileFullName
                                     ,String folderPath, FolderOrDocument fileOrFolder, UserDataJson userDataJson, boolean refresh, boolean returnResultFromActivity) {
        startActivity(packageContext, workspace, folder, workspaceFolderGuid, fileFullName, folderPath,
                fileOrFolder, userDataJson, refresh, returnResultFromActivity, null);
    }

    public static void startActivity(Context packageContext, String workspace, String folder, String workspaceFolderGuid, String fileFullName, String folderPath, FolderOrDocument fileOrFolder, UserDataJson userDataJson, boolean refresh, boolean returnResultFromActivity, String capabilities){
        startActivity(packageContext, workspace, folder, workspaceFolderGuid, fileFullName,
                folderPath, fileOrFolder, userDataJson, refresh, returnResultFromActivity, capabilities, null, null);
    }
    public static void startActivity(Context packageContext, String workspace, String folder, String workspaceFolderGuid, String fileFullName, String folderPath, FolderOrDocument fileOrFolder, UserDataJson userDataJson, boolean refresh, boolean returnResultFromActivity, String capabilities,  String cmisFolder, String folderGuid){
        startActivity(packageContext, workspace, folder, workspaceFolderGuid, fileFullName, folderPath, fileOrFolder, userDataJson, refresh, returnResultFromActivity, capabilities,  cmisFolder,null, folderGuid, null );

    }

    public static void startActivity(Context packageContext, String workspace, String folder, String workspaceFolderGuid, String fileFullName, String folderPath, FolderOrDocument fileOrFolder, UserDataJson userDataJson, boolean refresh, boolean returnResultFromActivity, String capabilities,  String cmisFolder, String connectorUuid, String folderGuid) {
        startActivity(packageContext, workspace, folder, workspaceFolderGuid, fileFullName, folderPath, fileOrFolder, userDataJson, refresh, returnResultFromActivity, capabilities,  cmisFolder,connectorUuid, folderGuid, null );
    }

    /**
     * Extras are added only when their values are present. cmis_folder is added only for CMIS
     * workspaces, and workspacefolder only when non-empty.
     */
    public static void startActivity(Context packageContext, String workspace, String folder, String workspaceFolderGuid, String fileFullName, String folderPath, FolderOrDocument fileOrFolder, UserDataJson userDataJson, boolean refresh, boolean returnResultFromActivity, String capabilities,  String cmisFolder, String connectorUuid, String folderGuid, String dropboxUserFolder) {
        Intent intent = new Intent(packageContext, FolderAndDocumentListActivity.class);
        if(userDataJson != null)
            intent.putExtra("user_detail", userDataJson);
        if(!TextUtils.isEmpty(folderPath))
            intent.putExtra("back_stack_path", folderPath);
        if(fileOrFolder != null)
            intent.putExtra("document_detail", fileOrFolder);
        if(capabilities != null)
            intent.putExtra("folder_capabilities" , capabilities);
        if(cmisFolder != null && ValnoroSdkCmis.isWorkspaceCmis(workspace))
            intent.putExtra("cmis_folder" , cmisFolder);
        if(dropboxUserFolder != null)
            intent.putExtra("dropbox_user_folder", dropboxUserFolder);
        if(folderGuid != null)
            intent.putExtra("folder_guid", folderGuid);
        if(connectorUuid != null)
            intent.putExtra("connector_uuid", connectorUuid);
        intent.putExtra("workspace", workspace);
        if(!TextUtils.isEmpty(workspaceFolderGuid)){
            intent.putExtra("workspacefolder", workspaceFolderGuid);
        }
        intent.putExtra("force_refresh", refresh);
        intent.putExtra("folder", folder);
        intent.putExtra("title", fileFullName);
        // A result is requested with code 56 only when the caller is an Activity. Other contexts
        // start the activity plainly and ignore returnResultFromActivity.
        if (returnResultFromActivity && packageContext instanceof Activity)
            ((Activity)packageContext).startActivityForResult(intent, 56);
        else
            packageContext.startActivity(intent);
    }

    public static void startActivity(Context packageContext, String workspace, String folder, String workspaceFolderGuid, String fileFullName, String folderPath, FolderOrDocument fileOrFolder, UserDataJson userDataJson, boolean refresh) {
        startActivity(packageContext, workspace, folder, workspaceFolderGuid, fileFullName, folderPath, fileOrFolder, userDataJson, refresh, false);
    }

    public boolean stopRefreshProgress() {
        // Returns true only when a refresh item exists; the menu is then inflated again from
        // mMenu.
        if (mItem != null) {
            inflateMenu(mMenu);
            return true;
        }

        return false;
    }

    public ListView getListView(){
        return getBaseListView();
    }

    public boolean startRefreshProgress() {
        boolean isSerachRecords = false;
        if (mWorkspace == Constants.SEARCH_REQUEST) // for search requests mItem may be null
            isSerachRecords = true;
        // with advanced search, keep the current list shown
        if (!isInFilteredList() && (mItem != null || isSerachRecords) && !(isSerachRecords && ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) && ((getListAdapter() == null || getListAdapter().getCount() < 1) || isSerachRecords==true)) {
            // The list is swapped for the spinner only outside a filtered list. It also needs a
            // refresh item or a search, advanced search must be off for searches, and the list
            // must be empty unless this is a search.
            getListView().setVisibility(View.GONE);
            findViewById(R.id.loading_progress_view).setVisibility(View.VISIBLE);
        }
        if (mItem != null) {
            // Disabled so that refresh cannot be triggered again while one is in progress.
            mItem.setEnabled(false);
            return true;
        }

        return false;
    }
}
