/*
 * Keeps the state of one document's comment screen and runs comment actions against the server.
 * Each execute method launches on viewModelScope, runs a blocking DoInBackground method on the IO
 * dispatcher and hands the result to its callback on the Main dispatcher. fod, account and
 * accountURL are lateinit, so they must be set before any action runs. Creating or editing a
 * comment first rewrites account links in the text into name and path tokens, then reloads
 * commentsList. It also collects the pending COMMENT permission requesters who are mentioned as
 * <@address>; grantCommentPermissionDoInBackground approves those requesters.
 */
package com.valnoro.android.activity.viewmodel

import android.accounts.Account
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.valnoro.android.WDLog
import com.valnoro.android.api.ValnoroSingleton
import com.valnoro.android.model.FolderOrDocument
import com.valnoro.android.model.PermissionsToUser
import com.valnoro.android.utils.ValnoRoComponentManager
import com.valnoro.android.utils.ValnoroUtils
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager
import com.valnoro.api.sdk.ValnoroSDKException
import com.valnoro.api.sdk.common.ItemListJson
import com.valnoro.api.sdk.common.ValnoroSdkCmis
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction
import com.valnoro.api.sdk.enums.PermissionRequestType
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson
import com.valnoro.api.sdk.json.CreateNewCommentJson
import com.valnoro.api.sdk.json.DeleteCommentJson
import com.valnoro.api.sdk.json.DocumentCommentJson
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson
import com.valnoro.api.sdk.json.EntityPermissionJson
import com.valnoro.api.sdk.json.FolderJson
import com.valnoro.api.sdk.json.ListDocumentCommentsJson
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson
import com.valnoro.api.sdk.json.ListPermissionDetailsJson
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson
import com.valnoro.api.sdk.json.UpdateCommentJson
import com.valnoro.api.sdk.json.UrlJson
import com.valnoro.api.sdk.json.UserDataJson
import java.net.URLDecoder
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommentsViewModel : BaseViewModel() {

    /**
     * Document whose comments are shown; its guid is sent as the document uuid in every request,
     * and its room decides direct versus room permission handling.
     */
    lateinit var fod: FolderOrDocument
    lateinit var account: Account
    /**
     * Base server URL; text containing it is treated as a link, and it is cut off the front of
     * each link to leave the path stored in the token.
     */
    lateinit var accountURL: String
    /**
     * Last comment list read from the synced cache; stays null until the first successful load and
     * is replaced after each successful change.
     */
    var commentsList: ItemListJson? = null
    /**
     * Addresses filled by checkForPermissionRequests after a create or edit, then read by
     * grantCommentPermissionDoInBackground.
     */
    var permissionRequesters: ArrayList<String> = arrayListOf()
    /**
     * Comment chosen for deletion; if it is null, the delete request carries a null comment uuid.
     */
    var deleteComment: DocumentCommentJson? = null
    /**
     * When set, a new comment is posted as a reply, with this comment's uuid as its parent.
     */
    var replyToComment: DocumentCommentJson? = null
    /**
     * Source of the default exchange permissions (expiration days, watermark, template flags) used
     * when granting to direct users.
     */
    var userDetails: UserDataJson? = null
    /**
     * Text to post or save; create and edit overwrite it with the link-formatted version before
     * sending it.
     */
    var newCommentString: String = ""
    var editCommentUUID: String = ""

    /**
     * The Boolean result is passed on as Any?, so callers must cast it back.
     */
    fun executeDeleteComment(context: Context, postExecute: (Any?) -> Unit) = viewModelScope.launch {

        withContext(Dispatchers.IO) {
            val result = deleteCommentDoInBackground(context)
            withContext(Dispatchers.Main) {
                postExecute(result as Any?)
            }
        }
    }

    /**
     * Returns true only when the server reports full success and the reload of the list does not
     * throw; any exception is logged and gives false, and commentsList then keeps its old value.
     */
    internal fun deleteCommentDoInBackground(context: Context): Boolean {
        try {
            val valnoroManager = ValnoRoComponentManager.getValnoRoApiManager(context, account)
            val deleteCommentBody = DeleteCommentJson()
            deleteCommentBody.commentUuid = deleteComment?.commentUuid
            deleteCommentBody.documentUuid = fod.guid
            val baseJson = valnoroManager.webOnlyApiClient.deleteComment(deleteCommentBody)
            if (baseJson.isFullSuccess) {
                val listCommentsBody = ListDocumentCommentsJson()
                listCommentsBody.documentUuid = fod.guid
                commentsList = valnoroManager.syncedCacheApiClient.listComments(listCommentsBody)
                return true
            }
        } catch (e: Exception) {
            WDLog.getLog().printStackTrace(e)
        }
        return false
    }


    /**
     * isPollMode is not used in the refresh; it is only passed back to the callback, so the caller
     * can tell a poll from a user refresh.
     */
    fun executeCommentRefresh(
        context: Context,
        isPollMode: Boolean = false,
        postExecute: (Boolean) -> Unit
    ) = viewModelScope.launch {
        withContext(Dispatchers.IO) {
            // The refresh result is ignored, so the callback also runs after a failed refresh,
            // with commentsList unchanged.
            refreshCommentDoInBackground(context)
            withContext(Dispatchers.Main) {
                postExecute(isPollMode)
            }
        }
    }

    internal fun refreshCommentDoInBackground(context: Context): Boolean {
        try {
            val valnoroManager = ValnoRoComponentManager.getValnoRoApiManager(context, account)
            val listCommentsBody = ListDocumentCommentsJson()
            listCommentsBody.documentUuid = fod.guid
            commentsList = valnoroManager.syncedCacheApiClient.listComments(listCommentsBody)
            return true
        } catch (e: Exception) {
            WDLog.getLog().printStackTrace(e)
        }
        return false
    }

    fun getCommentListItems(): List<DocumentCommentJson> {
        // Unchecked cast: the list items are assumed to be DocumentCommentJson.
        return commentsList?.items as List<DocumentCommentJson>
    }

    fun executeGrantCommentPermission(context: Context, postExecute: (Boolean) -> Unit) =
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val result = grantCommentPermissionDoInBackground(context)
                withContext(Dispatchers.Main) {
                    postExecute(result)
                }
            }
        }

    /**
     * Approves the COMMENT permission request of each address in permissionRequesters. It fetches
     * the document's existing permissions once, then sends one resolve request per requester. A
     * room of null or "0" means direct sharing, and any other value means a room. Returns false if
     * anything outside the per-requester template lookup throws, which also stops the remaining
     * requesters.
     */
    internal fun grantCommentPermissionDoInBackground(context: Context): Boolean {
        try {
            val valnoroManager =
                ValnoRoComponentManager.getValnoRoApiManager(context, account);
            val roomPermissions: ArrayList<AggregatedPermissionDetailsResponseJson> = arrayListOf()
            val directPermissions: ArrayList<EntityPermissionJson> = arrayListOf()
            if (fod.room == null || fod.room == "0") {
                // Direct case: only the EntityPermissionJson items are kept, so they can be
                // matched by permitted address.
                val listPermissionsBody = valnoroManager.webOnlyApiClient.getPermissions(fod.guid)
                if (listPermissionsBody != null && listPermissionsBody.items != null) {
                    for (p in listPermissionsBody.items) {
                        if (p is EntityPermissionJson) {
                            directPermissions.add(p)
                        }
                    }
                }
            } else {
                val listPermissionDetailsJson = ListPermissionDetailsJson()
                // A numeric room is used as the room id as is (for example "12" gives 12); any
                // other value is resolved to a workspace id through ValnoroSdkCmis.
                var roomId = try {
                    fod.room.toInt()
                } catch (e: NumberFormatException) {
                    WDLog.getLog().printStackTrace(e)
                    ValnoroSdkCmis.getWorkspaceId(fod.room)
                }
                listPermissionDetailsJson.roomId = roomId

                // The details are requested for this single document only.
                val pathSets: MutableSet<String> = HashSet()
                pathSets.add(fod.guid)
                listPermissionDetailsJson.documentGuids = pathSets

                val roomPermissionsJson =
                    valnoroManager.webOnlyApiClient.listPermissionDetails(
                        listPermissionDetailsJson
                    )
                if (roomPermissionsJson != null) {
                    for (rp in roomPermissionsJson.aggregatedPermissionDetailsList) {
                        roomPermissions.add(rp)
                    }
                }
            }

            for (requester in permissionRequesters) {
                // This has the same value on every pass, because fod.room does not change inside
                // the loop.
                val isDirectUser = fod.room == null || fod.room == "0"

                var rpToGrant: AggregatedPermissionDetailsResponseJson? = null
                var dpToGrant: EntityPermissionJson? = null
                if (!isDirectUser) {
                    for (rp in roomPermissions) {
                        // Requesters are matched to room entities by displayed address, ignoring
                        // case; the first match wins, and no match leaves rpToGrant null.
                        if (rp.permittedEntityInRoom.entityDisplayedAddress.compareTo(
                                requester, ignoreCase = true
                            ) == 0
                        ) {
                            rpToGrant = rp
                            break
                        }
                    }
                } else {
                    for (p in directPermissions) {
                        if (p.permittedEntity.address.compareTo(requester, ignoreCase = true) == 0) {
                            dpToGrant = p
                            break
                        }
                    }
                }

                // An expiration date that already exists is kept. Only a direct user with no
                // expiration gets a default of now plus defaultExpirationDays; for example, 30
                // days gives a date 30 days ahead, and 0 or a missing setting leaves it null.
                var expirationDate =
                    if (isDirectUser) dpToGrant?.permissions?.expirationDate else rpToGrant?.expirationDate
                if (expirationDate == null && isDirectUser) {
                    if ((userDetails?.defaultExchangePermissions?.defaultExpirationDays ?: 0) > 0) {
                        val cal: Calendar = Calendar.getInstance()
                        cal.time = Date()
                        cal.add(
                            Calendar.DATE,
                            userDetails?.defaultExchangePermissions?.defaultExpirationDays ?: 0
                        )
                        expirationDate = cal.time
                    }
                }

                // Direct users keep their current watermark flag, and room users take the flag
                // from their aggregated details; a direct requester with no existing permission
                // falls back to the user's default watermark setting.
                var isWatermark =
                    if (isDirectUser) dpToGrant?.permissions?.watermark == true else rpToGrant?.isWaterMark.toBoolean()
                if (dpToGrant == null && isDirectUser) {
                    isWatermark =
                        userDetails?.defaultExchangePermissions?.isWatermark == true
                }

                // ONLINE_VIEW is the fallback template whenever no better name can be found.
                var templateName =
                    PermissionTemplateNameRequest.ONLINE_VIEW
                if (isDirectUser) {
                    try {
                        val permissionTemplateRequest =
                            valnoroManager.webOnlyApiClient.listPermissionTemplates()
                        // The flags start from the user's default exchange permissions. If the
                        // requester already has a direct permission, its seven flags replace those
                        // defaults, so the chosen template matches the existing access.
                        val defaultPermissionTemplateSource =
                            PermissionsToUser(userDetails?.defaultExchangePermissions)
                        if (dpToGrant != null) {
                            defaultPermissionTemplateSource.progAccess =
                                dpToGrant.permissions.progAccess
                            defaultPermissionTemplateSource.copy =
                                dpToGrant.permissions.copy
                            defaultPermissionTemplateSource.downloadOriginal =
                                dpToGrant.permissions.downloadOriginal
                            defaultPermissionTemplateSource.download =
                                dpToGrant.permissions.download
                            defaultPermissionTemplateSource.edit =
                                dpToGrant.permissions.edit
                            defaultPermissionTemplateSource.print =
                                dpToGrant.permissions.print
                            defaultPermissionTemplateSource.spotlight =
                                dpToGrant.permissions.spotlight
                        }
                        // A negative index means no server template matches the flags, and
                        // ONLINE_VIEW is kept.
                        val index = ValnoroUtils.getPermissionTemplateIndex(
                            permissionTemplateRequest.items.filterIsInstance<PermissionTemplateResponseJson>(),
                            defaultPermissionTemplateSource
                        )
                        if (index >= 0) {
                            // valueOf throws if the server's template name is not a known enum
                            // constant; the catch below then leaves ONLINE_VIEW in place.
                            templateName  = PermissionTemplateNameRequest.valueOf(
                                permissionTemplateRequest.items.filterIsInstance<PermissionTemplateResponseJson>()[index].getName()
                            )
                        }
                    } catch (e: Exception) {
                        WDLog.getLog().printStackTrace(e)
                    }
                }

                // now that we have everything needed, resolve the permission request.
                // rpToGrant is null in case of granting permissions for a direct user
                val request = ResolveActionForDocumentPermissionRequestJson()
                request.action = PermissionRequestAdminAction.APPROVE
                // Room requesters are approved by adding them as direct users; direct requesters
                // are not.
                request.approveByAddingAsDirectUsers = !isDirectUser
                request.approveBySendCopy = false
                request.docUUID = fod.guid
                request.expirationDate = expirationDate
                request.groupAddressToBeApprovedBy = null
                request.messageToSend = ""
                request.sendEmail = false
                request.setSetNeverExpires(null)

                // Each request carries exactly one requester, typed as a COMMENT request.
                val requestors: MutableSet<PermissionRequestUserAndTypeJson> =
                    HashSet()
                val requestor = PermissionRequestUserAndTypeJson()
                requestor.requesterAddress = requester
                requestor.requestType = PermissionRequestType.COMMENT
                requestors.add(requestor)
                request.requesters = requestors
                val template =
                    PermissionsTemplateRequestJson()
                template.comment = true
                // Only a room permission supplies this expiration; for direct users it stays null,
                // and their date travels on request.expirationDate instead.
                template.expirationDate = rpToGrant?.expirationDate
                template.watermark = isWatermark
                // For room users, the template name of their aggregated permissions replaces the
                // one chosen above; an unknown name is logged and leaves the previous choice.
                if (rpToGrant != null) {
                    try {
                        templateName = PermissionTemplateNameRequest.valueOf(
                            rpToGrant.aggregatedPermissions.templateName
                        )
                    } catch (e: Exception) {
                        WDLog.getLog().printStackTrace(e)
                    }
                }
                template.templateName = templateName
                request.permissionTemplateToBeApprovedBy = template
                valnoroManager.webOnlyApiClient.resolveActionForDocumentPermissionRequest(
                    request
                )
            }
            return true;
        } catch (e: Exception) {
            WDLog.getLog().printStackTrace(e)
        }
        return false;
    }

    /**
     * Formats the text only when accountURL appears anywhere in it, ignoring case. The comment is
     * then posted, and the list is reloaded if the server returned a uuid. On any exception, it
     * logs the error and returns false.
     */
    fun newCommentDoInBackground(context: Context): Boolean? {
        var success = false;
        try {
            val valnoroManager =
                ValnoRoComponentManager.getValnoRoApiManager(context, account);
            if (newCommentString.lowercase(Locale.getDefault()).indexOf(accountURL.lowercase(Locale.getDefault())) >= 0) {
                newCommentString = formatCommentToCXMLLinks(valnoroManager, newCommentString, context);
            }
            val createCommentBody = CreateNewCommentJson();
            createCommentBody.documentUuid = fod.guid;
            createCommentBody.parentCommentUuid = if (replyToComment != null)  replyToComment!!.commentUuid else  null;
            createCommentBody.data = newCommentString;
            val newComment = valnoroManager.webOnlyApiClient.createNewComment(createCommentBody);
            if (newComment.commentUuid != null) {
                val listCommentsBody = ListDocumentCommentsJson();
                listCommentsBody.documentUuid = fod.guid;
                commentsList = valnoroManager.syncedCacheApiClient.listComments(listCommentsBody);
                success = true;
            }
            // This runs even when no uuid came back, and it uses the formatted text actually sent,
            // so <@address> mentions are matched against the stored comment.
            permissionRequesters = checkForPermissionRequests(valnoroManager, newCommentString);
        }catch(e:Exception){
            WDLog.getLog().printStackTrace(e)
        }
        return success;
    }

    /**
     * Works like newCommentDoInBackground, but updates the comment named by editCommentUUID, and a
     * reload depends on isFullSuccess instead of a returned uuid.
     */
    fun editCommentDoInBackground(context: Context): Boolean? {
        var success = false;
        try {
            val valnoroManager =
                ValnoRoComponentManager.getValnoRoApiManager(context, account);
            if (newCommentString.lowercase(Locale.getDefault())
                    .indexOf(accountURL.lowercase(Locale.getDefault())) >= 0
            ) {
                newCommentString = formatCommentToCXMLLinks(valnoroManager, newCommentString, context);
            }
            val editCommentBody = UpdateCommentJson();
            editCommentBody.commentUuid = editCommentUUID;
            editCommentBody.documentUuid = fod.guid
            editCommentBody.data = newCommentString;
            val newComment = valnoroManager.webOnlyApiClient.updateComment(editCommentBody);
            if (newComment.isFullSuccess) {
                val listCommentsBody = ListDocumentCommentsJson();
                listCommentsBody.documentUuid = fod.getGuid();
                commentsList = valnoroManager.syncedCacheApiClient.listComments(listCommentsBody);
                success = true;
            }
            permissionRequesters = checkForPermissionRequests(valnoroManager, newCommentString);
        }catch(e:Exception){
            WDLog.getLog().printStackTrace(e)
        }
        return success;
    }

    @Throws(ValnoroSDKException::class)
    private fun checkForPermissionRequests(manager: ValnoRoApiManager, comment: String): ArrayList<String> {
        val permissionRequesters: ArrayList<String> = ArrayList();

        val listRequestsBody = ListDocumentsPermissionRequestsJson();
        val isCmis = ValnoroSdkCmis.isDocumentCmis(fod.getGuid());
        val listRequestsResponse = manager.syncedCacheApiClient.listDocumentsPermissionRequests(listRequestsBody, isCmis, false);
        if (listRequestsResponse != null && listRequestsResponse.getItems() != null) {
            for (response in listRequestsResponse.getItems()) {
                if (isCmis) {
                    val cmisResponse = response as TransientDocumentPermissionRequestsResultsJson;
                    if (cmisResponse.workspaceUuid == ValnoroSdkCmis.getWorkspaceCmisGuid(fod.room)
                        && cmisResponse.path == ValnoroSdkCmis.getPathFromGuid(fod.guid)
                    ) {
                        for (request in cmisResponse.getPermissionRequests()) {
                            if (request.requestType == PermissionRequestType.COMMENT) {
                                val commentStrLcase = comment.lowercase(Locale.getDefault());
                                val requesterStrLcase = request.requesterEmail.lowercase(Locale.getDefault());
                                if (commentStrLcase.contains(
                                        "<@$requesterStrLcase>"
                                    ) ) {
                                    permissionRequesters.add(request.requesterEmail);
                                }
                            }
                        }
                        // Only the first matching entry is read; once the document's entry is
                        // found, the loop stops.
                        break;
                    }
                } else {
                    val ngRequest = response as DocumentPermissionRequestsResultsJson;
                    if (ngRequest.getGuid() == fod.getGuid()) {
                        for (request in ngRequest.getPermissionRequests()) {
                            if (request.requestType == PermissionRequestType.COMMENT) {
                                val commentStrLcase = comment.lowercase(Locale.getDefault());
                                val requesterStrLcase = request.requesterEmail.lowercase(Locale.getDefault());
                                if (commentStrLcase.contains( "<@$requesterStrLcase>" )) {
                                    permissionRequesters.add(request.requesterEmail);
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        return permissionRequesters;
    }

    /**
     * Splits the text on single spaces and drops only the trailing empty tokens, so "a b  " gives
     * [a, b] while a double space inside is kept. Each token that starts with accountURL becomes
     * "<name><#path>", where path is the rest after accountURL; every other token is copied
     * unchanged. The tokens are then joined with single spaces.
     */
    private fun formatCommentToCXMLLinks(manager: ValnoRoApiManager, comment: String, context: Context): String {
        val links: List<String> = Regex(" ").split(comment).toList()

        var cleanLinks: MutableList<String> = ArrayList()
        var lastNonEmpty = -1
        for(i in links.indices){
            if(links[i]!!.isNotEmpty()){
                lastNonEmpty = i
            }
        }
        if(lastNonEmpty < 0){
            cleanLinks = ArrayList()
        } else {
            for (i in 0 .. lastNonEmpty){
                cleanLinks.add(links[i])
            }
        }

        val linkHandler: DocumentLinkHandler = ValnoRoAPIClientFactory.getValnoRoDocumentLinkHandler(context, account)

        var commentFormatted = ""
        for(cleanLink in cleanLinks){
            var link = cleanLink
            try {
                // Index 0 means the token starts with accountURL, ignoring case; a URL found in
                // the middle of a token is left alone.
                if (link.lowercase(Locale.getDefault()).indexOf(accountURL.lowercase(Locale.getDefault())) == 0) {
                    var docName: String
                    // A shortened link is expanded through the anonymous client and its query is
                    // removed; if expansion fails, the short link is used as is.
                    if (DocumentLinkHandler.isUriShortenedUrl(Uri.parse(link))) {
                        try {
                            //retrieve full link
                            val longUrlBody = UrlJson()
                            longUrlBody.url = link;
                            val apiClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient(accountURL, context)
                            val fullUrlResponse: UrlJson = apiClient.longUrl(longUrlBody)
                            val fullUrl: String = fullUrlResponse.url

                            //remove the query part in case it's there
                            link = if(fullUrl.indexOf("?") > 0 ) fullUrl.substring(0, fullUrl.indexOf("?")) else  fullUrl

                        } catch(e:Exception){
                            WDLog.getLog().printStackTrace(e)
                        }
                    }

                    //check for top level folder
                    val folderData = linkHandler.getWorkspaceGuidAndFolderUuidFromLink(Uri.parse(link));
                    if (folderData != null && folderData.size == 2) {
                        val wsUUID = folderData[0];
                        val folderUUID = folderData[1];
                        if (!TextUtils.isEmpty(wsUUID) && !TextUtils.isEmpty(folderUUID)) {
                            val topLevelFolderInfo: FolderJson? = ValnoroUtils.getFolderInfoByUuids(wsUUID, folderUUID, context, account);
                            if (topLevelFolderInfo != null) {
                                val path = if(topLevelFolderInfo.fullPath != null && topLevelFolderInfo.fullPath != "")
                                    topLevelFolderInfo.name
                                else {
                                    ValnoroSdkCmis.getWorkspace(wsUUID).name
                                }
                                val linkPath = link.substring(accountURL.length)

                                link = "<$path><#$linkPath>"
                                commentFormatted += link + " "
                                continue
                            }
                        }
                    }

                    // The path starts with "/", so index 0 is an empty segment. For example,
                    // "/ngdox/workspaces/W/x.pdf" splits to ["", ngdox, workspaces, W, x.pdf],
                    // which puts the workspace at index 3; a size above 4 means an item below the
                    // workspace, named by its last segment.
                    val splitLink = link.substring(accountURL.length).split("/").dropLastWhile { it.isEmpty() }

                    //check for room folder/file
                    if (link.substring(accountURL.length).lowercase(Locale.getDefault()).indexOf("/ngdox/workspaces/") == 0) {
                        docName = if (splitLink.size > 4) {
                            splitLink[splitLink.size-1]
                        } else {
                            //top level folder, check if saved in db
                            ValnoroUtils.ensureWorkspaceInDb(splitLink[3], context, account)
                            ValnoroSingleton.getWorkspace(splitLink[3]).name
                        }
                    }
                    //check for transient workspace/room folder/file
                    else if (link.substring(accountURL.length).lowercase(Locale.getDefault()).indexOf("/ngdox/transient/workspace") == 0) {
                        if (splitLink.size > 5) {
                            docName = splitLink[splitLink.size-1]
                        } else {
                            //top level folder, check if saved in db
                            if (ValnoroSdkCmis.getWorkspace(splitLink[4]) == null) {
                                ValnoroUtils.ensureWorkspaceInDb(
                                    splitLink[4],
                                    context,
                                    account
                                )
                            }
                            docName = ValnoroSdkCmis.getWorkspace(splitLink[4]).name
                        }
                    }
                    // check for ad-hoc folder/file
                    else if (link.substring(accountURL.length).lowercase(Locale.getDefault()).indexOf("/ngdox/transient/") == 0) {
                        // The second-to-last segment holds the path encoded twice. For example,
                        // "%252Fa%252Fb.txt" decodes to "/a/b.txt", and its last component,
                        // "b.txt", becomes the name.
                        val urlDecodedPath: String = URLDecoder.decode(
                            URLDecoder.decode(
                                splitLink[splitLink.size - 2],
                                "UTF-8"
                            ), "UTF-8"
                        );
                        val paths = urlDecodedPath.split("/").dropLastWhile { it.isEmpty() }.toTypedArray();
                        docName = paths[paths.size-1]
                    }
                    //file in root folder
                    else {
                        // Any other account link is treated as a file in the root folder: its last
                        // segment is used as the document id to fetch the name.
                        val docInfo = manager.syncedCacheApiClient.getDocumentInfo(splitLink[splitLink.size - 1]);
                        docName = docInfo.name
                    }
                    val linkPath = link.substring(accountURL.length)

                    link = "<$docName><#$linkPath>"
                }
            }catch(e:Exception){
                // A failure leaves this token as it stands at that point, which may already be the
                // expanded long URL, not the text the user typed.
                WDLog.getLog().printStackTrace(e)
            }
            commentFormatted += link + " "
        }

        // Removes the single space added after the last token.
        commentFormatted = commentFormatted.substring(0, commentFormatted.length - 1) // remove last " "

        return commentFormatted
    }

}
