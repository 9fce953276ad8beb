package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.async.PausableTaskInterface;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.dialog.NewFolderDialog;
import com.valnoro.android.dialog.RenameDialog;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.DrawerItem.DrawerItemType;
import com.valnoro.android.model.ErrorMessage;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.valnoro.android.pdf.viewer.v2.PageAnnotationCache;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.service.download.BackgroundUpdateProgress;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.upload.UploadTask;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.ContentUtils;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.HashSet;
import java.util.List;

	public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener
	{	
		protected static final Class TAG = FolderAndDocumentListActivity.class;
	
        private boolean isRefreshLocalOnResume = false;
        private static final HashSet<Integer> mListRefreshEventSet = new HashSet<Integer>();

        private UserDataJson mInitUpdatedUserDetails = null;
        private MenuItem mItem = null;

        private boolean isReloadOnLocalResume = false;
        private ResultCode mFetchOpResultCode = ResultCode.UNKNOWN;
        private ErrorMessage mErrorMessage = null;
        private boolean isNotInit = false;
        private boolean hasBeenRefreshed = false;

        private NewFolderDialog mNewFolderDialog = null;

        private List<FolderOrDocument> mSellectedFoldersOrDocs;
        private FolderOrDocument mSelFolderOrDoc;
        private RenameDialog mRenameDialog = null;
        protected boolean mCalledFromRefresh;

        private boolean refreshCompleted = false;

        private FolderAndDocumentListAdapter mAdapter;
        private String mLastDownloadProgressFileGuid = null;
        private Integer mLastDownloadProgressPercentage = null;
        private Context mContext;
        private boolean goBackOnHandlMessage = false;

        private Handler mContentRefreshHandler;
        private PausableTaskInterface mDownloadOriginalFileTask;
        private Handler mHandler;
        private Handler mOnlineOfflineRefreshHandler;
        private String mTitle;
        private WifiReceiver mWifiReciever;
        private String mWorkspace;
        private WorkspaceInfoJson mWorkspaceInfo;
        
	    @Override
	    protected void onResume()
	    {
	        super.onResume();
	        
	        if(justCreated){
	        	onResumeAfterCreation(true);

	        	return;
	        }
	
	        if (mTitle != null)
	        {
	            setTitle(mTitle);
	            getSupportActionBar().setTitle(mTitle);
	        }
	
	        // Favorites at the root has no move target, so a pending MOVE selection is dropped
	        // there rather than left active.
	        if (isFavoriteFilesOnly() && isInRoot() && getFolderSelectionMode() == FolderSelectionMode.MOVE)
	        {
	            setFolderSelectionMode(FolderSelectionMode.NONE, null);
	        }
	
	        // The navigation list is rebuilt only when the user details differ from the snapshot
	        // taken at creation. The snapshot is cleared right after, so every later resume
	        // rebuilds the list.
	        if (mInitUpdatedUserDetails == null || !mInitUpdatedUserDetails.equals(mUserDetails))
	        {
	            getNavListAdapter().updateList(mUserDetails);
	        }
	        mInitUpdatedUserDetails = null;
	
	        // Clears the memo used by the download progress callback, so the first progress report
	        // after a resume is never skipped as a repeat.
	        mLastDownloadProgressFileGuid = null;
	        mLastDownloadProgressPercentage = null;
	
	        // A different account makes this screen's content invalid, so it closes before any
	        // listener or manager below is registered.
	        if (isAccountChanged())
	        {
	            WDLog.getLog().debug(TAG, "new account after OnResume");

	            finish();
	            return;
	        }
	
	        if (mWifiReciever == null)
	        {
	            mWifiReciever = new WifiReceiver();
	        }
	
	        mWifiReciever.addListener(this);
	
	        NetworkHelper.checkAndUpdateReachability(this);
	
	        // While a passcode is set and operations are paused, the rest of the resume work is
	        // skipped. It runs on a later resume.
	        if (ValnoRoAccountManager.isPasscodeSet(getApplicationContext()) && isOperationPaused())
	        {
	            return;
	        }
	
	        if (isNotInit)
	        {
	            initAll();
	            setUI();
	        }
	
	        if (mContentRefreshHandler != null)
	        {
	            mContentRefreshHandler.postDelayed(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                }
	            }, 1000L);
	        }
	
	        // Resumes the original-file download when it is still running or when an open-with
	        // action is still pending for it.
	        if (mDownloadOriginalFileTask != null && (mDownloadOriginalFileTask.getStatus() == AsyncTask.Status.RUNNING || mDownloadOriginalFileTask.getOpenWith()))
	        {
	            mDownloadOriginalFileTask.resume();
	        }
	
	        // These flags are set by event handlers while the activity was in the background. A
	        // full reload takes priority over a plain redraw. Each flag is cleared only on the
	        // branch that uses it, so a pending redraw stays set while a reload runs.
	        if (mAdapter != null && isReloadOnLocalResume)
	        {
	            reloadContent(mFetchOpResultCode, mErrorMessage);
	            setServerReachable(NetworkHelper.isDataNetworkAvailable(this));
	            isReloadOnLocalResume = false;
	        }
	        else if (mAdapter != null && isRefreshLocalOnResume)
	        {
	            setServerReachable(NetworkHelper.isDataNetworkAvailable(this));
	            mAdapter.notifyDataSetChanged();
	            isRefreshLocalOnResume = false;
	        }
	
	        if (!hasBeenRefreshed || mWorkspace != Constants.SEARCH_REQUEST)
	        {
	            hasBeenRefreshed = true;
	        }
	
	        if (refreshCompleted)
	        {
	            asyncRefresh();
	        }
	
	        // Change title on back from the search result
	        if (getNavListAdapter().getItemSelected() != null)
	        {
	            DrawerItemType itemType = getNavListAdapter().getItemSelected().getItemType();
	            // The workspace ids -1 (inbox), -2 (sent), -5 (recent), -3 (offline), -6 (pending
	            // acknowledgement) and -4 (favorites) are list ids, not real workspaces. The title
	            // is reset only when the selected drawer item matches the list being shown.
	            if ((itemType == DrawerItemType.INBOX && "-1".equals(mWorkspace)) ||
	                    (itemType == DrawerItemType.SENT_ITEMS && "-2".equals(mWorkspace)) ||
	                    (itemType == DrawerItemType.RECENT_ITEMS && "-5".equals(mWorkspace)) ||
	                    (itemType == DrawerItemType.SAVED_FOR_OFFLINE && "-3".equals(mWorkspace)) ||
	                    (itemType == DrawerItemType.PENDING_ACKNOWLEDGEMENT && "-6".equals(mWorkspace)) ||
	                    (itemType == DrawerItemType.FAVORITES && "-4".equals(mWorkspace)))
	            {
	                mTitle = getNavListAdapter().getItemSelected().getDisplayName();
	                setTitle(mTitle);
	                if (getSupportActionBar() != null)
	                {
	                    getSupportActionBar().setTitle(mTitle);
	                }
	            }
	        }
	
	        showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());
	
	        // Progress callbacks arrive off the UI thread, so each one posts its view work with
	        // runOnUiThread.
	        backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(this, getAccount(), mHandler);
	        backgroundUpdateManager.setFileDownloadProgress(new BackgroundUpdateProgress()
	        {
	            @Override
	            public void setProgress(final String fileGuid, final int percent)
	            {
	                if (FolderAndDocumentListActivity.this.mAdapter != null)
	                {
	                    runOnUiThread(new Runnable()
	                    {
	                        @Override
	                        public void run()
	                        {
	                            View view = (View) mAdapter.getRowsInSaveForOfflineOrUploadProgress().get(fileGuid);
	                            // The row is updated only while its description holds the "|"
	                            // separator and the download status icon is visible. Any other row
	                            // is left as it is.
	                            if (view != null && ((TextView) view.findViewById(R.id.description)).getText().toString().contains("|") &&
	                                    ((ImageView) view.findViewById(R.id.imgDownloadStatus)).getVisibility() == View.VISIBLE)
	                            {
	                                ProgressBar progress = (ProgressBar) view.findViewById(R.id.saveForOfflineProgress);
	                                ImageView imgStatus = (ImageView) view.findViewById(R.id.imgDownloadStatus);
	
	                                progress.setVisibility(View.VISIBLE);
	
	                                TextView txtLocation = (TextView) view.findViewById(R.id.location);
	                                TextView saving_for_offline = (TextView) view.findViewById(R.id.saving_for_offline);
	                                saving_for_offline.setVisibility(View.GONE);
	
	                                // At 100 the bar is hidden, the name's margins are reset, the
	                                // progress text is cleared and the list is refreshed. The
	                                // location comes back only in search mode.
	                                if (percent == 100)
	                                {
	                                    RelativeLayout.LayoutParams params;
	                                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	                                    params.setMargins(0, 0, 0, 0);
	
	                                    progress.setVisibility(View.GONE);
	
	                                    // show the location only for search results
	                                    if (isInSearchMode())
	                                    {
	                                        txtLocation.setVisibility(View.VISIBLE);
	                                    }
	                                    imgStatus.setColorFilter(null);
	
	                                    ((TextView) view.findViewById(R.id.name)).setLayoutParams(params);
	
	                                    mAdapter.setDownloadProgressText(view, fileGuid, null);
	
	                                    asyncRefresh();
	                                }
	                                else
	                                {
	                                    Integer curProgress = mAdapter.getCurrentDownloadProgressPercentage(mContext, view);
	                                    // A negative percent is shown as 0.
	                                    int progressToUpdate = (percent > 0) ? percent : 0;
	
	                                    // Progress never moves backward. If the row shows 40 and
	                                    // 35 arrives, it is skipped; 55 is applied. When the row
	                                    // shows no percentage, a repeat of the same guid and
	                                    // percent as the last applied update is skipped.
	                                    boolean skipProgessUpdate =
	                                            (curProgress != null && curProgress.intValue() >= progressToUpdate) ||
	                                                    (curProgress == null &&
	                                                            mLastDownloadProgressFileGuid != null &&
	                                                            mLastDownloadProgressPercentage != null &&
	                                                            mLastDownloadProgressFileGuid.equals(fileGuid) &&
	                                                            mLastDownloadProgressPercentage.equals(progressToUpdate));
	                                    if (!skipProgessUpdate)
	                                    {
	                                        // Records what was last drawn so that a duplicate
	                                        // report can be detected by the rule above.
	                                        mLastDownloadProgressFileGuid = fileGuid;
	                                        mLastDownloadProgressPercentage = progressToUpdate;
	
	                                        // hide the location while the progress is shown
	                                        txtLocation.setVisibility(View.GONE);
	                                        // display the current progress on the UI
	                                        progress.setProgress(progressToUpdate);
	
	                                        String text = getString(R.string.downloading) + " " + progressToUpdate + "%";
	                                        mAdapter.setDownloadProgressText(view, fileGuid, text);
	
	                                    }
	                                }
	                            }
	                        }
	                    });
	                }
	            }
	        });
	
	        UploadManager.getUploadManager(this).setActivityHandler(mHandler);
	        UploadManager.getUploadManager(this).setUpdateProgress(new BackgroundUpdateProgress()
	        {
	            @Override
	            public void setProgress(String guid, int percent)
	            {
	                //not implemented
	            }

	            @Override
	            public void setProgress(final String fileGuid, final long bytesRead, final long totalBytes)
	            {
	                if (FolderAndDocumentListActivity.this.mAdapter != null)
	                {
	                    runOnUiThread(new Runnable()
	                    {
	                        @Override
	                        public void run()
	                        {
	                            // The row is null when no visible row is tracked for this guid,
	                            // and then the report is dropped.
	                            View view = (View) mAdapter.getRowsInSaveForOfflineOrUploadProgress().get(fileGuid);
	                            if (view != null)
	                            {
	                                ProgressBar progress = (ProgressBar) view.findViewById(R.id.saveForOfflineProgress);
	                                TextView txtLocation = (TextView) view.findViewById(R.id.location);
	
	                                // The product is computed in long, so large files do not
	                                // overflow int. For example, 512 of 2048 bytes gives 25. The
	                                // result is capped at 100. totalBytes must be greater than
	                                // zero, because long division by zero throws
	                                // ArithmeticException.
	                                int percent = Math.min((int) (bytesRead * 100 / totalBytes), 100);
	                                String text = UploadTask.getUploadProgressText(FolderAndDocumentListActivity.this, bytesRead, totalBytes);
	
	                                // hide the location while the progress is shown
	                                txtLocation.setVisibility(View.GONE);
	                                // display the current progress on the UI
	                                progress.setProgress(percent);
	                                mAdapter.setUploadProgressText(view, text);
	
	                                // Once every byte has been sent, the upload can no longer be
	                                // cancelled, so the cancel control is hidden.
	                                if (bytesRead >= totalBytes)
	                                {
	                                    view.findViewById(R.id.cancel_progress).setVisibility(View.GONE);
	                                }
	                            }
	                        }
	                    });
	                }
	            }
	        });
	
	
	        // Annotation sync for the current account reports back to this activity through
	        // ContentRefreshListener.
	        AnnotationSyncManager.getAnnotationSyncManager(this, getValnoRoAPIClient().getAccount()).setRefreshListener(this);
	
	        getNavListAdapter();
			// With no selected drawer item, no cached workspaces and no access token, there is
			// nothing to show. The app restarts at LaunchActivity and this screen closes.
			if(NavigationListAdapter.getItemSelected() == null && ValnoroSingleton.getAllWorkspaces() ==null && ValnoroSingleton.getAccessToken() == null ) {
	            Intent launchIntent = new Intent(this, LaunchActivity.class);
	            startActivity(launchIntent);
	            finish();
	            return;
	        }

	        
	        setNavigationCurrentLocation();

	
	        // A start action set elsewhere runs once here. It is cleared afterwards so that it
	        // does not repeat on the next resume.
	        if (ValnoroUtils.getActionToStartWith() != null)
	        {
	            switch ((ItemActionType) ValnoroUtils.getActionToStartWith().first)
	            {
	                case UPLOAD_NEW_VERSION:
	                {
	                    mSelFolderOrDoc = (FolderOrDocument) ValnoroUtils.getActionToStartWith().second;
	                    // The new-version upload goes ahead only through the storage-read
	                    // permission check.
	                    checkPermissionAndPerformAction("android.permission.READ_EXTERNAL_STORAGE", 204);
	                    break;
	                }
	
	                case RENAME:
	                {
	                    mSelFolderOrDoc = (FolderOrDocument) ValnoroUtils.getActionToStartWith().second;
	                    // In filtered lists and search results, mWorkspace holds a list id, so the
	                    // rename uses the item's own room.
	                    String room = isInFilteredList() || isInSearchMode() ? mSelFolderOrDoc.getRoom() : mWorkspace;
	                    mRenameDialog = new RenameDialog(this, mSelFolderOrDoc, getAccount(), room, mHandler);
	                    goBackOnHandlMessage = true;
	                    mRenameDialog.show();
	                    break;
	                }

	                default:
	                    break;
	            }
	            ValnoroUtils.setActionToStartWith(null);
	        }
	    }
		
		@Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
	
			// The new-folder dialog is rebuilt for the new configuration. The typed text is read
			// before the dismiss and put back afterwards, so it survives the change.
			if (mNewFolderDialog != null && mNewFolderDialog.isShowing())
			{
				String dialogText = mNewFolderDialog.getCurrentEditText();
				boolean isExo = mNewFolderDialog.isExoRepo();
				mNewFolderDialog.dismiss();
				if (isExo)
				{
					createSubContainerForExtRepo("", true);
				}
				else
				{
					createSubContainer();
				}
				mNewFolderDialog.setCurrentEditText(dialogText);
			}
		}

	    @Override
	    protected void onDestroy()
	    {
	    	
	        // With the handler null, the posting paths in the event handlers and notify methods do
	        // nothing once the activity is being destroyed.
	        if(mContentRefreshHandler != null){
	        	mContentRefreshHandler = null;
	        }
	
	    	// Pending API requests are cancelled and the adapter is released before
	    	// super.onDestroy.
	    	if (getValnoRoAPIClient() != null)
	    	{
	    		getValnoRoAPIClient().cancel();
	    	}
	
	        if (mAdapter != null){
	            mAdapter.cleanup();
	            mAdapter = null;
	                
	        }
	        


	        super.onDestroy();
	    }

	    
	    /**
	     * Runs on the refresh handler. The lock guards the read of mMenu, which stays null until
	     * the options menu exists.
	     */
	    private void onSyncStatusUpdated()
	    {
            synchronized (this)
            {
                if (mMenu != null)
                {
                    mItem = mMenu.findItem(R.id.refresh);
                }
            }
	    }
	
	    @Override
	    public void onValnoRoEventOccurred(final int eventCode, Bundle result)
	    {
	        super.onValnoRoEventOccurred(eventCode, result);
	
	        // Event 201 also reaches the list-refresh branch below, where it marks the server as
	        // reachable.
	        if (eventCode == 201)
	        {
	            PageAnnotationCache.uploadAllPendingAnnotations(this);
	        }
	
	        // Events 401 and 402 refresh the sync status. A 402 with no data network is also
	        // reported to the list as NETWORK_ERROR.
	        if (eventCode == 402 || eventCode == 401)
	        {
	            if (mContentRefreshHandler != null)
	            {
	                mContentRefreshHandler.post(new Runnable()
	                {
	                    @Override
	                    public void run()
	                    {
	                        onSyncStatusUpdated();
	                    }
	                });
	            }
	
	            if (eventCode == 402 && !NetworkHelper.isDataNetworkAvailable(this))
	            {
	                notifyAdapterFetchResult(ResultCode.NETWORK_ERROR);
	            }
	        }
	        else if (eventCode == 301 || eventCode == 54 || eventCode == 51) {
	            // these events need no handling here
	        }
	        else if (eventCode == 101 && result != null &&
	                result.containsKey("com.valnoro.operation.result") &&
	                result.containsKey("com.valnoro.android.workspace.id"))
	        {
	            String roomId = result.getString("com.valnoro.android.workspace.id");
	            String folderPath = result.getString("com.valnoro.android.folder.path");
	
	            // Shared-by-me and shared-with-me results come back under the EXCHANGE room, so
	            // they are matched to the sent (-2) and inbox (-1) lists by folder path.
	            boolean isSharedByMe = "-2".equals(mWorkspace) && "EXCHANGE".equals(roomId) && "SHARED_BY_ME".equals(folderPath);
	            boolean isSharedWithMe = "-1".equals(mWorkspace) && "EXCHANGE".equals(roomId) && "SHARED_WITH_ME".equals(folderPath);
	
	            if ((result.getString("com.valnoro.android.workspace.id").equals(mWorkspace)) || isSharedWithMe || isSharedByMe)
	            {
	                // ResultCode.valueOf throws IllegalArgumentException for a name that is not a
	                // ResultCode.
	                mFetchOpResultCode = ResultCode.valueOf(result.getString("com.valnoro.operation.result"));
	                if (mFetchOpResultCode != ResultCode.SUCCESS && result.containsKey("com.valnoro.operation.error.message"))
	                {
	                    Object serializableExtra = result.getSerializable("com.valnoro.operation.error.message");
	                    mErrorMessage = (ErrorMessage) serializableExtra;
	                }
	
	                if (isActivityInBackground())
	                {
	                    isReloadOnLocalResume = true;
	                }
	                else
	                {
	                    if (mContentRefreshHandler != null)
	                    {
	                        mContentRefreshHandler.post(new Runnable()
	                        {
	                            @Override
	                            public void run()
	                            {
	                                // The background state is checked again because it may have
	                                // changed between the post and the run. A result caused by
	                                // this screen's own refresh is consumed once, and the flag is
	                                // reset.
	                                if (isActivityInBackground())
	                                {
	                                    isReloadOnLocalResume = true;
	                                } else if (!mCalledFromRefresh) {
	                                    reloadContent(mFetchOpResultCode, mErrorMessage);
	                                }else{
	                                	mCalledFromRefresh = false;
	                                }
	                            }
	                        });
	                    }
	                }
	            }
	        }
	        else if (mListRefreshEventSet.contains(eventCode) && mAdapter != null)
	        {
	            if (isActivityInBackground())
	            {
	                isRefreshLocalOnResume = true;
	            }
	            else
	            {
	                if (mOnlineOfflineRefreshHandler != null)
	                {
	                    mOnlineOfflineRefreshHandler.post(new Runnable()
	                    {
	                        @Override
	                        public void run()
	                        {
	                            if (eventCode == 201)
	                            {
	                                setServerReachable(true);
	                                mAdapter.notifyDataSetChanged();
	                            }
	                            else if (eventCode == 202)
	                            {
	                                setServerReachable(false);
	                                notifyAdapterFetchResult(ResultCode.NETWORK_ERROR);
	                                mAdapter.notifyDataSetChanged();
	                            }
	                        }
	                    });
	                }
	            }
	        }
	    }
	
	    private void notifyAdapterFetchResult(ResultCode serverConnectError)
	    {
	        // Does nothing once the refresh handler has been cleared. While in the background, the
	        // result code is kept and the reload waits for onResume.
	        if (mContentRefreshHandler != null)
	        {
	            mFetchOpResultCode = serverConnectError;
	            if (isActivityInBackground())
	            {
	                isReloadOnLocalResume = true;
	            }
	            else
	            {
	                reloadContent(mFetchOpResultCode, mErrorMessage);
	            }
	        }
	    }
	
	
	    /**
	     * Posted to the refresh handler so the adapter is touched on that handler's thread. In the
	     * background, the redraw waits for onResume.
	     */
	    private void notifyDataSetChanged()
	    {
	        if (mContentRefreshHandler != null)
	        {
	            mContentRefreshHandler.post(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                    if (mAdapter != null)
	                    {
	                        if (isActivityInBackground())
	                        {
	                            isRefreshLocalOnResume = true;
	                        }
	                        else
	                        {
	                            mAdapter.notifyDataSetChanged();
	                        }
	                    }
	                }
	            });
	        }
	    }

	    private void OpenOriginalFile(String filePath)
	    {
	        Intent intent = ContentUtils.getIntentForContentView(this, filePath);
	        // When no app can show the file, a toast is shown instead of starting an activity.
	        if (null != intent)
	        {
	            startActivity(intent);
	        }
	        else
	        {
	            Toast.makeText(this, getString(R.string.viewer_not_available), Toast.LENGTH_LONG).show();
	        }
	    }
	
	    public static boolean canOpenWith(Context ctx, FolderOrDocument folderOrDoc, OrganizationPolicy organizationPolicy, FolderOrDocument.CacheStatus cacheStatus, boolean compareToCacheStatus)
	    {
	        // When compareToCacheStatus is true, the cache check is skipped. Otherwise the file
	        // must be AVAILABLE_IN_CACHE.
	        return (compareToCacheStatus || folderOrDoc.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) && canOpenWith(folderOrDoc, organizationPolicy);
	    }
	
	    public static boolean canOpenWith(FolderOrDocument folderOrDoc, OrganizationPolicy organizationPolicy)
	    {
	        // A null policy always gives false. Every condition must hold: the document allows
	        // downloading the original, the organization allows both opening originals elsewhere
	        // and downloading them, and the file is editable, a PDF or viewable.
	        return folderOrDoc.canDownloadOriginal() &&
	                organizationPolicy != null &&
	                organizationPolicy.getAllowOpenOriginalsInOtherApps() &&
	                organizationPolicy.getAllowDownloadOriginal() &&
	                (folderOrDoc.isEditable() || folderOrDoc.isPDF() || folderOrDoc.isViewable());
	
	    }
	
	    /**
	     * Start Composer activity with the currently selected file
	     */
	    protected void startComposer(ComposerActivity.ComposerMode composerMode, boolean forUpload)
	    {
	    	startComposer(this, getValnoRoAPIClient().getAccount(), mUserDetails, composerMode, forUpload, mWorkspace, mWorkspaceInfo, mSellectedFoldersOrDocs, mSelFolderOrDoc);
	    }
	
	    /**
	     * Start Composer activity with the currently selected file.
	     * If multiple files are selected, the parameter selectedFolderOrDoc will not be used
	     */
	    public static void startComposer(Activity ctx, Account account, UserDataJson userDetails, ComposerActivity.ComposerMode composerMode, boolean forUpload, String workspaceId, WorkspaceInfoJson workspaceInfo, List<FolderOrDocument> selectedFoldersOrDocs, FolderOrDocument selectedFolderOrDoc)
	    {
	    	// Exactly one selection uses selectedFolderOrDoc, not the list's element. Zero or
	    	// several go to the multi-file composer. A null list throws NullPointerException.
	    	if(selectedFoldersOrDocs.size() == 1)
	    	{
	    		startComposerForSingleFile(ctx, account, userDetails, selectedFolderOrDoc, composerMode, forUpload, workspaceId, workspaceInfo);
	    	}
	    	else
	    	{
	    		// The workspace id picks the composer type. Inbox and outbox ids map to INBOX and
	    		// SENT, and any other id maps to WORKSPACE.
	    		Consts.WorkspaceType type;
	    		if(ValnoroUtils.isInbox(workspaceId))
	    		{
	    			type = Consts.WorkspaceType.INBOX;
	    		}
	    		else if(ValnoroUtils.isOutbox(workspaceId))
	    		{
	    			type = Consts.WorkspaceType.SENT;
	    		}
	    		else
	    		{
	    			type = Consts.WorkspaceType.WORKSPACE;
	    		}
	    			
	    		ComposerActivity.startComposerActivityForMultipleFiles(ctx, account, userDetails, type, selectedFoldersOrDocs);
	    	}
	    }
	
	}
