/*
 * Renames a workspace, a folder or a document from a rename dialog as a background progress task
 * and reports the outcome in that dialog. The constructor chosen fixes the mode: the first renames
 * a workspace, and the second renames the given folder or document. onPreExecute trims the name.
 * doInBackground checks the name, sends the rename request, refreshes the local cache and maps the
 * outcome to a ResultCode. onPostExecute uses getErrorMessage to test for success and then either
 * keeps the loading view for CMIS rooms or closes the dialog with a toast. mNewName, mRoomID and
 * mError are shared across these steps, and mRoomID can be filled in during doInBackground.
 */
package com.valnoro.android.async;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.SharedWithMeListActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.dialog.RenameDialog;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import com.valnoro.api.sdk.json.EditRoomJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.RenameFolderJson;
import com.valnoro.api.sdk.json.RoomJson;
import com.valnoro.api.sdk.json.UpdateDocumentJson;

import java.lang.ref.WeakReference;
import java.util.Map;

public class RenameTask extends BaseProgressTask {

	/**
	 * Trimmed in onPreExecute, then used in the request, in cache paths and in the name passed
	 * back to the list activities.
	 */
	private String mNewName;
	private Account mAccount;

	/**
	 * Set only when an SDK call in the main try block of doInBackground throws; its error code
	 * picks the failure ResultCode.
	 */
	private ValnoroSDKException mError = null;
	/**
	 * Only one of the three weak references is set per task, chosen by the activity's type.
	 * Holding them weakly lets the activity be collected while the task runs, so every get() may
	 * return null.
	 */
	private WeakReference<WorkspaceListActivity> mWorkspaceActivity;
	private WeakReference<SharedWithMeListActivity> mSharedWithMeAct;
	private WeakReference<FolderAndDocumentListActivity> mFolderAndDocAct;
	/**
	 * May be replaced in doInBackground by the file's room when a non-exchange document rename
	 * starts with a null room.
	 */
	private String mRoomID;
	private RenameDialog mDialog;
	/**
	 * True only for the first constructor; it selects the workspace branch in doInBackground and
	 * the workspace messages.
	 */
	private boolean mIsWorkspace;
	/**
	 * Stays null in workspace mode, and onPreExecute and onPostExecute use that null to skip CMIS
	 * handling.
	 */
	private FolderOrDocument mSelFolderOrDoc;
	private boolean mIsFolder;
	/**
	 * Exchange documents are renamed by GUID alone through renameDocumentExchange, with no room or
	 * location.
	 */
	private boolean mIsExchange;

	/**
	 * Workspace-mode constructor. Any activity that is neither a workspace nor a shared-with-me
	 * list is cast to FolderAndDocumentListActivity, so it must be one of the three types.
	 */
	public RenameTask(AbstractBaseListActivity act, String newName,
			Account account, String roomID, RenameDialog dialog) {
		super();

		if (act instanceof WorkspaceListActivity)
			mWorkspaceActivity = new WeakReference<WorkspaceListActivity>(
					(WorkspaceListActivity) act);
		else if (act instanceof SharedWithMeListActivity)
			mSharedWithMeAct = new WeakReference<SharedWithMeListActivity>(
					(SharedWithMeListActivity) act);
		else
			mFolderAndDocAct = new WeakReference<FolderAndDocumentListActivity>(
					(FolderAndDocumentListActivity) act);
		mRoomID = roomID;
		mNewName = newName;
		mAccount = account;
		mDialog = dialog;
		// mIsFolder keeps its default false and mSelFolderOrDoc stays null in this mode.
		mIsWorkspace = true;
	}

	/**
	 * Folder or document constructor. The selected item must be non-null, because isFolder() is
	 * called on it at once.
	 */
	public RenameTask(boolean isExchange,FolderAndDocumentListActivity act,
					  FolderOrDocument seltFoldaerOrDoc, String newName,
					  Account account, String roomID, RenameDialog dialog) {

		super();

		mFolderAndDocAct = new WeakReference<FolderAndDocumentListActivity>(act);
		mSelFolderOrDoc = seltFoldaerOrDoc;
		mNewName = newName;
		mAccount = account;
		this.mRoomID = roomID;
		mDialog = dialog;
		mIsFolder = mSelFolderOrDoc.isFolder();
		mIsWorkspace = false;
  	  	mIsExchange = isExchange;
	}

