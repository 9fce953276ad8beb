/*
 * Builds the Request objects the app sends to the server's /api/3.0 endpoints. For several request
 * kinds it also reads values such as document GUIDs, room ids or user parameters back out of a
 * request built here. Each factory sets the request type, API type, account and resource path,
 * plus either an entity object, a hand-built JSON or form body, or a multipart builder; running
 * the request is left to the caller. GUIDs checked by isDocumentCmis or isWorkspaceCmis go to
 * transient or isImanage workspace endpoints with workspace GUID and path, while other GUIDs go
 * into the URL path. Each getXFromYRequest parser undoes the exact string layout of its matching
 * factory, so a format change must be made in both.
 */
package com.valnoro.android.watchdoxapi.impl;

import static com.valnoro.api.sdk.common.IManageUtil.isImanage;
import static com.valnoro.api.sdk.common.ValnoroSdkCmis.getPathFromGuid;
import static com.valnoro.api.sdk.common.ValnoroSdkCmis.getTransientGuid;
import static com.valnoro.api.sdk.common.ValnoroSdkCmis.getWorkspaceCmisGuid;
import static com.valnoro.api.sdk.common.ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid;
import static com.valnoro.api.sdk.common.ValnoroSdkCmis.isDocumentCmis;
import static com.valnoro.api.sdk.common.ValnoroSdkCmis.isWorkspaceCmis;

import android.accounts.Account;
import android.net.Uri;
import android.text.TextUtils;

import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.android.internal.http.multipart.MultipartEntity;
import com.valnoro.android.WDLog;
import com.valnoro.android.executor.ValnoRoAPIManager;
import com.valnoro.android.model.BaseModel;
import com.valnoro.android.model.CreateActivityLogRecord;
import com.valnoro.android.model.CreateIManageActivityLogRecordJson;
import com.valnoro.android.model.CreateTransientActivityLogRecordJson;
import com.valnoro.android.model.DeleteTransientDocumentAnnotationsJson;
import com.valnoro.android.model.DocumentAnnotationList;
import com.valnoro.android.model.DocumentAnnotationsDto;
import com.valnoro.android.model.DownloadEncryptedJson;
import com.valnoro.android.model.DownloadTransientDocumentAnnotationsJson;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.GetTransientDocumentPermissionsForIosJson;
import com.valnoro.android.model.GuidJson;
import com.valnoro.android.model.ItemList;
import com.valnoro.android.model.KeysWrapper;
import com.valnoro.android.model.LicenseWrapper;
import com.valnoro.android.model.ListPermittedUsersToTransientWorkspaceJson;
import com.valnoro.android.model.PermissionsToUser;
import com.valnoro.android.model.Room;
import com.valnoro.android.model.ServerProperties;
import com.valnoro.android.model.SubmitConflictedJson;
import com.valnoro.android.model.SubmitJson;
import com.valnoro.android.model.SubmitVersionSdsJson;
import com.valnoro.android.model.SubmitVersionWorkspaceJson;
import com.valnoro.android.model.UploadUserTransientDocumentAnnotationsJson;
import com.valnoro.android.model.UrlList;
import com.valnoro.android.model.UserAddressesAnnotationsToDownload;
import com.valnoro.android.model.UserExchangeContacts;
import com.valnoro.android.model.WorkspaceEntityList;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.utils.HashUtils;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.api.sdk.enums.WhoCanView;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.File;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory class for creating the different HTTP requests.
 */
public class APIRequestFactory {
    /**
     * Builds a paged, sorted listing of one workspace folder. The query asks for pageSize
     * getMaxDocumentCountForDevice() and a pageNumber of offset divided by that same size, so
     * offset 200 gives 200 / 999999 = pageNumber 0. setOffsetAndLimit separately records the
     * offset and the cache limit of 100 on the request. The layout
     * "/api/3.0/rooms/{roomId}/root{folder}?..." is what getRoomIdFromWorkspaceRequest and
     * getFolderPathFromWorkspaceRequest parse. sort must be non-null because getField and
     * getAscending are called on it.
     */
    public static Request<FolderAndDocumentList> newWorkspaceDocuments(Account account,
                                                                       String roomId,
                                                                       String folderPath,
                                                                       Sort sort,
                                                                       int offset) {

        Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
        request.setRequestType(Request.RequestType.GET);
        request.setAPIType(ValnoRoAPIType.GET_WORKSPACE_DOCUMENT_LIST);
        request.setAccount(account);
        request.setOffsetAndLimit(offset, getLimitforLocalCacheRecords());
        request.setResourcePath(
                "/api/3.0/rooms/"
                        + roomId
                        + "/root"
                        + getEncodedFolder(folderPath)
                        + "?pageSize="
                        + getMaxDocumentCountForDevice()
                        + "&pageNumber="
                        + offset / getMaxDocumentCountForDevice()
                        + "&order="
                        + sort.getField()
                        + "&orderAscending="
                        + sort.getAscending()
        );
        // The sort object is kept on the request in addition to being written into the query
        // string.
        request.setSort(sort);
        return request;
    }

    /**
     * First-page variant of the workspace listing. It fixes pageNumber at 0, sends no order
     * parameters, and records no offset, limit or sort on the request. It keeps the same
     * "/rooms/{roomId}/root{folder}?" layout, so the two parsers below work on it too.
     */
    public static Request<FolderAndDocumentList> newWorkspaceDocuments(Account account,
                                                                       String roomId,
                                                                       String folderPath) {
        Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
        request.setRequestType(Request.RequestType.GET);
        request.setAccount(account);
        request.setAPIType(ValnoRoAPIType.GET_WORKSPACE_DOCUMENT_LIST);
        request.setResourcePath(
                "/api/3.0/rooms/"
                        + roomId
                        + "/root"
                        + getEncodedFolder(folderPath)
                        + "?pageSize="
                        + getMaxDocumentCountForDevice()
                        + "&pageNumber=0"
        );

        return request;
    }

    /**
     * Percent-encodes each segment of a folder path as UTF-8 and keeps the separators. The path is
     * split on File.separator, each segment goes through URLEncoder, the '+' that URLEncoder uses
     * for spaces becomes "%20", and the segments are joined again. For "/My Docs/a+b", the parts
     * "", "My Docs", "a+b" become "", "My%20Docs", "a%2Bb", giving "/My%20Docs/a%2Bb". folderPath
     * must be non-null because startsWith is called on it first.
     */
    private static String getEncodedFolder(String folderPath) {
        String encodedFolder = folderPath;
        try {
            boolean startsWithSeparator = folderPath.startsWith(File.separator);
            // split treats File.separator as a regular expression, which is "/" on Android. It
            // keeps a leading empty segment, so the leading separator survives the join. It drops
            // trailing empty segments, so "a/b/" comes back as "a/b".
            String[] folders = folderPath.split(File.separator);
            if (folders != null) {
                for (int i = 0; i < folders.length; i++) {
                    folders[i] = URLEncoder.encode(folders[i],"utf-8").replace("+", "%20");
                }
            }
            encodedFolder = TextUtils.join(File.separator, folders);
            // Splitting "/" alone gives an empty array, so the join yields "" and the root would
            // be lost. This puts the original "/" back. The same applies to a path made only of
            // separators.
            if (startsWithSeparator && TextUtils.isEmpty(encodedFolder)){
                encodedFolder = folderPath;
            }
        } catch (UnsupportedEncodingException e1) {}
        return encodedFolder;
    }

    /**
     * Recovers the room id from a request built by newWorkspaceDocuments. For
     * "/api/3.0/rooms/42/root/Docs?pageSize=999999&pageNumber=0", removing the prefix leaves
     * "42/root/Docs?...". Dropping "/root" and everything after it then leaves "42". Both patterns
     * are regular expressions, so the dots in "3.0" match any character.
     */
    public static String getRoomIdFromWorkspaceRequest(Request<FolderAndDocumentList> request) {
        String roomId = request.getResourcePath().replaceAll("/api/3.0/rooms/","");
        roomId = roomId.replaceAll("/root.+$", "");
        return roomId;
    }

    /**
     * Recovers the folder part of the same request. The greedy ".+" removes everything up to the
     * last "/root", then "?" and the query string are removed, so the example above gives "/Docs".
     * The folder comes back in the percent-encoded form getEncodedFolder produced, for example
     * "/My%20Docs", not as the caller's original text.
     */
    public static String getFolderPathFromWorkspaceRequest(Request<FolderAndDocumentList> request) {
        String path = request.getResourcePath().replaceAll("/api/3.0/rooms/.+/root", "");
        path = path.replaceAll("\\?.+$", "");
        return path;
    }

    /**
     * Plain GET for the server's system properties. No API type is set, unlike most of the
     * factories here.
     */
    public static Request<ServerProperties> getServerProperties(Account account) {

        Request<ServerProperties> request = new Request<ServerProperties>(ServerProperties.class);
        request.setRequestType(Request.RequestType.GET);
        request.setResourcePath("/api/3.0/systemProperties");
        request.setAccount(account);
        return request;

    }

