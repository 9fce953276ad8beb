/*
 * Lists every operation callers can request, whether it reaches the server or only local state, as
 * default methods whose bodies all return null or do nothing, so an implementing class overrides
 * just the subset it can answer and inherits the rest. Three marker annotations single out a few
 * methods: @ReturnFromMemCacheFirst for memory-first answers and
 * @ReturnCacheResultOnSyncedApiClient for returning cached state after a sync. In the local-state
 * group at the end only listSavedForOfflineItems and listRecentWSFolders declare
 * ValnoroSDKException, so callers of the other local methods need no handler for it. Many calls
 * come as overloads split by request type, such as the Sds and Vdr forms.
 */
package com.valnoro.android.watchdoxapinew;

import android.content.Context;
import android.util.Pair;

import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.json.AddDocumentEntityJson;
import com.valnoro.api.sdk.json.AddDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AddEntityVdrJson;
import com.valnoro.api.sdk.json.AddFolderEntityJson;
import com.valnoro.api.sdk.json.AddFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.AddMembersToGroupWithGroupJson;
import com.valnoro.api.sdk.json.AutocompleteRequestJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.ChangeEntityVdrJson;
import com.valnoro.api.sdk.json.CopyMultipleDocumentsToExchangeAsyncJson;
import com.valnoro.api.sdk.json.CreateActivityLogRecordJson;
import com.valnoro.api.sdk.json.CreateDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.CreateNewCommentJson;
import com.valnoro.api.sdk.json.CreateNewDocumentJson;
import com.valnoro.api.sdk.json.CreateRoomJson;
import com.valnoro.api.sdk.json.CreateTransientWorkspaceJson;
import com.valnoro.api.sdk.json.CreateiManageWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.DeleteCommentJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import com.valnoro.api.sdk.json.DeleteRoomEntitiesJson;
import com.valnoro.api.sdk.json.DeleteRoomJson;
import com.valnoro.api.sdk.json.DeviceTypeJson;
import com.valnoro.api.sdk.json.DocuSignURLJson;
import com.valnoro.api.sdk.json.DocuSignUploadJson;
import com.valnoro.api.sdk.json.DocumentChunksJson;
import com.valnoro.api.sdk.json.DocumentCommentJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentLicenseJson;
import com.valnoro.api.sdk.json.DropboxOAuthParamsJson;
import com.valnoro.api.sdk.json.DropboxSharedFolderJson;
import com.valnoro.api.sdk.json.EditCollaborationJson;
import com.valnoro.api.sdk.json.EditFoldersAndDocumentsSettingsBulkJson;
import com.valnoro.api.sdk.json.EditManagersOnGroupJson;
import com.valnoro.api.sdk.json.EditRoomJson;
import com.valnoro.api.sdk.json.FolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FolderReadConfirmationEditJson;
import com.valnoro.api.sdk.json.FoldersDocumentsJson;
import com.valnoro.api.sdk.json.GetDocumentActivityLogRequestJson;
import com.valnoro.api.sdk.json.GetDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.GetGroupInfoJson;
import com.valnoro.api.sdk.json.GetSubdomainForDocumentRequestJson;
import com.valnoro.api.sdk.json.GetSubdomainForRoomRequestJson;
import com.valnoro.api.sdk.json.GuidJson;
import com.valnoro.api.sdk.json.HideNotificationJson;
import com.valnoro.api.sdk.json.InvitationMessagesJson;
import com.valnoro.api.sdk.json.InviteJson;
import com.valnoro.api.sdk.json.IsActiveDirectoryConfiguredResultJson;
import com.valnoro.api.sdk.json.IsActiveDirectorySettingsEnabledJson;
import com.valnoro.api.sdk.json.LastDocsWithActivityJson;
import com.valnoro.api.sdk.json.ListActiveDirectoryGroupsSuggestionsJson;
import com.valnoro.api.sdk.json.ListAllFavoriteItemsJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ListFolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListLastResolvedFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.ListUserAvailableSubdomainsRequestJson;
import com.valnoro.api.sdk.json.ListUserAvailableSubdomainsResponseJson;
import com.valnoro.api.sdk.json.ListUserPermittedEntitiesSuggestionsJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsResultJson;
import com.valnoro.api.sdk.json.ListUserWorkspaceNotificationsSettingsJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.MountDropboxSharedFolderJson;
import com.valnoro.api.sdk.json.MoveJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;
import com.valnoro.api.sdk.json.ReadConfirmationUnreadJson;
import com.valnoro.api.sdk.json.RecentSharedWithMeJson;
import com.valnoro.api.sdk.json.RemoveMembersFromGroupJson;
import com.valnoro.api.sdk.json.RenameFolderJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.RoomEntityJson;
import com.valnoro.api.sdk.json.RoomJson;
import com.valnoro.api.sdk.json.SaveTransientWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.SdsEditPermissionsJson;
import com.valnoro.api.sdk.json.SdsRevokePermissionsJson;
import com.valnoro.api.sdk.json.SearchDocumentsSdsJson;
import com.valnoro.api.sdk.json.SearchDocumentsVdrJson;
import com.valnoro.api.sdk.json.SearchRequestJson;
import com.valnoro.api.sdk.json.SendEmailBulkJson;
import com.valnoro.api.sdk.json.SendSupportEmailJson;
import com.valnoro.api.sdk.json.ShareDocumentAnnotationJson;
import com.valnoro.api.sdk.json.SharedWithMeJson;
import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SubdomainNameJson;
import com.valnoro.api.sdk.json.SubmitConflictedVdrJson;
import com.valnoro.api.sdk.json.SubmitDocumentSdsJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitIfNewJson;
import com.valnoro.api.sdk.json.SubmitTransientVersionVdrJson;
import com.valnoro.api.sdk.json.SubmitVersionSdsJson;
import com.valnoro.api.sdk.json.SubmitVersionVdrJson;
import com.valnoro.api.sdk.json.TransactionStatusJson;
import com.valnoro.api.sdk.json.TransactionUuidJson;
import com.valnoro.api.sdk.json.TransientWorkspaceJson;
import com.valnoro.api.sdk.json.UnlockDocumentsRequestJson;
import com.valnoro.api.sdk.json.UnuathDocumentConversionStatusJson;
import com.valnoro.api.sdk.json.UpdateCommentJson;
import com.valnoro.api.sdk.json.UpdateDocumentJson;
import com.valnoro.api.sdk.json.UpdatedWorkspaceFoldersJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDeviceNotificationTypeSettingsJson;
import com.valnoro.api.sdk.json.UserKeysJson;
import com.valnoro.api.sdk.json.VdrAddPermissionsJson;
import com.valnoro.api.sdk.json.VdrRevokePermissionJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The app's server API. ValnoRoWebApiClientImpl asks the server, ValnoRoCacheApiClientImpl answers
 * from the local database, and ValnoRoApiManager proxies both through ValnoRoApiInvoctionHandler.
 * The defaults mean "no answer here": null (which the handler takes as a cache miss), no action.
 * A call the server has no counterpart for (offline marks, counters, logged actions) is answered
 * by the cache client only.
 */