	protected void onPreExecute() {
		super.onPreExecute();

		// Resolves the context from the first non-null reference. It can be null if the activity
		// has already been collected.
		Context act = (Context) (mWorkspaceActivity != null ? mWorkspaceActivity
				: (mFolderAndDocAct != null ? mFolderAndDocAct
						: mSharedWithMeAct)).get();

		// Only in folder or document mode, when a data network is available and the item's room is
		// a CMIS workspace, are both dialog buttons hidden while the rename runs.
		if (NetworkHelper.isDataNetworkAvailable(act) && mSelFolderOrDoc != null){
			if(ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom())){
				getNegetiveButton().setVisibility(View.GONE);
				getPositiveButton().setVisibility(View.GONE);
			}
		}
		// Trimming here, before doInBackground, makes validation and the request use the same
		// name; " Report " becomes "Report".
		if (mNewName != null){
			mNewName = mNewName.trim();
		}
	};

	@Override
	protected ResultCode doInBackground(String... params) {

		// In workspace mode the first non-null reference is used; otherwise the folder/document
		// reference is tried, then shared-with-me. The result may be null if the activity was
		// collected.
		AbstractBaseListActivity act = (AbstractBaseListActivity) (mIsWorkspace ? (mWorkspaceActivity != null ? mWorkspaceActivity
				: (mFolderAndDocAct != null ? mFolderAndDocAct
						: mSharedWithMeAct))
				: (mFolderAndDocAct != null ? mFolderAndDocAct
						: mSharedWithMeAct)).get();

		ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(
				act, mAccount);
		RoomJson workroom = null;
		String result = null;
		try {
			if (mIsWorkspace) {
				if(ValnoroUtils.nameContainsSpecialCharacters(mNewName)){
					return ResultCode.INVALID_WORKSPACE_NAME_SPECIAL_CHARACTERS;
				}
				String workspaceName = mNewName;
				 EditRoomJson editRoomJson = new EditRoomJson();
				 editRoomJson.setName(workspaceName);
				 // When the server reports no permission-templates value, both personal flags are
				 // set to null.
				 if(ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TEMPLATES) == null){
					 editRoomJson.setIsPersonal(null);
					 editRoomJson.setShouldUpdatePersonal(null);
				 }
				// Starts from the raw room ID and switches to the CMIS workspace UUID when the
				// lookup succeeds. A failed lookup is only logged, so the raw ID is sent instead.
				String roomUuid = mRoomID;
				try{
					 roomUuid = ValnoroSdkCmis.getWorkspace(mRoomID).getUuid();
				 } catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				 }
				 // In workspace mode success is judged only by a non-null returned room, not by
				 // the result string.
				 workroom = api.getSyncedCacheApiClient().editRoom(roomUuid, editRoomJson);
			} else {
				if (mIsFolder) {
					if(ValnoroUtils.nameContainsSpecialCharacters(mNewName)){
						return ResultCode.INVALID_FOLDER_NAME_SPECIAL_CHARACTERS;
					}
					RenameFolderJson renameFolderJson = new RenameFolderJson();
					// The device type is the enum constant named by API_APP_NAME. A name with no
					// matching constant makes valueOf throw IllegalArgumentException, which the
					// catch below turns into NETWORK_ERROR.
					renameFolderJson.setDeviceType(DeviceType
							.valueOf(ServerDependentValues
									.getValue(ServerDependentValues.Value.API_APP_NAME)));
					renameFolderJson.setNewFolderName(mNewName);
					// The folder is sent by GUID when the server supports folder GUIDs and the
					// GUID is not a CMIS one; otherwise it is sent by numeric id.
					if (ServerDependentValues
							.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !ValnoroSdkCmis.isGuidCmis(mSelFolderOrDoc.getGuid())){
						renameFolderJson.setFolderGuid(mSelFolderOrDoc.getGuid());
					} else {
						renameFolderJson.setFolderId(mSelFolderOrDoc.getId());
					}
					String workspaceIdOrGuid = mSelFolderOrDoc.getCmisFolder();
					// For iManage rooms the folder's full path becomes the location, and the GUID
					// is set even if the id was chosen above.
					if(IManageUtil.isImanage(mRoomID)){
						workspaceIdOrGuid = ((WDFolder)mSelFolderOrDoc).getFolderJson().getFullPath();
						renameFolderJson.setFolderGuid(mSelFolderOrDoc.getGuid());
					}
					result = api
							.getWebOnlyApiClient()
							.renameFolder(
                                    mRoomID,
                                    renameFolderJson,workspaceIdOrGuid);

	                // Cache refresh after the rename; SDK failures here are only logged, so they
	                // never change the rename's result.
	                try {
	                    GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
	                    getFolderInfoJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(mRoomID));
	                    getFolderInfoJson.setRoomId(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(mRoomID)));
	                    getFolderInfoJson.setFolderId(mSelFolderOrDoc.getId());

	                    // For non-iManage CMIS rooms the lookup targets the new path, built as the
	                    // old parent path plus "/" plus the new name: "/a/b" renamed to "C" gives
	                    // "/a/C", and "/b" gives "/C". The old cached folder entry is then
	                    // deleted.
	                    if (ValnoroSdkCmis.isWorkspaceCmis(mRoomID) && !IManageUtil.isImanage(mRoomID)) {
	                            getFolderInfoJson.setRoomGuid(mRoomID);
	                            getFolderInfoJson.setPath((mSelFolderOrDoc.getCmisFolder() != null && mSelFolderOrDoc.getCmisFolder().lastIndexOf("/") > 0 ? mSelFolderOrDoc.getCmisFolder().substring(0, mSelFolderOrDoc.getCmisFolder().lastIndexOf("/")) : "") + "/" + mNewName);
	                            DeleteFolderJson mDeleteFolderJson = new DeleteFolderJson();
	                            mDeleteFolderJson.setFolderId(mSelFolderOrDoc.getId());
	                            api.getCacheOnlyApiClient().deleteFolder(ValnoroSdkCmis.getWorkspaceCmisId(mSelFolderOrDoc.getRoom()), mDeleteFolderJson);
	                    }
	                    // Relists the parent folder (first 100 entries by name) to resync the
	                    // cache, then reads the folder from the cache. If the folder is not found,
	                    // the original folder id is kept for updateLastUsage.
	                    if(ValnoroSdkCmis.isWorkspaceCmis(mRoomID)) {
	                        ListDocumentsVdrJson req = new ListDocumentsVdrJson();
	                        req.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
	                        req.setFolders(true);
	                        req.setPageSize(100);
	                        req.setPageNumber(0);
	                        req.setFolderId(mSelFolderOrDoc.getParentFolderId());
	                        // The parent path falls back to "/" when the old path is null or its
	                        // only slash is at index 0.
	                        req.setFolderPath(mSelFolderOrDoc.getCmisFolder() != null && mSelFolderOrDoc.getCmisFolder().lastIndexOf("/")>0 ? mSelFolderOrDoc.getCmisFolder().substring(0, mSelFolderOrDoc.getCmisFolder().lastIndexOf("/")) : "/");
	                        api.getSyncedCacheApiClient().listDocuments(mRoomID, req);
	                        FolderJson folder = api.getCacheOnlyApiClient().getFolderInfo(getFolderInfoJson);
	                        Integer folderId = getFolderInfoJson.getFolderId();
	                        if (folder != null)
	                            folderId = folder.getId();
	                        ValnoroUtils.updateLastUsage(api, null, mRoomID, folderId, folder == null ? null : new WDFolder(folder).getCmisFolder());
	                    }
					} catch (ValnoroSDKException e) {
						WDLog.getLog().printStackTrace(e);
					}
				} else {
					if(ValnoroUtils.nameContainsSpecialCharacters(mNewName)){
						return ResultCode.INVALID_FILE_NAME_SPECIAL_CHARACTERS;
					}
					UpdateDocumentJson renameDocumentJson = new UpdateDocumentJson();
					renameDocumentJson
							.setDeviceType(DeviceType
									.valueOf(ServerDependentValues
											.getValue(ServerDependentValues.Value.API_APP_NAME)));
					renameDocumentJson.setNewFileName(mNewName);
					if(mIsExchange){
                        result = api
                                .getWebOnlyApiClient()
                                .renameDocumentExchange(mSelFolderOrDoc.getGuid(), renameDocumentJson);
                    }else{
                        // The room is taken from the file when none was given; this cast assumes
                        // the item is a WDFile.
                        if(mRoomID == null)
                            mRoomID = ((WDFile)mSelFolderOrDoc).getRoom();
                        String workspaceIdOrGuid =  mSelFolderOrDoc.getCmisFolder();
                        // For iManage the location is the path of the file's folder UUID. If that
                        // is empty, it falls back to parentItemId from the raw document map, and a
                        // missing GUID is rebuilt as a transient GUID from the external id and the
                        // room.
                        if(IManageUtil.isImanage(mRoomID)){
                            workspaceIdOrGuid = ValnoroSdkCmis.getPathFromGuid(((WDFile)mSelFolderOrDoc).getDocumentJson().getFolderUuid());
                            if(TextUtils.isEmpty(workspaceIdOrGuid)) {
                                workspaceIdOrGuid = (String) ((Map) ((WDFile) mSelFolderOrDoc).getDocumentJson().getMap().get("map")).get("parentItemId");
                                String externalId =  ((WDFile) mSelFolderOrDoc).getDocumentJson().getExternalRepositoryData().getExternalIdentifier().getExternalId();
                                if(TextUtils.isEmpty(mSelFolderOrDoc.getGuid())) {
                                    mSelFolderOrDoc.setGuid(ValnoroSdkCmis.getTransientGuid(externalId, mRoomID));
                                }
                            }
                        }
                        result = api
                                .getWebOnlyApiClient()
                                .renameDocument(
                                        mRoomID,
                                        mSelFolderOrDoc.getGuid(),
                                        renameDocumentJson,workspaceIdOrGuid);
                    }
					// Refreshes the cached document info. For CMIS rooms the path is read from the
					// old GUID, so a new transient GUID is built for the renamed path:
					// "/docs/old.txt" renamed to "new.txt" gives "/docs/new.txt", and a root-level
					// "/old.txt" gives "/new.txt".
					try {
						String guid = mSelFolderOrDoc.getGuid();
						if (ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom())) {
							String path = ValnoroSdkCmis.getPathFromGuid(guid);
							if (path != null && path.lastIndexOf("/") >= 0) {
								String folderPath = path.substring(0,
										path.lastIndexOf("/"));
								String newPath = folderPath + "/" + mNewName;
								guid = ValnoroSdkCmis.getTransientGuid(newPath,
										ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(guid));
							}
						}
						api.getSyncedCacheApiClient().getDocumentInfo(guid);
					} catch (ValnoroSDKException e) {
						WDLog.getLog().printStackTrace(e);
					}

				}
			}
		} catch (ValnoroSDKException error) {
			// The error is stored rather than returned, so control falls through to the code
			// mapping below.
			WDLog.getLog().printStackTrace(error);
			mError = error;

		} catch(IllegalArgumentException e)
        {
            // Returns NETWORK_ERROR at once, skipping the mapping.
            return ResultCode.NETWORK_ERROR;
        }

		// -1 means no SDK error. Success is a non-null room in workspace mode, or otherwise the
		// result string "success". Known error codes map to specific results; several, including
		// UNEXPECTED_ERROR, map to INVALID_FOLDER_NAME even for documents, and anything unmatched
		// becomes NETWORK_ERROR.
		int code = -1;
		if (mError != null)
			code = mError.getErrorCode();
		if (mIsWorkspace && workroom != null)
			return ResultCode.SUCCESS;
		else if ("success".equals(result))
			return ResultCode.SUCCESS;
		else if (code == ErrorCodes.NEW_API_UNPERMITTED_USER)
			return ResultCode.UNPERMITTED_USER_FOR_WORKSPACE;
		else if (code == ErrorCodes.NEW_API_FOLDER_ALREADY_EXISTS)
			return ResultCode.FOLDER_ALREADY_EXISTS;
		else if (code == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST)
			return ResultCode.ROOM_NAME_ALREADY_EXISTS;
		else if (code == ErrorCodes.NEW_API_FOLDER_NAME_INVALID || code == ErrorCodes.NEW_API_BAD_FOLDER_NAME || code == ErrorCodes.UNEXPECTED_ERROR || code == ErrorCodes.TRANSIENT_WORKSPACE_UNEXPECTED_ERROR || code == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH)
			return ResultCode.INVALID_FOLDER_NAME;
		else if (code == ErrorCodes.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR)
			return ResultCode.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR;
		else if (code == ErrorCodes.NEW_API_DOCUMENT_NAME_ALREADY_EXIST)
			return ResultCode.DOCUMENT_ALREADY_EXISTS;
		else if (code == ErrorCodes.TRANSIENT_WORKSPACE_ACTION_NOT_ALLOWED) {
			// The same error code is reported as "action not allowed" for Dropbox rooms and as
			// missing permissions elsewhere.
			if (ValnoroSdkCmis.isDropbox(mRoomID)) {
				return ResultCode.EXTERNAL_REPOSITORY_ACTION_NOT_ALLOWED;
			} else {
				return ResultCode.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS;
			}
		} else if (code == ErrorCodes.USER_NOT_ROOM_ADMIN){
			return ResultCode.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS;
        }
        else if(code == ErrorCodes.DOCUMENT_NOT_FOUND)
        {
            return ResultCode.DOCUMENT_NOT_FOUND;
        }
		else
			return ResultCode.NETWORK_ERROR;
	}

	@Override
	protected View getContentView() {
		// The dialog's content view; keepTheLoadingScreen uses its parent to find the progress and
		// success views.
		return mDialog.findViewById(R.id.rlContentView);
	}

	@Override
	protected Button getNegetiveButton() {
		return mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	}

	@Override
	protected Button getPositiveButton() {
		return mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Override
	protected int getErrorMessage(ResultCode finalResult) {
		// SUCCESS returns -1, and onPostExecute relies on that value to detect success. Any code
		// not listed, such as NETWORK_ERROR, shows the generic communication error.
		switch (finalResult) {
		case UNPERMITTED_USER_FOR_WORKSPACE:
			return R.string.unpermitted_user_for_workspace;

		case FOLDER_ALREADY_EXISTS:
			return R.string.new_folder_error_name_already_exists;

		case ROOM_NAME_ALREADY_EXISTS:
			return R.string.new_workspace_error_name_already_exists_message;

		case INVALID_FOLDER_NAME:
			return R.string.new_folder_error_invalid_folder_name;

		case SUCCESS:
			return -1;

		case EXTERNAL_REPOSITORY_CREADETIALS_NOT_LOADED:
			return R.string.external_repository_creadetials_not_loaded;

		case EXTERNAL_REPOSITORY_USER_NOT_FOUND:
			return R.string.external_repository_user_not_found;

		case EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS:
			return R.string.external_repository_user_dont_have_permissions;

		case EXTERNAL_REPOSITORY_ACTION_NOT_ALLOWED:
			// This case shares its message string with DOCUMENT_ALREADY_EXISTS.
			return R.string.new_document_error_name_already_exists;

		case EXTERNAL_REPOSITORY_FILE_IS_CHECKED_OUT:
			return R.string.external_repository_file_is_checked_out;

		case EXTERNAL_REPOSITORY_NO_MAJOR_FILE_VERSION:
			return R.string.external_repository_no_major_file_version;

		case DOCUMENT_ALREADY_EXISTS:
			return R.string.new_document_error_name_already_exists;

		case INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR:
			// Picks the folder or the document wording from mIsFolder, which is false in workspace
			// mode.
			return mIsFolder ? R.string.external_repository_no_google_drive_permissions_update_folder
					: R.string.external_repository_no_google_drive_permissions_update;

		case INVALID_FILE_NAME_SPECIAL_CHARACTERS:
			return R.string.file_name_error_invalid_characters;

		case INVALID_FOLDER_NAME_SPECIAL_CHARACTERS:
			return R.string.folder_name_error_invalid_characters;

		case INVALID_WORKSPACE_NAME_SPECIAL_CHARACTERS:
			return R.string.workspace_name_error_invalid_characters;

        case DOCUMENT_NOT_FOUND:
            return R.string.document_not_found;

		default:
			return R.string.communication_error;
		}
	}

	@Override
	protected int getSuccessMessage() {
		// Besides picking the message, this passes the new name to whichever list activity is
		// still alive. Workspace mode with a workspace activity returns early; otherwise the
		// folder/document and shared-with-me activities are updated, and the folder or document
		// message is returned unless shared-with-me is in workspace mode.
		if (mIsWorkspace && mWorkspaceActivity != null) {
			WorkspaceListActivity act = mWorkspaceActivity.get();
			if (act != null)
				act.SetRenamedElement(mNewName);
			return R.string.rename_workspace_success_text;
		} else if (mFolderAndDocAct != null) {
			FolderAndDocumentListActivity act = mFolderAndDocAct.get();
			if (act != null)
				act.SetRenamedElement(mNewName);
		}
		if (mSharedWithMeAct != null) {
			SharedWithMeListActivity act = mSharedWithMeAct.get();
			if (act != null)
				act.SetRenamedElement(mNewName);
			if (mIsWorkspace)
				return R.string.rename_workspace_success_text;

		}
		return mIsFolder ? R.string.rename_folder_success_text
				: R.string.rename_document_success_text;
	}

	@Override
	protected void closeUIComponent() {
		mDialog.dismiss();
	}

	@Override
	protected boolean showsOwnSuccess() {
		// Returns true; onPostExecute in this class shows the success toast itself.
		return true;
	}

	@Override
	protected LayoutInflater getLayoutInflater() {
		// Follows the same reference order as getSuccessMessage and returns null whenever the
		// chosen activity was collected; the last step assumes the shared-with-me reference is
		// set.
		if (mIsWorkspace && mWorkspaceActivity != null) {
			WorkspaceListActivity act = mWorkspaceActivity.get();
			if (act != null)
				return act.getLayoutInflater();
			return null;
		} else if (mFolderAndDocAct != null) {
			FolderAndDocumentListActivity act = mFolderAndDocAct.get();
			if (act != null)
				return act.getLayoutInflater();
			return null;
		}
		// Reached only when neither earlier branch applies.
		SharedWithMeListActivity act = mSharedWithMeAct.get();
		if (act != null)
			return act.getLayoutInflater();
		return null;
	}

	@Override
	protected void resetNegativeOnClickListenet() {
		// Replaces the negative button's handler so it only dismisses the dialog.
		mDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

	}

	@Override
	protected int getLoadingMessage() {
		// Workspace mode always shows the workspace text; otherwise mIsFolder chooses between the
		// folder and document texts.
		if (mIsWorkspace)
			return R.string.rename_workspace_dialog_progress_message;
		else
			return mIsFolder ? R.string.rename_folder_dialog_progress_message
					: R.string.rename_document_dialog_progress_message;
	}

    @Override
	protected void onPostExecute(ResultCode finalResult) {
		super.onPostExecute(finalResult);

		// The dialog's handler, if any, gets an empty message 0 on success so that a refresh can
		// happen.
		Handler hand = mDialog.getHandlerToRefresh();
		if (getErrorMessage(finalResult) == -1) {

			if (hand != null)
				hand.sendEmptyMessage(0);
			Context baseAct = (Context) (mWorkspaceActivity != null ? mWorkspaceActivity
					: (mFolderAndDocAct != null ? mFolderAndDocAct
							: mSharedWithMeAct)).get();

			// For CMIS rooms with a network, the dialog stays open with the loading view and the
			// activities get the new name directly. Otherwise the dialog closes and
			// getSuccessMessage both supplies the toast text and updates the activities.
			if (NetworkHelper.isDataNetworkAvailable(baseAct) && mSelFolderOrDoc != null &&  ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom())) {

                keepTheLoadingScreen();
                if (mFolderAndDocAct != null) {
                    FolderAndDocumentListActivity act = mFolderAndDocAct
                            .get();
                    if (act != null)
                        act.SetRenamedElement(mNewName);
                }
                if (mSharedWithMeAct != null) {
                    SharedWithMeListActivity act = mSharedWithMeAct
                            .get();
                    if (act != null)
                        act.SetRenamedElement(mNewName);
                }

            } else {
                mDialog.dismiss();
                Toast.makeText(baseAct, getSuccessMessage(), Toast.LENGTH_LONG)
                        .show();
            }
		} else {
			// On failure the negative button is shown again so the dialog can be closed; the
			// positive button is left as it is.
			getNegetiveButton().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides both buttons and shows the progress view inside the dialog. The container is the
	 * content view's parent, or its grandparent when the content sits inside a ScrollView.
	 */
	private void keepTheLoadingScreen() {
		getNegetiveButton().setVisibility(View.GONE);
		getPositiveButton().setVisibility(View.GONE);
		View contentView = getContentView();
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if(contentView.getParent() instanceof ScrollView){
			parent = (ViewGroup) contentView.getParent().getParent();
		}
		// Any exception here, such as tvSuccess being missing from the container, is silently
		// ignored, so the loading view is shown as far as it can be.
		try {
			View progress = parent.findViewById(R.id.llProgress);
			if(progress != null){
				progress.setVisibility(View.VISIBLE);
			}
			parent.findViewById(R.id.tvSuccess)
					.setVisibility(View.GONE);
		}catch (Exception e){

		}
	}
}
