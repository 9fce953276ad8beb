package com.valnoro.android.activity;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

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
}