public interface ValnoRoApiClient {

	// ---- user, organization, session

	@ReturnFromMemCacheFirst
	default UserDataJson getUserData() throws ValnoroSDKException { return null; }
	default UserDataJson getUserData(boolean organizationPolicy, boolean exchangePolicy, boolean workspacesPolicy, boolean subdomainCustomization, boolean abilities) throws ValnoroSDKException { return null; }
	/**
	 * The only user call here that takes a Context, an email and a user token as arguments; the
	 * default returns null keys.
	 */
	default UserKeysJson getUserKeys(Context context, String email, String userToken) throws ValnoroSDKException { return null; }
	/**
	 * Declared to return Object, so the signature promises no typed reply; the default does
	 * nothing and returns null.
	 */
	default Object logOut() throws ValnoroSDKException { return null; }
	/**
	 * One method serves both directions for the push token, chosen by register; the default
	 * ignores fcmToken and the flag and returns null.
	 */
	default BulkOperationResultJson registerFcm(String fcmToken, boolean register) throws ValnoroSDKException { return null; }
	/**
	 * Returns a plain String rather than a JSON type, so with the default a caller gets null and
	 * no text.
	 */
	default String sendSupportEmail(SendSupportEmailJson json) throws ValnoroSDKException { return null; }
	/**
	 * The UserDeviceNotificationTypeSettingsJson returned here is the same type the setter below
	 * accepts, so a caller can fetch one object, change it and send it back.
	 */
	default UserDeviceNotificationTypeSettingsJson getUserDeviceNotificationSettingsList(DeviceTypeJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson setUserDeviceNotificationSettings(UserDeviceNotificationTypeSettingsJson json) throws ValnoroSDKException { return null; }
	/**
	 * Workspace notification settings travel as a list JSON, and the result is a bulk result like
	 * the device setter's.
	 */
	default BulkOperationResultJson setUserWorkspaceNotificationSettings(ListUserWorkspaceNotificationsSettingsJson json) throws ValnoroSDKException { return null; }
	@ReturnFromMemCacheFirst
	default ItemListJson listPermissionTemplates() throws ValnoroSDKException { return null; }
	/**
	 * Workspace defaults come back as DefaultWorkspacePermissionsJson and exchange defaults as
	 * PermissionTemplatePayloadJson, so callers read the two through different types.
	 */
	default DefaultWorkspacePermissionsJson listDefaultWorkspacePermissions() throws ValnoroSDKException { return null; }
	default PermissionTemplatePayloadJson listDefaultExchangePermissions() throws ValnoroSDKException { return null; }
	default ItemListJson listOrganizationWorkspaceRoles(ListOrganizationWorkspaceRolesRequestJson json) throws ValnoroSDKException { return null; }
	/**
	 * Returns a result object, not a Boolean, so with the default a caller gets null and must
	 * check for it before reading the result.
	 */
	default IsActiveDirectoryConfiguredResultJson isActiveDirectorySettingsEnabled(IsActiveDirectorySettingsEnabledJson json) throws ValnoroSDKException { return null; }
	default ItemListJson searchActiveDirectoryGroups(ListActiveDirectoryGroupsSuggestionsJson json) throws ValnoroSDKException { return null; }
	/**
	 * Paged, unlike the ItemListJson group search above, so suggestions are read page by page
	 * through the request JSON.
	 */
	default PagingItemListJson listUserPermittedEntitiesSuggestions(ListUserPermittedEntitiesSuggestionsJson json) throws ValnoroSDKException { return null; }
	default ListUserAvailableSubdomainsResponseJson listUserAvailableSubdomains(ListUserAvailableSubdomainsRequestJson json) throws ValnoroSDKException { return null; }
	/**
	 * Both lookups return SubdomainNameJson; one is keyed by a document request, the other by a
	 * room request.
	 */
	default SubdomainNameJson getSubdomainForDocument(GetSubdomainForDocumentRequestJson json) throws ValnoroSDKException { return null; }
	default SubdomainNameJson getSubdomainForRoom(GetSubdomainForRoomRequestJson json) throws ValnoroSDKException { return null; }
	default ItemListJson listExternalConnectors() throws ValnoroSDKException { return null; }
	default ItemListJson listExternalRepositoriesSimpleData(ListSimpleDataExternalRepositoriesSettingsJson json) throws ValnoroSDKException { return null; }

	// ---- workspaces (rooms)

	default ItemListJson listRooms(boolean explicitOnly, boolean includeExternal, boolean includeTransient) throws ValnoroSDKException { return null; }
	/**
	 * listRoomsByType and listMatters take the same ListRoomsByTypeJson, so the method name, not
	 * the request type, picks which list is asked for.
	 */
	default ItemListJson listRoomsByType(ListRoomsByTypeJson json) throws ValnoroSDKException { return null; }
	default ItemListJson listMatters(ListRoomsByTypeJson json) throws ValnoroSDKException { return null; }
	@ReturnFromMemCacheFirst
	default WorkspaceInfoJson getWorkspaceInfo(String roomId) throws ValnoroSDKException { return null; }
	/**
	 * createRoom is overloaded by request type; Java picks the form at compile time from the
	 * argument's declared type, so only a value declared as CreateTransientWorkspaceJson reaches
	 * the second form.
	 */
	default RoomJson createRoom(CreateRoomJson json) throws ValnoroSDKException { return null; }
	default RoomJson createRoom(CreateTransientWorkspaceJson json) throws ValnoroSDKException { return null; }
	/**
	 * Returns the edited room as RoomJson, the same type createRoom returns.
	 */
	default RoomJson editRoom(String roomId, EditRoomJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson deleteRoom(DeleteRoomJson json) throws ValnoroSDKException { return null; }
	/**
	 * A boxed Integer: null, as the default returns, means no count, which is not the same as a
	 * count of 0.
	 */
	default Integer getTotalNumberOfDocumentsInWorkspace(String roomId) throws ValnoroSDKException { return null; }
	@ReturnCacheResultOnSyncedApiClient
	default PagingItemListJson listDocuments(String roomId, ListDocumentsVdrJson json) throws ValnoroSDKException { return null; }
	/**
	 * Returns folders and documents of one room together, with no paging arguments.
	 */
	default FoldersDocumentsJson listFoldersAndDocuments(String roomId) throws ValnoroSDKException { return null; }
	/**
	 * Updated documents are asked for across rooms through a request JSON, updated folders for one
	 * roomId at a time.
	 */
	default ListUserRoomsUpdatedDocumentsResultJson listUsersUpdatedDocuments(ListUserRoomsUpdatedDocumentsJson json) throws ValnoroSDKException { return null; }
	default UpdatedWorkspaceFoldersJson listUsersWorkspacesUpdatedFolders(String roomId) throws ValnoroSDKException { return null; }
	/**
	 * Takes only a request JSON, while the entity changes below take roomId as a separate
	 * argument.
	 */
	default PagingItemListJson entityPagedList(ListRoomEntitiesJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson addEntity(String roomId, AddEntityVdrJson json) throws ValnoroSDKException { return null; }
	/**
	 * deleteEntities and changeDefaultPermissions return String rather than
	 * BulkOperationResultJson, so their callers get no per-item bulk result.
	 */
	default String deleteEntities(String roomId, DeleteRoomEntitiesJson json) throws ValnoroSDKException { return null; }
	default String changeDefaultPermissions(String roomId, ChangeEntityVdrJson json) throws ValnoroSDKException { return null; }
	/**
	 * The bulk form takes no roomId but a transientWorkspace flag, so one method serves both
	 * ordinary and transient workspaces.
	 */
	default BulkOperationResultJson changeDefaultPermissionsBulk(ChangeEntitiesVdrJson json, boolean transientWorkspace) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson addPermissions(String roomId, VdrAddPermissionsJson json) throws ValnoroSDKException { return null; }
	/**
	 * Overloaded with revokePermissions(SdsRevokePermissionsJson) in the documents group: this
	 * form takes roomId and a Vdr request, that one only an Sds request.
	 */
	default BulkOperationResultJson revokePermissions(String roomId, VdrRevokePermissionJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson invite(String roomId, InviteJson json) throws ValnoroSDKException { return null; }
	/**
	 * The three-argument invite puts documentGuid before roomId; both are String, so passing them
	 * swapped still compiles.
	 */
	default BulkOperationResultJson invite(String documentGuid, String roomId, InviteJson json) throws ValnoroSDKException { return null; }
	default ItemListJson getInviteMessages(InvitationMessagesJson json) throws ValnoroSDKException { return null; }
	/**
	 * The group calls split reading one group's info from bulk changes to its members and
	 * managers.
	 */
	default RoomEntityJson getGroupInfo(GetGroupInfoJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson addMembersToGroup(AddMembersToGroupWithGroupJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson removeMembersFromGroup(RemoveMembersFromGroupJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson editManagersToGroup(EditManagersOnGroupJson json) throws ValnoroSDKException { return null; }
	default PermissionDetailsJson listPermissionDetails(ListPermissionDetailsJson json) throws ValnoroSDKException { return null; }
	/**
	 * Adds the roomId that listPermissionDetails above does not take.
	 */
	default PermissionDetailsJson listTransientPermissionDetails(String roomId, ListPermissionDetailsJson json) throws ValnoroSDKException { return null; }
	/**
	 * Takes roomId apart from the move request and returns a bulk result.
	 */
	default BulkOperationResultJson moveFilesFolders(String roomId, MoveJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson markItemsStarred(MarkItemsStarredJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson editFoldersAndDocumentsSettingsBulk(EditFoldersAndDocumentsSettingsBulkJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson editCollaboration(EditCollaborationJson json) throws ValnoroSDKException { return null; }

	// ---- folders

	default FolderJson getFolder(String roomId, String folderId) throws ValnoroSDKException { return null; }
	default FolderJson getFolderInfo(GetFolderInfoJson json) throws ValnoroSDKException { return null; }
	default FolderJson createFoldersInFolder(CreateFolderJson json) throws ValnoroSDKException { return null; }
	/**
	 * Returns String, and folderId comes after the JSON; roomId and folderId are both String, so
	 * only their position tells them apart.
	 */
	default String renameFolder(String roomId, RenameFolderJson json, String folderId) throws ValnoroSDKException { return null; }
	/**
	 * Unlike renameFolder, deleting a folder returns a bulk result.
	 */
	default BulkOperationResultJson deleteFolder(String roomId, DeleteFolderJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson addEntityToFolder(AddFolderEntityJson json) throws ValnoroSDKException { return null; }
	/**
	 * Folder permissions are listed in bulk as PermissionDetailsJson, the type the room permission
	 * listings also return.
	 */
	default PermissionDetailsJson listFolderPermissionsBulk(ListBulkFolderPermissionsJson json) throws ValnoroSDKException { return null; }
	default FolderDefaultPermissionsJson listFolderDefaultPermissions(ListFolderDefaultPermissionsJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson foldersReadConfirmationEdit(FolderReadConfirmationEditJson json) throws ValnoroSDKException { return null; }

	// ---- documents

	@ReturnFromMemCacheFirst
	default DocumentJson getDocumentInfo(String documentGuid) throws ValnoroSDKException { return null; }
	default DocumentJson getDocumentInfo(String documentGuid, boolean includeVersions, boolean includePermissions, boolean includeExternalData) throws ValnoroSDKException { return null; }
	/**
	 * The one document lookup that takes roomId first and a single String parameter named
	 * documentGuidOrPath.
	 */
	default DocumentJson getDocumentInfoEvenIfDeleted(String roomId, String documentGuidOrPath) throws ValnoroSDKException { return null; }
	default ItemListJson getDocumentVersionInfo(String documentGuid) throws ValnoroSDKException { return null; }
	/**
	 * Pairs with getDocumentVersionInfo above: that lists versions by documentGuid, this sets one
	 * as current by versionUuid.
	 */
	default BulkOperationResultJson setDocumentCurrentVersion(String documentGuid, String versionUuid) throws ValnoroSDKException { return null; }
	default ItemListJson getPermissions(String documentGuid) throws ValnoroSDKException { return null; }
	/**
	 * Takes the entity request and the permissions as two separate arguments.
	 */
	default BulkOperationResultJson addEntityToDocument(AddDocumentEntityJson json, PermissionFromUserJson permissions) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson editPermissions(SdsEditPermissionsJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson revokePermissions(SdsRevokePermissionsJson json) throws ValnoroSDKException { return null; }
	/**
	 * licenseVersion is a primitive int, so a caller must always give a number; null cannot be
	 * passed.
	 */
	default DocumentLicenseJson acquireLicense(String documentGuid, int licenseVersion) throws ValnoroSDKException { return null; }
	default PagingItemListJson getActivityLog(GetDocumentActivityLogRequestJson json) throws ValnoroSDKException { return null; }
	/**
	 * Second getActivityLog form: pageNumber and pageSize are boxed and may be null, while the
	 * first form takes all its values in one request JSON.
	 */
	default PagingItemListJson getActivityLog(String documentGuid, String roomId, boolean lastActionPerUser, Integer pageNumber, Integer pageSize) throws ValnoroSDKException { return null; }
	/**
	 * Returns Object, so as with logOut the signature promises no typed reply.
	 */
	default Object logAction(String documentGuid, CreateActivityLogRecordJson json) throws ValnoroSDKException { return null; }
	default Object addDocumentReadConfirmation(String documentGuid, String versionGuid) throws ValnoroSDKException { return null; }
	/**
	 * Shares the documentGuid and versionGuid pair with addDocumentReadConfirmation; the Boolean
	 * result can be null, as the default returns, which is not the same as false.
	 */
	default Boolean isDocumentReadConfirmed(String documentGuid, String versionGuid) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson lockDocuments(LockDocumentsRequestJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson unlockDocuments(UnlockDocumentsRequestJson json) throws ValnoroSDKException { return null; }
	/**
	 * mark is overloaded: the Sds form takes one JSON, the Vdr form roomId plus a JSON;
	 * markDocuments in the exchange group takes the same MarkDocumentsSelectionSdsJson as the
	 * first form.
	 */
	default BulkOperationResultJson mark(MarkDocumentsSelectionSdsJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson mark(String roomId, MarkDocumentsSelectionVdrJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson deleteDocuments(String roomId, DeleteDocumentsSelectionVdrJson json) throws ValnoroSDKException { return null; }
	/**
	 * roomId, documentGuid and folderId are all String, so the compiler cannot catch them passed
	 * out of order.
	 */
	default String renameDocument(String roomId, String documentGuid, UpdateDocumentJson json, String folderId) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson shareUserDocumentAnnotation(String documentGuid, ShareDocumentAnnotationJson json) throws ValnoroSDKException { return null; }
	/**
	 * Returns SubmitIfNewJson, the same type submitDocumentIfNew returns.
	 */
	default SubmitIfNewJson createNewDocument(CreateNewDocumentJson json) throws ValnoroSDKException { return null; }
	default DocuSignURLJson uploadToDocuSign(DocuSignUploadJson json) throws ValnoroSDKException { return null; }
	default ItemListJson listComments(ListDocumentCommentsJson json) throws ValnoroSDKException { return null; }
	/**
	 * Creating a comment returns the new DocumentCommentJson, while update and delete return only
	 * bulk results.
	 */
	default DocumentCommentJson createNewComment(CreateNewCommentJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson updateComment(UpdateCommentJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson deleteComment(DeleteCommentJson json) throws ValnoroSDKException { return null; }

	// ---- upload and download

	default GuidJson generateGuid() throws ValnoroSDKException { return null; }
	default GuidJson generateGuid(String roomId) throws ValnoroSDKException { return null; }
	default DocumentChunksJson getDocumentChunksStatus(String documentGuid) throws ValnoroSDKException { return null; }
	/**
	 * Both documentUploadComplete forms are keyed by contentGuid, a parameter named apart from
	 * documentGuid; the second adds roomId.
	 */
	default BulkOperationResultJson documentUploadComplete(String contentGuid) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson documentUploadComplete(String contentGuid, String roomId) throws ValnoroSDKException { return null; }
	/**
	 * Takes roomId apart from the Vdr request, while submitDocuments below takes only an Sds
	 * request and returns a list.
	 */
	default SubmitIfNewJson submitDocumentIfNew(String roomId, SubmitDocumentVdrJson json) throws ValnoroSDKException { return null; }
	default ItemListJson submitDocuments(SubmitDocumentSdsJson json) throws ValnoroSDKException { return null; }
	/**
	 * submitVersion and the two methods after it return BaseJson, the common base type, so a
	 * caller must cast to read a specific field; the two submitVersion forms are split by Sds and
	 * Vdr request type.
	 */
	default BaseJson submitVersion(SubmitVersionSdsJson json) throws ValnoroSDKException { return null; }
	default BaseJson submitVersion(SubmitVersionVdrJson json) throws ValnoroSDKException { return null; }
	default BaseJson submitConflicted(SubmitConflictedVdrJson json) throws ValnoroSDKException { return null; }
	default BaseJson submitTransientDocumentVersion(SubmitTransientVersionVdrJson json) throws ValnoroSDKException { return null; }
	/**
	 * Sends email for a bulk request and returns a bulk result.
	 */
	default BulkOperationResultJson sendBulkEmail(SendEmailBulkJson json) throws ValnoroSDKException { return null; }
	/**
	 * Each download returns an InputStream that the caller reads and closes; the default returns
	 * null, so callers check before reading.
	 */
	default InputStream downloadOriginalFile(String documentGuid) throws ValnoroSDKException { return null; }
	default InputStream downloadEncryptedDocument(String documentGuid) throws ValnoroSDKException { return null; }
	@ReturnCacheResultOnSyncedApiClient
	default InputStream downloadProtectedPdfForAndroid(String documentGuid) throws ValnoroSDKException { return null; }
	/**
	 * The version-specific downloads take a versionUuid; downloadSingleDocument also takes a
	 * DownloadTypes value.
	 */
	default InputStream downloadProtectedPdfVersion(String documentGuid, String versionUuid) throws ValnoroSDKException { return null; }
	default InputStream downloadSingleDocument(String documentGuid, String versionUuid, DownloadTypes type) throws ValnoroSDKException { return null; }
	/**
	 * Reads conversion status for one document version by documentGuid and versionUuid.
	 */
	default UnuathDocumentConversionStatusJson getDocumentConversionStatusUnauth(String documentGuid, String versionUuid) throws ValnoroSDKException { return null; }
	/**
	 * upgradePdfRequestToOnDemand has a form without and with versionUuid.
	 */
	default BulkOperationResultJson upgradePdfRequestToOnDemand(String documentGuid) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson upgradePdfRequestToOnDemand(String documentGuid, String versionUuid) throws ValnoroSDKException { return null; }

	// ---- exchange (documents sent and received outside workspaces)

	@ReturnCacheResultOnSyncedApiClient
	default PagingItemListJson listExchangeDocuments(ApiDocumentFilter filter, ApiDocumentOrderSDS order, boolean ascending, int pageNumber, int pageSize, boolean includeExternal) throws ValnoroSDKException { return null; }
	/**
	 * sharedWithMe picks which exchange count is asked for; null from the default means no count,
	 * not zero.
	 */
	default Integer getTotalNumberOfDocumentsInExchange(boolean sharedWithMe) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson deleteDocumentsExchange(DeleteDocumentsSelectionSdsJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson markDocuments(MarkDocumentsSelectionSdsJson json) throws ValnoroSDKException { return null; }
	default String renameDocumentExchange(String documentGuid, UpdateDocumentJson json) throws ValnoroSDKException { return null; }
	default TransactionUuidJson copyMultipleDocumentsToExchange(CopyMultipleDocumentsToExchangeAsyncJson json) throws ValnoroSDKException { return null; }
	/**
	 * copyMultipleDocumentsToExchange returns a TransactionUuidJson and this takes a transaction
	 * uuid as a String, so the copy's status is read by passing that uuid here.
	 */
	default TransactionStatusJson getTransactionStatus(String transactionUuid) throws ValnoroSDKException { return null; }
	/**
	 * Both shared-with-me lists return SharedWithMeListResponseJson and differ only in their
	 * request type.
	 */
	default SharedWithMeListResponseJson listSharedWithMe(SharedWithMeJson json) throws ValnoroSDKException { return null; }
	default SharedWithMeListResponseJson listRecentSharedWithMe(RecentSharedWithMeJson json) throws ValnoroSDKException { return null; }

	// ---- lists across workspaces, search, notifications, permission requests

	@ReturnCacheResultOnSyncedApiClient
	default PagingItemListJson getAllFavorites(ListAllFavoriteItemsJson json) throws ValnoroSDKException { return null; }
	default PagingItemListJson listFavoriteDocuments(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer pageSize, String folderPath) throws ValnoroSDKException { return null; }
	/**
	 * listFavoriteDocuments and listFavoriteDocuments2Calls share one signature, so only the name
	 * picks between them; both take boxed paging values that may be null, unlike
	 * listRecentDocuments below.
	 */
	default PagingItemListJson listFavoriteDocuments2Calls(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer pageSize, String folderPath) throws ValnoroSDKException { return null; }
	/**
	 * Returns LastDocsWithActivityJson rather than a paging list, and takes primitive int paging
	 * values.
	 */
	default LastDocsWithActivityJson listRecentDocuments(ApiDocumentOrderSDS order, boolean ascending, int pageNumber, int pageSize, String folderPath) throws ValnoroSDKException { return null; }
	@ReturnCacheResultOnSyncedApiClient
	default PagingItemListJson listDocumentsReadConfirmedUnread(ReadConfirmationUnreadJson json, String folderPath) throws ValnoroSDKException { return null; }
	default PagingItemListJson listDocumentsReadConfirmedUnreadReturnSyncedFromWeb(ReadConfirmationUnreadJson json, String folderPath) throws ValnoroSDKException { return null; }
	/**
	 * The search calls all return PagingItemListJson; searchDocuments is overloaded by Sds and Vdr
	 * request type.
	 */
	default PagingItemListJson searchAdvanced(SearchRequestJson json) throws ValnoroSDKException { return null; }
	default PagingItemListJson searchAutocomplete(AutocompleteRequestJson json) throws ValnoroSDKException { return null; }
	default PagingItemListJson searchDocuments(SearchDocumentsSdsJson json) throws ValnoroSDKException { return null; }
	default PagingItemListJson searchDocuments(SearchDocumentsVdrJson json) throws ValnoroSDKException { return null; }
	/**
	 * Notifications are listed as ItemListJson and hidden one request at a time with a bulk
	 * result.
	 */
	default ItemListJson listAllEmbeddedNotificationsList(ListAllNotificationsJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson hideEmbeddedNotification(HideNotificationJson json) throws ValnoroSDKException { return null; }
	/**
	 * The two add-permission-request calls take a primitive imanage flag alongside the request.
	 */
	default BulkOperationResultJson addDocumentPermissionRequest(AddDocumentPermissionRequestJson json, boolean imanage) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson addFolderPermissionRequest(AddFolderPermissionRequestJson json, boolean imanage) throws ValnoroSDKException { return null; }
	/**
	 * external is a boxed Boolean here but a primitive boolean in the three list methods after it,
	 * so only this one can receive null.
	 */
	default ItemListJson listDocumentsPermissionRequests(ListDocumentsPermissionRequestsJson json, Boolean external, boolean imanage) throws ValnoroSDKException { return null; }
	default ItemListJson listFolderPermissionRequests(ListFolderPermissionRequestsJson json, boolean external, boolean imanage) throws ValnoroSDKException { return null; }
	default ItemListJson listLastResolvedDocumentPermissionRequests(ListLastResolvedFolderPermissionRequestsJson json, boolean external, boolean imanage) throws ValnoroSDKException { return null; }
	default ItemListJson listLastResolvedFolderPermissionRequests(ListLastResolvedFolderPermissionRequestsJson json, boolean external, boolean imanage) throws ValnoroSDKException { return null; }
	/**
	 * Document and folder permission requests are resolved by separate methods with their own
	 * request types.
	 */
	default BulkOperationResultJson resolveActionForDocumentPermissionRequest(ResolveActionForDocumentPermissionRequestJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson resolveActionForFolderPermissionRequest(ResolveActionForFolderPermissionRequestJson json) throws ValnoroSDKException { return null; }

	// ---- cloud connectors and iManage

	default TransientWorkspaceJson createDropboxWorkspace(CreateDropboxWorkspaceJson json) throws ValnoroSDKException { return null; }
	default DropboxOAuthParamsJson getDropboxOAuthParameters(GetDropboxWorkspaceJson json) throws ValnoroSDKException { return null; }
	default DropboxSharedFolderJson mountDropboxSharedFolder(MountDropboxSharedFolderJson json) throws ValnoroSDKException { return null; }
	/**
	 * Saving transient workspace credentials and signInWorkspace both return bulk results.
	 */
	default BulkOperationResultJson saveTransientWorkspaceCredentials(SaveTransientWorkspaceCredentialsJson json) throws ValnoroSDKException { return null; }
	default BulkOperationResultJson signInWorkspace(CreateiManageWorkspaceCredentialsJson json) throws ValnoroSDKException { return null; }

	// ---- local state (cache client only)

	default void markForCache(String roomId, Integer folderId, String documentGuid, boolean unmark) {}
	/**
	 * Records a lastCached Date along with fullySynced for the same three ids markForCache takes.
	 */
	default void updateLastCached(String roomId, Integer folderId, String documentGuid, Date lastCached, boolean fullySynced) {}
	/**
	 * Takes roomId as Integer, while markForCache takes it as String, so callers convert before
	 * asking.
	 */
	default Boolean isMarkedForOffline(Integer roomId, Integer folderId) { return null; }
	/**
	 * Both recursive checks take one String id and return a Boolean that can be null.
	 */
	default Boolean isFolderContainsFilesMarkedForOfflineRecursively(String folderGuid) { return null; }
	default Boolean isWorkspacerContainsFilesMarkedForOfflineRecursively(String roomId) { return null; }
	/**
	 * Takes a FolderAndDocumentList and returns one; the default returns null, not the list passed
	 * in.
	 */
	default FolderAndDocumentList areSavedForOfflineDocuments(FolderAndDocumentList list) { return null; }
	/**
	 * Paged like the other listings and, unlike most local-state methods, declares
	 * ValnoroSDKException.
	 */
	default PagingItemListJson listSavedForOfflineItems(ApiDocumentOrderSDS order, boolean ascending, int pageNumber, int pageSize, String folderPath) throws ValnoroSDKException { return null; }
	/**
	 * Boxed count; null from the default means no stored count.
	 */
	default Integer getSavedForOfflineLastCount() { return null; }
	/**
	 * inbox picks which exchange folder and mark sets or clears it; isExchangeMarkedForOffline
	 * returns both states as one Pair.
	 */
	default void markExchangeFolderForOffline(boolean inbox, boolean mark) {}
	default Pair<Boolean, Boolean> isExchangeMarkedForOffline() { return null; }
	/**
	 * setExchangeFileCount stores one count per inbox value, and getExchangeLastCount returns two
	 * counts as a Pair.
	 */
	default void setExchangeFileCount(boolean inbox, Integer count) {}
	default Pair<Integer, Integer> getExchangeLastCount() { return null; }
	/**
	 * Resets the stored file count for one roomId.
	 */
	default void resetWorkspaceFileCount(String roomId) {}
	/**
	 * The three last-update reads return a Date that can be null; the workspace and folder forms
	 * take deep, the document form takes cached.
	 */
	default Date getWorkspaceLastUpdate(String roomId, boolean deep) { return null; }
	default Date getFolderLastUpdate(String folderId, boolean deep) { return null; }
	default Date getDocumentLastUpdate(String documentGuid, boolean cached) { return null; }
	/**
	 * folderIds is a Set, so a folder id given twice counts once.
	 */
	default void deleteAllSubItemsFromFolder(String roomId, Set<Integer> folderIds) {}
	/**
	 * Removes documents by a Set of guids, so repeated guids collapse to one.
	 */
	default void removeDocuments(Set<String> documentGuids) {}
	/**
	 * The date here is a primitive long, unlike the Date values the other last-update methods use,
	 * and favorite sets or clears the mark.
	 */
	default void markItemAsFavorite(String roomId, Integer folderId, String documentGuid, boolean favorite, long date) {}
	/**
	 * Boxed count of favorites marked, null from the default.
	 */
	default Integer getMarkedFavoritesCount() { return null; }
	/**
	 * Keyed by external repository uuid; returns a Boolean that can be null.
	 */
	default Boolean getExternalConnectorWasClicked(String externalRepositoryUuid) { return null; }
	/**
	 * maxItems is boxed, so null can be passed alongside pageSize; like listSavedForOfflineItems
	 * it declares ValnoroSDKException.
	 */
	default PagingItemListJson listRecentWSFolders(ApiDocumentOrderSDS order, boolean ascending, int pageNumber, Integer pageSize, String folderPath, Integer maxItems) throws ValnoroSDKException { return null; }
	/**
	 * Clears the stored recent list in one call and takes no arguments.
	 */
	default void clearAllRecent() {}
	/**
	 * getLoggedAction returns one String and removeLoggedAction takes an id; with the defaults,
	 * get returns null at once, so a loop reading until null ends on its first pass.
	 */
	default String getLoggedAction() { return null; }
	default void removeLoggedAction(String id) {}
	/**
	 * Returns pairs of two Strings, and markDocumentConfirmationSentToServer takes two Strings
	 * named documentGuid and versionGuid, the same pair addDocumentReadConfirmation takes.
	 */
	default List<Pair<String, String>> listCachedDocumentConfirmation() { return null; }
	default void markDocumentConfirmationSentToServer(String documentGuid, String versionGuid) {}
	/**
	 * Boxed count of read-confirmed unread documents, null from the default.
	 */
	default Integer getDocumentsReadConfirmedUnreadCount() { return null; }
	/**
	 * A Boolean that can be null, paired with markUserDeviceNotificationSettingsListAsSynced,
	 * which takes no arguments.
	 */
	default Boolean wasUserDeviceNotificationSettingsListModifiedOffline() { return null; }
	default void markUserDeviceNotificationSettingsListAsSynced() {}
}
