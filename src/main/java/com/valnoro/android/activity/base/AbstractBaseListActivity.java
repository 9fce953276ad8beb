/*
 * Base behaviour for the app's list screens: shared bottom panels, a capability-driven plus menu,
 * and a destination-picking flow for uploading, creating or moving items. The FolderSelectionMode
 * and its input object are static, so a selection begun on one screen carries into the next.
 * setFolderSelectionMode stores them, setUI and onResume redraw the panel, and onClick resets the
 * mode and posts the confirmed mode to listActivityButtonClicked. Files arrive through a
 * permission round trip, a picker or camera intent, and onActivityResult, which turns Uris into
 * paths. Workspace context-menu actions run their server calls in AsyncTasks and then refresh the
 * visible adapter.
 */
package com.valnoro.android.activity.base;

import android.Manifest;
import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.valnoro.util.IconAndTextListAdapter;
import com.solmetro.gd.valnoro.util.SendEmailService;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.InfoActivity;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.activity.ListPermittedGroupsActivity;
import com.valnoro.android.activity.ManageSentPermissionsActivity;
import com.valnoro.android.activity.NewWorkspaceExtActivity;
import com.valnoro.android.activity.PermittedAddGroupActivity;
import com.valnoro.android.activity.SendMessageActivity;
import com.valnoro.android.activity.ShareWorkspaceActivity;
import com.valnoro.android.activity.SharedWithMeListActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.adapter.WDBaseListAdapter;
import com.valnoro.android.adapter.WorkspaceListAdapter;
import com.valnoro.android.async.PrepareFilesForUploadTask;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.dialog.NewFileDialog;
import com.valnoro.android.dialog.NewFileDialog.NewFileType;
import com.valnoro.android.dialog.RenameDialog;
import com.valnoro.android.dialog.ShareViaValnoroDialog;
import com.valnoro.android.events.NetworkStateReceiver;
import com.valnoro.android.events.NetworkStateReceiver.NetworkStateReceiverListener;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.DrawerItem.DrawerItemType;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.NewFileInfo;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.CommonMenuHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.DocumentSearchBar;
import com.valnoro.android.view.WDMenuDialog;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.android.watchdoxapinew.WebMemCache;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.CreateTransientWorkspaceJson;
import com.valnoro.api.sdk.json.DeleteRoomJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.IsActiveDirectoryConfiguredResultJson;
import com.valnoro.api.sdk.json.IsActiveDirectorySettingsEnabledJson;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.ListUserWorkspaceNotificationsSettingsJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.RoomJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserWorkspaceNotificationsSettingsJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.GDUtils;
import com.valnoro.mime.MimeGroup;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;

/**
 * Subclasses supply the list itself through the abstract methods below. This class owns the
 * selection panel, the bottom menus, the capture and picker flows and the workspace actions they
 * share, and it listens for its own buttons, connectivity changes and pull-to-refresh.
 */
public abstract class AbstractBaseListActivity extends AbstractBaseRoboSherlockListActivity implements OnClickListener, NetworkStateReceiverListener, OnRefreshListener {

    /**
     * True when the pending input is a temporary photo or video this class created, so cancelling
     * the destination selection deletes it. Picked files and moves set it false. Its value is
     * passed to listActivityButtonClicked with every confirmed or cancelled selection.
     */
    private static boolean mAfterActionDeleteSourceFile;

    /**
     * Static, so a value computed on one list screen is seen by the next.
     * showNewFileDialogIfNeeded recomputes it for folder lists and passes it to
     * NewFileDialog.Init.
     */
    protected static boolean mCanCreateAndUploadToWorkspace;
    /**
     * Shared upload right that setBotoomMenuItemsEnabled copies into mBottomMenuCanUpload and uses
     * when deciding mBottomMenuCanTake.
     */
    protected static boolean mCanUploadToWorkspace;

    /**
     * Set while a select-all is active, which makes displaySelectedBottomPanel show a
     * displayed-of-total count. showMultiSelectionActionBar clears it whenever the bar is hidden.
     */
    private boolean mSelectAllPressed = false;

    /**
     * Not assigned in this class. handleSaveForOffline, handleRemoveFromOfflineTask and the Wi-Fi
     * dialog call it without a null check, so it must be set before those run.
     */
    protected BackgroundUpdateManager backgroundUpdateManager;

    protected TextView selectedTxt;
    protected Button cancelBtn;
    protected Button moveBtn;
    protected Button createBtn;
    protected Button uploadBtn;
    protected TextView workspacesBtn;
    protected TextView sharepointBtn;
    protected TextView fileshareBtn;
    protected RelativeLayout mSelectedBottomMnuPanel;
    private LinearLayout mBottomReConnectPanel;
    private Dialog mBottomMenuDialog;
    protected LinearLayout notifyLayout;
    protected SwitchCompat notifyCheckSwitch;
    private ImageView selectedMoreActions ;

    private LinearLayout uploadItemsLayout;
    private LinearLayout moveItemsLayout;
    private TextView uploadItemsTitle;
    private ImageView uploadItemsImage;
    private TextView moveItemsTitle;
    private ImageView moveItemsImage;
    
    public SwipeRefreshLayout swipeRefreshLayout;
    
    /**
     * Static workspace count. When positive, the workspace-create button can show at the root, and
     * the plus button can show in a workspace list during an upload selection even without create
     * rights.
     */
    protected static Integer sWorkspaceCount = 0;

    protected TextView folderSelectionModeTitle;

    /**
     * Stored statically so the mode outlives the activity that set it. setFolderSelectionMode
     * replaces SEND and UPLOAD_NEW_VERSION with NONE, so only NONE, UPLOAD, CREATE and MOVE are
     * kept here.
     */
    private static FolderSelectionMode mFolderSelectionMode = FolderSelectionMode.NONE;

    /**
     * Holds the input for the selection: a path String, a List<String> of paths, a
     * List<FolderOrDocument> for MOVE, a NewFileInfo, or a file Uri for a fresh camera capture.
     * Readers cast it according to the current mode, so its type must match the mode that set it.
     */
    private static Object mFolderSelectionInputObject;

    /**
     * Set together with mCreatedNewDoc by prepareToCreatFile before a CREATE selection starts. The
     * document itself is exposed through getCreatedDocument.
     */
    public static String mCreatedFileEncKey;
    private static FolderOrDocument mCreatedNewDoc = null;

    /**
     * Activity request codes 401 to 406, distinct from the permission request codes 100 to 105
     * further down.
     */
    public static int UPLOAD_FILE = 401;
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_CONTENT_RESOLVER = 402;
    public static int UPLOAD_FILE_TO_SEND = 403;
    public static int CAPTURE_IMAGE_TO_SEND_ACTIVITY_REQUEST_CODE_CONTENT_RESOLVER = 404;
    public static int UPLOAD_NEW_VERSION_OF_FILE = 405;
    public static int OFFICE_ONLINE = 406;

    /**
     * Static so an open new-file dialog can be rebuilt on the next screen.
     * showNewFileDialogIfNeeded duplicates it for the resuming activity while
     * mbNewFileDialogActive is true, and drops it otherwise.
     */
    private static NewFileDialog mNewFileDialog = null;
    private static boolean mbNewFileDialogActive = true;
    /**
     * Natural heights of the what's-new web view, captured once per orientation by
     * reRenderWhatsNew. Zero means not measured yet.
     */
    private int webViewHeightPortrait = 0;
    private int webViewHeightLandscape = 0;
    /**
     * Largest share of the screen height, in percent, that the what's-new view may take before
     * reRenderWhatsNew splits the layout by weights.
     */
    protected static final Integer WHATS_NEW_SCREEN_HEIGHT_PERCENT = 65;

    /**
     * Cleared on every full onResume.
     */
    protected boolean mPendingStartActivity = false;
    /**
     * While true, onResume returns right after super; onResumeAfterCreation clears it before its
     * delayed resume.
     */
    protected boolean justCreated = false;
    protected Menu lastMenu = null;
    /**
     * Starts null and is not assigned in this class. While null, onResume and reactToNetworkChange
     * skip their menu updates.
     */
    protected Menu mMenu = null;

    /**
     * Static state of the notify-members switch. It is reset to false whenever an UPLOAD or CREATE
     * selection starts from a Uri or a Uri list, and setUI and onResume copy it back into the
     * switch.
     */
    private static boolean mbNotifyMembersOfWorkspace;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so connectivity
     * callbacks arrive only while the screen is in front.
     */
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Set when the user cancels a removal from offline on the home page.
     */
    public boolean mDontShowWifiDialog = false;
    
    /**
     * Permission request codes. CAPTURE_IMAGE and CAPTURE_VIDEO go with the camera permission;
     * once it is granted they chain to a storage permission request under the matching
     * *_TO_STORAGE code.
     */
    public static final int CAPTURE_IMAGE = 100;
    public static final int CAPTURE_VIDEO = 101;
    public static final int UPLOAD_FILE_TO_WORKSPACE = 102;
    public static final int SEND_FIlE = 103;
    public static final int CAPTURE_IMAGE_TO_STORAGE = 104;
    public static final int CAPTURE_VIDEO_TO_STORAGE = 105;

    /**
     * Kinds of destination selection. SEND and UPLOAD_NEW_VERSION are accepted by
     * setFolderSelectionMode only so that their input is converted; they are never stored as the
     * current mode.
     */
    public enum FolderSelectionMode {
	NONE, UPLOAD, CREATE, MOVE, SEND, UPLOAD_NEW_VERSION
    }

    /**
     * Item actions that permission checks take. This class passes EDITSMARTOFFICE to
     * FolderAndDocumentListActivity.isActionAllowed when it rechecks edit rights after an online
     * office session.
     */
    public static enum ItemActionType {
	POSSIBLESAVEOFFLINE, SAVEOFFLINE, REMOVEOFFLINE, SENDCOPY, SHARE_ANNOTATIONS, SHARE_WORKSPACE, SHARELINK, EDITSMARTOFFICE, VIEWSMARTOFFICE, OPENWITH, 
        PERMISSIONS, RENAME, DELETE, HIDE, MOVE, FILEACTIVITIES, RECIPIENTS,
	SENDMESSAGE, INFO, POSSIBLEADDFAVORITES, ADDFAVORITES, REMOVEFAVORITES, PREVIOUS_VERSIONS, COLLABORATION, UPLOAD_NEW_VERSION, OPEN_CONTAINING_FOLDER,
        POSSIBLE_LOCK_FILE, RECONNECT_EXTERN_REPOSITORY, SHARE_FOLDER, DOCU_SIGN, COMMENTS, EXPORT_GOOD_MAIL, POSSIBLE_WORKSPACE_NOTIFICATIONS, CLEAR_SHARED_WITH_ME, DROPBOX_ACCEPT_INVITATION
    }


    /**
     * Shows or hides the multi-selection bar without scrolling any row into view.
     */
    public void showMultiSelectionActionBar(boolean show, int count) {
	showMultiSelectionActionBar(show, count, 0, null);
    }

    /**
     * Hiding the bar clears the select-all flag first, so the count is plain the next time it
     * appears. Folder lists then rebuild their menu to match. An nEnsureItemVisible above zero
     * scrolls that row into view once the show animation ends.
     */
    public void showMultiSelectionActionBar(boolean show, int count, int nEnsureItemVisible, ListView list) {
	if (!show) {
	    setSelectAllPressed(false);
	}
	displaySelectedBottomPanel(show, count, nEnsureItemVisible, list);
	if ((this instanceof FolderAndDocumentListActivity)) {
	    FolderAndDocumentListActivity fdla = (FolderAndDocumentListActivity) this;
	    fdla.refreshMenu();
	}
    }

    /**
     * Called by onRefresh after it has left work-offline mode.
     */
    protected abstract void asyncRefreshList();

    public abstract void onListItemClick(int arg);

    public abstract void offLineSaveRemove(Object obj, boolean save);

    protected abstract boolean isInSearchMode();

    protected abstract boolean canCreateSubContainer();

    protected abstract void createSubContainer();

    protected abstract void createSubContainerForExtRepo(String extRepoGUID, boolean isGems);

    /**
     * Receives the mode the user confirmed, which is NONE for cancel, whether the source file is
     * temporary, and the state of the notify switch. onClick posts this call after it has reset
     * the stored mode.
     */
    protected abstract void listActivityButtonClicked(FolderSelectionMode mode, boolean deleteSourceFile, boolean notifyOfWorkspace);

    public abstract boolean shouldRightButtonBeEnabled();

    public abstract void cleareSelectionAndRefreshList();

    public abstract void prepareFilesForUploadFinished(FolderSelectionMode mode);
    
    public abstract boolean isInbox();

    public abstract boolean isSentItems();

    protected abstract void afterCreate();

    /**
     * Last visibility state of the multi-selection panel. Repeated calls with the same state only
     * update its text and do not re-run the slide animation.
     */
    private boolean mIsSelectedBottomMenuVisible = false;
    /**
     * Same role for the reconnect bar in displayBottomReconnectBar.
     */
    private boolean mIsBottomReConnectPanelVisible = false;

    /**
     * Bottom-menu rights filled in by setBotoomMenuItemsEnabled and read by
     * bottomMenuButtonClicked, afterPhotoTaken and showTakeDialog.
     */
    protected boolean mBottomMenuCanCreate = false;
    protected boolean mBottomMenuCanUpload = false;
    protected boolean mCanEditInWorkspace = false;
    /**
     * When false, setFolderSelectionMode sends an active upload, create or move selection back to
     * the list root, because the current location cannot take the item.
     */
    protected boolean mCanUploadToCurrentLocation = false;
    protected boolean mBottomMenuCanSend = false;
    protected boolean mBottomMenuCanTake = false;
    private boolean mUserCanEdit = false;
    private boolean	mUserCanCreateSubContainer = false;
    private boolean isExchange = false;
    protected UserDataJson mUserDetails = null;
    /**
     * Server reachability as reported to updateBottomMenuIsReachable. While it is false, send is
     * withheld from the bottom menu.
     */
    private boolean mIsReachable = true;
    /**
     * Send right remembered while the server is unreachable, and restored when it becomes
     * reachable again.
     */
    private boolean mLastBottomMenuCanSend = false;

    private ShareViaValnoroDialog mShareViaValnoroDialog = null;

    /**
     * Null until the first connectivity callback. That first callback only records the state and
     * does not count as a change.
     */
    private Boolean mWasNetworkAvailable = null;
    
    /**
     * Read-confirmation requirement, read once from a folder list and then cached. Null means it
     * has not been read yet.
     */
    private Boolean mdoesRequireReadConfirmation = null;

    /**
     * One listener serves both the plus menu and the take dialog, and dismisses mBottomMenuDialog
     * after handling a click. When local storage use is not allowed, the upload and send branches
     * return before that dismissal, so the menu stays open behind the toast.
     */
    private OnClickListener mBottomMenuClickListener = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.folder_create_menu_button:
			createSubContainer();
			break;
		    case R.id.workspace_create_menu_button:
			// Creation is blocked only when the user's org capabilities are known and lack
			// CREATE_ROOM_VDR. With no user details or no capability set, it is allowed at this
			// point.
			boolean isWorkspaceCreationBlocked = mUserDetails != null && mUserDetails.getOrgCapabilities() != null ? ! mUserDetails.getOrgCapabilities().contains(OrgCapabilityType.CREATE_ROOM_VDR) : false;
			
