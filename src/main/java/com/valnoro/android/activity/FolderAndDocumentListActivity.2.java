package com.valnoro.android.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * List screen for one workspace folder, a fixed view (inbox, sent, offline, favorites, recent,
 * pending acknowledgement) or search results. It can also open a document reached through a link.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity
		implements ContentRefreshListener, AbsListView.OnScrollListener,
		GDStateListener, WifiReceiver.WifiStateReceiverListener {

	private FolderAndDocumentListAdapter mAdapter;

	/**
	 * true if the folder is marked for offline
	 */
	private boolean mFolderMarkedForOffline;

	private String mWorkspace;

	private String mFolder;

	private String mFilePath;

	/**
	 * the user's dropbox folder, if any
	 */
	private String mDropboxUserFolder;

	private String mTitle;

	private String mWorkspaceFolder;

	private String mFolderCapabilities;

	private String mCmisPath;

	private WorkspaceInfoJson mWorkspaceInfo;

	protected boolean mDownloadAlertDialogStatus;

	private UserDataJson mInitUpdatedUserDetails = null;

	private Context mContext;

	private Sort mSort = Sort.BY_NAME;

	private boolean isLaunchedFromUri = false;

	private boolean fromHomePage;

	private boolean mForceRefresh = false;

	private DocumentLinkHandler.LinkAction mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;

	/* set when the activity is left through the back path */
	private boolean activityFinished = false;

	private String mConnectorUuid;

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
			if(errorCode == 10608){
				mTitle = mWorkspaceInfo.getName();
				CommonExceptionHandler.handleError(this, ResultCode.FOLDER_NOT_FOUND, null, false);
			}
			if (mTitle == null && ((mFolder == null) || mFolder != null && mFolder.equals("/")) && mCmisPath == null) {

                mTitle = mWorkspaceInfo.getName();
            }
			try {
				/*
				 * mFolder holds only the path below the workspace, so the
				 * workspace CMIS path is prepended to get the full path.
				 */
				if (mFolder != null && !mFolder.equals("/") && mCmisPath == null) {
					String cmisSync = ValnoroSdkCmis.getWorkspaceCmisPath(mWorkspace);
					// Adds a "/" only when neither side has one, e.g. "/ws" + "a" gives "/ws/a",
					// while "/ws/" + "a" gives "/ws/a".
					if(cmisSync.lastIndexOf("/") == cmisSync.length()-1 || mFolder.indexOf("/") == 0) {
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
                    if (e.getErrorCode() == 354) {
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
				if (e.getErrorCode() == 351) {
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

}
