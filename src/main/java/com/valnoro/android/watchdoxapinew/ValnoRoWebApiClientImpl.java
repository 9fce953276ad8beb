/*
 * Turns each client call into one HTTP request on the 3.0 API, sent through
 * APIRunner.sendAPIRequest with the bearer token held in ssid. Every public method builds a path,
 * some through room(), document(), comments() or external(), then hands it to get() or post(),
 * which add the "/3.0" prefix and choose the method and body. room() and document() are protected
 * and overridable, so a subclass can move every call built on them to another path scheme without
 * changing the callers. The constructor passes the server address, user agent and SSL flag to
 * APIRunner's static setters; only the token is kept on the instance, and it can change between
 * calls.
 */
package com.valnoro.android.watchdoxapinew;

import android.content.Context;

import com.valnoro.android.watchdoxapi.utils.HashUtils;
import com.valnoro.api.sdk.APIHttpMethod;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.DeviceType;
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
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Sends each call through APIRunner to https://HOST/api/3.0 with "Authorization: Bearer token".
 * Paths that the older request stack (APIRequestFactory, EmailAuthHelper) names are kept; every
 * other call follows one scheme:
 *
 * <table>
 * <tr><th>call</th><th>request</th><th>body</th></tr>
 * <tr><td>read without a Json argument</td><td>GET /3.0/&lt;area&gt;[/{id}]/&lt;method&gt;[?flag=value&amp;...]</td><td>none</td></tr>
 * <tr><td>any other call</td><td>POST /3.0/&lt;area&gt;[/{id}]/&lt;method&gt;[?flag=value&amp;...]</td><td>the Json argument</td></tr>
 * <tr><td>answer</td><td colspan="2">JSON of the return type (Jackson's "key" : value spacing); "@class" on list items;
 * BulkOperationResultJson {"fullSuccess" : true} for changes; errors as {"messages":[{"action","text","code"}],"severity" : "ERROR"}</td></tr>
 * </table>
 * &lt;method&gt; is the Java method name; {id} is the room id (area "rooms") or document guid
 * (area "documents"). Areas: rooms, documents, folders, users, organizations, notifications,
 * permissions, connectors, comments, search. ValnoRoWebApiClientForCMISImpl sends calls on a
 * cloud connector workspace under /transient/workspace, on iManage under /imanage/workspace.
 * There a document is named by its path (its guid's part before "|Cmis-Room=", URL-encoded), under
 * documents/{path}, its comment calls (documents/{path}/comments/&lt;method&gt;) too.
 */
public class ValnoRoWebApiClientImpl implements ValnoRoApiClient {

	/**
	 * Each request uses this value twice. After a "/" it becomes the path prefix, so
	 * "/users/logOut" is sent as "/3.0/users/logOut". It is also passed to APIRunner as the
	 * version argument, both for the request and for serializing bodies.
	 */
	protected static final String API = "3.0";
	/**
	 * Bearer token passed on every request. It is not final, so setSsid replaces it and the next
	 * get() or post() sends the new value.
	 */
	private String ssid;

	/**
	 * The constructor sets the address, user agent and SSL flag through static APIRunner calls,
	 * not on the new instance; only the token is stored here.
	 */
	public ValnoRoWebApiClientImpl(String token, String server, String userAgent, boolean allowUntrustedSSL) {
		this.ssid = token;
		APIRunner.setApiAddress(server);
		APIRunner.setUserAgent(userAgent);
		APIRunner.setAllowUntrustedSSL(allowUntrustedSSL);
	}

	/**
	 * Replaces the token after a refresh.
	 */
	public void setSsid(String ssid) {
		// Requests already sent keep the old token; every request built after this call reads the
		// new one.
		this.ssid = ssid;
	}

	/**
	 * Reads send no body and no content type (both arguments are null). Any query string must
	 * already be part of uri.
	 */
	protected <T> T get(Class<T> type, String uri) throws ValnoroSDKException {
		return APIRunner.sendAPIRequest(type, APIHttpMethod.GET, "/" + API + uri, null, null, ssid, null, API);
	}

	/**
	 * Serializes the Json argument with the API version and forwards the text. A null body is
	 * passed on as a null String, which the next overload turns into "{}".
	 */
	protected <T> T post(Class<T> type, String uri, BaseJson body) throws ValnoroSDKException {
		return post(type, uri, body == null ? null : APIRunner.getStringRepresentation(body, API));
	}

	/**
	 * Writes always send a JSON body with content type application/json. A null becomes the empty
	 * object "{}", so a call such as logOut still posts "{}".
	 */
	protected <T> T post(Class<T> type, String uri, String json) throws ValnoroSDKException {
		return APIRunner.sendAPIRequest(type, APIHttpMethod.POST, "/" + API + uri, json == null ? "{}" : json, "application/json", ssid, null, API);
	}

	/**
	 * Path of a workspace: /rooms/{id}.
	 */
	protected String room(String roomId) {
		// Default workspace path, with the id joined as given and not run through enc(). Every
		// call built on this method moves with any override of it.
		return "/rooms/" + roomId;
	}

	/**
	 * Path of a document: /documents/{guid}.
	 */
	protected String document(String documentGuid) {
		// Default document path, with the guid as given. getDocumentInfo and the license,
		// conversion, download and upload-status calls all start from it, so an override changes
		// all of them at once.
		return "/documents/" + documentGuid;
	}

	/**
	 * Form-encodes any value as UTF-8, so "a b/c" becomes "a+b%2Fc". This keeps a path or id that
	 * contains slashes as a single path segment or query value. A null value becomes the text
	 * "null" through String.valueOf.
	 */
	protected static String enc(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch exists only to satisfy the
			// checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Prefix of the comment calls: /comments, under the document's own path (document()) for one
	 * of a cloud connector workspace.
	 */
	private String comments(String documentGuid) {
		// For a cloud connector document, the prefix is document(guid) plus "/comments", so an
		// override of document() also moves the comment calls. Any other guid gets the bare
		// "/comments".
		return (ValnoroSdkCmis.isDocumentCmis(documentGuid) ? document(documentGuid) : "") + "/comments";
	}

	/**
	 * Prefix of the permission request calls: none for the user's workspaces, else iManage or cloud
	 * connector workspaces.
	 */
	private static String external(boolean external, boolean imanage) {
		// There are three cases. When external is false the result is "" whatever imanage is.
		// (true, false) gives "/transient/workspace", and (true, true) gives "/imanage/workspace".
		return !external ? "" : imanage ? "/imanage/workspace" : "/transient/workspace";
	}

	// ---- user, organization, session

	@Override
	public UserDataJson getUserData() throws ValnoroSDKException {
		return get(UserDataJson.class, "/users/getUserData");
	}

	@Override
	public UserDataJson getUserData(boolean organizationPolicy, boolean exchangePolicy, boolean workspacesPolicy, boolean subdomainCustomization, boolean abilities) throws ValnoroSDKException {
		// Each flag is written as the text true or false, in the fixed order of the parameters,
		// for example "?organizationPolicy=true&exchangePolicy=false&workspacesPolicy=true&...".
		return get(UserDataJson.class, "/users/getUserData?organizationPolicy=" + organizationPolicy + "&exchangePolicy=" + exchangePolicy
				+ "&workspacesPolicy=" + workspacesPolicy + "&subdomainCustomization=" + subdomainCustomization + "&abilities=" + abilities);
	}

	@Override
	public UserKeysJson getUserKeys(Context context, String email, String userToken) throws ValnoroSDKException {
		return get(UserKeysJson.class, "/users/" + email + "/" + userToken + "/keys");
	}

	@Override
	@NoTokenRefresh
	public Object logOut() throws ValnoroSDKException {
		// The cast selects the String overload of post(), because a bare null would match both
		// post(Class, String, BaseJson) and post(Class, String, String). The request then goes out
		// with "{}" as its body.
		return post(String.class, "/users/logOut", (String) null);
	}

	@Override
	public BulkOperationResultJson registerFcm(String fcmToken, boolean register) throws ValnoroSDKException {
		// The body is built by hand: JSONObject.quote escapes the token and wraps it in quotes, so
		// a"b becomes {"token":"a\"b"}. The register flag goes in the query as true or false.
		return post(BulkOperationResultJson.class, "/users/registerFcm?register=" + register, "{\"token\":" + JSONObject.quote(fcmToken) + "}");
	}

	@Override
	public String sendSupportEmail(SendSupportEmailJson json) throws ValnoroSDKException {
		// Posts the serialized argument and returns the answer as a String, not parsed into a Json
		// type.
		return post(String.class, "/users/sendSupportEmail", json);
	}

	@Override
	public UserDeviceNotificationTypeSettingsJson getUserDeviceNotificationSettingsList(DeviceTypeJson json) throws ValnoroSDKException {
		// A lookup sent as POST because it takes a Json argument, following the scheme of the
		// class comment.
		return post(UserDeviceNotificationTypeSettingsJson.class, "/notifications/getUserDeviceNotificationSettingsList", json);
	}

	@Override
	public BulkOperationResultJson setUserDeviceNotificationSettings(UserDeviceNotificationTypeSettingsJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/notifications/setUserDeviceNotificationSettings", json);
	}

	@Override
	public BulkOperationResultJson setUserWorkspaceNotificationSettings(ListUserWorkspaceNotificationsSettingsJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/notifications/setUserWorkspaceNotificationSettings", json);
	}

	@Override
	public ItemListJson listPermissionTemplates() throws ValnoroSDKException {
		// Uses GET with no body because the method takes no Json argument.
		return get(ItemListJson.class, "/organizations/listPermissionTemplates");
	}

	@Override
	public DefaultWorkspacePermissionsJson listDefaultWorkspacePermissions() throws ValnoroSDKException {
		return get(DefaultWorkspacePermissionsJson.class, "/organizations/listDefaultWorkspacePermissions");
	}

	@Override
	public PermissionTemplatePayloadJson listDefaultExchangePermissions() throws ValnoroSDKException {
		// A read sent as POST with the body "{}". Its path follows its own scheme, not
		// "/organizations/<method>".
		return post(PermissionTemplatePayloadJson.class, "/organizations/permission/default/exchange/list", (String) null);
	}

	@Override
	public ItemListJson listOrganizationWorkspaceRoles(ListOrganizationWorkspaceRolesRequestJson json) throws ValnoroSDKException {
		return post(ItemListJson.class, "/organizations/listOrganizationWorkspaceRoles", json);
	}

	@Override
	public IsActiveDirectoryConfiguredResultJson isActiveDirectorySettingsEnabled(IsActiveDirectorySettingsEnabledJson json) throws ValnoroSDKException {
		return post(IsActiveDirectoryConfiguredResultJson.class, "/organizations/isActiveDirectorySettingsEnabled", json);
	}

	@Override
	public ItemListJson searchActiveDirectoryGroups(ListActiveDirectoryGroupsSuggestionsJson json) throws ValnoroSDKException {
		return post(ItemListJson.class, "/organizations/searchActiveDirectoryGroups", json);
	}

	@Override
	public PagingItemListJson listUserPermittedEntitiesSuggestions(ListUserPermittedEntitiesSuggestionsJson json) throws ValnoroSDKException {
		return post(PagingItemListJson.class, "/organizations/listUserPermittedEntitiesSuggestions", json);
	}

	@Override
	public ListUserAvailableSubdomainsResponseJson listUserAvailableSubdomains(ListUserAvailableSubdomainsRequestJson json) throws ValnoroSDKException {
		return post(ListUserAvailableSubdomainsResponseJson.class, "/organizations/listUserAvailableSubdomains", json);
	}

	@Override
	public SubdomainNameJson getSubdomainForDocument(GetSubdomainForDocumentRequestJson json) throws ValnoroSDKException {
		return post(SubdomainNameJson.class, "/organizations/getSubdomainForDocument", json);
	}

	@Override
	public SubdomainNameJson getSubdomainForRoom(GetSubdomainForRoomRequestJson json) throws ValnoroSDKException {
		return post(SubdomainNameJson.class, "/organizations/getSubdomainForRoom", json);
	}

	@Override
	public ItemListJson listExternalConnectors() throws ValnoroSDKException {
		return get(ItemListJson.class, "/connectors/listExternalConnectors");
	}

	@Override
	public ItemListJson listExternalRepositoriesSimpleData(ListSimpleDataExternalRepositoriesSettingsJson json) throws ValnoroSDKException {
		return post(ItemListJson.class, "/connectors/listExternalRepositoriesSimpleData", json);
	}

	// ---- workspaces (rooms)

	@Override
	public ItemListJson listRooms(boolean explicitOnly, boolean includeExternal, boolean includeTransient) throws ValnoroSDKException {
		// The three flags go in the query in parameter order, for example
		// "?explicitOnly=false&includeExternal=true&includeTransient=true".
		return get(ItemListJson.class, "/rooms/listRooms?explicitOnly=" + explicitOnly + "&includeExternal=" + includeExternal + "&includeTransient=" + includeTransient);
	}

	@Override
	public ItemListJson listRoomsByType(ListRoomsByTypeJson json) throws ValnoroSDKException {
		// No room id in the path; the request body selects the rooms.
		return post(ItemListJson.class, "/rooms/listRoomsByType", json);
	}

	@Override
	public ItemListJson listMatters(ListRoomsByTypeJson json) throws ValnoroSDKException {
		// Built directly under the iManage prefix, not through room(), so no override of room()
		// affects it.
		return post(ItemListJson.class, "/imanage/workspace/listMatters", json);
	}

	@Override
	@HandleError(errorTypes = {"ROOM_NOT_FOUND", "UNPERMITTED_USER_FOR_WORKSPACE"})
	public WorkspaceInfoJson getWorkspaceInfo(String roomId) throws ValnoroSDKException {
		// Posts "{}" to room(roomId) + "/info". For an id that an overriding room() recognizes,
		// the same suffix lands under that workspace's external path.
		return post(WorkspaceInfoJson.class, room(roomId) + "/info", (String) null);
	}

	@Override
	public RoomJson createRoom(CreateRoomJson json) throws ValnoroSDKException {
		// Posts to the fixed "/rooms/createRoom"; no room id exists yet, so room() is not used.
		return post(RoomJson.class, "/rooms/createRoom", json);
	}

	@Override
	public RoomJson createRoom(CreateTransientWorkspaceJson json) throws ValnoroSDKException {
		// Shares its name with the createRoom above. Java picks this overload when the argument is
		// a CreateTransientWorkspaceJson, and it sends the request under "/transient/workspace".
		return post(RoomJson.class, "/transient/workspace/createRoom", json);
	}

	@Override
	public RoomJson editRoom(String roomId, EditRoomJson json) throws ValnoroSDKException {
		// The room id goes in the path through room(), and the changes go in the body.
		return post(RoomJson.class, room(roomId) + "/editRoom", json);
	}

	@Override
	public BulkOperationResultJson deleteRoom(DeleteRoomJson json) throws ValnoroSDKException {
		// Unlike editRoom, the room to delete is named only in the body, under the fixed "/rooms"
		// path.
		return post(BulkOperationResultJson.class, "/rooms/deleteRoom", json);
	}

	@Override
	public Integer getTotalNumberOfDocumentsInWorkspace(String roomId) throws ValnoroSDKException {
		// The answer is read as text, trimmed and parsed, so " 42\n" becomes 42. Any text that is
		// not an integer throws NumberFormatException instead of ValnoroSDKException.
		return Integer.valueOf(get(String.class, room(roomId) + "/getTotalNumberOfDocumentsInWorkspace").trim());
	}

	@Override
	@HandleError(errorTypes = {"ROOM_NOT_FOUND", "FOLDER_NOT_FOUND"})
	public PagingItemListJson listDocuments(String roomId, ListDocumentsVdrJson json) throws ValnoroSDKException {
		return post(PagingItemListJson.class, room(roomId) + "/listDocuments", json);
	}

	@Override
	public FoldersDocumentsJson listFoldersAndDocuments(String roomId) throws ValnoroSDKException {
		// A GET with no body, so the path alone names the workspace.
		return get(FoldersDocumentsJson.class, room(roomId) + "/listFoldersAndDocuments");
	}

	@Override
	public ListUserRoomsUpdatedDocumentsResultJson listUsersUpdatedDocuments(ListUserRoomsUpdatedDocumentsJson json) throws ValnoroSDKException {
		return post(ListUserRoomsUpdatedDocumentsResultJson.class, "/rooms/documents/listRoomsUpdates", json);
	}

	@Override
	public UpdatedWorkspaceFoldersJson listUsersWorkspacesUpdatedFolders(String roomId) throws ValnoroSDKException {
		return get(UpdatedWorkspaceFoldersJson.class, room(roomId) + "/listUsersWorkspacesUpdatedFolders");
	}

	@Override
	public PagingItemListJson entityPagedList(ListRoomEntitiesJson json) throws ValnoroSDKException {
		return post(PagingItemListJson.class, "/rooms/entityPagedList", json);
	}

	@Override
	public BulkOperationResultJson addEntity(String roomId, AddEntityVdrJson json) throws ValnoroSDKException {
		// Goes through room(), so an override of room() applies here too.
		return post(BulkOperationResultJson.class, room(roomId) + "/addEntity", json);
	}

	@Override
	public String deleteEntities(String roomId, DeleteRoomEntitiesJson json) throws ValnoroSDKException {
		return post(String.class, room(roomId) + "/deleteEntities", json);
	}

	@Override
	public String changeDefaultPermissions(String roomId, ChangeEntityVdrJson json) throws ValnoroSDKException {
		return post(String.class, room(roomId) + "/changeDefaultPermissions", json);
	}

	@Override
	public BulkOperationResultJson changeDefaultPermissionsBulk(ChangeEntitiesVdrJson json, boolean transientWorkspace) throws ValnoroSDKException {
		// The flag alone chooses the prefix: true gives
		// "/transient/workspace/changeDefaultPermissionsBulk" and false gives
		// "/rooms/changeDefaultPermissionsBulk". No room id appears in the path.
		return post(BulkOperationResultJson.class, (transientWorkspace ? "/transient/workspace" : "/rooms") + "/changeDefaultPermissionsBulk", json);
	}

	@Override
	public BulkOperationResultJson addPermissions(String roomId, VdrAddPermissionsJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, room(roomId) + "/addPermissions", json);
	}

	@Override
	public BulkOperationResultJson revokePermissions(String roomId, VdrRevokePermissionJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, room(roomId) + "/revokePermissions", json);
	}

	@Override
	public BulkOperationResultJson invite(String roomId, InviteJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, room(roomId) + "/invite", json);
	}

	@Override
	public BulkOperationResultJson invite(String documentGuid, String roomId, InviteJson json) throws ValnoroSDKException {
		// The guid is encoded as one path segment under room(roomId), so a "|" or "/" in it is
		// escaped instead of splitting the path.
		return post(BulkOperationResultJson.class, room(roomId) + "/documents/" + enc(documentGuid) + "/invite", json);
	}

	@Override
	public ItemListJson getInviteMessages(InvitationMessagesJson json) throws ValnoroSDKException {
		return post(ItemListJson.class, "/rooms/getInviteMessages", json);
	}

	@Override
	public RoomEntityJson getGroupInfo(GetGroupInfoJson json) throws ValnoroSDKException {
		return post(RoomEntityJson.class, "/rooms/getGroupInfo", json);
	}

	@Override
	public BulkOperationResultJson addMembersToGroup(AddMembersToGroupWithGroupJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/rooms/addMembersToGroup", json);
	}

	@Override
	public BulkOperationResultJson removeMembersFromGroup(RemoveMembersFromGroupJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/rooms/removeMembersFromGroup", json);
	}

	@Override
	public BulkOperationResultJson editManagersToGroup(EditManagersOnGroupJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/rooms/editManagersToGroup", json);
	}

	@Override
	public PermissionDetailsJson listPermissionDetails(ListPermissionDetailsJson json) throws ValnoroSDKException {
		return post(PermissionDetailsJson.class, "/rooms/listPermissionDetails", json);
	}

	@Override
	public PermissionDetailsJson listTransientPermissionDetails(String roomId, ListPermissionDetailsJson json) throws ValnoroSDKException {
		// Builds the transient path itself from the unchanged roomId instead of calling room(), so
		// the result is the same whichever override of room() is in place.
		return post(PermissionDetailsJson.class, "/transient/workspace/" + roomId + "/listPermissionDetails", json);
	}

	@Override
	public BulkOperationResultJson moveFilesFolders(String roomId, MoveJson json) throws ValnoroSDKException {
		// Only the room is named in the path; the items to move are in the body.
		return post(BulkOperationResultJson.class, room(roomId) + "/moveFilesFolders", json);
	}

	@Override
	public BulkOperationResultJson markItemsStarred(MarkItemsStarredJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/rooms/markItemsStarred", json);
	}

	@Override
	public BulkOperationResultJson editFoldersAndDocumentsSettingsBulk(EditFoldersAndDocumentsSettingsBulkJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/rooms/editFoldersAndDocumentsSettingsBulk", json);
	}

	@Override
	public BulkOperationResultJson editCollaboration(EditCollaborationJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/rooms/editCollaboration", json);
	}

	// ---- folders

	@Override
	public FolderJson getFolder(String roomId, String folderId) throws ValnoroSDKException {
		// The folder id is appended as a plain segment after room(roomId), and the request is a
		// GET with no body.
		return get(FolderJson.class, room(roomId) + "/folders/" + folderId);
	}

	@Override
	@HandleError(errorTypes = {"FOLDER_NOT_FOUND"})
	public FolderJson getFolderInfo(GetFolderInfoJson json) throws ValnoroSDKException {
		// The folder is identified only by the body, so the fixed "/folders" prefix applies even
		// for workspaces that room() would redirect.
		return post(FolderJson.class, "/folders/getFolderInfo", json);
	}

	@Override
	public FolderJson createFoldersInFolder(CreateFolderJson json) throws ValnoroSDKException {
		return post(FolderJson.class, "/folders/createFoldersInFolder", json);
	}

	@Override
	public String renameFolder(String roomId, RenameFolderJson json, String folderId) throws ValnoroSDKException {
		// The folder id is passed through enc(), so an id with reserved characters stays one
		// segment before "/renameFolder".
		return post(String.class, room(roomId) + "/folders/" + enc(folderId) + "/renameFolder", json);
	}

	@Override
	public BulkOperationResultJson deleteFolder(String roomId, DeleteFolderJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, room(roomId) + "/deleteFolder", json);
	}

	@Override
	public BulkOperationResultJson addEntityToFolder(AddFolderEntityJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/folders/addEntityToFolder", json);
	}

	@Override
	public PermissionDetailsJson listFolderPermissionsBulk(ListBulkFolderPermissionsJson json) throws ValnoroSDKException {
		return post(PermissionDetailsJson.class, "/folders/listFolderPermissionsBulk", json);
	}

	@Override
	public FolderDefaultPermissionsJson listFolderDefaultPermissions(ListFolderDefaultPermissionsJson json) throws ValnoroSDKException {
		return post(FolderDefaultPermissionsJson.class, "/folders/listFolderDefaultPermissions", json);
	}

	@Override
	public BulkOperationResultJson foldersReadConfirmationEdit(FolderReadConfirmationEditJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/folders/foldersReadConfirmationEdit", json);
	}

	// ---- documents

	@Override
	public DocumentJson getDocumentInfo(String documentGuid) throws ValnoroSDKException {
		// The document() path alone is the read, with no method name after it.
		return get(DocumentJson.class, document(documentGuid));
	}

	@Override
	public DocumentJson getDocumentInfo(String documentGuid, boolean includeVersions, boolean includePermissions, boolean includeExternalData) throws ValnoroSDKException {
		// Appends the three flags to document(guid), for example
		// "?includeVersions=true&includePermissions=false&includeExternalData=false". For an
		// overridden document() the query follows that path.
		return get(DocumentJson.class, document(documentGuid) + "?includeVersions=" + includeVersions + "&includePermissions=" + includePermissions
				+ "&includeExternalData=" + includeExternalData);
	}

	@Override
	public DocumentJson getDocumentInfoEvenIfDeleted(String roomId, String documentGuidOrPath) throws ValnoroSDKException {
		// The guid or path goes in the query, encoded, so a path such as "/a b" is sent as
		// "%2Fa+b".
		return get(DocumentJson.class, room(roomId) + "/getDocumentInfoEvenIfDeleted?document=" + enc(documentGuidOrPath));
	}

	@Override
	public ItemListJson getDocumentVersionInfo(String documentGuid) throws ValnoroSDKException {
		// Goes through document(), so a redirected document gets the same suffix under its own
		// path.
		return get(ItemListJson.class, document(documentGuid) + "/getDocumentVersionInfo");
	}

	@Override
	public BulkOperationResultJson setDocumentCurrentVersion(String documentGuid, String versionUuid) throws ValnoroSDKException {
		// versionUuid is encoded into the query, and the body is "{}".
		return post(BulkOperationResultJson.class, document(documentGuid) + "/setDocumentCurrentVersion?versionUuid=" + enc(versionUuid), (String) null);
	}

	@Override
	public ItemListJson getPermissions(String documentGuid) throws ValnoroSDKException {
		return get(ItemListJson.class, document(documentGuid) + "/getPermissions");
	}

	@Override
	public BulkOperationResultJson addEntityToDocument(AddDocumentEntityJson json, PermissionFromUserJson permissions) throws ValnoroSDKException {
		// The body is assembled from two serialized parts,
		// {"entity":<json>,"permissions":<permissions>}, each serialized with the API version.
		return post(BulkOperationResultJson.class, "/documents/addEntityToDocument", "{\"entity\":" + APIRunner.getStringRepresentation(json, API)
				+ ",\"permissions\":" + APIRunner.getStringRepresentation(permissions, API) + "}");
	}

	@Override
	public BulkOperationResultJson editPermissions(SdsEditPermissionsJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/documents/editPermissions", json);
	}

	@Override
	public BulkOperationResultJson revokePermissions(SdsRevokePermissionsJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/documents/revokePermissions", json);
	}

	@Override
	public DocumentLicenseJson acquireLicense(String documentGuid, int licenseVersion) throws ValnoroSDKException {
		// licenseVersion becomes its own path segment, so version 2 gives document(guid) +
		// "/2/license".
		return get(DocumentLicenseJson.class, document(documentGuid) + "/" + licenseVersion + "/license");
	}

	@Override
	public PagingItemListJson getActivityLog(GetDocumentActivityLogRequestJson json) throws ValnoroSDKException {
		return post(PagingItemListJson.class, "/documents/getActivityLog", json);
	}

	@Override
	public PagingItemListJson getActivityLog(String documentGuid, String roomId, boolean lastActionPerUser, Integer pageNumber, Integer pageSize) throws ValnoroSDKException {
		// Uses the guid's path part, encoded, under room(roomId) instead of document(). pageNumber
		// and pageSize are left out when null, so (true, null, 20) gives
		// "?lastActionPerUser=true&pageSize=20".
		return get(PagingItemListJson.class, room(roomId) + "/documents/" + enc(ValnoroSdkCmis.getPathFromGuid(documentGuid)) + "/getActivityLog?lastActionPerUser=" + lastActionPerUser
				+ (pageNumber == null ? "" : "&pageNumber=" + pageNumber) + (pageSize == null ? "" : "&pageSize=" + pageSize));
	}

	@Override
	public Object logAction(String documentGuid, CreateActivityLogRecordJson json) throws ValnoroSDKException {
		// Returns the answer as a String, typed here as Object.
		return post(String.class, document(documentGuid) + "/logAction", json);
	}

	@Override
	public Object addDocumentReadConfirmation(String documentGuid, String versionGuid) throws ValnoroSDKException {
		// versionGuid is encoded into the query, and the body is "{}".
		return post(String.class, document(documentGuid) + "/addDocumentReadConfirmation?versionGuid=" + enc(versionGuid), (String) null);
	}

	@Override
	public Boolean isDocumentReadConfirmed(String documentGuid, String versionGuid) throws ValnoroSDKException {
		// Boolean.valueOf returns true only for "true", ignoring case. A trimmed "TRUE" gives
		// true, and any other text, including an empty answer, gives false.
		return Boolean.valueOf(get(String.class, document(documentGuid) + "/isDocumentReadConfirmed?versionGuid=" + enc(versionGuid)).trim());
	}

	@Override
	public BulkOperationResultJson lockDocuments(LockDocumentsRequestJson json) throws ValnoroSDKException {
		// The documents to lock are named only in the body, so document() is not used here.
		return post(BulkOperationResultJson.class, "/documents/lockDocuments", json);
	}

	@Override
	public BulkOperationResultJson unlockDocuments(UnlockDocumentsRequestJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/documents/unlockDocuments", json);
	}

	@Override
	public BulkOperationResultJson mark(MarkDocumentsSelectionSdsJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/documents/mark", json);
	}

	@Override
	public BulkOperationResultJson mark(String roomId, MarkDocumentsSelectionVdrJson json) throws ValnoroSDKException {
		// Shares its name with mark above. This overload takes a room id and goes under room();
		// the other uses "/documents/mark".
		return post(BulkOperationResultJson.class, room(roomId) + "/mark", json);
	}

	@Override
	public BulkOperationResultJson deleteDocuments(String roomId, DeleteDocumentsSelectionVdrJson json) throws ValnoroSDKException {
		// The room is in the path, and the selection of documents is in the body.
		return post(BulkOperationResultJson.class, room(roomId) + "/deleteDocuments", json);
	}

	@Override
	public String renameDocument(String roomId, String documentGuid, UpdateDocumentJson json, String folderId) throws ValnoroSDKException {
		// The document is named by its guid's path part, encoded. "?folderId=" is added, encoded,
		// only when folderId is not null.
		return post(String.class, room(roomId) + "/documents/" + enc(ValnoroSdkCmis.getPathFromGuid(documentGuid)) + "/renameDocument" + (folderId == null ? "" : "?folderId=" + enc(folderId)), json);
	}

	@Override
	public BulkOperationResultJson shareUserDocumentAnnotation(String documentGuid, ShareDocumentAnnotationJson json) throws ValnoroSDKException {
		// Goes through document(), so sharing annotations follows any override of it.
		return post(BulkOperationResultJson.class, document(documentGuid) + "/annotations/share", json);
	}

	@Override
	public SubmitIfNewJson createNewDocument(CreateNewDocumentJson json) throws ValnoroSDKException {
		// The new document is described only in the body, under the fixed "/documents" path.
		return post(SubmitIfNewJson.class, "/documents/createNewDocument", json);
	}

	@Override
	public DocuSignURLJson uploadToDocuSign(DocuSignUploadJson json) throws ValnoroSDKException {
		return post(DocuSignURLJson.class, "/documents/uploadToDocuSign", json);
	}

	@Override
	public ItemListJson listComments(ListDocumentCommentsJson json) throws ValnoroSDKException {
		// The comment prefix comes from the document uuid inside the request body, so the body
		// must carry that uuid before the call is made.
		return post(ItemListJson.class, comments(json.getDocumentUuid()) + "/listComments", json);
	}

	@Override
	public DocumentCommentJson createNewComment(CreateNewCommentJson json) throws ValnoroSDKException {
		return post(DocumentCommentJson.class, comments(json.getDocumentUuid()) + "/createNewComment", json);
	}

	@Override
	public BulkOperationResultJson updateComment(UpdateCommentJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, comments(json.getDocumentUuid()) + "/updateComment", json);
	}

	@Override
	public BulkOperationResultJson deleteComment(DeleteCommentJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, comments(json.getDocumentUuid()) + "/deleteComment", json);
	}

	// ---- upload and download

	@Override
	public GuidJson generateGuid() throws ValnoroSDKException {
		// Posts "{}" to obtain a new guid. The overload below asks under room(roomId) instead.
		return post(GuidJson.class, "/documents/create", (String) null);
	}

	@Override
	public GuidJson generateGuid(String roomId) throws ValnoroSDKException {
		return post(GuidJson.class, room(roomId) + "/documents/create", (String) null);
	}

	@Override
	public DocumentChunksJson getDocumentChunksStatus(String documentGuid) throws ValnoroSDKException {
		// Reads the upload state under document(), as a GET with no body.
		return get(DocumentChunksJson.class, document(documentGuid) + "/upload/status");
	}

	@Override
	public BulkOperationResultJson documentUploadComplete(String contentGuid) throws ValnoroSDKException {
		// The content guid goes through document() in the same way as a document guid.
		return post(BulkOperationResultJson.class, document(contentGuid) + "/upload/completed", (String) null);
	}

	@Override
	public BulkOperationResultJson documentUploadComplete(String contentGuid, String roomId) throws ValnoroSDKException {
		// Unlike the one-argument form, this joins the guid unencoded after room(roomId) +
		// "/documents/" instead of going through document().
		return post(BulkOperationResultJson.class, room(roomId) + "/documents/" + contentGuid + "/upload/completed", (String) null);
	}

	@Override
	public SubmitIfNewJson submitDocumentIfNew(String roomId, SubmitDocumentVdrJson json) throws ValnoroSDKException {
		// The room is in the path through room(), and the document to submit is in the body.
		return post(SubmitIfNewJson.class, room(roomId) + "/submitDocumentIfNew", json);
	}

	@Override
	public ItemListJson submitDocuments(SubmitDocumentSdsJson json) throws ValnoroSDKException {
		// No room in the path; the answer is a list.
		return post(ItemListJson.class, "/documents/submit", json);
	}

	@Override
	public BaseJson submitVersion(SubmitVersionSdsJson json) throws ValnoroSDKException {
		return post(BaseJson.class, "/documents/submitVersion", json);
	}

	@Override
	public BaseJson submitVersion(SubmitVersionVdrJson json) throws ValnoroSDKException {
		// SDS and VDR version submits share one name and differ by argument type: this one goes
		// under "/rooms/documents", the other under "/documents".
		return post(BaseJson.class, "/rooms/documents/submitVersion", json);
	}

	@Override
	public BaseJson submitConflicted(SubmitConflictedVdrJson json) throws ValnoroSDKException {
		// Fixed path, not through room(), so the body alone places the document.
		return post(BaseJson.class, "/rooms/documents/submitConflicted", json);
	}

	@Override
	public BaseJson submitTransientDocumentVersion(SubmitTransientVersionVdrJson json) throws ValnoroSDKException {
		// Transient workspace versions have their own fixed path instead of going through room()
		// or document().
		return post(BaseJson.class, "/transient/workspace/documents/submitVersion", json);
	}

	@Override
	public BulkOperationResultJson sendBulkEmail(SendEmailBulkJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/documents/sendBulkEmail", json);
	}

	@Override
	public InputStream downloadOriginalFile(String documentGuid) throws ValnoroSDKException {
		return get(InputStream.class, document(documentGuid) + "/download/original");
	}

	@Override
	public InputStream downloadEncryptedDocument(String documentGuid) throws ValnoroSDKException {
		// The body is built by hand: JSONObject.quote escapes the guid, and deviceType is fixed to
		// the constant name of DeviceType.ANDROID_APP.
		return post(InputStream.class, "/documents/download/encrypted",
				"{\"uuid\":" + JSONObject.quote(documentGuid) + ",\"deviceType\":\"" + DeviceType.ANDROID_APP.name() + "\"}");
	}

	@Override
	public InputStream downloadProtectedPdfForAndroid(String documentGuid) throws ValnoroSDKException {
		try {
			// The last segment is "android-" followed by the hex MD5 that HashUtils computes for
			// the guid. A NoSuchAlgorithmException is rethrown unchecked as IllegalStateException,
			// so it does not appear in the method's throws clause.
			return get(InputStream.class, document(documentGuid) + "/download/PDF/android-" + HashUtils.getMD5HashHexForDocGUID(documentGuid));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public InputStream downloadProtectedPdfVersion(String documentGuid, String versionUuid) throws ValnoroSDKException {
		// Same request as downloadSingleDocument with the type set to PROTECTED.
		return downloadSingleDocument(documentGuid, versionUuid, DownloadTypes.PROTECTED);
	}

	@Override
	public InputStream downloadSingleDocument(String documentGuid, String versionUuid, DownloadTypes type) throws ValnoroSDKException {
		// type.name() gives the enum constant's own name, so PROTECTED ends the path with
		// "/download/PROTECTED". The version uuid is a plain segment.
		return get(InputStream.class, document(documentGuid) + "/versions/" + versionUuid + "/download/" + type.name());
	}

	@Override
	public UnuathDocumentConversionStatusJson getDocumentConversionStatusUnauth(String documentGuid, String versionUuid) throws ValnoroSDKException {
		// The versionUuid query is added, encoded, only when versionUuid is not null.
		return get(UnuathDocumentConversionStatusJson.class, document(documentGuid) + "/getDocumentConversionStatus"
				+ (versionUuid == null ? "" : "?versionUuid=" + enc(versionUuid)));
	}

	@Override
	public BulkOperationResultJson upgradePdfRequestToOnDemand(String documentGuid) throws ValnoroSDKException {
		// Passing null leaves out the versionUuid query, so both overloads send to the same path.
		return upgradePdfRequestToOnDemand(documentGuid, null);
	}

	@Override
	public BulkOperationResultJson upgradePdfRequestToOnDemand(String documentGuid, String versionUuid) throws ValnoroSDKException {
		// The body is always "{}"; only the optional query changes between calls.
		return post(BulkOperationResultJson.class, document(documentGuid) + "/upgradePdfRequestToOnDemand"
				+ (versionUuid == null ? "" : "?versionUuid=" + enc(versionUuid)), (String) null);
	}

	// ---- exchange

	@Override
	public PagingItemListJson listExchangeDocuments(ApiDocumentFilter filter, ApiDocumentOrderSDS order, boolean ascending, int pageNumber, int pageSize, boolean includeExternal) throws ValnoroSDKException {
		// String concatenation renders the enums through their toString(). All six values always
		// appear in the query, with pageSize before pageNumber.
		return get(PagingItemListJson.class, "/documents?filter=" + filter + "&pageSize=" + pageSize + "&pageNumber=" + pageNumber
				+ "&order=" + order + "&orderAscending=" + ascending + "&includeExternal=" + includeExternal);
	}

	@Override
	public Integer getTotalNumberOfDocumentsInExchange(boolean sharedWithMe) throws ValnoroSDKException {
		// Parses the answer the same way as getTotalNumberOfDocumentsInWorkspace, so text that is
		// not an integer throws NumberFormatException.
		return Integer.valueOf(get(String.class, "/documents/getTotalNumberOfDocumentsInExchange?sharedWithMe=" + sharedWithMe).trim());
	}

	@Override
	public BulkOperationResultJson deleteDocumentsExchange(DeleteDocumentsSelectionSdsJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/documents/deleteDocumentsExchange", json);
	}

	@Override
	public BulkOperationResultJson markDocuments(MarkDocumentsSelectionSdsJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/documents/markDocuments", json);
	}

	@Override
	public String renameDocumentExchange(String documentGuid, UpdateDocumentJson json) throws ValnoroSDKException {
		// Unlike renameDocument, this names the document through document() and has no room or
		// folder.
		return post(String.class, document(documentGuid) + "/renameDocumentExchange", json);
	}

	@Override
	public TransactionUuidJson copyMultipleDocumentsToExchange(CopyMultipleDocumentsToExchangeAsyncJson json) throws ValnoroSDKException {
		// Returns a TransactionUuidJson; getTransactionStatus takes a transaction uuid string.
		return post(TransactionUuidJson.class, "/transient/workspace/copy/exchange/async", json);
	}

	@Override
	public TransactionStatusJson getTransactionStatus(String transactionUuid) throws ValnoroSDKException {
		// The transaction uuid is joined into the path without enc().
		return get(TransactionStatusJson.class, "/transactions/" + transactionUuid + "/getTransactionStatus");
	}

	@Override
	public SharedWithMeListResponseJson listSharedWithMe(SharedWithMeJson json) throws ValnoroSDKException {
		// The request body carries the query for items shared from connectors.
		return post(SharedWithMeListResponseJson.class, "/connectors/listSharedWithMe", json);
	}

	@Override
	public SharedWithMeListResponseJson listRecentSharedWithMe(RecentSharedWithMeJson json) throws ValnoroSDKException {
		return post(SharedWithMeListResponseJson.class, "/connectors/listRecentSharedWithMe", json);
	}

	// ---- lists across workspaces, search, notifications, permission requests

	@Override
	public PagingItemListJson getAllFavorites(ListAllFavoriteItemsJson json) throws ValnoroSDKException {
		// Paging details go in the body here, while listFavoriteDocuments below sends them in the
		// query.
		return post(PagingItemListJson.class, "/documents/getAllFavorites", json);
	}

	@Override
	public PagingItemListJson listFavoriteDocuments(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer pageSize, String folderPath) throws ValnoroSDKException {
		// The query comes from listQuery. A null pageNumber or pageSize is written as the text
		// "null".
		return get(PagingItemListJson.class, "/documents/listFavoriteDocuments?" + listQuery(order, ascending, pageNumber, pageSize, folderPath));
	}

	@Override
	public PagingItemListJson listFavoriteDocuments2Calls(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer pageSize, String folderPath) throws ValnoroSDKException {
		// Sends exactly the same single request as listFavoriteDocuments.
		return listFavoriteDocuments(order, ascending, pageNumber, pageSize, folderPath);
	}

	@Override
	public LastDocsWithActivityJson listRecentDocuments(ApiDocumentOrderSDS order, boolean ascending, int pageNumber, int pageSize, String folderPath) throws ValnoroSDKException {
		// The int page arguments are boxed into listQuery's Integer parameters, so here they are
		// never null.
		return get(LastDocsWithActivityJson.class, "/documents/listRecentDocuments?" + listQuery(order, ascending, pageNumber, pageSize, folderPath));
	}

	private static String listQuery(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer pageSize, String folderPath) {
		// The result starts without "?", which the callers supply. A null or empty folder is left
		// out; otherwise it is encoded, so order X, false, 1, 50, "/a b" gives
		// "order=X&orderAscending=false&pageNumber=1&pageSize=50&folder=%2Fa+b".
		return "order=" + order + "&orderAscending=" + ascending + "&pageNumber=" + pageNumber + "&pageSize=" + pageSize
				+ (folderPath == null || folderPath.isEmpty() ? "" : "&folder=" + enc(folderPath));
	}

	@Override
	public PagingItemListJson listDocumentsReadConfirmedUnread(ReadConfirmationUnreadJson json, String folderPath) throws ValnoroSDKException {
		// Only a null folderPath leaves out the query. Unlike listQuery, an empty string still
		// adds "?folder=" with an empty value.
		return post(PagingItemListJson.class, "/documents/listDocumentsReadConfirmedUnread" + (folderPath == null ? "" : "?folder=" + enc(folderPath)), json);
	}

	@Override
	public PagingItemListJson listDocumentsReadConfirmedUnreadReturnSyncedFromWeb(ReadConfirmationUnreadJson json, String folderPath) throws ValnoroSDKException {
		// Sends the same request as listDocumentsReadConfirmedUnread.
		return listDocumentsReadConfirmedUnread(json, folderPath);
	}

	@Override
	public PagingItemListJson searchAdvanced(SearchRequestJson json) throws ValnoroSDKException {
		// The search terms go in the body, under the "search" area.
		return post(PagingItemListJson.class, "/search/searchAdvanced", json);
	}

	@Override
	public PagingItemListJson searchAutocomplete(AutocompleteRequestJson json) throws ValnoroSDKException {
		return post(PagingItemListJson.class, "/search/searchAutocomplete", json);
	}

	@Override
	public PagingItemListJson searchDocuments(SearchDocumentsSdsJson json) throws ValnoroSDKException {
		return post(PagingItemListJson.class, "/documents/search", json);
	}

	@Override
	public PagingItemListJson searchDocuments(SearchDocumentsVdrJson json) throws ValnoroSDKException {
		// SDS and VDR searches share one name and differ by argument type, going to
		// "/documents/search" or "/rooms/documents/search".
		return post(PagingItemListJson.class, "/rooms/documents/search", json);
	}

	@Override
	public PagingItemListJson listAllEmbeddedNotificationsList(ListAllNotificationsJson json) throws ValnoroSDKException {
		// Paging and filters are in the body; the path is fixed.
		return post(PagingItemListJson.class, "/notifications/listAllEmbeddedNotificationsList", json);
	}

	@Override
	public BulkOperationResultJson hideEmbeddedNotification(HideNotificationJson json) throws ValnoroSDKException {
		return post(BulkOperationResultJson.class, "/notifications/hideEmbeddedNotification", json);
	}

	@Override
	public BulkOperationResultJson addDocumentPermissionRequest(AddDocumentPermissionRequestJson json, boolean imanage) throws ValnoroSDKException {
		// Calls external(imanage, true). When imanage is true the path is
		// "/imanage/workspace/documents/...", and when false it is the bare "/documents/...". The
		// transient prefix is never used.
		return post(BulkOperationResultJson.class, external(imanage, true) + "/documents/permissions/requests/add", json);
	}

	@Override
	public BulkOperationResultJson addFolderPermissionRequest(AddFolderPermissionRequestJson json, boolean imanage) throws ValnoroSDKException {
		// Uses the same argument order as the document request, so only the iManage prefix or none
		// is possible here.
		return post(BulkOperationResultJson.class, external(imanage, true) + "/folder/permissions/requests/add", json);
	}

	@Override
	public ItemListJson listDocumentsPermissionRequests(ListDocumentsPermissionRequestsJson json, Boolean external, boolean imanage) throws ValnoroSDKException {
		// Boolean.TRUE.equals treats a null external as false, so null gives the path with no
		// prefix.
		return post(ItemListJson.class, external(Boolean.TRUE.equals(external), imanage) + "/documents/permissions/requests/list", json);
	}

	@Override
	public ItemListJson listFolderPermissionRequests(ListFolderPermissionRequestsJson json, boolean external, boolean imanage) throws ValnoroSDKException {
		// Both flags go to external() in order, so all three prefixes are possible.
		return post(ItemListJson.class, external(external, imanage) + "/folder/permissions/requests/list", json);
	}

	@Override
	public ItemListJson listLastResolvedDocumentPermissionRequests(ListLastResolvedFolderPermissionRequestsJson json, boolean external, boolean imanage) throws ValnoroSDKException {
		return post(ItemListJson.class, external(external, imanage) + "/documents/permissions/requests/listLastResolved", json);
	}

	@Override
	public ItemListJson listLastResolvedFolderPermissionRequests(ListLastResolvedFolderPermissionRequestsJson json, boolean external, boolean imanage) throws ValnoroSDKException {
		return post(ItemListJson.class, external(external, imanage) + "/folder/permissions/requests/listLastResolved", json);
	}

	@Override
	public BulkOperationResultJson resolveActionForDocumentPermissionRequest(ResolveActionForDocumentPermissionRequestJson json) throws ValnoroSDKException {
		// Resolving a request always uses the path with no prefix, whatever workspace the request
		// came from.
		return post(BulkOperationResultJson.class, "/documents/permissions/requests/resolve", json);
	}

	@Override
	public BulkOperationResultJson resolveActionForFolderPermissionRequest(ResolveActionForFolderPermissionRequestJson json) throws ValnoroSDKException {
		// Same as the document resolve: there is no workspace prefix, and the body names the
		// request.
		return post(BulkOperationResultJson.class, "/folder/permissions/requests/resolve", json);
	}

	// ---- cloud connectors and iManage

	@Override
	public TransientWorkspaceJson createDropboxWorkspace(CreateDropboxWorkspaceJson json) throws ValnoroSDKException {
		// Connector setup calls use fixed "/connectors" paths; the workspace is described in the
		// body.
		return post(TransientWorkspaceJson.class, "/connectors/createDropboxWorkspace", json);
	}

	@Override
	public DropboxOAuthParamsJson getDropboxOAuthParameters(GetDropboxWorkspaceJson json) throws ValnoroSDKException {
		return post(DropboxOAuthParamsJson.class, "/connectors/getDropboxOAuthParameters", json);
	}

	@Override
	public DropboxSharedFolderJson mountDropboxSharedFolder(MountDropboxSharedFolderJson json) throws ValnoroSDKException {
		return post(DropboxSharedFolderJson.class, "/connectors/mountDropboxSharedFolder", json);
	}

	@Override
	public BulkOperationResultJson saveTransientWorkspaceCredentials(SaveTransientWorkspaceCredentialsJson json) throws ValnoroSDKException {
		// Credentials are posted under the transient prefix with no workspace id in the path.
		return post(BulkOperationResultJson.class, "/transient/workspace/saveTransientWorkspaceCredentials", json);
	}

	@Override
	public BulkOperationResultJson signInWorkspace(CreateiManageWorkspaceCredentialsJson json) throws ValnoroSDKException {
		// Posts to the iManage prefix directly, without going through room() or external().
		return post(BulkOperationResultJson.class, "/imanage/workspace/signInWorkspace", json);
	}
}
