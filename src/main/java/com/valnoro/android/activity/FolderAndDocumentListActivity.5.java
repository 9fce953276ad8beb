package com.valnoro.android.activity;
import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.async.RequestPermissionTask;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.FolderOrDocument.CacheStatus;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.DocumentSearchBar;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;
import java.util.List;
import java.util.Set;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
        AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {


    protected static final Class<?> TAG = FolderAndDocumentListActivity.class;
    private FolderAndDocumentListAdapter mAdapter;
    private boolean isReloadOnLocalResume = false;
    //Result code of the fetch operation of the current activity.
    private ResultCode mFetchOpResultCode = ResultCode.UNKNOWN;
    private Context mContext;
    private DocumentVersionJson mSelDocVersionJson;
    private DocumentSearchBar mSearchView;
    private DocumentLinkHandler.LinkAction mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
    private FolderOrDocument mSelFolderOrDoc;
    private FolderOrDocument mLastSelectedFolderOrDoc = null;
    private boolean searchCollapsing = false;
    protected boolean mDownloadAlertDialogStatus;
    private String mWorkspace;
    private String mWorkspaceFolder;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // When advanced search is available and filter labels are listed, the rows are
        // SearchFilter values, not items. A click adds that filter's label to the search text and
        // never opens anything. Out-of-range positions are dropped.
        if(ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH)!=null && !invalidOriginatingFilterType()){
            if (shouldShowAdvancedSearchFilterLabels()) {
                SearchFilter[] searchFilterValues = getSearchFilterValues();
                if (position >= 0 && position < searchFilterValues.length) {
                    final SearchFilter item = searchFilterValues[position];
                    addLabelToSearchText(mContext, item);
                }
                return;
            }
        } else {
            // In every other case the search bar is collapsed before the click is handled.
            // searchCollapsing marks that collapse as caused by this click.
            if (mSearchView != null) {
                searchCollapsing = true;
                mSearchView.collapseView();
            }
        }


        // While items are loading, the adapter's last row is the loading indicator, so a count of
        // 1 means no real item is shown yet and there is nothing to open.
        if (this.mAdapter.isItemsLoading() && this.mAdapter.getCount() == 1) {
            return;
        }

        if (!this.mAdapter.isItemsLoading()) {
            if (position >= this.mAdapter.getCount()) {
                return;
            }
        } else {
            // With loading in progress, position count - 1 is the loading row and is ignored like
            // any position past the end.
            if (position >= this.mAdapter.getCount() - 1) {
                return;
            }
        }
        FolderOrDocument fod = (FolderOrDocument) getListAdapter().getItem(position);
        if (fod == null) {
            return;
        }
        // On API level 8 or lower with more than 200 rows, the adapter cache is cleared before
        // leaving and the list is flagged to reload on resume.
        if (Build.VERSION.SDK_INT <= 8 && mAdapter != null && mAdapter.getCount() > 200) {
            isReloadOnLocalResume = true;
            mAdapter.clearCache();
            mFetchOpResultCode = ResultCode.SUCCESS;
        }
        if (fod.isFolder()) {
            // mPendingStartActivity is set before each launch, so repeated taps start only one
            // child list.
            if (mPendingStartActivity) {
                return;
            }
            //Open the workspace
            if (fod instanceof WDWorkspace) {
                WDWorkspace workspace = (WDWorkspace) fod;
                mPendingStartActivity = true;
                FolderAndDocumentListActivity.startActivity(this, workspace.getWorkspaceId(), null, null,
                        workspace.getName(), null, null, mUserDetails, false, false,
                        workspace.getWorkspaceCapabilities().toString());
                return;
            } else if (hasDropboxSharedFolderId(fod)) {
                //Call for Adapter's onclick
                mAdapter.onClicked(this, v, fod);
                return;
            } else if (AbstractBaseListActivity.getFolderSelectionMode() == FolderSelectionMode.MOVE) {
                List<FolderOrDocument> folderList = (List<FolderOrDocument>) getFolderSelectionInputObject();
                for (FolderOrDocument itemObj : folderList) {
                    if (fod.getFolder().equalsIgnoreCase(itemObj.getFolder()) && fod.getName().equalsIgnoreCase(itemObj.getName())) {
                        return;
                    }
                }
            }

            //Show subFolders
            Set<WorkspaceCapabilityType> capabilities = ((WDFolder) fod).getFolderCapabilities();
            String workspaceCapabilitiesStr = capabilities == null ? null : capabilities.toString();
            mPendingStartActivity = true;
            FolderAndDocumentListActivity.startActivity(this, fod.getRoom(),
                    fod.getId().toString(), null, fod.getName(), "", null, mUserDetails, false, false,
                    workspaceCapabilitiesStr, ((WDFolder) fod).getCmisFolder(), ((WDFolder) fod).getGuid());
        }
        else {
            // In any folder-selection mode, document rows are inert.
            if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
                return;
            }
            //we can enter only if the doc has url or is in the local DB
            if (fod.getUrl() != null || fod.getCacheStatus() != CacheStatus.NOT_CACHED) {
                Integer folerIdToUpdateTime = null;
                //the parent folder is updated only when the path has a "/" after its first two characters
                if (fod.getFullPath() != null && fod.getFullPath().lastIndexOf("/") > 1) {
                    // For example, "/a.doc" gives lastIndexOf 0 and leaves no parent, while
                    // "/x/a.doc" gives 2 and records the parent folder id.
                    folerIdToUpdateTime = fod.getParentFolderId();
                }
                String workspaceId = fod.getRoom();
                String cmisFolderPathString = null;
                //if is cmis workspace
                if (ValnoroSdkCmis.isWorkspaceCmis(fod.getRoom()) || fod.getRoom() == null) {
                    //iManage workspaces get no cmis folder path
                    if (!IManageUtil.isImanage(fod.getRoom())) {
                        workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(fod.getRoom());
                        cmisFolderPathString = fod.getCmisFolder();
                        // Strips a trailing file name from the CMIS path. For example,
                        // "/x/y/doc.pdf" with file name "doc.pdf" becomes "/x/y".
                        if (cmisFolderPathString.endsWith(fod.getFilename()))
                            cmisFolderPathString = cmisFolderPathString.substring(0, cmisFolderPathString.lastIndexOf("/"));
                    } else {
                        workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(fod.getRoom());
                    }
                }
                // For an expired document, a time-extension permission request is sent and no
                // usage is recorded.
                if (FolderAndDocumentListAdapter.isExpiredDoc(fod)) {
                    EmbeddedNotificationsListActivity.requestPermission(this,
                            getValnoRoAPIClient().getAccount(),
                            RequestPermissionTask.PermissionType.DOCUMENT,
                            PermissionRequestTypeExternalInterface.TIME_EXTENSION,
                            fod.getGuid(),
                            fod.getFolder(),
                            getString(R.string.document_no_view_permission_on_device_msg_file));
                    return;
                }
                // Usage is recorded before the spotlight and permission checks, so it is recorded
                // even when viewing is then refused.
                ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), fod.getGuid(), workspaceId, folerIdToUpdateTime, cmisFolderPathString);
                if (fod.getPermissionsJson().getSpotlight()) {
                    CommonExceptionHandler.showMessageDialog(this, getString(R.string.view_document), getString(R.string.document_view_on_web_only));
                } else if (!fod.isViewable() && !fod.canDownloadOriginal() && !fod.isBeforeConversionOnDemand() && !fod.isViewableInSmartOffice()) {
                    WDLog.getLog().debug(TAG, "show Request Permission Dialog name =" + fod.getName() + " ,guid=" + fod.getGuid());
                    CommonExceptionHandler.showRequestPermissionDialog(this, null, false, fod.getGuid(), null, null,
                            getValnoRoAPIClient().getAccount());
                }
                else {
                    // With no data network, a document opens only if caching has finished and it
                    // may be saved for offline use. Caching in progress or pending gives a
                    // partial-cache error.
                    if (!NetworkHelper.isDataNetworkAvailable(this)) {
                        CacheStatus cacheStatus = fod.getCacheStatus();
                        if (CacheStatus.IN_PROGRESS.equals(cacheStatus) || CacheStatus.PENDING.equals(cacheStatus)) {
                            // document is still being cached
                            CommonExceptionHandler.handleError(this, ResultCode.DOCUMENT_CACHED_PARTIAL, null);
                        } else if (!CacheStatus.NOT_CACHED.equals(cacheStatus) && fod.canSaveForOffline()) {
                            handleViewOrDownloadDocument(fod, null, mUserDetails);
                        } else {
                            CommonExceptionHandler.handleError(this, ResultCode.DOCUMENT_NOT_FOR_OFFLINE, null);
                        }

                    } else {
                        handleViewOrDownloadDocument(fod, null, mUserDetails);
                    }

                }
            }
        }
    }

    /**
     * When the list has header or footer views, the wrapped adapter is returned, so items come
     * from the underlying adapter.
     */
    public ListAdapter getListAdapter() {
        final ListAdapter adapter = this.getListView().getAdapter();
        return (adapter instanceof HeaderViewListAdapter) ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }


    /**
     * Entry point for opening a document from the list. When data transfer is restricted, a
     * network is available and the document is not fully cached, a warning is shown instead. In
     * that case, true means only that the dialog was posted.
     */
    private boolean handleViewOrDownloadDocument(FolderOrDocument fod, DocumentVersionJson docVerJson, UserDataJson userDetails) {

        // check if the user wants to download  and not on wifi - show a warning
        if (ValnoroUtils.shouldRestrictInternetDataTransfer(this) && NetworkHelper.isDataNetworkAvailable(this) && fod.getCacheStatus() != CacheStatus.AVAILABLE_IN_CACHE) {
            String title = getString(R.string.no_wifi_dialog_title);
            // If the OS itself restricts background data, the dialog has only Cancel and the
            // document cannot be opened from it.
            boolean IsOsRestricted = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);
            String message = getString(IsOsRestricted ? R.string.no_wifi_view_action_dialog_os_text : R.string.no_wifi_view_action_dialog_text);
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setTitle(title).setCancelable(false).
                    setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    }).create();
            if (!IsOsRestricted) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goes straight to the six-argument overload, so the warning is not shown
                        // a second time.
                        handleViewOrDownloadDocument(fod, docVerJson, userDetails, null, null, false);
                    }
                });
            }

            dialog.setCancelable(false);
            dialog.show();
            return true;
        } else {
            return handleViewOrDownloadDocument(fod, docVerJson, userDetails, null, null, false);
        }
    }

    /**
     * Comment JSON, reply flag and video-streaming flag pass through unchanged.
     * disableVideoStreaming is later unboxed, so callers must not pass null.
     */
    private boolean handleViewOrDownloadDocument(FolderOrDocument fod, DocumentVersionJson docVerJson, UserDataJson userDetails, String commentJsonStr, Boolean linkOpenedForReplyNotification, Boolean disableVideoStreaming) {

        return checkPinRequirementAndProceed(fod, docVerJson, userDetails, commentJsonStr, linkOpenedForReplyNotification, disableVideoStreaming);
    }

    private boolean checkPinRequirementAndProceed(final FolderOrDocument fod, DocumentVersionJson docVerJson, UserDataJson userDetails, String commentJsonStr, Boolean linkOpenedForReplyNotification, Boolean disableVideoStreaming) {

        // A changed account is only logged here and does not stop the open.
        if (isAccountChanged()) {
            WDLog.getLog().debug(TAG, "checkPinRequirementAndProceed   curr="
                    + getValnoRoAPIClient().getAccount().name
                    + " ,new account" + ValnoRoAccountManager.getActiveAccount(this).name);
        }

        // A document that is still uploading cannot be opened. It is kept as the last selection
        // and true is returned.
        if (UploadManager.getUploadManager(this).isDocumentBeingUploaded(fod.getGuid())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = getString(R.string.so_upload_currently_uploading_msg);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {     // nothing to do
                }
            });
            builder.show();
            mLastSelectedFolderOrDoc = fod;
            return true;
        }

        // mLastSelectedFolderOrDoc holds the document only while a blocking dialog is shown, and
        // is cleared before a normal open.
        if (pinRequiredAndPostDialog(this, fod)) {
            mLastSelectedFolderOrDoc = fod;
            return true;
        } else {
            mLastSelectedFolderOrDoc = null;
        }


        return viewOrDownloadDocument(fod, docVerJson, userDetails, commentJsonStr, linkOpenedForReplyNotification, disableVideoStreaming);
    }

    private static boolean pinRequiredAndPostDialog(final FolderAndDocumentListActivity activity, final FolderOrDocument foldorDoc) {
        boolean postDialog = false;
        // The passcode prompt appears only when abilities are loaded, the document requires a PIN,
        // the device is not under MDM and no passcode is set. OK starts PINLockActivity with
        // request code 0.
        if (ValnoroSingleton.abilities != null && foldorDoc.getPermissionsJson() != null
                && foldorDoc.getPermissionsJson().isPinRequired()
                && !ValnoroSDKUtils.isMDMEnvironment(activity)
                && !ValnoRoAccountManager.isPasscodeSet(activity)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = activity.getString(R.string.passcode_required_message);
            String title = activity.getString(R.string.view_document_error_passcode_required);
            builder.setMessage(message).setTitle(title).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PINLockActivity.startActivityForResult(activity, 0, true);

                }
            }).setNegativeButton(activity.getString(R.string.dismiss), null).show();
            postDialog = true;
        }
        return postDialog;

    }


    /**
     * Carries out the actual view, edit or download. Returns false only when a download of the
     * original is requested for an uncached document, or an uncached or cached copy is saved
     * through a permission request. Every other handled path returns true.
     */
    private boolean viewOrDownloadDocument(FolderOrDocument fod, DocumentVersionJson docVerJson, UserDataJson userDetails, String commentJsonStr, Boolean linkOpenedForReplyNotification, Boolean disableVideoStreaming) {

        boolean result = false;
        WorkspaceInfoJson rootInfoJson = getWorkspaceInfoFromFod(fod);
        WDFolder parent = null;
        // Parent lookup uses the cache-only client. On failure parent stays null and the
        // permission checks run without it.
        if (fod.getParentFolderId() != null) {
            try {
                FolderJson parentFolder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(fod.getRoom(), fod.getParentFolderId().toString());
                parent = new WDFolder(parentFolder);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        boolean hasPermissionToView = isActionAllowed(fod, ItemActionType.EDITSMARTOFFICE, rootInfoJson, parent);
        // The link action applies once. It is reset to VIEW, so the next open is a plain view.
        if (mFileLinkAction == DocumentLinkHandler.LinkAction.DOWNLOAD && fod.canDownloadOriginal()) {
            mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
            mSelFolderOrDoc = fod;
            mDownloadAlertDialogStatus = true;
            // Request code 202 downloads the original after the storage permission check. 201
            // fetches an uncached copy and 203 uses the cached copy.
            checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, 202);
            return true;
        } else if (mFileLinkAction == DocumentLinkHandler.LinkAction.EDIT) {
            mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
            mSelFolderOrDoc = fod;
            // EDIT without SmartOffice edit permission falls through to normal viewing.
            if (hasPermissionToView) {
                Intent intent = new Intent(this, OfficeOnlineActivity.class);
                intent.putExtra("doc4edit", mSelFolderOrDoc);
                startActivityForResult(intent, OFFICE_ONLINE);
                return true;
            }
        }

        // Images and videos go to the built-in viewer unless the Good policy blocks copying from
        // the app.
        boolean isExternalViewer = (fod.isViewableImage() || fod.isViewableVideo()) && !GDUtils.isGoodBlockCopyFromApp(this);
        if (fod.isViewable() || isExternalViewer) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                // Viewers run in their own document tasks, so only a list with more than one task
                // is scanned. If a viewer for the same guid already exists, it is brought to the
                // front instead of launching another.
                if (tasks.size() > 1) {
                    for (ActivityManager.AppTask task : tasks) {
                        final String contents = task.getTaskInfo().baseIntent.toString();
                        if (contents.contains("ViewerActivity")) {
                            Object obj = task.getTaskInfo().baseIntent.getExtras().get("document_detail");
                            WDFile wDFile = (WDFile) obj;
                            String guid = wDFile.getGuid();
                            if (fod.getGuid().equals(guid)) {
                                task.moveToFront();
                                return true;
                            }
                        }
                    }
                }
            }

            if (commentJsonStr != null) {
                updateDocumentInfoAndShowComments(this, mUserDetails, this.getValnoRoAPIClient().getAccount(), mWorkspace, mWorkspaceFolder, fod, commentJsonStr, linkOpenedForReplyNotification, docVerJson);
            } else if (fod.canSpotlight()) {
                Toast.makeText(this, getString(R.string.external_repository_user_dont_have_permissions), Toast.LENGTH_LONG).show();
                return true;
            } else {
                boolean isDocCached = fod.getCacheStatus() == CacheStatus.AVAILABLE_IN_CACHE;
                // Streaming is used only for uncached, non-audio video when streaming is not
                // disabled and the server supports it.
                if (!isDocCached && fod.isViewableVideo() && !disableVideoStreaming && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORT_VIDEO_STREAMING) != null && !fod.isViewableAudio()) {
                    VideoActivity.startVideo(fod, this, getAccount(), null, false, docVerJson, userDetails, commentJsonStr, linkOpenedForReplyNotification);
                } else {
                    Intent intent = new Intent(this, HandsetViewerActivity.class);
                    intent.putExtra("guid", fod.getGuid());
                    intent.putExtra("document-name", fod.getName());
                    if (docVerJson != null) {
                        intent.putExtra("document_version", docVerJson);
                    }
                    intent.putExtra("user_detail", userDetails);
                    intent.putExtra("document_detail", fod);
                    // The workspace extra is mWorkspaceFolder when mWorkspace is null, otherwise
                    // the item's own room in a filtered list, otherwise mWorkspace.
                    intent.putExtra("workspace", mWorkspace != null ? isInFilteredList() ? fod.getRoom() : mWorkspace : mWorkspaceFolder);
                    if (commentJsonStr != null) {
                        intent.putExtra("document_link_comments", commentJsonStr);
                        intent.putExtra("document_link_comments_reply", linkOpenedForReplyNotification);
                    }
                    // Each viewer opens as a separate task, which is what the task scan above
                    // relies on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    startActivityForResult(intent, 5123);
                }

            }

            if (mWorkspace != Constants.SEARCH_REQUEST && ValnoroSingleton.getAllWorkspaces() == null && !isExchange(mWorkspace)) {
                finish();
            }
            result = true;

        } else { //not Viewable
            // A null conversion status counts as neither started nor completed. "COMPLETED" counts
            // as both, so only a started but unfinished conversion enters the next branch.
            boolean showOpenWebView = fod.getPdfConversionStatus() != null ? "COMPLETED".compareToIgnoreCase(fod.getPdfConversionStatus()) == 0 : false;
            boolean isPDFConversionStarted = fod.getPdfConversionStatus() != null ? "NOT_INITIATED".compareToIgnoreCase(fod.getPdfConversionStatus()) != 0 : false;
            if (isPDFConversionStarted && !showOpenWebView) {
                mSelFolderOrDoc = fod;
                if (!showOpenWebView && isActionAllowed(fod, ItemActionType.OPENWITH, rootInfoJson, parent)) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.fail_open_message)
                            .setPositiveButton(R.string.fail_open_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, 202);
                                }

                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(false).show();

                } else if (NetworkHelper.isDataNetworkAvailable(this, true) && hasPermissionToView) {
                    Intent intent = new Intent(this, OfficeOnlineActivity.class);
                    intent.putExtra("doc4edit", fod);
                    startActivityForResult(intent, OFFICE_ONLINE);
                } else {
                    Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.fail_open_notification), Toast.LENGTH_LONG).show();
                }
                result = true;
            } else if (fod.canDownloadOriginal()) {

                // Opening in other apps is denied only when the organization policy explicitly
                // sets it to false. A missing policy or value allows it.
                if (mUserDetails.getOrganizationPolicyJson() != null && mUserDetails.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps() != null && !mUserDetails.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps()) {
                    CommonExceptionHandler.showMessageDialog(this, getString(R.string.error_title), getString(R.string.denydownloadmessage));
                    result = true;
                } else {

                    mSelFolderOrDoc = fod;
                    boolean isDocCached = fod.getCacheStatus() == CacheStatus.AVAILABLE_IN_CACHE;
                    if (isDocCached) {
                        checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, 203);
                    } else {
                        mSelDocVersionJson = docVerJson;
                        checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, 201);
                    }
                    result = false;
                }
            } else { //non-viewable, non-downloadable
                // A document that is neither viewable nor downloadable is reported as handled
                // without any action.
                result = true;
            }
        }
        return result;
    }
}
