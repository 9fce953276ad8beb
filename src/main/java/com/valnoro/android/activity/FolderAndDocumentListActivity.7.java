package com.valnoro.android.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.async.PausableTaskInterface;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.DocumentSearchBar;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
        AbsListView.OnScrollListener,
        GDStateListener, WifiReceiver.WifiStateReceiverListener {

    protected static final Class TAG = FolderAndDocumentListActivity.class;

    private FolderAndDocumentListAdapter mAdapter;

    private boolean hasRequestMessageBeenShown = false;
    private boolean refreshCompleted = false;
    private boolean searchExpanded = false;
    private boolean showedNetworkErrorDialogIfStructureNotInCache = false;

    private String mWorkspace;
    private String mFolder;

    private DocumentSearchBar mSearchView;
    private PausableTaskInterface mDownloadOriginalFileTask;
    private WorkspaceInfoJson mWorkspaceInfo;

    private boolean mFolderMarkedForOffline;
    private String mFolderCapabilities;
    private boolean mRefreshingList = false;

    private boolean refreshDisabled;

    private Context mContext;

    private WifiReceiver mWifiReciever;

    @Override
    public void onRefreshStart(boolean isSwipe) {
        // While refresh is disabled nothing is loaded; the else branch only stops a swipe spinner
        // that may already be showing.
        if (!refreshDisabled) {
            // Shared by the cache-update task below, which stamps "updatedTime" in this format and
            // shows it again when offline.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");

            //we update the server connection flag
            isServerReachable=NetworkHelper.isDataNetworkAvailable(this, true);

            final SharedPreferences pref = getApplicationContext().getSharedPreferences("LocationPrefs", MODE_PRIVATE);

            // The list load and the cache update run as two independent tasks, each on its own new
            // fixed thread pool, so neither waits for the other.
            new AsyncTask<Void, Void, Void>() {

                boolean errorOccurred = false;
                private List<FolderOrDocument> data;

                @Override
                protected void onPreExecute() {
                    // A swipe refresh keeps its own spinner and a filtered list stays visible;
                    // only a plain refresh swaps the list for the full-screen loading view.
                    if (!isSwipeRefreshProgress() && !isInFilteredList()) {
                        getListView().setVisibility(View.GONE);
                        findViewById(R.id.loading_progress_view).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected Void doInBackground(Void... i) {
                    // Set on the worker thread and cleared in onPostExecute, so it is true for the
                    // whole time the adapter is fetching.
                    mRefreshingList = true;

                    try {
                        FolderAndDocumentList folderAndDocumentList = mAdapter.refreshList(null);
                        // A permission-denied or action-not-allowed answer is treated as an error
                        // and clears mFolder, so the permission dialog later receives an empty
                        // folder.
                        if (ResultCode.PERMISSION_DENIED.equals(mAdapter.getServerErrorCode()) || ResultCode.ACTION_NOT_ALLOWED.equals(mAdapter.getServerErrorCode())) {
                            errorOccurred = true;
                            mFolder = "";
                        }

                        if (folderAndDocumentList != null) {
                            data = folderAndDocumentList.getItems();
                        } else if (!mFolderMarkedForOffline && !NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
                            throw new ValnoroSDKCommunicationErrorException();
                        }
                    } catch (Exception e) {
                        errorOccurred = true;
                        WDLog.getLog().printStackTrace(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void nothing) {
                    mRefreshingList = false;

                    findViewById(R.id.loading_progress_view).setVisibility(View.GONE);
                    if ((ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) && inSearchMode() && !invalidOriginatingFilterType()) {
                        View view = findViewById(R.id.lay_empty_search);
                        if(view != null)
                            view.setVisibility(View.GONE);
                    }
                    hideRefreshProgress(!NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this));
                    getListView().setVisibility(View.VISIBLE);
                    if (mAdapter != null && !errorOccurred) {
                        mAdapter.repopulate(data);
                    } else {
                        // The offline "no content" dialog appears at most once per activity
                        // instance and only when nothing was loaded.
                        if (!showedNetworkErrorDialogIfStructureNotInCache && data == null && !NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
                            showedNetworkErrorDialogIfStructureNotInCache = true;
                            AlertDialog alertDialog = CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, getString(R.string.offline_no_content_in_ws_title), getString(R.string.offline_no_content_in_ws), !isInRoot());
                            // Outside the root it cannot be dismissed by cancelling.
                            if (!isInRoot()) {
                                alertDialog.setCancelable(false);
                            }
                        } else if (NetworkHelper.isDataNetworkAvailable(mContext)) {
                            try {
                                String workspaceId = mWorkspace;
                                // Links flagged as CMIS ask for permission on "/transient/"
                                // instead of the current workspace.
                                if (getIntent().getBooleanExtra("link_is_link_cmis", false))
                                    workspaceId = "/transient/";
                                CommonExceptionHandler.showRequestPermissionDialog(FolderAndDocumentListActivity.this, null, true, null, workspaceId, mFolder, getAccount());
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                    }
                }
            }.executeOnExecutor(Executors.newFixedThreadPool(Util.MAX_TOTAL_THREAD_POOL_ALLOWED.intValue()), new Void[0]);


            /**Cache updates**/
            new AsyncTask<Void, Void, Integer>() {
                int mFilesCount = 0;
                private String mUpdateText;
                // The bar starts with LENGTH_INDEFINITE; only a reachable server shortens it to
                // 15000 ms, so the offline "last sync" message stays until dismissed.
                private Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), null, Snackbar.LENGTH_INDEFINITE);
                private Handler mUpdateHandler = new Handler();
                private TextView textview = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);

                @Override
                protected void onPreExecute() {
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.menu_bar_background_color, null));
                    textview.setTextColor(getResources().getColor(R.color.note_gray, getTheme()));
                    textview.setTextSize(17);
                    textview.setGravity(Gravity.BOTTOM | Gravity.CENTER);

                    if (isServerReachable) {
                        textview.setText(R.string.updating);

                        snackbar.setDuration(15000);
                    }
                    snackbar.show();

                }

                @Override
                protected Integer doInBackground(Void... params) {

                    try {
                        ValnoRoApiClient syncedCacheApiClient = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getAccount()).getSyncedCacheApiClient();

                        // Only the first page of at most 100 recent documents is examined, so the
                        // count never exceeds 100.
                        List<LastDocWithActivityJson> docItems = syncedCacheApiClient.listRecentDocuments(ApiDocumentOrderSDS.SENDER, true, 1, 100, "").getItems();

                        // Fetched once and kept in the field, where onRefreshCompleted and the
                        // menu also read it.
                        if (mWorkspaceInfo == null) {
                            mWorkspaceInfo = syncedCacheApiClient.getWorkspaceInfo(mWorkspace);
                        }

                        for (LastDocWithActivityJson item : docItems) {
                            // Views and downloads are not counted; only other actions on documents
                            // in this workspace are, checking the regular document first and the
                            // transient one second.
                            if (item.getActionType().equals("VIEWED")
                                    || item.getActionType().equals("DOWNLOADED"))
                                continue;

                            if (item.getDocumentJson() != null && item.getDocumentJson().getRoom().equals(mWorkspaceInfo.getId())) {
                                mFilesCount++;
                            } else if (item.getTransientDocumentJson() != null && item.getTransientDocumentJson().getRoom().equals(mWorkspaceInfo.getId())) {
                                mFilesCount++;
                            }
                        }


                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    return mFilesCount;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    Runnable updateTextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            textview.setText(mUpdateText);
                        }
                    };

                    if (isServerReachable) {
                        if (result > 0) {
                            final SharedPreferences.Editor editor = pref.edit();
                            // The timestamp is stored only when at least one file was counted; the
                            // offline branch reads it back and gets null if it was never stored.
                            editor.putString("updatedTime", dateFormat.format(Calendar.getInstance().getTime()));
                            editor.commit();
                            mUpdateText = FolderAndDocumentListActivity.this.getString(R.string.updated_just_now, result.toString());

                            // Posting with no delay applies the text after the current message
                            // finishes, not inside onPostExecute.
                            mUpdateHandler.postDelayed(updateTextRunnable, 0);
                        } else {
                            mUpdateText = FolderAndDocumentListActivity.this.getString(R.string.no_files_to_update);

                            mUpdateHandler.postDelayed(updateTextRunnable, 0);
                        }
                    } else {
                        mUpdateText = FolderAndDocumentListActivity.this.getString(R.string.last_file_sync, pref.getString("updatedTime", null));
                        mUpdateHandler.postDelayed(updateTextRunnable, 0);
                    }
                }
            }.executeOnExecutor(Executors.newFixedThreadPool(Util.MAX_TOTAL_THREAD_POOL_ALLOWED.intValue()), new Void[0]);

        } else {
            if(swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefreshCompleted() {
        // With the drawer open the completion is deferred through doOnDrawerClose and the rest
        // runs later.
        if (isDrawerOpen()) {
            doOnDrawerClose = true;
            return;
        }
        // Accounts are compared by reference; a different active account ends this screen so it
        // reopens for that account.
        if (getValnoRoAPIClient().getAccount() != ValnoRoAccountManager.getActiveAccount(this)) {//switched account, finish to reopen with new account
            WDLog.getLog().debug(TAG, "new account after onRefreshCompleted");
            finish();
            return;
        }

        stopRefreshProgress();

        showEmptyListMessage();

        // Upload is allowed when the capability string contains the UPLOAD_DOCUMENT name anywhere;
        // null capabilities mean no upload.
        mCanUploadToWorkspace = (mFolderCapabilities != null) && (0 <= mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()));

        if (mMenu != null) {
            if (!ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
                refreshUserDetails();
            }

            boolean advancedSearchSupported = (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) && !invalidOriginatingFilterType();
            configMenuItems(FolderAndDocumentListActivity.this, mMenu, mSearchView, this, this.getSupportActionBar().getThemedContext(), mUserDetails, mFolder, mWorkspaceInfo, mWorkspace == Constants.SEARCH_REQUEST, isInbox() || isSentItems(), isInFilteredList() ? mWorkspace   : null, mAdapter.getSelectedItems().size(), advancedSearchSupported);
        }

        // Set before refreshMenu so the menu is built in its completed state.
        refreshCompleted = true;
        refreshMenu();

        if (isSentItems() || isInbox()) {
            refreshLeftPane();
        }
    }

    private void showEmptyListMessage() {
        // With no adapter the list is treated as non-empty and the empty message is hidden.
        if (getListAdapter() != null && getListAdapter().getCount() < 1) {
            showMessage();
        } else {
            hideMessage();
        }
    }

    private void showMessage() {
        if (mWorkspace == Constants.SEARCH_REQUEST) {
            final Resources resources = getResources();
            findViewById(R.id.lay_empty_search).setVisibility(View.VISIBLE);
            TextView searchTitle = (TextView) findViewById(R.id.search_title);
            searchTitle.setVisibility(View.GONE);
            searchTitle.setText("");

            ((TextView) findViewById(R.id.empty_search)).setText(resources.getString(R.string.search_no_results, mFolder));
            if ((ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) && (mMenu != null)) {
                ValnoroUtils.setMenuIconState(false, mMenu.findItem(R.id.action_more));
            }

        } else if (NetworkHelper.isDataNetworkAvailable(this) && !isExchange(mWorkspace) && !hasRequestMessageBeenShown && mUserDetails != null && mWorkspaceInfo == null && !isInFilteredList()) {
            WDLog.getLog().debug(TAG, "showRequestPermissionDialog2 mWorkspace=" + mWorkspace);

            // Returning before the flag is set leaves the dialog eligible again after an account
            // change.
            if (isAccountChanged())
                return;

            hasRequestMessageBeenShown = true;

            CommonExceptionHandler.showRequestPermissionDialog(this, null, true, null, mWorkspace, mFolder, getValnoRoAPIClient().getAccount());
        } else {
            findViewById(R.id.lay_empty).setVisibility(View.VISIBLE);

            // Filtered lists show a generic empty text with an icon matching the filter; a filter
            // matching none of the four keeps the current icon.
            if (isInFilteredList()) {
                ((TextView) findViewById(R.id.empty)).setText(R.string.empty_list);
                ImageView imgIcon = (ImageView) findViewById(R.id.img_icon);
                if (isAllOfflineFilesOnly(mWorkspace)) {
                    imgIcon.setImageResource(R.drawable.wd_ic_airplane_black_48dp);
                } else if (isFavoriteFilesOnly(mWorkspace)) {
                    imgIcon.setImageResource(R.drawable.wd_ic_star_black_48dp);
                } else if (isRecentFilesOnly(mWorkspace)) {
                    imgIcon.setImageResource(R.drawable.wd_ic_clock_outline_black_48dp);
                } else if (isPendingAcknowledgementFilesOnly(mWorkspace)) {
                    imgIcon.setImageResource(R.drawable.wd_ic_playlist_check_black_48dp);
                }
            } else if (!canSeeEmptyFolder() && !isInbox() && !isSentItems()) {
                ((TextView) findViewById(R.id.empty)).setText(R.string.external_repository_user_dont_have_permissions);
                findViewById(R.id.img_icon_background).setVisibility(View.GONE);
            }
        }
        // The list is hidden on every path, including the permission-dialog path.
        getListView().setVisibility(View.GONE);
    }

    /**
     * Null capabilities mean visible; otherwise any one of the four capability names found in the
     * string is enough.
     */
    private boolean canSeeEmptyFolder() {
        return mFolderCapabilities == null || (
                0 <= mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString())
                        || 0 <= mFolderCapabilities.indexOf(WorkspaceCapabilityType.CRU_FOLDERS.toString())
                        || 0 <= mFolderCapabilities.indexOf(WorkspaceCapabilityType.DELETE_ALL_DOCS.toString())
                        || 0 <= mFolderCapabilities.indexOf(WorkspaceCapabilityType.VIEW_ROOM.toString()));
    }

    private void hideMessage() {
        // Only acts when showMessage hid the list, so a list that is already visible is left
        // untouched.
        if (getListView().getVisibility() == View.GONE) {
            findViewById(mWorkspace == Constants.SEARCH_REQUEST ? R.id.lay_empty_search : R.id.lay_empty).setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The task is paused when running or when it is opening with another app.
        if (mDownloadOriginalFileTask != null && (mDownloadOriginalFileTask.getStatus() == AsyncTask.Status.RUNNING || mDownloadOriginalFileTask.getOpenWith()))
            mDownloadOriginalFileTask.pause();

        if (mWifiReciever != null) {
            mWifiReciever.removeListener(this);
        }

        stopUpdateDocuemntFilteredListIfRunning();

        if (mAdapter != null) {
            // Runnables deferred by the adapter are run now rather than left pending while paused.
            mAdapter.runPendingRunnable();
        }

        // Upload events stop reaching this activity until a handler is set again.
        UploadManager.getUploadManager(this).setActivityHandler(null);

        if (backgroundUpdateManager != null) {
            backgroundUpdateManager.setFileDownloadProgress(null);
        }

        // The expanded-search flag is cleared on pause only when advanced search applies and a
        // search is active.
        if ((ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) && !invalidOriginatingFilterType()) {
            if (hasActiveSearch())
                searchExpanded = false;
        }
    }
}
