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
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.dialog.NewFileDialog;
import com.valnoro.android.dialog.NewFolderDialog;
import com.valnoro.android.dialog.RenameDialog;
import com.valnoro.android.dialog.UploadConflictedDialog;
import com.valnoro.android.events.ValnoRoAppEvents;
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
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.async.DocumentLoader;
import com.valnoro.android.async.DownloadOriginalFileTask;
import com.valnoro.android.async.DownloadPreviousVersionFileTask;
import com.valnoro.android.async.PrepareFilesForUploadTask;
import com.valnoro.android.async.RequestPermissionTask;
import com.valnoro.android.dialog.OpenWithHelper;
import com.valnoro.android.dialog.VersionHistoryDialog;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.DrawerItem.DrawerItemType;
import com.valnoro.android.model.FolderOrDocument.CacheStatus;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.OrganizationSyncPolicy;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.service.download.BackgroundUpdateProgress;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.upload.UploadTask;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.utils.ContentUtils;
import com.valnoro.android.watchdoxapi.utils.ProgressReportingRAF;
import com.valnoro.android.watchdoxapi.utils.ProgressReportingRandomAccessFile;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.enums.EmbeddedNotificationsFilter;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.MarkOperationSDS;
import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import com.valnoro.api.sdk.json.DocuSignURLJson;
import com.valnoro.api.sdk.json.DocuSignUploadJson;
import com.valnoro.api.sdk.json.EditCollaborationJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.HideNotificationJson;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.MountDropboxSharedFolderJson;
import com.valnoro.api.sdk.json.MoveJson;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;
import com.valnoro.api.sdk.json.UnlockDocumentsRequestJson;
import com.valnoro.good.GDUtils;
import com.valnoro.mime.MimeGroup;
import com.valnoro.mime.MimeMapper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * List screen for one workspace folder, a fixed view (inbox, sent, offline, favorites, recent,
 * pending acknowledgement) or search results. It can also open a document reached through a link.
 *
 * List screen for the folders and documents of one workspace or filtered view. It handles saving
 * items for offline use and removing them from it, and builds the options menu (search, plus and
 * more items) from the workspace, the folder capabilities, the selection mode and the network
 * state.
 *
 * Responsible for displaying the hierarchy of folders and documents inside each workspace.
 *
 * List screen for a workspace folder, the inbox, sent items or search results, also used to pick a
 * target folder for move, upload and create.
 *
 * This activity lists the folders and documents of a workspace and acts on the selected rows. It
 * also listens for scrolling, content refreshes, GD state and Wi-Fi state.
 *
 * Lists the folders and documents of one workspace location and shows a location dialog with the
 * path back up to the workspace.
 *
 * Activity that shows and manages a list of folders and documents.
 *
 * Screen listing the folders and documents of one workspace. The inner tasks read the activity's
 * fields (mFolder, mCmisPath, mWorkspace, mAdapter, mSellectedFoldersOrDocs) directly, so those
 * fields must be set before any task starts.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {


	/**
	 * Page size for list requests; the favorites cache query below asks for this many items from
	 * offset 0.
	 */
	public  static Integer PAGE_SIZE 						 = 100;
	public  static Integer AUTOCOMPLETE_PAGE_SIZE 			 = 5;
	public  static Integer AUTOCOMPLETE_DELAY_MS 			 = 500;
	public  static Integer AUTOCOMPLETE_START_MIN_NUM_CHARS  = 3;
	/**
	 * With 0, loading starts exactly when the last row of a page is visible. A value of 10 would
	 * start it when 90 of 100 rows are passed.
	 */
	public  static Integer NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE = 0;
	
	public static final int DOWNLOAD_ACTION           = 201;
	public static final int OPEN_WITH_ACTION          = 202;
	public static final int OPEN_OFFLINE_STM_FILE     = 203;
	public static final int UPLOAD_NEW_VERSION_ACTION = 204;
	public static final int EXPORT_GOOD_MAIL          = 205;
	

	/**
	 * The tag is the Class object itself, which is what WDLog.debug receives.
	 */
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
	//Result code of the fetch operation of the current activity.
	private ResultCode mFetchOpResultCode = ResultCode.UNKNOWN;
	private ErrorMessage mErrorMessage = null;
	private String mConnectorUuid;
    /**
     * the user's dropbox folder, if any
     */
    private String mDropboxUserFolder;
	/**
	 * a place holder for external IDs.
	 */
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
	/* set when the activity is left through the back path */
	private boolean activityFinished = false ;
	private boolean goBackOnHandlMessage = false;
	private Dialog mLocationDialog = null;
	private Boolean mSave_or_Remove_AllSelected = null;
	private Boolean mAdd_or_Remove_FromFavoriteAllSelected = null;
	/**
	 * null means not decided yet. These fields are reset in prepareRowDialog each time a row
	 * dialog is prepared.
	 */
	private Boolean mLock_or_Unlock_AllSelectedFiles = null;
	/**
	 * true if the folder is marked for offline
	 */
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
		mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_STARTED);
		mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_FINISHED);
		mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_QUEUED);
		mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE);
		mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE);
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


	/**
	 * Resolves the cached file path off the main thread, because getWorkspaceName may call the web
	 * and cache API client.
	 */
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

	/**
	 * Reads all state from the launch extras, picks the sort order, resolves CMIS paths and the
	 * title, then binds the adapter. It expects the intent to carry extras.
	 */
	private void init() {
		mAdapter = new FolderAndDocumentListAdapter(this, getValnoRoAPIClient(), this);

		final Bundle bundle = getIntent().getExtras();

		mFilePath = bundle.getString("back_stack_path");

		mUserDetails = (UserDataJson) bundle.getSerializable("user_detail");

		getNavListAdapter().updateList(mUserDetails);
		mInitUpdatedUserDetails = mUserDetails;

		mWorkspace = bundle.getString("workspace");
		mFolder = bundle.getString("folder");
		mWorkspaceFolder = bundle.getString("workspacefolder");
		mTitle = bundle.getString("title");
		mFolderCapabilities = bundle.getString("folder_capabilities");
		mCmisPath = bundle.getString("cmis_folder");
		mDropboxUserFolder = bundle.getString("dropbox_user_folder");
		mConnectorUuid = bundle.getString("connector_uuid");

		mFolderMarkedForOffline = checkFolderMarkedForOffline(mWorkspace, mFolder, null);

		if (bundle.containsKey("file_link_action")) {
			mFileLinkAction = (DocumentLinkHandler.LinkAction) bundle.getSerializable("file_link_action");
		}

		SharedPreferences settings = ValnoroSDKUtils.getSharedPreferences(this);
		// The plain "byName" and "byDate" values map to the same sorts as "byName_a_z" and
		// "byDate_newest_oldest". An unknown value keeps the BY_NAME default.
		String lastSort = settings.getString("lastSort", "byName_a_z");

		if (lastSort.equals("byName") || lastSort.equals("byName_a_z")) {
			mSort = Sort.BY_NAME;
		} else if (lastSort.equals("byDate") || lastSort.equals("byDate_newest_oldest")) {
			mSort = Sort.BY_DATE;
		} else if (lastSort.equals("byName_z_a")) {
			mSort = Sort.BY_NAME_DEC;
		} else if (lastSort.equals("byDate_oldest_newest")) {
			mSort = Sort.BY_DATE_DEC;
		}

		if(isFavoriteFilesOnly() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
			mSort = Sort.BY_STARRED_DATE;
		}

		try {
			ValnoroUtils.ensureWorkspaceInDb(mWorkspace, this, getAccount());
		} catch (ValnoroSDKException e1) {
			WDLog.getLog().printStackTrace(e1);
		}

		if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) && mWorkspaceInfo == null) {
			mWorkspaceInfo = ValnoroSdkCmis.getWorkspace(mWorkspace);
			// A missing extras bundle counts as error code 0, which leaves the title untouched at
			// the end of this branch.
			int errorCode = (getIntent().getExtras()== null) ? 0 : getIntent().getExtras().getInt("error_code",0);
			if(errorCode == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH){
				mTitle = mWorkspaceInfo.getName();
				CommonExceptionHandler.handleError(this, ResultCode.FOLDER_NOT_FOUND, null, false);
			}
			if (mTitle == null && ((mFolder == null) || mFolder != null && mFolder.equals("/")) && mCmisPath == null) {

                mTitle = mWorkspaceInfo.getName();
            }
			try {
				/*
				 * mFolder holds the path below the workspace (a folder link's too) or, from a
				 * document's link, the full path; the workspace CMIS path is prepended to the former
				 * only, as UploadTask does, to get the full path.
				 */
				if (mFolder != null && !mFolder.equals("/") && mCmisPath == null) {
					String cmisSync = ValnoroSdkCmis.getWorkspaceCmisPath(mWorkspace);
					// A document's full path, the workspace's or one below it, is kept. Otherwise
					// adds a "/" only when neither side has one, e.g. "/ws" + "a" gives "/ws/a",
					// while "/ws/" + "a" gives "/ws/a".
					if (bundle.getSerializable("document_detail") != null && (mFolder + "/").startsWith(cmisSync + "/")) {
						cmisSync = mFolder;
					} else if(cmisSync.lastIndexOf("/") == cmisSync.length()-1 || mFolder.indexOf("/") == 0) {
						cmisSync+= mFolder;
					} else {
						cmisSync+= "/"+mFolder;
					}

					// Joining a root path "/" with a folder that starts with "/" gives "//a";
					// dropping one character turns it back into "/a".
					if (cmisSync.startsWith("//")) {
						cmisSync = cmisSync.substring(1);
					}
					mCmisPath = cmisSync;
					// From here on mFolder holds the number that Util computes from "<workspace
					// CMIS guid>:<full CMIS path>", not a path; the path itself stays in
					// mCmisPath.
					mFolder = Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(mWorkspace) + ":" + cmisSync).toString();
				}
			} catch (Exception e) {
		/*empty*/}
			/* derive the CMIS path from the guid of the file link */
			if (mCmisPath == null && mFilePath != null) {
				String guid = DocumentLinkHandler.getGuid(mFilePath);
				if (guid != null && guid.lastIndexOf("/") > 0) {
					// Splits the link guid at its last "/", e.g. "/x/y/doc" gives path "/x/y" and,
					// if no title was passed, title "y". A guid whose only "/" is at index 0 is
					// left alone.
					mCmisPath = guid.substring(0, guid.lastIndexOf("/"));
					if (mTitle == null) {
						mTitle = mCmisPath.substring(mCmisPath.lastIndexOf("/") + 1);
					}

				}
			}
			if (errorCode != 0) {
				mTitle = mWorkspaceInfo.getName();
			}
		} else if (mWorkspace != Constants.SEARCH_REQUEST &&!TextUtils.isEmpty(mFilePath)
				&& !TextUtils.isEmpty(mWorkspace)&& ValnoroSingleton.getAllWorkspaces() != null && mFolder != null&& !TextUtils.isEmpty(mFolder) && mFolder.endsWith("/")) {

            if (NetworkHelper.isDataNetworkAvailable(mContext, true)) {
                try {

                    GetFolderInfoJson folderInfo = new GetFolderInfoJson();
                    folderInfo.setPath(mFolder);
                    // Only a numeric room id is sent. "-1" and "-2" are mailbox views and are
                    // skipped. A non-numeric id makes parseInt throw, which ends up in the generic
                    // catch.
                    if (mWorkspace != null && !(mWorkspace.equals("-1"))&& !(mWorkspace.equals("-2"))) {
                        folderInfo.setRoomId(Integer.parseInt(mWorkspace));
                        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
                        api.getWebOnlyApiClient().getFolderInfo(folderInfo);
                    }
                } catch (ValnoroSDKException e) {
                    // Error 354 clears folder and title before reporting folder-not-found. Any
                    // other SDK error is only logged.
                    if (e.getErrorCode() == ErrorCodes.FOLDER_NOT_FOUND) {
                        mFolder = null;
                        mTitle = null;
                        CommonExceptionHandler.handleError(this, ResultCode.FOLDER_NOT_FOUND, null, false);
                    } else {
                        WDLog.getLog().printStackTrace(e);
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }

		if(IManageUtil.isImanage(mWorkspace)){
			mCmisPath = ValnoroSdkCmis.getPathFromGuid(bundle.getString("folder_guid"));
		}

		boolean canShowDocumentDialog = false;

		if (!TextUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(mTitle);
			}
			canShowDocumentDialog = true;
		} else if (mFolder != null && ((mFolder == null) || !mFolder.equals("/")) || mWorkspace == null) {
			setTitle(getText(R.string.loading));
			canShowDocumentDialog = true;
		} else if (mWorkspaceInfo == null) {
			try {
				// Workspace "0" has no workspace info to fetch. It still allows the document
				// dialog.
				if (mWorkspace.compareTo("0") != 0) {
					ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(this, getAccount());
					mWorkspaceInfo = api.getWebAndCacheApiClient().getWorkspaceInfo(mWorkspace);
					getSupportActionBar().setTitle(mWorkspaceInfo.getName());
				}
				canShowDocumentDialog = true;

			} catch (ValnoroSDKException e) {
				
				// Error 351 is the only case that blocks opening the linked document later in this
				// method.
				if (e.getErrorCode() == ErrorCodes.ROOM_NOT_FOUND) {
					canShowDocumentDialog = false;
				} else {
					canShowDocumentDialog = true;
				}
				
				
				WDLog.getLog().printStackTrace(e);
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
				canShowDocumentDialog = true;
			}
		} else {
			setTitle(getText(R.string.loading));
			canShowDocumentDialog = true;
		}

		FolderOrDocument document = null;
		String fileGuid = null;

		if (mWorkspace != Constants.SEARCH_REQUEST && !TextUtils.isEmpty(mFilePath)) {

			isLaunchedFromUri = true;
			mForceRefresh = bundle.getBoolean("force_refresh", false);
			document = (FolderOrDocument) bundle.getSerializable("document_detail");

			// A workspace of "0" or "" is replaced by a mailbox view chosen from the document's
			// access level: "-2" for FULL access and "-1" otherwise. Date sort is then forced. The
			// document extra must be present here.
			if (mWorkspace.equals("0") || mWorkspace.equals("")) {

				if (document.getAccessLevel() == DocumentAccessLevel.FULL) {
					mWorkspace = "-2";
				} else {
					mWorkspace = "-1";
				}

				mSort = Sort.BY_DATE;
			}
			// Negative workspace ids select fixed views with fixed titles: -1 inbox, -2 sent
			// items, -3 saved for offline, -4 favorites, -5 recent items, -6 pending
			// acknowledgement.
			if(mWorkspace.equals("-1")) {
				setTitle(getString(R.string.inbox));
				if(getSupportActionBar() != null) {
					getSupportActionBar().setTitle(getString(R.string.inbox));
				}
			}

			if(mWorkspace.equals("-2")) {
				setTitle(getString(R.string.sent_items));
				if(getSupportActionBar() != null) {
					getSupportActionBar().setTitle(getString(R.string.sent_items));
				}
			}

			if(mWorkspace.equals("-3")){
				setTitle(getString(R.string.save_for_offline));
				if(getSupportActionBar()!=null){
					getSupportActionBar().setTitle(getString(R.string.save_for_offline));
				}
			}
			if(mWorkspace.equals("-4")){
				setTitle(getString(R.string.favorites));
				if(getSupportActionBar()!=null){
					getSupportActionBar().setTitle(getString(R.string.favorites));
				}
			}
			if(mWorkspace.equals("-6")){
				setTitle(getString(R.string.pending_acknowledgement));
				if(getSupportActionBar()!=null){
					getSupportActionBar().setTitle(getString(R.string.pending_acknowledgement));
				}
			}

			if(mWorkspace.equals("-5")){
				setTitle(getString(R.string.recent_items));
				if(getSupportActionBar()!=null){
					getSupportActionBar().setTitle(getString(R.string.recent_items));
				}
			}
			fileGuid = DocumentLinkHandler.getGuid(mFilePath);
			// For CMIS guids that contain "/", decoding first and then encoding gives the same
			// result whether or not the link was already encoded. Both "a/b" and "a%2Fb" become
			// "a%2Fb", with the slash percent-encoded.
			if(fileGuid != null && ValnoroSdkCmis.isWorkspaceCmis(document.getRoom())&& fileGuid.indexOf("/") >=0 ) {
								try {
									fileGuid = URLDecoder.decode(fileGuid,
											"utf-8");
									fileGuid = URLEncoder.encode(fileGuid,
											"utf-8");
								} catch (Exception e) {
									WDLog.getLog().printStackTrace(e);
								}
							}
			if (!TextUtils.isEmpty(mWorkspace) && ValnoroSingleton.getAllWorkspaces() != null) {

				// When the folder is the root "/", the file path is dropped before the adapter is
				// updated.
				if (!TextUtils.isEmpty(mFolder) && mFolder.equalsIgnoreCase("/")) {
					mFilePath = null;
				}

				mAdapter.update(mWorkspace, mFolder, mSort, true, mForceRefresh,mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
				setListAdapter(mAdapter);

			} else if (mWorkspace != Constants.SEARCH_REQUEST && TextUtils.isEmpty(mFolder) && mWorkspace.equals("0")) {

				if (document != null) {
					if (ValnoroUtils.isOutbox(document)) {
						mWorkspace = "-2";
						setTitle(getString(R.string.sent_items));
						if(getSupportActionBar() != null) {
							getSupportActionBar().setTitle(getString(R.string.sent_items));
						}
					} else if (ValnoroUtils.isInbox(document)) {
						mWorkspace = "inbox";
						setTitle(getString(R.string.inbox));
						if(getSupportActionBar() != null) {
							getSupportActionBar().setTitle(getString(R.string.inbox));
						}
					}

					mFolder = null;
					if (isExchange(mWorkspace)) {
						mAdapter.update(mWorkspace, mFolder, mSort, true, mForceRefresh, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
						setListAdapter(mAdapter);
					}
				}
			} else if (ValnoroSingleton.getAllWorkspaces() == null) {
				// Without a loaded workspace list there is nothing to show for a link, so the
				// activity closes.
				finish();
			}
		} else {
			// handling for advanced search mode
			if(this.mWorkspace == Constants.SEARCH_REQUEST && !hasActiveSearch()) {
				if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH)!= null && !invalidOriginatingFilterType()) {
					updateAdvancedSearchSubTitle();
				}
				else {
					// otherwise fall back to the regular search
					mSort = Sort.BY_SCORE;
					TextView title = (TextView) findViewById(R.id.search_title);
					title.setVisibility(View.VISIBLE);
					title.setText(getResources().getString(R.string.search_title_search_result, mFolder));
				}
			}

			// These checks run in order and later ones override earlier ones. For example,
			// favorites is first set to BY_NAME and then switched to a starred-date sort when the
			// server supports workspace and folder favorites.
			if (isRecentFilesOnly() || isPendingAcknowledgementFilesOnly()) {
				if (lastSort.equals("byDate_oldest_newest")) {
					mSort = Sort.BY_DATE_DEC;
				} else {
					mSort = Sort.BY_MODIFIED_DATE;
				}
			}
			if (this.isInbox() || this.isSentItems()) {
				mSort = Sort.BY_DATE;
			}

			if(isFavoriteFilesOnly() || isAllOfflineFilesOnly()) {
				mSort = Sort.BY_NAME;

			}
			if(isFavoriteFilesOnly() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
				if (lastSort.equals("byDate_oldest_newest")) {
					mSort = Sort.BY_STARRED_DATE_DEC;
				} else {
					mSort = Sort.BY_STARRED_DATE;
				}
			}

			mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
			isLaunchedFromUri = false;
			setListAdapter(mAdapter);
			
			if (isAllOfflineFilesOnly()) {
				updateDocuemntFilteredList();
			}
			
			if(isFavoriteFilesOnly()) {
				updateDocuemntFilteredList();
			}
			
			if(isPendingAcknowledgementFilesOnly()) {
				updateDocuemntFilteredList();
			}
		}

		setServerReachable(NetworkHelper.isDataNetworkAvailable(this));

		// The linked document is opened only when its guid matches the guid taken from the link
		// and no earlier step blocked the dialog.
		if (!TextUtils.isEmpty(fileGuid) && document != null
				&& document.getGuid().equals(fileGuid) && canShowDocumentDialog) {
			String docLinkComments = bundle.getString("document_link_comments");
			Boolean isShowReply = bundle.getBoolean("document_link_comments_reply");
			Boolean isFinish = bundle.getBoolean("VIDEO_FROM_DOWNLOADED_FILE", false);
			handleViewOrDownloadDocument(document, null, mUserDetails,
					docLinkComments, isShowReply, isFinish);
			if(mWorkspace != Constants.SEARCH_REQUEST){
			// For workspace ids of at most one character, the activity closes once the download
			// alert status is set.
			if((mWorkspace.length() <= 1)&& (mDownloadAlertDialogStatus)){
			finish();
			}
		}

			/* if true the app was opened from home page */
			if (bundle.getBoolean("from_home_page") == true) {
				fromHomePage = true;
				if (isFinish) {
					finish();
				}
			}
		}

		// Workspace info is fetched only for real workspaces, not for the negative-id views.
		if (mWorkspace != null && !mWorkspace.equals("-1") && !mWorkspace.equals("-2") &&
			!mWorkspace.equals("-3") && !mWorkspace.equals("-4") && !mWorkspace.equals("-5") &&
			!mWorkspace.equals("-6")) {

			try {

				ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(this, getValnoRoAPIClient().getAccount());
				if (mWorkspaceInfo == null) {
					mWorkspaceInfo = api.getWebAndCacheApiClient().getWorkspaceInfo(mWorkspace);
				}
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
	}

	private void updateAdvancedSearchSubTitle() {
		// show the advanced filter title or the search result title
		mSort = Sort.BY_SCORE;
		Resources res = this.getResources();
		TextView title = (TextView) findViewById(R.id.search_title);
		findViewById(R.id.lay_empty_search).setVisibility(View.GONE);

		if (shouldShowAdvancedSearchFilterLabels()) {
			title.setVisibility(View.GONE);
			title.setText(res.getString(R.string.filter_title_labels));
			title.setTextColor(getResources().getColor(R.color.filter_title_gray));
			// Converts 10 dp to pixels, rounding to nearest: at density 2.0 this gives (int) 20.5
			// = 20 px.
			int paddingTopForFilterString = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
			title.setPadding(paddingTopForFilterString,paddingTopForFilterString,title.getPaddingRight(),title.getPaddingBottom());
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(res.getString(R.string.search_title_search_result, mFolder));
			title.setPadding(0, 0, 0, 0);
			if (mMenu != null) {
				ValnoroUtils.setMenuIconState(true, mMenu.findItem(R.id.action_more));
			}
		}
	}

	/**
	 * Keeps the adapter and the bottom menu in step with the network state. The adapter may still
	 * be null before init.
	 */
	public void setServerReachable(boolean isReachable) {
		this.isServerReachable = isReachable;
		if (mAdapter != null) {
			mAdapter.setServerReacable(this.isServerReachable);
		}
		updateBottomMenuIsReachable(this.isServerReachable);
	}

	private void openFilePath(String filePath) {
		String room = DocumentLinkHandler.getRoom(filePath);
		String currentSubFilePath = DocumentLinkHandler.getCurrentSubFilePath(filePath, ValnoroSdkCmis.isWorkspaceCmis(room));
		String folder = DocumentLinkHandler.getFolder(filePath);
		startActivity(this, room, currentSubFilePath, null, folder, filePath, null, mUserDetails,true);
	}

	@Override
	public void onBackPressed() {
		// Back is handled in order: it first clears a multi-selection, then closes the drawer
		// outside the root, then finishes at the root, and otherwise walks up the link path.
		if(mAdapter.hasSelections()){
			mAdapter.clearSelections();
			showMultiSelectionActionBar(false,0);
		}else {
			if (!isInRoot() && isDrawerOpen()) {
				closeDrawer();
			} else {
				if (isInRoot()) {
					getNavListAdapter().clearSelections();
					finish();
				} else {
					handleBackPath();
					activityFinished = true;
				}
			}
		}
	}

	private void handleBackPath() {

		if (this.isInRoot()) {
			getNavListAdapter().resetItemSelected();
		}
		// finish() does not stop this method, so the checks below still run after result 56 is
		// set.
		if (TextUtils.isEmpty(mWorkspace)) {
			setResult(56);
			finish();
		}

		if (ValnoroSingleton.getAllWorkspaces() == null && !isExchange(mWorkspace)) {
			finish();
		}

		if (!TextUtils.isEmpty(mFilePath)) {

			// Moves one level up the link path. If the parent still has a subfolder it is opened
			// as a folder; otherwise the room's root "/" is opened with that path.
			if (DocumentLinkHandler.containsSubFolder(mFilePath)) {

				String newPath = DocumentLinkHandler.getPathWithPrecedingFileAddress(mFilePath);

				if (DocumentLinkHandler.containsSubFolder(newPath)) {
					openFilePath(newPath);
				} else {
					startActivity(this, DocumentLinkHandler.getRoom(mFilePath), "/", null, null, newPath, null, mUserDetails, false);
				}
			}
		}
		finish();
	}

	/**
	 * Handles remove of subscribed/offlined objects.
	 *
	 * @param selectedFOD
	 *            the folder or document to handle
	 */
	private void handleRemoveItemFromOffline(FolderOrDocument selectedFOD) {
		// Removes the item with the flag set to true.
		handleRemoveItemFromOffline(selectedFOD, true);
	}

    /**
     * With ignoreWiFi true, the user must confirm wiping the cached copy before anything is
     * removed. With it false, removal starts at once. The dialog is not cancelable, so one of its
     * two buttons always runs.
     */
    private void handleRemoveItemFromOffline(final FolderOrDocument selectedFod, boolean ignoreWiFi) {

        if (ignoreWiFi) {

            new AlertDialog
                    .Builder(this)
                    .setMessage(R.string.confirm_wipe_cache_message)
                    .setPositiveButton(R.string.confirm_wipe_cache_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // False marks the last bulk operation as a removal; the save path sets
                            // it to true.
                            mSave_or_Remove_AllSelected = false;
                            handleRemoveItemFromOfflineTask(selectedFod);
                            mAdapter.getContextMenuDialog().dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before toggle(), because toggling a SwitchCompat notifies its
                            // change listener and the flag must already be in place when that
                            // happens.
                            mDontShowWifiDialog = true;
                            SwitchCompat switchCompat = (SwitchCompat) mAdapter.getContextMenuDialog().findViewById(R.id.save_offline_fod_row_menu_button_switch);
                            // The user declined, so the row switch is flipped back to match the
                            // item's unchanged offline state.
                            switchCompat.toggle();
                            mAdapter.getContextMenuDialog().dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else
            handleRemoveItemFromOfflineTask(selectedFod);
    }

    /**
     * A null selectedFod means the whole multi-selection. The selection is copied in onPreExecute,
     * on the UI thread, so the background loop keeps its own list even after
     * mSellectedFoldersOrDocs is cleared or set to null.
     */
    private void handleRemoveItemFromOfflineTask(final FolderOrDocument selectedFod){
        new AsyncTask<Void, Void, Void>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;

            @Override
            protected void onPreExecute() {
                selectedFoldersOrDocs = new ArrayList<>();
                if (selectedFod != null) {
                    selectedFoldersOrDocs.add(selectedFod);
                } else {
                    for (int i=0; i<mSellectedFoldersOrDocs.size(); i++) {
                        FolderOrDocument fod = mSellectedFoldersOrDocs.get(i);
                        selectedFoldersOrDocs.add(fod);
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                for (int i=0; i<selectedFoldersOrDocs.size(); i++) {
                    final FolderOrDocument selectedFod = selectedFoldersOrDocs.get(i);
                    // Each item is checked again, and disallowed items are skipped without notice.
                    // A failure on one item is logged and the loop goes on to the next.
                    if (isActionAllowed(selectedFod, ItemActionType.REMOVEOFFLINE, null, null)) {
                        try {
                            if (selectedFod.isFolder()) {
                                // Folders are keyed by id and files by guid. The final argument is
                                // true on removal and false when saving.
                                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, selectedFod.getId(), null, true);
                                backgroundUpdateManager.removeFolderFromCache(selectedFod.getRoom(), selectedFod.getId());
                            } else {
                                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, null, selectedFod.getGuid(), true);
                                backgroundUpdateManager.removeFileFromCache(selectedFod.getGuid());
                            }

                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (mAdapter == null) {return;}

                for (int i=0; i<selectedFoldersOrDocs.size(); i++) {
                    FolderOrDocument selectedFod = selectedFoldersOrDocs.get(i);
                    // Removal passes null as the offline state; the save path passes false.
                    mAdapter.setOffline(selectedFod, null);
                }
                refreshLeftPane();
                // In the offline-only list, removed items must disappear, so the list is fetched
                // again and repopulated. Other lists only need the per-item flag set above.
                if (isAllOfflineFilesOnly()){
                    List<FolderOrDocument> list = mAdapter.refreshList(false).getItems();
                    mAdapter.repopulate(list);
                }
            }
        }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void handleSaveOperation(FolderOrDocument fod) {
        handleSaveOperationWiFiDialogIfNeeded(fod, true);
    }

    /**
     * If there is no data network, or transfer is not restricted, the save runs directly.
     * Otherwise it is queued without the toast, and a no-WiFi dialog is shown. The dialog offers
     * only Wait when both the OS background restriction and the download_only_via_wifi preference
     * apply; the preference counts as true when unset. In every other case the dialog also offers
     * Transfer.
     */
    private void handleSaveOperationWiFiDialogIfNeeded(final FolderOrDocument fod, boolean ignoreWiFi) {
        if (!NetworkHelper.isDataNetworkAvailable(this)
                || !ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
            handleSaveOperation(fod, ignoreWiFi);
        }
        else {
            // The items are marked before the dialog appears, so choosing Wait still leaves them
            // queued. Transfer only forces the background update to run without WiFi.
            handleSaveOperation(fod, false);
            SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(this);
            boolean downloadOnlyViaWifi = sharedPreferences.getBoolean("download_only_via_wifi", Boolean.TRUE);
            boolean osSettingsForceWifi = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);
            CharSequence noWifiDialogMessage = getText(R.string.no_wifi_dialog_text);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_wifi_dialog_title))
                    .setMessage(noWifiDialogMessage);

            if (osSettingsForceWifi && downloadOnlyViaWifi) {
                noWifiDialogMessage = getText(R.string.no_wifi_wait_only_dialog_text);
                builder.setMessage(noWifiDialogMessage);
            }
            else {
                builder.setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backgroundUpdateManager.forceUpdateNoWifi(true);
                        FolderAndDocumentListActivity.this.getAdapter().notifyDataSetChanged();
                    }
                });
            }
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.button_wait), null);
            builder.show();
        }
    }

    /**
     * A null selectedFod means the current multi-selection. Items failing the SAVEOFFLINE check
     * are dropped. If nothing is left, the context menu is dismissed (only when ignoreWiFi) and
     * nothing else happens.
     */
    private void handleSaveOperation(FolderOrDocument selectedFod, boolean ignoreWiFi) {
        List<FolderOrDocument> selectedFoldersOrDocs = new ArrayList<>();

        if (selectedFod != null) {
            if (isActionAllowed(selectedFod, ItemActionType.SAVEOFFLINE, null, null)) {
                selectedFoldersOrDocs.add(selectedFod);
            }
        } else {
            for (int i=0; i < mSellectedFoldersOrDocs.size(); i++) {
                FolderOrDocument fod = mSellectedFoldersOrDocs.get(i);
                if (isActionAllowed(fod, ItemActionType.SAVEOFFLINE, null, null)) {
                    selectedFoldersOrDocs.add(fod);
                }
            }
        }

        if (selectedFoldersOrDocs.size() == 0) {
            if (ignoreWiFi) {mAdapter.getContextMenuDialog().dismiss();}
            return;
        }

        // Toast and flag only on the direct path. One item is shown by name; for example, 3 items
        // fill the multi-item text with "3".
        if (ignoreWiFi) {
            if (selectedFoldersOrDocs.size() == 1) {
                Toast toast = Toast.makeText(this,
                        getString(R.string.saving_for_offline) + ": " + selectedFoldersOrDocs.get(0).getName(),
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = Toast.makeText(this,
                        getString(R.string.saving_for_offline_multi_items, String.valueOf(selectedFoldersOrDocs.size())),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
            mSave_or_Remove_AllSelected = true;
        }
        // For a single item the selection field is null, so the filtered list is used. For a
        // multi-selection the full selection is passed, and the task checks each item again.
        if (mSellectedFoldersOrDocs == null){mSellectedFoldersOrDocs = selectedFoldersOrDocs;}

        handleSaveOperationTask(mSellectedFoldersOrDocs);
        mAdapter.clearSelections();
        showMultiSelectionActionBar(false, 0);
        // The task already holds the list object, so clearing the field here does not change what
        // it processes.
        mSellectedFoldersOrDocs = null;
    }

    /**
     * Null list: no task is started.
     */
    private void handleSaveOperationTask(final List<FolderOrDocument> sellectedFoldersOrDocs) {
        if (sellectedFoldersOrDocs == null) {return;}

        new AsyncTask<Void, Void, Void>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;

            @Override
            protected void onPreExecute() {}

            @Override
            protected Void doInBackground(Void... params) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());

                // A set, so each room is refreshed once. For example, three files in room "12" and
                // one in room "7" give two cacheNow calls.
                Set<String> cacheNowRoomsList = new HashSet<>();

                for (int i=0; i<sellectedFoldersOrDocs.size(); i++) {
                    final FolderOrDocument selectedFod = sellectedFoldersOrDocs.get(i);
                    if (isActionAllowed(selectedFod, ItemActionType.SAVEOFFLINE, null, null)) {
                        try {
                            valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, selectedFod.isFolder()?selectedFod.getId():null, selectedFod.isFolder()?null : selectedFod.getGuid(),false);
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                            // A failed mark ends the task: later items are not marked and no
                            // cacheNow call is made.
                            return null;
                        }
                        // Adapter changes must run on the UI thread; doInBackground does not.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedFod.isFolder()) {
                                    mAdapter.setOffline(selectedFod, false);
                                } else {
                                    mAdapter.setOffline(selectedFod, false);
                                }
                            }
                        });
                        cacheNowRoomsList.add(selectedFod.getRoom());
                    }
                }

                for (String room: cacheNowRoomsList) {
                    // Room "0" gets the general cacheNow(); every other room gets the
                    // room-specific call.
                    if (room.equals("0")) {
                        backgroundUpdateManager.cacheNow();
                    } else {
                        backgroundUpdateManager.cacheNow(room);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                refreshLeftPane();
            }
        }
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called with a null menu, this reuses the menu stored in lastMenu. While the adapter is not
     * set, building is deferred by storing the menu in lastMenu. It returns early while mMenu has
     * never been inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(menu==null && lastMenu!=null){
            menu = lastMenu;
            lastMenu = null;
        }
        if(mAdapter==null){
            showMultiSelectionActionBar(false , 0);
            lastMenu = menu;
            getSupportActionBar().setHomeButtonEnabled(true);
        }else {
            inflateMenu(menu);
            showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());
        }
        if (mMenu == null) {return true;}

        mMenu.findItem(R.id.action_location_indicator).setVisible(mWorkspace != Constants.SEARCH_REQUEST && !isInRoot());

        if (isInbox() || isSentItems()) {
            try {
                MenuItem saveOffline = mMenu.findItem(R.id.save_offline);
                MenuItem removeOffline = mMenu.findItem(R.id.remove_offline);
                saveOffline.setTitle(getString(R.string.mark_for_offline_access));
                removeOffline.setTitle(getString(R.string.remove_for_offline_access));
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                Pair pair =(valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline());
                // The pair holds the inbox flag first and the sent-items flag second. Exactly one
                // of save or remove is made visible. Any exception leaves both as the menu
                // resource defines them.
                boolean isMarked = isInbox() ? (Boolean) pair.first : (Boolean)pair.second;
                if (! isMarked) {
                    saveOffline.setVisible(true);
                } else {
                    removeOffline.setVisible(true);
                }
            } catch (Exception e) {
            }

        }

        if(isRecentFilesOnly()){
            mMenu.findItem(R.id.clear_recent).setVisible(true);
            mMenu.findItem(R.id.sort).setVisible(false);
        }

        return true;
    }

    /**
     * True only while the search view is expanded, its action view has focus, and the query is
     * non-empty.
     */
    public boolean hasActiveSearch() {
        if ((mSearchView != null) && (mMenu != null)) {
            MenuItem searchItem = mMenu.findItem(R.id.action_search);
            if (searchItem == null) {
                return false;
            }
            CharSequence searchQuery = mSearchView.getQuery();
            return searchItem.isActionViewExpanded() && searchItem.getActionView() != null &&
                    searchItem.getActionView().hasFocus() && searchQuery != null && searchQuery.length() > 0;
        }
        return false;
    }

    /**
     * Expands the search item, puts the query in, and submits it (second argument true). Requires
     * the menu to be inflated.
     */
    private void setSearch(String searchQuery) {
        if ((mSearchView != null) && (mMenu != null)) {
            MenuItem searchItem = mMenu.findItem(R.id.action_search);
            searchItem.expandActionView();
            searchItem.getActionView().requestFocus();
            mSearchView.setQuery(searchQuery, true);
            mSearchView.clearFocus();
        }
    }

    /**
     * An empty query leaves the button disabled and drawn transparent rather than removed. A
     * non-empty query shows mSearchCloseBtnDrawable.
     */
    private void updateSearchCloseButtonState() {
        if (mSearchCloseBtn == null) {
            return;
        }
        String searchQuery = mSearchView.getQuery().toString();
        if (searchQuery.isEmpty()) {
            mSearchCloseBtn.setEnabled(false);
            mSearchCloseBtn.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            mSearchCloseBtn.setEnabled(true);
            mSearchCloseBtn.setImageDrawable(mSearchCloseBtnDrawable);
        }
    }

    /**
     * A null menu is ignored. menu.clear() throws away every item, including the search action
     * view, so the expanded-search guard below must stay ahead of it.
     */
    private void inflateMenu(Menu menu) {
        if (menu == null) {return;}

        if ((mMenu != null) && (mMenu.findItem(R.id.action_search) != null) && (mMenu.findItem(R.id.action_search).isActionViewExpanded())) {
            return; // Keep the current menu while the search view is expanded.
        }

        MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.folder_list_menu, menu);
        mMenu = menu;

        MenuItem moreItem = mMenu.findItem(R.id.action_more);
        MenuItem searchItem = mMenu.findItem(R.id.action_search);
        MenuItem plusItem = mMenu.findItem(R.id.action_plus);

        // folder_list_menu must give action_more a submenu containing select.
        MenuItem selectItem = moreItem.getSubMenu().findItem(R.id.select);

        //Advanced Search
        boolean advancedSearchMode = false;
        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && !invalidOriginatingFilterType()) {
            advancedSearchMode = true;
        }

        boolean isSearchVisible = true;
        boolean isNetworkOn = NetworkHelper.isDataNetworkAvailable(this);

        // Filtered lists can be searched offline; all other lists need a data network.
        isSearchVisible = ( (isInFilteredList()) ? true : isNetworkOn);
        if (mAdapter.getCount() == 0) {isSearchVisible = false;} // Cannot search in an empty folder.

        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) {
            if (inSearchMode() || "-4".equals(mWorkspace)) {isSearchVisible = false;} // When in search mode, we do not allow to issue another search.
        }

        ValnoroUtils.setMenuIconState(isSearchVisible, searchItem, advancedSearchMode);

        //Config menu items
        if (mWorkspace == Constants.SEARCH_REQUEST) {
            searchItem.setVisible(false);
            configMenuItems(this, mMenu, mSearchView, this, getSupportActionBar().getThemedContext(), mUserDetails, mFolder, mWorkspaceInfo,
                    true, false, null, mAdapter.getSelectedItems().size(), advancedSearchMode);
        } else {
            configMenuItems(this, mMenu, mSearchView, this, getSupportActionBar().getThemedContext(), mUserDetails, mFolder, mWorkspaceInfo,
                    false, isExchange(mWorkspace), isInRoot() ? mWorkspace:null, mAdapter.getSelectedItems().size(), advancedSearchMode);
        }

        if ((mWorkspace != Constants.SEARCH_REQUEST) || advancedSearchMode) { //If we are inside Search Results folder, don't add search to the ActionBar
            if (mSearchView == null) {
                // The DocumentSearchBar is created once and retained on later inflations.
                mSearchView = new DocumentSearchBar(this, getValnoRoAPIClient(), mMenu, getSupportActionBar().getThemedContext(), searchItem, mFolder, mWorkspace, mUserDetails);
                // Always shown in the action bar, and collapsible to its icon.
                searchItem.setActionView(mSearchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

                if (ValnoroUtils.isTablet(mContext)) {
                    // On tablets the search bar may grow to the full available width.
                    mSearchView.setMaxWidth(Integer.MAX_VALUE);
                }
            }
            moreItem.setVisible(getFolderSelectionMode() == FolderSelectionMode.NONE);
            if ("-5".equals(mWorkspace)) {
                mMenu.findItem(R.id.clear_recent).setVisible(true);
                MenuItem sortItem = mMenu.findItem(R.id.sort);
                sortItem.setVisible(false);
            }
        }

        //Advanced Search
        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) {
            if (searchItem != null) {
                View ActionView = searchItem.getActionView();
                if (ActionView instanceof ViewGroup) {
                    trimChildMargins((ViewGroup) ActionView);
                }
            }
        }
        if (advancedSearchMode) {
            configSearchView(searchItem);
        }

        // The later checks only hide search, never show it again. It stays hidden during a
        // selection, in CMIS workspaces, in move, upload and create modes, and in the
        // pending-acknowledgement and favorites lists.
        searchItem.setVisible(!mAdapter.hasSelections());
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) ||
                getFolderSelectionMode() == FolderSelectionMode.MOVE || getFolderSelectionMode() == FolderSelectionMode.UPLOAD || getFolderSelectionMode() == FolderSelectionMode.CREATE) {
            searchItem.setVisible(false);
        }
        if (isPendingAcknowledgementFilesOnly()) {
            searchItem.setVisible(false);
        }
        if (isFavoriteFilesOnly()) {
            searchItem.setVisible(false);
        }

        // From here isNetworkOn also gates the plus item. Outside move and upload it is forced
        // true whatever the connectivity. The capabilities are one string, searched by substring.
        if (getFolderSelectionMode() != FolderSelectionMode.MOVE && getFolderSelectionMode() != FolderSelectionMode.UPLOAD) {
            isNetworkOn = true;
        } else if (getFolderSelectionMode() == FolderSelectionMode.MOVE) {
            // Moving requires the folder's MOVE_DOCS_FOLDERS capability
            if (mFolderCapabilities != null && mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString()) < 0) {
                isNetworkOn = false;
            }
        }

        // Any capability string without CRU_FOLDERS turns the flag off, overriding the earlier
        // assignments.
        if (mFolderCapabilities != null) {
            int capability = -1;
            capability = mFolderCapabilities.indexOf(WorkspaceCapabilityType.CRU_FOLDERS.toString());
            if (capability < 0) {
                isNetworkOn = false;
            }
        }

        // Inbox and sent items also need a live data network.
        if ((isInbox() || isSentItems())) {
            if (!NetworkHelper.isDataNetworkAvailable(this))
                isNetworkOn = false;
        }

        boolean isUploadAllowed = false;
        if (mFolderCapabilities != null) {
            isUploadAllowed = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) > 0;
        }

        // An Exchange workspace that can send always gets an enabled plus icon.
        ValnoroUtils.setMenuIconState(isNetworkOn || isUploadAllowed, plusItem);
        if (isExchange(mWorkspace) && mBottomMenuCanSend) {
            ValnoroUtils.setMenuIconState(true, plusItem);
        }

        // Plus is hidden during a selection, without a workspace, and in filtered lists. It is
        // also hidden when nothing can be created, sent or uploaded, or in Exchange create and
        // upload modes.
        boolean displayPlusBtn = !mAdapter.hasSelections() && mWorkspace != null && !isInFilteredList();

        if ((!mBottomMenuCanCreate && !mBottomMenuCanSend && !mCanUploadToWorkspace) || (isExchange(mWorkspace) && (getFolderSelectionMode() == FolderSelectionMode.CREATE || getFolderSelectionMode() == FolderSelectionMode.UPLOAD))) {
            displayPlusBtn = false;
        }

        if (!isExchange(mWorkspace)) { // We want to keep Plus button visible when within Exchange WS !
            displayPlusBtn = displayPlusBtn && (isNetworkOn || isUploadAllowed);
        }

        plusItem.setVisible(displayPlusBtn);

        // More is enabled only when the list has at least two items.
        ValnoroUtils.setMenuIconState(mAdapter.getCount() > 1, moreItem);
        selectItem.setTitle(mAdapter.hasSelections() ? R.string.clear_selection : R.string.select_folders_or_documents);

        mMenu.findItem(R.id.action_location_indicator).setVisible((mWorkspace != Constants.SEARCH_REQUEST) && !isInRoot());
        setSelectAllVisibility();

        // Same offline toggle as for inbox and sent items in onCreateOptionsMenu, applied here to
        // any Exchange workspace.
        if ( isExchange(mWorkspace)) {
            try {
                MenuItem saveOffline = mMenu.findItem(R.id.save_offline);
                MenuItem removeOffline = mMenu.findItem(R.id.remove_offline);
                saveOffline.setTitle(getString(R.string.mark_for_offline_access));
                removeOffline.setTitle(getString(R.string.remove_for_offline_access));
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                Pair pair =(valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline());
                boolean isMarked = isInbox() ? (Boolean) pair.first : (Boolean)pair.second;
                if (! isMarked) {
                    saveOffline.setVisible(true);
                } else {
                    removeOffline.setVisible(true);
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * trims margins recursively from all children and subchildren of the given view
     *
     * @param parent
     */
    private static void trimChildMargins(ViewGroup parent) {
        // Depth-first: nested groups are trimmed before their own background and padding are
        // cleared. Only the left margin is reset; other margins stay.
        for (int i = 0, l = parent.getChildCount(); i < l; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                trimChildMargins((ViewGroup) child);
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin = 0;
            }
            // remove also background and extra padding
            child.setBackground(null);
            child.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * handle actions in search view
     *
     * @param searchItem
     */
    private void configSearchView(final MenuItem searchItem) {

        // Getting the 'search close' button of the search view.
        mSearchCloseBtn = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        mSearchCloseBtnDrawable = mSearchCloseBtn.getDrawable();

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mSearchView.showMenuItems(false);
                boolean globalSearch = "-1".equals(mWorkspace)
                        || "-2".equals(mWorkspace);
                // Returning false keeps the action view from expanding here. The search is started
                // through onSearchRequest("") instead.
                if (globalSearch || (mFolder != null || mWorkspaceFolder != null) && !isInSearchMode()) {
                    mSearchView.onSearchRequest("");
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Only a collapse flagged by searchCollapsing is allowed and restores the menu
                // items. Any other collapse is vetoed and treated as back navigation. The flag is
                // reset either way.
                if (searchCollapsing) {
                    searchCollapsing = false;
                    mSearchView.showMenuItems(true);
                    return true;
                } else {
                    searchCollapsing = false;
                    handleBackPath();
                    return false;
                }
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSearchCloseButtonState();
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateSearchCloseButtonState();
            }
        });


        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            private String lastQuery;
            // Bound to the main looper so the runnable can touch views and the adapter on the UI
            // thread.
            final Handler autocompleteHandler = new Handler(Looper.getMainLooper());
            private final Runnable autocompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    TextView searchTitle = (TextView) findViewById(R.id.search_title);
                    searchTitle.setVisibility(View.GONE);
                    searchTitle.setText("");
                    mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                    setListAdapter(mAdapter);
                }
            };

            @Override
            public boolean onQueryTextSubmit(String query) {
                // don't submit a query that consists only of a filter label
                String strippedText = getStrippedSearchText();
                Pair<Boolean, String> entry = mAdapter.strEqualsEmptyLabel(strippedText);
                // Returning true marks the submit as handled, so a query that is only a filter
                // label triggers no search.
                if (entry != null && Boolean.TRUE.equals(entry.first)) {
                    return true;
                }
                mFolder = strippedText;
                if (mWorkspace == Constants.SEARCH_REQUEST){
                    updateAdvancedSearchSubTitle();
                }
                ValnoroUtils.hideSoftKeyboard(FolderAndDocumentListActivity.this);

                if (mMenu != null) {
                    MenuItem item = mMenu.findItem(R.id.action_more);
                    if (item != null) {
                        item.setVisible(true);
                    }
                }
                // Cancels a pending autocomplete so it does not run the same update again after
                // the submit.
                autocompleteHandler.removeCallbacks(autocompleteRunnable);
                searchSubmitted = true;
                mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                setListAdapter(mAdapter);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Read and cleared at once, so only the first change after a submit sees that a
                // submit happened.
                boolean onSubmitCalledBefore = searchSubmitted;
                searchSubmitted = false;

                // the following block handles the change event caused by setting the search text from code
                if (searchTextChanging) {
                    searchTextChanging = false;
                    updateSearchCloseButtonState();
                    lastQuery = getStrippedSearchText();
                    if (mAdapter.isSearchTextTooShort(lastQuery)) {
                        autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    }
                    return false;
                }

                boolean wasTextLongEnoughForAutocomplete = (lastQuery != null) && !mAdapter.isSearchTextTooShort(lastQuery);

                /*
                Carefully handle a case where user removes the hint label and text using the backspace like this:
                1. if the search text has only one word that is the same as the hint param
                2. if the last characters in the search text (without trailing space) are the same as the hint param

                In that case the search text has reduced to the space right after hint param plus one character or just single space.
                So we must in-fact remove the complete hint label and hint param and the text (if any) that follows it.
                */

                String newText = getStrippedSearchText();

                // Counts as a deletion only when the text got exactly one character shorter, as
                // with a single backspace.
                boolean isDeletion = (lastQuery != null) && lastQuery.length() == newText.length() + 1;
                Pair<Boolean, String> entry = mAdapter.strEqualsEmptyLabel(lastQuery);
                boolean isLabelFound = entry != null && Boolean.TRUE.equals(entry.first);

                // isLabelFound is true if searchText equals just "FilterLabel"
                // It may have a trailing space at the end

                String label = entry == null ? null : entry.second;
                if (isDeletion && isLabelFound) {
                    // if only the label + trailing space was entered (i.e. text has only the filter hint and maybe some text after it)
                    // we'd like to remove everything
                    newText = "";
                } else if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(query)) {
                    // in this else block, we are handling the case where search text contains some filter label plus some text
                    // if the label was removed from the query, the whole text is cleared
                    if (lastQuery.toLowerCase().contains(label) && !query.toLowerCase().contains(label)) {
                        newText = "";
                    }
                }
                // Must be set before setQuery, because setQuery fires this listener again
                // synchronously.
                searchTextChanging = true;
                mSearchView.setQuery(newText, false);

                if (mMenu != null) {
                    MenuItem item = mMenu.findItem(R.id.action_more);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
                EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
                // The text may have been cut to "", so the old cursor position is clamped to stay
                // within the new length.
                int pos = searchEditText.getSelectionEnd();
                if (pos > newText.length()){
                    pos = newText.length();
                }
                searchEditText.setSelection(pos);

                boolean isTooShort = mAdapter.isSearchTextTooShort(newText);
                mFolder = newText;
                lastQuery = newText;
                // Debounce: each qualifying keystroke cancels the pending search and restarts the
                // delay, so the list updates only after typing pauses for AUTOCOMPLETE_DELAY_MS
                // (500 ms).
                if (!isTooShort) {
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    autocompleteHandler.postDelayed(autocompleteRunnable, AUTOCOMPLETE_DELAY_MS);
                }
                // When the text drops below the minimum length after it was long enough, or right
                // after a submit, the list is refreshed at once instead of after the delay. The
                // empty-search view is hidden so the plain listing shows again.
                if (isTooShort && (wasTextLongEnoughForAutocomplete || onSubmitCalledBefore)) {
                    findViewById(R.id.lay_empty_search).setVisibility(View.GONE);
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    autocompleteHandler.post(autocompleteRunnable);
                }
                return false;
            }
        });

        // This listener can be used to handle the 'search close' button press action
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // With an empty query the close press is consumed (true). Otherwise the
                // SearchView's default handling (false) clears the text.
                if (mSearchView.getQuery().toString().isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }
        });

            // searchExpanded makes this run once, so rebuilding the menu does not expand the
            // search view again.
            if (mWorkspace == Constants.SEARCH_REQUEST && !searchExpanded) {
                searchExpanded = true;
                searchItem.expandActionView();
                setQueryHint();
            }
    }

    private void setQueryHint() {
        String str;
        switch (getSearchContext()) {
            case GLOBAL:
                str = getResources().getString(R.string.search_hint_new);
                break;
            case TRANSIENT:
                str = getResources().getString(R.string.search_hint_transient);
                break;
            case WORKSPACE:
                str = getResources().getString(R.string.search_workspace);
                break;
            case FOLDER:
                str = getResources().getString(R.string.search_folder);
                break;
            // Inbox and sent items share the same hint; unknown contexts use the global hint.
            case INBOX:
                str = getResources().getString(R.string.search_hint);
                break;
            case SENT_ITEMS:
                str = getResources().getString(R.string.search_hint);
                break;
            default:
                str= getResources().getString(R.string.search_hint_new);
        }
        mSearchView.setQueryHint(str);
    }

    private String getStrippedSearchText() {
        EditText textView = (EditText) mSearchView.findViewById(R.id.search_src_text);
        Spannable searchText = textView.getText();
        return stripSpans(searchText);
    }

    @TargetApi(11)
	private void executeCopyTaskInPool(CopyOriginalFileTask copyFileTask){
        // The thread-pool executor lets the copy run in parallel, instead of queuing behind other
        // tasks on the default serial executor. executeOnExecutor needs API 11.
        copyFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
        FolderOrDocument fd;

		switch (itemId) {
		case android.R.id.home: {
			// Respond to the action bar's Up/Home button
			// check if we are in a selection state
			if ((mAdapter.hasSelections())
					&& (AbstractBaseListActivity.getFolderSelectionMode() != FolderSelectionMode.MOVE)) {

				mAdapter.clearSelections();
				showMultiSelectionActionBar(false, 0);
				return true;
			}

            // At the root the drawer toggle gets the Home press first; elsewhere it navigates
            // back.
            if (isInRoot() && getDrawerToggle().onOptionsItemSelected(item)) {
                return true;
            }

			handleBackPath();
            activityFinished = true;
			return true;
		}

		case R.id.select: {
			mAdapter.selectMenuClicked(false);
			return true;
		}

		case R.id.select_all: {
			mAdapter.selectMenuClicked(true);
			// break, unlike return, also passes the item on to super.onOptionsItemSelected.
			break;
		}

		case R.id.show_selection: {
			mAdapter.showMultiSelectionContextMenu();
			break;
		}

		case R.id.action_delete: {
			// The selected items are copied out before clearSelections, which would otherwise
			// discard the indices they are looked up by.
			mSellectedFoldersOrDocs = new ArrayList<FolderOrDocument>();
			for (int i = 0; i < mAdapter.getSelectedItems().size(); i++) {
				fd = (FolderOrDocument) mAdapter.getItem(mAdapter.getSelectedItems().get(i));
				mSellectedFoldersOrDocs.add(fd);
			}
			mAdapter.clearSelections();
			showMultiSelectionActionBar(false, 0);
			handleDeleteAndHideOperation(false);
			break;
		}

		case R.id.save_offline: {
            // hide the save for offline menu item
            mMenu.findItem(R.id.save_offline).setVisible(false);
            // Bring back the remove from offline menu item
            mMenu.findItem(R.id.remove_offline).setVisible(true);
            // create a dummy object for the workspace with the same id
            WorkspaceInfoJson workspace = new WorkspaceInfoJson();
            workspace.setId(mWorkspace);
            workspace.setName(getString(isInbox() ? R.string.inbox : R.string.sent_items));

            handleSaveForOffline(ValnoRoComponentManager.getValnoRoApiManager(), true, workspace);
			break;
		}

		case R.id.remove_offline: {
			// create a dummy object for the workspace with the same id
            WorkspaceInfoJson workspace = new WorkspaceInfoJson();
            workspace.setId(mWorkspace);
            workspace.setName(getString(isInbox() ? R.string.inbox : R.string.sent_items));
            handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(), workspace, true, false);
			break;
		}

		case R.id.sort: {
			showSortOptionsDialog();
			return true;
		}

        case R.id.clear_recent: {
            clearRecent();
            break;
        }

		case R.id.action_plus: {
            // Ignore the click if nothing can be added here
            if (!mBottomMenuCanCreate && !mBottomMenuCanUpload && !mBottomMenuCanSend && !mBottomMenuCanTake) {
                return true;
            }
            if (isInSearchMode() ) {
                return true;
            }
            if(!NetworkHelper.isDataNetworkAvailable(this) && (isInbox() || isSentItems())) {
                return true;
            }
            if (getFolderSelectionMode() !=FolderSelectionMode.NONE) {
				createSubContainer();
				return true;
			}
			
			bottomMenuButtonClicked(this);
			return true;
		}
		case R.id.action_location_indicator: {

            ViewGroup root = (ViewGroup)this.getWindow().getDecorView();
            View anchor = findViewById(R.id.layout_list);
            int[] position = new int[2];
            anchor.getLocationOnScreen(position);
            showLocationDialog(position[0], position[1]);
            break;
		}

        case R.id.action_more:
            setSelectAllVisibility();
            break;
		}
		return super.onOptionsItemSelected(item);
	}

    private void resort() {
		if (mAdapter != null ) {
            if (mWorkspace == Constants.SEARCH_REQUEST) {
                mAdapter.changeSort(this.mSort);
                // A one-element array, so the anonymous task can set the flag from the background
                // thread and read it in onPostExecute on the UI thread.
                final boolean[] errorOccurred = {false};
                AsyncTask<Void, Void, FolderAndDocumentList> refreshTask =
                    new AsyncTask<Void, Void, FolderAndDocumentList>() {
                    @Override
                    protected FolderAndDocumentList doInBackground(Void... params) {
                        FolderAndDocumentList res = null;
                        try {
                            res = mAdapter.refreshList(false);
                        } catch (Exception e) {
                            errorOccurred[0] = true;
                            WDLog.getLog().printStackTrace(e);
                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(FolderAndDocumentList badge) {
                        // The list is repopulated only when refreshList threw nothing; after an
                        // error the current items stay.
                        if (!errorOccurred[0]) {
                            mAdapter.repopulate(badge.getItems());
                        }
                    }
                };
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mAdapter.sortAndReload(this.mSort);
            }
		}
    }

    public void reloadContent(ResultCode code, ErrorMessage errorMsg) {
        if (mAdapter == null) {
            return;
        }

        // The adapter gets every result, failures included. Only a success goes on to hide the
        // message and stop the progress.
        mAdapter.onFetchResultAvailable(code, errorMsg);

        if(code != ResultCode.SUCCESS) {
            return;
        }
        if (mMenu != null) {
            mItem = mMenu.findItem(R.id.refresh);
            setSelectAllVisibility();
        } 
        hideMessage();
        stopRefreshProgress();
    }

    @Override
    public void refreshContent() {
        if (mAdapter == null) {
            return;
        }
        
        // Avoids starting a refresh while a load is still running.
        if (mAdapter.isItemsLoading()) {
            return;
        }

        // A different account makes the current listing invalid, so the activity closes instead of
        // refreshing.
        if (isAccountChanged()) {
            WDLog.getLog().debug(TAG, "new account after refreshContent");
            finish();
            return;
        }

        setServerReachable(NetworkHelper.isDataNetworkAvailable(this));

        // Offline, the refresh stops here and no progress is shown.
        if (!isServerReachable) {
            return;
        }

        if (mMenu != null) {
            mItem = mMenu.findItem(R.id.refresh);
        }
        hideMessage();
        startRefreshProgress();

    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Adds a label to the search text
     *
     */
    private void addLabelToSearchText(Context context, SearchFilter searchFilter) {
        String newText = ValnoroUtils.getFilterNameFromSearchFilter(mContext, searchFilter);
        if (TextUtils.isEmpty(newText)) {
            return;
        }
        EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        if (searchEditText == null) {
            return;
        }
        String inputText = "";
        // inputText is empty, so start is 0 and the label begins the text.
        int start = inputText.length();
        // capitalize the filter label, for example name becomes Name
        newText = newText.substring(0, 1).toUpperCase() + newText.substring(1).toLowerCase();
        if ((start > 0) && (!Character.isSpaceChar(inputText.charAt(start - 1)))) {
            newText = " " + newText;
        }
        newText += ": ";
        // With label "Name: " (6 chars) and a hint of length h including its trailing space, the
        // gray span covers [6, 6 + h) and the cursor is put at 6, between label and hint.
        int labelLength = newText.length();
        String hint = ValnoroUtils.getFilterHintFromSearchFilter(mContext, searchFilter);
        hint = hint + " ";
        int hintLength = hint.length();


        newText = inputText + newText;
        newText += hint;
        Spannable word = new SpannableString(newText);

        int color = getResources().getColor(R.color.filter_title_gray);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        word.setSpan(fcs, start + labelLength, start + labelLength + hintLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Add the text to the EditText
        if (!mSearchView.hasFocus()) {
            mSearchView.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);
        }
        // Set before setText so the change listener skips this programmatic change.
        searchTextChanging = true;
        searchEditText.setText(word);
        searchEditText.setSelection(start + labelLength);

    }

    /**
     * Returns only the text not covered by a ForegroundColorSpan. addLabelToSearchText colors the
     * hint that way, so the hint is dropped and the typed text and filter label are kept. With
     * "Name: " followed by a 5-character gray hint, only "Name: " plus anything outside the span
     * comes back.
     */
    private String stripSpans(Spannable inputText) {

        String result = "";
        // nextSpanTransition returns the limit when no further transition exists, so i always
        // moves forward and the loop ends at the text length.
        for (int i = 0; i < inputText.length();) {
            int next = inputText.nextSpanTransition(i, inputText.length(), CharacterStyle.class);
            boolean containsForegroundSpan = false;
            CharacterStyle[] cStyles = inputText.getSpans(i, next, CharacterStyle.class);
            for (CharacterStyle cs : cStyles) {
                if (cs instanceof ForegroundColorSpan) {
                    containsForegroundSpan = true;
                    break;
                }
            }

            // Runs with no style, or with only non-foreground styles, are copied. A single
            // ForegroundColorSpan anywhere in the run drops the whole run.
            if ((cStyles.length == 0) || !containsForegroundSpan ) {
                result += inputText.subSequence(i, next).toString();
            }
            i = next;
        }
        return result;
    }

    public static boolean hasDropboxSharedFolderId(FolderOrDocument document) {
		return ValnoroSdkCmis.isDropbox(document.getRoom()) && document.getSharedFolderId() != null;
	}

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
                    PINLockActivity.startActivityForResult(activity, PINLockActivity.PIN_INITIAL_SET, true);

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
            checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, OPEN_WITH_ACTION);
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
                            WDFile wDFile = (WDFile) task.getTaskInfo().baseIntent.getExtras().get("document_detail");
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
                                    checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, OPEN_WITH_ACTION);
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
                        checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, OPEN_OFFLINE_STM_FILE);
                    } else {
                        mSelDocVersionJson = docVerJson;
                        checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, DOWNLOAD_ACTION);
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
            case DOWNLOAD_ACTION:
                confirmOriginalFileDownload(mSelFolderOrDoc, mSelDocVersionJson);
                // Cleared after use, so a later 201 with no new version selected passes null and
                // downloads the current original.
                mSelDocVersionJson=null;
                break;
            case OPEN_OFFLINE_STM_FILE:
                showDialogForOpenOfflineFile(mSelFolderOrDoc);
                break;
            case UPLOAD_NEW_VERSION_ACTION:
                handleUploadNewVersion(mSelFolderOrDoc);
                break;
            case OPEN_WITH_ACTION:
                openWith(mSelFolderOrDoc, null, this);
                break;
            case EXPORT_GOOD_MAIL:
                OpenWithHelper mOpenWithHelper = new OpenWithHelper(mSellectedFoldersOrDocs, FolderAndDocumentListActivity.this, true);
                mOpenWithHelper.openWith();
                break;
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
            ((Activity)packageContext).startActivityForResult(intent, DocumentSearchBar.SEARCH_REQUEST_CODE);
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
	                            View view = mAdapter.getRowsInSaveForOfflineOrUploadProgress().get(fileGuid);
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
	                            View view = mAdapter.getRowsInSaveForOfflineOrUploadProgress().get(fileGuid);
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
	                    checkPermissionAndPerformAction("android.permission.READ_EXTERNAL_STORAGE", UPLOAD_NEW_VERSION_ACTION);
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
	        if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE)
	        {
	            PageAnnotationCache.uploadAllPendingAnnotations(this);
	        }
	
	        // Events 401 and 402 refresh the sync status. A 402 with no data network is also
	        // reported to the list as NETWORK_ERROR.
	        if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_SYNC_COMPLETED || eventCode == ValnoRoAppEvents.VALNORO_EVENT_SYNC_STARTED)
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
	
	            if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_SYNC_COMPLETED && !NetworkHelper.isDataNetworkAvailable(this))
	            {
	                notifyAdapterFetchResult(ResultCode.NETWORK_ERROR);
	            }
	        }
	        else if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_CACHE_WIPE || eventCode == ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_FINISHED || eventCode == ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_QUEUED) {
	            // these events need no handling here
	        }
	        else if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_WORKSPACE_STRUCTURE_UPDATED && result != null &&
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
	                    mErrorMessage = (ErrorMessage) result.getSerializable("com.valnoro.operation.error.message");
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
	                            if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE)
	                            {
	                                setServerReachable(true);
	                                mAdapter.notifyDataSetChanged();
	                            }
	                            else if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE)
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

	/**
	 * Compares references, so only the SEARCH_REQUEST constant itself matches, not an equal string
	 * built elsewhere.
	 */
	public static boolean inSearchMode(String workspace) {
		return workspace == Constants.SEARCH_REQUEST;
	}

	public boolean InInbox() {
		return ValnoroUtils.isInbox(mWorkspace);
	}

	public boolean inSearchMode() {
		return inSearchMode(mWorkspace);
	}

	private static void startComposerForSingleFile(Activity activity, Account account, UserDataJson details, FolderOrDocument doc, ComposerActivity.ComposerMode mode,
			boolean isForForward, String workspace, WorkspaceInfoJson workspaceInfo) {

		String docRoom = doc.getRoom();
		Integer folderId = null;

		// A folder id is sent only when the last slash is past index 1. "/a/b.doc" gives 2, so the
		// parent id is used; "/b.doc" gives 0, so the id stays null for a root item.
		if (doc.getFullPath() != null && doc.getFullPath().lastIndexOf("/") > 1) {
			folderId = doc.getParentFolderId();
		}

		String updateitemRoom = doc.getRoom();
		String cmisFolder = null;
		// For CMIS workspaces, or a null room, the CMIS folder is sent and the room is converted
		// to its CMIS workspace id.
		if (ValnoroSdkCmis.isWorkspaceCmis(doc.getRoom()) || doc.getRoom() == null) {
			cmisFolder = doc.getCmisFolder();
			updateitemRoom = ValnoroSdkCmis.getWorkspaceCmisId(doc.getRoom());
		}
		ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), doc.getGuid(), updateitemRoom, folderId, cmisFolder);

		OrganizationPolicy orgPolicyForWorkspace = ValnoroUtils.getWorkspaceOrgPolicy(workspaceInfo, details);

		// Outside search mode the listed workspace replaces the document's own room. In search
		// mode the result's room is kept, and only personal room "0" is remapped.
		if (workspace == Constants.SEARCH_REQUEST) {
			// Search results from the personal room are mapped to outbox or inbox
			if ("0".equals(docRoom)) {
				if (ValnoroUtils.isOutbox(doc)) {
					docRoom = "-2";
				} else {
					docRoom = "-1";
				}
			}
		} else {
			docRoom = workspace;
		}

		ComposerActivity.ComposerSpecialTextMode textMode = ComposerActivity.ComposerSpecialTextMode.NONE;

		// FORWARD text needs all three: send mode, a file owner in Exchange, and a forward
		// request.
		if ((mode == ComposerActivity.ComposerMode.SEND_MODE) && isFileOwnerInExchange(account, doc)) {
			if (isForForward)
				textMode = ComposerActivity.ComposerSpecialTextMode.FORWARD;
		}

        // Only non-folders in send mode are checked. A failed check stops before any composer
        // starts.
        if (!doc.isFolder() && mode == ComposerActivity.ComposerMode.SEND_MODE &&
                !checkRestrictions(activity, details, workspaceInfo, doc, false)) {
            return;
        }
		// With no org policy for the workspace the composer is never started, and nothing is
		// shown.
		if (orgPolicyForWorkspace != null) {
			boolean isAdmin = ValnoroUtils.userHasAdmin(workspaceInfo);
			Consts.WorkspaceType workspaceType = Consts.WorkspaceType.getWorkSpaceType(doc.getRoom(), ValnoroUtils.isOutbox(docRoom), ValnoroUtils.isInbox(docRoom));
			// A list showing sent items overrides the computed workspace type with SENT.
			ComposerActivity.startComposerActivity(activity, account, orgPolicyForWorkspace, doc, mode,
					(activity instanceof FolderAndDocumentListActivity) && ((FolderAndDocumentListActivity) activity).isSentItems() ? Consts.WorkspaceType.SENT : workspaceType, textMode,
					isAdmin, details);
		}
	}

	public static void openWith(FolderOrDocument doc, DocumentVersionJson docVersionJson, final Activity activity) {
		final OpenWithHelper openIntent = new OpenWithHelper((WDFile) doc, docVersionJson, activity);

		// The name check comes first. An invalid name only shows the error, even when the file is
		// cached.
		if (ValnoroUtils.nameContainsSpecialCharacters(doc.getName())) {
			AlertDialog errorDialog = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.file_name_error_invalid_characters))
					.setTitle(activity.getString(R.string.open_with_error_no_apps_title)).setCancelable(true).setNegativeButton(activity.getResources().getString(R.string.ok), null).create();
			errorDialog.setCancelable(true);
			errorDialog.show();
		} else { // normal open with flow
			// The warning is shown only when transfer over mobile data is restricted, mobile data
			// is available and the file isn't cached. Every other case opens directly.
			if (ValnoroUtils.shouldRestrictInternetDataTransfer(activity) && NetworkHelper.isDataNetworkAvailable(activity)
					&& doc.getCacheStatus() != FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) { // no wifi , file not in cache,
                // settings say no data will be
                // downloaded
                String dialogTitle = activity.getString(R.string.no_wifi_dialog_title);
                boolean osSetting = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(activity);
                String dialogMessage = null;
                if (osSetting) {
                    dialogMessage = activity.getString(R.string.no_wifi_view_action_dialog_os_text);
                } else {
                    dialogMessage = activity.getString(R.string.no_wifi_view_action_dialog_text);
                }

                AlertDialog dataNetworkDialog = new AlertDialog.Builder(activity).setMessage(dialogMessage).setTitle(dialogTitle).setCancelable(false)
                        .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
				// The Open button exists only for the app setting. When the OS restricts
				// background data, the user can only cancel.
				if(!osSetting) {
					dataNetworkDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.open),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									openIntent.openWith();
								}
							});
				}

                dataNetworkDialog.setCancelable(false);
                dataNetworkDialog.show();
            } else {
                openIntent.openWith();
            }
        }

    }

    @Override
    public boolean shouldRightButtonBeEnabled() {

		try {
			// Workspace is re-read on every call. If the extras are missing, the previous value is
			// kept.
			mWorkspace = getIntent().getExtras().getString("workspace");
		} catch (Exception ex) {
		}


		// Inbox, search results and sent items never enable the button.
		if (isInbox() || inSearchMode() || isSentItems())
			return false;

		// Any exception in these checks is ignored, and evaluation continues with the capability
		// checks.
		try {
			if (getFolderSelectionMode() == FolderSelectionMode.MOVE) {
				List<FolderOrDocument> moveList = (List<FolderOrDocument>) getFolderSelectionInputObject();
				for (int i = 0; i < moveList.size(); ++i) {
					FolderOrDocument fd = moveList.get(i);
					String dest = getIntent().getExtras().getString("folder");
					// No destination folder means the root, so an item already at the root can't
					// be moved there.
					if (dest == null && (fd.getFolder().equals("") || fd.getFolder().equals("/"))) // should be greyout
						return false;
					// Moving into the item's current parent is disabled.
					if (dest != null && String.valueOf(fd.getParentFolderId()).equals(dest)) {
						return false;
					}

					if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
						String fdCmisPath = fd.getCmisFolder();
						// item lies directly under the CMIS root
						if (mCmisPath == null &&
								fdCmisPath != null && fdCmisPath.indexOf("/") == 0 && fdCmisPath.substring(1).indexOf("/") == -1) {
							return false;
						}
					}
				}
			}


			if ((getFolderSelectionMode() == FolderSelectionMode.UPLOAD || getFolderSelectionMode() == FolderSelectionMode.CREATE) && IManageUtil.isImanage(mWorkspace)) {
				WorkspaceInfoJson wi = ValnoroSdkCmis.getWorkspace(mWorkspace);
				// The CMIS path is resolved from "folder_guid" once, then cached in the field.
				if (mCmisPath == null)
					mCmisPath =  ValnoroSdkCmis.getPathFromGuid(getIntent().getExtras().getString("folder_guid"));
				if (mCmisPath == null)
					return false;
				else {
					if (wi != null && wi.getExternalIdentifier() != null && wi.getExternalIdentifier().getExternalId() != null) {
						// Upload and create are disabled at the iManage workspace root itself.
						if (mCmisPath.equals(wi.getExternalIdentifier().getExternalId())) // at the iManage workspace root
							return false;
					}
				}
			}

		} catch (Exception ex) {
		}

		// Capabilities are read from the extras once and cached. Null means no capability
		// restriction, so the button stays enabled.
		if (mFolderCapabilities == null)
			mFolderCapabilities = getIntent().getExtras().getString("folder_capabilities");
		if (mFolderCapabilities != null) {
			boolean hasCapability = (mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) >= 0) ||
					(mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString()) >= 0) ||
					(mFolderCapabilities.indexOf(WorkspaceCapabilityType.CRU_FOLDERS.toString()) >= 0);

			// An empty string, or none of the three capabilities, disables the button. After that,
			// each mode needs its own capability.
			if (mFolderCapabilities.isEmpty() || !hasCapability) {
				return false;
			} else if ((getFolderSelectionMode() == FolderSelectionMode.UPLOAD || getFolderSelectionMode() == FolderSelectionMode.CREATE) && !(mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) >= 0)) {
				return false;
			} else if ((getFolderSelectionMode() == FolderSelectionMode.MOVE) && !(mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString()) >= 0)) {
				return false;
			}
		}

		return true;
	}

	public static ProgressDialog startProgressDialog(int titleResId, ProgressDialog progressDialog, Context context, boolean isCancelable, final AsyncTask task) {
		// An existing dialog that is still showing is returned unchanged, and isCancelable is
		// ignored for it.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(context.getString(titleResId));
			progressDialog.setMessage(context.getString(R.string.please_wait));
			progressDialog.setIndeterminate(true);
			// The back key can't dismiss it. Only the optional Cancel button can.
			progressDialog.setCancelable(false);

			if (isCancelable) {
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((PausableTaskInterface) task).pause();
								task.cancel(true);
								dialog.dismiss();
							}
						});
			}
			progressDialog.show();
		}
		return progressDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// a different account is active now
		if (isAccountChanged()) {
			WDLog.getLog().debug(TAG,"new account after onActivityResult");
			finish();
			return;
		}

		// With the video flag in the result, the view/download flow is re-entered with the
		// returned extras. Otherwise a screen opened from the home page closes, first resetting
		// navigation selection for Exchange.
		if (5123 == requestCode) {

			if (data != null && data.hasExtra("VIDEO_FROM_DOWNLOADED_FILE")) {
				Boolean videoFromDownloadedFile = data.getBooleanExtra("VIDEO_FROM_DOWNLOADED_FILE", false);


				FolderOrDocument doc = (FolderOrDocument)data.getExtras().get("DOC");
				DocumentVersionJson docVersionJson = (DocumentVersionJson)data.getExtras().get("DOCUMENT_VERSION_JSON");
				UserDataJson userDetails = (UserDataJson)data.getExtras().get("USER_DETAILS");
				String commentLink = data.getStringExtra("COMMENT_LINK");
				Boolean commentLinkReplay = data.getBooleanExtra("COMMENT_LINK_REPLAY", false);

				handleViewOrDownloadDocument(doc, docVersionJson, userDetails, commentLink, commentLinkReplay ,videoFromDownloadedFile);
				return;
			}
			if (fromHomePage) {
				if (isExchange(mWorkspace)) {
					getNavListAdapter();
					NavigationListAdapter.resetItemSelected();
				}
				finish();
			}
			return;
		}
		// With both codes 0, the PIN check is retried for the last selected item.
		if (requestCode == PINLockActivity.PIN_INITIAL_SET && resultCode == PINLockActivity.PASSCODE_RESULT_SUCCESS) {
			if (mLastSelectedFolderOrDoc != null) {
				checkPinRequirementAndProceed(mLastSelectedFolderOrDoc, null, mUserDetails, null, null,true);
			}
		}


		// upload a new version of an existing file
		if (requestCode == UPLOAD_NEW_VERSION_OF_FILE) {
			// Runs on the thread pool executor, so it doesn't queue behind other serial
			// AsyncTasks.
			if (resultCode == RESULT_OK && data != null) {
				PrepareFilesForUploadTask task = new PrepareFilesForUploadTask(this, data, FolderSelectionMode.UPLOAD_NEW_VERSION);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key code 82 on release opens the plus action through the options menu and consumes the
		// event.
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
			if (mMenu != null) {
				mMenu.findItem(R.id.action_plus);
				mMenu.performIdentifierAction(R.id.action_plus, 0);
			}

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void listActivityButtonClicked(FolderSelectionMode folderSelectionMode, boolean deleteSourceFileAfterUpload, boolean notifyRecipientsAfterUpload) {
		// Mirrors the greyed-out rules in shouldRightButtonBeEnabled. Null capabilities don't
		// block.
		if ((folderSelectionMode == FolderSelectionMode.CREATE || folderSelectionMode == FolderSelectionMode.UPLOAD) && mFolderCapabilities != null &&
				(mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) < 0)) {
			return; // greyed out
		}

		if (folderSelectionMode == FolderSelectionMode.MOVE && mFolderCapabilities != null &&
				(mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString()) < 0)) {
			return;
		}

		// Move returns without the refresh below; only upload and other modes reach it.
		if (folderSelectionMode == FolderSelectionMode.MOVE) {
			new MoveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return;
		} else if (folderSelectionMode == FolderSelectionMode.UPLOAD) {
			// Reset so the full-access confirmation can be shown for this upload.
			fullAccessDialogShown = false;
			// The input object is either one path String or an ArrayList of path Strings.
			if (!(getFolderSelectionInputObject() instanceof ArrayList)) {
				String str_file_to_upload = (String) getFolderSelectionInputObject();
				TryToUpload(str_file_to_upload, deleteSourceFileAfterUpload, notifyRecipientsAfterUpload, false, null);
			} else {
				ArrayList<String> array_uris = (ArrayList<String>) getFolderSelectionInputObject();
				// Upload starts here only when no confirmation is needed. Otherwise the dialog's
				// Upload button starts it.
				if (AllOKBeforeMultiUpload(array_uris, deleteSourceFileAfterUpload, notifyRecipientsAfterUpload)) {
					TryToUploadMultiple(array_uris, deleteSourceFileAfterUpload, notifyRecipientsAfterUpload);
				}
			}

		} else if (folderSelectionMode == FolderSelectionMode.CREATE) {
			String str_file_to_upload = (String) getFolderSelectionInputObject();
			FolderOrDocument fodToCreate = this.getCreatedDocument();
			DocumentJson documentJsonToCreate = ((WDFile) fodToCreate).getDocumentJson();

			// Any value other than null or "/" must be a numeric folder id, or parseInt throws
			// NumberFormatException.
			if (mFolder == null || mFolder.equals("/"))
				documentJsonToCreate.setFolder("/");
			else
				documentJsonToCreate.setFolderId(Integer.parseInt(mFolder));

			documentJsonToCreate.setRoom(mWorkspace);

			// On failure the prepared file is deleted, ignoring delete errors, and the new-file
			// dialog state is cleared.
			if (!checkRestrictions(fodToCreate, false)) {
				try {
					new File(str_file_to_upload).delete();
				} catch (Exception e) {
				}
				this.SetNewFileDialog(null);
				return;
			}

			String fileName = "";
			String desc = "";
			Boolean theUserTriedToCreateAnArchive = null;
			uploadTheNewFile(fileName, desc, theUserTriedToCreateAnArchive, notifyRecipientsAfterUpload);

			this.setNewFileDialogState(false);
			return;
		}

		cleareSelectionAndRefreshList();
	}

	/**
	 * Returns true when the caller may upload at once. Returns false when a confirmation dialog
	 * was shown instead. Files of unsupported types get a message but stay in array_uris.
	 */
	private boolean AllOKBeforeMultiUpload( ArrayList<String> array_uris, boolean deleteSourceFileAfterUpload, boolean notifyRecipientsAfterUpload) {
		boolean isImagesFilteredByOrg = mUserDetails.getAbilities().getWorkspacesPolicy().isProtectImagesInWorkspaces();
		boolean emptyFilesExist = false;

		// collect the files whose protection settings cannot be applied
		ArrayList<String> arrImages = new ArrayList<>();
		ArrayList<String> arrOtherExt = new ArrayList<>();
		for (String str_file_to_upload : array_uris) {
			File file;
			String fileName = null;
			// Paths inside the Good container are opened through the container's File class.
			if ( GDUtils.isGoodFile(str_file_to_upload) ) {
				file = new com.solmetro.gd.file.File(GDUtils.getGoodFileName(str_file_to_upload));
			}else {
				file = new File(str_file_to_upload);
			}
			if ( GDUtils.isGoodFile(str_file_to_upload) ) {
				fileName = GDUtils.getGoodFileName(str_file_to_upload);
			}else {
				fileName = file.getName();
			}
			String fileTypeStringRaw = DocumentLinkHandler.getDocumentContentTypeFromFileName(fileName);
			String fileTypeString;
			// An unknown type falls back to octet-stream, which lands in the default branch.
			if (fileTypeStringRaw != null)
				fileTypeString = fileTypeStringRaw;
			else
				fileTypeString = "application/octet-stream";


			switch (MimeMapper.getMimeGroup(fileTypeString)) {
				case IMAGE:
					// Images are listed only when the org does not protect images.
					if (!isImagesFilteredByOrg) {
						arrImages.add(fileName);
					}
					break;
				case PDF:
				case TEXT:
				case DOCUMENT:
				case PRESENTATION:
				case SPREADSHEET:
					break;
				default:
					if (mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes()) {
						arrOtherExt.add(fileName);
						break;
					} else {
						CommonExceptionHandler.showMessageDialog((Activity) FolderAndDocumentListActivity.this, fileName, getString(R.string.can_not_upload_not_supported_msg));
						break;
					}
			}
			// File.length() is also 0 for a missing file, so missing files count as empty.
			if (file.length() == 0)
				emptyFilesExist = true;
		}


		if (((arrImages.size() > 0) || (arrOtherExt.size() > 0)))
		{
			boolean isProtectDownload = doesRequireReadConfirmation();

			String dialogTitle = getString(R.string.some_settings_not_applied);
			String fullAccessExplainHTMLItemsCount = getString(
					(arrImages.size() == 1) ? R.string.document_will_have_full_access_dialog_msg :
							R.string.documents_will_have_full_access_dialog_msg);
			String sDesc = "<div>" + fullAccessExplainHTMLItemsCount + "</div>" +
					"<a href='"+ getString(R.string.document_will_have_full_access_dialog_url) + "'>" +
					getString(R.string.document_will_have_full_access_dialog_lnk) + "</a>" +
					"<br/>";
			Html.fromHtml(sDesc);

			ArrayList<String> arrImagesNotBlocking = new ArrayList<>();
			ArrayList<String> arrOtherNotBlocking = new ArrayList<>();
			ArrayList<String> arrFilesWithACK = new ArrayList<>();
			ArrayList<String> arrFilesWithAll = new ArrayList<>();

			if ((arrImages.size() + arrOtherExt.size()) > 0) {
				for (String sFileName : arrImages)
					arrImagesNotBlocking.add(sFileName);
				for (String sFileName : arrOtherExt)
					arrOtherNotBlocking.add(sFileName);
			}
			if (isProtectDownload && arrOtherExt.size() > 0) {
				for (String sFileName : arrOtherExt)
					arrFilesWithACK.add(sFileName);
			}

			// Names in both lists move to the combined list and are removed from both, so each
			// name appears under one heading. With read confirmation, others {a.zip, b.exe} end up
			// only in the combined list.
			for (String sFileName : arrOtherNotBlocking)
			{
				if (arrFilesWithACK.contains(sFileName))
					arrFilesWithAll.add(sFileName);
			}
			arrOtherNotBlocking.removeAll(arrFilesWithAll);
			arrFilesWithACK.removeAll(arrFilesWithAll);

			String htmlBlock = "";
			// Exactly one file picks the singular string; two or more pick the plural.
			int sumForNotApplied = arrImagesNotBlocking.size()+arrOtherNotBlocking.size();
			if (sumForNotApplied > 0) {
				String titleNotApplied = getString(
						(sumForNotApplied == 1) ? R.string.file_setting_not_applied :
								R.string.files_setting_not_applied);

				htmlBlock += "<div>" + titleNotApplied + "</div>";
				for (String sFileName : arrImagesNotBlocking)
					htmlBlock += sFileName + "<br/>";
				for (String sFileName : arrOtherNotBlocking)
					htmlBlock += sFileName + "<br/>";
			}

			if (arrFilesWithACK.size() > 0)
			{
				String titleNotApplied = getString(
						(arrFilesWithACK.size() == 1) ? R.string.file_acknowledgement_not_applied :
								R.string.files_acknowledgement_not_applied);

				htmlBlock += "<div>" + titleNotApplied + "</div>";
				for (String sFileName : arrFilesWithACK)
					htmlBlock += sFileName + "<br/>";
			}
			if (arrFilesWithAll.size() > 0)
			{
				String titleNotApplied = getString(
						(arrFilesWithAll.size() == 1) ? R.string.file_setting_and_acknowledgement_not_applied :
								R.string.files_setting_and_acknowledgement_not_applied);

				htmlBlock += "<div>" + titleNotApplied + "</div>";
				for (String sFileName : arrFilesWithAll)
					htmlBlock += sFileName + "<br/>";
			}

			htmlBlock += "<br/><a href='"+ getString(R.string.document_will_have_full_access_dialog_url) + "'>" +
					getString(R.string.document_will_have_full_access_dialog_lnk) + "</a>" +
					"<br/>";

			Spanned styledText = Html.fromHtml(htmlBlock);

			// Copied to a final local for the listener. The empty-file toast is shown when Upload
			// is pressed.
			final boolean finalContainZeroLengthFiles = emptyFilesExist;
			android.content.DialogInterface.OnClickListener uploadAction = new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(finalContainZeroLengthFiles) {
						Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.error_upload_empty_files), Toast.LENGTH_LONG).show();
					}
                    // Set before uploading, so the upload path knows the confirmation was already
                    // given.
                    fullAccessDialogShown = true;
					TryToUploadMultiple(array_uris, deleteSourceFileAfterUpload, notifyRecipientsAfterUpload);
				}
			};

			AlertDialog alertDialogInst = new AlertDialog.Builder(FolderAndDocumentListActivity.this)
					.setTitle(dialogTitle)
					.setMessage(styledText)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.upload), uploadAction)
					.show();
			// The message view is looked up after show(), when the dialog's views exist, so its
			// links become clickable.
			TextView linkTextView = (TextView) alertDialogInst.findViewById(android.R.id.message);
			linkTextView.setMovementMethod(LinkMovementMethod.getInstance());

			return false;
		}

		// No dialog is needed here, so the toast is shown now and the caller uploads.
		if (emptyFilesExist) {
			Toast.makeText(this, getString(R.string.error_upload_empty_files), Toast.LENGTH_LONG).show();
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public void startUploadManager(FolderOrDocument file, String targetPath , boolean overWrite, boolean isFolderActionInbox, Boolean isWifiCheckDone){
		// Only the first queued task is passed to the Wi-Fi check, so the list must hold at least
		// one task.
		ArrayList<UploadTask> uploadTasks = UploadManager.getUploadManager(FolderAndDocumentListActivity.this).enqueueNewFileUploadTask(file, FolderAndDocumentListActivity.this, targetPath ,UploadManager.UploadTarget.NEW_WORKSPACE_FILE, overWrite, null,isFolderActionInbox );
		needNoWifiDialogStartUpload(uploadTasks.get(0),isWifiCheckDone);

	}

	public void deleteTheNewFile(){
		// Deletes the local file at the folder-selection path. A failed delete is ignored.
		String path =(String) getFolderSelectionInputObject();
		File f= new File (path);
		f.delete();			
	}

	@SuppressWarnings("unchecked")
	public  void uploadTheNewFile(String mRenameTextField, String ext, Boolean isWifiCheckDone , Boolean isFolderActionInbox) {
		ArrayList<UploadTask> uploadTasks=null;
		FolderOrDocument fd = getCreatedDocument();
		DocumentJson doc=((WDFile)fd).getDocumentJson();
		doc.setId(fd.getId());
		doc.setGuid(fd.getGuid());
		
		doc.setRoom(mWorkspace);
		String folderId = mFolder;
		// A folder of "/" or null means the workspace root, so the upload carries the root path
		// instead of a folder id. Any other value must be numeric, or parseInt throws.
		if (folderId != null && !folderId.equals("/")) {
			doc.setFolderId(Integer.parseInt(mFolder));
			doc.setFolder(null);

		}
		else
		{
			doc.setFolder("/");
			doc.setFolderId(null);
		}
		//-- folder path
		if(!StringUtils.isEmpty(mCmisPath)){
			doc.setFolder(mCmisPath);
		}
	
		// The typed name is used only when both it and the extension are non-empty, e.g. "report"
		// + ".docx" gives "report.docx". Otherwise the original filename is kept and the MIME type
		// is taken from the text after its last dot.
		if(!TextUtils.isEmpty(mRenameTextField) && !TextUtils.isEmpty(ext))
		{
			doc.setName(mRenameTextField+ext);
			doc.setDocumentName(mRenameTextField+ext);
			doc.setFilename(mRenameTextField+ext);
			
		}else
		{
			doc.setDocumentName(doc.getFilename());
			doc.setName(doc.getFilename());
			String mimetype= MimeTypeMap.getSingleton().getMimeTypeFromExtension(doc.getDocumentName().substring(doc.getDocumentName().lastIndexOf(".") + 1));
			doc.setContentType(mimetype);
			
		}

		// The name clash check is skipped for iManage workspaces. On a clash, nothing is queued;
		// the user is asked for another name through the rename dialog.
		if(!IManageUtil.isImanage(mWorkspace) && IsNameAlreadyExist(fd.getFilename())){
			mRenameFileDialog = new NewFileDialog(FolderAndDocumentListActivity.this, FilenameUtils.getExtension(fd.getFilename()));
			mRenameFileDialog.show();
			return;
		}

		String path =(String) getFolderSelectionInputObject();
		WDFile newFile= new WDFile(doc);
		// The upload is queued with overwrite set and the key of the newly created file. Only the
		// first returned task goes through the Wi-Fi check.
		uploadTasks= UploadManager.getUploadManager(FolderAndDocumentListActivity.this).enqueueNewEncFileUploadTask(newFile, FolderAndDocumentListActivity.this, path ,UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC, true, null,isFolderActionInbox, mCreatedFileEncKey );
		needNoWifiDialogStartUpload(uploadTasks.get(0),isWifiCheckDone);
	}

	public boolean checkRestrictions(FolderOrDocument file, boolean isSilent) {
		return checkRestrictions(this, mUserDetails,mWorkspaceInfo,file,isSilent);
	}

	/**
	 * Only a size error or a file-name error blocks the file; any other policy result allows it.
	 * With isSilent set, the check runs without showing a dialog.
	 */
	public static boolean checkRestrictions(Activity activity, UserDataJson userDetails, WorkspaceInfoJson workspaceJsonData, FolderOrDocument file, boolean isSilent) {
		OrganizationSyncPolicy orgSyncPolicy = ValnoroUtils.getWorkspaceOrgSyncPolicy(userDetails, workspaceJsonData);
		ValnoroUtils.ORG_POLICY_TEST_RESULT result = ValnoroUtils.checkOrgSyncPolicy(orgSyncPolicy, file);
		if(result == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_SIZE){
			if(!isSilent){
				CommonExceptionHandler.showMessageDialog(activity, activity.getString(R.string.permission_error_title), activity.getString(R.string.org_sync_restrictions_size, String.valueOf(orgSyncPolicy.getMaxSizeMB())));
			}
			return false;
		}else if(result == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME){
			if(!isSilent){
				CommonExceptionHandler.showMessageDialog(activity, activity.getString(R.string.permission_error_title), activity.getString(R.string.org_sync_restrictions_filename));
			}
			return false;}
		return true;
	}

	@Override
	protected boolean isInSearchMode() {
		return (mWorkspace==Constants.SEARCH_REQUEST);
	}

	/**
	 * Expects a non-empty selection. A single item is named in the message, e.g. "Delete
	 * report.pdf?". More than one item is shown only as a count.
	 */
	private void handleDeleteAndHideOperation(boolean isHide){
		int Title,Button;
		String Msg;
		if(isHide){
			Title= R.string.confirm_hide_title;
			Button=R.string.hide;
			
			Msg=mSellectedFoldersOrDocs.size()==1 ? 
					getString(R.string.confirm_document_hide_message, 
							mSellectedFoldersOrDocs.get(0).getName())

							:

								getString(R.string.confirm_items_hide_message, 
										String.valueOf(mSellectedFoldersOrDocs.size()));			}
		else{
			Title=R.string.confirm_deletion_title; 
			Button=R.string.delete;
			Msg=mSellectedFoldersOrDocs.size()==1 ? 
					(mSellectedFoldersOrDocs.get(0).isFolder() ? 

							getString(R.string.confirm_folder_deletion_message, 
									mSellectedFoldersOrDocs.get(0).getName())
									:
										getString(R.string.confirm_document_deletion_message,
												mSellectedFoldersOrDocs.get(0).getName())
							)
							:

								getString(R.string.confirm_items_deletion_message, 
										String.valueOf(mSellectedFoldersOrDocs.size()));		
		}
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(Msg).setTitle(getString(Title));
		ad.setPositiveButton(getString(Button),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete runs on the shared thread pool, so it does not wait behind other
				// AsyncTasks on the serial executor.
				new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		ad.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel clears the selection and hides the multi-select bar, so no stale
				// selection remains.
				mAdapter.clearSelections();
				showMultiSelectionActionBar(false,0);
			}
		});
		// The dialog cannot be dismissed with Back; the user must confirm or cancel.
		ad.setCancelable(false);
		ad.show();
		
	}

	public  static void handleClearOperation(Context context, ArrayList<FolderOrDocument> items){
		// A null or empty list starts no task.
		if(items !=null && items.size()!=0){
			new ClearTask(context, items).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	public void SetRenamedElement(String name){
		if(mLastClickedView != null)
			mLastClickedView.setText(name);
		if(isInFilteredList())
			updateDocuemntFilteredList();
		// if we are in search mode then do not refresh as it will do further search after the rename
		if( !isInSearchMode() )
			refreshContent();
	}

	@Override
	public void cleareSelectionAndRefreshList() {
		if (mAdapter != null) {
			mAdapter.clearSelections();
			mAdapter.notifyDataSetChanged();
			showMultiSelectionActionBar(false,0);
			inflateMenu(mMenu);
		}
		
	}

	@Override
	protected void createSubContainer() {
		String folderIdOrCmisPath=mFolder;
		// An iManage workspace without a CMIS path takes it from the workspace's external id. The
		// new folder's parent is then that path read as an integer.
		if(IManageUtil.isImanage(mWorkspace) && mCmisPath==null){
			mCmisPath= ValnoroSdkCmis.getWorkspace(mWorkspace).getExternalIdentifier().getExternalId();
			folderIdOrCmisPath=String.valueOf(Util.getIntegerFromString(mCmisPath));
		}
		mNewFolderDialog = new NewFolderDialog(
				FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount(),
				mWorkspace, folderIdOrCmisPath, false
				);
		mNewFolderDialog.show();
	}

	@Override
	protected void createSubContainerForExtRepo(String externalLocation, boolean onServer) {
		mNewFolderDialog = new NewFolderDialog(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount(), mWorkspace , mFolder, true);
		mNewFolderDialog.show();

	}

	@Override
	protected boolean canCreateSubContainer() {
		return ValnoroUtils.userHasCapability(mWorkspaceInfo, WorkspaceCapabilityType.CRU_FOLDERS);
	}

	@Override
	public boolean isInbox() {
		return (isInbox(mWorkspace));
	}

	public boolean canCreateAndUploadToWorkspace() {
		// Both upload and mobile-editing rights are needed; the editing right also requires an
		// admin or contributor role.
		boolean userCapUpload = ValnoroUtils.userHasCapability(mWorkspaceInfo, WorkspaceCapabilityType.UPLOAD_DOCUMENT);
		boolean userCapEditing = ValnoroUtils.userHasCapabilityAndAdminOrContrib(mWorkspaceInfo, WorkspaceCapabilityType.MOBILE_EDITING);
		return(userCapUpload && userCapEditing);
	}

	public static boolean isInbox(String wid) {
		return(ValnoroUtils.isInbox(wid));
	}

	public boolean isOutbox() {
		return(ValnoroUtils.isOutbox(mWorkspace));
	}

	@Override
	public boolean isSentItems() {
		return(isSentItems(mWorkspace));
	}

	/**
	 * Sent items use the same check as the outbox.
	 */
	public static boolean isSentItems(String wid) {
		return (ValnoroUtils.isOutbox(wid));
	}

	public boolean isFileOwner(FolderOrDocument document) {
		return (isFileOwner(getAccount(), document));
	}

	public static boolean isFileOwner(Account account, FolderOrDocument currentDocument) {
		String userName = account.name.toLowerCase();
		String testing = currentDocument.getSender().toLowerCase();
		return (userName.startsWith(testing));
	}

	/**
	 * A room id of "0" is what marks an item as being in exchange here.
	 */
	public static boolean isFileInExchange(FolderOrDocument currentDocument) {
		return (currentDocument.getRoom().equals("0"));
	}

	public boolean isFileOwnerInExchange(FolderOrDocument document) {
		return (isFileOwnerInExchange(getAccount(), document));	
	}

	public static boolean isFileOwnerInExchange(Account account, FolderOrDocument document) {
		return (isFileInExchange(document) &&
				(isFileOwner(account, document)) );
	}

	private boolean isAllOfflineFilesOnly()
	{
		return (isAllOfflineFilesOnly(mWorkspace));
	}

	private static boolean isAllOfflineFilesOnly(String wid) {
		return (ValnoroUtils.isAllOfflineFilesOnly(wid));
	}

	private boolean isFavoriteFilesOnly()
	{
		return (isFavoriteFilesOnly(mWorkspace));
	}

	private static boolean isFavoriteFilesOnly(String wid) {
		return (ValnoroUtils.isFavoriteFilesOnly(wid));
	}

	private boolean isPendingAcknowledgementFilesOnly()
	{
		return (isPendingAcknowledgementFilesOnly(mWorkspace));
	}

	private static boolean isPendingAcknowledgementFilesOnly(String wid) {
		return (ValnoroUtils.isPendingAcknowledgementFilesOnly(wid));
	}

	private boolean isRecentFilesOnly()
	{
		return (isRecentFilesOnly(mWorkspace));
	}

	private static boolean isRecentFilesOnly(String wid) {
		return (ValnoroUtils.isRecentFilesOnly(wid));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void prepareFilesForUploadFinished(FolderSelectionMode mode) {
		// Only the SEND and UPLOAD_NEW_VERSION modes act here; every other mode, or no input,
		// returns without doing anything.
		if (getFolderSelectionInputObject()==null || (mode != FolderSelectionMode.SEND && mode != FolderSelectionMode.UPLOAD_NEW_VERSION) ) {
			return;
		}
		
		ArrayList<Uri> fileUris = new ArrayList<Uri>();
		if(getFolderSelectionInputObject() != null){
			// The input is either one URI string or a list of URI strings.
			if(getFolderSelectionInputObject() instanceof String){
				String uriPath = (String) getFolderSelectionInputObject();
				fileUris.add(Uri.parse(uriPath));
			}else{
				ArrayList<String> uriPathList = (ArrayList<String>) getFolderSelectionInputObject();
				for (String uriPath : uriPathList) {
					fileUris.add(Uri.parse(uriPath));
				}
			}
		}
		if (fileUris.size() > 0){
			if(mode == FolderSelectionMode.SEND){
				ComposerActivity.startComposerActivity(this, getValnoRoAPIClient().getAccount() , new OrganizationPolicy(mUserDetails.getOrganizationPolicyJson()), null, ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.INBOX, ComposerActivity.ComposerSpecialTextMode.NONE, false,  mUserDetails , fileUris );
			}else if(mode == FolderSelectionMode.UPLOAD_NEW_VERSION){
				// Only the first URI is used as the new version. It must have the same extension
				// as the current file, or be the same Office type, e.g. .doc for .docx.
				String extUploaded = FilenameUtils.getExtension(fileUris.get(0).toString());
				String extFile = FilenameUtils.getExtension(mSelFolderOrDoc.getFilename());
				
				if(extUploaded.equals(extFile) || ValnoroUtils.isSameOfficeType(mSelFolderOrDoc.getFilename(), fileUris.get(0).toString())){
					UploadNewVersionActivity.startActivity(this, getValnoRoAPIClient().getAccount(), (WDFile)mSelFolderOrDoc, fileUris.get(0), mUserDetails);
				}
				else{	
					new AlertDialog.Builder(FolderAndDocumentListActivity.this).
							setTitle(R.string.error_title)
							.setMessage(R.string.upload_new_version_error_extensions_not_match)
							.setPositiveButton(getString(R.string.ok), null).show();
				}
			}
		}
		
	}

	public boolean isActionAllowed(FolderOrDocument file, ItemActionType action, WorkspaceInfoJson workspaceJsonData, WDFolder targetFolder)
	{
		return isActionAllowed (mContext,getAccount(),mUserDetails, mWorkspace, file, action, workspaceJsonData,targetFolder);
	}

	public static boolean isActionAllowed (Context context, Account account, UserDataJson userDetails, String wid, FolderOrDocument file, ItemActionType action, WorkspaceInfoJson workspaceJsonInfo, WDFolder targetFolder) {
		// Forwards to the full check with the final flag set to false.
		return isActionAllowed(context,account, userDetails,wid,file, action,workspaceJsonInfo, targetFolder, false);
	}

    /**
     * Decides whether an item action is offered for one folder or document in the list identified
     * by folderId. Each type has its own network, server-feature, policy and capability rules.
     */
    public static boolean isActionAllowed(Context context,
                                          Account account,
                                          UserDataJson userDataJson,
                                          String folderId, FolderOrDocument folderDocument,
                                          ItemActionType type,
                                          WorkspaceInfoJson wsInfo, WDFolder parentFolder,
                                          Boolean clearAllowed) {
        boolean inSearchMode = inSearchMode(folderId);

        boolean inFilteredList = isInFilteredList(folderId);
        boolean offlineFiles = isAllOfflineFilesOnly(folderId);
        boolean pendingAcknowledgementFiles = isPendingAcknowledgementFilesOnly(folderId);
        boolean recentFiles = isRecentFilesOnly(folderId);
        // "-1" and "-2" are the list ids compared for My Folders and Shared With Me.
        boolean isMyFolders = "-1".equals(folderId);
        boolean isSharedWithMe = "-2".equals(folderId);

        // On the home page only the listed actions are ever offered; every other type is refused
        // before the item is examined.
        if (context instanceof HomePageActivity &&
                type != ItemActionType.POSSIBLESAVEOFFLINE &&
                type != ItemActionType.SAVEOFFLINE &&
                type != ItemActionType.REMOVEOFFLINE &&
                type != ItemActionType.SENDCOPY &&
                type != ItemActionType.SHARELINK &&
                type != ItemActionType.EDITSMARTOFFICE &&
                type != ItemActionType.VIEWSMARTOFFICE &&
                type != ItemActionType.OPENWITH &&
                type != ItemActionType.INFO &&
                type != ItemActionType.POSSIBLEADDFAVORITES &&
                type != ItemActionType.ADDFAVORITES &&
                type != ItemActionType.REMOVEFAVORITES &&
                type != ItemActionType.CLEAR_SHARED_WITH_ME &&
                type != ItemActionType.OPEN_CONTAINING_FOLDER
                ) {
            return false;
        }
        // A file without a viewer URL gets no action at all, except a CMIS document shown in a
        // filtered list.
        if (folderDocument != null && (!folderDocument.isFolder() && folderDocument.getViewerUrl() == null
                && !(ValnoroSdkCmis.isDocumentCmis(folderDocument.getGuid()) && inFilteredList))) {
            return false;
        }

        if (folderDocument != null) {

            FolderOrDocument.CacheStatus cacheStatus = folderDocument.getCacheStatus();
            String room = folderDocument.getRoom();

            FolderOrDocument.CacheStatus AVAILABLE_IN_CACHE = FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE;
            boolean isFolder = folderDocument.isFolder();
            // CMIS is judged by the room when known, otherwise by the document GUID.
            boolean isCmis = room != null ? ValnoroSdkCmis.isWorkspaceCmis(room) : ValnoroSdkCmis.isDocumentCmis(folderDocument.getGuid());

            boolean isInternetConnection = NetworkHelper.isDataNetworkAvailable(context);

            // In iManage rooms the checks stack: an item must pass every applicable test, and then
            // the per-kind whitelist below. A shared-with-me folder therefore ends up with
            // SHARELINK only.
            if (IManageUtil.isImanage(room)) {
                if (isFolder) {
                    if (IManageUtil.isSharedWithMeFolder(folderDocument.getGuid())) {
                        if (type != ItemActionType.SHARELINK)
                            return false;
                    }
                    if (hasDropboxSharedFolderId(folderDocument)) {
                        if (type != ItemActionType.DROPBOX_ACCEPT_INVITATION)
                            return false;
                    }
                    if (type != ItemActionType.SHARELINK &&
                            type != ItemActionType.RENAME &&
                            type != ItemActionType.INFO &&
                            type != ItemActionType.DELETE &&
                            type != ItemActionType.SENDMESSAGE)
                        return false;
                } else {
                    if (type != ItemActionType.SHARELINK &&
                            type != ItemActionType.RENAME &&
                            type != ItemActionType.INFO &&
                            type != ItemActionType.OPENWITH &&
                            type != ItemActionType.FILEACTIVITIES &&
                            type != ItemActionType.SENDCOPY &&
                            type != ItemActionType.DELETE &&
                            type != ItemActionType.POSSIBLESAVEOFFLINE &&
                            type != ItemActionType.SAVEOFFLINE &&
                            type != ItemActionType.EDITSMARTOFFICE &&
                            type != ItemActionType.REMOVEOFFLINE &&
                            type != ItemActionType.VIEWSMARTOFFICE &&
                            type != ItemActionType.SHARE_FOLDER &&
                            type != ItemActionType.PERMISSIONS &&
                            type != ItemActionType.SENDMESSAGE &&
                            type != ItemActionType.OPEN_CONTAINING_FOLDER)
                        return false;
                }

            }
            // A Dropbox shared folder in a Dropbox room offers only accepting the invitation.
            if (isFolder && hasDropboxSharedFolderId(folderDocument)) {
                if ((type != ItemActionType.DROPBOX_ACCEPT_INVITATION && ValnoroSdkCmis.isDropbox(room))) {
                    return false;
                }
            }

            // Offline actions depend only on cache status and CMIS, and are settled before network
            // state or policy is consulted.
            if (type == ItemActionType.POSSIBLESAVEOFFLINE) {
                if (isFolder) {
                    return !isCmis;
                } else {
                    return folderDocument.canSaveForOffline();
                }
            } else if (type == ItemActionType.SAVEOFFLINE) {
                if (isFolder) {
                    if (isCmis)
                        return false;
                    else
                        return !AVAILABLE_IN_CACHE.equals(cacheStatus) && !FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) &&
                                !FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus);
                } else if (folderDocument.canSaveForOffline()) {
                    // A file can be saved offline only when it is not cached, in progress or
                    // pending.
                    return !AVAILABLE_IN_CACHE.equals(cacheStatus) && !FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) &&
                            !FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus);
                } else return false;
            } else if (type == ItemActionType.REMOVEOFFLINE) {
                // REMOVEOFFLINE is the exact complement of SAVEOFFLINE's status test. For files it
                // ignores canSaveForOffline.
                if (isFolder) {
                    if (isCmis)
                        return false;
                    else
                        return AVAILABLE_IN_CACHE.equals(cacheStatus) || FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) ||
                                FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus);
                } else
                    return AVAILABLE_IN_CACHE.equals(cacheStatus) || FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) ||
                            FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus);
            } else if (type == ItemActionType.INFO) {
                // INFO is offered for any item that got past the filters above.
                return true;
            } else {

                // Server-dependent values act as flags: non-null means the server supports the
                // feature.
                boolean supportsFolderGuid = ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_IDS) != null;

                // orgPolicy stays null when the user has no organization policy JSON. userDataJson
                // itself must not be null from here on.
                OrganizationPolicy orgPolicy = null;
                if (userDataJson.getOrganizationPolicyJson() != null) {
                    orgPolicy = new OrganizationPolicy(userDataJson.getOrganizationPolicyJson());
                }

                if (type == ItemActionType.OPENWITH) {
                    if (isFolder) {
                        return false;
                    }
                    if (null == orgPolicy) {
                        return false;
                    }
                    boolean isDownloadAllowed = folderDocument.canDownloadOriginal();

                    // An explicit downloadOriginal permission overrides canDownloadOriginal.
                    if (folderDocument.getPermissionsJson() != null && folderDocument.getPermissionsJson().getDownloadOriginal() != null) {
                        isDownloadAllowed = folderDocument.getPermissionsJson().getDownloadOriginal();
                    }
                    if (isDownloadAllowed == false) {
                        return false;
                    }
                    // Supported types must pass both canOpenWith checks. Other types follow
                    // AllowOpenUnsupportedInOtherApps, where a missing policy or unset flag counts
                    // as allowed.
                    if (folderDocument.isEditable() || folderDocument.isPDF() || folderDocument.isViewable()) {
                        if (FolderAndDocumentListActivity.canOpenWith(folderDocument, orgPolicy)) {
                            return FolderAndDocumentListActivity.canOpenWith(context, folderDocument, orgPolicy, cacheStatus, NetworkHelper.isDataNetworkAvailable(context));
                        }
                        return false;
                    } else {
                        // Offline, only files already in the cache can be opened elsewhere.
                        if (!NetworkHelper.isDataNetworkAvailable(context) && folderDocument.getCacheStatus() != AVAILABLE_IN_CACHE) {
                            return false;
                        }
                        return userDataJson.getOrganizationPolicyJson() == null ||
                                userDataJson.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps() == null ||
                                userDataJson.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps();
                    }
                } else if (type == ItemActionType.EXPORT_GOOD_MAIL) {
                    if (isFolder) {
                        return false;
                    }
                    if (null == orgPolicy) {
                        return false;
                    }

                        boolean isDownloadAllowed = folderDocument.canDownloadOriginal();

                        if (folderDocument.getPermissionsJson() != null && folderDocument.getPermissionsJson().getDownloadOriginal() != null) {
                            isDownloadAllowed = folderDocument.getPermissionsJson().getDownloadOriginal();
                        }
                        if (isDownloadAllowed == false) {
                            return false;
                        }

                    // This is narrower than OPENWITH: only editable or PDF files, not merely
                    // viewable ones, count as openable for export.
                    boolean editableOpen = (folderDocument.isEditable() || folderDocument.isPDF()) && FolderAndDocumentListActivity.canOpenWith(folderDocument, orgPolicy) &&
                            FolderAndDocumentListActivity
                                    .canOpenWith(context, folderDocument, orgPolicy, cacheStatus, NetworkHelper.isDataNetworkAvailable(context));
                    if (!NetworkHelper.isDataNetworkAvailable(context) && folderDocument.getCacheStatus() != AVAILABLE_IN_CACHE) {
                        return false;
                    }
                    // Unlike OPENWITH, an unset AllowOpenUnsupportedInOtherApps counts as not
                    // allowed here. The policy JSON is known to be non-null because a null
                    // orgPolicy already returned.
                    boolean unsupportedFiles =
                            !folderDocument.isEditable() &&
                            !folderDocument.isPDF() &&
                                    userDataJson.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps() != null &&
                                    userDataJson.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps()  ;

                    // Exporting is only possible inside a BlackBerry Dynamics app.
                    if (GDUtils.isFenveRaApp(context) && (unsupportedFiles || editableOpen)) {
                        return true;
                    }
                    return false;

                } else if (type == ItemActionType.SHARELINK) {
                    return isFolder || folderDocument.getUrl() != null;
                }

                // For exchange files, the viewer is either the owner or a share user. Both flags
                // stay false outside exchange.
                boolean isFileInExchange = isFileInExchange(folderDocument);
                boolean isShareOwner = false, isShareUser = false;

                if (isFileInExchange) {
                    isShareOwner = isFileOwner(account, folderDocument);
                    isShareUser = !isShareOwner;
                }

                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                if (type == ItemActionType.SENDMESSAGE) {
                    if (!isInternetConnection) {
                        return false;
                    }

                    if (isFileInExchange || !isFolder && !folderDocument.canDownloadOriginal()) {
                        return false;
                    }

                    if (isCmis && ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) == null) {
                        return false;
                    }
                    // A folder with the ADMINS role always passes. Otherwise CMIS folders are
                    // refused, and a capability list, when present, must include SEND_EMAILS.
                    if (isFolder) {
                        if (!"ADMINS".equals(((WDFolder) folderDocument).getFolderRole())) {
                            if (isCmis) {
                                return false;
                            }
                            if (((WDFolder) folderDocument).getFolderCapabilities() != null
                                    && !((WDFolder) folderDocument).getFolderCapabilities().contains(WorkspaceCapabilityType.SEND_EMAILS)) {
                                return false;
                            }
                        }
                    }

                    // The parent folder is read from the cache only, so no network call happens
                    // here. When it is not cached, room ADMIN access decides. Any exception,
                    // including a null wsInfo, falls through to allowing the action.
                    if (!isFolder) {
                        try {
                            FolderJson folderJson = (folderDocument.getParentFolderId() != null) ? valnoRoApiManager
                                    .getCacheOnlyApiClient().getFolder(
                                            folderDocument.getRoom(), folderDocument.getParentFolderId().toString()) : null;
                            if (folderJson == null) {
                                if (wsInfo.getAccessLevel() != RoomAccessLevel.ADMIN) {
                                    return false;
                                } else
                                    return true;
                            } else {
                                // Listed parent capabilities decide outright. Without a list, only
                                // an ADMINS folder role passes, by falling through to true.
                                if (folderJson.getFolderCapabilities() != null) {

                                    return folderJson.getFolderCapabilities().contains(WorkspaceCapabilityType.SEND_EMAILS);

                                } else if (!"ADMINS".equals(folderJson.getFolderRole())) {
                                    return false;
                                }
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                    return true;
                } else if (type == ItemActionType.COMMENTS) {
                    if (isFolder) {
                        return false;
                    }
                    // Comments need both server support and the organization's enableComments
                    // flag.
                    return ((ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null) && userDataJson.getOrganizationPolicyJson().getEnableComments().equals(true));
                } else if (type == ItemActionType.SHARE_ANNOTATIONS) {
                    if (isFolder || !isInternetConnection) {
                        return false;
                    }
                    return orgPolicy != null && orgPolicy.isAllowedToShare() && ComposerActivity.userAnnotatedDocument(folderDocument, userDataJson.getEmail());
                } else if (type == ItemActionType.VIEWSMARTOFFICE) {
                    // Viewing in smart office is never offered from this list.
                    return false;
                } else if (type == ItemActionType.EDITSMARTOFFICE) {
                    if (isFolder) {
                        return false;
                    }
                    if (folderDocument.isEditable() && isInternetConnection) {
                        if (TextUtils.isEmpty(((WDFile) folderDocument).getOnlineEditorUrl())) {
                            return false;
                        }
                        // Smart office editing is judged against the workspace's organization sync
                        // policy.
                        ValnoroUtils.ORG_POLICY_TEST_RESULT organizationCheckPolicy = null;
                        OrganizationPolicyJson wsOrgPolicy= ValnoroUtils.getWorkspaceOrgSyncPolicy(userDataJson, wsInfo);
                        organizationCheckPolicy = ValnoroUtils.checkOrgSyncPolicy(wsOrgPolicy, folderDocument);
                        return canEditWithSmartOffice(account, userDataJson, folderDocument, wsInfo, valnoRoApiManager, organizationCheckPolicy);
                    }
                    return false;
                } else if (type == ItemActionType.RECIPIENTS) {
                    if (!isInternetConnection) {
                        return false;
                    }
                    // Only the owner of an exchange file can manage recipients.
                    return isShareOwner && ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TEMPLATES) != null;
                } else if (type == ItemActionType.POSSIBLEADDFAVORITES) {
                    if (isCmis && ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_FAVORITES) == null) {
                        return false;
                    }
                    if (!isInternetConnection) {
                        return false;
                    }
                    // Without WS_AND_FOLDERS_FAVORITES only files can be favorites. With it, CMIS
                    // items qualify only as workspaces.
                    if ((ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) == null)) {
                        return !folderDocument.isFolder();
                    } else {
                        return !isCmis || folderDocument instanceof WDWorkspace;
                    }
                } else if (type == ItemActionType.ADDFAVORITES) {
                    if (!isInternetConnection) {
                        return false;
                    }
                    if (folderDocument.isFolder() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) == null) {
                        return false;
                    }
                    // Any exception reading the starred flag counts as not starred.
                    boolean starred = false;
                    try {
                        starred = folderDocument.getStarred();
                    } catch (Exception e) {
                        //ignore
                    }
                    return !starred;
                } else if (type == ItemActionType.REMOVEFAVORITES) {
                    if (!isInternetConnection) {
                        return false;
                    }
                    if (folderDocument.isFolder() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) == null) {
                        return false;
                    }
                    boolean starred = false;
                    try {
                        starred = folderDocument.getStarred();
                    } catch (Exception e) {
                        //ignore
                    }
                    return starred;
                } else if (type == ItemActionType.OPEN_CONTAINING_FOLDER) {
                    // Open containing folder only makes sense in search results or filtered lists,
                    // and only for files.
                    if (!inSearchMode && !inFilteredList) {
                        return false;
                    }
                    if (folderDocument.isFolder()) {
                        return false;
                    }

                    // When the parent folder is not cached, it is fetched through the syncing
                    // client before returning. The action stays offered even if that fetch or the
                    // room-id parse fails. Offline with an uncached parent, it is refused.
                    try {
                        if (ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient()
                                .getFolder(folderDocument.getRoom(), folderDocument.getParentFolderId().toString()) == null)
                        {
                            if (!NetworkHelper.isDataNetworkAvailable(context)) {
                                return false;
                            }
                            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) {
                                GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                                getFolderInfoJson.setRoomId(Integer.parseInt(folderDocument.getRoom()));
                                getFolderInfoJson.setFolderGuid(((WDFile) folderDocument).getDocumentJson().getFolderUuid());

                                ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolderInfo(getFolderInfoJson);

                            } else {
                                ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolder(folderDocument.getRoom(), folderDocument.getParentFolderId().toString());
                            }
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                    return true;
                }


                // roomRole starts from the room capabilities and is then replaced by the parent
                // folder's capabilities when parentFolder is given. Any failure, such as a null
                // wsInfo or parentFolder, keeps the earlier value, and null ends up as "".
                // Capabilities are tested by substring on this text.
                String roomRole = null;


                try {
                    roomRole = wsInfo.getRoomCapabilities().toString();
                } catch (Exception e) {
                    //ignore
                }
                try {
                    roomRole = parentFolder.getFolderCapabilities().toString();
                } catch (Exception e) {
                    //ignore
                }

                roomRole = roomRole == null ? "" : roomRole;

                String containerRole = "";


                // containerRole holds the capabilities of a folder's own parent, or of the room
                // when the parent is not in the local cache. It stays "" for files and after any
                // error, so every containsCheck on it then fails.
                if (isFolder) {
                    try {
                        FolderJson folderJson = (folderDocument.getParentFolderId() != null) ? valnoRoApiManager
                                .getCacheOnlyApiClient().getFolder(
                                        folderDocument.getRoom(), folderDocument.getParentFolderId().toString()) : null;
                        containerRole = (folderJson == null) ? wsInfo.getRoomCapabilities().toString() : new WDFolder(folderJson).getFolderCapabilities().toString();
                    } catch (Exception ignore) {
                        WDLog.getLog().printStackTrace(ignore);
                    }
                }

                String capabilities = roomRole;

                if (type == ItemActionType.SHARE_FOLDER) {
                    if (!isFolder && ServerDependentValues.getValue(ServerDependentValues.Value.IMPROVE_SHARE) == null) {
                        return false;
                    }
                    // Folders need folder-GUID support, EDIT_PERMISSIONS on their own capabilities
                    // (or the room's), and inherited-permission support.
                    if (isFolder && isInternetConnection) {
                        if (isFolder && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) == null) {
                            return false;
                        }
                        WDFolder wdFolder = (WDFolder) folderDocument;
                        roomRole = (wdFolder.getFolderCapabilities() != null) ? wdFolder.getFolderCapabilities().toString() : roomRole;

                        String canInherit = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_WITH_INHERIT);

                        return roomRole.contains("EDIT_PERMISSIONS") && canInherit != null;
                    } else if (isInternetConnection) {

                        // The network was already checked, so true is passed for connectivity. A
                        // user who is only a group manager cannot share.
                        if (isPermissionsActionAllowed(isCmis, true, capabilities)) {
                            return !ListPermittedGroupsActivity.IsOnlyGroupManager(folderDocument.getRoom(), folderDocument.getRoom(), folderDocument);
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (type == ItemActionType.PERMISSIONS) {
                    return isPermissionsActionAllowed(isCmis, isInternetConnection, capabilities);
                } else if (type == ItemActionType.SENDCOPY) {
                    if (isFolder || !isInternetConnection || !supportsFolderGuid) {
                        return false;
                    }

                    if (isCmis && ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_NEW_GUID) == null) {
                        return false;
                    }
                    // Watermark upload requires an original-download permission and the
                    // POST_DOC_SDS organization capability.
                    boolean isWatermarkupload = false;
                    if (folderDocument.getPermissionsJson() != null
                            && folderDocument.getPermissionsJson().getDownloadOriginal()) {
                        if (userDataJson.getOrgCapabilities() != null
                                && userDataJson.getOrgCapabilities().contains(OrgCapabilityType.POST_DOC_SDS))
                            isWatermarkupload = true;
                    }

                    // Sending a copy needs an exchange file or watermark upload. An owner also
                    // needs the send flavor, and a share user needs watermark upload.
                    if (!isFileInExchange && !isWatermarkupload) {
                        return false;
                    }

                    if (isShareOwner && !userDataJson.getAbilities().isSendFlavor()) {
                        return false;
                    }

                    if (isShareUser && !isWatermarkupload) {
                        return false;
                    }

                    // Watermarked documents can never be sent as a copy.
                    if (folderDocument.getPermissionsJson().getWatermark())
                        return false;

                    return true;
                } else if (type == ItemActionType.RENAME) {
                    // Share users and search results never get rename.
                    if (!isInternetConnection || !supportsFolderGuid || isShareUser || inSearchMode) {
                        return false;
                    }
                    if (!isFileInExchange) {
                        if (isFolder) {
                            if (!containerRole.contains("CRU_FOLDERS"))
                                return false;
                        } else {
                            if (!capabilities.contains("MOVE_DOCS_FOLDERS"))
                                return false;
                        }
                    }

                    // Operator precedence groups this as offlineFiles ||
                    // pendingAcknowledgementFiles || (recentFiles && isFolder). CMIS items can be
                    // renamed in offline or pending-acknowledgement lists, or as folders in the
                    // recent list, only when TRANSIENT_KEEP_FAVORITES is reported.
                    return !isCmis || ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_KEEP_FAVORITES) != null
                            || !(offlineFiles || pendingAcknowledgementFiles || recentFiles && isFolder);

                } else if (type == ItemActionType.DELETE) {
                    // For exchange files the network, filtered-list and location rules come first.
                    // In My Folders, or in search results without FULL access, deletion is
                    // refused; HIDE covers exactly those places.
                    if (isFileInExchange) {
                        if (!isInternetConnection || inFilteredList || (isMyFolders || (inSearchMode && folderDocument.getAccessLevel() != DocumentAccessLevel.FULL))) {
                            return false;
                        }
                        // In Shared With Me, or for a FULL-access search result, only the share
                        // owner may delete. Elsewhere any exchange file passes.
                        if (!(isSharedWithMe || (inSearchMode && folderDocument.getAccessLevel() == DocumentAccessLevel.FULL)) || isShareOwner) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        if (!isInternetConnection || inFilteredList || !capabilities.contains("DELETE_ALL_DOCS")) {
                            return false;
                        }
                        // Besides DELETE_ALL_DOCS on the room or parent, a CMIS folder also needs
                        // it on its container.
                        return !isCmis || !isFolder || containerRole.contains("DELETE_ALL_DOCS");
                    }
                } else if (type == ItemActionType.HIDE) {
                    // Hiding applies to exchange items in My Folders or in non-FULL search
                    // results, and never to an item still awaiting a requested read
                    // acknowledgement.
                    return isInternetConnection && !inFilteredList && isFileInExchange &&
                            (isMyFolders || (inSearchMode && folderDocument.getAccessLevel() != DocumentAccessLevel.FULL)) &&
                            !(ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) != null &&
                            folderDocument.getReadConfirmation() != null && folderDocument.getReadConfirmation() &&
                            folderDocument.getReadAcknowledged() != null && !folderDocument.getReadAcknowledged());
                } else if (type == ItemActionType.CLEAR_SHARED_WITH_ME) {
                    if (!isInternetConnection) {
                        return false;
                    }
                    // The caller decides, so clearAllowed must not be null.
                    return clearAllowed;
                } else if (type == ItemActionType.DROPBOX_ACCEPT_INVITATION) {
                    if (!isInternetConnection) {
                        return false;
                    }
                    return hasDropboxSharedFolderId(folderDocument);
                } else if (type == ItemActionType.FILEACTIVITIES) {
                    if (!isInternetConnection)
                        return false;

                    // Activity is shown to owners, to collaborating share users, or to room
                    // members with TRACK_ALL_DOCS.
                    return !isFolder && (isShareOwner || (isShareUser && folderDocument.getCollaboration()) || (!isFileInExchange && capabilities.contains("TRACK_ALL_DOCS")));
                } else if (type == ItemActionType.PREVIOUS_VERSIONS) {
                    if (!isInternetConnection || ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_ROLE_BUILDER) == null)
                        return false;

                    // Previous versions are offered only when more than one version exists.
                    return !isFolder && (isShareOwner || (isShareUser && folderDocument.getCollaboration()))
                            && folderDocument.getNumOfVersions() != null && folderDocument.getNumOfVersions() > 1;
                } else if (type == ItemActionType.COLLABORATION) {
                    if (!isInternetConnection || ServerDependentValues.getValue(ServerDependentValues.Value.COLLABORATION) == null)
                        return false;

                    // Collaboration is managed only by the owner, and never for files open to
                    // anyone.
                    return !isFolder && isFileInExchange && isShareOwner && !folderDocument.getOpenToAnyone();
                } else if (type == ItemActionType.UPLOAD_NEW_VERSION) {
                    if (!isInternetConnection)
                        return false;

                    return !isFolder && isFileInExchange && (isShareOwner || folderDocument.getCollaboration());
                } else if (type == ItemActionType.MOVE) {
                    if (!isInternetConnection || !supportsFolderGuid || isFileInExchange)
                        return false;

                    // && binds tighter than ||. A file needs MOVE_DOCS_FOLDERS in the room or
                    // parent capabilities, and a folder needs it in its container's capabilities.
                    if (!isFolder && !capabilities.contains("MOVE_DOCS_FOLDERS") ||
                            isFolder && !containerRole.contains("MOVE_DOCS_FOLDERS"))
                        return false;

                    return !(inSearchMode || inFilteredList);
                } else if (type == ItemActionType.POSSIBLE_LOCK_FILE) {
                    // Locking is refused for workspaces with an external identifier and when the
                    // organization explicitly disallows it.
                    if (!isInternetConnection || isFolder || ServerDependentValues.getValue(ServerDependentValues.Value.LOCK_FILES) == null
                            || isFileInExchange || wsInfo != null && wsInfo.getExternalIdentifier() != null) {
                        return false;
                    }
                    if (userDataJson.getOrganizationPolicyJson().getAllowLockingDocuments() != null &&
                            !userDataJson.getOrganizationPolicyJson().getAllowLockingDocuments()) {
                        return false;
                    }
                    return capabilities.contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS.toString());

                }
                // Any other action type is allowed here, except DOCU_SIGN.
                return type != ItemActionType.DOCU_SIGN;
            }
        }
        // A null item never gets an action.
        return false;
    }

    /**
     * Each check below returns false as soon as it fails, so an item is editable only when all
     * four pass.
     */
    private static boolean canEditWithSmartOffice(final Account account,
                                                        UserDataJson mUserDetails,
                                                        FolderOrDocument row,
                                                        WorkspaceInfoJson workspaceInfo,
                                                        ValnoRoApiManager valnoRo,
                                                        ValnoroUtils.ORG_POLICY_TEST_RESULT orgPolicyResult) {
        // The row must be a WDFile or this cast throws ClassCastException. A null or empty online
        // editor URL rules out editing.
        if (TextUtils.isEmpty(((WDFile) row).getOnlineEditorUrl())) {
            return false;
        }
        if (orgPolicyResult != ValnoroUtils.ORG_POLICY_TEST_RESULT.OK) {
            return false;
        }
        if (!DocumentLoader.canEditWithSmartOffice(valnoRo, mUserDetails, row, workspaceInfo, account)) {
            return false;
        }
        if (ValnoroUtils.isLockedBy(row,account,false)){
            return  false;
        }
        return true;
    }

    /**
     * Returns false whenever the item is offline. Folders also need PERMISSION_TO_ALL_SUB_ITEMS to
     * be present in the server values.
     */
    private static boolean isPermissionsActionAllowed(boolean isFolder, boolean onlineOper, String effectivePermission) {

        if (!onlineOper) {
            return false;
        }

        String PermissionToAllSubItems = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TO_ALL_SUB_ITEMS);
        if (isFolder && (PermissionToAllSubItems == null)) {
            return false;
        }
        String permissionWithInherit = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_WITH_INHERIT);
        // This is a substring match, so any permission string that contains EDIT_PERMISSIONS
        // qualifies. effectivePermission must not be null once this line is reached.
        if ((effectivePermission.contains("EDIT_PERMISSIONS")) && (permissionWithInherit != null)) {
            return true;
        }
        String groupPermission = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS);
        if ((groupPermission != null) && (effectivePermission.contains("GROUP_MANAGER"))) {
            return true;
        }
        return false;
    }

    private static boolean isActionAllowed(Context context,
                                           Account account,
                                           UserDataJson mUserDetails,
                                           String sessionToken,
                                           List<FolderOrDocument> mFolderOrDocumentList,
                                           ItemActionType actionType,
                                           Map<String, WorkspaceInfoJson> mWorkspaceInfoMap,
                                           Map<String, WDFolder> WDFolderMap) {
        // Delegates with mFolderMarkedForOffline set to false.
        return isActionAllowed(context,account,mUserDetails,sessionToken,mFolderOrDocumentList,actionType, mWorkspaceInfoMap, WDFolderMap, false);
    }

    private static boolean isActionAllowed(Context context,
                                           Account account,
                                           UserDataJson mUserDetails,
                                           String sessionToken,
                                           List<FolderOrDocument> mFolderOrDocumentList,
                                           ItemActionType actionType,
                                           Map<String, WorkspaceInfoJson> mWorkspaceInfoMap,
                                           Map<String, WDFolder> WDFolderMap,
                                           Boolean mFolderMarkedForOffline) {

        // Every item must allow the action: the first refusal returns false. An empty list returns
        // true.
        for (int i = 0; i < mFolderOrDocumentList.size(); i++) {
            FolderOrDocument row = mFolderOrDocumentList.get(i);
            WorkspaceInfoJson workspaceInfo = mWorkspaceInfoMap.get(row.getRoom());
            // Parent folders are keyed as room + "//" + parentFolderId, for example "r1//42". A
            // missing workspace or folder entry is passed on as null.
            WDFolder parentFolder = WDFolderMap.get(row.getRoom() + "//" + row.getParentFolderId());
            if (!isActionAllowed(context, account, mUserDetails, sessionToken, row, actionType, workspaceInfo, parentFolder,mFolderMarkedForOffline)) {
                return false;
            }
        }

        return true;
    }

    public boolean prepareRowDialog(FolderOrDocument rowField, final Dialog dialog) {
        List<FolderOrDocument> mFolderOrDocumentList = new ArrayList<>();
        // With nothing selected, only the tapped row is used. Otherwise only the selected rows are
        // used, and rowField joins the list only if it is one of them.
        List<Integer> selectedItems = mAdapter.getSelectedItems();
        if (selectedItems.size() == 0) {
            mFolderOrDocumentList.add(rowField);
        } else {
            for (int i = 0; i < selectedItems.size(); i++) {
                mFolderOrDocumentList.add((FolderOrDocument) mAdapter.getItem(selectedItems.get(i)));
            }
        }
        // These tri-state fields are cleared before every dialog, so no state is carried over from
        // the previous menu.
        mSave_or_Remove_AllSelected = null;
        mAdd_or_Remove_FromFavoriteAllSelected = null;
        mLock_or_Unlock_AllSelectedFiles = null;
        return prepareRowDialog(mContext, getAccount(), mUserDetails, mFolderOrDocumentList, rowField, dialog, mContextMenuClickListener, mWorkspace,mFolderMarkedForOffline);
    }

    public static boolean prepareRowDialog(Context context,
                                                 Account account,
                                                 UserDataJson mUserDetails,
                                                 List<FolderOrDocument> mFolderOrDocumentList,
                                                 FolderOrDocument rowField,
                                                 final Dialog dialog,
                                                 View.OnClickListener contextMenuClickListener,
                                                 String mWorkspace,
                                                 Boolean mFolderMarkedForOffline) {
        return prepareRowDialog(context,account,mUserDetails,mFolderOrDocumentList,rowField,dialog,contextMenuClickListener,mWorkspace,mFolderMarkedForOffline,false);
    }

    /**
     * Fills the per-item actions dialog for one or more selected items. Every button gets
     * selectedFile as its tag and the shared onClickListener, and each action is then hidden
     * unless isActionAllowed permits its ItemActionType for elements. The dialog is used from
     * FolderAndDocumentListActivity, HomePageActivity and SharedWithMeListActivity, and the
     * switches call back into whichever of these the context is. elements must not be empty, since
     * the single-item branch reads elements.get(0). Returns true when any button named in the
     * final check is visible.
     */
    public static boolean prepareRowDialog(final Context context, final Account account, final UserDataJson data,
                                           final List<FolderOrDocument> elements, final FolderOrDocument selectedFile, final Dialog dialog,
                                           final View.OnClickListener onClickListener, final String origin, Boolean disableSaveOffline, final Boolean disableAllPossibleActions) {

        final LinearLayout saveOfflineRowButton = (LinearLayout) dialog.findViewById(R.id.save_offline_fod_row_menu_button);
        final SwitchCompat saveOfflineRowButtonSwitch = (SwitchCompat) dialog.findViewById(R.id.save_offline_fod_row_menu_button_switch);
        final LinearLayout commentsRowButton = (LinearLayout) dialog.findViewById(R.id.comments_row_menu_button);
        final LinearLayout sendCopyRowButton = (LinearLayout) dialog.findViewById(R.id.send_copy_fod_row_menu_button);
        final LinearLayout addRecipientsRowButton = (LinearLayout) dialog.findViewById(R.id.add_recipients_fod_row_menu_button);
        final LinearLayout shareRowButton = (LinearLayout) dialog.findViewById(R.id.share_fod_row_menu_button);
        final LinearLayout shareLinkRowButton = (LinearLayout) dialog.findViewById(R.id.share_link_fod_row_menu_button);
        final LinearLayout editSmartOfficeRowButton = (LinearLayout) dialog.findViewById(R.id.edit_smartoffice_row_menu_button);
        final LinearLayout viewSmartOfficeRowButton = (LinearLayout) dialog.findViewById(R.id.view_smartoffice_row_menu_button);
        final LinearLayout openWithRowButton = (LinearLayout) dialog.findViewById(R.id.open_with_row_menu_button);
        final LinearLayout exportGoodMailRowButton = (LinearLayout) dialog.findViewById(R.id.export_good_mail_row_menu_button);
        final LinearLayout permissionsRowButton = (LinearLayout) dialog.findViewById(R.id.permissions_fod_row_menu_button);
        final LinearLayout renameRowButton = (LinearLayout) dialog.findViewById(R.id.rename_fod_row_menu_button);
        final LinearLayout deleteRowButton = (LinearLayout) dialog.findViewById(R.id.delete_fod_row_menu_button);
        final LinearLayout hideRowButton = (LinearLayout) dialog.findViewById(R.id.hide_fod_row_menu_button);
        final LinearLayout clearSharedWithMeRowButton = (LinearLayout) dialog.findViewById(R.id.clear_shared_with_me_fod_row_menu_button);
        final LinearLayout dropboxAcceptInvitationRowButton = (LinearLayout) dialog.findViewById(R.id.dropbox_accept_invitation_fod_row_menu_button);
        final LinearLayout moveRowButton = (LinearLayout) dialog.findViewById(R.id.move_fod_row_menu_button);
        final LinearLayout fileActivitiesRowButton = (LinearLayout) dialog.findViewById(R.id.file_activities_fod_row_menu_button);
        final LinearLayout previousVersionsRowButton = (LinearLayout) dialog.findViewById(R.id.previous_versions_fod_row_menu_button);
        final LinearLayout uploadNewVersionRowButton = (LinearLayout) dialog.findViewById(R.id.upload_new_version_fod_row_menu_button);
        final LinearLayout collaborationRowButton = (LinearLayout) dialog.findViewById(R.id.collaboration_fod_row_menu_button);
        final LinearLayout recipientsRowButton = (LinearLayout) dialog.findViewById(R.id.recipients_fod_row_menu_button);
        final LinearLayout sendMessageRowButton = (LinearLayout) dialog.findViewById(R.id.send_message_row_menu_button);
        final LinearLayout infoRowButton = (LinearLayout) dialog.findViewById(R.id.info_folder_row_menu_button);
        final LinearLayout addToFavoritesRowButton = (LinearLayout) dialog.findViewById(R.id.favorites_fod_row_menu_button);
        final SwitchCompat addToFavoritesRowButtonSwitch = (SwitchCompat) dialog.findViewById(R.id.favorites_fod_row_menu_button_switch);
        final LinearLayout openContainingFolderButton = (LinearLayout) dialog.findViewById(R.id.open_containing_folder_row_menu_button);
        final LinearLayout lockRowButton = (LinearLayout) dialog.findViewById(R.id.lock_fod_row_menu_button);
        final SwitchCompat lockFileRowButtonSwitch = (SwitchCompat) dialog.findViewById(R.id.lock_fod_row_menu_button_switch);
        LinearLayout shareFolderRowButton = (LinearLayout) dialog.findViewById(R.id.share_folder_fod_row_menu_button);
        LinearLayout docuSignRowButton = (LinearLayout) dialog.findViewById(R.id.docusign_fod_row_menu_button);

        // Every row and switch carries selectedFile, so code that receives only the view can read
        // the item with getTag().
        saveOfflineRowButton.setTag(selectedFile);
        sendCopyRowButton.setTag(selectedFile);
        addRecipientsRowButton.setTag(selectedFile);
        commentsRowButton.setTag(selectedFile);
        shareRowButton.setTag(selectedFile);
        shareLinkRowButton.setTag(selectedFile);
        editSmartOfficeRowButton.setTag(selectedFile);
        viewSmartOfficeRowButton.setTag(selectedFile);
        openWithRowButton.setTag(selectedFile);
        exportGoodMailRowButton.setTag(selectedFile);
        permissionsRowButton.setTag(selectedFile);
        renameRowButton.setTag(selectedFile);
        infoRowButton.setTag(selectedFile);
        deleteRowButton.setTag(selectedFile);
        hideRowButton.setTag(selectedFile);
        clearSharedWithMeRowButton.setTag(selectedFile);
        dropboxAcceptInvitationRowButton.setTag(selectedFile);
        moveRowButton.setTag(selectedFile);
        fileActivitiesRowButton.setTag(selectedFile);
        previousVersionsRowButton.setTag(selectedFile);
        uploadNewVersionRowButton.setTag(selectedFile);
        collaborationRowButton.setTag(selectedFile);
        recipientsRowButton.setTag(selectedFile);
        sendMessageRowButton.setTag(selectedFile);
        addToFavoritesRowButton.setTag(selectedFile);
        openContainingFolderButton.setTag(selectedFile);
        addToFavoritesRowButtonSwitch.setTag(selectedFile);
        saveOfflineRowButtonSwitch.setTag(selectedFile);
        lockRowButton.setTag(selectedFile);
        lockFileRowButtonSwitch.setTag(selectedFile);
        shareFolderRowButton.setTag(selectedFile);
        docuSignRowButton.setTag(selectedFile);

        // The switches get their own change listeners below instead of this click listener.
        saveOfflineRowButton.setOnClickListener(onClickListener);
        sendCopyRowButton.setOnClickListener(onClickListener);
        addRecipientsRowButton.setOnClickListener(onClickListener);
        commentsRowButton.setOnClickListener(onClickListener);
        shareRowButton.setOnClickListener(onClickListener);
        shareLinkRowButton.setOnClickListener(onClickListener);
        editSmartOfficeRowButton.setOnClickListener(onClickListener);
        viewSmartOfficeRowButton.setOnClickListener(onClickListener);
        openWithRowButton.setOnClickListener(onClickListener);
        exportGoodMailRowButton.setOnClickListener(onClickListener);
        permissionsRowButton.setOnClickListener(onClickListener);
        renameRowButton.setOnClickListener(onClickListener);
        infoRowButton.setOnClickListener(onClickListener);
        deleteRowButton.setOnClickListener(onClickListener);
        hideRowButton.setOnClickListener(onClickListener);
        clearSharedWithMeRowButton.setOnClickListener(onClickListener);
        dropboxAcceptInvitationRowButton.setOnClickListener(onClickListener);
        moveRowButton.setOnClickListener(onClickListener);
        fileActivitiesRowButton.setOnClickListener(onClickListener);
        previousVersionsRowButton.setOnClickListener(onClickListener);
        uploadNewVersionRowButton.setOnClickListener(onClickListener);
        collaborationRowButton.setOnClickListener(onClickListener);
        recipientsRowButton.setOnClickListener(onClickListener);
        sendMessageRowButton.setOnClickListener(onClickListener);
        addToFavoritesRowButton.setOnClickListener(onClickListener);
        openContainingFolderButton.setOnClickListener(onClickListener);
        lockRowButton.setOnClickListener(onClickListener);
        shareFolderRowButton.setOnClickListener(onClickListener);
        docuSignRowButton.setOnClickListener(onClickListener);
        boolean atLeastOneActionButtonIsVisible=false;
        Map<String, WorkspaceInfoJson> workspaceInfoJsonMap = new HashMap<>();//needed to send to prepare isActionAllowed.
        Map<String,WDFolder> foldersMap=new HashMap<>();//needed to send to prepare isActionAllowed. in case of selecting more than one file, the parent folder can be different for each file.
        // Builds the lookup maps once, so the many isActionAllowed calls below share them instead
        // of fetching again. There is one workspace entry per room and one folder entry per room
        // and parent. A stored null still counts as present, so a lookup that is absent or fails
        // is not retried.
        for (FolderOrDocument fod : elements) {
            if (!workspaceInfoJsonMap.containsKey(fod.getRoom())) {
                // Room "0" gets a null workspace entry without any lookup.
                workspaceInfoJsonMap.put(fod.getRoom(),  fod.getRoom().compareTo("0")==0?null:getWorkspaceInfoFromFod(origin,fod));
            }
            // The key is the room, then "//", then the parent id. Room "7" with parent 42 gives
            // "7//42", and a null parent gives "7//null".
            String folderKey=fod.getRoom()+"//"+fod.getParentFolderId();
            if(fod.isFolder() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES)==null){
                //folders and ws not allowed to fav for old servers.
                addToFavoritesRowButton.setVisibility(View.GONE);
            }

            if(!foldersMap.containsKey(folderKey)){
                WDFolder selectedFodFolder=null;
                // For a folder, the entry holds the folder itself, not its parent. For a document,
                // it holds the parent read from the cache-only client, or null when the parent id
                // is null or the read throws.
                if(fod.isFolder()){
                    selectedFodFolder=(WDFolder)fod;
                }else {
                    try {
                        if(fod.getParentFolderId()!= null){
                            FolderJson selectedFolder=ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(fod.getRoom(), fod.getParentFolderId().toString());
                            selectedFodFolder=new WDFolder(selectedFolder);
                        }
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                foldersMap.put(folderKey,selectedFodFolder);
            }
        }
        // With several items, the single-item actions are hidden outright and never passed to
        // isActionAllowed. The title shows the generic actions text and the icon is hidden.
        if(elements.size()>1){
            commentsRowButton.setVisibility(View.GONE);
            shareRowButton.setVisibility(View.GONE);
            editSmartOfficeRowButton.setVisibility(View.GONE);
            viewSmartOfficeRowButton.setVisibility(View.GONE);
            openWithRowButton.setVisibility(View.GONE);
            permissionsRowButton.setVisibility(View.GONE);
            renameRowButton.setVisibility(View.GONE);
            infoRowButton.setVisibility(View.GONE);
            sendMessageRowButton.setVisibility(View.GONE);
            openContainingFolderButton.setVisibility(View.GONE);
            fileActivitiesRowButton.setVisibility(View.GONE);
            previousVersionsRowButton.setVisibility(View.GONE);
            uploadNewVersionRowButton.setVisibility(View.GONE);
            collaborationRowButton.setVisibility(View.GONE);
            recipientsRowButton.setVisibility(View.GONE);
            lockRowButton.setVisibility(View.GONE);
            shareFolderRowButton.setVisibility(View.GONE);
            TextView fileTitle = (TextView)dialog.findViewById(R.id.file_or_folder_line_txt);
            fileTitle.setText(R.string.actions);

            ImageView iconIm = (ImageView) dialog.findViewById(R.id.ivFileIcon);
            iconIm.setVisibility(View.GONE);
        }else{//only one selected
            TextView fileTitle = (TextView)dialog.findViewById(R.id.file_or_folder_line_txt);
            fileTitle.setText(elements.get(0).getName());
            ImageView iconIm = (ImageView) dialog.findViewById(R.id.ivFileIcon);
            LinearLayout iconPlaceholder = (LinearLayout) dialog.findViewById(R.id.icon_ph);

            if (elements.get(0).isFolder()) {
                iconPlaceholder.setVisibility(View.VISIBLE);
                iconIm.setVisibility(View.GONE);
                // Converts 6 dp to pixels, rounded to nearest. For example, density 2.625 gives
                // 15.75 + 0.5 = 16.25, which is cast to 16.
                int marginInPixel = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
                fileTitle.setPadding(0, marginInPixel, 0, 0);
                String folderRole = ((WDFolder)elements.get(0)).getFolderRole();
                // The inherited-permissions argument is true only when getIsPermsInherited() is
                // explicitly false; null counts as false. A null origin falls back to the item's
                // room.
                ValnoroUtils.SetFolderIconResource(context,iconPlaceholder, elements.get(0).getIsPermsInherited() != null ? !elements.get(0).getIsPermsInherited(): false,
                        folderRole, ((WDFolder) elements.get(0)).getFolderCapabilities(), false, origin == null? elements.get(0).getRoom():origin,
                        IManageUtil.isSharedWithMeFolder(selectedFile.getGuid()),hasDropboxSharedFolderId(selectedFile));

            } else {
                int resId = ValnoroUtils.getIconResourceIDFromContentType(context, elements.get(0).getFilename(), elements.get(0).getContentType(),
                        ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE);
                iconIm.setImageResource(resId);
                TextView textNeedChange = (TextView)dialog.findViewById(R.id.share_folder_fod_row_menu_button_txt);
                textNeedChange.setText(context.getString(R.string.share_document_menu_title));
                // The lock switch state and its listener are set up only when this activity is the
                // host; other hosts keep the layout default.
                if(context instanceof FolderAndDocumentListActivity) {
                    // This is set before the lock listener is attached, so showing the current
                    // lock state does not call lockFile.
                    lockFileRowButtonSwitch.setChecked(ValnoroUtils.isLockedBy(selectedFile, account, null));
                    SwitchCompat finalAddToFavoritesRowButtonSwitch = addToFavoritesRowButtonSwitch;
                    SwitchCompat finalSaveOfflineRowButtonSwitch = saveOfflineRowButtonSwitch;
                    lockFileRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Toggling the lock greys out the favorites and save-offline switches
                            // before the lock request starts.
                            ValnoroUtils.showDisabledSwitchWithColor(finalAddToFavoritesRowButtonSwitch, context);
                            ValnoroUtils.showDisabledSwitchWithColor(finalSaveOfflineRowButtonSwitch, context);
                            ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                            ((FolderAndDocumentListActivity) context).lockFile(buttonView.isChecked());
                        }
                    });
                }
            }
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.COMMENTS, workspaceInfoJsonMap, foldersMap))
                commentsRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.SHARE_ANNOTATIONS, workspaceInfoJsonMap, foldersMap))
                shareRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.EDITSMARTOFFICE, workspaceInfoJsonMap, foldersMap))
                editSmartOfficeRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.VIEWSMARTOFFICE, workspaceInfoJsonMap, foldersMap))
                viewSmartOfficeRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.OPENWITH, workspaceInfoJsonMap, foldersMap))
                openWithRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.PERMISSIONS, workspaceInfoJsonMap, foldersMap))
                permissionsRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.RENAME, workspaceInfoJsonMap, foldersMap))
                renameRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.INFO, workspaceInfoJsonMap, foldersMap))
                infoRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.SENDMESSAGE, workspaceInfoJsonMap, foldersMap))
                sendMessageRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.FILEACTIVITIES, workspaceInfoJsonMap, foldersMap))
                fileActivitiesRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account, data,origin,elements,ItemActionType.PREVIOUS_VERSIONS, workspaceInfoJsonMap, foldersMap))
                previousVersionsRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account, data,origin,elements,ItemActionType.UPLOAD_NEW_VERSION, workspaceInfoJsonMap, foldersMap))
                uploadNewVersionRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.RECIPIENTS, workspaceInfoJsonMap, foldersMap))
                recipientsRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.SHARELINK, workspaceInfoJsonMap, foldersMap))
                shareLinkRowButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.OPEN_CONTAINING_FOLDER, workspaceInfoJsonMap, foldersMap))
                openContainingFolderButton.setVisibility(View.GONE);
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.SHARE_FOLDER, workspaceInfoJsonMap, foldersMap))
                shareFolderRowButton.setVisibility(View.GONE);
            // When shown, the label and icon offer the opposite of the current state: block upload
            // while collaboration is on, allow upload while it is off.
            if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.COLLABORATION, workspaceInfoJsonMap, foldersMap)) {
                collaborationRowButton.setVisibility(View.GONE);
            }else {
                TextView collaborationText=(TextView)dialog.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                ImageView collaborationImg=(ImageView)dialog.findViewById(R.id.collaboration_fod_row_menu_button_img);
                if(selectedFile.getCollaboration()){
                    collaborationText.setText(context.getString(R.string.collaboration_block_upload));
                    collaborationImg.setImageResource(R.drawable.wd_ic_lock_black_24dp);
                }else{
                    collaborationText.setText(context.getString(R.string.collaboration_allow_upload));
                    collaborationImg.setImageResource(R.drawable.wd_ic_lock_open_black_24dp);
                }
            }
            if(!isActionAllowed(context, account, data, origin, elements, ItemActionType.POSSIBLE_LOCK_FILE, workspaceInfoJsonMap, foldersMap)){
                lockRowButton.setVisibility(View.GONE);
            }else if(ValnoroUtils.isLockedBy(selectedFile, account, false)) {
                lockFileRowButtonSwitch.setText(context.getString(R.string.lock_file_by_other, ((WDFile)selectedFile).getLockingUserAddress()));
                try {
                    WorkspaceInfoJson parentWorkspaceInfoJson = getWorkspaceInfoFromFod(origin, selectedFile);
                    FolderJson selectedFolder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(selectedFile.getRoom(), selectedFile.getParentFolderId().toString());
                    boolean itsTimeToEnable = (selectedFolder==null && parentWorkspaceInfoJson.getAccessLevel()== RoomAccessLevel.ADMIN) || (selectedFolder!=null && "ADMINS".equals(selectedFolder.getFolderRole()));
                    lockFileRowButtonSwitch.setEnabled(itsTimeToEnable);
                    lockFileRowButtonSwitch.setClickable(itsTimeToEnable);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            // This stays false if the lookup throws, so the permissions row keeps its normal
            // label.
            boolean isOnlyGroupManager = false;
            try {
                isOnlyGroupManager = ListPermittedGroupsActivity.IsOnlyGroupManager(selectedFile.getRoom(), selectedFile.getRoom(), elements.get(0));
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            if (isOnlyGroupManager) {
                TextView permissionsText=(TextView)dialog.findViewById(R.id.permissions_fod_row_menu_button_txt);
                permissionsText.setText(R.string.manage_groups);
            }
        }
        // Move and export are checked for both single and multiple selection.
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.MOVE, workspaceInfoJsonMap, foldersMap))
            moveRowButton.setVisibility(View.GONE);

        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.EXPORT_GOOD_MAIL, workspaceInfoJsonMap, foldersMap)) {
            exportGoodMailRowButton.setVisibility(View.GONE);
        }

        boolean isFavoriteFiles = isFavoriteFilesOnly(origin);
       // Save offline is hidden in two cases. The first is outside favorite files when
       // disableSaveOffline is TRUE. The second is when checkFolderMarkedForOffline returns true
       // and either the origin is favorite files or disableSaveOffline is null. A FALSE value
       // outside favorite files skips the folder check. If neither hiding nor POSSIBLESAVEOFFLINE
       // applies, the row keeps its layout visibility.
       if((!isFavoriteFiles && Boolean.TRUE.equals(disableSaveOffline))||((isFavoriteFiles || disableSaveOffline==null) && checkFolderMarkedForOffline(origin,null,selectedFile)) ){
           saveOfflineRowButtonSwitch.setVisibility(View.GONE);
           saveOfflineRowButton.setVisibility(View.GONE);
       }else if(isActionAllowed(context,account,data,origin,elements,ItemActionType.POSSIBLESAVEOFFLINE, workspaceInfoJsonMap, foldersMap)){
            saveOfflineRowButton.setVisibility(View.VISIBLE);
            // On the home page, a single file is reloaded from cache so REMOVEOFFLINE is judged on
            // the cached state. The passed list is kept when the cache has no document JSON or the
            // read throws.
            List<FolderOrDocument> folderOrDocuments = elements;
            if(context instanceof HomePageActivity){
                if(elements.size()==1){
                    if(elements.get(0) instanceof WDFile){
                        try {
                            WDFile WDFileFromCache=new WDFile(ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getDocumentInfo(elements.get(0).getGuid()));
                            if(WDFileFromCache.getDocumentJson()!=null){
                                folderOrDocuments = new ArrayList<>();
                                folderOrDocuments.add(WDFileFromCache);
                            }
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }
            }
            // The checked state is set before the change listener is attached, so this initial
            // value does not fire the listener and start a save or removal. Keep that order.
            saveOfflineRowButtonSwitch.setChecked(isActionAllowed(context,account,data,origin,folderOrDocuments,ItemActionType.REMOVEOFFLINE, workspaceInfoJsonMap, foldersMap));
            SwitchCompat finalAddToFavoritesRowButtonSwitch = addToFavoritesRowButtonSwitch;
            SwitchCompat finalSaveOfflineRowButtonSwitch = saveOfflineRowButtonSwitch;
            saveOfflineRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (context instanceof FolderAndDocumentListActivity)
                        ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                    // After the first toggle, the other switches are disabled and this switch
                    // swallows every touch, since onTouch returns true. Only one change is made
                    // per dialog.
                    finalAddToFavoritesRowButtonSwitch.setEnabled(false);
                    lockFileRowButtonSwitch.setEnabled(false);
                    finalSaveOfflineRowButtonSwitch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    // Turning save on dismisses the dialog and starts the save 1000 ms later,
                    // posted through a Handler on the current thread's looper. mDontShowWifiDialog
                    // is consumed once: if set, it is cleared and the save runs without the Wi-Fi
                    // prompt. Otherwise the host's Wi-Fi prompting path runs.
                    if(buttonView.isChecked()){
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null)
                                    dialog.dismiss();
                                // This activity passes null instead of selectedFile;
                                // initOnClick(buttonView) has already been called for it above.
                                if (context instanceof FolderAndDocumentListActivity){
                                    if (((AbstractBaseListActivity)context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity)context).mDontShowWifiDialog = false;
                                        ((FolderAndDocumentListActivity) context).handleSaveOperation(null, false);
                                    }else {
                                        ((FolderAndDocumentListActivity) context).handleSaveOperation(null);
                                    }
                                }
                                else if (context instanceof HomePageActivity) {
                                    if (((AbstractBaseListActivity)context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity)context).mDontShowWifiDialog = false;
                                        ((HomePageActivity) context).handleSaveOperation(selectedFile, true, false);
                                    }else {
                                        ((HomePageActivity) context).handleSaveOperationWiFiDialogIfNeeded(selectedFile, true);
                                    }
                                }
                                else if (context instanceof SharedWithMeListActivity){
                                    if (((AbstractBaseListActivity)context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity)context).mDontShowWifiDialog = false;
                                        ((SharedWithMeListActivity) context).handleSaveOperation(selectedFile, true, false);
                                    }else {
                                        ((SharedWithMeListActivity) context).handleSaveOperationWiFiDialogIfNeeded(selectedFile, true);
                                    }
                                }
                            }
                        }, 1000);
                    }else {
                        // Turning save off: this activity keeps the dialog open and calls
                        // handleRemoveItemFromOffline. The other hosts dismiss the dialog and call
                        // handleSaveOperation with false.
                        if(context instanceof FolderAndDocumentListActivity){
                            ((FolderAndDocumentListActivity)context).handleRemoveItemFromOffline(null);
                        }else if(context instanceof HomePageActivity){
                            if (dialog != null)
                                dialog.dismiss();
                            ((HomePageActivity)context).handleSaveOperation(selectedFile,false, false);
                        }
                        else if (context instanceof SharedWithMeListActivity){
                            if (dialog != null)
                                dialog.dismiss();
                            ((SharedWithMeListActivity)context).handleSaveOperation(selectedFile,false, false);
                        }

                    }
                }
            });
        }

        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.DELETE, workspaceInfoJsonMap, foldersMap))
            deleteRowButton.setVisibility(View.GONE);
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.HIDE, workspaceInfoJsonMap, foldersMap))
            hideRowButton.setVisibility(View.GONE);
        // Only these two checks receive disableAllPossibleActions.
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.CLEAR_SHARED_WITH_ME,workspaceInfoJsonMap,foldersMap,disableAllPossibleActions))
            clearSharedWithMeRowButton.setVisibility(View.GONE);
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.DROPBOX_ACCEPT_INVITATION,workspaceInfoJsonMap,foldersMap,disableAllPossibleActions))
            dropboxAcceptInvitationRowButton.setVisibility(View.GONE);
        // This check can only hide the favorites row, so a hide from the old-server folder rule in
        // the loop above stands.
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.POSSIBLEADDFAVORITES, workspaceInfoJsonMap, foldersMap))
            addToFavoritesRowButton.setVisibility(View.GONE);
        // As with the save-offline switch, the checked state is set first and the listener
        // attached after, so opening the dialog does not toggle favorites.
        addToFavoritesRowButtonSwitch.setChecked( isActionAllowed(context,account,data,origin,elements,ItemActionType.REMOVEFAVORITES, workspaceInfoJsonMap, foldersMap));
        SwitchCompat finalSaveOfflineRowButtonSwitch1 = saveOfflineRowButtonSwitch;
        addToFavoritesRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Like the other switches, a favorites toggle disables the save-offline and lock
                // switches. The home page and shared-with-me hosts dismiss the dialog; this
                // activity leaves it open.
                finalSaveOfflineRowButtonSwitch1.setEnabled(false);
                lockFileRowButtonSwitch.setEnabled(false);
                if (context instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity)context).initOnClick(buttonView);
                    ((FolderAndDocumentListActivity)context).addToFavorites(buttonView.isChecked());
                }
                else if (context instanceof HomePageActivity) {
                    ((HomePageActivity) context).addToFavorites(selectedFile, buttonView.isChecked());
                    dialog.dismiss();
                }else if (context instanceof SharedWithMeListActivity) {
                    ((SharedWithMeListActivity) context).addToFavorites(selectedFile, buttonView.isChecked());
                    dialog.dismiss();
                }
            }
        });
        if(!isActionAllowed(context,account,data,origin,elements,ItemActionType.DOCU_SIGN, workspaceInfoJsonMap, foldersMap))
            docuSignRowButton.setVisibility(View.GONE);


        // Without SEND_MULTIPLE_FILES from the server, send copy and add recipients are hidden for
        // multiple items. Otherwise send copy follows SENDCOPY. Add recipients also needs every
        // item's owner to pass isFileOwnerInExchange; the loop stops at the first failure.
        boolean showMultipleFilesIfRequired = ServerDependentValues.getValue(ServerDependentValues.Value.SEND_MULTIPLE_FILES) != null;
        if (!showMultipleFilesIfRequired && elements.size()>1){
            sendCopyRowButton.setVisibility(View.GONE);
            addRecipientsRowButton.setVisibility(View.GONE);
        }else  if(isActionAllowed(context,account,data,origin,elements,ItemActionType.SENDCOPY, workspaceInfoJsonMap, foldersMap)) {
            boolean showRecipientsRowButton = true;
            for (FolderOrDocument folderOrDocument : elements) {
                boolean addToFilesToRecipients = isFileOwnerInExchange(account, folderOrDocument);
                if (addToFilesToRecipients == false) {
                    showRecipientsRowButton = false;
                    break;
                }
            }
            // Even when every owner passes, add recipients is hidden for more than one item.
            showRecipientsRowButton = elements.size() > 1 ? false : showRecipientsRowButton;
            if (showRecipientsRowButton==false){
                addRecipientsRowButton.setVisibility(View.GONE);
            }
        } else {
            sendCopyRowButton.setVisibility(View.GONE);
            addRecipientsRowButton.setVisibility(View.GONE);
        }

        // atLeastOneActionButtonIsVisible is used only when none of the buttons listed here is
        // visible.
        return (saveOfflineRowButton.getVisibility() == View.VISIBLE || sendCopyRowButton.getVisibility() == View.VISIBLE ||
                addRecipientsRowButton.getVisibility() == View.VISIBLE || shareRowButton.getVisibility() == View.VISIBLE || shareLinkRowButton.getVisibility() == View.VISIBLE ||
                editSmartOfficeRowButton.getVisibility() == View.VISIBLE || viewSmartOfficeRowButton.getVisibility() == View.VISIBLE ||
                openWithRowButton.getVisibility() == View.VISIBLE || exportGoodMailRowButton.getVisibility() == View.VISIBLE || renameRowButton.getVisibility() == View.VISIBLE ||
                deleteRowButton.getVisibility() == View.VISIBLE || hideRowButton.getVisibility() == View.VISIBLE || clearSharedWithMeRowButton.getVisibility() == View.VISIBLE ||
                dropboxAcceptInvitationRowButton.getVisibility() == View.VISIBLE ||
                moveRowButton.getVisibility() == View.VISIBLE || fileActivitiesRowButton.getVisibility() == View.VISIBLE || previousVersionsRowButton.getVisibility()==View.VISIBLE ||
                uploadNewVersionRowButton.getVisibility() == View.VISIBLE || collaborationRowButton.getVisibility() == View.VISIBLE || recipientsRowButton.getVisibility() == View.VISIBLE ||
                infoRowButton.getVisibility() == View.VISIBLE ||
                lockRowButton.getVisibility() == View.VISIBLE || docuSignRowButton.getVisibility() == View.VISIBLE) ? true : atLeastOneActionButtonIsVisible;
    }

    /**
     * The tapped row is taken from the view tag. If nothing is multi-selected the list holds only
     * that row. Otherwise it holds the selected items, and the tapped row is left out unless it is
     * one of them.
     */
    private void initOnClick(View view) {
        mSelFolderOrDoc = (FolderOrDocument)view.getTag();
        mSellectedFoldersOrDocs = new ArrayList<>();
        if(mAdapter.getSelectedItems().size() == 0){
            mSellectedFoldersOrDocs.add(mSelFolderOrDoc);
        }
        else{
            for (int i = 0; i <mAdapter.getSelectedItems().size() ; i++) {
                FolderOrDocument fod = (FolderOrDocument)mAdapter.getItem(mAdapter.getSelectedItems().get(i));
                mSellectedFoldersOrDocs.add(fod);
            }
        }
        // Clearing must come after the copy, since it empties the adapter's selection that the
        // loop reads.
        cleareSelectionAndRefreshList();
    }

    /**
     * This is a static dispatcher, so other list activities can share it. Actions that need this
     * activity's state are silently ignored when baseActivity is of another type.
     */
    public static void fodContextMenuOnClick(final AbstractBaseListActivity baseActivity, final Account account, int menuItemId,
                                             String workspace, String folderVersion, final WorkspaceInfoJson selectedWorkspace, final List<FolderOrDocument> sellectedFoldersOrDocs,
                                             final FolderOrDocument fod, final boolean editPermission, final UserDataJson mUserDetails, final boolean flag) {
        switch (menuItemId) {
            case R.id.info_folder_row_menu_button:
                startInfoActivity(baseActivity, account, workspace, fod);
                break;
            case R.id.comments_row_menu_button:
                updateDocumentInfoAndShowComments(baseActivity, mUserDetails, account, workspace, folderVersion, fod, null, null, null);
                break;
            case R.id.previous_versions_fod_row_menu_button:
                if (baseActivity instanceof FolderAndDocumentListActivity) {
                    VersionHistoryDialog dialog = new VersionHistoryDialog(((FolderAndDocumentListActivity) baseActivity), (WDFile) fod, account);
                    dialog.show();
                }
                break;
            case R.id.permissions_fod_row_menu_button:
                if (baseActivity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) baseActivity).startFodPermissionsActivity(account, mUserDetails);
                }
                break;
            case R.id.upload_new_version_fod_row_menu_button:
                if (baseActivity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) baseActivity).checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, UPLOAD_NEW_VERSION_ACTION);
                }
                break;
            case R.id.delete_fod_row_menu_button:
                if (baseActivity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) baseActivity).handleDeleteAndHideOperation(false);
                }
                break;
            case R.id.hide_fod_row_menu_button:
                if (baseActivity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) baseActivity).handleDeleteAndHideOperation(true);
                }
                break;
            case R.id.move_fod_row_menu_button:
                if (baseActivity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) baseActivity).handleMoveOperation(sellectedFoldersOrDocs);
                }
                // The multi-selection bar is hidden for any activity type, even when no move is
                // started.
                baseActivity.showMultiSelectionActionBar(false, 0);
                break;
            case R.id.send_copy_fod_row_menu_button:
                startComposer(baseActivity, account, mUserDetails, ComposerActivity.ComposerMode.SEND_MODE, false, workspace, selectedWorkspace,
                        sellectedFoldersOrDocs, fod);
            break;
            case R.id.add_recipients_fod_row_menu_button:
                startComposer(baseActivity, account, mUserDetails, ComposerActivity.ComposerMode.SEND_MODE, true, workspace, selectedWorkspace,
                        sellectedFoldersOrDocs, fod);
            break;
            case R.id.recipients_fod_row_menu_button:
                Intent intent = new Intent(baseActivity, ListPermittedEntitiesActivity.class);
                intent.putExtra("document_details", fod);
                intent.putExtra("account", account);
                // mUserDetails must be non-null here, because its exchange policy is read
                // directly.
                intent.putExtra(ListPermittedEntitiesActivity.PROTECT_IMAGES,
                        mUserDetails.getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments());

                baseActivity.startActivity(intent);
            break;
            case R.id.send_message_row_menu_button:
                intent = new Intent(baseActivity, SendMessageActivity.class);
                intent.putExtra("workspace", fod.getRoom());
                intent.putExtra("document_details", fod);
                baseActivity.startActivity(intent);
            break;
            case R.id.file_activities_fod_row_menu_button:
                intent = new Intent(baseActivity, FileActivitiesActivity.class);
                intent.putExtra("document-name", fod.getName());
                intent.putExtra("workspace", fod.getRoom());
                intent.putExtra("guid", fod.getGuid());
                intent.putExtra("account", account);
                baseActivity.startActivity(intent);
            break;
            case R.id.share_fod_row_menu_button:
                startComposer(baseActivity, account, mUserDetails, ComposerActivity.ComposerMode.SHARE_MODE, false, workspace, selectedWorkspace,
                        sellectedFoldersOrDocs, fod);
            break;
            case R.id.share_folder_fod_row_menu_button:
				if (baseActivity instanceof FolderAndDocumentListActivity ){
                    startShareWorkspaceWithRolesTask(baseActivity, getWorkspaceInfoFromFod(workspace, fod), fod, mUserDetails, account);
				}
			break;
            case R.id.share_link_fod_row_menu_button:
                String shareLinks = "";
                for (int i = 0; i < sellectedFoldersOrDocs.size(); i++) {
                    FolderOrDocument folderOrDoc = sellectedFoldersOrDocs.get(i);
                    // Files use their viewer URL and fall back to the plain URL. Folders below
                    // build their link from the server and the path instead.
                    String url = folderOrDoc.getViewerUrl();
                    if (StringUtils.isEmpty(url)) {
                        url = folderOrDoc.getUrl();
                    }

                    if (folderOrDoc.isFolder()) {
                        // In search results each folder carries its own room. Otherwise the
                        // current workspace is used for every item.
                        String room = workspace == Constants.SEARCH_REQUEST ? folderOrDoc.getRoom() : workspace;
                        // CMIS workspaces not backed by the CMIS or GEMS SharePoint repositories link through the transient or iManage proxy
                        if (ValnoroSdkCmis.isWorkspaceCmis(room) && !(((WDFolder) folderOrDoc).getFolderJson().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.CMIS || ((WDFolder) folderOrDoc).getFolderJson().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT)) {
                            String encodedFolderPath = null;
                            try {
                                // URLEncoder turns spaces into '+', which are then rewritten as
                                // %20 for use in a path. In the non-iManage form the first
                                // character of the CMIS folder is dropped and any inner slashes
                                // are encoded too, so "/A B/C" becomes "A%20B%2FC".
                                encodedFolderPath = IManageUtil.isImanage(folderOrDoc.getRoom()) ? "/" +
                                        ValnoroSdkCmis.getWorkspaceCmisGuid(folderOrDoc.getRoom()) + "/" +
                                                ValnoroSdkCmis.getPathFromGuid(folderOrDoc.getGuid()).replace("+", "%20") :
                                        "/" +
                                                folderOrDoc.getRoom() + "/" +
                                                URLEncoder.encode(folderOrDoc.getCmisFolder().substring(1), "utf-8")
                                                        .replace("+", "%20");

                            } catch (UnsupportedEncodingException e) {
                                WDLog.getLog().printStackTrace(e);

                            }
                            String proxy = "/ngdox/transient/workspace";

                            if (IManageUtil.isImanage(folderOrDoc.getRoom())) {
                                proxy = "/ngdox/iManage/workspace";
                            }
                            // The server comes from the last used server URL preference. If that
                            // preference is absent, the link is only the path.
                            url = ValnoroSDKUtils.getSharedPreferences(baseActivity).getString("last_used_server_url",
                                    "") + proxy + encodedFolderPath;
                        }
                        else if (ValnoroSdkCmis.isWorkspaceCmis(room)){
                            // The workspace CMIS path, less a trailing slash, at the start of the
                            // folder path is replaced with "/" plus the room, and a trailing slash
                            // is added. For example, "/sites/x/Docs" with workspace path "/sites/x",
                            // or "/Docs" with workspace path "/", becomes "/<room>/Docs/".
                            String spo = folderOrDoc.getCmisFolder().replaceFirst("^\\Q" + ValnoroSdkCmis.getWorkspaceCmisPath(room).replaceAll("/$", "") + "\\E",
                                    "/" + folderOrDoc.getRoom()) + "/";

                            String proxy = "/ngdox/transient/workspace";

                            url = ValnoroSDKUtils.getSharedPreferences(baseActivity).getString("last_used_server_url",
                                    "") + proxy + spo;
                        }
                        else{
                            String folderPath = folderOrDoc.getFullPath();
                            // When flag is set, the full path is taken from the folder's JSON
                            // rather than from the list item.
                            if (flag) {
                                folderPath = (((WDFolder) folderOrDoc).getFolderJson()).getFullPath();
                            }
                            // An empty path becomes "/". A longer path loses only its leading
                            // slash, so "/a/b" becomes "a/b", while "/" stays as it is.
                            if (folderPath.isEmpty()) {
                                folderPath = "/";
                            }
                            else if (folderPath.length() > 1 && folderPath.startsWith("/")) {
                                folderPath = folderPath.substring(1);
                            }

                            // The single-argument encode also escapes '/', so "a/b" becomes
                            // "a%2Fb" and the root "/" becomes "%2F". The link always ends with a
                            // trailing slash.
                            String encodedFolderPath = URLEncoder.encode(folderPath).replace("+", "%20");
                            url = ValnoroSDKUtils.getSharedPreferences(baseActivity).getString("last_used_server_url",
                                    "") + "/ngdox/workspaces/" + room + "/" + encodedFolderPath +"/";



                        }
                    }
                    // Links are separated by a blank line (CRLF twice), and there is no separator
                    // before the first one.
                    shareLinks = shareLinks.isEmpty() ? url : shareLinks + "\r\n\r\n" + url;
                }
                baseActivity.openShareLink(shareLinks);

				break;
            case R.id.open_with_row_menu_button:
				if (baseActivity instanceof FolderAndDocumentListActivity) {
					((FolderAndDocumentListActivity) baseActivity).checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, OPEN_WITH_ACTION);
				}
				break;
            case R.id.edit_smartoffice_row_menu_button:
                boolean edit = (fod).getPermissionsJson().getDownload();
                boolean canComment = edit || ((fod).getPermissionsJson().getDownloadOriginal());

                intent = new Intent(baseActivity, OfficeOnlineActivity.class);
                intent.putExtra("doc4edit", fod);
                // OFFICE_ONLINE is the request code for the result when editing returns.
                baseActivity.startActivityForResult(intent, OFFICE_ONLINE);

                break;
            case R.id.open_containing_folder_row_menu_button:
                openContainingFolder(baseActivity, mUserDetails, workspace, fod);
                break;
            case R.id.collaboration_fod_row_menu_button:
                if (baseActivity instanceof FolderAndDocumentListActivity)
                    ((FolderAndDocumentListActivity) baseActivity).startEditCollaborationTask(fod.getGuid(), editPermission);
                break;
            case R.id.docusign_fod_row_menu_button:
                if (baseActivity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) baseActivity).handleDocuSign();
                }

                break;
            case R.id.dropbox_accept_invitation_fod_row_menu_button:
                if (baseActivity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) baseActivity).dropboxAcceptInvitation(fod);
                }
                break;
            case R.id.export_good_mail_row_menu_button: {
                if (baseActivity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) baseActivity).checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, EXPORT_GOOD_MAIL);
                }
            }
            break;

        }

    }

    private void startEditCollaborationTask(String documentGuid, boolean hasEditPermission){
        // The thread pool executor lets this run alongside other AsyncTasks instead of waiting on
        // the serial default executor.
        new EditCollaborationTask(documentGuid, hasEditPermission).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

	public static void startShareWorkspaceWithRolesTask(Activity baseActivity, WorkspaceInfoJson workspaceInfoJson, FolderOrDocument folderOrDocument, UserDataJson mUserDetails, Account account) {
		AbstractBaseListActivity.ShareWorkspaceWithRolesTask task = new ShareWorkspaceWithRolesTask(workspaceInfoJson, folderOrDocument, mUserDetails, baseActivity, account);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

    public void openContainingFolder(FolderOrDocument fod) {
        openContainingFolder(this, mUserDetails, mWorkspace, fod);
    }

    public static void openContainingFolder(AbstractBaseListActivity baseActivity, UserDataJson mUserDetails, String workspace,  FolderOrDocument fod) {
        // The first branch handles items in a real workspace (room not "0") below its root folder.
        // The else branch opens a top-level list instead.
        if (fod.getRoom().compareTo("0") != 0 &&
                (fod.getFolder() == null || fod.getFolder().compareTo("/") != 0)) {
            // Any exception in either branch is logged, and then no activity is started.
            try {
                FolderJson folder = null;
                if (ValnoroSdkCmis.isDocumentCmis(fod.getGuid()) && !IManageUtil.isImanage(fod.getRoom())) {
                    // The parent path is the CMIS folder cut at its last slash, so
                    // "/Site/Docs/Sub" becomes "/Site/Docs".
                    String path = fod.getCmisFolder().substring(0, fod.getCmisFolder().lastIndexOf("/"));
                    boolean isSpo = ((WDFile) fod).getDocumentJson().getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE;

                    // && binds tighter than ||, so this reads (SharePoint Online and no slash
                    // left) or (other repository and exactly one slash). Either way the parent is
                    // the workspace root: for example a non-SPO path "/Docs" opens the workspace
                    // itself, while "/Docs/Sub" goes to the folder lookup below.
                    if(isSpo && path.lastIndexOf("/") == -1 || !isSpo && path.lastIndexOf("/") == path.indexOf("/")) {
                        WorkspaceInfoJson workspaceInfo = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(fod.getRoom()));
                        // The cache is tried first. The synced client is used only when a data
                        // network is available.
                        if (workspaceInfo == null && NetworkHelper.isDataNetworkAvailable(baseActivity)) {
                            workspaceInfo = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(fod.getRoom()));
                        }
                        startActivity(baseActivity, fod.getRoom(), null, null, workspaceInfo.getName(), "", null,
                                mUserDetails, false, false, workspaceInfo.getRoomCapabilities().toString(), null, null);
                    }
                    else {
                        GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                        getFolderInfoJson.setPath(path);
                        getFolderInfoJson.setRoomId(Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(fod.getRoom())));
                        folder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolderInfo(getFolderInfoJson);
                        // If the folder is not cached, nothing opens, and this branch has no
                        // network fallback.
                        if (folder == null) {
                            return;
                        }

                        WDFolder wdfolder = new WDFolder(folder);

                        startActivity(baseActivity, fod.getRoom(),
                                fod.getParentFolderId().toString(), null, folder.getName(), "", null, mUserDetails, false, false, folder.getFolderCapabilities().toString(), wdfolder.getCmisFolder(), wdfolder.getGuid());
                    }




                }
                else {
                    // The first lookup is by parent folder id in the cache. For iManage it then
                    // tries the id parsed from the folder field, then a synced lookup by the
                    // document's "parentItemId" under the workspace CMIS guid. Other rooms go to
                    // the network only as a last resort.
                    folder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(fod.getRoom(), fod.getParentFolderId().toString());
                    if (folder == null && IManageUtil.isImanage(fod.getRoom())) {
                        folder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(fod.getRoom(), Util.getIntegerFromString(fod.getFolder()).toString());
                        if (folder == null) {
                            GetFolderInfoJson means = new GetFolderInfoJson();
                            means.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(fod.getRoom()));
                            means.setPath(((WDFile) fod).getDocumentJson().getMap().get("parentItemId").toString());
                            folder = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolderInfo(means);
                        }
                    }
                    if (folder == null && NetworkHelper.isDataNetworkAvailable(baseActivity)) {
                        folder = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolder(fod.getRoom(), fod.getParentFolderId().toString());
                    }

                    WDFolder wdfolder = new WDFolder(folder);

                    startActivity(baseActivity, wdfolder.getRoom(),
                            wdfolder.getId().toString(), null, wdfolder.getName(), "", null, mUserDetails, false, false, wdfolder.getFolderCapabilities().toString(), wdfolder.getCmisFolder(), wdfolder.getGuid());
                }
            }
            catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        else {
            String room = fod.getRoom();
            String workspaceName = "";
            String capabilities = "";
            // Room "0" with full access maps to sent items ("-2"), and room "0" otherwise maps to
            // the inbox ("-1"). A real workspace opens at its root with its capabilities, or does
            // nothing if its info cannot be found.
            if(room.compareTo("0") == 0 && fod.getAccessLevel() == DocumentAccessLevel.FULL){
                room = "-2";
                workspaceName = baseActivity.getString(R.string.sent_items);
            }
            else if (room.compareTo("0") != 0) {
                WorkspaceInfoJson selectedWorkspace = getWorkspaceInfoFromFod(workspace, fod);
                if (selectedWorkspace == null) {
                    return;
                }
                capabilities = selectedWorkspace.getRoomCapabilities() != null ? selectedWorkspace.getRoomCapabilities().toString() : null;
                workspaceName = selectedWorkspace.getName();
            } else {
                room = "-1";
                workspaceName = baseActivity.getString(R.string.inbox);
            }
            startActivity(baseActivity, room, null, null, workspaceName, null, null, mUserDetails, false, false, capabilities);
        }
    }

    /**
     * This reads mSelFolderOrDoc, so it needs initOnClick to have run first.
     */
    private void startFodPermissionsActivity(Account account,UserDataJson mUserDetails) {

        String room = mSelFolderOrDoc.getRoom();
        // Whether the item is CMIS is decided by its room when one is set, and by the document
        // guid otherwise.
        boolean newNotAds = room != null ? ValnoroSdkCmis. isWorkspaceCmis(room) : ValnoroSdkCmis. isDocumentCmis(mSelFolderOrDoc.getGuid());

        Intent intent = new Intent(this, ListPermittedGroupsActivity.class);
        if (newNotAds) {
            // The extra must be an Integer. A CMIS room is mapped to its numeric id, and any other
            // room is parsed directly, which throws if it is not numeric.
            intent.putExtra("workspace", Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(mSelFolderOrDoc.getRoom())));
        }else
            intent.putExtra("workspace",Integer.valueOf(mSelFolderOrDoc.getRoom()));
        intent.putExtra("document_details",mSelFolderOrDoc);
        intent.putExtra("title",mSelFolderOrDoc.getName());
        intent.putExtra("account",getValnoRoAPIClient().getAccount());
        startActivity(intent);
    }

    public boolean IsNameAlreadyExist(String name)
    {
        // With no adapter yet, no name counts as taken.
        if(mAdapter != null)
            return mAdapter.IsNameAlreadyExistInList(name);
        else
            return false;
    }

    public FolderOrDocument getListItemByName(String name)
    {
        // With no adapter yet, the lookup returns null.
        if(mAdapter != null)
            return mAdapter.getListItemByName(name);
        else
            return null;
    }

    public AlertDialog showNoProtectionMessageDialog(final FolderOrDocument fod, final String szFilepath,
                                                     final boolean afterActionDeleteSourceFile,
                                                     final boolean notifyRecipients, boolean isScrubbingUpload)
    {
        String title = getString(R.string.some_settings_not_applied);
        // When read confirmation is required, the second message also warns that the
        // acknowledgement will not be applied.
        boolean check = doesRequireReadConfirmation();
        Spanned message = Html.fromHtml("<div>"+getString(R.string.document_will_have_full_access_dialog_msg)+"</div>"+
                fod.getFilename() + "<br/><br/>" +
                "<a href='"+getString(R.string.document_will_have_full_access_dialog_url)+"'>" + getString(R.string.document_will_have_full_access_dialog_lnk)+"</a><br/>");

        if (check){
            message = Html.fromHtml("<div>"+getString(R.string.file_setting_and_acknowledgement_not_applied)+"</div>"+
                    fod.getFilename() + "<br/><br/>" +
                    "<a href='"+getString(R.string.document_will_have_full_access_dialog_url)+"'>" + getString(R.string.document_will_have_full_access_dialog_lnk)+"</a><br/>");
        }


        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // The upload starts only if the duplicate-name check returns true.
                    if (TryToUploadFileNameDuplicated(fod, szFilepath,afterActionDeleteSourceFile, notifyRecipients)) {
                        startUploadManager(fod, szFilepath, afterActionDeleteSourceFile, notifyRecipients, null);
                    }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.upload), onClickListener)
                .show();

        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        return dialog;
    }

    private AlertDialog showNonControllableFilesNotSupportedMessageDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.can_not_upload_not_supported_title)
                .setMessage(R.string.can_not_upload_not_supported_msg)
                .setPositiveButton(getString(R.string.ok), null)
                .show();

        return dialog;
    }

    private void TryToUploadMultiple(ArrayList<String> arrayUris, boolean afterActionDeleteSourceFile, boolean notifyRecipients) {
        needNoWifiDialogStartMultiUpload(arrayUris, afterActionDeleteSourceFile, notifyRecipients);
    }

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

    private void lockFileAtDialogEnd(final boolean lockFile) {
        new android.os.AsyncTask<Void,Void,Void>(){

            BulkOperationResultJson result = null;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
                    // Only the first selected item is used, so the selection must be non-empty and
                    // its first entry must be a WDFile.
                    FolderOrDocument fod = mSellectedFoldersOrDocs.get(0);
                    // The overload with flags is not answered from the memory cache, which may
                    // still hold the info from before the last lock or unlock.
                    DocumentJson di = api.getSyncedCacheApiClient().getDocumentInfo(fod.getGuid(), false, false, false);
                    String mail = ValnoRoAccountManager.getMailFromAccountName(FolderAndDocumentListActivity.this, getAccount().name);

                    // The server already matches the request: the file is unlocked and an unlock
                    // was asked, or it is locked by this account and a lock was asked. Only the
                    // local state changes and no request is sent.
                    if( ( TextUtils.isEmpty( di.getLockingUserAddress() ) && !lockFile ) ||
                            ( !TextUtils.isEmpty( di.getLockingUserAddress() ) && lockFile &&
				    			di.getLockingUserAddress().compareToIgnoreCase(mail) == 0 ) )
				    {
				        ((WDFile)fod).setLockingUserAddress(lockFile? getAccount().name : null );
				        mAdapter.notifyDataSetChanged();
				        return null;
			    	}
			    	
			    	// The file is locked by another user, so that user is shown as the locker and
			    	// no lock is attempted.
			    	if( !TextUtils.isEmpty( di.getLockingUserAddress() ) && lockFile &&
			    			di.getLockingUserAddress().compareToIgnoreCase(mail) != 0 )
			    	{
			    		((WDFile)fod).setLockingUserAddress( di.getLockingUserAddress() );
				    	mAdapter.notifyDataSetChanged();
						Toast.makeText( FolderAndDocumentListActivity.this, R.string.file_lock_fail_toast, Toast.LENGTH_LONG ).show();
				    	return null;
			    	}

                    // if we reached here we issue a lock or unlock request on server

			    	
		    		if( lockFile )
		    		{
		    			
		    			LockDocumentsRequestJson lockReq = new LockDocumentsRequestJson();
		    			// The room must parse as an integer; if not, the catch below clears the
		    			// result and a failure toast follows.
		    			lockReq.setRoomId( Integer.valueOf( fod.getRoom() ) );
		    			Set<String> uuidSet = new HashSet();
		    			uuidSet.add( fod.getGuid() );
		    			lockReq.setDocumentUuids( uuidSet );
		    			
		    			result = api.getWebOnlyApiClient().lockDocuments( lockReq );
						
		    		}
		    		else
		    		{
		    			UnlockDocumentsRequestJson unlockReq = new UnlockDocumentsRequestJson();
		    			unlockReq.setRoomId( Integer.valueOf( fod.getRoom() ) );
		    			Set<String> uuidSet = new HashSet();
		    			uuidSet.add( fod.getGuid() );
		    			unlockReq.setDocumentUuids( uuidSet );
		    			
		    			result = api.getWebOnlyApiClient().unlockDocuments( unlockReq );
		    		}
		    		
		    		if( result.isFullSuccess() )
		    		{
        				((WDFile)fod).setLockingUserAddress(lockFile?getAccount().name:null);

                        // The returned info is discarded; the call is made only for its effect
                        // through the synced cache client, which stores the server's new state.
                        api.getSyncedCacheApiClient().getDocumentInfo(fod.getGuid(), false, false, false);
		    		}
                    
                    
                }
                catch( Exception ex)
                {
                    // Any failure, including a bad room id or a missing result, leaves result
                    // null, which onPostExecute reports as a failed lock or unlock.
                    result = null;
                }
                
                
               return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if( mAdapter==null) { return; }


		    	if( result == null || !result.isFullSuccess() )
		    	{
		    		Toast.makeText( FolderAndDocumentListActivity.this, 
		    				lockFile? R.string.file_lock_fail_toast : R.string.file_unlock_fail_toast, Toast.LENGTH_LONG ).show();
		    	}
		    	else
		    	{
					// After a successful change the whole list is reloaded rather than only the
					// one changed item.
					List<FolderOrDocument> list = mAdapter.refreshList(null).getItems();
					mAdapter.repopulate( list);
					mAdapter.notifyDataSetChanged();
					Toast.makeText(FolderAndDocumentListActivity.this, lockFile ? R.string.file_lock_success_toast : R.string.file_lock_unlock_toast, Toast.LENGTH_SHORT).show();
				}
            }
        }.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isInRoot() {

        return isInRoot(mWorkspace);

    }

    public static boolean isInRoot(String workspace){
        // Root views are the inbox, sent items and every filtered list.
        return isInbox(workspace) || isSentItems(workspace) || isInFilteredList(workspace);
    }

    public boolean isInFilteredList(){

        return isInFilteredList(mWorkspace);

    }

    public static boolean isInFilteredList(String workspace){
        return isAllOfflineFilesOnly(workspace)
                || isFavoriteFilesOnly(workspace)
                || isRecentFilesOnly(workspace)
                || isPendingAcknowledgementFilesOnly(workspace);
    }

    public  void stopUpdateDocuemntFilteredListIfRunning(){
        this.updateDocuemntFilteredListRunningFlag = false;
    }

    private void updateDocuemntFilteredList(){
        android.os.AsyncTask<Void, Void, FolderAndDocumentList> listTask = new android.os.AsyncTask<Void, Void, FolderAndDocumentList>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected FolderAndDocumentList doInBackground(Void... params) {
                mRefreshingList = true;
                updateDocuemntFilteredListRunningFlag = true;
                ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
                FolderAndDocumentList list = null;

                // Each filter id maps to its own query: "-5" lists recent workspace folders, "-4"
                // favorites, "-6" read-confirmed unread documents and "-3" items saved for
                // offline. Any other id leaves the list null.
                if( mWorkspace!=null && mWorkspace.equals("-5")) {
                    try {
                        PagingItemListJson recent = api.getCacheOnlyApiClient().listRecentWSFolders(
                                mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.LAST_VIEWED : ApiDocumentOrderSDS.NAME,
                                false, 0, PAGE_SIZE, null, mAdapter.MAX_LIMIT_RECENT_FILTER);
                        list = new FolderAndDocumentList(recent);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        list = null;
                    }
                }
                if( mWorkspace!=null && mWorkspace.equals("-4")) {
                    try {
                        // The count covers every page already loaded, e.g. 3 pages times PAGE_SIZE
                        // 100 asks for 300 items in one request.
                        int count = mAdapter.getPagesToFetch() * PAGE_SIZE;
                        ApiDocumentOrderSDS order;
                        // Both starred-date sorts map to TYPE order; the name sorts map to NAME
                        // and every other sort to MODIFIED_DATE.
                        if (mSort != Sort.BY_STARRED_DATE_DEC && mSort != Sort.BY_STARRED_DATE) {
                            if (mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC) {
                                order = ApiDocumentOrderSDS.MODIFIED_DATE;
                            } else {
                                order = ApiDocumentOrderSDS.NAME;
                            }
                        } else {
                            order = ApiDocumentOrderSDS.TYPE;
                        }
                        // The synced cache call comes first and its result is discarded; the same
                        // query is then read back from the cache-only client, so the list shows
                        // what the first call left in the cache. Keep this order.
                        mAdapter.getListFavoriteDocuments(api.getSyncedCacheApiClient(), order, !Boolean.valueOf(mSort.getAscending()), 0, count, null);
                        PagingItemListJson favorites = mAdapter.getListFavoriteDocuments(api.getCacheOnlyApiClient(), order, !Boolean.valueOf(mSort.getAscending()), 0, count, null);
                        list = new FolderAndDocumentList(favorites);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                if( mWorkspace!=null && mWorkspace.equals("-6")) {
                    try {
                        int count = mAdapter.getPagesToFetch() * PAGE_SIZE;
                        mAdapter.getListDocumentsReadConfirmedUnread(api.getSyncedCacheApiClient(),
                                mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderVDR.LAST_UPDATED : ApiDocumentOrderVDR.NAME,
                                !Boolean.valueOf(mSort.getAscending()), 0, count, null);
                        PagingItemListJson unread = mAdapter.getListDocumentsReadConfirmedUnread(api.getCacheOnlyApiClient(),
                                mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderVDR.LAST_UPDATED : ApiDocumentOrderVDR.NAME,
                                !Boolean.valueOf(mSort.getAscending()), 0, count, null);
                        list = new FolderAndDocumentList(unread);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                if( mWorkspace!=null && mWorkspace.equals("-3")){
                    try {
                        // Unlike favorites and unread, the offline query asks for a single page of
                        // PAGE_SIZE items.
                        PagingItemListJson offline = mAdapter.getListSavedForOfflineItems(
                                mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.MODIFIED_DATE : ApiDocumentOrderSDS.NAME,
                                !Boolean.valueOf(mSort.getAscending()), PAGE_SIZE, null);
                        list = new FolderAndDocumentList(offline);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                // Favorites and unread were already synced above, so only the recent and offline
                // lists refresh each item from the web.
                if( list != null && list.getItems() != null && !(mWorkspace!=null && (mWorkspace.equals("-4") || mWorkspace.equals("-6")))) {
                    
                    Iterator<FolderOrDocument> iter = list.getItems().iterator();
                    
                    while (iter.hasNext()) {
                        // Stopping early, by stopUpdateDocuemntFilteredListIfRunning or by losing
                        // the network, still returns the list gathered so far, with only some
                        // items refreshed.
                        if(updateDocuemntFilteredListRunningFlag==false || !NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this) ){
                            return list;
                        }
                        FolderOrDocument fd = iter.next();
                        // The flag is false while the request is being issued and true after it
                        // returns, so the handler asks for a list refresh only on messages that
                        // arrive once the call is done.
                        refreshFilteredList = false;
                        try {
                            Handler handler = new Handler(Looper.getMainLooper()){
                                @Override
                                public void handleMessage(Message msg) {
                                    if (refreshFilteredList) {

                                        refreshFilteredList = false;
                                        // wait before asking the main handler to refresh the list

                                        try {
                                            // This delay runs on the main looper before message 0
                                            // is sent to mHandler.
                                            Thread.sleep(3000L);
                                        } catch (InterruptedException e) {
                                            WDLog.getLog().printStackTrace(e);
                                        }

                                        mHandler.sendEmptyMessage(0);
                                    }
                                }
                            };
                            if (fd instanceof WDFile) {
                                api.getSyncingWebAndUpdateCacheApiClient(handler).getDocumentInfo(fd.getGuid());
                            } else if (fd instanceof WDFolder) {

                                GetFolderInfoJson gfi = new GetFolderInfoJson();
                                // The folder GUID is used only when the server supports folder
                                // GUIDs, the workspace is not CMIS and the item has a GUID;
                                // otherwise the full path identifies the folder.
                                if( ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null &&
                                        !ValnoroSdkCmis.isWorkspaceCmis(fd.getRoom())  && fd.getGuid() != null) {
                                    gfi.setFolderGuid(fd.getGuid());
                                } else {
                                    gfi.setPath(fd.getFullPath());
                                }
                                // A room that is not an integer throws here; the catch below logs
                                // it and the loop moves on to the next item.
                                gfi.setRoomId(Integer.parseInt(fd.getRoom()));
                                api.getSyncingWebAndUpdateCacheApiClient(handler).getFolderInfo(gfi);
                            } else {
                                // Anything that is neither a WDFile nor a WDFolder is treated as a
                                // WDWorkspace.
                                api.getSyncingWebAndUpdateCacheApiClient(handler).getWorkspaceInfo(((WDWorkspace)fd).getWorkspaceId());

                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                        refreshFilteredList = true;
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(FolderAndDocumentList aVoid) {
                mRefreshingList = false;
                updateDocuemntFilteredListRunningFlag = false;
                // The message is hidden only for a non-empty list, but an empty list still
                // repopulates the adapter below.
                if( aVoid != null && aVoid.getItems() != null && aVoid.getItems().size() != 0 ) {
						hideMessage();
                }
                if (mAdapter != null && aVoid != null && aVoid.getItems() != null) {

                    mAdapter.repopulate(aVoid.getItems());
                }

                onRefreshStart( false );

                refreshLeftPane();
            }
        };

        // A new fixed pool is created on every call, and this task is its only job.
        listTask.executeOnExecutor( Executors.newFixedThreadPool( Util.MAX_TOTAL_THREAD_POOL_ALLOWED ) );
    }

	private WorkspaceInfoJson getWorkspaceInfoFromFod(FolderOrDocument fod){
		return getWorkspaceInfoFromFod( mWorkspace, fod );
	}

	private static WorkspaceInfoJson getWorkspaceInfoFromFod( String workspace, FolderOrDocument fod){
		WorkspaceInfoJson wsInfo = null;

		// An item with no room gets "-2" when it has FULL access and "-1" otherwise.
		String workspaceId = fod.getRoom() != null?fod.getRoom() : (fod.getAccessLevel() == DocumentAccessLevel.FULL ? "-2" : "-1");

		// A CMIS workspace id is replaced by its numeric workspace id before the lookup.
		if( fod.getRoom()!=null && ValnoroSdkCmis.isWorkspaceCmis( workspaceId )){
			workspaceId = String.valueOf( ValnoroSdkCmis.getWorkspaceId(workspaceId) );
		}

		try {
			ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
            // Outside the root views the info comes from the cache only; in root views it is
            // synced from the web, and the id "0" is never looked up.
            if( !FolderAndDocumentListActivity.isInRoot( workspace ) ) {
                wsInfo = api.getCacheOnlyApiClient().getWorkspaceInfo(workspaceId);
            } else {
                if(  workspaceId != null && !workspaceId.equals("0") ) {
                    wsInfo = api.getSyncingWebAndUpdateCacheApiClient().getWorkspaceInfo(workspaceId);
                }
             }

		} catch (ValnoroSDKException e) {
			// On an SDK error the method returns null, so callers must handle a missing workspace
			// info.
			WDLog.getLog().printStackTrace( e );
		}

		return wsInfo;
	}

	private static final String SORT_SAVE_KEY = "lastSort";

	private static final String SORT_SAVE_SENT_ITEMS = "lastSortSentItems";

    private static final String SORT_SAVE_INBOX = "lastSortInbox";

	private void showLocationDialog(int x, final int y) {
        mLocationDialog = new Dialog(this, R.style.MaterialDialogSheetAnimation);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.location_dialog, null);
        mLocationDialog.setContentView(view);
        mLocationDialog.setCanceledOnTouchOutside(true);
        mLocationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Remove default white color background
        mLocationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView workspaces = (ImageView) view.findViewById(R.id.workspaces_icon);
        LinearLayout workspaceIcon = (LinearLayout) view.findViewById(R.id.workspace_icon);
        LinearLayout locationButtons = (LinearLayout) view.findViewById(R.id.locations_buttons);
        final TextView workspaceName = (TextView) view.findViewById(R.id.workspace_name);
        TextView workspacesName = (TextView) view.findViewById(R.id.workspaces_name);

        float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to nearest; at density 1.5, 15dp gives (int)(22.5 + 0.5)
        // = 23px.
        int marginPadding = (int) (15 * scale + 0.5f);
        int dpAsPixels = (int) (5 * scale + 0.5f);
        LinearLayout topPlaceHolder = (LinearLayout) view.findViewById(R.id.top_placeholder);
        ViewGroup.LayoutParams topLayoutParams = topPlaceHolder.getLayoutParams();
        // Top spacer ends 30dp (6 x 5dp) above the touch y; at density 2 that is 10px x 6 = 60px,
        // so y = 400 gives 340px.
        topLayoutParams.height = y - (dpAsPixels * 6);
        topPlaceHolder.setLayoutParams(topLayoutParams);
        topPlaceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationDialog.dismiss();
            }
        });

        LinearLayout outSpace = (LinearLayout) view.findViewById(R.id.top_shade);
        outSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationDialog.dismiss();
            }
        });

        // Runs once, since the listener removes itself, and pins the dialog to the top-left at
        // full width once the content has been laid out.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(mLocationDialog.getWindow().getAttributes());
                layoutParams.gravity=Gravity.TOP | Gravity.LEFT;
                layoutParams.x=0;
                layoutParams.y=0;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mLocationDialog.show();
                mLocationDialog.getWindow().setAttributes(layoutParams);
            }
        });

        ValnoroUtils.SetWorkspaceIconResource(mWorkspaceInfo.getId(), workspaceIcon, getAccount(), this);

        workspaces.setImageResource(getNavListAdapter().getWorkspacesIcon(mWorkspaceInfo));
        workspaceName.setText(mWorkspaceInfo.getName());
        workspacesName.setText(getNavListAdapter().getWorkspacesName(mWorkspaceInfo));

        LinearLayout parentWorkspaces = (LinearLayout) view.findViewById(R.id.parent_workspaces);
        parentWorkspaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			    if (mMenu != null) {
                    MenuItem refresh=mMenu.findItem(R.id.action_more);
                    if (refresh!=null) {
                        ValnoroUtils.setMenuIconState(true, refresh);
                    }
                }
                getNavListAdapter().setWorkspaces(mWorkspaceInfo);
                Intent intent = new Intent(FolderAndDocumentListActivity.this, WorkspaceListActivity.class);
                intent.putExtra("activeAccount", ValnoRoAccountManager.getActiveAccount(FolderAndDocumentListActivity.this));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        LinearLayout parentWorkspace = (LinearLayout) view.findViewById(R.id.parent_workspace);
        // No parent row when there is no folder, or when a CMIS workspace is already at its root
        // "/".
        if (mFolder == null || (ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceInfo.getId()) && mFolder.equals("/"))) {//no parent
            parentWorkspace.setVisibility(View.GONE);
        }
        parentWorkspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the workspace root only from inside a folder; the dialog is dismissed
                // either way.
                if (mFolder != null) {
                    String id = mWorkspaceInfo.getId();
                    String roomCapabilities = mWorkspaceInfo.getRoomCapabilities().toString();
                    String name = mWorkspaceInfo.getName();
                    startActivity(FolderAndDocumentListActivity.this, id, null, null, name, null, null, mUserDetails, false, false,roomCapabilities);
                }
                mLocationDialog.dismiss();
            }
        });

        //Adding path buttons
        try {
			ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
			FolderJson currentFolder = valnoRoApiManager.getCacheOnlyApiClient().getFolder(mWorkspaceInfo.getId(), mFolder);
			// On a cache miss for a path-style folder, the folder is found through the parent of
			// the first listed item, fetched from the web and cached.
			if (currentFolder == null && mFolder.contains("/") && mAdapter.getCount() > 0) {
                String parentId;
				try {
					// The first item may be a folder or a file; a failed folder cast falls through
					// to the file cast, and if both fail the parent id is empty.
					parentId = String.valueOf(((WDFolder) mAdapter.getItem(0)).getParentFolderId());
				} catch (Exception e) {
					try {
						parentId = String.valueOf(((WDFile) mAdapter.getItem(0)).getParentFolderId());
					} catch (Exception ex) {
						WDLog.getLog().printStackTrace(ex);
						parentId = "";
					}
				}
				currentFolder = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getFolder(mWorkspaceInfo.getId(), parentId);
            }
            if (currentFolder != null) {
				String fullPath = currentFolder.getFullPath();
				// The leading slash is stripped so the split does not yield an empty first
				// segment.
				if (fullPath.startsWith("/")) {
					fullPath = fullPath.substring(1);
				}
				String[] split = fullPath.split("/");
				List<FolderOrDocument> tagsForView = new ArrayList<>();
                while (currentFolder != null) {
                    // Inserting at the front leaves the list root-first, in the same order as the
                    // path segments.
                    tagsForView.add(0, new WDFolder(currentFolder));
                    // Stops at a folder with no parent; for iManage workspaces only the current
                    // folder is loaded.
                    boolean reachedRoot = (currentFolder.getParentId() == null) || IManageUtil.isImanage(mWorkspaceInfo.getId());
                    if (reachedRoot) {
                        break;
                    } else {
						currentFolder = ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolder(currentFolder.getRoom(), currentFolder.getParentId().toString());
                    }
                }

				// Walks the path from the nearest parent up to the root, skipping the last
				// segment, which is the current folder. For "/A/B/C", split is [A, B, C] and
				// buttons are added for B, then A.
				for (int i = split.length - 2; i >= 0; i--) {
					String path = split[i];
					LinearLayout folder = new LinearLayout(mContext);
					LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
					folder.setLayoutParams(linearLayoutParams);
					folder.setOrientation(LinearLayout.HORIZONTAL);
					folder.setPadding(marginPadding, dpAsPixels, marginPadding, dpAsPixels);
					FolderOrDocument tagToSet = null;
                    int index;
					for (index = 0; index < tagsForView.size(); index++) {
						tagToSet = tagsForView.get(index);
						// First name match wins, so with repeated names the one nearest the root
						// is used.
						if (tagToSet.getName() != null && tagToSet.getName().equals(path)) {
							folder.setTag(tagToSet);
							break;
						}
					}
					//If no loaded folder has this path name, use the folder at the same position
					if (index == tagsForView.size()) {
                        // Relies on the root-first order of the loaded chain matching the order of
                        // the path segments.
                        tagToSet = tagsForView.get(i);
                        folder.setTag(tagToSet);
					}

					LinearLayout folderIcon= new LinearLayout(mContext);
					// A folder counts as special when its permissions are not inherited; a null
					// flag counts as not special.
					Boolean isSpecialFolder = tagToSet.getIsPermsInherited()!=null?!tagToSet.getIsPermsInherited():false;
                    // The casts hold because the loaded chain only ever holds WDFolder entries.
                    ValnoroUtils.SetFolderIconResource(FolderAndDocumentListActivity.this, folderIcon,
                            isSpecialFolder, ((WDFolder) tagToSet).getFolderRole(),
                            ((WDFolder) tagToSet).getFolderCapabilities(), false,
                            mWorkspace == null ? tagToSet.getRoom() : mWorkspace, false);
					folder.addView(folderIcon);

					TextView folderTextView = new TextView(mContext);
					folderTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					folderTextView.setPadding(marginPadding, dpAsPixels, 0, 0);
					folderTextView.setText(path);
					folderTextView.setEllipsize(TextUtils.TruncateAt.END);
					folderTextView.setTextColor(getResources().getColor(android.R.color.black));
					folderTextView.setSingleLine(true);
                    folderTextView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);

					folder.addView(folderTextView);
					locationButtons.addView(folder);
					folder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							FolderOrDocument index = (FolderOrDocument) view.getTag();
							if (index != null) {
								try {
									FolderJson clickedFolder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(index.getRoom(), index.getId().toString());
									// Goes to the synced cache only when the cache-only lookup
									// misses and a data network is available.
									if(clickedFolder == null && NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
										clickedFolder = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolder(index.getRoom(), index.getId().toString());
									}
									WDFolder currentFolder = new WDFolder(clickedFolder);
									startActivity(FolderAndDocumentListActivity.this, currentFolder.getRoom(), currentFolder.getId().toString(), null, currentFolder.getName(), "", null, mUserDetails, false, false,
                                            currentFolder.getFolderCapabilities().toString(), currentFolder.getCmisFolder(), currentFolder.getGuid());
								} catch (Exception e) {
									WDLog.getLog().printStackTrace(e);
								}
							}
							mLocationDialog.dismiss();
						}
					});
				}
            } else if (mWorkspaceFolder != null) {
                parentWorkspace.setVisibility(View.GONE);
			}
		} catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        mLocationDialog.show();
    }

	@Override
	public void offLineSaveRemove(Object ob, boolean isSave) {
		// Workspaces are saved or removed directly, and on save the adapter shows them as offline
		// at once; other items save through the Wi-Fi prompt when needed.
		FolderOrDocument selectedFod = (FolderOrDocument) ob;
		if (selectedFod instanceof WDWorkspace) {
			if (isSave) {
				handleSaveForOffline(ValnoRoComponentManager.getValnoRoApiManager(), false, ((WDWorkspace) selectedFod).getWorkspaceJson());
				mAdapter.setOffline(selectedFod, true);
			} else {
				handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(), ((WDWorkspace) selectedFod).getWorkspaceJson(), false, true);
			}
		} else {
			if (isSave) {
				handleSaveOperationWiFiDialogIfNeeded(selectedFod, false);
			} else {
				handleRemoveItemFromOffline(selectedFod, false);
			}
		}
	}

	/**
	 * Stars or unstars the given workspaces, folders and per-room documents on the server, then
	 * refreshes the list for the current view.
	 */
	private void markFavoritesTask(final Set<String> workspaceItems, final Set<String> folderItems, final Map<String, List<String>> roomItems, final boolean isFavorite) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request; in the favorites view it first
				// repopulates from the cached first page.
				try {
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
					PagingItemListJson paging = null;
					if (isFavoriteFilesOnly() && mAdapter != null) {
						// Both name sorts map to NAME and every other sort to MODIFIED_DATE; the
						// descending flag is the inverse of the sort's ascending flag.
						paging = mAdapter.getListFavoriteDocuments(valnoRoApiManager.getCacheOnlyApiClient(), mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME : ApiDocumentOrderSDS.MODIFIED_DATE, !Boolean.valueOf(mSort.getAscending()), 0, PAGE_SIZE, null);
					}
					if (paging != null) {
						FolderAndDocumentList fods = new FolderAndDocumentList(paging);
						if (mAdapter != null) {
							mAdapter.repopulate(fods.getItems());
							refreshLeftPane();
						}
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}

			@Override
			protected Void doInBackground(Void... voids) {
                // When the server supports workspace and folder favorites, one request covers
                // everything, with document guids from all rooms merged into one set.
                if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
                    Set<String> allRooms = new HashSet<>();
                    for (String key : roomItems.keySet()) {
                        allRooms.addAll(roomItems.get(key));
                    }

                    MarkItemsStarredJson markItemsStarredJson = new MarkItemsStarredJson();
                    // Empty sets are left unset, so only the item kinds actually selected are
                    // sent.
                    if (allRooms.size() > 0) {
                        markItemsStarredJson.setDocumentGuids(allRooms);
                    }
                    if (folderItems.size() > 0) {
                        markItemsStarredJson.setFolderGuids(folderItems);
                    }
                    if (workspaceItems.size() > 0) {
                        markItemsStarredJson.setWorkspaceGuids(workspaceItems);
                    }
                    markItemsStarredJson.setValue(isFavorite);
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    try {
                        valnoRoApiManager.getWebOnlyApiClient().markItemsStarred(markItemsStarredJson);
                        //Refresh the synced cache for the marked documents
                        if (isAllOfflineFilesOnly()) {
                            for (String docGuid : allRooms) {
                                valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docGuid);
                            }
                        }

                    } catch (ValnoroSDKException e) {
                        e.printStackTrace();
                    }
				} else {
                    // Otherwise one request is sent per room; a failure is logged and the
                    // remaining rooms are still marked.
                    for (String key : roomItems.keySet()) {
                        Set<String> docIds = new HashSet<>();
                        docIds.addAll(roomItems.get(key));

                        try {
                            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                            // A null or "0" room key takes the room-less SDS form; any other key
                            // is sent as the room of a VDR request.
                            if (key == null || key.compareTo("0") == 0) {

                                MarkDocumentsSelectionSdsJson working = new MarkDocumentsSelectionSdsJson();
                                working.setDocumentGuids(docIds);
                                working.setValue(isFavorite);
                                working.setOperation("STARRED");
                                valnoRoApiManager.getWebOnlyApiClient().mark(working);
                            } else {
                                MarkDocumentsSelectionVdrJson working = new MarkDocumentsSelectionVdrJson();
                                working.setValue(isFavorite);
                                working.setDocumentGuids(docIds);
                                working.setValue(isFavorite);
                                working.setOperation("STARRED");
                                valnoRoApiManager.getWebOnlyApiClient().mark(key, working);
                            }
                            //Refresh the synced cache for the marked documents
                            if (isAllOfflineFilesOnly()) {
                                for (String docGuid : docIds) {
                                    valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docGuid);
                                }
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }
				if (mAdapter != null) {
					// The background refresh runs for every view except the plain favorites view.
					if (!isFavoriteFilesOnly() || isPendingAcknowledgementFilesOnly() || isAllOfflineFilesOnly()) {
						mAdapter.refreshList(false);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (mAdapter == null) {
					return;
				}
				try {
					// Filtered views rebuild their filtered list; the folder view repopulates from
					// a full refresh and redraws.
					if (isFavoriteFilesOnly() || isAllOfflineFilesOnly() || isPendingAcknowledgementFilesOnly()) {
						updateDocuemntFilteredList();
					} else {
						mAdapter.repopulate(mAdapter.refreshList(true).getItems());
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}
		}.executeOnExecutor(Executors.newFixedThreadPool(Util.MAX_TOTAL_THREAD_POOL_ALLOWED.intValue()));
	}

	/**
	 * The inbox key takes precedence over the sent-items key; every other view shares one saved
	 * sort key.
	 */
	private String getSortPrefKey() {
        if (isInbox()) {
            return SORT_SAVE_INBOX;
        }
        if (isSentItems()) {
            return SORT_SAVE_SENT_ITEMS;
		} else {
			return SORT_SAVE_KEY;
		}
	}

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
                markedForOffline = valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().second;

            } else if (ValnoroUtils.isInbox(workspace)) {
                markedForOffline = valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().first;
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

        // mCmisPath is filled once, and only for iManage workspaces. Later calls reuse it.
        if (IManageUtil.isImanage(mWorkspace)) {
            if (mCmisPath == null) {
                mCmisPath = ValnoroSdkCmis.getWorkspace(mWorkspace).getExternalIdentifier().getExternalId();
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
                    } else if (errorCode == ErrorCodes.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR) {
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
                            errorCode = delResult.getProblematicItems().get(0)
                                    .getErrors().get(0).getErrorCode();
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
                if (errorCode == ErrorCodes.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR) {
                    title = getString(R.string.error_title);
                    subtitle = getString(R.string.external_repository_no_google_drive_permissions_delete);
                    if (isFolder) {
                        subtitle = getString(R.string.external_repository_no_google_drive_permissions_delete_folder);
                    }
                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, subtitle,
                            false);
                }
                if (errorCode == ErrorCodes.USER_NOT_ROOM_UPLOADER) {
                    title = getString(R.string.error_title);
                    subtitle = getString(R.string.no_upload_permission_to_delete_file_txt);
                    if (isFolder) {
                        subtitle = getString(R.string.no_upload_permission_to_delete_folder_txt);
                    }
                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, subtitle,
                            false);
                }
                if (errorCode == ErrorCodes.NEW_API_UNPERMITTED_USER || errorCode == ErrorCodes.TRANSIENT_WORKSPACE_ACTION_NOT_ALLOWED) {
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

    private class CopyOriginalFileTask extends AsyncTask<Void, Long, Boolean> {

        FolderOrDocument mDocument;
        String mDestinationFilePath;
        ProgressReportingRAF outPutFile;

        public CopyOriginalFileTask(FolderOrDocument aDocument, String aDestinationFilePath) {
            this.mDocument = aDocument;
            this.mDestinationFilePath = aDestinationFilePath;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog; the background copy reports progress through publishProgress
            // instead.
            mProgressDialog = ProgressDialog.show(FolderAndDocumentListActivity.this,
                    getString(R.string.copy_original_document),
                    getString(R.string.please_wait), true);
            // Cancelling the dialog aborts the running copy
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling before doInBackground has created the output file leaves nothing
                    // to abort; the copy then starts anyway.
                    if (outPutFile != null) {
                        outPutFile.cancelOperation();
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            final File originalFileToOpen = new File(mDestinationFilePath);
            LogConfig.logCacheDoc(false ,
                    "CopyOriginalFileTask.doInBackground() :: FILE TO copy : " + originalFileToOpen);
            boolean fileCopied = false;
            // A FileNotFoundException leaves fileCopied false, so onPostExecute shows the failure
            // toast instead of opening the file.
            try {                    
               outPutFile = new ProgressReportingRandomAccessFile(mDocument.getGuid(), originalFileToOpen,
                        new ProgressReportingRAF.FileProgressListener() {
                            @Override
                            public void onProgress(String docGuid, long mb) {
                                // Runs on the copying thread; publishProgress hands each value to
                                // onProgressUpdate on the UI thread.
                                publishProgress(mb);
                            }
                        });
                fileCopied = SecureStorageManager.copyOriginalDocument(FolderAndDocumentListActivity.this,
                        getValnoRoAPIClient().getAccount(), mDocument, outPutFile);
                if(fileCopied) {
                    // A copy that reported success still counts as failed if the dialog was
                    // cancelled meanwhile, so a partial file is never opened.
                    fileCopied = !outPutFile.isOperationCancelled();
                }
            } catch (FileNotFoundException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return fileCopied;
        }
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if(result.booleanValue()) {
                OpenOriginalFile(mDestinationFilePath);
            }
            else {
                Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.open_original_doc_failed), Toast.LENGTH_LONG)
                        .show();
            }
        }

        /**
         * Re-shows the hidden dialog only while the copy is still running; a finished or pending
         * task leaves it untouched.
         */
        public void resume(){
            if(mProgressDialog !=null && (this.getStatus() == Status.RUNNING) && !mProgressDialog.isShowing())
                mProgressDialog.show();
        }

        /**
         * Hides rather than dismisses, so resume() can show the same dialog again while the copy
         * continues.
         */
        public void pause(){
            if(mProgressDialog !=null && (this.getStatus() == Status.RUNNING) && mProgressDialog.isShowing())
                mProgressDialog.hide();
        }
    }    
}
