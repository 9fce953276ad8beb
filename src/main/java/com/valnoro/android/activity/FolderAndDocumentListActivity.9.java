package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.async.PausableTaskInterface;
import com.valnoro.android.async.PrepareFilesForUploadTask;
import com.valnoro.android.dialog.OpenWithHelper;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.Consts;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;
import com.valnoro.mime.MimeMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List screen for a workspace folder, the inbox, sent items or search results, also used to pick a
 * target folder for move, upload and create.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
		AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

	protected static final Class TAG = FolderAndDocumentListActivity.class;

	private String mWorkspace;
	private String mFolder;
	private String mCmisPath;
	private boolean fromHomePage;
	private String mFolderCapabilities;
    private boolean fullAccessDialogShown;

	/**
	 * Compares references, so only the SEARCH_REQUEST constant itself matches, not an equal string
	 * built elsewhere.
	 */
	public static boolean inSearchMode(String workspace) {
		return workspace == Constants.SEARCH_REQUEST;
	}

	private FolderOrDocument mLastSelectedFolderOrDoc = null;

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
				Account accountCurrent = (Account)data.getExtras().get("ACCOUNT");
				DocumentVersionJson docVersionJson = (DocumentVersionJson)data.getExtras().get("DOCUMENT_VERSION_JSON");
				UserDataJson userDetails = (UserDataJson)data.getExtras().get("USER_DETAILS");
				String commentLink = data.getStringExtra("COMMENT_LINK");
				Boolean commentLinkReplay = data.getBooleanExtra("COMMENT_LINK_REPLAY", false);

				handleViewOrDownloadDocument(doc, docVersionJson, userDetails, commentLink, commentLinkReplay ,videoFromDownloadedFile);
				return;
			}
			if (fromHomePage) {
				String workspace = this.mWorkspace;
				if (FolderAndDocumentListActivity.this.isExchange(workspace)) {
					getNavListAdapter();
					NavigationListAdapter.resetItemSelected();
				}
				finish();
			}
			return;
		}
		// With both codes 0, the PIN check is retried for the last selected item.
		if (requestCode == 0 && resultCode == 0) {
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
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == 82) {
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
}
