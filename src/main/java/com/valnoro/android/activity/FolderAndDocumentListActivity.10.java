package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.dialog.NewFileDialog;
import com.valnoro.android.dialog.NewFolderDialog;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.OrganizationSyncPolicy;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.upload.UploadTask;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener , GDStateListener, WifiReceiver.WifiStateReceiverListener{
	private Context mContext;
	private WorkspaceInfoJson mWorkspaceInfo;
	private String mWorkspace=null;
	private String mFolder=null;
	private String mCmisPath=null;
	
	private FolderAndDocumentListAdapter mAdapter = null;
	private FolderOrDocument mSelFolderOrDoc;
	
	private List<FolderOrDocument> mSellectedFoldersOrDocs;
	private NewFolderDialog mNewFolderDialog=null;
	
	public  TextView mLastClickedView = null;
	private NewFileDialog mRenameFileDialog = null;
	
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

}
