/*
 * Turns app links into the ids the app needs to open a document, folder or workspace: guids, room
 * ids, folder paths and document details. There are two kinds of link. Links whose first path
 * segment is ngdox carry their ids in the URI fragment, split on '/'. Other links are resolved
 * through the legacy client's getGuidListDetails, or by splitting the raw link text on ';' and
 * '='. Instance methods reach account data and API clients through the context and account given
 * to the constructor. Static helpers build and parse a room#folder#doc string whose parts are each
 * Base64-encoded.
 */
package com.valnoro.android.watchdoxapi.impl;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.ItemList;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.GetSubdomainForDocumentRequestJson;
import com.valnoro.api.sdk.json.GetSubdomainForRoomRequestJson;
import com.valnoro.api.sdk.json.UserAbilitiesJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentLinkHandler {

    /**
     * Charset name passed to URLDecoder here and in uriDecode; getGuidFromUri passes the same name
     * in lower case instead.
     */
    private static final String CHARSET = "UTF-8";
    /**
     * Matches a hyphenated 8-4-4-4-12 hex identifier in either letter case;
     * getWorkspaceGuidAndFolderUuidFromLink uses it for both of its captured groups.
     */
    private static final String GUID_REGEX = "[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}";
    /**
     * Guid text that handleLinkAndReturnDocumentDetail compares case-insensitively and treats the
     * same as having no guid.
     */
    private final String GUID_ERROR = "error";
    /**
     * Room id that getRoomId returns for any fragment containing sds=SHARED_WITH_ME, before any
     * other parsing.
     */
    public static final String INBOX_INTERNAL_ID = "-1";
    /**
     * Room id that getRoomId returns for any fragment containing sds=SHARED_BY_ME; this check runs
     * before the shared-with-me one.
     */
    public static final String SENT_ITEMS_INTERNAL_ID = "-2";

    /**
     * Set once in the constructor. The account selects the server URL, the auth token and the API
     * manager used by the instance methods.
     */
    private Context mContext;
    private Account mAccount;
    private ValnoRoAPIClient mClient;

    private UserDataJson mUserDetails = null;


    /**
     * Result of getServerCompatibility, which returns only COMPATIBLE or NON_SUB_DOMAIN.
     */
    public enum ServerCompatibilityResult {UNKNOWN, COMPATIBLE, SUB_DOMAIN, NON_SUB_DOMAIN}

    /**
     * Chosen by getLinkAction from the fragment of ngdox links; VIEW is the default for every
     * other link.
     */
    public enum LinkAction {VIEW, EDIT, DOWNLOAD}

    /**
     * Builds the legacy API client once through the factory; getGuidListDetails reuses it for
     * every lookup of a non-ngdox link.
     */
    public DocumentLinkHandler(Context context, Account account) {
        mContext = context;
        mAccount = account;
        mClient = ValnoRoAPIClientFactory.getValnoRoApiClient(context, account);
    }

    public String extractServerFromUrl(Uri uri) {
        String address = null;
        try {
            // host and port, as the account name and server_url keep them
            address = "https://" + new URL(String.valueOf(uri)).getAuthority();
        } catch (MalformedURLException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return address;
    }

    /**
     * Returns null when the link is not a document link or no guid can be found. Ngdox links take
     * the guid from the fragment. Other links take it from the first item of a server lookup,
     * which can also supply an annotating user address that is copied onto the result. Network,
     * account, SDK and server errors from either lookup reach the caller.
     */
    public FolderOrDocument handleLinkAndReturnDocumentDetail(Uri uri) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroSDKException, ValnoroServerException {
        FolderOrDocument docDetails = null;

        if (isUriContainDocument(uri)) {
            String guid = null;
            String annotatingUserAddress = null;
            if (isFromWAP(uri)) {
                if ((!TextUtils.isEmpty(uri.getFragment()))) {

                    // The fragment begins with '/', so index 0 is empty; for example /viewer/abc
                    // splits into an empty part, viewer and abc, and abc at index 2 is the guid.
                    final String[] fragmentParts = uri.getFragment().split("/");
                    if (fragmentParts.length >= 3) {
                        // Transient fragments, and those with the other marker, need five parts.
                        // Index 3 holds the encoded file name and index 4 a postfix; the SDK's
                        // getTransientGuid combines them into one guid.
                        if (uri.getFragment().contains("/transient/") || uri.getFragment().contains("/iManage/")) {

                            if (fragmentParts.length < 5)
                                return null;
                            String filename = fragmentParts[3];
                            try {
                                // ~2F is turned into %2F before decoding, so it ends up as '/'. If
                                // decoding fails, the raw segment is kept without that
                                // replacement.
                                filename = URLDecoder.decode(filename.replace("~2F", "%2F"), CHARSET);
                            } catch (Exception e) {
                            }
                            String tguid = fragmentParts[4];
                            // Text after '?' is a query and not part of the id, so it is cut off;
                            // for example abc?x=1 becomes abc.
                            if (tguid.contains("?")) {
                                tguid = tguid.substring(0, tguid.indexOf("?"));
                            }
                            guid = ValnoroSdkCmis.getTransientGuid(filename, tguid);
                        } else {
                            guid = fragmentParts[2];
                            if (guid.contains("?")) {
                                guid = guid.substring(0, guid.indexOf("?"));
                            }
                        }
                    }
                }
            } else {
                // Non-ngdox links are resolved on the server, and only the first returned item is
                // used.
                ItemList items = getGuidListDetails(uri);
                if (items != null && items.getItems().size() > 0) {
                    guid = items.getItems().get(0).getGuid();
                    annotatingUserAddress = items.getItems().get(0).getAnnotatingUserAddress();
                }
            }

            // Details are fetched only for a non-empty guid other than the error marker. Passing
            // true makes getDocumentDetails read through the synced-cache client.
            if (!TextUtils.isEmpty(guid) && !guid.equalsIgnoreCase(GUID_ERROR)) {
                docDetails = getDocumentDetails(guid, true);
                if (!TextUtils.isEmpty(annotatingUserAddress)) {
                    docDetails.setAnnotatingUserAddress(annotatingUserAddress);
                }
            }
        }

        return docDetails;
    }


    /**
     * Returns the abilities from the held user details, or null when no details are held.
     */
    public UserAbilitiesJson getAbilities() throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        return mUserDetails != null ? mUserDetails.getAbilities() : null;
    }

    /**
     * Builds the room#folder#doc string that getFolder, getRoom, getGuid and the other static
     * parsers read back. Each non-empty part is escaped and Base64-encoded by encode. An empty
     * folder or file name leaves its slot empty; for example room R with no folder and no file
     * gives encode(R)##.
     */
    public static String getDocumentPath(String room, String folder, String fileName) {
        if (!TextUtils.isEmpty(room)) {
            room = encode(room);
        }
        if (!TextUtils.isEmpty(folder)) {
            folder = encode(folder);
        }
        if (!TextUtils.isEmpty(fileName)) {
            fileName = encode(fileName);
        }
        String res = "";
        res += room + "#";
        if (!TextUtils.isEmpty(folder)) {
            res += folder;
        }
        res += "#";
        if (!TextUtils.isEmpty(fileName)) {
            res += fileName;
        }
        return res;
    }

    /**
     * Platform default charset; encode and decode use it to convert between strings and bytes
     * around Base64.
     */
    private static String getCharset() {
        return Charset.defaultCharset().name();
    }

    /**
     * Uses the client built in the constructor; called only for links that are not ngdox links.
     */
    private ItemList getGuidListDetails(Uri uri) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        return mClient.getGuidListDetails(uri);
    }

    /**
     * An ngdox link counts as a document when its fragment mentions viewer or download. Any other
     * link counts when its first path segment is exactly doc. A null URI, or one without path
     * segments, is never a document.
     */
    private boolean isUriContainDocument(Uri uri) {
        boolean isDocument = false;
        if (uri != null) {
            final List<String> pathSegments = uri.getPathSegments();

            if (pathSegments != null && pathSegments.size() > 0) {
                if (isFromWAP(uri)) {
                    if (!TextUtils.isEmpty(uri.getFragment()) && (uri.getFragment().contains("viewer") || uri.getFragment().contains("download")))
                        isDocument = true;
                } else {
                    isDocument = pathSegments.get(0).equals("doc");
                }
            }
        }

        return isDocument;
    }

    private boolean isUriContainFolder(Uri uri) {
        boolean isFolder = false;
        if (uri != null) {
            List<String> pathSegments = uri.getPathSegments();

            if (pathSegments != null && pathSegments.size() > 0) {
                if (isFromWAP(uri)) {
                    if (!TextUtils.isEmpty(uri.getFragment()) && (uri.getFragment().contains("workspaces") || uri.getFragment().contains("transient/workspace") || uri.getFragment().contains("iManage/workspace"))) {
                        isFolder = uri.getFragment().split("/").length >= 3;
                    }
                } else {
                    isFolder = pathSegments.get(0).equals("documents") && new String(uri.toString()).split("/").length > 4;
                }
            }
        }

        return isFolder;
    }

    /**
     * Matches the shortened-link path anywhere in the link text; a null URI is never shortened.
     */
    public static boolean isUriShortenedUrl(Uri uri) {
        return uri != null ? uri.toString().contains("/ngdox/s/") : false;
    }


    /**
     * The shared-items fragments map to the fixed internal ids before anything else. For ngdox
     * workspace fragments the room is index 2, or index 3 after a transient or other marker. For
     * marked viewer fragments it is index 4. Other folder links read it from the third
     * ';'-separated piece when that piece contains room. Null otherwise.
     */
    public String getRoomId(Uri uri) {
        String room = null;

        if (!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment().contains("sds=SHARED_BY_ME"))
            return SENT_ITEMS_INTERNAL_ID;

        if (!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment().contains("sds=SHARED_WITH_ME"))
            return INBOX_INTERNAL_ID;

        if (isFromWAP(uri)) {
            if (!TextUtils.isEmpty(uri.getFragment()) && (uri.getFragment().contains("workspaces") || uri.getFragment().contains("transient/workspace") || uri.getFragment().contains("iManage/workspace"))) {
                String[] parts = uri.getFragment().split("/");

                if (parts.length >= 3) {
                    if (uri.getFragment().contains("transient/workspace") || uri.getFragment().contains("iManage/workspace")) {
                        // For example /transient/workspace/9 splits into an empty part, transient,
                        // workspace and 9, so the room sits at index 3.
                        return parts.length > 3 ? parts[3] : null; //the 0 element will be empty
                    } else {
                        return parts[2]; //the 0 element will be empty
                    }
                }
            }
            // Tested on the whole link text. For a fragment shaped like /marker/viewer/name/room,
            // index 4 follows the empty part, the marker, viewer and the file name.
            if (uri.toString().contains("iManage/viewer")) {
                String[] parts = uri.getFragment().split("/");

                if (parts.length > 4) {
                    room = parts[4]; //the 0 element will be empty
                }
            }
        } else {
            if (isUriContainFolder(uri)) {
                String[] parts = TextUtils.split(String.valueOf(uri), ";");
                if (parts != null && parts.length > 2) {
                    if (!TextUtils.isEmpty(parts[2]) && parts[2].contains("room")) {
                        parts = TextUtils.split(parts[2], "=");
                        room = parts[1];
                    }
                }
            }
        }

        return room;
    }

    /**
     * Returns null for shared-items links, for non-folder links, and when no folder part is found.
     * Otherwise the path starts with '/': an ngdox link joins the segments after the room with
     * '/'; another link takes the doubly decoded folder= value and adds a leading '/' when it
     * lacks one.
     */
    public String getFoldersFromUri(Uri uri) throws UnsupportedEncodingException {
        String folder = null;

        if (!TextUtils.isEmpty(uri.getFragment()) && (uri.getFragment().contains("sds=SHARED_BY_ME") || uri.getFragment().contains("sds=SHARED_WITH_ME")))
            return null;

        if (isUriContainFolder(uri)) {
            if (isFromWAP(uri)) {
                if (!TextUtils.isEmpty(uri.getFragment()) && (uri.getFragment().contains("workspaces") || uri.getFragment().contains("transient/workspace") || uri.getFragment().contains("iManage/workspace"))) {
                    // After Uri.parse, getFragment decodes %2F to '/', so a '|' in a name becomes
                    // a separator and splits the path there.
                    String urlWAP = uri.toString().replace("%7C", "%2F"); //7C is the encoding of |
                    Uri uriWAP = Uri.parse(urlWAP);
                    String fragment = uriWAP.getFragment();
                    String[] parts = fragment.split("/");
                    // Folder segments start after the room id: at index 3 for /workspaces/7/...,
                    // and at index 4 when a marker adds a segment. For example, /workspaces/7/a/b
                    // gives /a/b/. A room with nothing after it, or only a ?query, gives '/'.
                    int startIndex = 3;
                    if (uriWAP.getFragment().contains("transient/workspace") || uriWAP.getFragment().contains("iManage/workspace"))
                        startIndex = 4;
                    if (parts.length >= startIndex) {
                        if (parts.length != startIndex && !parts[startIndex].startsWith("?")) {
                            folder = "";
                            for (int i = startIndex; i < parts.length; i++) {
                                folder += parts[i] + "/";
                            }
                            folder = "/" + folder;
                        } else {
                            folder = "/";
                        }
                    }
                }
            } else {
                // Reads the fourth ';' piece when it contains folder. For example,
                // ...;x;room=12;folder=a%252Fb is decoded twice to a/b and returned as /a/b.
                String[] parts = TextUtils.split(String.valueOf(uri), ";");
                if (parts != null && parts.length > 3) {
                    if (!TextUtils.isEmpty(parts[3]) && parts[3].contains("folder")) {
                        parts = TextUtils.split(parts[3], "=");
                        if (parts != null && parts.length > 1) {
                            if (!TextUtils.isEmpty(parts[1])) {
                                folder = uriDecode(parts[1]);
                                if (!TextUtils.isEmpty(folder) && !folder.startsWith("/"))
                                    folder = "/" + folder;
                            }
                        }
                    }
                }
            }
        }

        return folder;
    }

    /**
     * Decodes twice, so a doubly encoded value such as a%252Fb ends as a/b. Returns null when the
     * charset is not supported.
     */
    private static String uriDecode(String str) {
        String retVal;
        try {
            retVal = URLDecoder.decode(URLDecoder.decode(str, CHARSET), CHARSET);
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
            retVal = null;
        }
        return retVal;
    }

    public Account getLinkToDifferentExistingAccount(Context context, Uri uri) {
        String server = extractServerFromUrl(uri);
        String currentServerURL = ValnoRoAccountManager.getServerURL(mContext, mAccount);

        if (server.replace("https://", "").equalsIgnoreCase(currentServerURL.replace("https://", ""))) {
            //the user is in the right account
            return null;
        }

        return ValnoRoAccountManager.getAccountOfServer(context, server);
    }


    public ServerCompatibilityResult getServerCompatibility(Uri uri) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        ServerCompatibilityResult serverAPICompatibilityResult = ServerCompatibilityResult.COMPATIBLE;

        String address = extractServerFromUrl(uri);
        String currentServer = ValnoRoAccountManager.getServerURL(mContext, mAccount);
        boolean subDomain = (!address.equalsIgnoreCase(currentServer));
        if (subDomain) {
            serverAPICompatibilityResult = ServerCompatibilityResult.NON_SUB_DOMAIN;

            try {
                ValnoRoAccountManager.getAuthToken(mContext, mAccount);
            } catch (OperationCanceledException e) {
            } catch (AuthenticatorException e) {
                throw new ValnoRoAccountException(ResultCode.ACCOUNT_ERROR);
            } catch (IOException e) {
                throw new ValnoroNetworkException();
            }
        }


        return serverAPICompatibilityResult;
    }

    /**
     * The document check runs first, so a link matching both forms reports doc. A link matching
     * neither gives null.
     */
    public String getUriType(Uri uri) {
        return isUriContainDocument(uri) ? "doc" : isUriContainFolder(uri) ? "documents" : null;
    }

    /**
     * Wraps the fetched document info in a WDFile. When aSync is true the manager's synced-cache
     * client is used, otherwise the client that reads the web and updates the cache. SDK errors
     * are logged and rethrown unchanged.
     */
    private FolderOrDocument getDocumentDetails(String guid, boolean aSync) throws ValnoroNetworkException, ValnoroSDKException, ValnoRoAccountException, ValnoroServerException {
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
        ValnoRoApiClient client = aSync ? manager.getSyncedCacheApiClient() : manager.getSyncingWebAndUpdateCacheApiClient();

        try {
            return new WDFile(client.getDocumentInfo(guid, true, true, true));
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            throw e;
        }
    }

    // full path : room#folder#doc
    public static String getFolder(String full_path) {
        // Returns the name of the deepest folder: the decoded folder part is split on '/' and its
        // last name is used only when the split gives more than one piece. For example, a/b gives
        // b, a gives a, and a/ gives null. Null also when the path or its folder part is empty.
        String ret = null;
        if (!TextUtils.isEmpty(full_path)) {
            String[] parts = full_path.split("#");
            if (parts != null && parts.length > 1) {
                if (!TextUtils.isEmpty(parts[1])) {
                    //parts[0] = room
                    parts[0] = decode(parts[0]);
                    parts[1] = decode(parts[1]);
                    if (parts.length == 3)
                        parts[2] = decode(parts[2]);
                    if (parts[1].contains("/")) {
                        String[] folders = parts[1].split("/");
                        if ( folders!= null && folders.length > 1 )
                            ret = folders[folders.length - 1];
                    } else
                        ret = parts[1];
                }

            }
        }
        return ret;
    }

    /**
     * Base64 with the URL-safe alphabet has no '#', so an encoded part cannot break the
     * room#folder#doc split. If the default charset cannot encode the text, only the escaped text
     * is returned.
     */
    private static String encode(String str) {
        //First replace '/' char
        String enc = str.replace("/", "%2F");

        try {
            return Base64.encodeToString(enc.getBytes(getCharset()), Base64.URL_SAFE);
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
            return enc;
        }
    }

    /**
     * Reverses encode: decodes URL-safe Base64, then turns %2F back into '/'. Returns the input
     * unchanged when the charset is not supported.
     */
    private static String decode(String str) {
        String decodedString;
        try {
            decodedString = new String(Base64.decode(str, Base64.URL_SAFE), getCharset());
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
            return str;
        }
        //Replace '/' char back
        try {
            return decodedString.replace("%2F", "/");
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return decodedString;
    }

    /**
     * Checks the encoded text without decoding it. For example, R#F# gives true, while R## gives
     * false, because split drops the trailing empty parts.
     */
    public static boolean containsSubFolder(String full_path2file) {
        boolean ret = false;
        if (!TextUtils.isEmpty(full_path2file)) {
            String[] parts = full_path2file.split("#");
            if (parts != null && parts.length > 1) {
                ret = parts[1].length() > 0;
            }
        }
        return ret;
    }

    /**
     * Builds a room#folder# string for the folder that holds the last name in the folder part,
     * leaving the document slot empty. The last name and the '/' before it are dropped: a/b/c
     * becomes a/b, and a single name leaves the folder empty. Room and folder are re-encoded by
     * getDocumentPath.
     */
    public static String getPathWithPrecedingFileAddress(String full_path) {
        String result = null;
        if (!TextUtils.isEmpty(full_path)) {

            String room = null, folder = null, doc = null;
            String[] parts = full_path.split("#");
            // room
            if (parts != null && parts.length > 0 && !TextUtils.isEmpty(parts[0]))
                room = decode(parts[0]);
            // folder
            if (parts != null && parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                parts[1] = decode(parts[1]);
                String[] folders = parts[1].split("/");
                if (folders != null && folders.length > 0) {
                    int length = parts[1].length();
                    int docLen = folders[folders.length - 1].length();
                    if (length > docLen + 1) {
                        folder = parts[1].substring(0, length - docLen - 1);
                    }
                }
            }

            result = getDocumentPath(room, folder, doc);
        }
        return result;
    }

    /**
     * Returns the decoded folder part, or null when it is empty. A folder without '/' is returned
     * only when allowRoom is true.
     */
    public static String getCurrentSubFilePath(String full_path, boolean allowRoom) {
        String result = null;
        if (!TextUtils.isEmpty(full_path)) {

            String folder = null;
            String[] parts = full_path.split("#");
            if (parts != null && parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                parts[1] = decode(parts[1]);
                if (parts[1].contains("/") || allowRoom)
                    folder = parts[1];
            }

            result = folder;
        }
        return result;
    }

    /**
     * Returns the decoded first part, or null for an empty path or an empty room part.
     */
    public static String getRoom(String full_path) {
        String result = null;
        if (!TextUtils.isEmpty(full_path)) {

            String[] parts = full_path.split("#");
            if (parts != null && parts.length > 0 && !TextUtils.isEmpty(parts[0])) {
                result = decode(parts[0]);
            }
        }
        return result;
    }

    /**
     * Returns the decoded third slot, or null when the path has no third slot or it is empty.
     */
    public static String getGuid(String full_path) {
        String result = null;
        if (!TextUtils.isEmpty(full_path)) {
            String[] parts = full_path.split("#");
            if (parts != null && parts.length > 2 && !TextUtils.isEmpty(parts[2])) {
                result = decode(parts[2]);
            }
        }
        return result;
    }

    /**
     * A link is valid when it is a document, folder, shortened, workspaces-list, inbox or sent
     * link; evaluation stops at the first check that matches.
     */
    public boolean validateUri(Uri uri) {
        return isUriContainDocument(uri) || isUriContainFolder(uri) || isUriShortenedUrl(uri) || isWorkspacesLink(uri) || isInboxLink(uri) || isOutboxLink(uri);

    }

    /**
     * True only when the first path segment is exactly ngdox, the form whose ids travel in the
     * fragment; a URI without path segments is not one.
     */
    private boolean isFromWAP(Uri uri) {
        boolean isWAPLink = false;
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 0) {
            isWAPLink = pathSegments.get(0).equals("ngdox");
        }
        return isWAPLink;
    }

    /**
     * Only ngdox links with a fragment can leave VIEW. Download anywhere in the fragment takes
     * precedence over &edit=true, which is matched ignoring case by lower-casing the fragment
     * first.
     */
    public LinkAction getLinkAction(Uri uri) {
        LinkAction result = LinkAction.VIEW;
        if (uri != null) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                String fragment = uri.getFragment();
                if (isFromWAP(uri) && !TextUtils.isEmpty(fragment)) {
                    if (fragment.contains("download"))
                        result = LinkAction.DOWNLOAD;
                    else if (fragment.toLowerCase().contains("&edit=true"))
                        result = LinkAction.EDIT;
                }
            }
        }
        return result;
    }

    /**
     * One trailing '/' is removed first, so fragments ending in workspaces or workspaces/ both
     * match.
     */
    public boolean isWorkspacesLink(Uri uri) {
        boolean result = false;
        if (uri != null && isFromWAP(uri) && !TextUtils.isEmpty(uri.getFragment())) {
            String fragment = uri.getFragment();
            if (fragment.endsWith("/"))
                fragment = fragment.substring(0, fragment.length() - 1);
            result = fragment.endsWith("workspaces");
        }
        return result;
    }

    /**
     * Uses the same trailing-slash handling as isWorkspacesLink and matches fragments that end in
     * exchange/inbox.
     */
    public boolean isInboxLink(Uri uri) {
        if (uri != null && isFromWAP(uri) && !TextUtils.isEmpty(uri.getFragment())) {
            String fragment = uri.getFragment();
            if (fragment.endsWith("/"))
                fragment = fragment.substring(0, fragment.length() - 1);
            return fragment.endsWith("exchange/inbox");
        }
        return false;
    }

    /**
     * Uses the same trailing-slash handling as isWorkspacesLink and matches fragments that end in
     * exchange/sent.
     */
    public boolean isOutboxLink(Uri uri) {
        if (uri != null && isFromWAP(uri) && !TextUtils.isEmpty(uri.getFragment())) {
            String fragment = uri.getFragment();
            if (fragment.endsWith("/"))
                fragment = fragment.substring(0, fragment.length() - 1);
            return fragment.endsWith("exchange/sent");
        }
        return false;
    }

    /**
     * Gets a guid without fetching details. If transient appears anywhere in the link text, the
     * decoded index 3 is used, combined with index 4 through getTransientGuid when index 4 exists.
     * Marked viewer links need both index 3 and index 4. Otherwise index 2 is the guid, with any
     * ?query left on it. For other links, a lookup failure is logged and gives null.
     */
    public String getGuidFromUri(Uri intentUri) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        String guid = null;
        if (isFromWAP(intentUri)) {
            if ((!TextUtils.isEmpty(intentUri.getFragment()))) {
                if (intentUri.getFragment().split("/").length >= 3) {
                    if (intentUri.toString().contains("transient")) {
                        if (intentUri.getFragment().split("/").length < 4)
                            return null;
                        try {
                            guid = URLDecoder.decode(intentUri.getFragment().split("/")[3], "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            WDLog.getLog().debug(getClass(), "Couldn't decode URL");
                            guid = intentUri.getFragment().split("/")[3];
                        }
                        if (intentUri.getFragment().split("/").length > 4) {
                            String transientPostfix = intentUri.getFragment().split("/")[4];
                            guid = ValnoroSdkCmis.getTransientGuid(guid, transientPostfix);
                        }
                    } else if (intentUri.toString().contains("iManage/viewer")) {
                        if (intentUri.getFragment().split("/").length < 5)
                            return null;
                        final String filename = intentUri.getFragment().split("/")[3];
                        final String combinedString = intentUri.getFragment().split("/")[4];
                        guid = ValnoroSdkCmis.getTransientGuid(filename, combinedString);
                    } else {
                        guid = intentUri.getFragment().split("/")[2];
                    }
                }
            }
        } else {
            try {
                ItemList itemList = getGuidListDetails(intentUri);
                if (itemList != null && itemList.getItems().size() > 0)
                    guid = itemList.getItems().get(0).getGuid();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return guid;
    }

    /**
     * True for share intents that carry one item or several.
     */
    public static boolean isFileLink(String action) {
        return (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action));
    }

    /**
     * Only the extension decides the type, because the name is reduced to aaa plus everything from
     * the last '.'. For example, My File.PDF becomes /aaa.PDF, and its extension PDF is looked up
     * as pdf. A name without '.' is passed on unchanged.
     */
    public static String getDocumentContentTypeFromFileName(String fileName) {
        //split into name.extension => aaa.extension
        int i = fileName.lastIndexOf('.');
        if (i >= 0) {
            String cleanName = "aaa";
            cleanName += fileName.substring(i);
            fileName = cleanName;
        }
        String URL = fileName;
        //MimeTypeMap expects a path, so make sure there is a '/'
        if (!URL.contains("/"))
            URL = "/" + URL;
        String extension = MimeTypeMap.getFileExtensionFromUrl(URL);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return null;
    }

    /**
     * Links with path segments use the last one. Otherwise the text after the last '/' is used, or
     * the whole string when it has no '/'.
     */
    public static String getDocumentNameFromUri(Uri uri) {
        //web link
        if (uri.getPathSegments().size() > 0) {
            return uri.getLastPathSegment();
        }

        // local file
        String path = uri.toString();
        if (path.lastIndexOf("/") > -1) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return path;
    }

    /**
     * Asks the web-only client for the subdomain that serves the link's room, or its document when
     * no room id is found, and puts that subdomain in place of the link's fixed www host. A room
     * id that is not an integer fails in parseInt. That failure, and any other, is caught and
     * logged, and the original link is returned, as it also is when no subdomain is reported.
     */
    public Uri getCorrectSubDomainForLink(Uri uri) {
        String roomId = null;

        try {
            roomId = getRoomId(uri);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        if (roomId != null) {
            ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
            try {
                GetSubdomainForRoomRequestJson json = new GetSubdomainForRoomRequestJson();
                json.setRoomId(Integer.parseInt(roomId));

                String subdomain = manager.getWebOnlyApiClient().getSubdomainForRoom(json).getSubdomainName();
                if (subdomain != null) {
                    subdomain = subdomain + ".valnoro.com";
                    return Uri.parse(uri.toString().replace("www.valnoro.com", subdomain));
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        } else {
            try {
                String guid = getGuidFromUri(uri);
                if (guid != null) {
                    ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
                    // getGuidFromUri can leave a ?query on the guid, so it is removed before the
                    // request.
                    String properGuid = guid.contains("?") ? guid.substring(0, guid.indexOf("?")) : guid;

                    GetSubdomainForDocumentRequestJson json = new GetSubdomainForDocumentRequestJson();
                    json.setDocumentGuid(properGuid);

                    String subdomain = manager.getWebOnlyApiClient().getSubdomainForDocument(json).getSubdomainName();
                    if (subdomain != null) {
                        subdomain = subdomain + ".valnoro.com";
                        return Uri.parse(uri.toString().replace("www.valnoro.com", subdomain));
                    }
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return uri;
    }

    public Uri getGenericWSListLink(Uri uri) {
        String fragment = uri.getFragment();
        try {
            uri = Uri.parse(uri.toString().replace(fragment, ""));
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return uri;
    }

    /***
     * Replaces the Fragment in the given uri with the given folder path (folder structure included).
     *
     * @param fullFolderPath
     *              "/" == root
     *
     * @return updated uri, or the original uri if roomId is empty or the update fails
     */
    public Uri getLinkByRoomIdFullPath(Uri uri, String roomId, String fullFolderPath) {
        if (TextUtils.isEmpty(roomId))
            return uri;

        // A leading /workspaces is kept, because only the text after it is replaced. Folder
        // slashes at both ends are trimmed. For example, #/workspaces/7/old with room 9 and path
        // /a/b/ becomes #/workspaces/9/a/b/, and an empty path gives #/workspaces/9.
        String fragment = uri.getFragment();

        String ws = String.format("/%s", "workspaces");
        if (uri.getFragment().startsWith(ws)) {
            fragment = fragment.substring(ws.length());
        }
        String replacer;
        if (TextUtils.isEmpty(fullFolderPath)) {
            replacer = String.format("/%s", roomId);
        } else {
            if (fullFolderPath.startsWith("/"))
                fullFolderPath = fullFolderPath.substring(1);

            if (fullFolderPath.endsWith("/"))
                fullFolderPath = fullFolderPath.substring(0, fullFolderPath.length() - 1);

            replacer = String.format("/%s/%s/", roomId, fullFolderPath);
        }

        try {
            uri = Uri.parse(uri.toString().replace(fragment, replacer));
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return uri;
    }

    /**
     * Reads the workspace id from ngdox links that are not document links and have at least three
     * fragment parts. It is index 2 normally and index 3 after a transient or other marker; a
     * ?query is cut off only in the marked case.
     */
    public String getWorkspaceFromLink(Uri uri) {
        String result = null;
        if (uri == null)
            return null;

        if (isFromWAP(uri) && !isUriContainDocument(uri)) {
            if ((!TextUtils.isEmpty(uri.getFragment()))) {
                String[] fragmentParts = uri.getFragment().split("/");
                if (fragmentParts.length >= 3) {
                    //extract workspace guid
                    if (uri.getFragment().contains("/transient/") || uri.getFragment().contains("/iManage/")) {
                        if (fragmentParts.length < 4)
                            return null;
                        result = fragmentParts[isUriContainDocument(uri) ? 4 : 3];
                        if (result.contains("?"))
                            result = result.substring(0, result.indexOf("?"));
                    } else {
                        result = fragmentParts[2];
                    }
                }
            }
        }
        return result;
    }

    /**
     * Works only when the fragment is exactly /workspaces/<guid>/<guid> with an optional trailing
     * '/'; every other shape, and every non-ngdox link, gives null. A link without a fragment uses
     * the text after /ngdox instead, keeping its leading '/'.
     */
    public String[] getWorkspaceGuidAndFolderUuidFromLink(Uri uri) {
        if (uri == null)
            return null;

        if (isFromWAP(uri)) {
            String fragment = uri.getFragment();

            if (fragment == null && uri.toString().indexOf("/ngdox/") >= 0) {
                fragment = uri.toString().substring(uri.toString().indexOf("/ngdox/") + 6);
            }

            if (TextUtils.isEmpty(fragment))
                return null;

            if (!fragment.endsWith("/"))
                fragment = fragment + "/";

            // The fragment already ends in '/', so this pattern, which ends in '/' and must match
            // the whole string, accepts links written with or without the final slash.
            String regex = String.format("\\/%s\\/(%s)\\/(%s)\\/", "workspaces", GUID_REGEX, GUID_REGEX);

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(fragment);

            if (!matcher.matches() || matcher.groupCount() != 2)
                return null;

            String wsGuid = matcher.group(1);
            if (TextUtils.isEmpty(wsGuid))
                return null;

            String folderUuid = matcher.group(2);
            if (TextUtils.isEmpty(folderUuid))
                return null;

            return new String[] {wsGuid, folderUuid};
        }

        return null;
    }

    /**
     * True for ngdox links whose fragment mentions permission requests for files or for
     * workspaces.
     */
    public boolean isPermissionRequestsLink(Uri uri) {
        if (uri != null && isFromWAP(uri) && !TextUtils.isEmpty(uri.getFragment())) {
            String fragment = uri.getFragment();
            return fragment.contains("permissionRequests/files") || fragment.contains("permissionRequests/workspaces");
        }

        return false;
    }

    /**
     * Splits the text after the transient workspace path on '/'. For example, ws1/item9 gives
     * [ws1, item9]. Text with more than one '/' gives null, and text without '/' comes back as a
     * one-element array.
     */
    public String[] getWorkspaceGuidAndIManageFolderItemIdFromLink(Uri uri) {
        if (uri == null)
            return null;

        if (isFromWAP(uri)) {
            String iManageFolderAndItemIds = null;

            String WORKSPACE_IMANAGE_PATH = "/ngdox/transient/workspace/";

            if (uri.toString().indexOf(WORKSPACE_IMANAGE_PATH) >= 0) {
                iManageFolderAndItemIds = uri.toString().substring(uri.toString().indexOf(WORKSPACE_IMANAGE_PATH) + WORKSPACE_IMANAGE_PATH.length());
            }

            if (TextUtils.isEmpty(iManageFolderAndItemIds))
                return null;

            int firstSlashIndex = iManageFolderAndItemIds.indexOf("/");
            int lastSlashIndex = iManageFolderAndItemIds.lastIndexOf("/");
            if (firstSlashIndex != lastSlashIndex)
                return null;

            return iManageFolderAndItemIds.split("/");
        }

        return null;
    }


}