    /**
     * Builds a paged, sorted document listing selected by filter. filter is appended to the query
     * as given, without URL encoding. It must not contain "&pageSize", because
     * getFilterFromExchangeRequest cuts there. The page number is worked out as in
     * newWorkspaceDocuments: offset 300 gives 300 / 999999 = 0.
     */
    public static Request<FolderAndDocumentList> newExchangeDocuments(Account account,
                                                                      String filter,
                                                                      Sort sort,
                                                                      int offset) {


        Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
        request.setRequestType(Request.RequestType.GET);
        request.setAPIType(ValnoRoAPIType.GET_EXCHANGE_DOCUMENT_LIST);
        request.setAccount(account);
        request.setResourcePath(
                "/api/3.0/documents?filter="
                        + filter
                        + "&pageSize="
                        + getMaxDocumentCountForDevice()
                        + "&pageNumber="
                        + offset / getMaxDocumentCountForDevice()
                        + "&order="
                        + sort.getField()
                        + "&orderAscending="
                        + sort.getAscending()
        );
        // setOffsetAndLimit records the requested offset and the local cache limit of 100,
        // independent of the page size in the URL.
        request.setOffsetAndLimit(offset, getLimitforLocalCacheRecords());
        request.setSort(sort);
        return request;

    }

    /**
     * First-page variant: it always orders by NAME ascending and records no offset, limit or sort
     * on the request.
     */
    public static Request<FolderAndDocumentList> newExchangeDocuments(Account account,
                                                                      String filter) {


        Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
        request.setRequestType(Request.RequestType.GET);
        request.setAPIType(ValnoRoAPIType.GET_EXCHANGE_DOCUMENT_LIST);
        request.setAccount(account);
        request.setResourcePath(
                "/api/3.0/documents?filter="
                        + filter
                        + "&pageSize="
                        + getMaxDocumentCountForDevice()
                        + "&pageNumber=0"
                        + "&order=NAME"
                        + "&orderAscending=TRUE"
        );

        return request;

    }

    /**
     * Returns the filter of either exchange listing.
     * "/api/3.0/documents?filter=abc&pageSize=999999&..." becomes "abc". The prefix is removed
     * with a literal replace, and the tail from "&pageSize" on with a regular expression.
     */
    public static String getFilterFromExchangeRequest(Request<FolderAndDocumentList> request) {

        String filter = request.getResourcePath().replace("/api/3.0/documents?filter=", "");
        filter = filter.replaceAll("&pageSize.+$", "");
        return filter;

    }

    /**
     * Builds the license request for a document. A CMIS document GUID is split into path and
     * workspace GUID and POSTed as an anonymous BaseModel to the transient license endpoint. Any
     * other GUID goes into the URL of a GET ending in "/0/license", which is the form
     * getGUIDFromLicenseRequest strips.
     */
    public static Request<LicenseWrapper> newLicense(Account account, final String documentGuid) {
        final Request<LicenseWrapper> request = new Request<LicenseWrapper>(LicenseWrapper.class);
        request.setAPIType(ValnoRoAPIType.GET_LICENSE);
        request.setAccount(account);

        if (isDocumentCmis(documentGuid)) {

            request.setResourcePath("/api/3.0/transient/workspace/license");

            request.setRequestType(Request.RequestType.POST);

            // The anonymous model computes its field values when it is created, from the final
            // documentGuid captured from this method. getGUIDFromLicenseRequest later looks up the
            // keys "path" and "workspaceUuid" in the request body. These getter names and those
            // keys must therefore stay in step.
            BaseModel licenseRequest = new BaseModel() {

                String path = getPathFromGuid(documentGuid);
                String workspaceUuid = getWorkspaceGuidFromDocumentGuid(documentGuid);
                String deviceType = DownloadEncryptedJson.ANDROID_DEVICE_TYPE;

                public String getDeviceType() {
                    return deviceType;
                }

                public String getPath() {
                    return path;
                }

                public String getWorkspaceUuid() {
                    return workspaceUuid;
                }
            };
            request.setEntity(licenseRequest);
        } else {
            request.setRequestType(Request.RequestType.GET);
            request.setResourcePath("/api/3.0/documents/" + documentGuid + "/0/license");
        }
        return request;
    }