			// Inside an inbound external repository, on servers that support it,
			// CREATE_INBOUND_TRANSIENT_ROOM decides instead of CREATE_ROOM_VDR. For example, a
			// user who holds only CREATE_ROOM_VDR is blocked there. This branch needs mUserDetails
			// to be non-null.
			if (ServerDependentValues.getValue(ServerDependentValues.Value.CREATE_INBOUND_TRANSIENT_ROOM) != null && getNavListAdapter().getItemSelected().getExternalRepositoryId() != null) {
				ListExternalConnectorsResultJson externalRepo = ValnoroSdkCmis.getExternalRepo(getNavListAdapter().getItemSelected().getExternalRepositoryId());
				boolean isInbound = externalRepo != null && externalRepo.getIsInbound();
				if (isInbound) {
				    isWorkspaceCreationBlocked = ! (mUserDetails.getOrgCapabilities() != null && mUserDetails.getOrgCapabilities().contains(OrgCapabilityType.CREATE_INBOUND_TRANSIENT_ROOM));
				}
			}
			// The dialog for a blocked user offers a button that starts the support e-mail flow.
			// Close and outside taps only dismiss it.
			if (isWorkspaceCreationBlocked) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(AbstractBaseListActivity.this);
			    builder.setTitle(R.string.unable_to_create_workspace_title);
			    builder.setMessage(R.string.unable_to_create_workspace_text);
			    builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			    }).setCancelable(true);
			    builder.setPositiveButton(R.string.unable_to_create_workspace_button_text, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            CommonMenuHandler.handleEmailSupport(AbstractBaseListActivity.this);
			        }
			    }).create();
			    AlertDialog dialog = builder.create();
			    dialog.setCanceledOnTouchOutside(true);
			    dialog.show();
			} else {
			    // GEMS_CIFS and GEMS_SHAREPOINT create with isGems true, the other external
			    // repository types with isGems false, and every other type creates an ordinary sub
			    // container. The repository id is derived from the selected drawer item's display
			    // name.
			    DrawerItem.DrawerItemType type = getNavListAdapter().getItemSelected().getItemType();
			    if (type == DrawerItem.DrawerItemType.GEMS_CIFS
				|| type == DrawerItem.DrawerItemType.GEMS_SHAREPOINT) {
				createSubContainerForExtRepo(ValnoroSdkCmis.getExternalUuid(getNavListAdapter().getItemSelected().getDisplayName()), true);
			    } else if (type == DrawerItem.DrawerItemType.CMIS
						|| type == DrawerItem.DrawerItemType.GEMS_CMIS
						|| type == DrawerItem.DrawerItemType.GEMS_SHAREPOINT_ONLINE
						|| type == DrawerItem.DrawerItemType.GEMS_ONE_DRIVE
						|| type == DrawerItem.DrawerItemType.IMANAGE
						|| type == DrawerItem.DrawerItemType.IMANAGE_CLOUD
						|| type == DrawerItem.DrawerItemType.GEMS_CMIS_ONLINE
						|| type == DrawerItem.DrawerItemType.DROPBOX) {
				createSubContainerForExtRepo(ValnoroSdkCmis.getExternalUuid(getNavListAdapter().getItemSelected().getDisplayName()), false);
			    } else {
				createSubContainer();
			    }
			}
			break;
		    case R.id.document_create_menu_button:
			createNewFile(NewFileType.DOCUMENT);
			break;
		    case R.id.spreadsheet_create_menu_button:
			createNewFile(NewFileType.SPREADSHEET);
			break;
		    case R.id.presentation_create_menu_button:
			createNewFile(NewFileType.PRESENTATION);
			break;
		    // Upload needs local storage use to be allowed and READ_EXTERNAL_STORAGE. Once the
		    // permission is granted, performActionAfterPermissionGranted opens the picker for a
		    // workspace upload.
		    case R.id.upload_menu_button:
			if (GDUtils.isUploadFromLocalStorageAllowed(AbstractBaseListActivity.this))
				checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, AbstractBaseListActivity.UPLOAD_FILE_TO_WORKSPACE);
			else {
				Toast.makeText(AbstractBaseListActivity.this,getString(R.string.external_repository_user_not_found), Toast.LENGTH_LONG).show();
				return;
			}
			break;
		   // Same as upload, but the granted request opens the picker for sending.
		   case R.id.send_menu_button:
			if (GDUtils.isUploadFromLocalStorageAllowed(AbstractBaseListActivity.this))
				checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, AbstractBaseListActivity.SEND_FIlE);
			else {
				Toast.makeText(AbstractBaseListActivity.this,getString(R.string.external_repository_user_not_found), Toast.LENGTH_LONG).show();
				return;
			}
			break;
		   // Opens a second dialog; showTakeDialog explains why it is posted.
		   case R.id.take_menu_button:
			showTakeDialog();
			break;
		   // The camera permission is asked first. performActionAfterPermissionGranted then asks
		   // for storage before it starts the capture.
		   case R.id.photo_take_menu_button:
			checkPermissionAndPerformAction(Manifest.permission.CAMERA, CAPTURE_IMAGE);
			break;
		   case R.id.video_take_menu_button:
			checkPermissionAndPerformAction(Manifest.permission.CAMERA, CAPTURE_VIDEO);
			break;
		   default:
			break;
		}
		mBottomMenuDialog.dismiss();
	    }
    };

    /**
     * Workspace rows carry their WorkspaceInfoJson in the view tag. User details fall back to the
     * "user_detail" intent extra when they are not loaded yet, and the context menu dialog is
     * closed after the action runs.
     */
    public OnClickListener mWorkspaceContextMenuClickListener = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		WorkspaceInfoJson selectedWorkspace = (WorkspaceInfoJson) v.getTag();
		Dialog contextMenuDialog = getContextMenuDialog();
		if (mUserDetails == null) {
		    mUserDetails = (UserDataJson) getIntent().getExtras().getSerializable("user_detail");
		}
		workspaceContextMenuOnClick(AbstractBaseListActivity.this, getValnoRoAPIClient().getAccount(), v.getId(), selectedWorkspace, contextMenuDialog, mUserDetails);
		if (contextMenuDialog != null) {
		    contextMenuDialog.dismiss();
		}
	    }
    };
    
    /**
     * The network receiver is built once here but is registered only between onResume and onPause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	networkStateReceiver = new NetworkStateReceiver();
	networkStateReceiver.addListener(this);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Every layout a subclass sets passes through mySetContentView, so the shared panels and
     * listeners are bound again each time.
     */
    @Override
    public void setContentView(int resId) {
	super.setContentView(resId);

	mySetContentView(false);
    }

    /**
     * Looks up the shared views. Most of them are optional and null-checked because subclass
     * layouts differ, but the layout must contain swipe_container, whose listener is set without a
     * check. Passing true for skipSetUI binds the views without rebuilding the drawer or redrawing
     * the selection panel.
     */
    public void mySetContentView(Boolean skipSetUI) {
	selectedTxt = (TextView) findViewById(R.id.selected_items_text);
	cancelBtn = (Button) findViewById(R.id.cancel_button);
	moveBtn = (Button) findViewById(R.id.move_button);
	createBtn = (Button) findViewById(R.id.create_button);
	uploadBtn = (Button) findViewById(R.id.upload_button);
	workspacesBtn = (TextView) findViewById(R.id.workspaces_button);
	sharepointBtn = (TextView) findViewById(R.id.sharepoint_button);
	fileshareBtn = (TextView) findViewById(R.id.fileshare_button);
	folderSelectionModeTitle = (TextView) findViewById(R.id.folder_selection_mode_title);
	notifyLayout = (LinearLayout) findViewById(R.id.folder_selection_notify_layout);
	notifyCheckSwitch = (SwitchCompat) findViewById(R.id.chk_folder_selection_notify);
	mSelectedBottomMnuPanel = (RelativeLayout) findViewById(R.id.selected_bottom_menu_panel_animated);
	mBottomReConnectPanel = (LinearLayout) findViewById(R.id.reconnect_bottom_bar_layout);
	uploadRootFoldersLayout = (LinearLayout) findViewById(R.id.upload_root_folders_layout);
	
	uploadItemsLayout = (LinearLayout) findViewById(R.id.upload_items_layout);
	moveItemsLayout = (LinearLayout) findViewById(R.id.move_items_layout);
	uploadItemsTitle = (TextView)findViewById(R.id.upload_items_title);
	moveItemsTitle = (TextView)findViewById(R.id.move_items_title);
	uploadItemsImage = (ImageView)findViewById(R.id.upload_items_image);
	moveItemsImage = (ImageView)findViewById(R.id.move_items_image);
	selectedMoreActions = (ImageView)findViewById(R.id.selected_action_more) ;
	
	swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	swipeRefreshLayout.setOnRefreshListener(this);
	swipeRefreshLayout.setColorSchemeResources(R.color.gradient_end_color_blue,
		android.R.color.holo_green_light,
		android.R.color.holo_orange_light,
		android.R.color.holo_red_light);

	if (cancelBtn != null) {
	    cancelBtn.setOnClickListener(this);
	}
	if (notifyCheckSwitch != null) {
	    notifyCheckSwitch.setOnClickListener(this);
	}

	if (moveBtn != null) {
	    moveBtn.setOnClickListener(this);
	}
	if (createBtn != null) {
	    createBtn.setOnClickListener(this);
	}
	if (uploadBtn != null) {
	    uploadBtn.setOnClickListener(this);
	}
	if (workspacesBtn != null) {
	    workspacesBtn.setOnClickListener(this);
	}
	if (sharepointBtn != null) {
	    sharepointBtn.setOnClickListener(this);
	}
	if (fileshareBtn != null) {
	    fileshareBtn.setOnClickListener(this);
	}
	if (notifyLayout != null) {
	    notifyLayout.setOnClickListener(this);
	}
	// The overflow button on the selection bar opens the multi-selection context menu only on
	// folder lists; on other screens it does nothing.
	if (selectedMoreActions != null) {
		 selectedMoreActions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((AbstractBaseListActivity.this instanceof FolderAndDocumentListActivity)) {
				    ((FolderAndDocumentListActivity)AbstractBaseListActivity.this).getAdapter().showMultiSelectionContextMenu();
				}
			}
		});
	}

	StratListViewListener();

	if (!skipSetUI) {
	    addLeftDrawerView();
	    setUI();
	}
    }

    /**
     * Pulling to refresh while in work-offline mode first switches back online and marks the
     * server reachable, so the refresh runs in online mode.
     */
    @Override
    public void onRefresh() {
    	if (NetworkHelper.isWorkOffline()) {
            NetworkHelper.setWorkOffline(this, false);
            NetworkHelper.setServerReachable(this, true);
            CommonExceptionHandler.resetLastWorkOfflineWasChosen();
        }

	    asyncRefreshList();
    }

    protected void addLeftDrawerView() {
	super.addLeftDrawerView(mUserDetails);
    }

    /**
     * Posted so it runs after the click listener has dismissed the plus menu held in
     * mBottomMenuDialog; only then is the field replaced with the take dialog. Without the take
     * right or local-storage permission the user sees only a toast.
     */
    private void showTakeDialog() {
		if (mBottomMenuCanTake && GDUtils.isUploadFromLocalStorageAllowed(AbstractBaseListActivity.this))  {
	        new Handler().post(new Runnable() {
				@Override
				public void run() {
				    mBottomMenuDialog = new Dialog(AbstractBaseListActivity.this, R.style.ConextMenuDialog);
				    mBottomMenuDialog.setTitle(R.string.take);
				    mBottomMenuDialog.setContentView(R.layout.bottom_menu_take_dialog);
				    LinearLayout videoTakeMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.video_take_menu_button);
				    LinearLayout photoTakeMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.photo_take_menu_button);
				    videoTakeMenuButton.setOnClickListener(mBottomMenuClickListener);
				    photoTakeMenuButton.setOnClickListener(mBottomMenuClickListener);
				    mBottomMenuDialog.show();
				}
			});
	    } else {
	    	Toast.makeText(AbstractBaseListActivity.this, getString(R.string.external_repository_user_not_found), Toast.LENGTH_LONG).show();
	    }
    }

    /**
     * Counts cameras through the legacy Camera API. Any exception counts as no camera.
     */
    private boolean isThereCamera () {
        int cam = 0;
        try {
            cam = Camera.getNumberOfCameras();
        } catch (Exception e) {

        }
        return cam > 0;
    }

    public void setNewFileDialogState(boolean state) {
	mbNewFileDialogActive = state;
    }

    public static FolderSelectionMode getFolderSelectionMode() {
	return mFolderSelectionMode;
    }

    /**
     * The created document and its key are stored before the CREATE selection starts. Inbox and
     * sent-items screens close themselves and leave the selection to whichever list screen shows
     * next.
     */
    public void prepareToCreatFile(Uri fileUri, String encryptionKey, FolderOrDocument newDoc) {
	mCreatedNewDoc = newDoc;
	mCreatedFileEncKey = encryptionKey;
	setFolderSelectionMode(FolderSelectionMode.CREATE, fileUri);
	if (isInbox() || isSentItems()) {
	    this.finish();
	}
    }

    /**
     * Stores the mode, turns the input into file paths, and then either hands a send to
     * LaunchActivity, restarts at the list root when the current location cannot accept the item,
     * or redraws the panel through setUI. Inputs of any other type, including null, leave
     * mFolderSelectionInputObject unchanged.
     */
    public void setFolderSelectionMode(FolderSelectionMode folderSelectionMode, Object inputObject) {
	mFolderSelectionMode = folderSelectionMode;

	if (mFolderSelectionMode == FolderSelectionMode.SEND || mFolderSelectionMode == FolderSelectionMode.UPLOAD_NEW_VERSION) {
	    mFolderSelectionMode = FolderSelectionMode.NONE;
	}

	accountsSwitchShowOrHide();

	// From here on the requested mode is checked, also when the stored mode was reset to NONE
	if (inputObject != null && inputObject instanceof Uri) {
	    if (folderSelectionMode == FolderSelectionMode.CREATE || folderSelectionMode == FolderSelectionMode.UPLOAD || folderSelectionMode == FolderSelectionMode.SEND || folderSelectionMode == FolderSelectionMode.UPLOAD_NEW_VERSION) {
		// Only these four modes turn a single Uri into a path; under MOVE or NONE a Uri input is
		// ignored.
		mFolderSelectionInputObject = getPathFromUri((Uri) inputObject);
	    }
	    // A fresh upload or create resets the notify switch to off and updates the note under it.
	    if (folderSelectionMode == FolderSelectionMode.UPLOAD || folderSelectionMode == FolderSelectionMode.CREATE) {
		mbNotifyMembersOfWorkspace = false;
		prepareNotifyUsersNote();
	    }
	} else if (inputObject != null && inputObject instanceof ClipData) {
	    // Each clip item is resolved to a path. An item that cannot be resolved adds null, which
	    // SetUploadItemsTitle skips.
	    ClipData sendData = (ClipData) inputObject;
	    List<String> arrayListWithTruePaths = new ArrayList<String>();
	    for (int i = 0; i < sendData.getItemCount(); i++) {
		ClipData.Item item = sendData.getItemAt(i);
		arrayListWithTruePaths.add(getPathFromUri(item.getUri()));
	    }
	    mFolderSelectionInputObject = arrayListWithTruePaths;
	} else if (inputObject != null && inputObject instanceof ArrayList) {
	    // Same conversion for an ArrayList of Uris. Unlike the ClipData branch, this one also
	    // resets the notify switch for UPLOAD and CREATE.
	    ArrayList<Uri> sendData = (ArrayList<Uri>) inputObject;
	    List<String> arrayListWithTruePaths = new ArrayList<String>();
	    for (int i = 0; i < sendData.size(); i++) {
		arrayListWithTruePaths.add(getPathFromUri(sendData.get(i)));
	    }
	    mFolderSelectionInputObject = arrayListWithTruePaths;
	    if (folderSelectionMode == FolderSelectionMode.UPLOAD || folderSelectionMode == FolderSelectionMode.CREATE) {
		mbNotifyMembersOfWorkspace = false;
		prepareNotifyUsersNote();
	    }
	} else if (inputObject != null && inputObject instanceof NewFileInfo) {
	    // A NewFileInfo is kept as it is.
	    mFolderSelectionInputObject = inputObject;
	}
	
	// A send that the current screen cannot take is forwarded to LaunchActivity as ACTION_SEND
	// with "directtosend", carrying the original Uris rather than the converted paths. The input
	// here must be a Uri or an ArrayList<Uri>. Only the workspace list and the home page start it
	// and finish; other screens return without starting anything.
	if ((folderSelectionMode == FolderSelectionMode.SEND) && !shouldRightButtonBeEnabled()) {
		Intent intent = new Intent(this, LaunchActivity.class);
		boolean fromHomePage = this instanceof HomePageActivity;
		if (fromHomePage) {
			intent.putExtra("from_home_page", true);
		}
		if (!(inputObject instanceof Uri)) {
			ArrayList<Uri> arrayListWithCorrectUris = (ArrayList<Uri>) inputObject;
			for (int i = 0; i < arrayListWithCorrectUris.size(); i++) {
				Uri uri = arrayListWithCorrectUris.get(i);
				if (uri.toString().contains("com.android.externalstorage.documents")) {
					Uri tmpUri = Uri.parse("file://" + getDocumentProviderPath(uri));
					arrayListWithCorrectUris.set(i, tmpUri);
				}
			}
			intent.putExtra(Intent.EXTRA_STREAM, arrayListWithCorrectUris);
		} else {
			Uri tmpUri = (Uri) inputObject;
			if (tmpUri.toString().contains("com.android.externalstorage.documents")) {
				tmpUri = Uri.parse("file://" + getDocumentProviderPath(tmpUri));
			}
			intent.putExtra(Intent.EXTRA_STREAM, tmpUri);
		}
    	intent.putExtra("directtosend", true);
		intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (this instanceof WorkspaceListActivity|| fromHomePage) {
            	super.startActivity(intent);
        	this.finish();
        }
    	return;
    }

    // When the right button is enabled, an upload, create or move that cannot land here restarts
    // the list activity from the root and closes this screen. That is the case when there is no
    // upload right for this location or search results are showing.
    if (shouldRightButtonBeEnabled() && folderSelectionMode != FolderSelectionMode.SEND && folderSelectionMode != FolderSelectionMode.NONE && (!mCanUploadToCurrentLocation || isInSearchMode())) {
	    	CommonMenuHandler.startListActivity(getApplicationContext(), getValnoRoAPIClient().getAccount());
	    	this.finish();
    		return;
    }


	setUI();
    }
    
    /**
     * Hides every selection control first. Outside NONE it then shows the cancel button, the title
     * and the one set of controls that fits the mode, and enables the confirm button from
     * shouldRightButtonBeEnabled. In NONE it may show the what's-new panel on the initial drawer
     * item. Both paths end by clearing the selection and refreshing the list. The MOVE and CREATE
     * branches use their views without null checks, and any mode other than NONE needs
     * whats_new_webview in the layout.
     */
    public void setUI() {

	if (uploadRootFoldersLayout != null) {
	    uploadRootFoldersLayout.setVisibility(View.GONE);
	}
	if (selectedTxt != null) {
	    selectedTxt.setVisibility(View.GONE);
	}
	if (cancelBtn != null) {
	    cancelBtn.setVisibility(View.GONE);
	}
	if (moveBtn != null) {
	    moveBtn.setVisibility(View.GONE);
	}
	if (createBtn != null) {
	    createBtn.setVisibility(View.GONE);
	}
	if (uploadBtn != null) {
	    uploadBtn.setVisibility(View.GONE);
	}
	if (folderSelectionModeTitle != null) {
	    folderSelectionModeTitle.setVisibility(View.GONE);
	}
	if (uploadItemsLayout != null) {
	    uploadItemsLayout.setVisibility(View.GONE);
	}
	if (moveItemsLayout != null) {
	    moveItemsLayout.setVisibility(View.GONE);
	}
	if (notifyLayout != null) {
	    notifyLayout.setVisibility(View.GONE);
	}
	if (notifyCheckSwitch != null) {
	    // The switch always reflects the static notify flag, whichever screen set it.
	    notifyCheckSwitch.setChecked(mbNotifyMembersOfWorkspace);
	}

	if (mFolderSelectionMode == FolderSelectionMode.NONE) {
	    if (this.getNavListAdapter() != null && this.getNavListAdapter().isInitialItemSelected()) {
	    	handleWhatsNew();
	    }
	    cleareSelectionAndRefreshList();
	    return;
	} else {
	    // The what's-new panel is hidden while a destination is being chosen.
	    findViewById(R.id.whats_new_webview).setVisibility(View.GONE);
	}

	if (cancelBtn != null) {
	    cancelBtn.setVisibility(View.VISIBLE);
	}
	if (selectedTxt != null) {
	    selectedTxt.setText("");
	}

	boolean enableRight = shouldRightButtonBeEnabled();


        if (mFolderSelectionMode == FolderSelectionMode.MOVE) {
            moveItemsLayout.setVisibility(View.VISIBLE);
            SetMoveItemsTitle(mFolderSelectionMode, mFolderSelectionInputObject);
            moveBtn.setVisibility(View.VISIBLE);
            moveBtn.setEnabled(enableRight);
            folderSelectionModeTitle.setText(R.string.folder_selection_move);
        }

	if (mFolderSelectionMode == FolderSelectionMode.CREATE) {
	    createBtn.setVisibility(View.VISIBLE);
	    createBtn.setEnabled(enableRight);
	    folderSelectionModeTitle.setText(R.string.folder_selection_create);
	    notifyLayout.setVisibility(View.VISIBLE);
	}

	if (mFolderSelectionMode == FolderSelectionMode.UPLOAD && uploadItemsLayout != null) {
	    uploadItemsLayout.setVisibility(View.VISIBLE);
	    SetUploadItemsTitle(mFolderSelectionMode, mFolderSelectionInputObject);
	    uploadBtn.setVisibility(View.VISIBLE);
	    notifyLayout.setVisibility(View.VISIBLE);
	    uploadBtn.setEnabled(enableRight);
	    folderSelectionModeTitle.setText(R.string.folder_selection_upload);
	}

	if (folderSelectionModeTitle != null) {
	    folderSelectionModeTitle.setVisibility(View.VISIBLE);
	}

	cleareSelectionAndRefreshList();
    }

	/**
	 * Shows what is being uploaded: one name, or a count with a single shared icon. The icon is
	 * the common file-type icon when all entries agree and the generic file icon when they differ.
	 * For example, ["a.jpg","b.jpg"] gives the image icon, the photos-selected text with 2 and a
	 * thumbnail of a.jpg, while ["a.jpg","b.pdf"] gives the generic icon and the files-selected
	 * text.
	 */
	private void SetUploadItemsTitle(FolderSelectionMode mode, Object inputObject){

	    if(inputObject == null || mode != FolderSelectionMode.UPLOAD)
	    	{
	    	uploadItemsLayout.setVisibility(View.GONE);
	    	return;
	    	}
	    
	    uploadItemsLayout.setVisibility(View.VISIBLE);
	    String title=null;
	    String imagePath=null;
	    int iconType = 0;
	    
	    if(!(inputObject instanceof String)){
		    ArrayList<String> pathList = (ArrayList<String>)inputObject;
		    for (int i = 0; i < pathList.size(); i++) {    
			if(pathList.get(i)!=null){
			    String filename =  new File(pathList.get(i)).getName().toString();
			    int IconId = ValnoroUtils.getIconResourceIDFromFileName(this, filename, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
			    if(iconType==0 )
				iconType = IconId;  
			    else if (iconType!=IconId){
				iconType = R.drawable.file;
				break;
			    }
			    
			}

		    }
	    	    // A mixed list already holds the generic icon here, so only an all-image list gets
	    	    // the photo text and a thumbnail.
	    	    if(ValnoroUtils.isImageIcon(iconType)){
			imagePath = pathList.get(0);
			uploadItemsTitle.setText(getString(R.string.upload_number_photos_selected, String.valueOf(pathList.size())));
	    	    } else
			uploadItemsTitle.setText(getString(R.string.upload_number_files_selected, String.valueOf(pathList.size())));
	    	    // A one-entry list shows its file name instead of the count.
	    	    if(pathList.size()==1){
	    	  		   title = new File(pathList.get(0)).getName().toString();
	    	  		   uploadItemsTitle.setText(title);
	    	    }
	    	} else{	    	    
	    	    	title =  new File((String)inputObject).getName().toString();
	    	    	uploadItemsTitle.setText(title);
	    	    	iconType = ValnoroUtils.getIconResourceIDFromFileName(this, title, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
	    	    	if(ValnoroUtils.isImageIcon(iconType))
	    	    	    imagePath = (String)inputObject;
	    	}

	    	    // Zero means no entry had a usable path, so the generic icon is used.
	    	    if(iconType == 0)
	    	    	iconType = R.drawable.file;

	    	    if(imagePath==null) {
	    	  		   // mutate() gives this view its own drawable state, so the grayscale filter
	    	  		   // does not change the shared resource seen by other views.
	    	  		   uploadItemsImage.setImageResource(iconType);
	    	  		   uploadItemsImage.setImageDrawable(ValnoroUtils.addGrayscaleFilter(uploadItemsImage.getDrawable().mutate(), false));
	    	    } else 
	    	    	try
	    	    		{
	    	    	  		   // If decoding the thumbnail fails, the plain icon is shown instead.
	    	    	  		   setImageIconFromFilePath (imagePath);
	    	    		}catch(Exception e)
	    	    		{
	    	    			uploadItemsImage.setImageResource(iconType);
	    	    		}

	}

	/**
	 * Same idea for a move: one item shows its name, several show a count with a shared icon. A
	 * folder among several items, or differing file types, gives the generic file icon. A single
	 * folder also ends with the generic icon, because its IconId stays 0. For example, one
	 * "Report.docx" shows that name with its document icon.
	 */
	private void SetMoveItemsTitle(FolderSelectionMode mode, Object inputObject){
	    
	    if(inputObject == null || mode != FolderSelectionMode.MOVE)
	    	{
	    	moveItemsLayout.setVisibility(View.GONE);
	    	return;
	    	}
	    
	    moveItemsLayout.setVisibility(View.VISIBLE);
	    String title=null;
	    String imagePath=null;
	    int IconId = 0;
	    
	    if(!(inputObject instanceof String)){
		    ArrayList <FolderOrDocument> pathList = (ArrayList<FolderOrDocument>)inputObject;
		    if(pathList.size()!=1){
		   	 for (int i = 0; i < pathList.size(); i++) {    
			   if(pathList.get(i)!=null){
			        if (pathList.get(i).isFolder())
			        	{
			        	   IconId = R.drawable.file;
			        	   break;
			        	}
			        String filename =  new File(pathList.get(i).getFilename()).getName().toString();
			        int fileIconId = ValnoroUtils.getIconResourceIDFromFileName(this, filename, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
			        if(IconId==0 )
			        	IconId = fileIconId;
			        else if (IconId!=fileIconId){
					IconId = R.drawable.file;
					break;
			        }
			   }
		   	 }
		   	 // Count text for zero or several items; three selected rows give 3 in the
		   	 // number_of_items text.
		   	 moveItemsTitle.setText(getString(R.string.number_of_items, String.valueOf(pathList.size())));
		    }
		    else{
			title = pathList.get(0).isFolder()?pathList.get(0).getName().toString():new File(pathList.get(0).getFilename()).getName().toString();
			if (!(pathList.get(0).isFolder()))
				IconId = ValnoroUtils.getIconResourceIDFromFileName(this, title, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
			else
				IconId = 0;
			moveItemsTitle.setText(title);
		    }
	    	} else{	    	    
	    	    	title =  new File((String)inputObject).getName().toString();
	    	    	moveItemsTitle.setText(title);
	    	    	IconId = ValnoroUtils.getIconResourceIDFromFileName(this, title, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
	    	    	if(ValnoroUtils.isImageIcon(IconId))
	    	    	    imagePath = (String)inputObject;
	    	}

	    	    if(IconId == 0)
	    	    	IconId = R.drawable.file;
	    	    
	    	    if(imagePath==null) {
	    	  		   moveItemsImage.setImageResource(IconId);
	    	  		   moveItemsImage.setImageDrawable(ValnoroUtils.addGrayscaleFilter(moveItemsImage.getDrawable().mutate(), false));
	    	    } else 
	    	    	try
	    	    		{
	    	    	  		   setImageIconFromFilePath (imagePath);
	    	    		}catch(Exception e)
	    	    		{
	    				   moveItemsImage.setImageResource(IconId);
	    	    		}

	}

	/**
	 * Decodes only the bounds of the generic file icon (inJustDecodeBounds returns no bitmap) to
	 * get a target size. It then decodes the image file, scales it to fit that size, and shows it
	 * in both the upload and the move views. A path that does not exist leaves both views
	 * unchanged.
	 */
	private void setImageIconFromFilePath(String imagePath) {
		File imgFile = new  File(imagePath);
		if(imgFile.exists()){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.file, options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
		    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    myBitmap = resizeBitmapImage(myBitmap, imageWidth, imageHeight);
		    uploadItemsImage.setImageBitmap(myBitmap);
		    uploadItemsImage.setMaxWidth(imageWidth);
		    uploadItemsImage.setMaxHeight(imageHeight);
		    uploadItemsImage.setScaleType(ScaleType.FIT_CENTER);
		    
		    moveItemsImage.setImageBitmap(myBitmap);
		    moveItemsImage.setMaxWidth(imageWidth);
		    moveItemsImage.setMaxHeight(imageHeight);
		    moveItemsImage.setScaleType(ScaleType.FIT_CENTER);
		}
		
	}

    /**
     * Fits the image into the bounds and keeps its aspect ratio. With bounds 48 by 64 (ratioMax
     * 0.75) the width is kept, so a 4000 by 3000 photo (ratio 1.333) becomes 48 by 36. With bounds
     * 64 by 48 (ratioMax 1.333) the height is kept, and the same photo becomes 64 by 48. Bounds of
     * zero or less return the image unscaled.
     */
    private Bitmap resizeBitmapImage(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > 1) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }
    
    

    /**
     * Root-destination panel with workspacesBtn, sharepointBtn and fileshareBtn; setUI hides it.
     */
    private LinearLayout uploadRootFoldersLayout;
    /**
     * Cleared when a root destination is picked, and set again when an upload is confirmed or the
     * selection is cancelled.
     */
    protected static boolean mUploadRootFoldersLayoutCanDisplay = true;

    /**
     * Handles the notify switch and its row, the root-destination buttons, and the confirm and
     * cancel buttons of the selection panel. Confirm and cancel reset the stored mode to NONE and
     * post listActivityButtonClicked with the confirmed mode, or NONE for cancel. Cancel during
     * CREATE asks for confirmation first instead. Cancel also deletes a temporary capture.
     */
    @Override
    public void onClick(View v) {
	boolean notifyRecipients = false;

	// Tapping the row flips the switch by hand, because the row and the switch are separate click
	// targets. Both paths store the result in the static flag and refresh the note.
	if (v == notifyLayout) {
	    notifyCheckSwitch.setChecked(! notifyCheckSwitch.isChecked());
	    mbNotifyMembersOfWorkspace = notifyCheckSwitch.isChecked();
	    prepareNotifyUsersNote();
	    return;
	}
	if (v == notifyCheckSwitch) {
	    mbNotifyMembersOfWorkspace = notifyCheckSwitch.isChecked();
	    prepareNotifyUsersNote();
	    return;
	}
	if (v == workspacesBtn) {
	    uploadRootFoldersLayout.setVisibility(View.GONE);
	    mUploadRootFoldersLayoutCanDisplay = false;
	    getNavListAdapter().openWorkspaceOrFilter(DrawerItemType.VALNORO);
	    return;
	}
	if (v == sharepointBtn) {
	    uploadRootFoldersLayout.setVisibility(View.GONE);
	    mUploadRootFoldersLayoutCanDisplay = false;
	    getNavListAdapter().openWorkspaceOrFilter(DrawerItemType.SHAREPOINT);
	    return;
	}
	if (v == fileshareBtn) {
	    uploadRootFoldersLayout.setVisibility(View.GONE);
	    mUploadRootFoldersLayoutCanDisplay = false;
	    getNavListAdapter().openWorkspaceOrFilter(DrawerItemType.CMIS);
	    return;
	}
	// Stays NONE for cancel, so the subclass receives NONE when the user backs out.
	FolderSelectionMode retVal = FolderSelectionMode.NONE;
	if (v == moveBtn) {
	    retVal = FolderSelectionMode.MOVE;
	}
	if (v == createBtn) {
	    retVal = FolderSelectionMode.CREATE;
	    notifyRecipients = notifyCheckSwitch.isChecked();
	}
        // Before an upload is confirmed, entries whose type the workspace policy rejects are
        // dropped. For example, when non-controllable types are not allowed, ["b.exe","a.pdf"]
        // leaves ["a.pdf"] as the input and the upload goes on. If every entry is dropped, the
        // user sees the not-supported message and the selection stays open.
        if (v == uploadBtn) {
            retVal = FolderSelectionMode.UPLOAD;
            notifyRecipients = notifyCheckSwitch.isChecked();
            mUploadRootFoldersLayoutCanDisplay = true;
            // a check that could not be completed blocks the upload
            boolean showMessage = true;
            try {
                if (mFolderSelectionInputObject instanceof ArrayList) {
                    ArrayList datas = (ArrayList) mFolderSelectionInputObject;
                    ArrayList newDatas = new ArrayList();
                    for (int i = 0; i < datas.size(); i++) {
                        showMessage = ! CanUploadFileType((String) datas.get(i));
                        if (! showMessage) {
                            newDatas.add(datas.get(i));
                        }
                    }
                    if (newDatas.size() == 0) {
                        showMessage = true;
                    } else {
                        mFolderSelectionInputObject = newDatas;
                    }
                } else {
                    // A single path is first mapped through GDUtils.getGoodFileName before its
                    // extension is checked.
                    String title = GDUtils.getGoodFileName((String)mFolderSelectionInputObject);
                    showMessage = ! CanUploadFileType(title);
                }
            } catch (Exception e) {

            }
            if (showMessage) {
                new AlertDialog.Builder(AbstractBaseListActivity.this)
                        .setNeutralButton(android.R.string.ok, null)
                        .setMessage(R.string.can_not_upload_not_supported_msg).create().show();
                // Marks the new-file dialog inactive, so it is dropped rather than rebuilt on the
                // next resume.
                setNewFileDialogState(false);
                return;
            }
        }


	// Every remaining button except cancel during CREATE ends the selection here. The reset
	// happens first and the subclass call is posted, so the subclass runs after the panel is
	// hidden and while the mode reads NONE.
	if (! ((v == cancelBtn) && (mFolderSelectionMode == FolderSelectionMode.CREATE))) {
	    	setFolderSelectionMode(FolderSelectionMode.NONE, null);
	    	folderSelectionModeTitle.setVisibility(View.GONE);
		uploadItemsLayout.setVisibility(View.GONE);
	    	final FolderSelectionMode retValFinal = retVal;
	    	final boolean notifyRecipientsFinal = notifyRecipients;
	    	new Handler().post(new Runnable() {
			@Override
			public void run() {
				listActivityButtonClicked(retValFinal,
			        mAfterActionDeleteSourceFile, notifyRecipientsFinal);
			}
	    	});
	}

	// By now the mode has already been reset unless the block above was skipped, so the CREATE
	// test below matches only cancel during CREATE.
	if ((v == cancelBtn)) {
	    mUploadRootFoldersLayoutCanDisplay = true;
	    if (mFolderSelectionMode == FolderSelectionMode.CREATE) {
		showCancelCreatedFileConfermationMessage();
	    }
	    else {
		// On cancel, only temporary captures are deleted; picked or moved items are left alone.
		if (mAfterActionDeleteSourceFile) {
		    try {
			deleteUploadedFile();
		    } catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		    }
		}
		setNewFileDialogState(false);
	    }
	}
    }

    /**
     * Decides from the extension alone, using "aaa" plus the text from the last dot, so
     * "/x/y/scan.PDF" becomes "aaa.PDF". Text, document, spreadsheet, presentation and PDF groups
     * are allowed. Images are allowed when workspaces protect images; otherwise they need the
     * allow-non-controllable-types policy, as every other group does. It needs mUserDetails, and a
     * path without a dot makes substring(-1) throw, which the caller catches.
     */
    private boolean CanUploadFileType(String path) {
        int pos = path.lastIndexOf(".");
        String title = "aaa" + path.substring(pos);

        boolean allowToUploadAllFileTypesToWorkspace = mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes();

        MimeGroup fileType = ValnoroUtils.getMimeGroupFromFilename(title);
        boolean showMessage = false;

        switch (fileType) {
            case TEXT:
            case DOCUMENT:
            case SPREADSHEET:
            case PRESENTATION:
            case PDF:
                showMessage = false;
                break;
            case IMAGE:
                try {
                    if (! mUserDetails.getAbilities().getWorkspacesPolicy().isProtectImagesInWorkspaces()) {
                        showMessage = ! allowToUploadAllFileTypesToWorkspace;
                    }
                } catch (Exception e) {
                    showMessage = ! allowToUploadAllFileTypesToWorkspace;
                }
                break;
            default:
                showMessage = ! allowToUploadAllFileTypesToWorkspace;
                break;
        }

        return ! showMessage;
    }

    /**
     * Asks before a newly created file is dropped. Delete resets the mode, tells the subclass
     * NONE, deletes the created file and marks the new-file dialog inactive. No leaves the CREATE
     * selection running.
     */
    public void showCancelCreatedFileConfermationMessage() {
	String cancelWorkspaceConfermationMsg = getResources().getString(R.string.cancel_created_file_confirmation);
	String deleteButtonText = getResources().getString(R.string.delete);
	new AlertDialog.Builder(AbstractBaseListActivity.this).setMessage(cancelWorkspaceConfermationMsg).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	    }
	}).setCancelable(false).setPositiveButton(deleteButtonText, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int id) {
	        setFolderSelectionMode(FolderSelectionMode.NONE, null);
		folderSelectionModeTitle.setVisibility(View.GONE);
		listActivityButtonClicked(FolderSelectionMode.NONE, mAfterActionDeleteSourceFile, false);
		    try {
			deleteUploadedFile();
		    } catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		    }
		setNewFileDialogState(false);
	    }
	}).create().show();
    }

    /**
     * Opens a picker that allows several files. Both branches end up launching ACTION_GET_CONTENT;
     * forSend decides the request code, and so whether onActivityResult prepares a SEND or an
     * UPLOAD. Picked files belong to the user, so mAfterActionDeleteSourceFile is cleared. When no
     * app can handle the intent, an error dialog is shown instead.
     */
    protected void handleUploadFileOperation(boolean forSend) {
		Intent intent = null;
		Intent mainIntent = null;
		mAfterActionDeleteSourceFile = false;
		String pickFileStr = forSend ? Intent.ACTION_GET_CONTENT : Intent.ACTION_PICK;
		intent = new Intent(pickFileStr);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra("CONTENT_TYPE", "*/*"); 

		intent.setType("*/*"); 
		if (! forSend) {
		    intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		intent.putExtra("android.provider.extra.EXCLUDE_SELF", true);

	    if (!ValnoroUtils.isIntentAvailable(this, intent)) {
	        CommonExceptionHandler.showMessageDialog(this, getString(R.string.error_title), getString(R.string.no_file_selection_apps));
	        return;
	    }

		mainIntent = Intent.createChooser(intent, getString(R.string.upload_file_menu_title));
	   startActivityForResult(mainIntent, forSend ? UPLOAD_FILE_TO_SEND : UPLOAD_FILE);
    }

    /**
     * Continues the request that asked for a permission. A photo capture runs as a chain. The
     * CAMERA grant arrives as CAPTURE_IMAGE, which requests READ_EXTERNAL_STORAGE as
     * CAPTURE_IMAGE_TO_STORAGE, which then starts handleTakePhotoOperation. Video follows the same
     * two steps.
     */
    @Override
	protected void performActionAfterPermissionGranted(int requestedPermissionCode) {
	    switch (requestedPermissionCode) {
		case AbstractBaseListActivity.UPLOAD_FILE_TO_WORKSPACE:
		    handleUploadFileOperation(false);
		    break;
		case AbstractBaseListActivity.SEND_FIlE:
			handleUploadFileOperation(true);
			break;
		case CAPTURE_IMAGE:
			checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, CAPTURE_IMAGE_TO_STORAGE);
			break;
		case CAPTURE_VIDEO:
			checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, CAPTURE_VIDEO_TO_STORAGE);
			break;
		case CAPTURE_IMAGE_TO_STORAGE:
			handleTakePhotoOperation();
			break;
		case CAPTURE_VIDEO_TO_STORAGE:
			handleTakeVideoOperation();
			break;
		default:
		    break;
	    }
	}

    /**
     * Creates an empty .jpg named from the current time, to the second, in the app's external
     * downloads directory, and asks the camera to write into it. The file Uri is kept in
     * mFolderSelectionInputObject because onActivityResult needs it when the camera returns no
     * data. The flag is set so that a cancelled selection deletes the capture.
     */
    protected void handleTakePhotoOperation() {
        mAfterActionDeleteSourceFile = true;
        final Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), format.format(date) + ".jpg");

        // A file left over from a capture in the same second is replaced.
        if (imageFile.isFile()) {
            imageFile.delete();
        }
        try {
        	imageFile.createNewFile();
        } catch (IOException e) {
           WDLog.getLog().printStackTrace(e);
        }
        mFolderSelectionInputObject = Uri.fromFile(imageFile);

        final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The else binds to the inner if. On API 24 and later the camera gets a FileProvider
        // content Uri, because file Uris may not be passed to other apps there. Earlier versions
        // get the file Uri, except devices whose manufacturer name starts with the checked prefix,
        // which get no EXTRA_OUTPUT and are read back from the result data.
        if (Build.MANUFACTURER != null && (! Build.MANUFACTURER.toLowerCase().startsWith("htc") || Build.VERSION.SDK_INT > 23))
        	if (Build.VERSION.SDK_INT >= 24)
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.valnoro.android.content.provider", imageFile));
            else
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, (Uri) mFolderSelectionInputObject);
        // Exchange screens use the send request code, so the capture is sent rather than uploaded.
        if (isExchange)
        	startActivityForResult(takePhotoIntent, CAPTURE_IMAGE_TO_SEND_ACTIVITY_REQUEST_CODE_CONTENT_RESOLVER);
        else
            	startActivityForResult(takePhotoIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_CONTENT_RESOLVER);
    }

    /**
     * Like handleTakePhotoOperation, but for an .mp4. Before API 24 no EXTRA_OUTPUT is passed, so
     * onActivityResult reads the file from the returned data. Recording is capped at 40 * 1024 *
     * 1024 = 41,943,040 bytes. It shares the photo request codes, so onActivityResult handles
     * photos and videos the same way.
     */
    protected void handleTakeVideoOperation() {
		mAfterActionDeleteSourceFile = true;
		final Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		File videoFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), format.format(date) + ".mp4");

		if (videoFile.isFile()) {
			videoFile.delete();
		}
		try {
			videoFile.createNewFile();
		} catch (IOException e) {
		  WDLog.getLog().printStackTrace(e);
		}
		mFolderSelectionInputObject = Uri.fromFile(videoFile);

		final Intent takePhotoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (Build.MANUFACTURER != null && (! Build.MANUFACTURER.toLowerCase().startsWith("htc") || Build.VERSION.SDK_INT > 23))
	    	if (Build.VERSION.SDK_INT >= 24)
	    		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.valnoro.android.content.provider", videoFile));
		
		takePhotoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 40 * 1024 * 1024L);
		if (isExchange)
			startActivityForResult(takePhotoIntent, CAPTURE_IMAGE_TO_SEND_ACTIVITY_REQUEST_CODE_CONTENT_RESOLVER);
		else
			startActivityForResult(takePhotoIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_CONTENT_RESOLVER);
    }

    /**
     * The selection is stored first, because setFolderSelectionMode leaves the input untouched
     * when it is given null.
     */
    protected void handleMoveOperation(List<FolderOrDocument> selectedFiles) {
		mAfterActionDeleteSourceFile = false;
		mFolderSelectionInputObject = selectedFiles;
		setFolderSelectionMode(FolderSelectionMode.MOVE, null);
    }

    /**
     * Moves the empty-list placeholder below the what's-new panel. The top margin is the panel
     * height plus 50, or 300 plus 50 when the panel is hidden, so a 400 px panel gives a 450 px
     * margin. Nothing happens when no placeholder is visible.
     */
    protected void repositionLayEmpty() {
    	LinearLayout refLayEmpty = (LinearLayout) findViewById(R.id.lay_empty);
    	if (refLayEmpty == null || refLayEmpty.getVisibility() == View.GONE)
    		return;
    	
    	WebView whatsNew = (WebView) findViewById(R.id.whats_new_webview);
    	Integer marginTop = whatsNew.getVisibility() == View.GONE ? 300 : whatsNew.getHeight();
    	
	    refLayEmpty = (LinearLayout)findViewById(R.id.lay_empty);
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)refLayEmpty.getLayoutParams();
	    params.setMargins(0, marginTop + 50, 0, 0);
	    refLayEmpty.setLayoutParams(params);
    }
    
    protected void onResumeAfterCreation (boolean refreshMenu) {
    	onResumeAfterCreation(refreshMenu, false);
    }
    
    /**
     * Runs the first full resume after 100 ms, or after 500 ms with longDelay. justCreated is
     * cleared before onResume is called; otherwise onResume would return right after super again.
     * The options menu is rebuilt when refreshMenu is set.
     */
    protected void onResumeAfterCreation (boolean refreshMenu, boolean longDelay) {
    	final Handler handler = new Handler();
    	final AbstractBaseListActivity activity = this;
    	handler.postDelayed(() -> {
            activity.justCreated = false;
            activity.afterCreate();
            activity.onResume();
            if (refreshMenu) {
            	activity.onCreateOptionsMenu(mMenu);
            }
    	}, longDelay ? 500 : 100);
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// Any result other than RESULT_OK is ignored. The OFFICE_ONLINE branch does not return, but
	// none of the later request-code checks match its code.
	if (resultCode != RESULT_OK) {
	    return;
	}

	    // After an online office session, and only with a network, the document's edit permission
	    // is checked again in the background.
	    if (requestCode == OFFICE_ONLINE && NetworkHelper.isDataNetworkAvailable(this)) {
	    	FolderOrDocument doc = (FolderOrDocument)data.getExtras().get("DOC");
	    	checkPermissionsAfterOfficeOnLine(doc);
	    }
	    // File picks are prepared in PrepareFilesForUploadTask, with the mode that the request
	    // code implies.
	    if (requestCode == UPLOAD_FILE) {
	    	new PrepareFilesForUploadTask(this, data, FolderSelectionMode.UPLOAD).execute();
	    
	    	return;
	    }
	    if (requestCode == UPLOAD_FILE_TO_SEND) {
	    	new PrepareFilesForUploadTask(this, data, FolderSelectionMode.SEND).execute();}

	    // Captures are moved into cacheDir/UploadCache under the same name. A rename is tried
	    // first, then a copy followed by deleting the source, then a memory-mapped copy; if all of
	    // them fail, the original file is used as it is. Any exception along the way, such as a
	    // null path, shows the camera-incompatible toast and closes the screen.
	    if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_CONTENT_RESOLVER || requestCode == CAPTURE_IMAGE_TO_SEND_ACTIVITY_REQUEST_CODE_CONTENT_RESOLVER) {
			try {
				Uri result = null;
				// Where EXTRA_OUTPUT carried a FileProvider Uri, the result data need not name the
				// file, so the stored file Uri is used. Otherwise the returned data Uri is
				// preferred, with the stored one as fallback.
				if (Build.MANUFACTURER != null && (! Build.MANUFACTURER.toLowerCase().startsWith("htc") || Build.VERSION.SDK_INT > 23))
					if (Build.VERSION.SDK_INT >= 24)
						result = (Uri)mFolderSelectionInputObject;
				String filePath = getPathFromUri(result != null ? result : (data == null || data.getData() == null ? (Uri)mFolderSelectionInputObject : data.getData()));
				File sourceFile = new File(filePath);
				File cacheFile = new File(getCacheDir() + "/" + "UploadCache/" + sourceFile.getName());
				boolean success = sourceFile.renameTo(cacheFile);
				// File.renameTo fails across file systems. A copy is tried next, and the source is
				// deleted only once the copy exists.
				if (! success) {
					try {
						FileUtils.copyFile(sourceFile, cacheFile);
						if (cacheFile.exists()) {
							sourceFile.delete();
							success = true;
						} else
							cacheFile = sourceFile;
					} catch (Exception e) {
						cacheFile = sourceFile;
						WDLog.getLog().printStackTrace(e);
					}
				}
				// Last attempt: the whole source file is mapped read-only and written to the cache
				// file in a single channel write.
				if (! success) {
					try {
						cacheFile = new File(getCacheDir() + "/" + "UploadCache/" + sourceFile.getName());
						cacheFile.createNewFile();
						RandomAccessFile from = new RandomAccessFile(sourceFile, "r");
						RandomAccessFile too  = new RandomAccessFile(cacheFile, "rw");
						too.getChannel().write(from.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, sourceFile.length()));
						from.close();
						too.close();
						// Without result data the source is deleted as a file; with result data,
						// the returned content entry is deleted through the content resolver.
						if (data == null) {
							sourceFile.delete();
						} else {
							getContentResolver().delete(data.getData(), null, null);
						}
					} catch (Exception e) {
						cacheFile = sourceFile;
					} 
				}
				// The request code decides whether the capture is sent or uploaded.
				afterPhotoTaken(Uri.fromFile(cacheFile), requestCode == CAPTURE_IMAGE_TO_SEND_ACTIVITY_REQUEST_CODE_CONTENT_RESOLVER);

			} catch (Exception e) {
				Toast.makeText(this, getText(R.string.camera_incompatible), Toast.LENGTH_LONG).show();
				finish();
			}
	    }
    }

    /**
     * Routes a capture according to the bottom-menu rights. With neither send nor upload, an error
     * is shown (offline or no permission). With both, and when not sending, the share dialog
     * opens. Upload alone starts an UPLOAD selection with the Uri, and send opens the composer. It
     * returns silently when user details or org capabilities are missing.
     */
    private void afterPhotoTaken(Uri uri, boolean send) {
    	UserDataJson userDetails = mUserDetails;
    	if (userDetails == null || userDetails.getOrgCapabilities() == null)
    		return;
    	
    	if (! mBottomMenuCanSend && ! mBottomMenuCanUpload) {
    		if (! NetworkHelper.isDataNetworkAvailable(this)) {
    			CommonExceptionHandler.showMessageDialog(AbstractBaseListActivity.this, getString(R.string.composer_error_title), getString(R.string.so_upload_after_upload_error));
	    	} else {
	    		CommonExceptionHandler.showMessageDialog(AbstractBaseListActivity.this, getString(R.string.permission_error_title), getString(R.string.external_repository_user_dont_have_permissions));
	    	}
    	} else if (mBottomMenuCanSend && mBottomMenuCanUpload && ! send) {
    		ArrayList<Uri> uris = new ArrayList<Uri>();
    		uris.add(uri);
    		// Cleared so that only a dialog created by this call gets a title, since
    		// startShareViaValnoRoDialog may route elsewhere without creating one.
    		mShareViaValnoroDialog = null;
    		startShareViaValnoRoDialog(userDetails, uris);
    		// The photo title is the default. Any extension outside the image group, such as an
    		// .mp4 capture, gets the video title.
    		MimeGroup fileType = MimeGroup.IMAGE;
    		try {
    			String path = uri.getPath();
	    		int pos = path.lastIndexOf(".");
	    		String title = "aaa" + path.substring(pos);
	    		fileType = ValnoroUtils.getMimeGroupFromFilename(title);
    		} catch (Exception e) {}
    		if (mShareViaValnoroDialog != null) {
    			mShareViaValnoroDialog.setTitle(fileType == MimeGroup.IMAGE ? R.string.take_photo_menu_title : R.string.take_video_menu_title);
    		}
    	} else if (mBottomMenuCanUpload && ! send) {
    		setFolderSelectionMode(FolderSelectionMode.UPLOAD, uri);
    	} else if (mBottomMenuCanSend) {
    		ComposerActivity.startComposerActivity(this, getValnoRoAPIClient().getAccount(), new OrganizationPolicy(mUserDetails.getOrganizationPolicyJson()), null, ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.INBOX, ComposerActivity.ComposerSpecialTextMode.NONE, false, mUserDetails, uri);
    	}
    }

    /**
     * Image inputs are checked against four image policies before the share dialog opens. With no
     * image policy anywhere, the not-supported message is shown. Workspace policies alone start an
     * UPLOAD selection, and exchange policies alone open the composer. The first image that meets
     * one of these rules decides for the whole list. Otherwise, including when reading a policy
     * throws, the share dialog opens, cannot be cancelled, and has its positive button disabled.
     */
    protected void startShareViaValnoRoDialog(UserDataJson userDetails, ArrayList<Uri> uris) {
	    for (Uri myUri : uris) {
			String title;
			if (GDUtils.isGoodFile(myUri.toString()))
				title = "/" + GDUtils.getGoodFileName(myUri.toString());
			else
					title = myUri.toString(); 
			// Uses "aaa" plus the extension, as CanUploadFileType does, so that only the extension
			// drives the MIME lookup.
			int pos = title.lastIndexOf(".");
			title = "aaa" + title.substring(pos);
			MimeGroup fileType = ValnoroUtils.getMimeGroupFromFilename(title);
			if (fileType == MimeGroup.IMAGE) {
				try {
					boolean allowToUploadAllFileTypesToWorkspace = userDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes();
					boolean allowToUploadImagesToWorkspace = userDetails.getAbilities().getWorkspacesPolicy().isProtectImagesInWorkspaces();
					boolean allowToUploadAllFileTypesToExchange = userDetails.getAbilities().getExchangesPolicy().isAllowNonControllableFileTypes();
					boolean allowToUploadImagesToExchange = userDetails.getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments();
					if (!(allowToUploadAllFileTypesToWorkspace) && !(allowToUploadImagesToWorkspace) && !(allowToUploadAllFileTypesToExchange) && !(allowToUploadImagesToExchange)) {
						new AlertDialog.Builder(AbstractBaseListActivity.this)
						.setNeutralButton(android.R.string.ok, null)
						.setMessage(R.string.can_not_upload_not_supported_msg).create().show();
						setNewFileDialogState(false);
						return;
					}
					else if ((allowToUploadAllFileTypesToWorkspace || allowToUploadImagesToWorkspace) && !(allowToUploadAllFileTypesToExchange) && !(allowToUploadImagesToExchange)) {
						setFolderSelectionMode(FolderSelectionMode.UPLOAD, uris);
						return;
					}
					else if (!(allowToUploadAllFileTypesToWorkspace) && !(allowToUploadImagesToWorkspace) && (allowToUploadAllFileTypesToExchange || allowToUploadImagesToExchange)) {
						ComposerActivity.startComposerActivity(AbstractBaseListActivity.this, getValnoRoAPIClient().getAccount(), new OrganizationPolicy(mUserDetails.getOrganizationPolicyJson()), null, ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.INBOX, ComposerActivity.ComposerSpecialTextMode.NONE, false, mUserDetails, uris);
						return;

					}
				}
				catch (Exception e) {
				}
			}
		}

		    // When called from the workspace list while a folder list is in front, the dialog is
		    // attached to that foreground folder screen.
		    Activity act = CommonExceptionHandler.getForgroundActivity();
		    if (act != null && act instanceof FolderAndDocumentListActivity && this instanceof WorkspaceListActivity) {
			mShareViaValnoroDialog = new ShareViaValnoroDialog(userDetails, (FolderAndDocumentListActivity) act, uris);
		    } else {
			mShareViaValnoroDialog = new ShareViaValnoroDialog(userDetails, AbstractBaseListActivity.this, uris);
		    }

		    mShareViaValnoroDialog.show();

	    mShareViaValnoroDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	    mShareViaValnoroDialog.setCancelable(false);
	}

	protected void handleWhatsNew() {
		final SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(this);
		String storedVersion = prefs.getString("what_is_new_version", null);
		String version = null;
		try {
			version = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			WDLog.getLog().printStackTrace(e);
		}

		if (storedVersion != null) {
			String subSrt  = version.length() > 5 ? version.substring(0, 5) : version;
			String subSrt1 = storedVersion.length() > 5 ? storedVersion.substring(0, 5) : storedVersion;
			if (! subSrt.equals(subSrt1)) {

			    if(this.getNavListAdapter().isInitialItemSelected()) {

				if ((this instanceof WorkspaceListActivity) || (this instanceof HomePageActivity)	|| 
					((this.getNavListAdapter().getItemSelected().getItemType() == DrawerItemType.INBOX ) || 
					(this.getNavListAdapter().getItemSelected().getItemType() == DrawerItemType.SENT_ITEMS ))) {

				    final String currentVersion = version;
				    final View whatsNewLayout = findViewById(R.id.whats_new_webview);
					whatsNewLayout.setVisibility(View.VISIBLE);
					WebView whatsNew = (WebView) findViewById(R.id.whats_new_webview);
					// Links in the page are intercepted. One ending in closeWhatsNew slides the
					// panel out, and any other link opens in a dialog with its own web view.
					whatsNew.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView v, String url) {
							if (url.endsWith("closeWhatsNew")) {
								whatsNewLayout.animate().translationX(v.getWidth()).alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
										@Override
										public void onAnimationEnd(Animator animation) {
										// The version is stored only when the slide-out finishes,
										// so the page keeps appearing until the user closes it.
										ValnoroSDKUtils.getSharedPreferences(AbstractBaseListActivity.this).edit().putString("what_is_new_version", currentVersion).commit();
											super.onAnimationEnd(animation);
										    whatsNewLayout.setVisibility(View.GONE);
										    repositionLayEmpty();
										}
									})
									;
							return true;
						    }

						    AlertDialog.Builder builder = new AlertDialog.Builder(AbstractBaseListActivity.this);
						    WebView webView = new WebView(AbstractBaseListActivity.this);
						    webView.getSettings().setJavaScriptEnabled(true);
						    webView.loadUrl(url);
						    webView.setWebViewClient(new WebViewClient() {
							    			    
							    @Override
							    public boolean shouldOverrideUrlLoading(WebView view, String url) {
								// Keeps further navigation inside the dialog's web view.
								view.loadUrl(url); 
								return true; 
							    }
							});
						    builder.setView(webView);
						    builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    dialog.dismiss();
						    }
						    });

						    final AlertDialog alert = builder.show(); 
						    final Button alertNegativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
						    alertNegativeButton.setTextColor(getResources().getColor(R.color.button_blue));

						    return true;
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
					            super.onPageFinished(view,url);					    
					            // The layout is recomputed one second after the page finishes
					            // loading.
					            new android.os.Handler().postDelayed(
					        	    new Runnable() {
					        	        public void run() {

					        	        	reRenderWhatsNew();
					        	        } 
					        	}, 1000);
					        }
					    });
					    whatsNew.getSettings().setJavaScriptEnabled(true);				
					    // The default locale is passed as the query string, for example "?en_US".
					    whatsNew.loadUrl("file:///android_asset/whatsnew/whatsNew.html?" + Locale.getDefault().toString());
					}
					
				}
				    
			    }
		}
	    else {
	    	try {
				ValnoroSDKUtils.getSharedPreferences(this).edit().putString("what_is_new_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName).commit();
			} catch (PackageManager.NameNotFoundException e) {
				WDLog.getLog().printStackTrace(e);
			}
	    }
	}

	/**
	 * Caps the what's-new panel at 65 percent of the screen. Its height is cached per orientation
	 * on the first call. If that height divided by the display height is above 0.65, both views
	 * get zero height with weights 65 and 35; otherwise both wrap their content. For example, 1300
	 * px on a 1920 px display gives 0.677, so the weighted split applies.
	 */
	protected void reRenderWhatsNew(){
    	Integer screenHeightSize = 0;
    	WebView currentWebView = (WebView) findViewById(R.id.whats_new_webview);
    	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		if(this.webViewHeightPortrait == 0){
    			this.webViewHeightPortrait = currentWebView.getHeight();
    		}
    		screenHeightSize = this.webViewHeightPortrait;
    	} else {
    		if(this.webViewHeightLandscape == 0){
    			this.webViewHeightLandscape = currentWebView.getHeight();
    		}
    		screenHeightSize = this.webViewHeightLandscape;
    	}
    	
    	Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
    	DisplayMetrics outMetrics = new DisplayMetrics ();
    	display.getMetrics(outMetrics);
    	Integer screenHeight = outMetrics.heightPixels;
    	
    	WebView whatsNew = (WebView) findViewById(R.id.whats_new_webview);
    	LinearLayout mainView = (LinearLayout) findViewById(R.id.main_list);
    	
    	Double fraction = (double)screenHeightSize / (double)screenHeight;
		if (fraction > (double)AbstractBaseListActivity.WHATS_NEW_SCREEN_HEIGHT_PERCENT/100) {
	    	LinearLayout.LayoutParams lParamsWebView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
	    	LinearLayout.LayoutParams lParamsMainView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
	    	lParamsWebView.weight = AbstractBaseListActivity.WHATS_NEW_SCREEN_HEIGHT_PERCENT;
	    	lParamsMainView.weight = 100 - AbstractBaseListActivity.WHATS_NEW_SCREEN_HEIGHT_PERCENT;
	        whatsNew.setLayoutParams(lParamsWebView);
	        mainView.setLayoutParams(lParamsMainView);
		} else {
	    	LinearLayout.LayoutParams lParamsWebView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    	LinearLayout.LayoutParams lParamsMainView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        whatsNew.setLayoutParams(lParamsWebView);
	        mainView.setLayoutParams(lParamsMainView);
		}
    }

    /**
     * Returns right after super while justCreated is set. Otherwise it redraws the selection panel
     * when the panel disagrees with the static mode, refreshes the search icon and the notify
     * switch, rebuilds a pending new-file dialog, and registers the network receiver. A
     * disagreement arises when a selection started or ended on another screen, or when the move
     * button is stale.
     */
    @Override
    protected void onResume() {
	    super.onResume();
	    
	    if (justCreated) {
	    	return;
	    }
	    
	    // && binds tighter than ||, so the move-button test applies only in MOVE mode.
	    if ((getFolderSelectionMode() == FolderSelectionMode.NONE && cancelBtn != null && cancelBtn.getVisibility() != View.GONE) || 
	    	(getFolderSelectionMode() != FolderSelectionMode.NONE && cancelBtn != null && cancelBtn.getVisibility() == View.GONE)||
	    	(getFolderSelectionMode() == FolderSelectionMode.MOVE) && moveBtn != null && moveBtn.isEnabled() != this.shouldRightButtonBeEnabled()) {
	    	setUI();
	    }

	    mPendingStartActivity = false;
	    
	    if (mMenu != null) {
	    	MenuItem menuItemSearch = mMenu.findItem(R.id.action_search);
		    boolean hasAdvancedSearch = ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null;
		    ValnoroUtils.setMenuIconState(NetworkHelper.isDataNetworkAvailable(this), menuItemSearch, hasAdvancedSearch);
	    }

	    if ((getFolderSelectionMode() == FolderSelectionMode.UPLOAD)
		|| (getFolderSelectionMode() == FolderSelectionMode.CREATE)) {
		try {
		    ((SwitchCompat)findViewById(R.id.chk_folder_selection_notify)).setChecked(mbNotifyMembersOfWorkspace);
		} catch (Exception e) {}
		try {
		    prepareNotifyUsersNote();
		} catch (Exception e) {}
	    }
	    
	    showNewFileDialogIfNeeded(this);
	    try {
		// A failed registration is only logged; unregisterReceiver in onPause is its pair.
		registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	    } catch (Exception e) {
		WDLog.getLog().printStackTrace(e);
	    }
	    
        accountsSwitchShowOrHide();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	try {
    		// Passing false stops the spinner without showing the reconnect bar.
    		hideRefreshProgress(false);
    		unregisterReceiver(networkStateReceiver);
    	} catch (Exception e) {
    		WDLog.getLog().printStackTrace(e);
    	}
    }
    
    public static Object getFolderSelectionInputObject() {
	return mFolderSelectionInputObject;
    }

    public static FolderOrDocument getCreatedDocument() {
	return mCreatedNewDoc;
    }
    
    private void createNewFile(NewFileType type) {
    	// Only folder lists create online documents; other screens ignore the request.
    	if (this instanceof FolderAndDocumentListActivity)
    		((FolderAndDocumentListActivity)this).createNewOnlineDoc(type);
    }
    
    public void createNewFile(String filePath) {
		Log.d("----1----", "screateNewFile: ");
    }

    @Override
	protected void onStop() {
    	super.onStop();
	}

    /**
     * Keeps mIsUp as the direction of the finger's last clear movement over the list, true when y
     * increased. Movements of 50 px or less are ignored, and the listener always returns false, so
     * the list still scrolls and receives clicks. For example, a press at y=200 followed by a move
     * to y=260 keeps mIsUp true, and a later move to 190 sets it false.
     */
    private void StratListViewListener() {
	final ListView list = (ListView) findViewById(android.R.id.list);
	if (list == null) {
	    return;
	}
	list.setOnTouchListener(new OnTouchListener() {
	    private float y1;
	    private float y2;
	    private boolean mIsUp = true;
	    private boolean wasSwitchedOnce = false;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    y1 = event.getY();
		    break;
		// There is no break here, so a move event falls through and also clears wasSwitchedOnce.
		case MotionEvent.ACTION_MOVE:
		    y2 = event.getY();
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		    wasSwitchedOnce = false;
		    break;
		}

		if (wasSwitchedOnce) {
		    if (y1 < y2 && mIsUp)
			y1 = y2;
		    else if (y1 > y2 && ! mIsUp)
			y1 = y2;
		}

		if (Math.abs(y1 - y2) > 50f) {
		    // A y2 of zero or less, as before any move or above the list top, is ignored.
		    if (y2 <= 0.0f)
			return false;

		    boolean isCurrentUp = y1 < y2;

		    // The reference point moves to the current position, so the next change of direction
		    // is measured from here.
		    y1 = event.getY();

		    wasSwitchedOnce = true;

		    if (mIsUp == isCurrentUp)
			return false;
		    else
			mIsUp = isCurrentUp;
		}
		return false;
	    }
	});
    }

    /**
     * Stops the pull-to-refresh spinner. If a refresh was running and isReachable is true, the
     * reconnect bar is shown. Errors are logged.
     */
    public void hideRefreshProgress(boolean isReachable) {
	try {
	    boolean wasPlugedIn = isSwipeRefreshProgress();
	    if (swipeRefreshLayout != null) {
	    	swipeRefreshLayout.setRefreshing(false);
	    }
	    if (wasPlugedIn && isReachable) {
	        displayBottomReconnectBar(true);
	    }
	} catch (Exception e) {
	    WDLog.getLog().printStackTrace(e);
	}
    }

    public boolean isSwipeRefreshProgress() {
	boolean wasPlugedIn =  (swipeRefreshLayout == null) ? false : swipeRefreshLayout.isRefreshing();
    	return wasPlugedIn;
    }

	/**
	 * Same as the full overload with no selected drawer item, so the inbound-repository check can
	 * rely only on selectedWorkspace.
	 */
	protected static DocumentSearchBar  configMenuItems(AbstractBaseListActivity abstractBaseListActivity, Menu menu,
			DocumentSearchBar documentSearchBar, AbstractBaseRoboSherlockListActivity activity, Context context, UserDataJson userDetails,
			String systemFileTypes, WorkspaceInfoJson selectedWorkspace, boolean hidePlusButton, boolean isExchange, String workspaceId, int searchIconVisibility, boolean isSearchInProgress) {

		return configMenuItems(abstractBaseListActivity, menu, documentSearchBar, activity, context, userDetails,
				systemFileTypes, selectedWorkspace, hidePlusButton, isExchange, workspaceId,
				searchIconVisibility, isSearchInProgress, null);
	}

	/**
	 * Works out the create, upload, edit and send rights for the current screen, pushes them into
	 * the activity through setBotoomMenuItemsEnabled, sets the plus button's state, and returns
	 * the configured search bar. Creating a workspace needs CREATE_ROOM_VDR, or
	 * CREATE_INBOUND_TRANSIENT_ROOM inside an inbound external repository, and it is turned off
	 * inside a workspace or a folder list. Sub-folder creation comes from the
	 * "folder_capabilities" extra and is turned off in exchange views and in the workspace list.
	 */
	protected static DocumentSearchBar  configMenuItems(AbstractBaseListActivity abstractBaseListActivity, Menu menu,
			DocumentSearchBar documentSearchBar, AbstractBaseRoboSherlockListActivity activity, Context context, UserDataJson userDetails,
			String systemFileTypes, WorkspaceInfoJson selectedWorkspace, boolean hidePlusButton, boolean isExchange, String workspaceId, int searchIconVisibility, boolean isSearchInProgress, DrawerItem selectedItem) {
		boolean exposePlusMenuButton = false;
		boolean canCreateWorkspace = false;
		boolean takeSubFolderCreateCapabilities = false;
		boolean canUploadToWorkspace = false;
		boolean canEditInWorkspace = false;
		boolean canEdit = false;
		boolean canSend = false;
		if (userDetails != null) {
			canCreateWorkspace = userDetails.getOrgCapabilities() != null && userDetails.getOrgCapabilities().contains(OrgCapabilityType.CREATE_ROOM_VDR);

			// The repository is found from the selected workspace's external identifier when a
			// workspace is given, and from the drawer item otherwise.
			if (ServerDependentValues.getValue(ServerDependentValues.Value.CREATE_INBOUND_TRANSIENT_ROOM) != null
				&& (selectedWorkspace != null ? ValnoroSdkCmis.isWorkspaceCmis(selectedWorkspace.getId())
				: selectedItem != null && selectedItem.getExternalRepositoryId() != null)) {
				String extRepoId;
				if (selectedWorkspace != null) {
					extRepoId = selectedWorkspace.getExternalIdentifier().getExternalRepositoryUuid();
				} else if (selectedItem != null) {
					extRepoId = selectedItem.getExternalRepositoryId();
				} else {
					extRepoId = null;
				}
				ListExternalConnectorsResultJson externalRepo = ValnoroSdkCmis.getExternalRepo(extRepoId);
				boolean isInbound = externalRepo != null && externalRepo.getIsInbound();
				if (isInbound) {
					canCreateWorkspace = userDetails.getOrgCapabilities() != null && userDetails.getOrgCapabilities().contains(OrgCapabilityType.CREATE_INBOUND_TRANSIENT_ROOM);
				}
			}

			canUploadToWorkspace = ValnoroUtils.userHasCapability(selectedWorkspace, WorkspaceCapabilityType.UPLOAD_DOCUMENT);

			if (!hidePlusButton) {
				try {
					// A missing extras bundle or a missing "folder_capabilities" string throws,
					// and the workspace's own CRU_FOLDERS capability is used instead.
					takeSubFolderCreateCapabilities = abstractBaseListActivity.getIntent().getExtras().getString("folder_capabilities").contains(WorkspaceCapabilityType.CRU_FOLDERS.name());
				} catch (Exception e) {
					takeSubFolderCreateCapabilities = !hidePlusButton && ValnoroUtils.userHasCapability(selectedWorkspace, WorkspaceCapabilityType.CRU_FOLDERS);
				}
			}
			canEditInWorkspace = ValnoroUtils.userHasCapabilityAndAdminOrContrib(selectedWorkspace, WorkspaceCapabilityType.MOBILE_EDITING);
			canEdit = userDetails.getOrgCapabilities() != null && userDetails.getOrgCapabilities().contains(OrgCapabilityType.MOBILE_EDITING);
			canSend = userDetails.getOrgCapabilities() != null && userDetails.getOrgCapabilities().contains(OrgCapabilityType.POST_DOC_SDS);
		}
		if (selectedWorkspace != null || abstractBaseListActivity instanceof FolderAndDocumentListActivity) {
			canCreateWorkspace = false;
		}
		if (isExchange || abstractBaseListActivity instanceof WorkspaceListActivity) {
			takeSubFolderCreateCapabilities = false;
		}

		boolean isWorkspaceListNotEmpty = sWorkspaceCount != null && sWorkspaceCount > 0;
    	// The first argument combines both kinds of creation; for example, a user with CRU_FOLDERS
    	// in a folder list, with the plus button not hidden, can create. The workspace upload
    	// right is passed both as the current-location flag and as canUpload.
    	abstractBaseListActivity.setBotoomMenuItemsEnabled((! hidePlusButton && (canCreateWorkspace || takeSubFolderCreateCapabilities))
		, canUploadToWorkspace, canSend, canUploadToWorkspace, canEdit, isExchange, canEditInWorkspace, userDetails);

    	MenuItem mItem = menu.findItem(R.id.action_plus);
    	final boolean isNetworkAvailable = NetworkHelper.isDataNetworkAvailable(abstractBaseListActivity);
    	// Outside an upload or move selection the plus button is exposed. During one, in the
    	// workspace list it needs an upload selection, a network, and either the create right or
    	// at least one workspace. On other screens it needs the sub-folder right and a network, so
    	// a move in a folder list without CRU_FOLDERS leaves it unexposed.
    	boolean inFileDestinationSelectionMode = getFolderSelectionMode() == FolderSelectionMode.MOVE || getFolderSelectionMode() == FolderSelectionMode.UPLOAD;
    	if (abstractBaseListActivity instanceof WorkspaceListActivity) {
    		boolean uploadRequested = getFolderSelectionMode() == FolderSelectionMode.UPLOAD;
    		exposePlusMenuButton = ! inFileDestinationSelectionMode || (uploadRequested && (canCreateWorkspace || isWorkspaceListNotEmpty) && isNetworkAvailable);
    	} else {
    		exposePlusMenuButton = ! inFileDestinationSelectionMode || ((inFileDestinationSelectionMode && takeSubFolderCreateCapabilities) && isNetworkAvailable);
    	}

    	// The item is made visible here when it is exposed, and this method never hides it.
    	ValnoroUtils.setMenuIconState(exposePlusMenuButton, mItem);
    	if (exposePlusMenuButton) {
    		mItem.setVisible(true);
    	}

    	// The search scope is workspaceId, else the selected workspace's id, else null.
    	DocumentSearchBar updatedSearchBar = configSearchMenuItem(menu, documentSearchBar, activity, activity.getValnoRoAPIClient(), context, userDetails, systemFileTypes, hidePlusButton, workspaceId != null ? workspaceId : selectedWorkspace == null ? null : selectedWorkspace.getId(), searchIconVisibility, isSearchInProgress);
    	return updatedSearchBar;
	}

    /**
     * Opens the plus menu. Smart editing starts from the org's enableWopi setting, true when
     * unset. Inside a workspace or folder, on servers without LIST_ROOMS_SEPARATION, it is
     * recomputed from the user's edit and send rights. If it is still false outside exchange, it
     * becomes true when any cached room grants both UPLOAD_DOCUMENT and MOBILE_EDITING. On home,
     * the workspace list, inbox and sent items it is false. Needs mUserDetails with an
     * organization policy.
     */
    public void bottomMenuButtonClicked(Context context)
    {
    	NavigationListAdapter navListAdapter = getNavListAdapter();
		boolean isHomeItem = false;
		if (navListAdapter != null && getNavListAdapter().getItemSelected() != null) {
			DrawerItem itemSelected = getNavListAdapter().getItemSelected();
			if (itemSelected.getItemType() == DrawerItem.DrawerItemType.HOME) {
				isHomeItem = true;
			}
		}
		boolean smartEditing = mUserDetails.getOrganizationPolicyJson().getEnableWopi() != null ?
				mUserDetails.getOrganizationPolicyJson().getEnableWopi() : true;
		if (! isHomeItem && ! (this instanceof WorkspaceListActivity) && ! isInbox() && ! isSentItems()) {
			if (ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) == null) {
				smartEditing = (mUserCanEdit && mBottomMenuCanSend) || mCanEditInWorkspace;
				if (! smartEditing && ! isExchange) {
					ItemListJson workspaces = null;
					try {
						workspaces = ValnoroUtils.listRoomsByType(ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient(), true, false, true, "all_rooms");
						if (workspaces != null) {
							Iterator<? extends BaseJson> btn = workspaces.getItems().iterator();
							while (btn.hasNext()) {
								WorkspaceInfoJson workspace = (WorkspaceInfoJson) btn.next();
								Set<WorkspaceCapabilityType> wsCapabilities = workspace.getRoomCapabilities();
								if (wsCapabilities.contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) && wsCapabilities.contains(WorkspaceCapabilityType.MOBILE_EDITING)) {
									smartEditing = true;
									break;
								}
							}
						}
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
					}
				}
			}
		} else {
			smartEditing = false;
		}
		// With nothing to create, send, upload or edit, no menu is shown.
		if (! (mBottomMenuCanCreate || isExchange || (mBottomMenuCanSend || mBottomMenuCanUpload) || smartEditing)) {
    	    return;
    	}

		mBottomMenuDialog = new WDMenuDialog(context, R.layout.workspace_main_menu_dialog);
		mBottomMenuDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_PopUpMenu_Center;

        LinearLayout workspaceCreateMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.workspace_create_menu_button);
        LinearLayout subFolderCreateMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.folder_create_menu_button);
        LinearLayout documentCreateMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.document_create_menu_button);
        LinearLayout spreadSheetCreateMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.spreadsheet_create_menu_button);
        LinearLayout presentationCreateMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.presentation_create_menu_button);
        LinearLayout sendTakeMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.send_menu_button);
        LinearLayout takeMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.take_menu_button);
        LinearLayout uploadMenuButton = (LinearLayout) mBottomMenuDialog.findViewById(R.id.upload_menu_button);
        workspaceCreateMenuButton.setOnClickListener(mBottomMenuClickListener);
        subFolderCreateMenuButton.setOnClickListener(mBottomMenuClickListener);
        documentCreateMenuButton.setOnClickListener(mBottomMenuClickListener);
        spreadSheetCreateMenuButton.setOnClickListener(mBottomMenuClickListener);
        presentationCreateMenuButton.setOnClickListener(mBottomMenuClickListener);
        sendTakeMenuButton.setOnClickListener(mBottomMenuClickListener);
        takeMenuButton.setOnClickListener(mBottomMenuClickListener);
        uploadMenuButton.setOnClickListener(mBottomMenuClickListener);
		boolean net = NetworkHelper.isDataNetworkAvailable(this);
		boolean wopi = smartEditing;
		// The three new-document buttons need smart editing and a network.
		documentCreateMenuButton.setVisibility(wopi && net? View.VISIBLE : View.GONE);
		spreadSheetCreateMenuButton.setVisibility(wopi && net? View.VISIBLE : View.GONE);
		presentationCreateMenuButton.setVisibility(wopi && net? View.VISIBLE : View.GONE);
		// Inbox and sent items offer no folder, workspace or upload buttons.
		if (isInbox() || isSentItems()) {
        	subFolderCreateMenuButton.setVisibility(View.GONE);
        	workspaceCreateMenuButton.setVisibility(View.GONE);
        	uploadMenuButton.setVisibility(View.GONE);
        } else {
        	if (! mBottomMenuCanUpload) {
        		uploadMenuButton.setVisibility(View.GONE);
        	}
			boolean filled = sWorkspaceCount != null && sWorkspaceCount > 0;
        	// Sub-folder creation needs a network, the create right and no search results.
        	// Workspace creation needs a network, the root level, and either the create right or
        	// an existing workspace. shouldRightButtonBeEnabled then keeps at most one of them:
        	// true hides workspace creation, false hides sub-folder creation.
        	subFolderCreateMenuButton.setVisibility(net && mUserCanCreateSubContainer && !isInSearchMode() ? View.VISIBLE : View.GONE);
        	workspaceCreateMenuButton.setVisibility(net && (mUserCanCreateSubContainer || filled) && isRoot() ? View.VISIBLE : View.GONE);
        	if(shouldRightButtonBeEnabled()) {
        		workspaceCreateMenuButton.setVisibility(View.GONE);
        	} else {
            	subFolderCreateMenuButton.setVisibility(View.GONE);
        	}
        	if (getNavListAdapter() != null && getNavListAdapter().getItemSelected() != null) {
    			DrawerItemType itemSelectedType = getNavListAdapter().getItemSelected().getItemType();
        		// Workspace creation is also limited to the VALNORO, HOME, CMIS and external
        		// repository drawer types listed.
        		if (! (itemSelectedType == DrawerItemType.VALNORO || itemSelectedType == DrawerItemType.HOME || itemSelectedType == DrawerItemType.CMIS
        			|| itemSelectedType == DrawerItemType.GEMS_CIFS || itemSelectedType == DrawerItemType.GEMS_CMIS  || itemSelectedType == DrawerItemType.GEMS_SHAREPOINT
        			|| itemSelectedType == DrawerItemType.GEMS_SHAREPOINT_ONLINE || itemSelectedType == DrawerItemType.GEMS_ONE_DRIVE
              || itemSelectedType == DrawerItemType.IMANAGE || itemSelectedType == DrawerItemType.IMANAGE_CLOUD
            || itemSelectedType == DrawerItemType.GEMS_CMIS_ONLINE  || itemSelectedType == DrawerItemType.DROPBOX)) {
            		workspaceCreateMenuButton.setVisibility(View.GONE);
            	}
            }
        }



        // Take is hidden when mBottomMenuCanTake is false, when user details are missing, or when
        // no image policy allows images anywhere; these are the same four flags that
        // startShareViaValnoRoDialog checks.
        if (! mBottomMenuCanTake || mUserDetails == null
        	|| (! mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes()
			&& ! mUserDetails.getAbilities().getWorkspacesPolicy().isProtectImagesInWorkspaces()
			&& ! mUserDetails.getAbilities().getExchangesPolicy().isAllowNonControllableFileTypes()
			&& ! mUserDetails.getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments())) {
        	takeMenuButton.setVisibility(View.GONE);
        }

        // Without send, the send button is hidden, and take is hidden too unless upload is
        // allowed.
        if (! mBottomMenuCanSend) {
        	sendTakeMenuButton.setVisibility(View.GONE);
        	if (! mBottomMenuCanUpload) {
        		takeMenuButton.setVisibility(View.GONE);
        	}
        }

        // The home item offers neither take nor upload.
        if(isHomeItem == true) {
    		takeMenuButton.setVisibility(View.GONE);
    		uploadMenuButton.setVisibility(View.GONE);
        }
        mBottomMenuDialog.show();
    }
    
	/**
	 * Resolution order: the MediaStore DATA column of the Uri, then the uri path if that query
	 * throws, then the images table by the numeric part of a "type:id" document id, then getDocumentProviderPath.
	 * Files from the container library keep their full Uri string. Returns null when nothing
	 * resolves.
	 */
	@SuppressLint("NewApi")
	private String getPathFromUri(Uri uri) {
		
	    String pathFound = null;
        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content")) {
            Cursor cursor = null;
            try {
                String[] proj = { MediaStore.Images.Media.DATA };
               cursor = getContentResolver().query(uri, proj, null, null, null);
               // A provider without a DATA column, or a null cursor, throws here, and the Uri's
               // path is used instead.
               int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
               cursor.moveToFirst();
                pathFound = cursor.getString(column_index);
                cursor.close();
            } catch (Exception e) {
              if (cursor != null) {
                  cursor.close();
              }
              pathFound = uri.getPath();
            }
            // A document id such as "image:42" is looked up in the images table by the part after
            // the colon. If that fails too, getDocumentProviderPath decides.
            if (pathFound == null) {
            	try {
	        		final String docId = DocumentsContract.getDocumentId(uri);
	        		final String[] split = docId.split(":");
	        		final String data = split[1];
	            	final String[] projection = { MediaStore.Images.Media.DATA };
	            	final Cursor metaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id=?", new String[]{data}, null);
	            	final int index = metaCursor.getColumnIndex(projection[0]);
	            	if (metaCursor.moveToFirst()) {
	            		pathFound = metaCursor.getString(index);
	            	}
	            	metaCursor.close();
		            
            	}
            	catch (Exception e) {}

            	if (pathFound == null) {
            		pathFound = getDocumentProviderPath(uri);
            	}
            }
        } else if (GDUtils.isGoodFile(uri.toString())) {
        	pathFound = uri.toString();
        } else {
            pathFound = uri.getPath();
        }
		// Paths that embed another Uri, containing "://", "external/" and "/ACTUAL", are
		// unwrapped. For the photos provider authority shown, the text after "/2/" is kept,
		// "/ACTUAL" is removed, and the URL-decoded result is resolved again recursively.
		if (pathFound != null) {
            int iExternal = pathFound.indexOf("external/");
            int iActual = pathFound.indexOf("/ACTUAL");
            if (pathFound.indexOf("://") > 0 && iExternal > 0 && iActual > 0) {
                String stringUri = uri.toString();
                String sAppAuthority = "com.google.android.apps.photos.contentprovider";
                if (stringUri.contains(sAppAuthority))
                    stringUri = stringUri.split("/2/")[1];
                String actualPath = stringUri;
                if (stringUri.contains("/ACTUAL"))
                    actualPath = stringUri.replace("/ACTUAL","").toString();

                try {
                    pathFound = getPathFromUri(Uri.parse(URLDecoder.decode(actualPath, "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
        return pathFound;
    }
    
    private void deleteAllCameraImageInstances(String imagePath) {
        int lastImageId = getLastImageId();
        if (lastImageId == 0) {
            return;
        }

        final String[] imageColumns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.SIZE, MediaStore.Images.Media._ID };
        final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
        final String imageWhere = MediaStore.Images.Media._ID + ">?";
        final String[] imageArguments = { Integer.toString(lastImageId)};
        final Cursor imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, imageWhere, imageArguments, imageOrderBy);
        if (imageCursor.getCount() > 1) {
            while (imageCursor.moveToNext()) {
            	int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                String data = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                Long dateTaken = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                Long size = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));    
                if (data.contentEquals(imagePath)) {
		    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(id)});
		    break;
                }
            }
        }
        imageCursor.close();
    }
    
    /**
     * Highest _ID in the external images table, or 0 when the table is empty.
     */
    private int getLastImageId() {
        final String[] imageColumns = { MediaStore.Images.Media._ID };
        final String imageOrderBy = MediaStore.Images.Media._ID + " DESC";
        final Cursor imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, null, null, imageOrderBy);
        if (imageCursor.moveToFirst()) {
            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
            imageCursor.close();
            return id;
        } else {
            return 0;
        }
    }

    @SuppressLint("NewApi")
    private String getDocumentProviderPath(Uri uri) {
	if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(this, uri)) {
	    if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
		final String[] split = DocumentsContract.getDocumentId(uri).split(":");
		if ("primary".equalsIgnoreCase(split[0])) {
		    return Environment.getExternalStorageDirectory() + "/" + split[1];
		}
		// secondary storage: look for the file on the numbered sd cards
		for (int i = 0; i < 10; i++) {
		    String path = "/storage/sdcard" + i + "/" + split[1];
		    if (new File(path).exists()) {
			return path;
		    }
		}
		return null;
	    }
	    if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
		final String id = DocumentsContract.getDocumentId(uri);
		return getDataFromColumn(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
	    }
	    if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
		final String[] split = DocumentsContract.getDocumentId(uri).split(":");
		final String type = split[0];
		Uri contentUri = null;
		if ("image".equals(type)) {
		    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if ("video".equals(type)) {
		    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else if ("audio".equals(type)) {
		    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		return getDataFromColumn(contentUri, "_id=?", new String[]{split[1]});
	    }
	} else {
	    if ("content".equalsIgnoreCase(uri.getScheme())) {
		return getDataFromColumn(uri, null, null);
	    }
	    if ("file".equalsIgnoreCase(uri.getScheme())) {
		return uri.getPath();
	    }
	}
	return null;
    }

    /**
     * Reads the DATA column of the first row, or returns null when the query gives no cursor or no
     * rows. The finally block closes the cursor in every case.
     */
    private String getDataFromColumn(Uri uri, String selection, String[] selectionArgs) {
	final String[] projection = { MediaStore.Images.Media.DATA };
	Cursor cursor = null;
	try {
	    cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
	    if (cursor == null || !cursor.moveToFirst()) {
		return null;
	    }
	    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
	} finally {
	    if (cursor != null) {
		cursor.close();
	    }
	}
    }

    /**
     * Stores the bottom-menu rights and derives the combined ones. Create is on for sub-container
     * rights, for edit plus send, or for editing in the workspace, so canEdit and canSend alone
     * still allow create. Send is withheld while the server is unreachable but kept in
     * mLastBottomMenuCanSend. Take needs a camera and either send or the shared upload right.
     */
    public void setBotoomMenuItemsEnabled(boolean canCreateSubContainer, boolean canUploadToCurrentLocation, boolean canSend, boolean canUpload, boolean canEdit, boolean isExchangeView, boolean canEditInWorkspace, UserDataJson userDetails) {
    	mUserCanCreateSubContainer = canCreateSubContainer;
    	mBottomMenuCanUpload = mCanUploadToWorkspace;
    	mCanEditInWorkspace = canEditInWorkspace;
    	mBottomMenuCanCreate = canCreateSubContainer || (canEdit && canSend) || mCanEditInWorkspace;
    	mCanUploadToCurrentLocation = canUploadToCurrentLocation;
    	mLastBottomMenuCanSend = canSend;
    	mBottomMenuCanSend = (mIsReachable ? canSend : false);
    	mBottomMenuCanTake = this.isThereCamera() && (canSend || mCanUploadToWorkspace);
    	mUserCanEdit = canEdit;
    	isExchange = isExchangeView;
    	mUserDetails = userDetails;
    }

    protected void refreshUserDetails () {
        refreshUserDetails(false);
    }

    /**
     * With check, the user data is read again with explicit options and get() waits for the
     * background work; without it, the task just runs in the background. Either way the field is
     * assigned in onPostExecute, and a failure leaves it unchanged.
     */
    protected void refreshUserDetails (boolean check) {
	AsyncTask<Void, Void, UserDataJson> task = new AsyncTask<Void, Void, UserDataJson>() {
		@Override
		protected UserDataJson doInBackground(Void... args) {
		    try {
			ValnoRoAPIClient apiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(AbstractBaseListActivity.this, getValnoRoAPIClient().getAccount());
			if (check) {
				return ValnoRoComponentManager.getValnoRoApiManager(AbstractBaseListActivity.this, apiClient.getAccount()).getSyncedCacheApiClient().getUserData(true, false, true, false, false);
			}
			return ValnoRoComponentManager.getValnoRoApiManager(AbstractBaseListActivity.this, apiClient.getAccount()).getSyncedCacheApiClient().getUserData();
		    } catch (ValnoroSDKException e) {
		    	WDLog.getLog().printStackTrace(e);
		    } catch (Exception e) {
		    	WDLog.getLog().printStackTrace(e);
		    }
		    return null;
		}
		
		@Override
		protected void onPostExecute(UserDataJson result) {
		    // A result is dropped if the fetch failed or the account changed meanwhile.
		    if (result != null && ! isAccountChanged()) {
			mUserDetails = result;
		    }
		}
	};
	if (check) {
	    try {
		task.execute().get();
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    } catch (ExecutionException e) {
		e.printStackTrace();
	    }
	} else {
	    task.execute();
	}

    }

    /**
     * Only the change to unreachable saves the send flag, so repeated unreachable reports do not
     * overwrite it. For example, with send allowed, an unreachable report saves true and turns
     * send off, and the next reachable report turns it back on.
     */
    public void updateBottomMenuIsReachable(boolean isReachable) {
	boolean wasReachable = mIsReachable;
	mIsReachable = isReachable;
	if (! mIsReachable) {
	    if (wasReachable) {
		mLastBottomMenuCanSend = mBottomMenuCanSend;
	    }
	    mBottomMenuCanSend = false;
	} else {
	    mBottomMenuCanSend = mLastBottomMenuCanSend;
	}
    }

    public void openShareLink(String link) {
	if (link == null || link.isEmpty()) {
	    return;
	}
	if (! link.toLowerCase().startsWith("https://")) {
	    link = "https://" + link;
	}
	if (GDUtils.isGoodBlockCopyFromApp(this)) {
	    final SendEmailService emailService = new SendEmailService(this);
	    final List serviceList = emailService.getList();
	    if (serviceList == null || serviceList.isEmpty()) {
		Toast.makeText(this, getText(R.string.viewer_not_available), Toast.LENGTH_SHORT).show();
		return;
	    }
	    if (serviceList.size() == 1) {
		sendToEmail(emailService.addressLookup(((GDServiceProvider) serviceList.get(0)).getName()), link);
	    } else {
		final String shareLink = link;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.share_menu_share_link).setAdapter(new IconAndTextListAdapter(this, serviceList), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			GDServiceProvider provider = (GDServiceProvider) serviceList.get(which);
			String address = emailService.addressLookup(provider.getName());
			sendToEmail(address, shareLink);
		    }
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		}).setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	    }
	    return;
	}
	List intents = CommonMenuHandler.getPlainTextIntentsExceptValnoRo(this, link);
	Intent chooser = Intent.createChooser((Intent) intents.remove(0), getString(R.string.share_menu_share_link));
	chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intents.toArray(new Parcelable[0]));
	startActivity(chooser);
    }

    /**
     * Sends the body to the service's sendEmail method. Failures are only logged.
     */
    public void sendToEmail(String address, String body) {
	Map params = new HashMap<>();
	params.put("body", body);
	try {
	    GDServiceClient.sendTo(address, "com.solmetro.gfeservice.send-email", "1.0.0.0", "sendEmail", params, null, GDICCForegroundOptions.PreferPeerInForeground);
	} catch (GDServiceException e) {
	    Log.e("AppKinetics", "GDUtilModel.sendFiles: unable to transfer file: " + e.toString());
	} catch (Exception e) {
	    WDLog.getLog().printStackTrace(e);
	}
    }

    /**
     * Rebuilds a pending new-file dialog on this screen when no selection is running. An active
     * dialog is duplicated for this activity, and the create-and-upload right is recomputed for
     * folder lists (false in inbox and sent items). The dialog is shown when Init returns true,
     * but the method reports true even when Init refuses. An inactive dialog is dropped.
     */
    protected boolean showNewFileDialogIfNeeded(AbstractBaseListActivity activity) {
	if (getFolderSelectionMode() == FolderSelectionMode.NONE && mNewFileDialog != null) {
	    if (mbNewFileDialogActive) {
		mNewFileDialog = mNewFileDialog.duplicateMe(activity);
		if (activity instanceof FolderAndDocumentListActivity) {
		    FolderAndDocumentListActivity fdla = (FolderAndDocumentListActivity) activity;
		    if (! fdla.isInbox() && ! fdla.isSentItems()) {
			mCanCreateAndUploadToWorkspace = fdla.canCreateAndUploadToWorkspace();
		    } else {
			mCanCreateAndUploadToWorkspace = false;
		    }
		}
		if (mNewFileDialog.Init(this, null, mCanCreateAndUploadToWorkspace, mBottomMenuCanSend)) {
		    mNewFileDialog.show();
		}
		return true;
	    }
	    mNewFileDialog = null;
	}
	return false;
    }

    public boolean getNewFileDialogState() {
	return mNewFileDialog != null && mbNewFileDialogActive;
    }

    /**
     * The incoming dialog's initial name is taken from the dialog it replaces, before
     * mNewFileDialog is overwritten. With no previous dialog the name is "".
     */
    public void SetNewFileDialog(NewFileDialog newFileDialog) {
	if (newFileDialog != null) {
	    newFileDialog.setInitialFileName(getNewFileTempName());
	}
	mNewFileDialog = newFileDialog;
    }

    public String getNewFileTempName() {
	if (mNewFileDialog == null) {
	    return "";
	}
	return mNewFileDialog.getFileTempName();
    }

    /**
     * Only a change from a known unavailable state marks the server reachable and updates the menu
     * icons; the first callback only records the state. The reconnect bar is hidden on every call.
     */
    @Override
    public void networkAvailable() {
	if (mWasNetworkAvailable != null && ! mWasNetworkAvailable) {
	    NetworkHelper.setServerReachable(this, true);
	    reactToNetworkChange(true);
	}
	mWasNetworkAvailable = Boolean.TRUE;
	displayBottomReconnectBar(false);
    }

    /**
     * Mirror of networkAvailable. It marks the server unreachable only on a change from available,
     * and shows the reconnect bar.
     */
    @Override
    public void networkUnavailable() {
	if (mWasNetworkAvailable != null && mWasNetworkAvailable) {
	    NetworkHelper.setServerReachable(this, false);
	    reactToNetworkChange(false);
	}
	mWasNetworkAvailable = Boolean.FALSE;
	displayBottomReconnectBar(true);
    }

    /**
     * Sets the state of the plus item in inbox and sent items. When advanced search exists, it
     * also sets the search item, and the more item while searching.
     */
    private void reactToNetworkChange(boolean available) {
	if (mMenu != null) {
	    if (isInbox() || isSentItems()) {
		ValnoroUtils.setMenuIconState(available, mMenu.findItem(R.id.action_plus));
	    }
	    if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) {
		ValnoroUtils.setMenuIconState(available, mMenu.findItem(R.id.action_search));
		if (isInSearchMode()) {
		    ValnoroUtils.setMenuIconState(available, mMenu.findItem(R.id.action_more));
		}
	    }
	}
    }

    /**
     * Deletes the source file of the selection. The input must be a path String; other inputs make
     * the cast throw, which both callers catch and log. Paths handled by the container library are
     * deleted through that library's File class.
     */
    public void deleteUploadedFile() {
	String path = (String) mFolderSelectionInputObject;
	if (GDUtils.isGoodFile(path)) {
	    new com.solmetro.gd.file.File(GDUtils.getGoodFileName(path)).delete();
	} else {
	    new File(path).delete();
	}
    }

    /**
     * Slides the reconnect bar in or out over 500 ms and does nothing when the state is unchanged.
     * Hiding sets a negative bottom margin equal to the measured height, for example -120 for a
     * 120 px bar. Showing resets the margin to 0 and slides the bar up from that height. The
     * panel's layout params must be LinearLayout params.
     */
    private void displayBottomReconnectBar(boolean visible) {
	if (visible == mIsBottomReConnectPanelVisible) {
	    return;
	}
	mIsBottomReConnectPanelVisible = visible;
	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomReConnectPanel.getLayoutParams();
	mBottomReConnectPanel.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	int panelHeight = Math.abs(mBottomReConnectPanel.getMeasuredHeight());
	if (! visible) {
	    int bottomMargin = params.bottomMargin = panelHeight * -1;
	    mBottomReConnectPanel.setLayoutParams(params);
	    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, bottomMargin, 0.0f);
	    animation.setDuration(500);
	    mBottomReConnectPanel.setAnimation(animation);
	    return;
	}
	params.bottomMargin = 0;
	mBottomReConnectPanel.setLayoutParams(params);
	TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, panelHeight, 0.0f);
	animation.setDuration(500);
	mBottomReConnectPanel.setAnimation(animation);
	mBottomReConnectPanel.setVisibility(View.VISIBLE);
    }

    public void refreshLeftPane() {
	super.refreshLeftPane(mUserDetails);
    }

    /**
     * Updates the count text whenever the panel is shown, even if it is already visible, and
     * animates only when visibility changes. After a select-all, online folder lists with at least
     * PAGE_SIZE items show the count out of the total, offline screens show the displayed count,
     * and everything else shows the simple count. A count of exactly one, or a negative count,
     * uses the singular text.
     */
    public void displaySelectedBottomPanel(final boolean bShow, int count, final int nEnsureItemVisible, final ListView listView) {
	if (bShow) {
	    TextView selectedNumTxt = (TextView) mSelectedBottomMnuPanel.findViewById(R.id.selected_num_txt);
	    boolean showSimpleCount;
	    if (getSelectAllPressed()) {
		if (NetworkHelper.isDataNetworkAvailable(this)) {
		    int totalNumberOfItemsInList;
		    if (this instanceof FolderAndDocumentListActivity) {
			totalNumberOfItemsInList = ((FolderAndDocumentListActivity) this).getTotalNumberOfItemsInList();
		    } else {
			totalNumberOfItemsInList = -1;
		    }
		    if (totalNumberOfItemsInList < FolderAndDocumentListActivity.PAGE_SIZE) {
			showSimpleCount = true;
		    } else {
			selectedNumTxt.setText(getString(R.string.number_of_displayed_items_of_total_items, String.valueOf(count), String.valueOf(totalNumberOfItemsInList)));
			showSimpleCount = false;
		    }
		} else {
		    selectedNumTxt.setText(getString(R.string.number_of_displayed_items, String.valueOf(count)));
		    showSimpleCount = false;
		}
	    } else {
		showSimpleCount = true;
	    }
	    if (showSimpleCount) {
		if (count <= 1 && count != 0) {
		    selectedNumTxt.setText(getString(R.string.number_of_item, String.valueOf(count)));
		} else {
		    selectedNumTxt.setText(getString(R.string.number_of_items, String.valueOf(count)));
		}
	    }
	}
	// The visibility work below runs only when the state changes.
	if (mIsSelectedBottomMenuVisible == bShow) {
	    return;
	}
	mIsSelectedBottomMenuVisible = bShow;
	final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSelectedBottomMnuPanel.getLayoutParams();
	// The measured height is the slide distance in both directions.
	mSelectedBottomMnuPanel.measure(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	final int maxHeight = mSelectedBottomMnuPanel.getMeasuredHeight();
	new Handler().post(new Runnable() {
	    @Override
	    public void run() {
		mSelectedBottomMnuPanel.setVisibility(bShow ? View.VISIBLE : View.GONE);
		if (! bShow) {
		    // A hidden panel sits below the screen edge through a negative margin, and is set GONE
		    // again when the slide ends.
		    params.bottomMargin = maxHeight * -1;
		    mSelectedBottomMnuPanel.setLayoutParams(params);
		    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, maxHeight);
		    animation.setDuration(400);
		    animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			    mSelectedBottomMnuPanel.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		    });
		    mSelectedBottomMnuPanel.setAnimation(animation);
		    return;
		}
		mSelectedBottomMnuPanel.setVisibility(View.VISIBLE);
		params.bottomMargin = 0;
		mSelectedBottomMnuPanel.setLayoutParams(params);
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, maxHeight, 0.0f);
		animation.setDuration(400);
		mSelectedBottomMnuPanel.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
		    @Override
		    public void onAnimationEnd(Animation animation) {
			// Once the panel has slid in, the list scrolls to the requested row.
			if (nEnsureItemVisible > 0 && listView != null) {
			    listView.setSelection(nEnsureItemVisible);
			}
		    }

		    @Override
		    public void onAnimationRepeat(Animation animation) {}

		    @Override
		    public void onAnimationStart(Animation animation) {}
		});
	    }
	});
    }
    
	/**
	 * Loads what the add-people screen needs to share a workspace, folder or document, then opens
	 * PermittedAddGroupActivity for result 101. Use the five-argument constructor, because
	 * onPreExecute reads the activity and the account. A missing workspace or account, a failure,
	 * or a missing template list shows the network error dialog instead.
	 */
	public static class ShareWorkspaceWithRolesTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog mProgressDialog;
		private Integer roomId;
		private ManageSentPermissionsActivity.EnterpriseType mEnterpriseType = ManageSentPermissionsActivity.EnterpriseType.ES_Restricted;
		private boolean bActiveDirectorySupported = false;
		private ItemListJson mListPermissionTemplates;
		WorkspaceInfoJson currSelWorkspace;

		public ShareWorkspaceWithRolesTask(WorkspaceInfoJson currSelWorkspace) {
			this.currSelWorkspace = currSelWorkspace;
		}

		private FolderOrDocument currSelFolder;
		UserDataJson userDetails;
		private Activity activity;
		private Account account;

		public ShareWorkspaceWithRolesTask(WorkspaceInfoJson currSelWorkspace, FolderOrDocument currSelFolder, UserDataJson userDetails, Activity activity, Account account) {
			this(currSelWorkspace);
			this.currSelFolder = currSelFolder;
			this.userDetails = userDetails;
			this.activity = activity;
			this.account = account;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (currSelWorkspace != null && account != null) {
			    roomId = Integer.valueOf(currSelWorkspace.getId());

			}
			// The progress title names what is being shared: the workspace when no folder is
			// given, otherwise the folder or the document.
			String msg = activity.getString(currSelFolder == null ? R.string.share_workspace_menu_title : ( currSelFolder.isFolder() ? R.string.share_menu_share_folder : R.string.share_document_menu_title ));
			mProgressDialog = ProgressDialog.show(activity, msg, activity.getString(R.string.please_wait), true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			if (isCancelled()) {
				return false;
			}

			if (roomId == null) {
				return false;
			}

			try {
				IsActiveDirectorySettingsEnabledJson isActiveDirectorySettingsEnabledJsonQ = new IsActiveDirectorySettingsEnabledJson();
				ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(activity, account);

                // The cached answer is used when present, and the syncing web client is called as
                // well; without a cached answer the synced client fetches it. An SDK error counts
                // as no directory support.
                IsActiveDirectoryConfiguredResultJson res = null;
                try {
                    res = apiManager.getCacheOnlyApiClient().isActiveDirectorySettingsEnabled(isActiveDirectorySettingsEnabledJsonQ);
                    if (res == null) {
                        res = apiManager.getSyncedCacheApiClient().isActiveDirectorySettingsEnabled(isActiveDirectorySettingsEnabledJsonQ);
                    } else {
                        apiManager.getSyncingWebAndUpdateCacheApiClient().isActiveDirectorySettingsEnabled(isActiveDirectorySettingsEnabledJsonQ);
                    }
                } catch (ValnoroSDKException e) {
					WDLog.getLog().printStackTrace(e);
				}

				bActiveDirectorySupported = (res != null) && res.isConfigured();

				// Templates are read through the syncing web client. A failure here ends the task
				// with false.
				mListPermissionTemplates = ValnoRoComponentManager.getValnoRoApiManager(activity, account).getSyncingWebAndUpdateCacheApiClient(null).listPermissionTemplates();
				mEnterpriseType = ValnoroUtils.getEnterpriseType();
				return true;
			} catch (Exception e) {                
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
			    mProgressDialog.dismiss();
			}
			// Success also needs the template list. The workspace id is parsed to an int for the
			// extras.
			if (result != null && result && activity != null && mListPermissionTemplates != null) {
			    Intent i = new Intent(activity, PermittedAddGroupActivity.class);
			    ArrayList permList = (ArrayList) mListPermissionTemplates.getItems();
			    ValnoroUtils.UpdatePermissionTemplateNames(activity, permList);
			    i.putExtra("permission_templates_list", permList);
			    i.putExtra("workspace", Integer.parseInt(currSelWorkspace.getId()));
			    i.putExtra("server_supports_active_directory", bActiveDirectorySupported);
			    i.putExtra("title", currSelFolder == null ? currSelWorkspace.getName() : currSelFolder.getName());
			    i.putExtra("enterprise_type", mEnterpriseType);
				i.putExtra("share_workspace_single_user", true);
				i.putExtra("document_details", currSelFolder);
			    i.putExtra("user_details", userDetails);
			    activity.startActivityForResult(i, 101);
			} else {
			    new AlertDialog.Builder(activity).setNeutralButton(android.R.string.ok, null).setMessage(R.string.composer_error_network).create().show();
			}
		}
	}

	/**
	 * Deletes a workspace on the server, or disconnects it when it has an external identifier, in
	 * which case a spinner shows meanwhile. On full success the cached copy is deleted too, and
	 * the task waits WebMemCache.LAST_CALL_MAX_TIME milliseconds before reporting. In the
	 * workspace list a toast follows and the row is removed; other adapters are left as they are.
	 */
	class DeleteWorkspaceTask extends AsyncTask<Void, Void, Boolean> {


	private Integer roomId;
		private ProgressDialog spinner;
		WorkspaceInfoJson currSelWorkspace;
        
        public DeleteWorkspaceTask( WorkspaceInfoJson currSelWorkspace) {
		this.currSelWorkspace = currSelWorkspace;
        }

	    @Override
	    protected void onPreExecute() {
		super.onPreExecute();
		// Without an account, roomId stays null and the task reports failure.
		if (currSelWorkspace != null && getValnoRoAPIClient().getAccount() != null) {
		    roomId = Integer.valueOf(currSelWorkspace.getId());
		}
		if (currSelWorkspace.getExternalIdentifier() != null) {
		    spinner = new ProgressDialog(AbstractBaseListActivity.this);
		    spinner.setTitle(getResources().getString(R.string.disconnecting_matter));
		    spinner.setMessage(getResources().getString(R.string.please_wait));
		    spinner.setCancelable(false);
		    spinner.show();
		}
	    }

	    @Override
	    protected Boolean doInBackground(Void... args) {
		if (isCancelled()) {
			return false;
	    	}

		if (roomId == null) {
		    return false;
		}

	    	try {
		    boolean success;
		    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(AbstractBaseListActivity.this, getValnoRoAPIClient().getAccount());
		    DeleteRoomJson deleteRoomQ = new DeleteRoomJson();
		    deleteRoomQ.setRoomId(roomId);
		    BulkOperationResultJson res = apiManager.getWebOnlyApiClient().deleteRoom(deleteRoomQ);
		    // A partial bulk result counts as failure, and the cache is then left untouched.
		    success = res.isFullSuccess();
		    if (success) {
		    	apiManager.getCacheOnlyApiClient().deleteRoom(deleteRoomQ);
			Thread.sleep(WebMemCache.LAST_CALL_MAX_TIME.intValue());
		    }
			return success;
		    } catch (Exception ex) {
			return false;
	    	}

	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (currSelWorkspace.getExternalIdentifier() != null) {
		    spinner.dismiss();
		}
		if (getListAdapter() instanceof WorkspaceListAdapter
			&& result != null && result == true
			&& AbstractBaseListActivity.this != null) {
		    String message = currSelWorkspace.getExternalIdentifier() != null ? 
			"'" + currSelWorkspace.getName() + "'" + getString(R.string.disconnect_workspace_success_message)
			: "'" + currSelWorkspace.getName() + "'" + getString(R.string.delete_workspace_success_message);
		    Toast toast = Toast.makeText(AbstractBaseListActivity.this, message, Toast.LENGTH_LONG);
		    toast.show();

		    ((WorkspaceListAdapter) getListAdapter()).remove(currSelWorkspace);
		    ((WorkspaceListAdapter) getListAdapter()).updateList(false);
		}
	    }
	}


	/**
	 * Marks a workspace, or the ids "-1" (inbox) and "-2" (sent items), for offline use and calls
	 * cacheNow. An SDK error stops before any screen update. The toast appears only when
	 * wasChecked. The exchange ids get a full cacheNow and other workspaces one for their id, and
	 * filtered folder lists are repopulated.
	 */
	public void handleSaveForOffline(ValnoRoApiManager apiManager, boolean wasChecked, WorkspaceInfoJson selWorkspace) {
		String selWorkspaceName = "";

		try {
			if (selWorkspace.getId().equals("-1")) {
				selWorkspaceName = getString(R.string.inbox);
				apiManager.getCacheOnlyApiClient().markExchangeFolderForOffline(true, false);
				refreshFileListInBackground();
			} else if (selWorkspace.getId().equals("-2")) {
				selWorkspaceName = getString(R.string.sent_items);
				apiManager.getCacheOnlyApiClient().markExchangeFolderForOffline(false, false);
				refreshFileListInBackground();
			} else {
				selWorkspaceName = selWorkspace.getName();
				apiManager.getCacheOnlyApiClient().markForCache(selWorkspace.getId(), null, null, false);
			}
		} catch (ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
			return;
		}

		boolean inFolderView = this instanceof FolderAndDocumentListActivity;
		if (inFolderView) {
			((FolderAndDocumentListActivity)this).setFolderMarkedForOffline(true);
		}
		if (wasChecked) {
			Toast.makeText(AbstractBaseListActivity.this, getString(R.string.saving_for_offline) + ": " + selWorkspaceName, Toast.LENGTH_SHORT).show();
		}


		if (getListAdapter() instanceof WorkspaceListAdapter) {
			((WorkspaceListAdapter) getListAdapter()).setOffline(selWorkspace, false);
		}

		if (selWorkspace.getId().equals("-2") || selWorkspace.getId().equals("-1")) {
			backgroundUpdateManager.cacheNow();
		} else {
			backgroundUpdateManager.cacheNow(selWorkspace.getId());
		}


		if (inFolderView && ((FolderAndDocumentListActivity)this).isInFilteredList()) {
			// The thread only posts back to the UI thread, so the list refresh itself runs there.
			new Thread() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							((FolderAndDocumentListAdapter) getListAdapter()).repopulate(((FolderAndDocumentListAdapter) getListAdapter()).refreshList(true).getItems());
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Repopulates a folder list. As in handleSaveForOffline, the work is posted to the UI thread.
	 */
	private void refreshFileListInBackground() {
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (getListAdapter() instanceof FolderAndDocumentListAdapter) {
							((FolderAndDocumentListAdapter) getListAdapter()).repopulate(((FolderAndDocumentListAdapter) getListAdapter()).refreshList(false).getItems());
						}
					}
				});
			}
		}.start();
	}

		/**
		 * Uses the context menu dialog of the current adapter.
		 */
		public void handleRemoveFromOffline(ValnoRoApiManager apiManager, WorkspaceInfoJson selWorkspace, boolean showMsg, boolean fromMenu) {
			handleRemoveFromOffline(apiManager, selWorkspace, showMsg, fromMenu, getContextMenuDialog());
		}

		/**
		 * With showMsg, asks first. OK from the toolbar swaps the save and remove offline menu
		 * items, so mMenu must be set; from a context menu it closes that dialog. Cancel on the
		 * home page sets mDontShowWifiDialog, then closes the context menu or redraws the folder
		 * rows.
		 */
		public void handleRemoveFromOffline(ValnoRoApiManager apiManager, WorkspaceInfoJson selWorkspace, boolean showMsg, boolean fromMenu, Dialog contextDialog) {
			if (showMsg) {
				new AlertDialog.Builder(this).setMessage(R.string.confirm_wipe_cache_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleRemoveFromOfflineTask(apiManager, selWorkspace);
						if (! fromMenu) {
                            mMenu.findItem(R.id.save_offline).setVisible(true);
                            mMenu.findItem(R.id.remove_offline).setVisible(false);
						} else {
	    					contextDialog.dismiss();
						}
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (AbstractBaseListActivity.this instanceof HomePageActivity) {
							mDontShowWifiDialog = true;
						}
						if (fromMenu) {
							contextDialog.dismiss();
						} else if (getListAdapter() instanceof FolderAndDocumentListAdapter) {
							((FolderAndDocumentListAdapter) getListAdapter()).notifyDataSetChanged();
				        }
					}
				}).setCancelable(false).show();
			} else {
				handleRemoveFromOfflineTask(apiManager, selWorkspace);
			}
		}

		/**
		 * Unmarks the workspace, except force-pinned ones, which stay marked. It refreshes the
		 * drawer and the visible adapter, and calls removeFolderFromCache in a background task. An
		 * SDK error stops before any of the screen updates.
		 */
		private void handleRemoveFromOfflineTask(ValnoRoApiManager apiManager, WorkspaceInfoJson selWorkspace) {
			try {
				if (selWorkspace.getId().equals("-1")) {
					apiManager.getCacheOnlyApiClient().markExchangeFolderForOffline(true, true);
					refreshFileListInBackground();
				} else if (selWorkspace.getId().equals("-2")) {
					apiManager.getCacheOnlyApiClient().markExchangeFolderForOffline(false, true);
					refreshFileListInBackground();
				} else {
					if (! selWorkspace.isForcePin()) {
						apiManager.getCacheOnlyApiClient().markForCache(selWorkspace.getId(), null,null,true);
					}
				}
		    	getNavListAdapter().updateList(mUserDetails);
			} catch (ValnoroSDKException e) {
				WDLog.getLog().printStackTrace(e);
				return;
			}



			boolean inFolderView = this instanceof FolderAndDocumentListActivity;
			if (inFolderView) {
				((FolderAndDocumentListActivity)this).setFolderMarkedForOffline(false);
			}

			if(getListAdapter() instanceof WorkspaceListAdapter) {
				((WorkspaceListAdapter) getListAdapter()).setOffline(selWorkspace,null);
			} else if (getListAdapter() instanceof FolderAndDocumentListAdapter) {
				((FolderAndDocumentListAdapter) getListAdapter()).setOffline(new WDWorkspace(selWorkspace), null);
			}
			if (inFolderView) {
				if (((FolderAndDocumentListActivity)this).isInFilteredList()) {
					((FolderAndDocumentListAdapter) getListAdapter()).repopulate(((FolderAndDocumentListAdapter) getListAdapter()).refreshList(false).getItems());
				}
			} else  if (this instanceof HomePageActivity) {
				((HomePageActivity) this).updateList(true);
			}

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					backgroundUpdateManager.removeFolderFromCache(selWorkspace.getId(), null);
					return null;
				}
			}.execute();
		}

	/**
	 * The repository GUID comes from the drawer's selected item. isGems is true only for
	 * GEMS_SHAREPOINT and GEMS_CIFS repositories. The workspace must carry external site data.
	 */
	private void reconnectExternalWorkspace(WorkspaceInfoJson selWorkspace) {
	    if (mUserDetails == null) {
		mUserDetails = (UserDataJson)getIntent().getExtras().getSerializable("user_detail");
	    }
	    NavigationListAdapter navListAdapter = getNavListAdapter();
	    String extRepoGUID = ValnoroSdkCmis.getExternalUuid(navListAdapter.getItemSelected().getDisplayName());
	    boolean isGems = (selWorkspace.getExternalIdentifier() != null) && (selWorkspace.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT || selWorkspace.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CIFS);
	    NewWorkspaceExtActivity.startReconnectWorkspaceExt(AbstractBaseListActivity.this, mUserDetails, extRepoGUID, selWorkspace.getExternalSiteDataJson().getName(),
		    selWorkspace.getUuid(), selWorkspace.getExternalSiteDataJson().getUserName(), isGems);
	}

	/**
	 * The confirmation wording depends on the workspace: delete for ordinary ones, disconnect for
	 * CMIS ones, and a separate text for those that IManageUtil.isImanage accepts.
	 */
	private void handleDeleteWorkspaceOperation(WorkspaceInfoJson selWorkspace) {
	    String confirmationMessage = getString(R.string.confirm_workspace_deletion_message, selWorkspace.getName());
	    String confirmTitle = getString(R.string.confirm_deletion_title);
	    String btnTitle = getString(R.string.delete);
	    if (ValnoroSdkCmis.isWorkspaceCmis(selWorkspace.getId())) {
		confirmationMessage = getString(R.string.confirm_workspace_disconnect_message, selWorkspace.getName());
		confirmTitle = getString(R.string.confirm_disconnect_title);
		btnTitle = getString(R.string.disconnect);
		if (IManageUtil.isImanage(selWorkspace.getId())) {
			confirmationMessage = getString(R.string.confirm_workspace_disconnect_message_imanage, selWorkspace.getName());
			confirmTitle = getString(R.string.confirm_disconnect_title_imanage, selWorkspace.getName());
			btnTitle = getString(R.string.ok);
		}
	    }
	    new AlertDialog.Builder(AbstractBaseListActivity.this).setMessage(confirmationMessage).setTitle(confirmTitle
	    		).setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteWorkspaceTask(selWorkspace).execute();
			}
		}).setNegativeButton(getString(R.string.cancel), null).setCancelable(false).show();
	}

	/**
	 * Servers with PERMISSION_ADD_SINGLE_USER go through ShareWorkspaceWithRolesTask. Others open
	 * ShareWorkspaceActivity with the room id, the name, the account and the exchange policy.
	 */
	private void startShareWorkspaceActivity(Activity activity, WorkspaceInfoJson selWorkspace, Account activeAccount, UserDataJson userDetails) {
	    Intent i = new Intent(this, ShareWorkspaceActivity.class);
	    if (ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER) != null) {
		new ShareWorkspaceWithRolesTask(selWorkspace, null, userDetails, this, activeAccount).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    } else {
		i.putExtra("ROOM_ID", selWorkspace.getId());
		i.putExtra("WORKSPACE_NAME", selWorkspace.getName());
		i.putExtra("activeAccount", activeAccount);
		i.putExtra("EXCHANGES_POLICY", userDetails.getAbilities().getExchangesPolicy());
		activity.startActivityForResult(i, ShareWorkspaceActivity.SHARE_WORKSPACE_ACTIVITY_RESULT);
	    }
	}

	/**
	 * The workspace id is passed as an Integer here and in startWorkspaceInfoActivity, but as a
	 * String to SendMessageActivity.
	 */
	private void startWorkspacePermissionsActivity(Activity activity, WorkspaceInfoJson selWorkspace) {
	    Intent i = new Intent(this, ListPermittedGroupsActivity.class);
	    i.putExtra("workspace", Integer.valueOf(selWorkspace.getId()));
	    i.putExtra("title", selWorkspace.getName());
	    i.putExtra("account", getValnoRoAPIClient().getAccount());

	    startActivity(i);
	}

	private void startSendMessegeActivity(WorkspaceInfoJson selWorkspace) {
	    Intent i = new Intent(this, SendMessageActivity.class);
	    i.putExtra("workspace", selWorkspace.getId());
	    startActivity(i);
	}

	private void startWorkspaceInfoActivity(Activity activity, WorkspaceInfoJson selWorkspace) {
	    Intent i = new Intent(this, InfoActivity.class);
	    i.putExtra("workspace", Integer.valueOf(selWorkspace.getId()));
	    i.putExtra("title", selWorkspace.getName());
	    i.putExtra("account", getValnoRoAPIClient().getAccount());

	    startActivity(i);
	}

	public void setSelectAllPressed(boolean isSelectedPressed) {
	    this.mSelectAllPressed = isSelectedPressed;
	}

	public boolean getSelectAllPressed () {
	    return mSelectAllPressed;
	}

	/**
	 * Shows the note under the notify switch only where read confirmation is required, and the
	 * workspace list always hides it. The requirement is read once from a folder list and cached.
	 * The text depends on whether members will be notified.
	 */
	private void prepareNotifyUsersNote() {
		if (this instanceof WorkspaceListActivity) {
			findViewById(R.id.upload_notify_note).setVisibility(View.GONE);
		} else {
			if (mdoesRequireReadConfirmation == null && this instanceof FolderAndDocumentListActivity) {
				mdoesRequireReadConfirmation = ((FolderAndDocumentListActivity) this).doesRequireReadConfirmation();
			}
			if (mdoesRequireReadConfirmation != null && mdoesRequireReadConfirmation) {
					findViewById(R.id.upload_notify_note).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.upload_notify_note)).setText(getString(mbNotifyMembersOfWorkspace ? R.string.upload_files_notify_note : R.string.upload_files_notify_recommended_note));
			} else {
				findViewById(R.id.upload_notify_note).setVisibility(View.GONE);
			}
		}
    	}
	
	
	/**
	 * Stars or unstars a workspace optimistically, so the row changes before the server call. The
	 * web call is followed by a workspace-info read through the synced cache client. A failure is
	 * only logged, and the flag set in onPreExecute stays. The list is then refreshed by screen
	 * type, and any other screen is treated as a folder list.
	 */
	public void handleAddFavorites(ValnoRoApiManager apiManager, final WorkspaceInfoJson selWorkspace, final boolean star) {
		new AsyncTask<Void, Void, Void>() {
		    @Override
		    protected void onPreExecute() {
			super.onPreExecute();
			selWorkspace.setStarred(star);
			if (getListAdapter() instanceof WorkspaceListAdapter) {
			    ((WorkspaceListAdapter) getListAdapter()).notifyDataSetChanged();
			}
		    }

		    @Override
		    protected Void doInBackground(Void... nonMused) {
			try {
			    MarkItemsStarredJson markItemsStarredQ = new MarkItemsStarredJson();
			    Set<String> hashSet = new HashSet<String>();
			    hashSet.add(selWorkspace.getUuid());
			    markItemsStarredQ.setWorkspaceGuids(hashSet);
			    markItemsStarredQ.setValue(star);
			    apiManager.getWebOnlyApiClient().markItemsStarred(markItemsStarredQ);
			    apiManager.getSyncedCacheApiClient().getWorkspaceInfo(selWorkspace.getId());
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
			return null;
		    }
		    @Override
		    protected void onPostExecute(Void unused) {
			if (getListAdapter() instanceof WorkspaceListAdapter) {
			    ((WorkspaceListAdapter) getListAdapter()).updateList(false);
			} else if (AbstractBaseListActivity.this instanceof HomePageActivity){
				((HomePageActivity)AbstractBaseListActivity.this).updateList(true);
			} else {
			    FolderAndDocumentList  list = ((FolderAndDocumentListAdapter) getListAdapter()).refreshList(false);
			    List<FolderOrDocument> newList = list != null ? list.getItems() : new ArrayList<FolderOrDocument>();
			    ((FolderAndDocumentListAdapter) getListAdapter()).repopulate(newList);                    
			}

		    }

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }

	/**
	 * First stores the new setting in the workspace's map under "enabledWorkspaceNotifications",
	 * creating the map if needed. It then sends the setting for that workspace alone and reads the
	 * workspace info again.
	 */
	public void handleNotifications(ValnoRoApiManager apiManager, final WorkspaceInfoJson selWorkspace, final boolean onOff) {
		new AsyncTask<Void, Void, Void>() {
		    @Override
		    protected void onPreExecute() {
				super.onPreExecute();
				Map mapObj = selWorkspace.getMap();
				if (mapObj == null) {
					mapObj = new HashMap<>();
					selWorkspace.setMap(mapObj);
				}
				mapObj.put("enabledWorkspaceNotifications", onOff);
		    }

		    @Override
		    protected Void doInBackground(Void... nonMused) {
				try {
				    UserWorkspaceNotificationsSettingsJson singleWorkspaceNotification = new UserWorkspaceNotificationsSettingsJson();
				    singleWorkspaceNotification.setNotificationsEnabled(onOff);
				    singleWorkspaceNotification.setWorkspaceUuid(selWorkspace.getUuid());
				    Set<UserWorkspaceNotificationsSettingsJson> workspacesList = new HashSet<>();
				    workspacesList.add(singleWorkspaceNotification);
				    ListUserWorkspaceNotificationsSettingsJson modifiedWorkspaceJson = new ListUserWorkspaceNotificationsSettingsJson();
				    modifiedWorkspaceJson.setUserWorkspaceNotificationsSettings(workspacesList);
				    apiManager.getWebOnlyApiClient().setUserWorkspaceNotificationSettings(modifiedWorkspaceJson);
				    apiManager.getSyncedCacheApiClient().getWorkspaceInfo(selWorkspace.getId());
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
				return null;
		    }
		    @Override
		    protected void onPostExecute(Void unused) {
				if (getListAdapter() instanceof WorkspaceListAdapter) {
				    ((WorkspaceListAdapter) getListAdapter()).updateList(false);
				} else if (AbstractBaseListActivity.this instanceof HomePageActivity){
					((HomePageActivity) AbstractBaseListActivity.this).updateList(true);
				} else if (AbstractBaseListActivity.this instanceof SharedWithMeListActivity) {
					((SharedWithMeListActivity)AbstractBaseListActivity.this).onRefresh();
				} else {
				    FolderAndDocumentList  list = ((FolderAndDocumentListAdapter) getListAdapter()).refreshList(false);
				    List<FolderOrDocument> newList = list != null ? list.getItems() : new ArrayList<FolderOrDocument>();
				    ((FolderAndDocumentListAdapter) getListAdapter()).repopulate(newList);
				}
		    }

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Marks the workspace for offline use in every case. When data transfer is restricted, a
	 * dialog follows. If the OS restricts background data and the Wi-Fi-only preference (default
	 * true) is on, the dialog only says to wait. Otherwise it offers a transfer button that calls
	 * forceUpdateNoWifi(true).
	 */
	public void handleSaveOperationWiFiDialogIfNeeded(ValnoRoApiManager apiManager, boolean wasChecked, WorkspaceInfoJson selWorkspace) {
        if (ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
            handleSaveForOffline(apiManager, wasChecked, selWorkspace);

            SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(AbstractBaseListActivity.this);
            boolean downloadOverWifiOnly = prefs.getBoolean("download_only_via_wifi", Boolean.TRUE);

            boolean osAlsoRestricts = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(AbstractBaseListActivity.this);

            CharSequence html = getText(R.string.no_wifi_dialog_text);
            AlertDialog.Builder dlg = new AlertDialog.Builder(AbstractBaseListActivity.this).setTitle(getString(R.string.no_wifi_dialog_title)).setMessage(html);

            if (osAlsoRestricts && downloadOverWifiOnly)
                dlg.setMessage(getText(R.string.no_wifi_wait_only_dialog_text));
            else
                dlg.setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    backgroundUpdateManager.forceUpdateNoWifi(true);
                }
            });
            dlg.setCancelable(false);
            dlg.setNegativeButton(getString(R.string.button_wait), null);
            dlg.show();
        } else {
            handleSaveForOffline(apiManager, wasChecked, selWorkspace);
        }
    }


    /**
     * Any adapter that is not a WDBaseListAdapter is taken to be a FolderAndDocumentListAdapter.
     */
    private Dialog getContextMenuDialog() {
		if (getListAdapter() instanceof WDBaseListAdapter) {
			return ((WDBaseListAdapter)getListAdapter()).getContextMenuDialog();
		} else {
			return ((FolderAndDocumentListAdapter)getListAdapter()).getContextMenuDialog();
		}
    }


	public BackgroundUpdateManager getBackgroundUpdateManager() {
		return backgroundUpdateManager;
	}

    /**
     * Reads the user, workspace, parent folder and document again and asks isActionAllowed about
     * EDITSMARTOFFICE. A false answer, including one caused by any exception, shows the
     * permission-lost dialog.
     */
    protected void checkPermissionsAfterOfficeOnLine(FolderOrDocument document) {
	new AsyncTask<Void, Void, Boolean>() {
	    @Override
	    protected Boolean doInBackground(Void... args) {
		try {
		    ValnoRoAPIClient apiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(AbstractBaseListActivity.this, getValnoRoAPIClient().getAccount());
		    ValnoRoComponentManager.getValnoRoApiManager(AbstractBaseListActivity.this, apiClient.getAccount());
		    UserDataJson userDetails = ValnoRoComponentManager.getValnoRoApiManager(AbstractBaseListActivity.this, apiClient.getAccount()).getSyncedCacheApiClient().getUserData(true, false, true, false, false);
		    WorkspaceInfoJson workspaceInfo = ValnoRoComponentManager.getValnoRoApiManager(AbstractBaseListActivity.this, apiClient.getAccount()).getSyncedCacheApiClient().getWorkspaceInfo(document.getRoom());
		    WDFolder parentFolder;
		    if (document.getParentFolderId() != null) {
			FolderJson folderJson = ValnoRoComponentManager.getValnoRoApiManager(AbstractBaseListActivity.this, apiClient.getAccount()).getSyncedCacheApiClient().getFolder(document.getRoom(), document.getParentFolderId().toString());
			parentFolder = new WDFolder(folderJson);
		    } else {
			parentFolder = null;
		    }
		    DocumentJson documentInfo = ValnoRoComponentManager.getValnoRoApiManager(AbstractBaseListActivity.this, apiClient.getAccount()).getSyncedCacheApiClient().getDocumentInfo(document.getGuid());
		    FolderOrDocument currentDocument = new WDFile(documentInfo);
		    return FolderAndDocumentListActivity.isActionAllowed(AbstractBaseListActivity.this, getValnoRoAPIClient().getAccount(), userDetails,
			    currentDocument.getRoom(), currentDocument, ItemActionType.EDITSMARTOFFICE, workspaceInfo, parentFolder);
		} catch (ValnoroSDKException e) {
		    WDLog.getLog().printStackTrace(e);
		    return false;
		} catch (Exception e) {
		    return false;
		}
	    }

	    @Override
	    protected void onPostExecute(Boolean allowed) {
		if (allowed != null && ! allowed) {
		    try {
			new android.support.v7.app.AlertDialog.Builder(AbstractBaseListActivity.this)
				.setMessage(R.string.wopi_connection_lost_permission_error)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    }
			}).create().show();
		    } catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		    }
		}
	    }
	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs a workspace context-menu action. A CMIS workspace that IManageUtil.isImanage accepts is
     * first connected through createIManageWorkspaceFromContextMenu, which then repeats the same
     * action on the new workspace. Save offline only toggles the dialog's switch. Share links are
     * built from the last used server URL, with fixed paths for "-1" and "-2", the CMIS GUID for
     * CMIS workspaces, and the workspace and root folder UUIDs otherwise.
     */
    public static void workspaceContextMenuOnClick(AbstractBaseListActivity abl, Account activeAccount, int buttonId, WorkspaceInfoJson selectedWorkspace, Dialog contextMenuDialog, UserDataJson userDetails) {
    	if (ValnoroSdkCmis.isGuidCmis(selectedWorkspace.getUuid()) && IManageUtil.isImanage(selectedWorkspace.getId())) {
			createIManageWorkspaceFromContextMenu(selectedWorkspace, abl, activeAccount, buttonId, contextMenuDialog, userDetails);
    		return;
		}

		switch (buttonId) {
		    case R.id.rename_workspace_row_menu_button:
			new RenameDialog(abl, selectedWorkspace, activeAccount, null).show();
			break;
		    case R.id.permissions_workspace_row_menu_button:
			abl.startWorkspacePermissionsActivity(abl, selectedWorkspace);
			break;
		    case R.id.save_offline_workspace_row_menu_button:
			SwitchCompat swtcSaveForOfflineEntry = (SwitchCompat) contextMenuDialog.findViewById(R.id.save_offline_workspace_row_menu_button_switch);
			swtcSaveForOfflineEntry.toggle();
			break;
		    case R.id.info_workspace_row_menu_button:
			abl.startWorkspaceInfoActivity(abl, selectedWorkspace);
			break;
		    case R.id.send_message_row_menu_button:
			abl.startSendMessegeActivity(selectedWorkspace);
			break;
		    case R.id.share_workspace_row_menu_button:
		    	if (! NetworkHelper.isDataNetworkAvailable(abl)) {
		    		new AlertDialog.Builder(abl).setNeutralButton(android.R.string.ok, null).setMessage(R.string.composer_error_network).create().show();
		    		break;
		    	}
			abl.startShareWorkspaceActivity(abl, selectedWorkspace, activeAccount, userDetails);
			break;
                case R.id.share_link_fod_row_menu_button:
                    String serverLink = ValnoroSDKUtils.getSharedPreferences(abl).getString("last_used_server_url", "");
                    if (selectedWorkspace.getId().equals("-1")) {
			abl.openShareLink(serverLink + "/ngdox/exchange/inbox/");
                    } else if (selectedWorkspace.getId().equals("-2")) {
			abl.openShareLink(serverLink + "/ngdox/exchange/sent/");
                    } else{
                        if (ValnoroSdkCmis.isWorkspaceCmis(selectedWorkspace.getId()))
                            if (IManageUtil.isImanage(selectedWorkspace.getId()))
					abl.openShareLink(serverLink + "/ngdox/iManage/workspace/" + ValnoroSdkCmis.getWorkspaceCmisGuid(selectedWorkspace.getId()) + "/");
                            else
					abl.openShareLink(serverLink + "/ngdox/transient/workspace/" + ValnoroSdkCmis.getWorkspaceCmisGuid(selectedWorkspace.getId()) + "/");
                        else
				abl.openShareLink(serverLink + "/ngdox/workspaces/" + selectedWorkspace.getUuid() + "/" + selectedWorkspace.getRootFolderUuid());
                    }
                    break;
					case R.id.delete_workspace_row_menu_button:
			abl.handleDeleteWorkspaceOperation(selectedWorkspace);
			break;
					case R.id.reconnect_external_repository_menu_button:
			abl.reconnectExternalWorkspace(selectedWorkspace);
			break;
		    default:
			break;
		}
    }

	/**
	 * Creates a transient workspace on the server for the path and repository derived from the
	 * selected workspace's GUID. On success it reads the new workspace info, deletes the old entry
	 * from the cache, updates the stored workspace list, and replays the original action on the
	 * new workspace before refreshing the list. A duplicate name or an invalid folder name gets
	 * its own message; anything else shows the unable-to-connect text.
	 */
	private static void createIManageWorkspaceFromContextMenu(WorkspaceInfoJson selectedWorkspace, AbstractBaseListActivity abl, Account activeAccount, int buttonId, Dialog contextMenuDialog, UserDataJson userDetails) {
		AsyncTask<Void, Void, ResultCode> at = new AsyncTask<Void, Void, ResultCode>() {
			ProgressDialog spinner;
			WorkspaceInfoJson newWorkspaceInfo = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				spinner = new ProgressDialog(abl);
				spinner.setTitle(abl.getResources().getString(R.string.connecting_to_matter));
				spinner.setMessage(abl.getResources().getString(R.string.please_wait));
				spinner.setCancelable(false);
				spinner.show();
			}

			@Override
			protected ResultCode doInBackground(Void... params) {
				ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(abl, activeAccount);
				try {
					CreateTransientWorkspaceJson createQ = new CreateTransientWorkspaceJson();
					createQ.setDescription(selectedWorkspace.getDescription());
					String externalRepositoryGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(selectedWorkspace.getUuid());
					createQ.setExternalRepositoryGuid(externalRepositoryGuid);
					String path = ValnoroSdkCmis.getPathFromGuid(selectedWorkspace.getUuid());
					createQ.setPath(path);
					createQ.setName(selectedWorkspace.getName());
					// A null result from createRoom falls through to UNKNOWN.
					RoomJson res = apiManager.getWebOnlyApiClient().createRoom(createQ);
					if (res != null) {
						newWorkspaceInfo = apiManager.getSyncedCacheApiClient().getWorkspaceInfo(res.getId());
						DeleteRoomJson deleteRoomQ = new DeleteRoomJson();
						deleteRoomQ.setRoomId(Integer.valueOf(selectedWorkspace.getId()));
						apiManager.getCacheOnlyApiClient().deleteRoom(deleteRoomQ);
						ValnoroUtils.updateWorkspacesInSingleton(abl, activeAccount);
						return ResultCode.SUCCESS;
					}
				} catch (ValnoroSDKException e) {
					// Only these two server error codes get their own result; other SDK errors are
					// logged and reported as UNKNOWN.
					if (e.getErrorCode() == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST) {
						return ResultCode.ROOM_NAME_ALREADY_EXISTS;
					} else if (e.getErrorCode() == ErrorCodes.NEW_API_FOLDER_NAME_INVALID) {
						return ResultCode.INVALID_FOLDER_NAME;
					} else {
						WDLog.getLog().printStackTrace(e);
					}
				} catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

				return ResultCode.UNKNOWN;
			}

			@Override
			protected void onPostExecute(ResultCode resultCode) {
				spinner.dismiss();
				if (resultCode == ResultCode.SUCCESS) {
					AbstractBaseListActivity.workspaceContextMenuOnClick(abl, activeAccount, buttonId, newWorkspaceInfo, contextMenuDialog, userDetails);
					if (abl instanceof HomePageActivity) {
						((HomePageActivity)abl).updateList(true);
					} else if (abl instanceof WorkspaceListActivity) {
						abl.refreshContent();
					}
				} else {
					int errorId = resultCode == ResultCode.ROOM_NAME_ALREADY_EXISTS && IManageUtil.isImanage(selectedWorkspace.getId()) ? R.string.imanage_room_name_already_exists_error_msg : resultCode == ResultCode.INVALID_FOLDER_NAME && IManageUtil.isImanage(selectedWorkspace.getId()) ? R.string.new_folder_error_invalid_folder_name : R.string.unable_to_connect;
					Toast.makeText(abl, errorId, Toast.LENGTH_LONG).show();
				}

			}
		};
		at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
