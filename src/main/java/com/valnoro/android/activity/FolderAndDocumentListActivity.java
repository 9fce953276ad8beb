package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.async.PausableTaskInterface;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.dialog.NewFileDialog;
import com.valnoro.android.dialog.NewFolderDialog;
import com.valnoro.android.dialog.RenameDialog;
import com.valnoro.android.dialog.UploadConflictedDialog;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.ErrorMessage;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.pdf.viewer.v2.PageAnnotationCache;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.DocumentSearchBar;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.android.watchdoxapi.utils.LogConfig;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.HashSet;
import java.util.List;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {


	public  static Integer PAGE_SIZE 						 = 100;
	public  static Integer AUTOCOMPLETE_PAGE_SIZE 			 = 5;
	public  static Integer AUTOCOMPLETE_DELAY_MS 			 = 500;
	public  static Integer AUTOCOMPLETE_START_MIN_NUM_CHARS  = 3;
	public  static Integer NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE = 0;
	
	public static final int DOWNLOAD_ACTION           = 201;
	public static final int OPEN_WITH_ACTION          = 202;
	public static final int OPEN_OFFLINE_STM_FILE     = 203;
	public static final int UPLOAD_NEW_VERSION_ACTION = 204;
	public static final int EXPORT_GOOD_MAIL          = 205;
	

	protected static final Class TAG = FolderAndDocumentListActivity.class;
	private static final HashSet<Integer> mListRefreshEventSet = new HashSet<Integer>();

	private String mWorkspace, mWorkspaceFolder, mFolder, mTitle , mFolderCapabilities;
	private WorkspaceInfoJson mWorkspaceInfo;
	protected boolean mCalledFromRefresh; 
	private boolean isRefreshLocalOnResume = false;
	private UserDataJson mInitUpdatedUserDetails = null;
	private Sort mSort = Sort.BY_NAME;
	private boolean  fullAccessDialogShown;
	protected boolean mDownloadAlertDialogStatus;
	private MenuItem mItem = null;
	private String mFilePath;
	private DocumentVersionJson mSelDocVersionJson;
	private FolderOrDocument mSelFolderOrDoc;
	private DocumentSearchBar mSearchView;
	private Drawable mSearchCloseBtnDrawable;
	private ImageView mSearchCloseBtn;
	private ProgressDialog mProgressDialog;
	private boolean isLaunchedFromUri = false;
	private boolean mForceRefresh  = false;
	private boolean isReloadOnLocalResume = false;
	private PausableTaskInterface mDownloadOriginalFileTask;
	private ResultCode mFetchOpResultCode = ResultCode.UNKNOWN;
	private ErrorMessage mErrorMessage = null;
	private String mConnectorUuid;
    private String mDropboxUserFolder;
	private String mCmisPath;
	private boolean isNotInit = false;
	private FetchFileNameTask mFetchFileTask;
	private Handler mContentRefreshHandler;
	private FolderAndDocumentListAdapter mAdapter;
	private boolean hasBeenRefreshed = false;
	private DocumentLinkHandler.LinkAction mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
	private Context mContext;	
	private boolean hasRequestMessageBeenShown = false;
	private FolderOrDocument mLastSelectedFolderOrDoc = null;
	private NewFolderDialog mNewFolderDialog = null;
	private RenameDialog mRenameDialog = null;
	private UploadConflictedDialog mUploadConflictedDialog = null;
	public TextView mLastClickedView = null;
	private NewFileDialog mRenameFileDialog = null;
	private Handler mOnlineOfflineRefreshHandler;
	private Integer additionalPagesLoaded = 0;
	private boolean refreshCompleted = false;
	private Handler mHandler;
	private WifiReceiver mWifiReciever;
	private boolean searchExpanded = false;
	private boolean searchCollapsing = false;
	private boolean searchTextChanging = false;
	private boolean searchSubmitted = false;
	private String mLastDownloadProgressFileGuid = null;
	private Integer mLastDownloadProgressPercentage = null;
	private boolean showedNetworkErrorDialogIfStructureNotInCache = false;
	private AlertDialog mSortDialog = null;
	private List<FolderOrDocument> mSellectedFoldersOrDocs;
	private boolean refreshFilteredList = false;
	private boolean mRefreshingList = false;
	private boolean activityFinished = false ;
	private boolean goBackOnHandlMessage = false;
	private Dialog mLocationDialog = null;
	private Boolean mSave_or_Remove_AllSelected = null;
	private Boolean mAdd_or_Remove_FromFavoriteAllSelected = null;
	private Boolean mLock_or_Unlock_AllSelectedFiles = null;
	private boolean mFolderMarkedForOffline = false; 
	public static final String EXCHANGE_STRING = "exchange";
	private boolean updateDocuemntFilteredListRunningFlag = false;
	private boolean  refreshDisabled = false;
	private boolean fromHomePage = false;

	/**
	 * The set is static and shared by all instances. Each construction re-adds the same six ids,
	 * which the HashSet ignores as duplicates.
	 */
	public FolderAndDocumentListActivity() {
		// Message types that force list refresh
		mListRefreshEventSet.add(52);
		mListRefreshEventSet.add(54);
		mListRefreshEventSet.add(51);
		mListRefreshEventSet.add(201);
		mListRefreshEventSet.add(202);
		mListRefreshEventSet.add(300);
	}
	

	@Override
	protected void doOnDrawerClose() {
		// Closing the drawer is handled the same way as a finished refresh.
		onRefreshCompleted();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mOnlineOfflineRefreshHandler = new Handler();
        
        this.mHandler = new Handler(Looper.getMainLooper()) {
        	// Shared by every refresh task this handler starts. It is set on a worker thread in
        	// doInBackground and read on the main thread in onPostExecute.
        	boolean errorOccurred = false;
        	@Override
        	public void handleMessage(Message msg) {
        		// One-shot flag. It is cleared before finish() so a later message does not close
        		// the activity again, and the message itself is dropped.
        		if(goBackOnHandlMessage){
        			goBackOnHandlMessage = false;
        			finish();
        			return;
        		}
        		// Messages carrying a "file" or "folder" extra only mark that item offline in the
        		// adapter. Messages with neither extra and no "workspaceId" trigger a full list
        		// reload. Any other message (with "workspaceId" but no file or folder) is ignored.
        		if(msg.getData() != null && ((msg.getData().getSerializable("file")  != null)
        				|| msg.getData().getSerializable("folder") != null)){
        			if(mAdapter != null){
        				if(msg.getData().getSerializable("file") != null){
        					DocumentJson doc = (DocumentJson) msg.getData().getSerializable("file");
        					mAdapter.setOffline(new WDFile(doc), true);
        				}
        				if(msg.getData().getSerializable("folder") != null){
        					// The "folder" extra is an Integer id. The folder is read from the
        					// cache-only client, so no network call is made. A failed lookup is
        					// logged and leaves the adapter unchanged.
        					Integer folderId = (Integer) msg.getData().getSerializable("folder");
        					try{
        						mAdapter.setOffline(new WDFolder(ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this , getAccount()).getCacheOnlyApiClient().getFolder(mWorkspace, String.valueOf(folderId))), true);
        					}catch (Exception e){
        						WDLog.getLog().printStackTrace(e);
        					}
        				}
        			}
        		} else if(msg.getData() == null || msg.getData().getSerializable("workspaceId") == null){
					new AsyncTask<Void, Void, List<FolderOrDocument>>() {
						@Override
						protected List<FolderOrDocument> doInBackground(Void... params) {
							List<FolderOrDocument> list = null;
							try {
								// The reload runs off the main thread. The list is null when
								// refreshList finds nothing, and repopulate then receives that
								// null.
								FolderAndDocumentList foundList = getAdapter().refreshList(false);
								list = foundList != null ? foundList.getItems() : null;
							} catch (Exception e) {
								errorOccurred = true;
								WDLog.getLog().printStackTrace(e);
							}
							return list;
						}


						@Override
						protected void onPostExecute(List<FolderOrDocument> list) {
							if (!errorOccurred) {
								if (getAdapter() != null) {
									getAdapter().repopulate(list);
									FolderAndDocumentListActivity.this.backgroundUpdateManager.cacheNow(FolderAndDocumentListActivity.this.mWorkspace);
								}
								
							}

							// This runs even when the reload failed, so a rename dialog with a
							// running task is still dismissed and the success toast is still
							// shown.
							if(mRenameDialog != null && mRenameDialog.isShowing() && mRenameDialog.hasTask()) {
								mRenameDialog.dismiss();
								Toast.makeText(FolderAndDocumentListActivity.this,mSelFolderOrDoc.isFolder() ? R.string.rename_folder_success_text : R.string.rename_document_success_text, Toast.LENGTH_LONG).show();
							}
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
        	}

        };

        
        // The launching intent must carry extras; a missing bundle throws NullPointerException
        // here.
        getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        String workspace = getIntent().getExtras().getString("workspace");
        // A missing workspace or the root workspace gets the drawer menu icon instead of the back
        // arrow.
        if(workspace == null || isInRoot(workspace)){
	        getSupportActionBar().setHomeAsUpIndicator(R.drawable.wd_ic_menu_black_24dp);
        }
        

		justCreated = true;
    }
    
    
	@Override
	protected void afterCreate() {
	
		// If the layout is refused with GDNotAuthorizedError, the activity closes and the launch
		// flow restarts. Nothing below runs in that case.
		try {
			setContentView(R.layout.layout_list);
		} catch (GDNotAuthorizedError e) {
			finish();
			LaunchActivity.startActivity(this);
			return;
		}
		
		if(getNavListAdapter().isInitialItemSelected()){
			if(getNavListAdapter().getItemSelected() != null && getNavListAdapter().getItemSelected().getItemType() == DrawerItem.DrawerItemType.INBOX){
				handleWhatsNew();
			} else if(getNavListAdapter().getItemSelected().getItemType() == DrawerItem.DrawerItemType.SENT_ITEMS){
				handleWhatsNew();
			}
		}
    	
		((ProgressBar)findViewById(R.id.loading_paging_progress_view)).setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setOnScrollListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/*
				 * In case the action mode is on, then we should check when
				 * clicking on item if to treat the click like long click(e.g. toggle checkbox)
				 *  or click(open the folder/document)
				 */
				if (mAdapter.hasSelections()) {
					//Same behavior as the long click.
					mAdapter.setSelected(position);
					showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());
				} else {
					onListItemClick((ListView) parent, view, position, id);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE){
					return false;
				}
				mAdapter.setSelected(position);
				showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());
				return true;
			}
		});
		// When a passcode is set, the click listeners above are already attached, but initAll is
		// deferred. isNotInit records that it still has to run.
		if(ValnoRoAccountManager.isPasscodeSet(getApplicationContext())) {
			isNotInit = true;
			return;
		}

		initAll();
		// Pending annotations are only uploaded while a data network is available. A failed upload
		// is logged and does not stop startup.
		if(NetworkHelper.isDataNetworkAvailable(this)){
			try{
				PageAnnotationCache.uploadAllPendingAnnotations(this);
			}catch(Exception e){
				WDLog.getLog().printStackTrace(e);
			}
		}
	}
	
	/**
	 * isNotInit is cleared here, so a deferred start runs initAll at most once per deferral.
	 */
	private void initAll(){
		// 900000 ms is an auto-refresh interval of 15 minutes.
		setupAutoRefresh(900000L);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		isNotInit = false;
		makeSureUserDetailsinNotNull();
		init();
		if(isInRoot()){
			getSupportActionBar().setHomeButtonEnabled(true);
	        getSupportActionBar().setHomeAsUpIndicator(R.drawable.wd_ic_menu_black_24dp);
		}
	}
	
	/**
	 * Loads the user details from the cache when they are missing.
	 */
	private void makeSureUserDetailsinNotNull(){
		// The first lookup is a synchronous cache read. If it still yields null, a background task
		// retries the cache and then the synced client. mUserDetails can therefore still be null
		// when this method returns.
		if(mUserDetails != null){
			return ;
		}
		try {
			mUserDetails = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
		if(mUserDetails != null){
			return;
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					mUserDetails = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this , getAccount()).getCacheOnlyApiClient().getUserData();
					if(mUserDetails == null) {
						mUserDetails = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this , getAccount()).getSyncedCacheApiClient().getUserData();
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  // The adapter keeps its own saved state. Restore and save are skipped while the adapter has
	  // not been created yet.
	  if(mAdapter != null && savedInstanceState != null){
		  mAdapter.onRestoreInstanceState(savedInstanceState);
	  }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  if(mAdapter != null && outState != null){
		  mAdapter.onSaveInstanceState(outState);
	  }
	}


	private class FetchFileNameTask extends AsyncTask<Void, Void, String> {
		
		FolderOrDocument mDocument;
		
		public FetchFileNameTask(FolderOrDocument document){
			mDocument = document;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// The cached path is resolved off the main thread. Only a non-empty path opens the
			// file; for a document that is not cached, nothing happens.
			String filePath = getFilePathIfCached(mDocument);
			LogConfig.logCacheDoc(false, "FetchFileNameTask.doInBackground :: FILE TO OPEN : " + filePath);
			return filePath;
		}
		
		@Override
		protected void onPostExecute(String filePath) {
			if(!TextUtils.isEmpty(filePath)){
				openOfflineFile(mDocument, filePath);
			}
			super.onPostExecute(filePath);
		}
	}


	private View.OnClickListener mContextMenuClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Account account = getValnoRoAPIClient().getAccount();
			int id = v.getId();

			// The offline and favorites toggles skip initOnClick and return early. The context
			// menu stays open for them.
			if (id != R.id.save_offline_fod_row_menu_button && v.getId() != R.id.favorites_fod_row_menu_button)
				initOnClick(v);

			if (id == R.id.save_offline_fod_row_menu_button) {
				LinearLayout offline_line = (LinearLayout) mAdapter.getContextMenuDialog().findViewById(R.id.save_offline_fod_row_menu_button);
				SwitchCompat offline_switch = (SwitchCompat) mAdapter.getContextMenuDialog().findViewById(R.id.save_offline_fod_row_menu_button_switch);
				// After the toggle, every touch on the offline row is consumed. This means the
				// switch cannot be flipped again while this dialog is open.
				offline_switch.toggle();
				offline_line.setOnTouchListener(new View.OnTouchListener() {


					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				return;
			}
			
			if(v.getId() == R.id.favorites_fod_row_menu_button) {
				SwitchCompat offline_switch = (SwitchCompat) mAdapter.getContextMenuDialog().findViewById(R.id.favorites_fod_row_menu_button_switch);
				offline_switch.toggle();
				// The switch state after the toggle decides the action: checked adds to favorites,
				// unchecked removes.
				boolean add_or_remove = offline_switch.isChecked();
				addToFavorites(add_or_remove);
				return;
			}
			// mDownloadAlertDialogStatus is set before the PIN check. A true result means a PIN
			// dialog was posted, and the action stops there.
			if(id == R.id.open_with_row_menu_button || id == R.id.export_good_mail_row_menu_button){
				mDownloadAlertDialogStatus = true;
				if(FolderAndDocumentListActivity.pinRequiredAndPostDialog(FolderAndDocumentListActivity.this, mSelFolderOrDoc)) {
					return;
				}
				
			}
			
			if(id == R.id.edit_smartoffice_row_menu_button || id == R.id.view_smartoffice_row_menu_button){
				if(FolderAndDocumentListActivity.pinRequiredAndPostDialog(FolderAndDocumentListActivity.this, mSelFolderOrDoc)) {
					return;
				}
			}
			
			if(id == R.id.rename_fod_row_menu_button){
				// Outside the filtered list and search, the rename uses the current workspace.
				// Otherwise it uses the item's own room.
				String room = !isInFilteredList() && !isInSearchMode() ? mWorkspace : mSelFolderOrDoc.getRoom();
				mRenameDialog = new RenameDialog(FolderAndDocumentListActivity.this , mSelFolderOrDoc , account, room , mHandler);
				mRenameDialog.show();
			}
			
			TextView mCollaborationDialogText = (TextView) v.findViewById(R.id.collaboration_fod_row_menu_button_txt);
			// Merging is assumed only when the collaboration button text equals the "allow upload"
			// string.
			boolean isMergingFiles = mCollaborationDialogText != null && TextUtils.equals(mCollaborationDialogText.getText(), getString(R.string.collaboration_allow_upload));
			
			//Set the correct room if inbox or outbox
			String room = ValnoroUtils.isInbox(mSelFolderOrDoc) ? "-1" : 
				(ValnoroUtils.isOutbox(mSelFolderOrDoc) ? "-2" : mSelFolderOrDoc.getRoom());
			
			// The inbox maps to room "-1" and the outbox to "-2"; every other item passes its own
			// room.
			fodContextMenuOnClick(FolderAndDocumentListActivity.this, account, id, room, mWorkspaceFolder, mWorkspaceInfo, mSellectedFoldersOrDocs,  mSelFolderOrDoc, isMergingFiles, mUserDetails, isInSearchMode());
			// Every action that reaches this point closes the context menu. The two toggles and a
			// posted PIN dialog return earlier and leave it open.
			if(mAdapter.getContextMenuDialog() != null) {
				mAdapter.getContextMenuDialog().dismiss();
			}
		}
	};
}
