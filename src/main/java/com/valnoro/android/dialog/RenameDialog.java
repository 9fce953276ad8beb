/*
 * Shows a rename prompt for either a document or folder, or a whole workspace, depending on which
 * constructor ran, and starts a RenameTask with the new name. Both constructors store their inputs
 * and then call init. init inflates the layout, works out whether the target is on CMIS and would
 * lose offline or favorite status, and installs an OnShowListener. Widgets are filled and wired
 * only inside that listener, once the dialog is shown. The Rename button's listener builds the
 * final name, hides the keyboard and runs the task; Cancel hides the dialog and notifies the
 * refresh handler.
 */
package com.valnoro.android.dialog;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.async.RenameTask;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.apache.commons.io.FilenameUtils;

@SuppressWarnings("deprecation")
public class RenameDialog extends AlertDialog {
	/**
	 * Set only by the workspace constructor, while mFodAndDocAct is set only by the
	 * folder/document constructor, so one of the two is always null.
	 */
	private AbstractBaseListActivity mActivity;
	private FolderAndDocumentListActivity mFodAndDocAct;	
	private EditText mNameEditText;
	/**
	 * Stays null until Rename is pressed; hasTask reports on it.
	 */
	private RenameTask mTask = null;
	private FolderOrDocument mSelFolderOrDoc;
	private WorkspaceInfoJson mTheWorkspace;
	private String mRoomID;
	private Account mAccount;
	/**
	 * Set only by the folder/document constructor; together with mIsInbox it feeds the first
	 * RenameTask argument.
	 */
	private boolean mIsSend;
	private boolean mIsInbox;
    private Handler handlerToRefresh;
    private boolean mIsWorkspace = false;
    private boolean mIsFolder = false;
    
	/**
	 * Folder/document variant: the folder flag is cached from the item, and the outbox and inbox
	 * flags come from the room id before init reads them.
	 */
	public RenameDialog(FolderAndDocumentListActivity  folderAndDocumentListActivity, FolderOrDocument selectedFolderOrDoc, Account account, String roomID, Handler handlerToRefresh) {
		super(folderAndDocumentListActivity);

		mFodAndDocAct = folderAndDocumentListActivity;
		mRoomID = roomID;
		mAccount = account;
		mSelFolderOrDoc = selectedFolderOrDoc;
		mIsFolder = mSelFolderOrDoc.isFolder();
		mIsWorkspace = false;
		mIsSend = ValnoroUtils.isOutbox(mRoomID);
        mIsInbox = ValnoroUtils.isInbox(mRoomID);
        this.handlerToRefresh = handlerToRefresh;
		init();

	}

	/**
	 * Workspace variant: the workspace id becomes mRoomID and mSelFolderOrDoc stays null.
	 */
	public RenameDialog(AbstractBaseListActivity activity, WorkspaceInfoJson theWorkspace, Account account, Handler handlerToRefresh) {
		super(activity);

		mActivity = activity;
		mTheWorkspace = theWorkspace;
		mAccount = account;
		mRoomID = mTheWorkspace.getId();
		mIsWorkspace  = true;
		this.handlerToRefresh = handlerToRefresh;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init(){
		Context ctx = this.getContext();
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.dialog_rename, null);
		
		boolean isOnCmis = false;
		
		if (mSelFolderOrDoc != null) {
			isOnCmis = ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom());
		}
		// When mRoomID is non-null this check runs second and overrides the result taken from the
		// item's room.
		if (mRoomID != null) {
			isOnCmis = ValnoroSdkCmis.isWorkspaceCmis(mRoomID);
		}
		final boolean bOnCmis = isOnCmis;
		boolean hasOfflineAccess = false;
		String warningOfflineAccessLose = "";
		
		ValnoRoApiManager valnoro = ValnoRoComponentManager.getValnoRoApiManager(mFodAndDocAct, mAccount);
		
