/*
 * Asks for a folder name and creates that folder in the current room or parent folder by running a
 * NewFolderTask. init inflates the view, starts a background check that shows a note when the
 * room's root folder requires read confirmation, and attaches the positive-button handler once the
 * dialog is shown. On click, the request is filled in according to the server's capabilities and
 * the kind of room: path, parent GUID, parent id, or CMIS path and room GUID. Dismissing the
 * dialog runs init again so that it can be reopened with a new view.
 */
package com.valnoro.android.dialog;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.async.NewFolderTask;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

/**
 * Acting as its own dismiss listener lets the dialog rebuild its content each time it closes.
 */
public class NewFolderDialog extends AlertDialog implements DialogInterface.OnDismissListener {

	private EditText mNameEditText;
	private Button mPositiveButton;
	private String mRoomID;
	private String mFolderId;
	private String mCmisPath;
	private NewFolderTask mTask = null;
	private Account mAccount;
	/**
	 * This flag is set on the first accepted click, and later clicks return early so only one
	 * create request is sent.
	 */
	private boolean mWasClicked = false;
	private FolderAndDocumentListActivity mFodAndDocAct;
	private boolean mForExtRepo = false;



	public NewFolderDialog(FolderAndDocumentListActivity context, Account account, String roomID, String folderID, boolean forExtRepo) {
		super(context);
		mFodAndDocAct = context;
		mRoomID = roomID;
		mFolderId = folderID;
		mAccount = account;
		setOnDismissListener(this);
		// The CMIS path is read once from the activity, here, and is used for CMIS rooms at click
		// time.
		mCmisPath = mFodAndDocAct.geCmisPath();
        this.mForExtRepo = forExtRepo;
		init();
	}

    public boolean isExoRepo() {
        return this.mForExtRepo;
    }

    /**
     * After a dismiss, init replaces mNameEditText, so these methods act on whichever field is
     * currently installed.
     */
    public String getCurrentEditText() {
		return mNameEditText.getText().toString();
	}
	
	public void setCurrentEditText(String data) {
		mNameEditText.setText(data);
	}

	private void init() {
		Context context = getContext();
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.dialog_new_folder, null);
		mNameEditText = (EditText) view.findViewById(R.id.etNewFolderName);

		setView(view);

       final TextView confirmationNote = (TextView)view.findViewById(R.id.folde_read_confirmation_note);
       // The note is shown only when the room's root folder requires read confirmation, which is
       // asked off the UI thread. Any failure hides it.
       confirmationNote.setVisibility(View.GONE);
       // The lookup makes a network call, so it runs in doInBackground, and the note is changed on
       // the UI thread in onPostExecute.
       new AsyncTask<Void, Void, Boolean>() {
           @Override
           protected Boolean doInBackground(Void... params) {
               return doesRequireReadConfirmation();
           }

           @Override
           protected void onPostExecute(Boolean required) {
               if(required) {
                   confirmationNote.setVisibility(View.VISIBLE);
               }
           }
       }.execute();

        setTitle(R.string.new_folder_dialog_title);
        if (mFodAndDocAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setTitle(null);
        }

		// set the buttons
		String positiveTxt = context.getString(R.string.new_folder_dialog_positive_button);

