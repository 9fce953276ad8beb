/*
 * Drives one collapsible section of the home page: it keeps the section's items, shows at most
 * five rows plus a footer that switches between more, less or all, and toggles the empty, progress
 * and list layouts. The constructor loads stored items, restores the sort direction from shared
 * preferences and binds itself to the list view; later, repopulateData swaps in fresh items and
 * refreshes title, sort icon and visibility. Row views are kept in mRows by guid so upload,
 * download and offline-cache progress can be painted onto a visible row in place. Item clicks and
 * context-menu picks are routed to the folder/document list activity helpers or to the
 * HomePageListener.
 */
package com.valnoro.android.adapter;

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.EmbeddedNotificationsListActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.async.RequestPermissionTask;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.upload.UploadTask;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.ExpandedListView;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class HomePageSectionBaseAdapter<T extends Serializable, U extends BaseJson> extends BaseAdapter implements HomePageSectionAdapterInterface<T, U> {
    /**
     * Above this many items the list is cut and a footer row is added; getMaxLines returns it.
     */
    private static final int MAX_LINES_WITHOUT_FOOTER = 5;
    /**
     * Set to null by cleanup, so every reader must treat null as zero items.
     */
    private List<T> mObjects;
    protected View mProgressView;
    protected View mMainView;
    protected HomePageActivity mActivity;
    protected ValnoRoAPIClient mApiClient;
    protected ValnoRoApiManager mApiManager;
    protected ExpandedListView mListView;
    protected View mListLayout;
    protected View mEmptyLayout;
    protected View mSectionLayout;
    protected LayoutInflater inflater;
    HomePageListener mHomePageListener;
    protected TextView mSectionTitleTextView;
    protected ImageView mSectionSortButtonImage;
    /**
     * Three states: TRUE shows every item with a show-less footer, FALSE shows five with a
     * show-more footer, null shows five with a show-all footer whose click calls showAll instead
     * of toggling.
     */
    private Boolean mIsExpanded;
    /**
     * Stays false until the first repopulateData that gets past its null checks.
     */
    private boolean mIsReady = false;
    protected boolean mFinishedWebLoad = false;
    /**
     * Row views keyed by file guid, so progress updates reach a row without a list refresh;
     * emptied whenever the data is replaced.
     */
    protected Map<String, View> mRows = new HashMap<>();
    /**
     * Guid and percent of the last download progress written, used to skip repeated identical
     * updates when the row shows no percent of its own.
     */
    protected String mLastDownloadProgressFileGuid = null;
    protected int mLastDownloadProgressPercentage = 0;
    /**
     * Only a default; the constructor overwrites it from the stored preference.
     */
    protected boolean mIsSortDescending = true;

    private WDMenuDialog mContextMenuDialog;

    protected WDMenuDialog getContextMenuDialog() {
        return mContextMenuDialog;
    }

    protected void setContextMenuDialog(WDMenuDialog dialog) {
        mContextMenuDialog = dialog;
    }

    private View.OnClickListener mContextMenuClickListener;

    protected View.OnClickListener getContextMenuClickListener() {
        return mContextMenuClickListener;
    }

    protected void setContextMenuClickListener(View.OnClickListener onClickListener) {
        mContextMenuClickListener = onClickListener;
    }

    public HomePageSectionBaseAdapter(ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, HomePageActivity activity, HomePageListener homePageListener, ExpandedListView listView,
                                      View progressView, View mainView, View listLayout, View emptyLayout,
                                      View sectionLayout, TextView sectionTitleTextView, ImageView sectionSortButtonImage, Boolean defaultIsShowAll) {
        mActivity = activity;
        mApiManager = apiManager;
        mApiClient = apiClient;
        mHomePageListener = homePageListener;
        // The preference holds the inverse flag (true means ascending), so a missing key gives
        // descending order.
        mIsSortDescending = !ValnoroSDKUtils.getSharedPreferences(mActivity).getBoolean(getSortPrefKey(), false);

        // Items must be in place before setAdapter below, because getCount reads them straight
        // away.
        mObjects = getObjectsFromLocal();
        mSectionTitleTextView = sectionTitleTextView;
        mSectionSortButtonImage = sectionSortButtonImage;
        // Needs mActivity and the sort button assigned first; the icon is set through
        // runOnUiThread.
        updateSortButtonImage();
        mSectionSortButtonImage.setTag(HomePageSectionBaseAdapter.this);
        mSectionSortButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortByDialog();
            }
        });
        updateSectionTitle();
        mProgressView = progressView;
        mMainView = mainView;
        mListLayout = listLayout;
        mEmptyLayout = emptyLayout;
        mSectionLayout = sectionLayout;
        mIsExpanded = defaultIsShowAll;
        mListView = listView;

        // By this point mObjects and mIsExpanded are set, so the first getCount call works.
        mListView.setAdapter(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onListItemClick((ListView) adapterView, view, position, id);
            }
        });

        // The inflater is taken from this adapter's activity; getView and the sort dialog both
        // use it.
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starting visibility only; showNoResults takes over once data arrives.
        sectionLayout.setVisibility(shouldHideSectionOnEmpty() ? View.GONE : View.VISIBLE);
    }

    protected void showNoResults() {
        // With fewer than two items there is nothing to reorder, so the sort button is hidden but
        // still takes up its space.
        mSectionSortButtonImage.setVisibility(getNumObjects() < 2 ? View.INVISIBLE : View.VISIBLE);
        if (getNumObjects() == 0) {
            // Empty sections are either hidden whole or show the empty layout instead of the list,
            // as the subclass chooses.
            if (shouldHideSectionOnEmpty()) {
                mSectionLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mListLayout.setVisibility(View.GONE);
            }
        } else {
            mSectionLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mListLayout.setVisibility(View.VISIBLE);
        }
    }

    public void update() {
        update(false, false);
    }

    protected void repopulateData(List<T> listData, boolean showProgress){
        // After cleanup mObjects is null, so a late refresh is dropped here instead of failing.
        if(listData == null || mObjects == null){
            return;
        }
        mIsReady = true;
        // Cached row views belong to the old data and would get progress meant for other files.
        mRows.clear();
        mObjects.clear();
        // The same list object is refilled, not replaced.
        mObjects.addAll(listData);
        showHideSectionLoadingProgressView(false);
        notifyDataSetChanged();
        if(mHomePageListener != null){
            mHomePageListener.onRefreshDone();
        }
        notifyDataSetChanged();
        updateSortButtonImage();
        showNoResults();
        updateSectionTitle();
    }

    /**
     * Leaves the adapter unusable: counts read as zero and repopulateData does nothing from then
     * on.
     */
    public void cleanup(){
        if(mObjects != null) {
            mObjects.clear();
        }
        mObjects = null;
        mActivity = null;
    }

    /**
     * Footer layout follows the three states of mIsExpanded; getFooterViewId must use the same
     * branches so the click target is found in the inflated layout.
     */
    private int getFooterResourceId() {
        if (Boolean.TRUE.equals(mIsExpanded)) {
            return R.layout.home_page_footer_show_less_row_layout;
        } else if (Boolean.FALSE.equals(mIsExpanded)) {
            return R.layout.home_page_footer_show_more_row_layout;
        } else {
            return R.layout.home_page_footer_show_all_row_layout;
        }
    }

    private int getFooterViewId() {
        if (Boolean.TRUE.equals(mIsExpanded)) {
            return R.id.layoutShowLessFooter;
        } else if (Boolean.FALSE.equals(mIsExpanded)) {
            return R.id.layoutShowMoreFooter;
        } else {
            return R.id.layoutShowAllFooter;
        }
    }

    /**
     * Example with 8 items: collapsed or null gives 5 + 1 = 6 rows, expanded gives 8 + 1 = 9; with
     * 5 or fewer the count equals the item count and no footer exists.
     */
    @Override
    public int getCount() {
        int numObjects = getNumObjects();
        int maxLines = getMaxLines();
        if (numObjects <= maxLines) {
            return numObjects;
        }
        // True only when mIsExpanded is TRUE.
        if (mIsExpanded != null && !Boolean.FALSE.equals(mIsExpanded)) {
            return numObjects + 1;
        }
        return maxLines + 1;
    }

    /**
     * Null-safe item count, unlike getCount it never includes the footer.
     */
    protected int getNumObjects() {
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public Object getItem(int i) {
        return mObjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the last position with a footer is built here; every other position returns null.
        int count = getCount();
        if (position < count - 1) {
            return null;
        }
        // A count of five or less means getCount added no footer, so the last row is a data row.
        if (count <= getMaxLines()) {
            return null;
        }
        View footerRow = inflater.inflate(getFooterResourceId(), null);
        footerRow.findViewById(getFooterViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsExpanded != null) {
                    // Flips between TRUE and FALSE and redraws, so getCount changes between five
                    // and all rows.
                    mIsExpanded = Boolean.TRUE.equals(mIsExpanded) ? Boolean.FALSE : Boolean.TRUE;
                    notifyDataSetChanged();
                } else {
                    // A null state never toggles; the click goes to showAll instead.
                    showAll();
                }
            }
        });
        return footerRow;
    }

    @Override
    public int getMaxLines() {
        return MAX_LINES_WITHOUT_FOOTER;
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public boolean isFinishedWebLoad() {
        return mFinishedWebLoad;
    }

    protected Account getAccount() {
        return mApiClient.getAccount();
    }

    /**
     * roomId is not read; the clear runs on a one-item selection after the activity's selected
     * item is set.
     */
    private void handleClearOperation(FolderOrDocument fod, String roomId) {
        mActivity.setSelFolderOrDoc(fod);
        ArrayList<FolderOrDocument> selectedFolderOrDocuments = new ArrayList<>();
        selectedFolderOrDocuments.add(fod);
        FolderAndDocumentListActivity.handleClearOperation(mActivity, selectedFolderOrDocuments);
    }

    /**
     * id is the menu button that was pressed; every branch first records fod as the activity's
     * selection, and the open dialog is closed afterwards whichever branch ran.
     */
    protected void fodOnClick(final FolderOrDocument fod, int id, boolean isItemClick, String roomId) {
        switch (id) {
            case R.id.clear_shared_with_me_fod_row_menu_button:
                handleClearOperation(fod, roomId);
                break;
            case R.id.open_with_row_menu_button:
                mActivity.setSelFolderOrDoc(fod);
                // The open-with action waits on the storage write permission and goes through the
                // activity's permission check with this request code.
                mActivity.checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, 202);
                break;
            default:
                mActivity.setSelFolderOrDoc(fod);
                List<FolderOrDocument> list = new ArrayList<>();
                list.add(fod);
                // Any other menu id goes to the shared context-menu handler with a one-item list.
                FolderAndDocumentListActivity.fodContextMenuOnClick(mActivity,
                        getAccount(),
                        id, roomId, null, null, list, fod,
                        isItemClick, mActivity.getUserDetails(), false);
                break;
        }
        if (getContextMenuDialog() != null) {
            getContextMenuDialog().dismiss();
        }
    }

    /**
     * Folders open a folder list; documents pass through expiry, permission, web-only and offline
     * checks in that order, and the first failing check shows its message and stops.
     */
    protected void performItemClick(FolderOrDocument folderOrDocument) {
        if (folderOrDocument == null) return;
        String roomId;
        Integer folderId = null;
        String folderStr;

        String secondaryTitle = "";
        if (folderOrDocument.isFolder()) {
            // Workspaces open with their own id and capabilities
            if (folderOrDocument instanceof WDWorkspace) {
                WDWorkspace workspace = (WDWorkspace) folderOrDocument;
                FolderAndDocumentListActivity.startActivity(mActivity, workspace.getWorkspaceId(), null/*roomId*/, null, workspace.getName()/*workspaceName*/, null, null, mActivity.getUserDetails(), false, false, workspace.getWorkspaceCapabilities().toString());
            } else {
                //scenario where the folder is NOT from a Workspace
                roomId = folderOrDocument.getRoom();
                folderStr = folderOrDocument.getId().toString();
                // Any folder that is not a workspace must be a WDFolder, or this cast throws.
                WDFolder wdFolder =(WDFolder) folderOrDocument;
                Set<WorkspaceCapabilityType> folderCapabilities = wdFolder.getFolderCapabilities();
                // Null capabilities are passed as null, not as the string "null".
                FolderAndDocumentListActivity.startActivity(mActivity, roomId, folderStr, null, folderOrDocument.getName(), secondaryTitle, null, mActivity.getUserDetails(), false, false, folderCapabilities != null ? folderCapabilities.toString():null, wdFolder.getCmisFolder(), wdFolder.getGuid());
            }
        } else {
            String cmisFolderId = null;
            folderStr = folderOrDocument.getFullPath();
            // A parent id is used only when the path has a slash past index 1: "/a/b.pdf" has its
            // last slash at 2 and gives a parent id, "/b.pdf" has it at 0 and gives none.
            if (folderStr != null && folderStr.lastIndexOf("/") > 1) {
                folderId = folderOrDocument.getParentFolderId();
            }
            roomId = folderOrDocument.getRoom();
            // CMIS workspace rooms and documents with no room get a CMIS folder id and a rewritten
            // room id before usage is recorded.
            if (ValnoroSdkCmis.isWorkspaceCmis(folderOrDocument.getRoom()) || folderOrDocument.getRoom() == null) {
                // iManage rooms use the parent folder id and send no CMIS folder.
                if (folderOrDocument.getRoom() != null && IManageUtil.isImanage(folderOrDocument.getRoom())) {
                    folderId = folderOrDocument.getParentFolderId();
                    cmisFolderId = null;
                } else {
                    cmisFolderId = folderOrDocument.getCmisFolder();
                    // The CMIS folder value must not be null on this path; when it ends with the
                    // file name, the last segment is cut, so "a/b/doc.pdf" becomes "a/b".
                    if (cmisFolderId.endsWith(folderOrDocument.getFilename())) {
                        cmisFolderId = cmisFolderId.substring(0, cmisFolderId.lastIndexOf("/"));
                    }
                }
                roomId = ValnoroSdkCmis.getWorkspaceCmisId(folderOrDocument.getRoom());
            }
            // Usage is recorded before the permission checks, so it is recorded even when the
            // document is then refused.
            ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(),
                    folderOrDocument.getGuid(),
                    roomId,
                    folderId,
                    cmisFolderId);

            // An expired document asks for a time extension instead of opening.
            if (FolderAndDocumentListAdapter.isExpiredDoc(folderOrDocument)) {
                EmbeddedNotificationsListActivity.requestPermission(mActivity, mActivity.getValnoRoAPIClient().getAccount(),
                        RequestPermissionTask.PermissionType.DOCUMENT,
                        PermissionRequestTypeExternalInterface.TIME_EXTENSION,
                        folderOrDocument.getGuid(),folderOrDocument.getFolder(), mActivity.getString(R.string.document_no_view_permission_on_device_msg_file));
                return;
            }

            // A permission with an expiration date in the past blocks viewing with a message.
            if (folderOrDocument.getPermissionsJson() != null && folderOrDocument.getPermissionsJson().getExpirationDate() != null && folderOrDocument.getPermissionsJson().getExpirationDate().before(new Date())) {
                CommonExceptionHandler.showMessageDialog(mActivity, mActivity.getString(R.string.view_document), mActivity.getString(R.string.document_no_view_permission_msg));
                return;
            }

            // Documents marked spotlight can only be viewed on the web.
            if (folderOrDocument.getPermissionsJson() != null && folderOrDocument.getPermissionsJson().getSpotlight()) {
                CommonExceptionHandler.showMessageDialog(mActivity, mActivity.getString(R.string.view_document), mActivity.getString(R.string.document_view_on_web_only));
                return;
            }

            if (folderOrDocument.isViewable() || folderOrDocument.canDownloadOriginal() || folderOrDocument.isBeforeConversionOnDemand() || folderOrDocument.isViewableInSmartOffice()) {
                // Offline, only a fully cached document that may be saved for offline is opened; a
                // partly cached one and an uncached or non-offline one each get their own error.
                if (!NetworkHelper.isDataNetworkAvailable(mActivity)) {
                    FolderOrDocument.CacheStatus cacheStatus = folderOrDocument.getCacheStatus();
                    if (FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) || FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus)) {
                        CommonExceptionHandler.handleError(mActivity, ResultCode.DOCUMENT_CACHED_PARTIAL, null);
                    } else if (FolderOrDocument.CacheStatus.NOT_CACHED.equals(cacheStatus) || !folderOrDocument.canSaveForOffline()) {
                        CommonExceptionHandler.handleError(mActivity, ResultCode.DOCUMENT_NOT_FOR_OFFLINE, null);
                    } else {
                        mHomePageListener.onHandleViewOrDownloadDocumentWifiCheck(folderOrDocument);
                    }
                } else {
                    mHomePageListener.onHandleViewOrDownloadDocumentWifiCheck(folderOrDocument);
                }
            } else {
                // None of the view or download rights are held, so the user is offered a
                // permission request.
                CommonExceptionHandler.showRequestPermissionDialog(mActivity, null, false, folderOrDocument.getGuid(), null, null, mActivity.getValnoRoAPIClient().getAccount());
            }
        }
    }

    /**
     * Returns the row that was updated, or null when no row for this guid is cached.
     */
    public View setRowViewUploadText(String guid, long currentStatus, long size) {
        if (mRows.containsKey(guid)) {
            View rawView = mRows.get(guid);
            ProgressBar progressBar = (ProgressBar) rawView.findViewById(R.id.saveForOfflineProgress);
            TextView location = (TextView) rawView.findViewById(R.id.location);
            location.setVisibility(View.GONE);
            // size must be nonzero, as long division by zero throws; 250 of 1000 bytes gives 25,
            // and the result is capped at 100.
            int progress = (int) (currentStatus * 100 / size);
            progress = Math.min(progress, 100);
            String displaySize = UploadTask.getUploadProgressText(mActivity, currentStatus, size);
            progressBar.setProgress(progress);
            setProgressText(rawView, displaySize, guid);
            // Once the upload is complete there is nothing left to cancel.
            if (currentStatus >= size) {
                rawView.findViewById(R.id.cancel_progress).setVisibility(View.GONE);
            }
            return rawView;
        } else {
            return null;
        }
    }

    private void setProgressText(View view, String text, String guid) {
        FolderAndDocumentListAdapter.setDownloadProgressText(mApiManager, mApiClient, mActivity, view, guid, text, false, "", null);
    }

    /**
     * Only rows whose description already holds the downloading status prefix are changed; others
     * are left as they are.
     */
    public void setRowViewDownloadText(String guid, int progress) {
        if (!mRows.containsKey(guid)) {
            return;
        }
        View rawView = mRows.get(guid);
        if (rawView != null) {
            TextView detailsTextView = (TextView) rawView.findViewById(R.id.description);
            if (detailsTextView.getText().toString().contains("|")) {// contains currently downloading status prefix
                rawView.findViewById(R.id.imgDownloadStatus).setVisibility(View.VISIBLE);
                ProgressBar progressBar = (ProgressBar) rawView.findViewById(R.id.saveForOfflineProgress);
                ImageView imgDownloadStatus = (ImageView) rawView.findViewById(R.id.imgDownloadStatus);
                progressBar.setVisibility(View.VISIBLE);
                TextView location = (TextView) rawView.findViewById(R.id.location);
                rawView.findViewById(R.id.saving_for_offline).setVisibility(View.GONE);
                // At 100% the bar is removed, the name's margins are reset, the status text is
                // cleared and the section reloads through update.
                if (progress == 100) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    progressBar.setVisibility(View.GONE);
                    imgDownloadStatus.setColorFilter(null);
                    ((TextView) rawView.findViewById(R.id.name)).setLayoutParams(params);
                    setProgressText(rawView, null, guid);
                    update(true, false);
                } else {
                    boolean alreadyUpdated = false;
                    Integer currentProgress = FolderAndDocumentListAdapter.getCurrentDownloadProgressPercentage(mActivity, rawView);
                    // Negative progress is shown as 0.
                    if (progress <= 0) {
                        progress = 0;
                    }
                    // A percent already on the row equal to or above the new one means this update
                    // is stale or repeated.
                    if (currentProgress != null && currentProgress >= progress) {
                        alreadyUpdated = true;
                    }
                    // With no percent readable from the row, the last value written is used
                    // instead; a stored 0 never counts as a match.
                    if (currentProgress == null && mLastDownloadProgressFileGuid != null && mLastDownloadProgressPercentage != 0) {
                        if (mLastDownloadProgressFileGuid.equals(guid) && mLastDownloadProgressPercentage == progress) {
                            alreadyUpdated = true;
                        }
                    }
                    if (!alreadyUpdated) {
                        // Kept in shared fields, so rows downloading at the same time replace each
                        // other's record.
                        mLastDownloadProgressFileGuid = guid;
                        mLastDownloadProgressPercentage = progress;
                        location.setVisibility(View.GONE);
                        progressBar.setProgress(progress);
                        setProgressText(rawView, mActivity.getString(R.string.downloading) + " " + progress + "%", mLastDownloadProgressFileGuid);
                    }
                }
            }
        }
    }

    /**
     * Passes the holder's views to the static overload; convertView is not read.
     */
    public void setCacheStatus(FolderOrDocument fod, FolderAndDocumentListAdapter.ViewHolder viewHolder, View convertView) {
        setCacheStatus(mActivity, this.mApiManager, this.mApiClient, fod, viewHolder.saveForOfflineProgress, viewHolder.btnCancelProgress, viewHolder.imgDwnloadStatus, viewHolder.saving_for_offline, viewHolder.details, viewHolder.detailsEllipsized, viewHolder.statusIconsLayout);
    }

    /**
     * Paints a row's offline-cache state: cached shows the saved icon, in progress or queued shows
     * a saving icon and status text, and any other state hides the whole indicator.
     */
    public static void setCacheStatus(AbstractBaseListActivity activity, ValnoRoApiManager apiManager, ValnoRoAPIClient apiClient, FolderOrDocument fod, ProgressBar saveForOfflineProgress, ImageView btnCancelButton, ImageView imgDownloadStatus, TextView textView, TextView details, TextView detailsEllipsized, LinearLayout statusIconsLayout) {
        FolderOrDocument.CacheStatus cacheStatus = fod.getCacheStatus();
        if (FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus)) {
            saveForOfflineProgress.setVisibility(View.GONE);
            btnCancelButton.setVisibility(View.GONE);
            setDownloadStatus(imgDownloadStatus, R.drawable.indication_saved, View.VISIBLE);
            textView.setVisibility(View.GONE);
            imgDownloadStatus.setColorFilter(null);
        } else if (FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) || FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus)) {
            // A queued item gets the queue icon, an active one the saving icon.
            int bg = FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus) ? R.drawable.indication_saving_queue : R.drawable.indication_saving;
            setDownloadStatus(imgDownloadStatus, bg, View.VISIBLE);
            if (fod.isFolder()) {
                // A folder shows saving only while background caching runs; otherwise it is shown
                // as saved.
                if (activity.getBackgroundUpdateManager().isCachingProcessActive()) {
                    setDownloadStatus(imgDownloadStatus, FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus) ? R.drawable.indication_saving_queue : R.drawable.indication_saving, View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    // When data transfer is restricted to Wi-Fi, the status reads suspended
                    // instead of saving.
                    String progressStatus = activity.getString(ValnoroUtils.shouldRestrictInternetDataTransfer(activity) ? R.string.suspended_no_wifi : R.string.saving_for_offline_dots);
                    // Text is rewritten only when it lacks this status or the separator, so
                    // repeated calls do not reset it.
                    if (!(textView.getText().toString().contains(progressStatus) && textView.getText().toString().contains("|"))) {
                        textView.setText("\u00A0|\u00A0" + progressStatus);
                    }
                } else {
                    setDownloadStatus(imgDownloadStatus, R.drawable.indication_saved, View.VISIBLE);
                    textView.setVisibility(View.GONE);
                }

            } else {
                // A document already showing download progress keeps that text instead of the
                // saving status.
                if (details.getText() != null && !details.getText().toString().contains(activity.getString(R.string.downloading))) {
                    // Forcing updates without Wi-Fi keeps the saving text even when transfer is
                    // restricted.
                    String progressStatus = activity.getString(ValnoroUtils.shouldRestrictInternetDataTransfer(activity) && !activity.getBackgroundUpdateManager().isForceUpdateNoWifi() ? R.string.suspended_no_wifi : R.string.saving_for_offline_dots);
                    if (!(details.getText().toString().contains(progressStatus))) {
                        FolderAndDocumentListAdapter.setDownloadProgressText(apiManager, apiClient, activity, details, detailsEllipsized, statusIconsLayout, fod.getGuid(), progressStatus, false, "", null);
                    }
                    statusIconsLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            saveForOfflineProgress.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            btnCancelButton.setVisibility(View.GONE);
            setDownloadStatus(imgDownloadStatus, R.drawable.indication_saving, View.GONE);
        }
    }

    private static void setDownloadStatus(ImageView imgDwnloadStatus, int bg, int visibility) {
        imgDwnloadStatus.setImageResource(bg);
        imgDwnloadStatus.setVisibility(visibility);
    }

    private void updateSortButtonImage() {
        // Posted to the UI thread, so this can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable may run after cleanup has cleared the activity.
                if (mActivity != null) {
                    mSectionSortButtonImage.setImageResource(mIsSortDescending ? R.drawable.wd_ic_sort_descending_black_24dp : R.drawable.wd_ic_sort_ascending_black_24dp);
                }
            }
        });
    }

    private void showSortByDialog() {
        // A Handler made on the click's thread, so the dialog is built after the current click is
        // handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog MenuDialog = new AlertDialog.Builder(mActivity).create();
                View view = inflater.inflate(R.layout.section_sort_dialog, null);
                MenuDialog.setView(view);
                MenuDialog.setCancelable(true);
                TextView sectionSortTitle = (TextView) view.findViewById(R.id.sectionSortTitle);
                TextView sectionSortDesc = (TextView) view.findViewById(R.id.sectionSortDesc);
                sectionSortTitle.setText(mActivity.getString(getSortSectionTitleResId()));
                setSortDescText(sectionSortDesc);
                RadioGroup radioGroup = ((RadioGroup) view.findViewById(R.id.radGroup1));
                RadioButton sortbydate_newest_oldest = (RadioButton) view.findViewById(R.id.sortbydate_newest_oldest);
                RadioButton sortbydate_oldest_newest = (RadioButton) view.findViewById(R.id.sortbydate_oldest_newest);
                // The current choice is checked before the listener is attached, so this setup
                // does not save a preference or close the dialog.
                if (mIsSortDescending) {
                    sortbydate_newest_oldest.setChecked(true);
                } else {
                    sortbydate_oldest_newest.setChecked(true);
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        switch (checkedId) {
                            case R.id.sortbydate_newest_oldest:
                                mIsSortDescending = true;
                                break;
                            case R.id.sortbydate_oldest_newest:
                                mIsSortDescending = false;
                                break;
                        }
                        // Saved inverted, to match the constructor's read; commit writes before
                        // the next step runs.
                        ValnoroSDKUtils.getSharedPreferences(mActivity).edit().putBoolean(getSortPrefKey(), !mIsSortDescending).commit();
                        updateSortButtonImage();
                        // Called after the flag and icon change, so the reordering sees the new
                        // direction.
                        updateAfterSort();
                        MenuDialog.dismiss();
                    }
                });
                MenuDialog.show();
            }
        });
    }

    /**
     * Colours only the inserted sort value within the formatted sentence.
     */
    private void setSortDescText(TextView sectionSortDesc) {
        String sortByRawText = mActivity.getString(R.string.home_page_section_sort_by);
        String sortValue = mActivity.getString(getSortSectionSortByResId());
        // The value's position is taken from the raw text's placeholder; if the raw text were
        // "Sorted by %1$s" with value "Date", start is 10 and end 14, which matches "Sorted by
        // Date".
        int start = sortByRawText.indexOf("%1$s");
        int length = sortValue.length();
        int end = start + length;
        String sortByText = mActivity.getString(R.string.home_page_section_sort_by, sortValue);
        Spannable word = new SpannableString(sortByText);
        // No placeholder, or a span running past the formatted text, leaves the text uncoloured.
        if (start > -1 && end <= sortByText.length()) {
            int pressed = mActivity.getResources().getColor(R.color.under_blue);
            ForegroundColorSpan fcs = new ForegroundColorSpan(pressed);
            word.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        sectionSortDesc.setText(word);
    }

    /**
     * Each workspace id is checked on its own; a failure for one is printed and the rest still
     * run.
     */
    protected static void ensureWorkspacesInDb(Context context, Account account, Set<String> requiredWorkspacesForEmailAttachments) {
         for (String workspaceId : requiredWorkspacesForEmailAttachments) {
            try {
                ValnoroUtils.ensureWorkspaceInDb(workspaceId, context, account);
            } catch (ValnoroSDKException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showHideSectionLoadingProgressView(boolean shouldShow) {
        mMainView.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Callbacks to the home page; repopulateData fires onRefreshDone, and document opens go
     * through onHandleViewOrDownloadDocumentWifiCheck.
     */
    public interface HomePageListener {
        public void onItemClicked();
        public void onShowAll(String tag, int expirationDays, boolean defaultShowAll);
        public void onRefreshDone();
        public void onHandleViewOrDownloadDocumentWifiCheck(FolderOrDocument folderOrDocument);
    }
}
