/*
 * Background task that creates a folder in a workspace from the new-folder dialog and turns the
 * outcome into a ResultCode, whose message text comes from the BaseProgressTask hooks overridden
 * below. doInBackground first rejects a name that is already in the activity's adapter list or
 * that contains special characters. For CMIS workspaces it then creates the folder through the
 * web-only client and refreshes the cache; for other workspaces it creates it directly through the
 * synced cache client. After success it records recent usage and calls CacheNow on the activity.
 * The activity is held only weakly, so each hook reads it again and skips its work when it is
 * gone; closeUIComponent dismisses the dialog and reloads the adapter's list on a second
 * AsyncTask.
 */
package com.valnoro.android.async;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.dialog.NewFolderDialog;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewFolderTask extends BaseProgressTask
{
	/**
	 * Weak so that a running task does not keep the activity alive; get() may return null at any
	 * later point, which is why the methods check it before use.
	 */
	private WeakReference<FolderAndDocumentListActivity> mFolderAndDocAct;
	private Account	mAccount;
	private String mRoomID;
	private CreateFolderJson mCreateFolderJSon;
	private NewFolderDialog mDialog;
	/**
	 * Set only by the ValnoroSDKException handler in doInBackground and read right after the try
	 * block, where its error code picks the ResultCode to return.
	 */
	private ValnoroSDKException mError = null;
	private String mNewName;
	
	public NewFolderTask(
			FolderAndDocumentListActivity folderAct,
			Account account,
			String roomID,
			CreateFolderJson json,
			NewFolderDialog	dialog,
			String newName)
	{
		super(dialog);
		mFolderAndDocAct = new WeakReference<FolderAndDocumentListActivity>(folderAct);
		mAccount = account;
		mRoomID = roomID;
		mCreateFolderJSon = json;
		mDialog = dialog;
		mNewName = newName;
	}
	
	@Override
	protected ResultCode doInBackground(String... params)
	{

		ValnoRoApiManager wdm = ValnoRoComponentManager.getValnoRoApiManager(mFolderAndDocAct.get(), mAccount);
		FolderJson fJ = null;
		try
		{
            FolderAndDocumentListActivity folderAct = mFolderAndDocAct.get();
            // A duplicate in the list currently shown is raised as an SDK exception with
            // NEW_API_FOLDER_ALREADY_EXISTS, so it passes through the same catch and switch as a
            // duplicate reported by the server and ends as FOLDER_ALREADY_EXISTS.
            if(folderAct != null && folderAct.getAdapter().isNameAlreadyInList(mNewName)){
                throw new ValnoroSDKException(ResultCode.FOLDER_ALREADY_EXISTS.name(), "", ErrorCodes.NEW_API_FOLDER_ALREADY_EXISTS);
            }
			// Returned directly, before any network call, so no server request is made for such a
			// name.
			if(ValnoroUtils.nameContainsSpecialCharacters(mNewName)){
				return ResultCode.INVALID_FOLDER_NAME_SPECIAL_CHARACTERS;
			}

			// For CMIS workspaces the folder is created on the server only; the cache is filled
			// afterwards by relisting the parent folder and then reading the new folder's info.
			if(ValnoroSdkCmis.isWorkspaceCmis(mRoomID)){
				fJ = wdm.getWebOnlyApiClient().createFoldersInFolder(mCreateFolderJSon) ;

				// insert new folder to cache
				String folderPath = fJ.getFullPath();
				GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
				getFolderInfoJson.setPath(folderPath);
				// Integer.parseInt throws NumberFormatException, a subclass of
				// IllegalArgumentException, so a non-numeric workspace id ends in the
				// NETWORK_ERROR handler below.
				getFolderInfoJson.setRoomId(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(mRoomID)));
				getFolderInfoJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(mRoomID));


				ListDocumentsVdrJson json = new ListDocumentsVdrJson();
                if(!IManageUtil.isImanage(mRoomID)){
                    // Lists the parent of the new folder: a full path of /a/b/New gives /a/b, and
                    // /New gives an empty string.
                    json.setFolderPath(folderPath.substring(0, folderPath.lastIndexOf("/")));
                }else{
                    // For iManage rooms no folder path is set on the listing, and the info lookup
                    // uses the path derived from the new folder's uuid instead of its full path.
                    getFolderInfoJson.setPath(ValnoroSdkCmis.getPathFromGuid(fJ.getUuid()));
                }
				json.setPageSize(100);
				json.setPageNumber(0);
				json.setOrderAscending(true);
				json.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
				// The listing's folder id is computed from the workspace guid joined to the new
				// folder's full path with a colon; the root path / gets no id.
				if(folderPath != null && !folderPath.equals("/")){
					json.setFolderId(Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(mRoomID)+":"+folderPath));
				}

				// The relisting runs before the lookups so that the cache-only read can find the
				// new folder; when that read returns null, the synced cache client is asked
				// instead.
				wdm.getSyncedCacheApiClient().listDocuments(mRoomID, json);
				fJ = wdm.getCacheOnlyApiClient().getFolderInfo(getFolderInfoJson);
                if(fJ == null){
                    fJ = wdm.getSyncedCacheApiClient().getFolderInfo(getFolderInfoJson);
                }

			} else {
                // Non-CMIS workspaces need a single call, which returns the created folder.
                fJ = wdm.getSyncedCacheApiClient().createFoldersInFolder(mCreateFolderJSon) ;
            }
		}
		catch(ValnoroSDKException wdsdke)
		{
			WDLog.getLog().printStackTrace(wdsdke);
			mError = wdsdke;
		}
		catch (IllegalArgumentException e)
		{
			// Any IllegalArgumentException, including a failed id parse, skips usage tracking and
			// is reported as a network error.
			return ResultCode.NETWORK_ERROR;
		}
		
		// Codes for a rejected name, together with the generic unexpected and the invalid-path
		// transient-workspace codes, all become INVALID_FOLDER_NAME; any code not listed becomes
		// NETWORK_ERROR.
		if(mError != null)
		{
			switch(mError.getErrorCode())
			{
			case ErrorCodes.NEW_API_FOLDER_NAME_INVALID:
			case ErrorCodes.NEW_API_BAD_FOLDER_NAME:
            case ErrorCodes.UNEXPECTED_ERROR:
            case ErrorCodes.TRANSIENT_WORKSPACE_UNEXPECTED_ERROR:
            case ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH:
				return ResultCode.INVALID_FOLDER_NAME;
			case ErrorCodes.NEW_API_FOLDER_ALREADY_EXISTS:
				return ResultCode.FOLDER_ALREADY_EXISTS;
			case ErrorCodes.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR:
				return ResultCode.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR;
			case ErrorCodes.TRANSIENT_WORKSPACE_ACTION_NOT_ALLOWED:
                case ErrorCodes.USER_NOT_ROOM_ADMIN:
                return ResultCode.TRANSIENT__USER_DONT_HAVE_PERMISSIONS;
			case ErrorCodes.NEW_API_UNPERMITTED_USER:
				return ResultCode.UNPERMITTED_USER_FOR_WORKSPACE;
			default:
				return ResultCode.NETWORK_ERROR;
			}
		}

		// Stays null when no folder was returned or the folder has no id; updateLastUsage then
		// receives null.
		Integer folderId = null;
		if(fJ != null){
			if(fJ != null && fJ.getId() != null){
				folderId = fJ.getId();
			}
		}


		String roomIdString = String.valueOf(mCreateFolderJSon.getRoomId());
		String roomName = null;
		// Only a non-CMIS room with a non-null room id keeps roomIdString as that id and leaves
		// roomName null; CMIS rooms, or a missing room id, take the branch that builds a path.
		if(!ValnoroSdkCmis.isWorkspaceCmis(roomIdString) && mCreateFolderJSon.getRoomId() != null){
			// regular workspace: no folder path is recorded
		} else {
			String newPath = mCreateFolderJSon.getParentGuid();
			if(newPath == null){
				newPath = ValnoroSdkCmis.getWorkspaceCmisPath(mRoomID);
			}
			if(newPath == null) {
				newPath ="";
			}
			if(!newPath.endsWith("/")){
				newPath = newPath+"/";
			}
			// The recorded name is the parent path with one trailing slash plus the folder name:
			// parent /docs and name Q1 give /docs/Q1, and no parent at all gives /Q1.
			roomName = newPath+mCreateFolderJSon.getName();
			// In this branch the recorded id is derived from the room guid rather than the numeric
			// room id.
			roomIdString = ValnoroSdkCmis.getWorkspaceCmisId(mCreateFolderJSon.getRoomGuid());
		}



		// update recently
		ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), null, roomIdString, folderId, roomName);

		FolderAndDocumentListActivity folderAndDocActivity = mFolderAndDocAct.get();
		if (folderAndDocActivity != null){
			// Called on the background thread, only on success and after the usage record.
			folderAndDocActivity.CacheNow();
		}

		return ResultCode.SUCCESS;
	}

	@Override
	protected void onPostExecute(ResultCode result) 
	{
		super.onPostExecute(result);
		// The keyboard is hidden only after a successful creation, using the window token of the
		// dialog's content view.
		if (result == ResultCode.SUCCESS)
		{
			// force soft keyboard to hide
			FolderAndDocumentListActivity folderAndDocAct = mFolderAndDocAct.get();
			if (folderAndDocAct != null)
			{
				InputMethodManager imm = (InputMethodManager) folderAndDocAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
			}
		}
	}
	

	
	@Override
	protected View getContentView()
	{
		return mDialog.findViewById(R.id.rlContentView);
	}

	@Override
	protected View getFirstChild()
	{
		View cV = getContentView();
		if(cV == null)
		{
			return null;
		}
		
		// Null when the dialog has no content view; otherwise the label view inside it.
		return (TextView)cV.findViewById(R.id.tvNewFolderNameLabel);
	}

	@Override
	protected LayoutInflater getLayoutInflater()
	{
		FolderAndDocumentListActivity folderAndDocAct = mFolderAndDocAct.get();
		if (folderAndDocAct != null)
		{
			return folderAndDocAct.getLayoutInflater();
		}
		return null;
	}

	@Override
	protected int getSuccessMessage()
	{
		FolderAndDocumentListActivity folderAndDocAct = mFolderAndDocAct.get();
		// Besides supplying the text, this notifies the activity that a folder was created, so
		// each call notifies it again.
		if (folderAndDocAct != null)
			folderAndDocAct.newFoldeeCreated();
		
		return R.string.new_folder_success_text;
	}

	@Override
	protected int getErrorMessage(ResultCode result)
	{
		switch(result)
		{
		case SUCCESS:
			// -1 marks success, for which no error text exists.
			return -1;
		case FOLDER_ALREADY_EXISTS:
			return R.string.new_folder_error_name_already_exists;
		case INVALID_FOLDER_NAME:
			return R.string.new_folder_error_invalid_folder_name;
		case UNPERMITTED_USER_FOR_WORKSPACE:
			return R.string.unpermitted_user_for_workspace;
		case INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR:
			return R.string.external_repository_no_google_drive_permissions_create_folder;
		case TRANSIENT__USER_DONT_HAVE_PERMISSIONS:
			return R.string.external_repository_user_dont_have_permissions;
		case INVALID_FOLDER_NAME_SPECIAL_CHARACTERS:
			return R.string.folder_name_error_invalid_characters;
		default:
			return R.string.communication_error;
		}
	}

	@Override
	protected int getLoadingMessage()
	{
		return R.string.new_folder_dialog_progress_message;
	}
	
	@Override
	protected void closeUIComponent()
	{
		// The dialog is dismissed first; the list is then reloaded off the main thread and handed
		// back to the adapter in onPostExecute, which AsyncTask runs on the main thread.
		mDialog.dismiss();
		final FolderAndDocumentListActivity folderAndDocumentActivity = mFolderAndDocAct.get();
		if (folderAndDocumentActivity != null)
		{
			new AsyncTask<Void, Void, List<FolderOrDocument>>()
			{
				private boolean errorOccurred = false;

				@Override
				protected List<FolderOrDocument> doInBackground(Void... arg0)
				{
					List<FolderOrDocument> items = null;
					try
					{
						items = folderAndDocumentActivity.getAdapter().refreshList(false).getItems();
	
					}
					catch (Exception e)
					{
						// Flags the failure so that onPostExecute leaves the current list as it is
						// instead of repopulating it with null.
						errorOccurred = true;
						WDLog.getLog().printStackTrace(e);
					}
					return items;
				}
				
				@Override
					protected void onPostExecute(List<FolderOrDocument> items)
					{
						try
						{
							// Any exception while repopulating is swallowed, so a failed refresh
							// never reaches the user.
							if (!errorOccurred && folderAndDocumentActivity.getAdapter() != null)
							{
								folderAndDocumentActivity.getAdapter().repopulate(items);
							}
						} catch (Exception e)
						{
						}
					}
				}.execute();
			}
	}
	
	@Override
	protected void resetNegativeOnClickListenet()
	{
		// The negative button does nothing but dismiss the dialog.
		mDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				mDialog.dismiss();					
			}
		});
	}
	
	@Override
	protected Button getNegetiveButton()
	{
		return mDialog.getButton(Dialog.BUTTON_NEGATIVE);
	}
	@Override
	protected Button getPositiveButton()
	{
		return mDialog.getButton(Dialog.BUTTON_POSITIVE);
	}
}
