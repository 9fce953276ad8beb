package com.valnoro.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.dialog.VersionHistoryDialog;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang.StringUtils;

/**
 * This activity lists the folders and documents of a workspace and acts on the selected rows. It
 * also listens for scrolling, content refreshes, GD state and Wi-Fi state.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

	private FolderAndDocumentListAdapter mAdapter;
	
	private FolderOrDocument mSelFolderOrDoc;

	private List<FolderOrDocument> mSellectedFoldersOrDocs;

    private String mWorkspace;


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
                    ((FolderAndDocumentListActivity) baseActivity).checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, 204);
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
					FolderAndDocumentListActivity folderAndDocumentListActivity = ((FolderAndDocumentListActivity) baseActivity);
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
                            // Every occurrence of the workspace CMIS path in the folder path is
                            // replaced with "/" plus the room, and a trailing slash is added. For
                            // example, "/sites/x/Docs" with workspace path "/sites/x" becomes
                            // "/<room>/Docs/".
                            String spo = folderOrDoc.getCmisFolder().replace(ValnoroSdkCmis.getWorkspaceCmisPath(room),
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
					((FolderAndDocumentListActivity) baseActivity).checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, 202);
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
                    ((FolderAndDocumentListActivity) baseActivity).checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, 205);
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
}