    /**
     * Rebuilds a CMIS GUID from a request whose resource path contains "transient". It parses the
     * entity body as JSON and passes the values under pathKey and workspaceUuidKey to
     * getTransientGuid. It returns null for a non-transient path, and also when the body cannot be
     * parsed or a key is missing, since JSONObject.get then throws a JSONException that is only
     * logged. Callers treat null as a sign to read the plain URL form instead.
     */
    private static String getTransientGuidFromRequest(Request<?> request, final String pathKey, final String workspaceUuidKey) {
        if (request.getResourcePath().contains("transient")) {
            String transientGuid = null;
            try {
                JSONObject json = new JSONObject(request.getEntityBody());
                transientGuid = getTransientGuid((String) json.get(pathKey),
                        (String) json.get(workspaceUuidKey)
                );
            } catch (JSONException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return transientGuid;
        }
        return null;
    }

    /**
     * A transient request has its GUID rebuilt from the body. Otherwise
     * "/api/3.0/documents/G/0/license" is stripped down to "G".
     */
    public static String getGUIDFromLicenseRequest(Request<LicenseWrapper> request) {

        String s = getTransientGuidFromRequest(request, "path", "workspaceUuid");
        if (s != null) return s;

        s = request.getResourcePath();
        s = s.replaceAll("/api/3.0/documents/", "");
        s = s.replaceAll("/0/license", "");
        return s;
    }

    /**
     * GET for a user's keys. email and userToken are placed in the path unencoded, so neither may
     * contain "/" if getParamsFromPrivateKeyRequest is to split them apart again.
     */
    public static Request<KeysWrapper> newPrivateKey(Account account, String email, String userToken) {

        final Request<KeysWrapper> request = new Request<KeysWrapper>(KeysWrapper.class);
        request.setRequestType(Request.RequestType.GET);
        request.setAPIType(ValnoRoAPIType.GET_USERKEY);
        request.setAccount(account);
        request.setResourcePath("/api/3.0/users/" + email + "/" + userToken + "/keys");
        return request;

    }

    public static String[] getParamsFromPrivateKeyRequest(Request<KeysWrapper> request) {
        String path = request.getResourcePath();

        path = path.replaceAll("/api/3.0/users/", "");
        path = path.replaceAll("/keys", "");

        if (!TextUtils.isEmpty(path) &&  path.contains("/")) {
            return path.split("/");
        }

        return null;
    }

    /**
     * Builds an activity-log POST for one document action. The API type separates opens in an
     * external app from all other actions. CMIS documents go to the isImanage or transient
     * logAction endpoint, depending on the workspace part of the GUID. Other documents post a
     * CreateActivityLogRecord to "/api/3.0/documents/{guid}/logAction". In this overload only the
     * isImanage body carries a client date.
     */
    public static Request<String> newLogDocumentAction(final Account account, final String documentGuid,
                                                       final CreateActivityLogRecord.LogActionType actionType) {

        final Request<String> request = new Request<String>(String.class);

        if (actionType == CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP) {
            request.setAPIType(ValnoRoAPIType.LOG_OPEN_WITH_ACTION);
        } else {
            request.setAPIType(ValnoRoAPIType.LOG_DOCUMENT_ACTION);
        }
        request.setRequestType(Request.RequestType.POST);

        request.setAccount(account);
        if (isDocumentCmis(documentGuid)) {
            if(IManageUtil.isImanage(getWorkspaceGuidFromDocumentGuid(documentGuid))){
                CreateIManageActivityLogRecordJson activityLogRecordJson = new CreateIManageActivityLogRecordJson();
                // The isImanage record takes the workspace's CMIS GUID from getWorkspaceCmisGuid
                // and uses the path as the item id. The transient record below uses the raw
                // workspace GUID as the room GUID and the path as the document path.
                activityLogRecordJson.setWorkspaceGuid(getWorkspaceCmisGuid(getWorkspaceGuidFromDocumentGuid(documentGuid)));
                activityLogRecordJson.setItemId(getPathFromGuid(documentGuid));
                // The action is converted to the SDK LogActionType by name. Every action passed
                // for a CMIS document therefore needs a constant of the same name there, or
                // valueOf throws IllegalArgumentException.
                activityLogRecordJson.setType(LogActionType.valueOf(actionType.toString()));
                activityLogRecordJson.setClientDate(new Date());
                activityLogRecordJson.setApplication("Android");

                request.setEntity(activityLogRecordJson);
                request.setResourcePath("/api/3.0/imanage/workspace/logAction");
            } else {
                CreateTransientActivityLogRecordJson activityLogRecordJson = new CreateTransientActivityLogRecordJson();
                activityLogRecordJson.setRoomGuid(getWorkspaceGuidFromDocumentGuid(documentGuid));
                activityLogRecordJson.setDocumentPath(getPathFromGuid(documentGuid));
                activityLogRecordJson.setType(LogActionType.valueOf(actionType.toString()));
                activityLogRecordJson.setApplication("Android");

                request.setEntity(activityLogRecordJson);
                request.setResourcePath("/api/3.0/transient/workspace/logAction");
            }

        } else {
            CreateActivityLogRecord activityLogRecord = new CreateActivityLogRecord();
            activityLogRecord.setType(actionType);
            activityLogRecord.setApplication("Android");

            request.setEntity(activityLogRecord);
            request.setResourcePath("/api/3.0/documents/" + documentGuid + "/logAction");
        }


        return request;
    }

    /**
     * Strips "/api/3.0/documents/" and "/logAction" as regular expressions.
     * "/api/3.0/documents/G/logAction", the form the plain branch of either newLogDocumentAction
     * overload builds, gives "G".
     */
    public static String getGUIDFromLogDocumentOpenedAction(Request<?> request) {

        String s = request.getResourcePath();
        s = s.replaceAll("/api/3.0/documents/", "");
        s = s.replaceAll("/logAction", "");
        return s;
    }

    /**
     * Builds the request for the encrypted PDF rendition. For a CMIS document it POSTs the
     * workspace GUID, the path as objectUrl, the device type and a hash. For any other document it
     * GETs a URL ending in "/download/PDF/android-" followed by generateHash of the GUID.
     * NoSuchAlgorithmException from generateHash is passed to the caller, including from the
     * anonymous model's field initialisers, which run inside this method.
     */
    public static Request<InputStream> newEncryptedPdf(Account account, final String documentGuid) throws NoSuchAlgorithmException {
        final Request<InputStream> request = new Request<InputStream>(InputStream.class);
        request.setAPIType(ValnoRoAPIType.GET_ENCRYPTED_PDF_DOCUMENT);
        request.setAccount(account);
        if (isDocumentCmis(documentGuid)) {
            request.setRequestType(Request.RequestType.POST);
            request.setResourcePath("/api/3.0/transient/workspace/download/PDF/android");

            BaseModel requestModel = new BaseModel() {

                String workspaceUuid = getWorkspaceGuidFromDocumentGuid(documentGuid);
                String objectUrl = getPathFromGuid(documentGuid);
                // Path and workspace GUID are joined with ":" before hashing, so path "docs/a.pdf"
                // in workspace "W" hashes "docs/a.pdf:W". Field initialisers run in textual order,
                // so hash must stay below workspaceUuid and objectUrl. Placed above them, it would
                // read both as null and hash "null:null".
                String hash = generateHash(objectUrl + ":" + workspaceUuid);
                String deviceType = DownloadEncryptedJson.ANDROID_DEVICE_TYPE;

                public String getWorkspaceUuid() {
                    return workspaceUuid;
                }

                public String getHash() {
                    return hash;
                }

                public String getObjectUrl() {
                    return objectUrl;
                }

                public String getDeviceType() {
                    return deviceType;
                }
            };

            request.setEntity(requestModel);
        } else {
            request.setRequestType(Request.RequestType.GET);
            request.setResourcePath(
                    "/api/3.0/documents/" + documentGuid + "/download/PDF/android-" + generateHash(documentGuid)
            );
        }
        return request;
    }

    /**
     * Builds a POST for the encrypted original file. CMIS documents send the workspace GUID, the
     * path as objectUrl and the device type to the transient endpoint. Other documents send a
     * DownloadEncryptedJson with the GUID as uuid. Neither resource path contains the GUID, so
     * getGUIDFromEncryptedOrigRequest reads it back from the body.
     */
    public static Request<InputStream> newEncryptedOriginal(Account account, final String documentGuid) {
        final Request<InputStream> request = new Request<InputStream>(InputStream.class);
        request.setRequestType(Request.RequestType.POST);
        request.setAPIType(ValnoRoAPIType.GET_ENCRYPTED_ORIGINAL_DOCUMENT);
        request.setAccount(account);
        BaseModel requestModel;
        if (isDocumentCmis(documentGuid)) {
            requestModel = new BaseModel() {

                String workspaceUuid = getWorkspaceGuidFromDocumentGuid(documentGuid);
                String objectUrl = getPathFromGuid(documentGuid);
                String deviceType = DownloadEncryptedJson.ANDROID_DEVICE_TYPE;

                public String getWorkspaceUuid() {
                    return workspaceUuid;
                }

                public String getDeviceType() {
                    return deviceType;
                }

                public String getObjectUrl() {
                    return objectUrl;
                }

            };
            request.setEntity(requestModel);
            request.setResourcePath("/api/3.0/transient/workspace/download/encrypted");
        } else {
            DownloadEncryptedJson encryptedJson = new DownloadEncryptedJson();
            encryptedJson.setUuid(documentGuid);
            encryptedJson.setDeviceType(DownloadEncryptedJson.ANDROID_DEVICE_TYPE);
            request.setEntity(encryptedJson);
            request.setResourcePath("/api/3.0/documents/download/encrypted");
        }


        return request;
    }

    /**
     * The plain form "/api/3.0/documents/G/download/PDF/android-HASH" loses everything from
     * "/download/PDF/android-" on, leaving "G". A transient request is decoded from its
     * "objectUrl" and "workspaceUuid" body keys first.
     */
    public static String getGUIDFromEncryptedPdfRequest(Request<InputStream> request) {

        String s = getTransientGuidFromRequest(request, "objectUrl", "workspaceUuid");
        if (s != null) return s;

        s = request.getResourcePath();
        s = s.replaceAll("/api/3.0/documents/", "");
        s = s.replaceAll("/download/PDF/android-.+$", "");
        return s;
    }

    /**
     * Reads the GUID from the body. Transient requests go through getTransientGuidFromRequest;
     * others use the "uuid" field of the DownloadEncryptedJson body. A body without "uuid" raises
     * InvalidObjectException, and a body that is not JSON raises JSONException from the JSONObject
     * constructor.
     */
    public static String getGUIDFromEncryptedOrigRequest(Request<InputStream> request) throws InvalidObjectException, JSONException {

        String s = getTransientGuidFromRequest(request, "objectUrl", "workspaceUuid");
        if (s != null) return s;

        JSONObject encryptdoc = new JSONObject(request.getEntityBody());
        if (!encryptdoc.has("uuid")) {
            throw new InvalidObjectException("invalid newEncryptedOriginal json");
        }
        return encryptdoc.getString("uuid");

    }


    /**
     * Delegates to HashUtils.getMD5HashHexForDocGUID. The same function hashes both a plain
     * document GUID and the joined CMIS "path:workspace" string in newEncryptedPdf.
     */
    public static String generateHash(String documentGuid) throws NoSuchAlgorithmException {
        return HashUtils.getMD5HashHexForDocGUID(documentGuid);
    }

    /**
     * Get original document data.
     */
    public static Request<InputStream> newOriginalDoc(Account account, String documentGuid) {
        // CMIS documents get
        // "/api/3.0/transient/workspace/{workspace}/download?documentPath={path}". Other documents
        // get a GET on "/api/3.0/documents/{guid}/download/original". This method sets a request
        // type only in the plain branch. If UTF-8 decoding fails, the resource path is set to
        // null. getGUIDFromOriginalRequest parses both forms.
        String resourcePath;
        Request<InputStream> request = new Request<InputStream>(InputStream.class);
        request.setAccount(account);
        if (isDocumentCmis(documentGuid)) {
            try {
                String workspaceId = getWorkspaceGuidFromDocumentGuid(documentGuid);
                String imanage = getPathFromGuid(documentGuid);
                if(IManageUtil.isImanage(workspaceId)){
                    // For an isImanage workspace the path is URL-decoded first, so "a%2Fb" becomes
                    // "a/b" and is appended to the query in that decoded form.
                    imanage = URLDecoder.decode(getPathFromGuid(documentGuid), "utf-8");
                }
                workspaceId = getWorkspaceGuidFromDocumentGuid(documentGuid);
                resourcePath = "/api/3.0/transient/workspace/" + workspaceId + "/download";
                resourcePath += "?documentPath=" + imanage;

            } catch (UnsupportedEncodingException e) {
                WDLog.getLog().printStackTrace(e);
                resourcePath = null;
            }
        } else {
            resourcePath = "/api/3.0/documents/" + documentGuid + "/download/original";
            request.setRequestType(Request.RequestType.GET);
        }
        request.setAPIType(ValnoRoAPIType.GET_ORIGINAL_DOCUMENT);
        request.setResourcePath(resourcePath);
        return request;
    }

    /**
     * Reverses newOriginalDoc. For "/api/3.0/transient/workspace/W/download?documentPath=a%2Fb",
     * the text after the last "=" with "%2F" turned into "/" gives "a/b". The text after the
     * prefix, cut at its first "/", gives "W". getTransientGuid("a/b", "W") then rebuilds the
     * GUID. A plain "/api/3.0/documents/G/download/original" becomes "G".
     */
    public static String getGUIDFromOriginalRequest(Request<InputStream> request) {
        String s = request.getResourcePath();
        if (s.contains("transient")) {
            String imanage = s.substring(s.lastIndexOf("=") + 1).replace("%2F", "/");
            String wsGuid = s.substring("/api/3.0/transient/workspace/".length());
            int i = wsGuid.indexOf("/");
            // When no "/" follows the workspace part, the whole remainder is kept as the workspace
            // GUID.
            if (i > 0) {
                wsGuid = wsGuid.substring(0, i);
            }
            return ValnoroSdkCmis.getTransientGuid(imanage, wsGuid);
        }
        s = s.replaceAll("/api/3.0/documents/", "");
        s = s.replaceAll("/download/original", "");
        return s;
    }

    /**
     * Wraps the single URI in a one-element UrlList and POSTs it to the translate endpoint. The
     * reply is read as an ItemList.
     */
    public static Request<ItemList> newGuidListRequest(Account account, Uri uri) {
        Request<ItemList> request = new Request<ItemList>(ItemList.class);
        request.setRequestType(Request.RequestType.POST);
        request.setAccount(account);
        UrlList urlList = new UrlList();
        List<String> urls = new ArrayList<String>();
        urls.add(uri.toString());
        urlList.setUrls(urls);
        request.setEntity(urlList);
        request.setResourcePath("/api/3.0/documents/translate");

        return request;
    }

    /**
     * Room info is fetched with a POST that has no body. roomId goes into the path as given.
     */
    public static Request<Room> newRoomDetails(Account account, String roomId) {
        Request<Room> request = new Request<Room>(Room.class);
        request.setRequestType(Request.RequestType.POST);
        request.setAccount(account);
        request.setResourcePath("/api/3.0/rooms/" + roomId + "/info");
        return request;
    }

    /**
     * GET of one document's details. getGUIDFromDocumentDetailsRequest removes the prefix to
     * recover the GUID, which relies on the path ending at the GUID.
     */
    public static Request<FolderOrDocument> newDocumentDetails(Account account, String documentGuid) {
        Request<FolderOrDocument> request = new Request<FolderOrDocument>(FolderOrDocument.class);
        request.setAccount(account);
        request.setRequestType(Request.RequestType.GET);
        request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_DETAILS);
        request.setResourcePath("/api/3.0/documents/" + documentGuid);
        return request;
    }

