/*
 * Serves and stores cached metadata for API requests: getResultForRequest answers reads from local
 * content providers, and saveResultForRequest writes fresh server responses back. The user key is
 * read from the user-details provider and decrypted, while the annotation request types are handed
 * straight to DocumentAnnotationsDataHelper. Saving covers only document-annotation responses,
 * which are parsed into one row per annotating user and one row per annotation, each encrypted
 * before insertion. Both directions find the document GUID from the request's resource path or,
 * for transient documents, from its JSON body.
 */
package com.valnoro.android.storage;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.KeysWrapper;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.valnoro.android.storage.contentprovider.UserDetailsDataContract;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationConstants;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapi.impl.ValnoRoAPIType;
import com.valnoro.android.watchdoxapi.utils.JSONMapper;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance data of its own; saves are serialized through the synchronized helper on
 * this instance.
 */
class MetadataStructureStorage extends BaseStorageProvider {

    private static final String TAG = "MetadataStructureStorage";

    @Override
    public <T> T getResultForRequest(Context context, Request<T> request) {
        String result = null;
        Cursor cursor = null;
        T retValue = null;
        try {
            Uri uri = null;
            boolean queryForJSONData = true;
            Class<T> clazz = null;
            // Supported types with no case below, such as the document list and user detail types,
            // leave clazz, cursor and result null, so control falls through and null is returned.
            ValnoRoAPIType type = request.getAPIType();
            switch (type) {

                case GET_USERKEY:
                    clazz = (Class<T>) KeysWrapper.class;
                    uri = UserDetailsDataContract.getContentUri();
                    // Only the first row of the user-details provider is used; with no row or a
                    // null cursor the method returns null at once, and finally still closes the
                    // cursor.
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        result = UserDetailsDataContract.CursorHelper.getUserPrivateKey(cursor);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                // If decryption throws, the error is logged and result keeps the
                                // stored text, which then goes to the JSON mapper unchanged; a
                                // mapping IOException there yields null.
                                result = ValnoroSecureDataCrypter.getInstance().decryptString(context, result);
                            } catch (Exception e) {
                                Log.e(TAG, "Error in decrypting json data");
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                    } else {
                        // user's details not found
                        return null;
                    }
                    // Clearing this flag skips the generic json-column read below, which would
                    // otherwise replace the decrypted key with that column's value from the same
                    // cursor.
                    queryForJSONData=false;
                    break;
                case GET_DOCUMENT_ANNOTATIONS:
                    Account account = ValnoRoAccountManager.getActiveAccount(context);
                    // The GUID comes from the resource path or, for transient paths, from the
                    // request body; see getGUIDFromRequest.
                    String guid = getGUIDFromRequest(request);
                    return (T) DocumentAnnotationsDataHelper.getAllDocumentAnnotationsForGUID(context, account, guid);
                case GET_DOCUMENT_ANNOTATION_USERS:
                    String documentGuid = APIRequestFactory.getGuidFromAnnotationUsersRequest((Request) request);
                    return (T) DocumentAnnotationsDataHelper.getAllAnnotationUsersForDocument(context, documentGuid);
                case GET_DOCUMENT_USER_ANNOTATIONS:
                    String[] params =  APIRequestFactory.getParamsFromDocumentAnnotationForUserRequest((Request) request);
                    // params[0] is passed as a string and params[1] is parsed as a long; a
                    // non-numeric params[1] throws NumberFormatException, which the outer catch
                    // turns into null.
                    return (T) DocumentAnnotationsDataHelper.getDocumentAnnotationsForUser(context, ValnoRoAccountManager.getActiveAccount(context),Long.valueOf(params[1]),params[0]);
                case SET_DOCUMENT_ANNOTATIONS_VISIBLE:
                    String []boolParams = APIRequestFactory.getParamsFromEnableAnnotationForUserRequest((Request) request);
                    // Index 0 is a string, index 1 is parsed as a long, and indexes 2 and 3 as
                    // booleans; Boolean.valueOf gives false for anything but a case-insensitive
                    // "true".
                    return (T) DocumentAnnotationsDataHelper.updateAnnotationVisibleForUser(context,boolParams[0],Long.valueOf(boolParams[1]),Boolean.valueOf(boolParams[2]),Boolean.valueOf(boolParams[3]));
            }
            // Generic path that reads and decrypts the first row's json column; it runs only when
            // a case left a cursor open without clearing queryForJSONData.
            if (queryForJSONData && cursor != null && cursor.moveToFirst()) {
                if (clazz != null) {
                    result = cursor.getString(cursor.getColumnIndex("json"));
                    try {
                        result = ValnoroSecureDataCrypter.getInstance().decryptString(context, result);
                    } catch (Exception e) {
                        Log.e(TAG, "Error in decrypting json data " + result);
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
            if (!TextUtils.isEmpty(result)){
                try {
                    // Maps the JSON text onto clazz; unreadable data is swallowed so the caller
                    // sees null rather than an exception.
                    retValue = JSONMapper.getObjectFromJsonData(result, clazz);
                } catch (IOException e) {
                    // unreadable cached data, no result
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to fetch information from Cache " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retValue;
    }

    @Override
    public <T> boolean saveResultForRequest(Context context, Request<T> request, Response<T> response) {
        boolean result = false;

        ValnoRoAPIType type = request.getAPIType();

        switch (type) {
            case GET_DOCUMENT_ANNOTATIONS:
                result = savesDocumentAnnotationsResponse(context, request, response);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Replaces the cached annotations of one document with those in a successful response and
     * returns true once every user entry has been processed. A non-success result code returns
     * false before anything is deleted. Any exception, such as a missing JSON key or an unparsable
     * date, returns false, but rows already deleted or inserted before it stay as they are. Being
     * synchronized on this instance keeps two saves through the same provider from interleaving
     * their delete and insert steps.
     */
    private synchronized <T> boolean savesDocumentAnnotationsResponse(Context context, Request<T> request, Response<T> response) {
        boolean result=false;
        Account account = ValnoRoAccountManager.getActiveAccount(context);
        try {
            String guid = getGUIDFromRequest(request);
            String myUserAddress = ValnoRoAccountManager.getAccountIdForAccount(account);
            String annotatorUserAddress=getAnnotatingUserAddressFromRequest(request,myUserAddress);

            // entity_id is the GUID reported by the cache-only API client for this document, and
            // it is stored alongside the request GUID in every row.
            String entity_id = ValnoRoComponentManager.getValnoRoApiManager(context,account).getCacheOnlyApiClient()
                    .getDocumentInfo(guid).getGuid();

            if (response.getResultCode() == ResultCode.SUCCESS) {
                // insert into local cache
                String data = response.getRawInputForCache();
                JSONObject json ;
                JSONArray annotationUsersArray;

                json = new JSONObject(data);
                annotationUsersArray = json.getJSONArray("userAnnotations");
                //Clear All previous documentAnnotationData
                DocumentAnnotationsDataHelper.deleteDocumentAnnotationsForGuid(context, guid);
                DocumentAnnotationsDataHelper.deleteAllDocumentAnnotationUsersForGuid(context,guid);
                int annotation_user_id = 0, annotation_type = -1, annotation_sync_status = -1;
                long last_modification_date;

                // When the request asked for another user's annotations, that user becomes the one
                // marked visible; otherwise the account's own address is. Example: a download list
                // of [me, bob] gives annotator bob, so only bob's user row gets the TRUE visible
                // code.
                if (!TextUtils.isEmpty(annotatorUserAddress)){
                    myUserAddress =annotatorUserAddress;
                }
                for(int i =0;i<annotationUsersArray.length();i++){
                    JSONObject jsonObject = annotationUsersArray.getJSONObject(i);
                    String annotatingUserAddress = jsonObject.getString("userAddress");
                    ContentValues userContentValues =
                            getContentValuesForDocumentAnnotationUsers(context, guid , entity_id, annotatingUserAddress,
                                    jsonObject.getString("updateDate"),
                                    ((!TextUtils.isEmpty(myUserAddress) && myUserAddress.equals(annotatingUserAddress)) ?
                                            AnnotationConstants.AnnotationVisibleState.TRUE.getCode() : AnnotationConstants.AnnotationVisibleState.FALSE.getCode()));
                    ContentValues encryptedValues=null;
                    try{
                        encryptedValues= ValnoroSecureDataCrypter.getInstance().encryptContentValueForDocumentAnnotationUser(context,userContentValues);
                    }catch (Exception e){
                        Log.e(TAG,"Error in encrypting Document Annotation User data");
                    }
                    if (encryptedValues!=null) {
                        // The returned id links the annotation rows below to this user row; if
                        // encryption failed, the user and all of that user's annotations are
                        // skipped.
                        annotation_user_id = DocumentAnnotationsDataHelper.insertOrUpdateDocumentAnnotationUsers(context, encryptedValues);
                    } else {
                        continue;
                    }
                    JSONObject jsonObject1 = jsonObject.getJSONObject("userAnnotations");
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("documentPageAnnotations");
                    for(int j=0;j<jsonArray1.length();j++){
                        JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                        int annotation_page_no = jsonObject2.getInt("annotationsPageNo");
                        JSONArray jsonArray2 = jsonObject2.getJSONArray("pageAnnotations");
                        for(int k=0;k<jsonArray2.length();k++){
                            JSONObject jsonObject3 = jsonArray2.getJSONObject(k);
                            annotation_type = -1;
                            // Unrecognized type names leave annotation_type at -1, and known names
                            // store the AnnotationType ordinal, so reordering that enum changes
                            // what stored values mean.
                            if(jsonObject3.getString("annotationType").equals("TEXT_COMMENT"))
                                annotation_type = AnnotationType.TEXT_COMMENT.ordinal();
                            else if(jsonObject3.getString("annotationType").equals("HIGHLIGHT"))
                                annotation_type = AnnotationType.HIGHLIGHT.ordinal();
                            else if(jsonObject3.getString("annotationType").equals("FREE_DRAWING"))
                                    annotation_type = AnnotationType.FREE_DRAWING.ordinal();
                            else if(jsonObject3.getString("annotationType").equals("LINE"))
                                annotation_type = AnnotationType.LINE.ordinal();

                            // Rows from the server are stored as already synced, with the date
                            // kept as epoch milliseconds and the full annotation JSON kept as text
                            // next to the extracted page, type and date.
                            annotation_sync_status = AnnotationConstants.AnnotationSync.TRUE.getCode();
                            last_modification_date = ValnoroSDKUtils.getDateFromString(jsonObject3.getString("lastModificationDate")).getTime();

                            ContentValues values = getContentValuesforDocumentAnnotations(context, guid,
                                                    entity_id, annotation_user_id, annotation_page_no,
                                                    annotation_type, jsonObject3.toString(),
                                                    annotation_sync_status, last_modification_date);
                            ContentValues encryptedValue=null;
                            try {
                                encryptedValue= ValnoroSecureDataCrypter.getInstance().encryptContentValueForDocumentAnnotation(context,values);
                            }catch (Exception e){
                                Log.e(TAG, "Error in encrypting Document Annotation data");
                            }
                            // An annotation whose encryption fails is skipped, while the user's
                            // remaining annotations are still saved.
                            if (encryptedValue!=null) {
                                DocumentAnnotationsDataHelper.insertOrUpdateDocumentAnnotations(context, encryptedValue);
                            }
                        }
                    }
                }
                result = true;
            }
        }catch(Exception e){
            Log.e(TAG, "Error in Saving Document Annotation details: "+e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    private ContentValues getContentValuesForDocumentAnnotationUsers(Context context,String guid, String entity_id, String annotatingUserAddress, String lastModificationDate,int isVisible) {
        // Column keys must match the annotation users table; annoter_id holds the user address,
        // and updateDate keeps the server's date string unparsed.
        ContentValues values = new ContentValues();
        values.put("entity_id", entity_id);
        values.put("guid", guid);
        values.put("annoter_id", annotatingUserAddress);
        values.put("updateDate", lastModificationDate);
        values.put("annotation_visible_status", isVisible);
        return values;
    }

    private ContentValues getContentValuesforDocumentAnnotations(Context context,String guid, String entity_id,int annotation_user_id, int annotation_page_no,
                                                                 int annotation_type, String annotation_json, int annotation_sync_status,long last_modification_date) {
        // extra1 repeats the GUID, and annotation_user_id is the id returned when the owning user
        // row was inserted.
        ContentValues values = new ContentValues();
        values.put("entity_id", entity_id);
        values.put("annotation_user_id", annotation_user_id);
        values.put("guid",guid);
        values.put("annotation_page_no", annotation_page_no);
        values.put("annotation_type", annotation_type);
        values.put("annotation_json", annotation_json);
        values.put("sync_status", annotation_sync_status);
        values.put("last_modification_date",last_modification_date);
        values.put("extra1",guid);
        return values;
    }

    @Override
    public void populateSupportedAPITypes(HashSet<ValnoRoAPIType> requestTypeSet) {
        requestTypeSet.add(ValnoRoAPIType.GET_WORKSPACE_DOCUMENT_LIST);
        requestTypeSet.add(ValnoRoAPIType.GET_EXCHANGE_DOCUMENT_LIST);
        requestTypeSet.add(ValnoRoAPIType.GET_USER_DETAILS);
        requestTypeSet.add(ValnoRoAPIType.GET_USERKEY);
        requestTypeSet.add(ValnoRoAPIType.GET_DOCUMENT_DETAILS);
        requestTypeSet.add(ValnoRoAPIType.GET_DOCUMENT_ANNOTATIONS);
        requestTypeSet.add(ValnoRoAPIType.GET_DOCUMENT_ANNOTATION_USERS);
        requestTypeSet.add(ValnoRoAPIType.GET_DOCUMENT_USER_ANNOTATIONS);
        requestTypeSet.add(ValnoRoAPIType.SET_DOCUMENT_ANNOTATIONS_VISIBLE);
    }

    /**
     * When "transient" appears after the first character of the path, the GUID is derived from the
     * body's path and workspaceGuid, and a JSON error there falls back to the path split.
     * Otherwise the path is split on File.separator and segment 4 is taken when there are more
     * than five segments: "/a/b/c/G/x" splits into ["", a, b, c, G, x], six segments, giving G.
     * Shorter paths give null.
     */
    private <T> String getGUIDFromRequest(Request<T> request) {

        String guid = null;

        String resourcePath = request.getResourcePath();
        if (resourcePath.indexOf("transient") > 0) {
            try {
                JSONObject jsonObject = new JSONObject(request.getEntityBody());
                String path = (String) jsonObject.get("path");
                String workspaceGuid = (String) jsonObject.get("workspaceGuid");
                guid = ValnoroSdkCmis.getTransientGuid(path, workspaceGuid);
                return guid;
            } catch (JSONException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        String[] urlSegments = resourcePath.split(File.separator);
        if (urlSegments != null && urlSegments.length >5) {
            guid = urlSegments[4];
        }
        return guid;
    }

    private <T> String getAnnotatingUserAddressFromRequest(Request<T> request, String myUserAddress) {
        // Returns the last address in userAddressesAnnotationsToDownload that differs from
        // myUserAddress, or an empty string when the key is absent, only the caller's address is
        // listed, or the body is not valid JSON. Example: [me, alice, bob] returns bob.
        String result="";
        try {
            JSONObject jsonObject = new JSONObject(request.getEntityBody());
            if (jsonObject.has("userAddressesAnnotationsToDownload")) {
                JSONArray annotationUsersArray = jsonObject.getJSONArray("userAddressesAnnotationsToDownload");
                int size = annotationUsersArray.length();
                for(int i=0;i<size;i++){
                    String userAddress = annotationUsersArray.getString(i);
                    if(!userAddress.equals(myUserAddress)){
                        result=userAddress;
                    }
                }
            }
        } catch (JSONException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return result;
    }
}