		// Null listeners leave the buttons in place. The real positive handler is set on the
		// Button itself in onShow, so a click does not close the dialog automatically.
		setButton(DialogInterface.BUTTON_POSITIVE, positiveTxt,(OnClickListener)null);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialogInterface) {
				AlertDialog dialog = (AlertDialog) dialogInterface;
				mPositiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				mPositiveButton.setOnClickListener(new NewFolderDialogOnClickListener());
				mPositiveButton.setEnabled(false);
				mNameEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
			            String text = s.toString().trim();
			            // The button is enabled only while the trimmed text is non-empty.
			            mPositiveButton.setEnabled(text.length() > 0);
			            
			            if(text.length() > 0) {
			            	// Any '/' is removed by setting the cleaned text, which fires this
			            	// watcher again with text that has no '/'. For example, "a/b" becomes
			            	// "ab".
			            	if(text.contains("/")) {
			            		String newPath = text.replace("/", "");
			            		mNameEditText.setText(newPath);
			            	}
			            }
					}
				});
			}
		});
	}
	
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Every dismiss re-inflates the view, adds new listeners and starts another
		// read-confirmation check.
		init();
		// The content was installed when the dialog was first created; installing it again puts
		// the new view in place, so mNameEditText is the field that shows next time.
		onCreate(null);
	    // This view is looked up in the newly installed content and redrawn.
	    View v = this.findViewById(R.id.rlContentView);
	    v.invalidate();
	}


    /**
     * This runs off the UI thread. It asks for the root folder "/" by the workspace's numeric id
     * and returns true only when the flag is Boolean true. A missing workspace, or any exception
     * including a non-numeric id, gives false.
     */
    private boolean doesRequireReadConfirmation() {
        boolean retVal = false;
        WorkspaceInfoJson roomObj = ValnoroSdkCmis.getWorkspace(mRoomID);

        if (roomObj == null) {
            return false;
        }

        try {
            GetFolderInfoJson infoJson = new GetFolderInfoJson();
            infoJson.setRoomId(Integer.parseInt(roomObj.getId()));
            infoJson.setPath("/");
            FolderJson folder = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getFolderInfo(infoJson);
            if(folder.getReadConfirmationRequired() != null && folder.getReadConfirmationRequired().equals(true)) {
                retVal = true;
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            retVal = false;
        }

        return retVal;
    }


    private class NewFolderDialogOnClickListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			String name = mNameEditText.getText().toString().trim();
			if (TextUtils.isEmpty(name))
				return;

			if (!mWasClicked) {
				mWasClicked = true;
			} else
				return;
			CreateFolderJson json = new CreateFolderJson();
// When folder ids are supported, the device type is taken from the API app name by enum name
// lookup.
if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_IDS) != null) {
                String appName = ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME);
                json.setDeviceType(DeviceType.valueOf(appName));
            }
			// When the server lacks modified-date support and the room is not CMIS, the parent is
			// found from the cached parent folder, by path or by GUID.
			if ((ValnoroSDKUtils.isServerSupportsModifiedDate == false)&&(!ValnoroSdkCmis.isWorkspaceCmis(mRoomID))){
				try {
					String parentPath = "/";
					String parentGuid = null;
					
					// With no folder id, the parent stays the root "/" and no GUID is set.
					if (mFolderId != null) {
						FolderJson parentFolderJson = ValnoRoComponentManager.getValnoRoApiManager(mFodAndDocAct, mAccount).getCacheOnlyApiClient().getFolder(mRoomID, mFolderId);
						try {
							parentPath = parentFolderJson.getFullPath();
							parentGuid = parentFolderJson.getUuid();
						} catch (Exception e) {	}
					}
					if ((ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) && (!ValnoroSdkCmis.isWorkspaceCmis(mRoomID))&&(parentGuid != null)) {
						json.setParentGuid(parentGuid);
						json.setName(name);
					} else {
						// A path is built by joining the parent path and the name, for example
						// "/Reports" and "Q1" give "/Reports/Q1", while root "/" gives "/Q1".
						String newFullPath = parentPath + ("/".equals(parentPath) ? "" : "/") + name;				 
						json.setPath(newFullPath);				
					}
				} catch (ValnoroSDKException e) {
					// On an SDK error the request is sent with whatever fields were already set.
					WDLog.getLog().printStackTrace(e);
				}
			} else {
				// Otherwise the parent GUID is used when the server supports GUIDs, or the numeric
				// folder id. If the id is not numeric, the room's root folder UUID is used when
				// present.
				if (mFolderId != null) {
					String parentId = ValnoroUtils.getFolderGuidFromId(mRoomID, mFolderId);
					if ((ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) && (!ValnoroSdkCmis.isWorkspaceCmis(mRoomID))&&(parentId != null))
						json.setParentGuid(parentId);
					else{
						try{json.setParentId(Integer.parseInt(mFolderId));}catch(Exception e){
							if (ValnoroSdkCmis.getWorkspace(mRoomID).getRootFolderUuid() != null) {
								json.setParentGuid(ValnoroSdkCmis.getWorkspace(mRoomID).getRootFolderUuid());
							}
						}
					}
				}			
				json.setName(name);			
			}
			// CMIS rooms use mCmisPath as the parent GUID and the room id string as the room GUID.
			// Other rooms need a numeric room id.
			if (ValnoroSdkCmis.isWorkspaceCmis(mRoomID)) {
				json.setParentGuid(mCmisPath);
				json.setRoomGuid(mRoomID);
				
			} else {
				json.setRoomId(Integer.parseInt(mRoomID));
			}
			// For rooms that IManageUtil.isImanage accepts and that still have no parent GUID, the
			// workspace's external id becomes the parent GUID.
			if((json.getParentGuid() == null) && IManageUtil.isImanage(mRoomID)) {
				json.setParentGuid(ValnoroSdkCmis.getWorkspace(mRoomID).getExternalIdentifier().getExternalId());
			}
			mTask = new NewFolderTask(mFodAndDocAct, mAccount, mRoomID, json, NewFolderDialog.this, name);
            // From Honeycomb on, the task runs on the thread pool rather than the default serial
            // executor, so it does not wait behind other AsyncTasks.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mTask = (NewFolderTask) mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mTask.execute();
            }
        }
	}
}