		if (bOnCmis) {
			if (!mIsWorkspace) { //fod
				if (!mIsFolder) { //document
					final FolderOrDocument.CacheStatus cacheStatus = mSelFolderOrDoc.getCacheStatus();
					// A document counts as available offline when its cache status is available,
					// in progress or pending; any other status leaves the flag false.
					hasOfflineAccess = FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) ||
							FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) ||
							FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus);
					warningOfflineAccessLose = mFodAndDocAct.getResources().getString(R.string.warning_file_offline_acces_remove);
					
				} else { //folder
				    try {
				    	// For a folder, offline access means some file under it, at any depth, is
				    	// marked for offline; a failed lookup is logged and leaves the flag false.
				    	hasOfflineAccess = valnoro.getCacheOnlyApiClient().isFolderContainsFilesMarkedForOfflineRecursively(mSelFolderOrDoc.getGuid());
					} catch (ValnoroSDKException ex) {
						WDLog.getLog().printStackTrace(ex);
					}
					warningOfflineAccessLose = mFodAndDocAct.getResources().getString(R.string.warning_folder_offline_acces_remove);
				}
			} else { //on workspace
				try {
					hasOfflineAccess = valnoro.getCacheOnlyApiClient().isWorkspacerContainsFilesMarkedForOfflineRecursively(mRoomID);
				} catch (ValnoroSDKException ex) {
					WDLog.getLog().printStackTrace(ex);
				}
				warningOfflineAccessLose = mActivity.getResources().getString(R.string.warning_workspace_offline_acces_remove);
			}
		}
		
		boolean isInFavorites =  false;
		try {
			// Only documents can count as favorites; any exception here leaves the flag false.
			isInFavorites  = !mSelFolderOrDoc.isFolder() && mSelFolderOrDoc.getStarred();
		}
		catch (Exception ex) {
			
		}
		final boolean finalIsInFavorites = isInFavorites;
		
		setView(layout);
		
		this.setTitle(R.string.rename);
		// Null listeners here; the real ones are set on the Button views in onShow, which replaces
		// the dialog's default handling, so pressing Rename does not close the dialog by itself.
		this.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.rename), (OnClickListener)null);
		this.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), (OnClickListener)null);
		// Back presses and outside touches do not close the dialog.
		this.setCancelable(false);

		final boolean finalHasOfflineAccess = hasOfflineAccess;
		final String finalWarningOfflineAccessLose = warningOfflineAccessLose;
		
		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AlertDialog d = (AlertDialog)dialog;

				final Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
				final Button cancel = d.getButton(DialogInterface.BUTTON_NEGATIVE);
				cancel.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// The dialog is hidden, then an empty message with what = 0 goes to the
						// refresh handler if one was given.
						hide();
						Handler handler = getHandlerToRefresh();
						if(handler!= null) {
						handler.sendEmptyMessage(0);
						}
					}
				});
				
				// Looked up here because the layout is attached to the window only after show.
				mNameEditText =  (EditText) findViewById(R.id.etRename);
				TextView fileExtension = (TextView) findViewById(R.id.file_extension);
				TextView warning = (TextView) findViewById(R.id.warning_offline_acces_remove);
				final ImageView mIvFileIcon = (ImageView) findViewById(R.id.ivFileIcon);
				RelativeLayout.LayoutParams nameEditLayoutParams = (RelativeLayout.LayoutParams)mNameEditText.getLayoutParams();
				final LinearLayout folderIcon = (LinearLayout) findViewById(R.id.icon_ph);
				if (mIsWorkspace) {				
						mNameEditText.append(mTheWorkspace.getName());
						folderIcon.setVisibility(View.VISIBLE);
						mIvFileIcon.setVisibility(View.GONE);
						ValnoroUtils.SetWorkspaceIconResource(mRoomID, folderIcon, mAccount, mActivity);
						fileExtension.setVisibility(View.INVISIBLE);
						// The extension label is hidden for workspaces, and a zero right margin
						// lets the name field use its space.
						nameEditLayoutParams.rightMargin=0;
						mNameEditText.setLayoutParams(nameEditLayoutParams);
				} else {
					if (mIsFolder){
						mNameEditText.append(mSelFolderOrDoc.getName());
						folderIcon.setVisibility(View.VISIBLE);
						mIvFileIcon.setVisibility(View.GONE);
						
						String role = ((WDFolder)mSelFolderOrDoc).getFolderRole();
						// isInherit is true when permissions are explicitly not inherited; a null
						// value counts as false.
						boolean isInherit =  mSelFolderOrDoc.getIsPermsInherited() != null ?
								!mSelFolderOrDoc.getIsPermsInherited() : false;
						ValnoroUtils.SetFolderIconResource(mFodAndDocAct, folderIcon, isInherit, role, ((WDFolder)mSelFolderOrDoc).getFolderCapabilities(),
								false, false);

						fileExtension.setVisibility(View.INVISIBLE);
						nameEditLayoutParams.rightMargin=0;
						mNameEditText.setLayoutParams(nameEditLayoutParams);				
					} else {
						String resourceName = mSelFolderOrDoc.getName();
						// Only the base name is editable; for example "plan.v2.docx" shows
						// "plan.v2" in the field and ".docx" in the label beside it.
						String filterlessResourceName = FilenameUtils.getBaseName(resourceName);
						mNameEditText.append(filterlessResourceName);
						// In document mode mActivity is null, so the icon lookup uses
						// mFodAndDocAct.
						mIvFileIcon.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(mActivity == null ? mFodAndDocAct : mActivity,mSelFolderOrDoc.getFilename(), mSelFolderOrDoc.getContentType(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));
						fileExtension.append("."+FilenameUtils.getExtension(mSelFolderOrDoc.getName()));
						fileExtension.setEnabled(false);
					}
				}	
				
				// The offline-loss warning takes precedence over the favorites warning, and
				// neither appears off CMIS.
				if (bOnCmis && finalHasOfflineAccess) {
					warning.setText(finalWarningOfflineAccessLose);
					warning.setVisibility(View.VISIBLE);
				} else if (bOnCmis && finalIsInFavorites ) {
					// The favorites warning appears only when this server value is null.
					if(ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) == null){
					warning.setText(mFodAndDocAct.getResources().getText(R.string.warning_file_favorites_remove));
					warning.setVisibility(View.VISIBLE);
					}
				}
				
				// Selecting the whole prefilled name lets the first keystroke replace it.
				mNameEditText.selectAll();
				try {
					InputMethodManager imm = null;
					if(mActivity != null)
						imm = ((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
					else
					    imm = ((InputMethodManager)mFodAndDocAct.getSystemService(Context.INPUT_METHOD_SERVICE));
					// Any failure in getting or using the input method manager is ignored, and the
					// keyboard simply does not appear.
					imm.showSoftInput(mNameEditText, InputMethodManager.SHOW_IMPLICIT);
				} catch (Exception e) {}
								
				b.setOnClickListener(new RenameDialogOnClickListener());
				
				mNameEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Do nothing
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// Do nothing				
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Rename is enabled only while the trimmed text is non-empty; the watcher
						// is added after the name was appended, so the button starts enabled.
						b.setEnabled(s != null && !TextUtils.isEmpty(s.toString().trim()));					
					}
				});
			}
		});
	}
	
	/**
	 * Reads the field, rebuilds the full name and starts the rename in the background.
	 */
	private class RenameDialogOnClickListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// The extension of a document is kept; only the base name is edited
			mNameEditText =  (EditText) findViewById(R.id.etRename);
			// Example: field text " summary " for item "plan.v2.docx" is trimmed to "summary", the
			// extension is "docx", and newName becomes "summary.docx".
			String newNameWithoutExt = mNameEditText.getText().toString();
			if (newNameWithoutExt!= null)
				newNameWithoutExt = newNameWithoutExt.trim();
			String filerExt = "";
			if((!mIsWorkspace) &&(!mIsFolder) && (mSelFolderOrDoc != null))
				filerExt = FilenameUtils.getExtension(mSelFolderOrDoc.getName());
			// Workspaces, folders and documents without an extension get just the trimmed text.
			final String newName = ((!mIsWorkspace) &&(!mIsFolder) && !TextUtils.isEmpty(filerExt))?newNameWithoutExt+"."+filerExt:newNameWithoutExt;
			
			try {
				InputMethodManager imm = null;
				if(mActivity != null)
					imm = ((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
				else
				    imm = ((InputMethodManager)mFodAndDocAct.getSystemService(Context.INPUT_METHOD_SERVICE));
				// Failures while toggling the keyboard are ignored.
				imm.toggleSoftInput( InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			} catch (Exception e) {}

			if (mIsWorkspace) {
				// The dialog passes itself to the task; the workspace variant takes no item.
				mTask = new RenameTask(mActivity, newName, mAccount, mRoomID, RenameDialog.this);
			} else {
				// The first argument is true for an outbox or inbox room, or for the room id "0".
				mTask = new RenameTask(mIsSend||mIsInbox||"0".equals(mRoomID), mFodAndDocAct, mSelFolderOrDoc, newName, mAccount, mRoomID, RenameDialog.this);
			}

			// From Honeycomb on, the default execute queues tasks one at a time, so the thread
			// pool executor is chosen to run this task alongside other AsyncTasks.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mTask = (RenameTask) mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				mTask.execute();
			}
		}
	}
	
    /**
     * Returns the handler given to the constructor, which may be null.
     */
    public Handler getHandlerToRefresh() {
        return handlerToRefresh;
    }

    /**
     * True once Rename has been pressed at least once.
     */
    public boolean hasTask(){
    	return mTask != null;
    }

	
}