    /**
     * "/api/3.0/documents/G" becomes "G". The prefix is a regular expression, so its dots match
     * any character.
     */
    public static String getGUIDFromDocumentDetailsRequest(Request<FolderOrDocument> request) {
        String s = request.getResourcePath();
        s = s.replaceAll("/api/3.0/documents/","");
        return s;
    }

    /**
     * GET of every folder of a room, with the reply kept as a raw String.
     */
    public static Request<String> newAllFoldersInWorkspace(Account account, String roomId) {
        Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.GET);
        request.setAPIType(ValnoRoAPIType.GET_ALL_FOLDERS_IN_WORKSPACE);
        request.setAccount(account);
        String resourcePath = "/api/3.0/rooms/" + roomId +
                "/folders";

        request.setResourcePath("" + resourcePath);
        return request;
    }

    /**
     * Lists every valid document in the whole room as a single page of up to 999999 items, without
     * folders or tags, ordered by name ascending. The reply is returned as a raw InputStream. The
     * double slash in "//root" is part of the path as sent.
     */
    public static Request<InputStream> newAllDocumentsInWorkspace(Account account, String roomId) {
        Request<InputStream> request = new Request<InputStream>(InputStream.class);
        request.setRequestType(Request.RequestType.GET);
        request.setAPIType(ValnoRoAPIType.GET_ALL_DOCUMENTS_IN_WORKSPACE);
        request.setAccount(account);
        String resourcePath = "/api/3.0/rooms/" + roomId +
                "//root?pageSize=" + getMaxDocumentCountForDevice() +
                "&filter=VALID_ONLY&filterScope=ENTIRE_ROOM&folders=FALSE&noTags=TRUE&order=NAME&orderAscending=TRUE";

        request.setResourcePath("" + resourcePath);
        return request;
    }

    /**
     * Annotation list request. CMIS documents POST a form-style body "path=...&workspaceUuid=..."
     * to the transient list endpoint. Other documents use a GET on
     * "/documents/{guid}/annotations/list". The CMIS path is placed in that body without URL
     * encoding.
     */
    public static Request<DocumentAnnotationList> newDocumentAnnotationList(Account account,
                                                                            final String documentGuid) {
        Request<DocumentAnnotationList> request = new Request<DocumentAnnotationList>(DocumentAnnotationList.class);
        request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_ANNOTATIONS_LIST);
        request.setAccount(account);

        if (isDocumentCmis(documentGuid)) {
            if(IManageUtil.isImanage(getWorkspaceGuidFromDocumentGuid(documentGuid))){
                request.setRequestType(Request.RequestType.POST);
                // For an isImanage workspace, the workspaceUuid value is the uuid of the
                // WorkspaceInfoJson that getWorkspace returns for the workspace GUID. Other CMIS
                // workspaces send the workspace GUID itself.
                WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(getWorkspaceGuidFromDocumentGuid(documentGuid));
                String stringBuilder = "path=" + getPathFromGuid(documentGuid) +
                        "&" +
                        "workspaceUuid=" + workspaceInfoJson.getUuid();
                request.setEntityBody(stringBuilder);

                request.setResourcePath("/api/3.0/transient/workspace/annotations/list");
            }else {
                request.setRequestType(Request.RequestType.POST);
                String stringBuilder = "path=" + getPathFromGuid(documentGuid) +
                        "&" +
                        "workspaceUuid=" + getWorkspaceGuidFromDocumentGuid(documentGuid);
                request.setEntityBody(stringBuilder);

                request.setResourcePath("/api/3.0/transient/workspace/annotations/list");
            }

        } else {
            request.setRequestType(Request.RequestType.GET);
            request.setResourcePath("/api/3.0/documents/" + documentGuid + "/annotations/list");
        }
        return request;
    }

    /**
     * POST that downloads annotations, with the WEB executor preferred. A CMIS request copies only
     * the user address list from restObject into a transient body, together with the workspace
     * GUID and path. Other documents send restObject unchanged. restObject must be non-null in the
     * CMIS branch because its getter is called.
     */
    public static Request<DocumentAnnotationsDto> newDocumentAnnotationDownload(Account account,
                                                                                final String documentGuid,
                                                                                UserAddressesAnnotationsToDownload restObject) {
        Request<DocumentAnnotationsDto> request = new Request<DocumentAnnotationsDto>(DocumentAnnotationsDto.class);
        request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_ANNOTATIONS);
        request.setRequestType(Request.RequestType.POST);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);

        request.setAccount(account);
        if (isDocumentCmis(documentGuid)) {
            DownloadTransientDocumentAnnotationsJson transientDocumentAnnotationsJson = new DownloadTransientDocumentAnnotationsJson();
            transientDocumentAnnotationsJson.setWorkspaceGuid(getWorkspaceGuidFromDocumentGuid(documentGuid));
            transientDocumentAnnotationsJson.setPath(getPathFromGuid(documentGuid));
            transientDocumentAnnotationsJson.setUserAddressesAnnotationsToDownload(restObject.getUserAddressesAnnotationsToDownload());

            request.setEntity(transientDocumentAnnotationsJson);
            request.setResourcePath("/api/3.0/transient/workspace/document/annotations/download");
        } else {
            request.setEntity(restObject);
            request.setResourcePath("/api/3.0/documents/" + documentGuid + "/annotations/download");
        }
        return request;
    }

    /**
     * Shares the GET_DOCUMENT_ANNOTATIONS API type with newDocumentAnnotationDownload, but prefers
     * the DISKCACHE executor and is typed as Map. Its path ends in "/annotations/downloads" rather
     * than "/annotations/download".
     */
    public static Request<Map> newLocalDocumentAnnotationDownload(Account account,
                                                                  final String documentGuid) {
        Request<Map> request = new Request<Map>(Map.class);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.DISKCACHE);
        request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_ANNOTATIONS);
        request.setAccount(account);
        request.setResourcePath("/api/3.0/documents/" + documentGuid + "/annotations/downloads");
        return request;
    }

    /**
     * The path is only "/api/3.0/documents/{guid}", the form getGuidFromAnnotationUsersRequest
     * strips. The DISKCACHE executor is preferred and the result is typed as List.
     */
    public static Request<List> newLocalDocumentAnnotationUsers(Account account,
                                                                final String documentGuid) {

        Request<List> request = new Request<List>(List.class);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.DISKCACHE);
        request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_ANNOTATION_USERS);
        request.setAccount(account);
        request.setResourcePath("/api/3.0/documents/" + documentGuid);
        return request;
    }

    /**
     * "/api/3.0/documents/G" becomes "G" by removing the prefix.
     */
    public static String getGuidFromAnnotationUsersRequest(Request<List> request) {
        String guid = request.getResourcePath();

        guid = guid.replaceAll("/api/3.0/documents/", "");

        return guid;
    }

    /**
     * All parameters are encoded in the path as "/userid=…/enable=…/forallusers=…" for the
     * DISKCACHE executor. getParamsFromEnableAnnotationForUserRequest splits them back out in that
     * order.
     */
    public static Request<Boolean> newEnableAnnotationVisibleForUser(Account account,
                                                                     long userId,
                                                                     final String documentGuid,
                                                                     boolean enable,
                                                                     boolean forAllUsers) {

        Request<Boolean> request = new Request<Boolean>(Boolean.class);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.DISKCACHE);
        request.setAPIType(ValnoRoAPIType.SET_DOCUMENT_ANNOTATIONS_VISIBLE);
        request.setAccount(account);
        request.setResourcePath("/api/3.0/documents/" + documentGuid +
                "/userid=" + userId +
                "/enable=" + String.valueOf(enable) +
                "/forallusers=" + String.valueOf(forAllUsers)
        );
        return request;
    }

    /**
     * "/api/3.0/documents/G/userid=7/enable=true/forallusers=false" becomes "G/7/true/false" and
     * then {"G","7","true","false"}. Index 0 is the GUID, 1 the user id, 2 the enable flag and 3
     * the all-users flag, all as strings. A "/" inside the GUID would shift these indexes. The
     * method returns null when no "/" remains.
     */
    public static String[] getParamsFromEnableAnnotationForUserRequest(Request<Boolean> request) {
        String path = request.getResourcePath();

        path = path.replaceAll("/api/3.0/documents/", "");
        path = path.replaceAll("userid=", "");
        path = path.replaceAll("enable=", "");
        path = path.replaceAll("forallusers=", "");

        if (!TextUtils.isEmpty(path) &&  path.contains("/")) {
            return path.split("/");
        }

        return null;
    }

    /**
     * Same path scheme as newEnableAnnotationVisibleForUser without the flags.
     * getParamsFromDocumentAnnotationForUserRequest reads it.
     */
    public static Request<Map> newLocalDocumentAnnotationForUser(Account account,
                                                                 long userId,
                                                                 final String documentGuid) {

        Request<Map> request = new Request<Map>(Map.class);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.DISKCACHE);
        request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_USER_ANNOTATIONS);
        request.setAccount(account);
        request.setResourcePath("/api/3.0/documents/" + documentGuid +
                "/userid=" + userId
        );
        return request;
    }

    /**
     * "/api/3.0/documents/G/userid=7" becomes {"G","7"}: GUID first, user id second. The method
     * returns null if the stripped text is empty or has no "/".
     */
    public static String[] getParamsFromDocumentAnnotationForUserRequest(Request<Map> request) {
        String path = request.getResourcePath();

        path = path.replaceAll("/api/3.0/documents/", "");
        path = path.replaceAll("userid=", "");

        if (!TextUtils.isEmpty(path) &&  path.contains("/")) {
            return path.split("/");
        }

        return null;
    }

    /**
     * POST of a user's annotations through the WEB executor. For a CMIS document the annotations
     * string is wrapped with the workspace GUID and path in
     * UploadUserTransientDocumentAnnotationsJson. Other documents send the string itself as the
     * raw body and get the UPLOAD_DOCUMENT_ANNOTATIONS API type, which the CMIS branch leaves
     * unset.
     */
    public static Request<String> newUploadAnnotationRequest(final Account account,
                                                             final String documentGuid,
                                                             String annotations) {

        Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.POST);
        request.setAccount(account);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        if (isDocumentCmis(documentGuid)) {
            UploadUserTransientDocumentAnnotationsJson annotationsJson = new UploadUserTransientDocumentAnnotationsJson();
            annotationsJson.setWorkspaceGuid(getWorkspaceGuidFromDocumentGuid(documentGuid));
            annotationsJson.setPath(getPathFromGuid(documentGuid));
            annotationsJson.setAnnotations(annotations);

            request.setEntity(annotationsJson);
            request.setResourcePath("/api/3.0/transient/workspace/annotations/uploadWithDevice");
        } else {
            request.setEntityBody(annotations);
            request.setAPIType(ValnoRoAPIType.UPLOAD_DOCUMENT_ANNOTATIONS);
            request.setResourcePath("/api/3.0/documents/" + documentGuid + "/annotations/uploadWithDevice");
        }

        return request;
    }

    /**
     * A CMIS document sends its workspace GUID and path in a POST body to the transient delete
     * endpoint. Other documents use a GET with the GUID in the path.
     */
    public static Request<String> newDeleteAnnotationRequest(final Account account,
                                                             final String documentGuid) {

        Request<String> request = new Request<String>(String.class);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        request.setAccount(account);
        if(isDocumentCmis(documentGuid)){
            request.setRequestType(Request.RequestType.POST);
            DeleteTransientDocumentAnnotationsJson annotationsJson = new DeleteTransientDocumentAnnotationsJson();
            annotationsJson.setWorkspaceGuid(getWorkspaceGuidFromDocumentGuid(documentGuid));
            annotationsJson.setPath(getPathFromGuid(documentGuid));

            request.setEntity(annotationsJson);
            request.setResourcePath("/api/3.0/transient/workspace/document/annotations/delete");
        }else {
            request.setRequestType(Request.RequestType.GET);
            request.setResourcePath("/api/3.0/documents/" + documentGuid + "/annotations/delete");
        }
        return request;
    }

    /**
     * Contact autocomplete GET. filterText is turned into a string with "" + filterText, so null
     * becomes "null". It is then URL-encoded as UTF-8, where spaces become "+" with no "%20"
     * replacement as in getEncodedFolder: "ann lee" is sent as "ann+lee". If encoding throws, the
     * path stays "".
     */
    public static Request<UserExchangeContacts> newExchangeContactsRequest(Account account, CharSequence filterText) {
        Request<UserExchangeContacts> request = new Request<UserExchangeContacts>(UserExchangeContacts.class);
        request.setRequestType(Request.RequestType.GET);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        request.setAccount(account);

        String resourcePath = "";
        try {
            resourcePath += "/api/3.0/organizations/autocomplete/exchange?&prefix=" + URLEncoder.encode(""+filterText,"UTF-8")
                    + "&ad=true&";
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
        request.setResourcePath("" + resourcePath);

        return request;
    }

    /**
     * Builds the request for the permission entities of one document, typed as WorkspaceEntityList
     * and sent through the WEB executor. The inner comment explains how workspaceId is used in
     * each branch.
     */
    public static Request<WorkspaceEntityList> newRoomEntitiesRequest(Account account, String roomId, String workspaceId) {
        Request<WorkspaceEntityList> request = new Request<WorkspaceEntityList>(WorkspaceEntityList.class);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        request.setAccount(account);

        // For a CMIS room the workspaceId argument is read as a document GUID to get its workspace and path, and
        // the request is a PUT. In the plain branch it is placed under "/documents/".
        if (isWorkspaceCmis(roomId)) {
            GetTransientDocumentPermissionsForIosJson json = new GetTransientDocumentPermissionsForIosJson();
            json.setWorkspaceGuid(getWorkspaceGuidFromDocumentGuid(workspaceId));
            json.setDocumentPath(getPathFromGuid(workspaceId));
            request.setResourcePath("/api/3.0/transient/workspace/documents/permissions/ios");
            request.setEntity(json);
            request.setRequestType(Request.RequestType.PUT);
        } else {
            request.setRequestType(Request.RequestType.GET);
            String resourcePath = "/api/3.0/rooms/" + roomId +
                    "/documents/" + workspaceId +
                    "/permissions/ios";

            request.setResourcePath("" + resourcePath);
        }
        return request;
    }

    /**
     * Builds the POST that copies or shares a document to recipients, optionally by mail. Quick
     * share goes to documents/permissions/add or documents/copy. Otherwise a CMIS workspace uses
     * the isImanage or transient async copy endpoint, and anything else rooms/copy/exchange. The
     * body is hand-built JSON in one of two forms. permissionsToUser must be non-null. In the
     * quick-share add-permission form, all three recipient lists must be non-null, because
     * shareWorkspaceListToJSONString calls size on each.
     */
    public static Request<String> newSendCopyRequest(final Account account, List<String> addressesToCopy, List<String> groupsToCopy,
                                                     List<String> activeDirectoryGroupsGuidsToCopy, PermissionsToUser permissionsToUser,
                                                     String mailSubject, String mailBody, String documentGuid,
                                                     boolean isCopyAnnotations, boolean isSendMail, String workspaceUuid, boolean isOpenToAnyone,
                                                     boolean isFromQuickShare, boolean isAddPermissions, boolean isCollaboration, boolean isReadConfirmation) {

        final Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.POST);
        request.setAccount(account);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);

        String resourcePath = "/api/3.0/";
        if (isFromQuickShare) {
            if (isAddPermissions) {
                resourcePath += "documents/permissions/add";
            } else {
                resourcePath += "documents/copy";
            }
        } else if (ValnoroSdkCmis.isWorkspaceCmis(workspaceUuid)) {
            if (isImanage(workspaceUuid)) resourcePath += "imanage/workspace/copy/exchange/async";
            else resourcePath += "transient/workspace/copy/exchange/async";
        } else {
            resourcePath += "rooms/copy/exchange";
        }
        request.setResourcePath(resourcePath);
        // These flags leave null or empty lists out of the second body form, so that form never
        // sends an empty recipient array.
        boolean shouldAddUsers = addressesToCopy != null && addressesToCopy.size() > 0;
        boolean shouldAddGroups = groupsToCopy != null && groupsToCopy.size() > 0;
        boolean shouldAddAdGroups = activeDirectoryGroupsGuidsToCopy != null && activeDirectoryGroupsGuidsToCopy.size() > 0;
        // whoCanView holds an index into WhoCanView. -1 leaves the field out of the body. 0 or
        // more sends WhoCanView.values()[n].name(), so 1 sends the name of the second constant. An
        // index past the end throws ArrayIndexOutOfBoundsException, which is caught, keeping the
        // default "RECEIPIENTS_ONLY". Values below -1 skip the lookup and also send that default.
        int whoCanViewValue = permissionsToUser.getWhoCanView();
        String whoCanView = "RECEIPIENTS_ONLY";
        if (whoCanViewValue >= 0) {
            try {
                WhoCanView value = WhoCanView.values()[whoCanViewValue];
                whoCanView = value.name();
            } catch (Exception e) {}
        }

        String body;
        // The add-permission form puts every recipient into one "recipients" array of address and
        // entityType objects and uses "permissionSet". The other form keeps users, lists and the
        // activeDirectoryGroupsRecipients GUIDs apart and uses "permission".
        if (isFromQuickShare && isAddPermissions) {
            String recipients = shareWorkspaceListToJSONString(addressesToCopy, groupsToCopy, activeDirectoryGroupsGuidsToCopy);
            body = "{\"recipients\":" + recipients;
            body += ",\"permissionSet\":" + permissionsToUser.getPermissionJsonAddPermission();
            body += whoCanViewValue != -1 ? ",\"whoCanView\":\"" + whoCanView+"\"" : "";
            body += ",\"documentGuids\":[" + toJsonString(documentGuid) + "]";
            body += ",\"isSendMail\":" + isSendMail;
            // A null subject is written as a JSON null, because toJsonString(null) would give the
            // quoted text "null". mailBody has no such case, so a null body is sent as the string
            // "null".
            body += mailSubject == null ? ",\"emailSubject\":null" : ",\"emailSubject\":" + toJsonString(mailSubject);
            body += ",\"emailMessage\":" + toJsonString(mailBody);
            body += ",\"documentGuids\":[" + toJsonString(documentGuid) + "]";
            body += ",\"isCollaboration\":" + isCollaboration;
            body += ",\"readConfirmation\":" + isReadConfirmation;
            body += ",\"deviceType\":\"ANDROID_APP\"}";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            // For a CMIS workspace the body starts with the workspace's CMIS GUID. Each optional
            // field ends in a comma and "permission" always follows, so the object stays
            // well-formed whichever optional fields are left out.
            builder.append(ValnoroSdkCmis.isWorkspaceCmis(workspaceUuid) ? "\"workspaceUuid\" : " + toJsonString(ValnoroSdkCmis.getWorkspaceCmisGuid(workspaceUuid)) + "," : "");
            builder.append(shouldAddUsers ? "\"userRecipients\":" + listToJSONString(addressesToCopy) + "," : "");
            builder.append(shouldAddGroups ? "\"listRecipients\":" + listToJSONString(groupsToCopy) + "," : "");
            builder.append(shouldAddAdGroups ? "\"activeDirectoryGroupsRecipients\":" + listToJSONString(activeDirectoryGroupsGuidsToCopy) + "," : "");
            builder.append("\"permission\":");
            builder.append(permissionsToUser.getPermissionJsonSend())
                    .append(",\"isSendEmail\":")
                    .append(isSendMail)
                    .append(mailSubject == null ? ",\"mailSubject\":null" : ",\"mailSubject\":" + toJsonString(mailSubject))
                    .append(",\"mailMessage\":")
                    .append(toJsonString(mailBody));
            // CMIS items are identified by path, under "itemId" for isImanage workspaces and
            // "documentPath" otherwise. Other workspaces send "documentGuid".
            if (ValnoroSdkCmis.isWorkspaceCmis(workspaceUuid)) {
                if(isImanage(workspaceUuid)) {
                    builder.append(",\"itemId\":");
                }else {
                    builder.append(",\"documentPath\":");
                }
                builder.append(toJsonString(getPathFromGuid(documentGuid)));
            } else {
                builder.append(",\"documentGuid\":");
                builder.append(toJsonString(documentGuid));
            }
            // isOpenToAnyone is written only when true. whoCanView follows the same -1 rule as in
            // the first form.
            builder.append(",\"isCopyAnnotations\":")
                    .append(isCopyAnnotations)
                    .append(whoCanViewValue != -1 ? ",\"whoCanView\":\"" + whoCanView +"\"" : "")
                    .append(isOpenToAnyone ? ",\"isOpenToAnyone\":" + isOpenToAnyone : "")
                    .append(",\"isCollaboration\":").append(isCollaboration)
                    .append(",\"readConfirmation\":").append(isReadConfirmation);

            builder.append(",\"deviceType\":\"").append("ANDROID_APP\"").append("}");

            body = builder.toString();
        }

        // Each raw CR or LF left in the body becomes the two characters backslash and n. Line
        // breaks from unquoted pieces, such as the permission JSON, therefore become JSON escapes
        // instead of raw control characters. "\r\n" becomes two "\n" escapes.
        body = body.replaceAll("(\\r|\\n)", "\\\\n");

        request.setEntityBody(body);

        return request;
    }

    /**
     * Quotes String.valueOf(value) with JSONObject.quote, so a"b becomes "a\"b" with quotes and
     * escapes. A null value gives the quoted string "null", not a JSON null.
     */
    private static String toJsonString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * ["x","y"] becomes ["x","y"] with each element quoted by toJsonString, and an empty list
     * becomes "[]". A null list throws NullPointerException from size, so callers check for null
     * first.
     */
    public static String listToJSONString(List<String> list) {
        String listJSONstr = "[";
        int count = list.size();
        if (count > 0) {
            listJSONstr += toJsonString(list.get(0));
            for (int i = 1; i < count; i++){
                listJSONstr += "," + toJsonString(list.get(i));
            }
        }

        listJSONstr += "]";
        return listJSONstr;
    }

    /**
     * Builds the share POST. CMIS documents always go to the transient annotations share endpoint,
     * whatever isAnnotation says, and add workspace GUID and path to the body. Other documents go
     * to "/documents/{guid}/share", or ".../annotations/share" when isAnnotation is set.
     * groupsToShare is modified in place: an "Administrators" entry may be removed and GUID
     * entries moved out, so the caller's list changes.
     */
    public static Request<String> newShareRequest(Account account, List<String> addressesToShare, List<String> groupsToShare,
                                                  boolean isSharedWithWorkspaceAdmins, boolean isSharedWithAllWorkspaceGroups,
                                                  String mailSubject, String mailBody, String documentGuid,
                                                  boolean isAnnotation,boolean isShareOnlyWithActiveDirectoryGroups, boolean isAddAdministratorsToWorkspaceAdmins)
    {

        Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.POST);
        request.setAccount(account);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);

        String resourcePath;

        if (isDocumentCmis(documentGuid)) {
            resourcePath = "/api/3.0/transient/workspace/annotations/share";
        } else {
            resourcePath = "/api/3.0/documents/" + documentGuid + (isAnnotation ? "/annotations" : "") +
                    "/share";
        }
        request.setResourcePath(resourcePath);

        boolean shouldAddUsers = addressesToShare != null && addressesToShare.size() > 0;
        boolean shouldAddGroups = groupsToShare != null && groupsToShare.size() > 0;

        // When administrators are to go to workspace admins, the first "Administrators" entry is
        // removed from the group list and shareWithWorkspaceAdmins is forced to true. Whether any
        // groups remain is then checked again.
        if (shouldAddGroups && isAddAdministratorsToWorkspaceAdmins && groupsToShare.contains("Administrators")) {
            groupsToShare.remove("Administrators");

            shouldAddGroups = groupsToShare != null && groupsToShare.size() > 0;
            isSharedWithWorkspaceAdmins = true;
        }

        List<String> adGroups = new ArrayList<String>();
        boolean shouldAddAdGroups = false;
        if (shouldAddGroups) {
            // An entry containing a token of 8-4-4-4-12 hex digits counts as a directory group.
            // The text between its last "<" and last ">" is taken as the GUID: for "Team <X>" with
            // X such a token, X goes to activeDirectoryGroupsGuids and the entry leaves
            // groupsToShare. The loop runs from the end, so removing entry i does not shift
            // entries still to visit. adGroups therefore ends up in reverse order.
            String adGroupRegex = "^.*[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}.*$";
            for (int i = groupsToShare.size() - 1; i >= 0; i--) {
                String tmp = groupsToShare.get(i);
                if (Pattern.matches(adGroupRegex, tmp)) {
                    adGroups.add(tmp.substring(tmp.lastIndexOf("<")+1, tmp.lastIndexOf(">")));
                    groupsToShare.remove(i);
                }
            }
            shouldAddGroups = groupsToShare != null && groupsToShare.size() > 0;
            shouldAddAdGroups = adGroups.size() > 0;
        }

        StringBuilder builder = new StringBuilder();

        builder.append("{");

        // workspaceGuid and documentPath are written only for CMIS documents. As in
        // newSendCopyRequest, optional fields end in a comma before the always-present
        // shareWithWorkspaceAdmins. mailSubject is omitted entirely when null.
        builder.append(ValnoroSdkCmis.isDocumentCmis(documentGuid) ? "\"workspaceGuid\":" + toJsonString(getWorkspaceGuidFromDocumentGuid(documentGuid)) + "," : "");
        builder.append(ValnoroSdkCmis.isDocumentCmis(documentGuid) ? "\"documentPath\":" + toJsonString(getPathFromGuid(documentGuid)) + "," : "");
        builder.append(shouldAddUsers ? "\"userAddressesToShareWith\":" + listToJSONString(addressesToShare) + "," : "");
        builder.append(shouldAddGroups ? "\"groupsToShareWith\":" + listToJSONString(groupsToShare) + "," : "");
        builder.append(shouldAddAdGroups ? "\"activeDirectoryGroupsGuids\":" + listToJSONString(adGroups) + "," : "");
        builder.append("\"shareWithWorkspaceAdmins\":")
                .append(isSharedWithWorkspaceAdmins)
                .append(",\"shareWithAllWorkspaceGroups\":")
                .append(isSharedWithAllWorkspaceGroups)
                .append(mailSubject == null ? "" : ",\"mailSubject\":" + toJsonString(mailSubject))
                .append(",\"mailBody\":")
                .append(toJsonString(mailBody))
                .append("}");
        String body = builder.toString();
        // Raw CR and LF characters are escaped exactly as in newSendCopyRequest.
        body = body.replaceAll("(\\r|\\n)", "\\\\n");

        request.setEntityBody(body);
        return request;
    }

    /**
     * POST listing document updates since fromDate for a single room. fromDate and roomId are both
     * quoted as JSON strings here, unlike newSearchDocuments, which inserts room ids unquoted.
     */
    public static Request<InputStream> roomsUpdatesInWorkspace(Account account, String roomId , String fromDate) {

        Request<InputStream> request = new Request<InputStream>(InputStream.class);
        request.setRequestType(Request.RequestType.POST);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        request.setAccount(account);
        String resourcePath = "/api/3.0/rooms/documents/listRoomsUpdates";

        request.setResourcePath("" + resourcePath);
        String body = "{\"fromDate\": " + toJsonString(fromDate) + "," +
                "\"roomIds\":[" + toJsonString(roomId) + "]" +
                "}";
        request.setEntityBody(body);
        return request;
    }

    /**
     * Shares a room with contributors and visitors. Each group becomes one array of address and
     * entityType objects through shareWorkspaceListToJSONString, so all six lists must be
     * non-null, though they may be empty. roomId and mailBody are quoted, and raw line breaks are
     * escaped as in the other share bodies.
     */
    public static Request<String> newShareWorkspaceRequest( Account account,
                                                             List<String> contributorsAddressesToShare,
                                                             List<String> contributorsGroupsToShare,
                                                             List<String> contributorsActiveDirectoryGroupsGuidsToShare,

                                                             List<String> visitorsAddressesToShare,
                                                             List<String> visitorsGroupsToShare,
                                                             List<String> visitorsActiveDirectoryGroupsGuidsToShare,
                                                             String mailBody,
                                                             String roomId) {

        Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.POST);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        request.setAccount(account);
        String resourcePath = "/api/3.0/rooms/share";

        resourcePath += "";
        request.setResourcePath("" + resourcePath);
        String contributors = shareWorkspaceListToJSONString(contributorsAddressesToShare,
                contributorsGroupsToShare, contributorsActiveDirectoryGroupsGuidsToShare);
        String visitors = shareWorkspaceListToJSONString(visitorsAddressesToShare,
                visitorsGroupsToShare, visitorsActiveDirectoryGroupsGuidsToShare);
        String body = "{\"contributors\":" + contributors + ", \"visitors\":" + visitors +
                "," + "\"roomId\":" + toJsonString(roomId) + ",\"emailMessage\":" + toJsonString(mailBody) +
                "}";

        body = body.replaceAll("(\\r|\\n)", "\\\\n");

        request.setEntityBody(body);
        return request;

    }

    public static String shareWorkspaceListToJSONString(List<String> addresses,
                                                        List<String> groups, List<String> activeDirectoryGroups) {

        String listJSONstr = "[";
        String userList = APIRequestFactory.getShareWorkspaceUserList(addresses,"USER");
        String groupList = APIRequestFactory.getShareWorkspaceUserList(groups,"DISTRIBUTION_LIST");
        String adGroupList = APIRequestFactory.getShareWorkspaceUserList(activeDirectoryGroups,"ACTIVE_DIRECTORY_GROUP");
        listJSONstr += APIRequestFactory.getCombinedLists(userList,groupList,adGroupList);
        listJSONstr +="]";
        return listJSONstr;
    }

    /**
     * Returns null, not "", for an empty list, so getCombinedLists can skip it without adding a
     * separator. A null list throws NullPointerException from size. Entries are comma-joined
     * objects without the surrounding brackets.
     */
    public static String getShareWorkspaceUserList(List<String> list,String entityType) {
        String listJSONstr = null;
        int count = list.size();
        if (count > 0) {
            listJSONstr = "{\"address\":" + toJsonString(list.get(0)) + ", \"entityType\":" + toJsonString(entityType) + "}";
            for (int i = 1; i < count; i++)
                listJSONstr += ",{\"address\":" + toJsonString(list.get(i)) + ", \"entityType\":" + toJsonString(entityType) + "}";
        }
        return listJSONstr;
    }

    /**
     * Concatenates the non-null pieces and puts ", " only between pieces, so (null, "G", "A")
     * gives "G, A" and three nulls give "".
     */
    public static String getCombinedLists(String userList,String groupList,String adGroupList) {
        String listJSONstr = "";
        if (userList!=null) {
            listJSONstr += userList;
        }
        if (groupList != null) {
            listJSONstr += (listJSONstr.length() > 0 ? ", " : "") + groupList;
        }
        if (adGroupList != null) {
            listJSONstr += (listJSONstr.length() > 0 ? ", " : "") + adGroupList;
        }
        return listJSONstr;
    }

    /**
     * A CMIS document sends only its workspace GUID in ListPermittedUsersToTransientWorkspaceJson,
     * so its path plays no part. Other documents send {"documentGuid": ...} to the documents
     * permissions endpoint.
     */
    public static Request<WorkspaceEntityList> newPermittedUserRequest(Account account, String documentGuid) {
        Request<WorkspaceEntityList> request = new Request<WorkspaceEntityList>(WorkspaceEntityList.class);
        request.setRequestType(Request.RequestType.POST);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        request.setAccount(account);

        if(isDocumentCmis(documentGuid)) {
            ListPermittedUsersToTransientWorkspaceJson transientWorkspaceJson = new ListPermittedUsersToTransientWorkspaceJson();
            transientWorkspaceJson.setWorkspaceGuid(getWorkspaceGuidFromDocumentGuid(documentGuid));

            String resourcePath = "/api/3.0/transient/workspace/permissions/users/list";
            request.setResourcePath(resourcePath);
            request.setEntity(transientWorkspaceJson);
        }else {

            String resourcePath = "/api/3.0/documents/permissions/users/list";
            resourcePath += "";
            request.setResourcePath("" + resourcePath);

            String body = "{\"documentGuid\":" + toJsonString(documentGuid) + "}";
            request.setEntityBody(body);
        }
        return request;
    }

    /**
     * POST with no body and no API type, returning the default permissions as PermissionsToUser.
     */
    public static Request<PermissionsToUser> newDefaultSharePermissionsRequest(Account account) {
        Request<PermissionsToUser> request = new Request<PermissionsToUser>(PermissionsToUser.class);
        request.setRequestType(Request.RequestType.POST);

        request.setAccount(account);

        String resourcePath = "/api/3.0/organizations/permission/default/exchange/list";

        request.setResourcePath(resourcePath);

        return request;
    }

    /**
     * Uploads file content as multipart to "/api/3.0/documents/{guid}/upload". Only the builder is
     * attached, no MultipartEntity, and skipCache is set as on every upload-related request here.
     */
    public static Request<String> uploadFileToExchange(final Account account,
                                                       final String documentGuid,
                                                       MultipartEntityBuilder multipartBuilder) {
        Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.POST);

        request.setAccount(account);
        String resourcePath = "/api/3.0/documents/" + documentGuid + "/upload";
        request.setResourcePath("" + resourcePath);
        request.setMultipartBuilder(multipartBuilder);
        request.setSkipCache(true);
        return request;
    }

    /**
     * A null or "0" workspace falls back to uploadFileToExchange, and multipartEntity is not
     * passed on that path. For a CMIS workspace the id is first replaced by getWorkspaceCmisId,
     * and the converted id decides between the isImanage and transient endpoints. The URL is
     * "/api/3.0/{type}/{id}/documents/{guid}/upload", so plain room 42 gives
     * "/api/3.0/rooms/42/documents/G/upload".
     */
    public static Request<String> uploadFileToWorkspace(final Account account,
                                                        final String documentGuid,
                                                        String workspaceId,
                                                        MultipartEntityBuilder multipartBuilder,
                                                        MultipartEntity multipartEntity) {
        if (workspaceId == null || workspaceId.equals("0")) {
            return uploadFileToExchange(account, documentGuid, multipartBuilder);
        }

        String type = "rooms";
        if (ValnoroSdkCmis.isWorkspaceCmis(workspaceId)) {
            workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(workspaceId);
            if (IManageUtil.isImanage(workspaceId)) {
                type = "imanage/workspace";
            } else {
                type = "transient/workspace";
            }
        }

        Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.POST);

        request.setAccount(account);
        String resourcePath = "/api/3.0/" + type + "/" + workspaceId + "/documents/" + documentGuid + "/upload";
        request.setResourcePath("" + resourcePath);
        request.setMultipartBuilder(multipartBuilder);
        request.setMultipartEntity(multipartEntity);
        request.setSkipCache(true);
        return request;
    }

    /**
     * POST with no body that asks the server for a new document GUID, returned as GuidJson. The
     * cache is skipped.
     */
    public static Request<GuidJson> createFileGuid(final Account account) {
        Request<GuidJson> request = new Request<GuidJson>(GuidJson.class);
        request.setRequestType(Request.RequestType.POST);

        request.setAccount(account);

        String resourcePath = "/api/3.0/documents/create";
        request.setResourcePath("" + resourcePath);
        request.setSkipCache(true);

        return request;
    }

    /**
     * Room-scoped GUID creation. The transient endpoint is used only when ServerDependentValues
     * has a non-null TRANSIENT_NEW_GUID and roomId is a CMIS workspace; its body then holds the
     * workspace CMIS GUID and the device type. In all other cases, CMIS rooms included, it is a
     * bodiless POST to "/rooms/{roomId}/documents/create".
     */
    public static Request<GuidJson> createFileGuidInRoom(final Account account, final String roomId) {
        Request<GuidJson> request = new Request<GuidJson>(GuidJson.class);
        request.setRequestType(Request.RequestType.POST);
        request.setAccount(account);

        String resourcePath = "/api/3.0/rooms/" + roomId +
                "/documents/create";

        resourcePath = "" + resourcePath;
        if (ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_NEW_GUID) != null && ValnoroSdkCmis.isWorkspaceCmis(roomId)) {
            resourcePath = "/api/3.0/transient/workspace/documents/guid/create";

            String requestBody = "{\"workspaceGuid\":" + toJsonString(ValnoroSdkCmis.getWorkspaceCmisGuid(roomId)) + ", \"deviceType\":\"ANDROID_APP\"}";
            request.setEntityBody(requestBody);
        }

        request.setResourcePath(resourcePath);
        request.setSkipCache(true);
        return request;
    }

    /**
     * POST with no body to "/documents/{guid}/upload/completed", with the cache skipped.
     */
    public static Request<String> finishUpload(final Account account, final String documentGuid) {
        Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.POST);

        request.setAccount(account);
        String resourcePath = "/api/3.0/documents/" + documentGuid + "/upload/completed";
        request.setResourcePath("" + resourcePath);
        request.setSkipCache(true);
        return request;
    }

    /**
     * Chooses one of three submit bodies. A null or 0 roomId sends SubmitVersionSdsJson with
     * versionGuid to documents/submitVersion. Otherwise useNewSubmitFormat sends
     * SubmitVersionWorkspaceJson with versionGuid and roomId to rooms/documents/submitVersion.
     * Otherwise SubmitConflictedJson with roomId and documentName goes to submitConflicted, and
     * versionGuid is not used. contentGuid and docGuid are set on every variant through the shared
     * SubmitJson type.
     */
    public static Request<String> submitUploadedDocument(final Account account,
                                                         final String documentGuid,
                                                         Integer roomId,
                                                         String contentGuid,
                                                         String versionGuid, boolean useNewSubmitFormat, String documentName) {
        Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.POST);

        String resourcePath;
        SubmitJson restSubmitJson;
        request.setAccount(account);
        if (roomId == null || roomId.intValue() == 0) {
            resourcePath = "/api/3.0/documents/submitVersion";
            restSubmitJson = new SubmitVersionSdsJson();
            ((SubmitVersionSdsJson) restSubmitJson).setVersionGuid(versionGuid);
        } else if (useNewSubmitFormat) {
            resourcePath = "/api/3.0/rooms/documents/submitVersion";
            restSubmitJson = new SubmitVersionWorkspaceJson();
            ((SubmitVersionWorkspaceJson) restSubmitJson).setVersionGuid(versionGuid);
            ((SubmitVersionWorkspaceJson) restSubmitJson).setRoomId(roomId);
        } else {
            resourcePath = "/api/3.0/rooms/documents/submitConflicted";
            restSubmitJson = new SubmitConflictedJson();
            ((SubmitConflictedJson) restSubmitJson).setRoomId(roomId);
            restSubmitJson.setDocumentName(documentName);
        }
        restSubmitJson.setContentGuid(contentGuid);
        restSubmitJson.setDocGuid(documentGuid);

        request.setResourcePath(resourcePath);
        request.setEntity(restSubmitJson);
        request.setSkipCache(true);

        return request;
    }

    /**
     * Full-text search POST. pageNumber is offset itself, not offset divided by the page size as
     * in the listing requests, and pageSize is 100. A null sort becomes BY_SCORE descending and
     * the caller's ascending is ignored. sort is never null after that step, so both sort fields
     * are always written. A folder path is sent only when non-null.
     */
    public static Request<FolderAndDocumentList> newSearchDocuments(Account account,
                                                                    String SearchText,
                                                                    String roomId,
                                                                    String path,
                                                                    Sort sort,
                                                                    boolean ascending,
                                                                    int offset,
                                                                    String userEmail) {

        Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
        request.setRequestType(Request.RequestType.POST);
        request.setAccount(account);

        String searchString = SearchText;
        if (sort == null) {
            sort = Sort.BY_SCORE;
            ascending = false;
        }
        request.setResourcePath("/api/3.0/rooms/documents/search");
        if ("inbox".equals(roomId) ) {
            request.setResourcePath("/api/3.0/documents/search");
            searchString += " -owneremail:\"" + userEmail + "\"";
            roomId = null;
        }
        else if ("sent_items".equals(roomId)) {
            request.setResourcePath("/api/3.0/documents/search");
            searchString += " owneremail:\"" + userEmail + "\"";
            roomId = null;
        }

        // Any other roomId is inserted unquoted in the roomIds array, so "42" becomes [42]. It
        // must therefore be a valid JSON value such as a number.
        String stringBuilder = "{"
                + (sort != null ? "\"documentOrder\":\"" + sort.getField() + "\"," : "")
                + (path != null ? "\"folderPath\":" + toJsonString(path) + "," : "")
                + (sort != null ? "\"orderAscending\":" + ascending + "," : "")
                + "\"pageNumber\":" + offset
                + ", \"pageSize\":" + getLimitforSearchResults()
                + ", \"read\":\"EITHER\""
                + (roomId != null ? ", \"roomIds\":[" + roomId + "]" : "")
                + ", \"searchString\":" + toJsonString(searchString) + "}";
        request.setEntityBody(stringBuilder);
        // The request stores the sort actually used, which is BY_SCORE when the caller passed
        // null.
        request.setSort(sort);
        return request;

    }

    /**
     * Overload that also sends a location. Creating or updating an annotated version gets the
     * UPLOAD_DOCUMENT_ANNOTATIONS API type. CMIS bodies are built as in the first overload. The
     * plain record also carries a client date formatted by getStringFromDate, and it passes
     * location through setDate.
     */
    public static Request<String> newLogDocumentAction(final Account account,
                                                       final String documentGuid,
                                                       final CreateActivityLogRecord.LogActionType actionType,
                                                       String location) {
        Request<String> request = new Request<String>(String.class);
        request.setRequestType(Request.RequestType.POST);
        request.setAccount(account);
        if (actionType == CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP) {
            request.setAPIType(ValnoRoAPIType.LOG_OPEN_WITH_ACTION);
        } else if (actionType == CreateActivityLogRecord.LogActionType.UPDATED_ANNOTATED_VERSION
                || actionType == CreateActivityLogRecord.LogActionType.CREATED_ANNOTATED_VERSION) {
            request.setAPIType(ValnoRoAPIType.UPLOAD_DOCUMENT_ANNOTATIONS);
        } else {
            request.setAPIType(ValnoRoAPIType.LOG_DOCUMENT_ACTION);
        }

        if (isDocumentCmis(documentGuid)) {
            if(IManageUtil.isImanage(getWorkspaceGuidFromDocumentGuid(documentGuid))){
                CreateIManageActivityLogRecordJson activityLogRecordJson = new CreateIManageActivityLogRecordJson();
                activityLogRecordJson.setWorkspaceGuid(getWorkspaceCmisGuid(getWorkspaceGuidFromDocumentGuid(documentGuid)));
                activityLogRecordJson.setItemId(getPathFromGuid(documentGuid));
                // The name-based conversion to LogActionType has the same requirement as in the
                // first overload: each action needs a matching constant.
                activityLogRecordJson.setType(LogActionType.valueOf(actionType.toString()));
                activityLogRecordJson.setClientDate(new Date());
                activityLogRecordJson.setApplication("Android");

                request.setEntity(activityLogRecordJson);
                request.setResourcePath("/api/3.0/imanage/workspace/logAction");
            }else {
                CreateTransientActivityLogRecordJson activityLogRecordJson = new CreateTransientActivityLogRecordJson();
                activityLogRecordJson.setRoomGuid(getWorkspaceGuidFromDocumentGuid(documentGuid));
                activityLogRecordJson.setDocumentPath(getPathFromGuid(documentGuid));
                activityLogRecordJson.setType(LogActionType.valueOf(actionType.toString()));
                activityLogRecordJson.setApplication("Android");

                request.setEntity(activityLogRecordJson);
                request.setResourcePath("/api/3.0/transient/workspace/logAction");
            }

        } else {
            CreateActivityLogRecord activityLogRecord = new CreateActivityLogRecord();
            activityLogRecord.setType(actionType);
            activityLogRecord.setClientDate(ValnoroSDKUtils.getStringFromDate(new Date()));
            activityLogRecord.setDate(location);
            activityLogRecord.setApplication("Android");

            request.setEntity(activityLogRecord);
            request.setResourcePath("/api/3.0/documents/" + documentGuid + "/logAction");
        }

        return request;
    }

    /**
     * Limit that the paged workspace and exchange listings record with setOffsetAndLimit.
     */
    private static int getLimitforLocalCacheRecords() {
        return 100;
    }

    /**
     * Page size written into newSearchDocuments bodies.
     */
    private static int getLimitforSearchResults() {
        return 100;
    }

    /**
     * Page size for the workspace and exchange listings and the divisor for their page numbers.
     * Offsets 0 to 999998 map to page 0 and 999999 to page 1.
     */
    private static int getMaxDocumentCountForDevice() {
        return 999999;
    }

}
