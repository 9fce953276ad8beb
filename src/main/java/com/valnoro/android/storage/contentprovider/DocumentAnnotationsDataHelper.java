/*
 * Static helpers that read and write document annotations and their annotators (users) through a
 * content provider, using URIs from DocumentAnnotationsDataContract. Writes go through
 * ContentResolver insert, update and delete. Reads walk cursors, decrypt the stored JSON or
 * annotator ids with ValnoroSecureDataCrypter and parse them with DocumentAnnotationParser. Where
 * clauses match a document by the SHA hash string of its guid, and match a user by the encrypted
 * form of their email, so lookups compare stored values in their encoded form. A typical upload
 * cycle is: insertNewAnnotationForDocument or updateDocumentAnnotations leave rows with
 * sync_status FALSE, getAnnotationsJSONToUploadForGUID builds the upload body from them, and
 * updateAnnotationSyncStatus can then set the status for every row of the guid.
 */
package com.valnoro.android.storage.contentprovider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.AnnotationUser;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationConstants;
import com.valnoro.android.watchdoxapi.json.parser.DocumentAnnotationParser;
import com.valnoro.android.watchdoxapi.utils.HashUtils;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocumentJson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds no state; every method takes the Context it needs and goes through that context's
 * ContentResolver, so all methods can be called from any component that has a Context.
 */
public class DocumentAnnotationsDataHelper {

    /**
     * Returns the new row id parsed from the URI the provider hands back, or -1 when insert
     * returns null. The values are passed to the provider exactly as given, so any encryption must
     * already have been applied by the caller.
     */
    public static int insertOrUpdateDocumentAnnotations(final Context context, final ContentValues createdEntityValue) {
        final int result = -1;
        Uri updatedUri = context.getContentResolver().insert(DocumentAnnotationsDataContract.getContentUriForDocumentAnnotation(), createdEntityValue);
        if (updatedUri != null) {
            return getRowIDFromUri(updatedUri);
        }
        return result;
    }

    /**
     * Same as insertOrUpdateDocumentAnnotations but for the annotation users table;
     * insertNewAnnotationForDocument uses the returned id as the annotation_user_id of the
     * annotation it inserts next.
     */
    public static int insertOrUpdateDocumentAnnotationUsers(final Context context, final ContentValues createdEntityValue) {
        final int result = -1;
        Uri updatedUri = context.getContentResolver().insert(DocumentAnnotationsDataContract.getContentUriForDocumentAnnotationUsers(), createdEntityValue);
        if (updatedUri != null) {
            return getRowIDFromUri(updatedUri);
        }
        return result;
    }

    /**
     * Takes the text after the last separator as the id, for example ".../annotations/42" gives
     * 42; a non-numeric last segment makes Integer.parseInt throw NumberFormatException.
     */
    private static int getRowIDFromUri(final Uri updatedUri) {
        String[] uriValues = updatedUri.toString().split(File.separator);
        int rowId = Integer.parseInt(uriValues[uriValues.length - 1]);
        return rowId;
    }

    /**
     * Returns the integer in column 0 of the first row, and 0 when the cursor is null or has no
     * rows. The value is whatever the provider puts in that column for this URI.
     */
    public static int getDocumentAnnotationCount(final Context context, final Account account, final String guid) {
        int value = 0;
        Cursor cursor = context.getContentResolver().query(DocumentAnnotationsDataContract.getContentUriForAnnotationsOfGUID(guid), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getInt(0);
            }
            cursor.close();
        }
        return value;
    }

    public static int deleteAllDocumentAnnotationBySyncStatus(final Context context, final Account account, final String guid) {
        ContentResolver contentResolver = context.getContentResolver();
        // Only rows whose sync_status equals AnnotationSync.TRUE are deleted, so local annotations
        // still waiting to be uploaded survive this call.
        String whereClause = "guid = '" + HashUtils.getSHAHashString(guid) + "'"
                + " AND sync_status = " + AnnotationConstants.AnnotationSync.TRUE.getCode();
        // Returns the number of rows the provider reports as deleted.
        return contentResolver.delete(DocumentAnnotationsDataContract.getContentUriForDeletingAllDocumentAnnotation(), whereClause, null);

    }

    public static int deleteAllDocumentAnnotationUsersForGuid(Context context, String guid) {
        ContentResolver contentResolver = context.getContentResolver();
        // Unlike the method above, every user row for the hashed guid is removed, whatever its
        // visibility.
        String whereClause = "guid = '" + HashUtils.getSHAHashString(guid) + "'";
        return contentResolver.delete(DocumentAnnotationsDataContract.getContentUriForDeletingAllDocumentAnnotationsUser(), whereClause, null);
    }

    /**
     * Returns annotations grouped by page number, or null if any row fails to decrypt or parse; an
     * empty map means the query ran but produced nothing usable. The account may be null, in which
     * case the parser receives a null email.
     */
    public static Map<Integer, List<Annotation>> getAllDocumentAnnotationsForGUID(final Context context, final Account account, final String guid) {
        Map<Integer, List<Annotation>> annotations = null;
        boolean isFailure = false;
        String email = null;
        if (account != null) {
            email = ValnoRoAccountManager.getMailFromAccountName(context, account.name);
        }
        // LinkedHashMap keeps pages in the order they first appear in the cursor, so page order
        // follows the provider's row order.
        Map<Integer, List<Annotation>> annotationsList = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(DocumentAnnotationsDataContract.getContentUriForAllAnnotationOfDocument(guid), null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String jsonString = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getJsonValue(cursor);
                    int pageNo = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getAnnotationPageNo(cursor);
                    long annotationId = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getId(cursor);
                    // Rows with empty JSON are skipped silently, as are rows for which
                    // parseAnnotationJS returns null.
                    if (!TextUtils.isEmpty(jsonString)) {
                        Annotation anno = DocumentAnnotationParser.parseAnnotationJS(ValnoroSecureDataCrypter.getInstance().decryptString(context, jsonString), email, annotationId, pageNo);
                        if (anno != null) {
                            // The first annotation of a page creates that page's list; later ones
                            // append to it, so two rows on page 3 end up in the same list.
                            if (annotationsList.get(pageNo) != null) {
                                annotationsList.get(pageNo).add(anno);
                            }
                            else {
                                List<Annotation> pageAnnotations = new LinkedList<>();
                                pageAnnotations.add(anno);
                                annotationsList.put(pageNo, pageAnnotations);
                            }
                        }
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            isFailure = true;
        }
        catch (Exception e) {
            isFailure = true;
        }
        finally {
            // Only on success is the built map handed out, so partial results from a failed read
            // are never returned.
            if (!isFailure)
                annotations = annotationsList;
            if (cursor != null)
                cursor.close();
        }
        return annotations;
    }

    /**
     * The generic return type is an unchecked cast: the value is always a List<AnnotationUser> or
     * null, and assigning it to another type throws ClassCastException at the caller.
     */
    public static <T> T getAllAnnotationUsersForDocument(final Context context, final String guid) {
        Cursor cursor = context.getContentResolver().query(DocumentAnnotationsDataContract.getContentUriForAnnotersDetailOfDocument(guid), null, null, null, null);
        List<AnnotationUser> users = new LinkedList<AnnotationUser>();
        boolean isFailure = false;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AnnotationUser annotationUser = new AnnotationUser();
                    annotationUser.setGuid(guid);
                    annotationUser.setId(DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper.getId(cursor));
                    // Enabled is true only when the stored visible status equals
                    // AnnotationSync.TRUE's code.
                    annotationUser.setEnabled(DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper.getAnnotationVisibleStatus(cursor) == AnnotationConstants.AnnotationSync.TRUE.getCode());
                    String annotatorAddress = DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper.getAnnoterId(cursor);
                    // A row is added only when its annotator id is non-empty; the decrypted value
                    // becomes the user id.
                    if (!TextUtils.isEmpty(annotatorAddress)) {
                        annotationUser.setUserId(ValnoroSecureDataCrypter.getInstance().decryptString(context, annotatorAddress));
                        users.add(annotationUser);
                    }
                }
            }
            catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                isFailure = true;
            }
            catch (Exception e) {
                isFailure = true;
            }
            finally {
                cursor.close();
            }
        }
        // Null signals a decryption or other failure; an empty list means no usable rows,
        // including when the cursor is null.
        return (T) (isFailure ? null : users);
    }

    /**
     * Like getAllDocumentAnnotationsForGUID, but limited to one annotation user's rows that are
     * not marked deleted, ordered by page. The value returned as T is a Map<Integer,
     * List<Annotation>> or null on failure.
     */
    public static <T> T getDocumentAnnotationsForUser(final Context context, final Account account, final long annotationUserId, final String guid) {
        boolean isFailure = false;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DocumentAnnotationsDataContract.getContentUriForUserAnnotationsOfDocument(guid);
        // The user id is bound as a selection argument, while the delete state code is written
        // straight into the clause.
        String selection = "annotation_user_id=?" + " AND delete_status = " + AnnotationConstants.AnnotationDeleteState.FALSE.getCode();
        String sortOrder = "annotation_page_no ASC";
        Cursor cursor =
                contentResolver.query(uri, null, selection, new String[]{String.valueOf(annotationUserId)},
                                      sortOrder);
        Map<Integer, List<Annotation>> annotationsList = new LinkedHashMap<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String jsonString = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getJsonValue(cursor);
                    int pageNo = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getAnnotationPageNo(cursor);
                    long annotationId = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getId(cursor);
                    if (!TextUtils.isEmpty(jsonString)) {
                        // account.name is read here for every row, so a null account raises an
                        // exception that the generic catch turns into a null result, but only once
                        // a row with non-empty JSON is reached.
                        Annotation anno = DocumentAnnotationParser.parseAnnotationJS(ValnoroSecureDataCrypter.getInstance().decryptString(context, jsonString), ValnoRoAccountManager.getMailFromAccountName(context, account.name), annotationId, pageNo);
                        if (anno != null) {
                            if (annotationsList.get(pageNo) != null) {
                                annotationsList.get(pageNo).add(anno);
                            }
                            else {
                                List<Annotation> pageAnnotations = new ArrayList<>();
                                pageAnnotations.add(anno);
                                annotationsList.put(pageNo, pageAnnotations);
                            }
                        }
                    }
                }
            }
            catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                isFailure = true;
            }
            catch (Exception e) {
                isFailure = true;
            }
            finally {
                cursor.close();
            }
        }
        // An empty map is returned when the cursor is null or nothing matched.
        return (T) (isFailure ? null : annotationsList);
    }

    /**
     * Sets the annotation_visible_status of annotation user rows for a document and returns
     * Boolean.TRUE when at least one row changed.
     */
    public static <T> T updateAnnotationVisibleForUser(final Context context, final String guid,
                                                       final long annotationUserId, final boolean isChecked,
                                                       final boolean useMail) {

        ContentValues visibilityValue = new ContentValues();
        String hashedGuid = HashUtils.getSHAHashString(guid);

        visibilityValue.put("annotation_visible_status",
                isChecked ? AnnotationConstants.AnnotationVisibleState.TRUE.getCode() : AnnotationConstants.AnnotationVisibleState.FALSE.getCode());

        String whereClause;
        String[] uriParams;
        // With useMail set, annotationUserId is ignored and every user row of the document gets
        // the new status; otherwise only the row whose _id equals annotationUserId is changed.
        if (useMail) {
            whereClause = "guid=?";
            uriParams = new String[]{hashedGuid};
        }
        else {
            whereClause = "_id=? AND guid=?";
            uriParams = new String[]{"" + annotationUserId, hashedGuid};
        }

        ContentResolver mContentresolver = context.getContentResolver();

        Uri data = DocumentAnnotationsDataContract.getContentUriForDocumentAnnotationUsers();

        return (T) Boolean.valueOf(mContentresolver.update(data, visibilityValue, whereClause, uriParams) > 0);
    }

    /**
     * Changes visibility of one annotator, found by user id, on one document; returns true when at
     * least one row was updated.
     */
    public static boolean updateAnnoterVisibilityForDocument(Context context, String guid, String userId, boolean isVisible) {
        int updateStatus = 0;
        // The user id must be non-empty before encryption.
        ParameterVerifier.verifyNonEmptyString(userId, "Userid cannot be null");

        try {
            // The plain user id is replaced by its encrypted form because annoter_id is compared
            // against that stored value; a row matches only if encryptString yields the same text
            // as was stored.
            userId = ValnoroSecureDataCrypter.getInstance().encryptString(context, userId);

            ContentValues visibilityValue = new ContentValues();
            String hashedGuid = HashUtils.getSHAHashString(guid);

            visibilityValue.put("annotation_visible_status", isVisible ? AnnotationConstants.AnnotationVisibleState.TRUE.getCode() : AnnotationConstants.AnnotationVisibleState.FALSE.getCode());

            String whereClause = "annoter_id=?" + " AND guid=?";
            String[] uriParams = new String[]{userId, hashedGuid};
            ContentResolver mContentresolver = context.getContentResolver();
            Uri data = DocumentAnnotationsDataContract.getContentUriForDocumentAnnotationUsers();
            updateStatus = mContentresolver.update(data, visibilityValue, whereClause, uriParams);
        }
        catch (InvalidKeyException e) {
        }
        catch (NoSuchAlgorithmException e) {
            // Each remaining crypto failure is passed to ParameterVerifier.verifyBooleanTrue with
            // false and a message; if that call returns normally, the method returns false.
            ParameterVerifier.verifyBooleanTrue(false, "Encryption Algorithm not supported");
        }
        catch (IllegalBlockSizeException e) {
            ParameterVerifier.verifyBooleanTrue(false, "IllegalBlockSizeException in Encrypting content");

        }
        catch (BadPaddingException e) {
            ParameterVerifier.verifyBooleanTrue(false, "Incorrect padding in Encrypting content");
        }
        catch (UnsupportedEncodingException e) {
            ParameterVerifier.verifyBooleanTrue(false, "Encoding not supported");
        }
        catch (NoSuchPaddingException e) {
            ParameterVerifier.verifyBooleanTrue(false, "Padding not supported");
        }
        return updateStatus > 0;
    }

    /**
     * Returns true only when the first matching annotator row's visible status equals
     * AnnotationVisibleState.TRUE; no matching row gives false, and an encryption failure surfaces
     * as ValnoRoAccountException.
     */
    public static boolean getAnnoterVisibilityForDocument(Context context, String userId, String guid)
            throws ValnoRoAccountException {
        String userAddress = encryptStringEntity(context, userId);
        Uri data = DocumentAnnotationsDataContract.getContentUriForAnnotersDetailOfDocument(guid);
        Cursor cursor = context.getContentResolver().query(data, new String[]{"annotation_visible_status"},
                                                           "annoter_id = '" + userAddress + "'", null, null);
        boolean isVisible = false;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                isVisible = DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper.getAnnotationVisibleStatus(cursor) == AnnotationConstants.AnnotationVisibleState.TRUE.getCode();
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return isVisible;
    }

    /**
     * Collects the decrypted document guid of each row from the sync guid list URI, in cursor
     * order; returns an empty list when the cursor is null.
     */
    public static ArrayList<String> getDocumentGuidList(final Context mContext) {

        ArrayList<String> guidList = new ArrayList<>();

        final ContentResolver resolver = mContext.getContentResolver();
        Cursor cur =
                resolver.query(DocumentAnnotationsDataContract.getContentUriForSyncAnnotationGuidList(), null, null, null,
                               null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String encryptedGuid = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getExtraDocumentGuid(cur);
                    String guid = null;
                    try {
                        // Any crypto exception is dropped, leaving guid null so that row is
                        // skipped and the loop goes on with the next one.
                        guid = ValnoroSecureDataCrypter.getInstance().decryptString(mContext, encryptedGuid);
                    }
                    catch (InvalidKeyException e) {
                    }
                    catch (NoSuchAlgorithmException e) {
                    }
                    catch (NoSuchPaddingException e) {
                    }
                    catch (IllegalBlockSizeException e) {
                    }
                    catch (BadPaddingException e) {
                    }
                    catch (UnsupportedEncodingException e) {
                    }
                    if (guid != null) {
                        guidList.add(guid);
                    }
                }
            }
            finally {
                cur.close();
            }
        }
        return guidList;
    }

    /**
     * Writes the given sync status to every annotation row of the document, whether or not it was
     * already set; returns false when no row was updated, for example when the document has no
     * annotations.
     */
    public static boolean updateAnnotationSyncStatus(Context mContext, String guid, AnnotationConstants.AnnotationSync syncStatus) {
        boolean isFailure = false;

        ContentValues syncValue = new ContentValues();
        syncValue.put("sync_status", syncStatus.getCode());

        ContentResolver mContentresolver = mContext.getContentResolver();

        Uri data = DocumentAnnotationsDataContract.getContentUriForDocumentAnnotation();
        int updatedRows = mContentresolver.update(data, syncValue, "guid" +
                                                                 " = " + "'" + HashUtils.getSHAHashString(guid) + "'", null);
        if (updatedRows <= 0) {
            isFailure = true;
        }
        return !isFailure;
    }


    /**
     * Builds the upload body for the current user's annotations on a document. Returns null when
     * the query has no rows, an empty string when the cursor is null or any step throws, and
     * otherwise the JSON text. Encryption failures for the email throw ValnoRoAccountException
     * before any query.
     */
    public static String getAnnotationsJSONToUploadForGUID(final Context context, Account account, final String guid) throws ValnoRoAccountException {
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        ParameterVerifier.verifyNotNull(account, "Account cannot be null");
        ParameterVerifier.verifyNonEmptyString(guid, "guid cannot be empty or null");


        StringBuffer jsonStringBuffer = new StringBuffer();
        boolean isFailure = false;

        String email = ValnoRoAccountManager.getMailFromAccountName(context, account.name);

        // CMIS documents get only the documentPageAnnotations object; others are wrapped with
        // annotations and deviceType, plus logAction when the server value says "true".
        boolean isCMIS = ValnoroSdkCmis.isDocumentCmis(guid);

        String encryptedEmail = encryptStringEntity(context, email);

        // The encrypted email is passed in the sortOrder slot of query; the provider decides how
        // it is applied.
        Cursor cursor = context.getContentResolver().query(DocumentAnnotationsDataContract.getContentUriForSyncUserAnnotationsForDocument(guid), null, null, null, encryptedEmail);
        // Do not change the order of appending strings in the solution below
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count != 0) {
                    jsonStringBuffer.append("{");
                    if (!isCMIS) {
                        if ("true".equalsIgnoreCase(ServerDependentValues.getValue(ServerDependentValues.Value.LOG_ACTION))) {
                            jsonStringBuffer.append("\"logAction\":false,");
                        }
                        jsonStringBuffer.append("\"annotations\":");
                        jsonStringBuffer.append("{");
                    }
                    jsonStringBuffer.append("\"documentPageAnnotations\":");
                    jsonStringBuffer.append("[");
                    // pageNoValue holds the page of the currently open pageAnnotations array, and
                    // -1 means none is open yet. Rows must come grouped by page: a page that
                    // appears again after a different page opens a second object.
                    int pageNoValue = -1;
                    int index = 0;
                    while (cursor.moveToNext()) {
                        int pageNo = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getAnnotationPageNo(cursor);
                        // Example with rows on pages 1, 1, 2: row 0 opens {"pageAnnotations":[ and
                        // writes a; row 1 is the same page so only a comma goes before b; row 2
                        // closes with ],"annotationsPageNo" : 1}, writes a comma, opens a new
                        // object and writes c.
                        if (pageNoValue == -1 || pageNoValue != pageNo) {
                            if (pageNoValue != -1) {
                                if (pageNoValue != pageNo) {
                                    jsonStringBuffer.append("]");
                                    jsonStringBuffer.append(",");
                                    jsonStringBuffer.append("\"annotationsPageNo\" : " + pageNoValue);
                                    jsonStringBuffer.append("}");
                                    pageNoValue = pageNo;
                                }
                            }
                            else {
                                pageNoValue = pageNo;
                            }
                            // index is the row position, so a comma comes before every page object
                            // except the first.
                            if (index != 0) {
                                jsonStringBuffer.append(",");
                            }
                            jsonStringBuffer.append("{");
                            jsonStringBuffer.append("\"pageAnnotations\":");
                            jsonStringBuffer.append("[");
                        }
                        else {
                            // Rows on the same page as the previous row are separated by a comma
                            // inside the open array.
                            jsonStringBuffer.append(",");
                        }

                        String jsonString = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getJsonValue(cursor);
                        if (!TextUtils.isEmpty(jsonString)) {
                            // Each stored JSON is decrypted and reduced by
                            // parseAnnotationForUpload to the entry that goes into the array.
                            String jsonEntry = DocumentAnnotationParser.parseAnnotationForUpload(ValnoroSecureDataCrypter.getInstance().decryptString(context, jsonString));
                            if (!TextUtils.isEmpty(jsonEntry)) {
                                jsonStringBuffer.append(jsonEntry);
                            }
                        }
                        // The last row closes its page array and object, using its own page
                        // number, because no later row will trigger the close.
                        if (index == count - 1) {
                            jsonStringBuffer.append("]");
                            jsonStringBuffer.append(",");
                            jsonStringBuffer.append("\"annotationsPageNo\" : " + pageNo);
                            jsonStringBuffer.append("}");
                        }

                        index++;
                    }
                    // Closes documentPageAnnotations and then its enclosing object, which is the
                    // outer object for CMIS or the annotations object otherwise.
                    jsonStringBuffer.append("]");
                    jsonStringBuffer.append("}");
                    if (!isCMIS) {
                        jsonStringBuffer.append(",");
                        // deviceType comes from the server value API_APP_NAME and is appended
                        // after the annotations object, then the outer object is closed.
                        jsonStringBuffer.append("\"deviceType\" : \"" + ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME) + "\"");
                        jsonStringBuffer.append("}");
                    }
                }
                else {
                    // This return still runs the finally block, so the cursor is closed before
                    // null is returned.
                    return null;
                }
            }
            catch (Exception e) {
                isFailure = true;
            }
            finally {
                // Clearing the buffer turns any partly written JSON into an empty string.
                if (isFailure)
                    jsonStringBuffer.setLength(0);
                if (cursor != null)
                    cursor.close();
            }
        }
        else {
            // A null cursor leaves the buffer empty, so an empty string is returned.
            isFailure = true;
        }
        return jsonStringBuffer.toString();
    }


    /**
     * Writes edited and deleted annotations back to their rows, keyed by database id, and marks
     * each written row unsynced; returns true when at least one row was updated.
     */
    public static boolean updateDocumentAnnotations(final Context context, final Account account, final Map<Long, Annotation> annotationMap,
                                                    final String guid) throws ValnoRoAccountException {
        int updateCount = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Iterator<Map.Entry<Long, Annotation>> iterator = annotationMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Long, Annotation> annotationsEntry = iterator.next();
            // Each entry is removed from the caller's map before it is written, so after the call
            // the map is empty, and if an exception is thrown the entries already handled are gone
            // too.
            iterator.remove();
            long databaseAnnotationId = annotationsEntry.getKey();
            Annotation annotation = annotationsEntry.getValue();
            /*
             * Mark as deleted and sync status false
             */
            if (((AbsBaseAnnotation) annotation).isDelete()) {
                final ContentValues annotationValue = new ContentValues();
                annotationValue.put("delete_status", AnnotationConstants.AnnotationDeleteState.TRUE.getCode());
                annotationValue.put("sync_status", AnnotationConstants.AnnotationSync.FALSE.getCode());

                final String annotationJson = DocumentAnnotationParser.getJSONforAnnotation(annotation);
                if (!TextUtils.isEmpty(annotationJson)) {
                    // Encryption failures throw ValnoRoAccountException here, stopping the loop
                    // partway with earlier updates already applied.
                    final String encrpytedJson = encryptStringEntity(context, annotationJson);
                    // the JSON is only stored when the annotation has a database id
                    if (databaseAnnotationId != -1) {
                        annotationValue.put("annotation_json", encrpytedJson);
                    }
                }
                // The row is chosen by _id; with an id of -1 the update is still sent, with
                // delete_status and sync_status only.
                updateCount += contentResolver.update(DocumentAnnotationsDataContract.getContentUriForDocumentAnnotation(),
                                                      annotationValue, "_id"
                                                              + " = " + String.valueOf(databaseAnnotationId), null);
            }
            else {
                final String annotationJson = DocumentAnnotationParser.getJSONforAnnotation(annotation);
                if (!TextUtils.isEmpty(annotationJson)) {
                    String encrpytedJson = encryptStringEntity(context, annotationJson);
                    // Edited annotations without a database id, or whose JSON is empty, are
                    // skipped and add nothing to updateCount.
                    if (databaseAnnotationId != -1) {
                        final ContentValues annotationValue = new ContentValues();
                        annotationValue.put("annotation_json", encrpytedJson);
                        annotationValue.put("sync_status", AnnotationConstants.AnnotationSync.FALSE.getCode());
                        updateCount += contentResolver.update(DocumentAnnotationsDataContract.getContentUriForDocumentAnnotation(),
                                                              annotationValue, "_id"
                                                                      + " = " + String.valueOf(databaseAnnotationId), null);
                    }
                }
            }
        }
        return (updateCount > 0);
    }

    /**
     * Turns the checked crypto exceptions into a ValnoRoAccountException with ACCOUNT_ERROR, so
     * callers handle only one exception type.
     */
    private static String encryptStringEntity(final Context context, final String defaultEntity) throws ValnoRoAccountException {
        try {
            return ValnoroSecureDataCrypter.getInstance().encryptString(context, defaultEntity);
        }
        catch (InvalidKeyException e) {
            throw new ValnoRoAccountException("InvalidKeyException in encrypting content", false, ResultCode.ACCOUNT_ERROR);
        }
        catch (NoSuchAlgorithmException e) {
            throw new ValnoRoAccountException("Encryption Algorithm not supported", false, ResultCode.ACCOUNT_ERROR);
        }
        catch (IllegalBlockSizeException e) {
            throw new ValnoRoAccountException("IllegalBlockSizeException in Encrypting content", false, ResultCode.ACCOUNT_ERROR);
        }
        catch (BadPaddingException e) {
            throw new ValnoRoAccountException("Incorrect padding in Encrypting content", false, ResultCode.ACCOUNT_ERROR);
        }
        catch (UnsupportedEncodingException e) {
            throw new ValnoRoAccountException("Encoding not supported", false, ResultCode.ACCOUNT_ERROR);
        }
        catch (NoSuchPaddingException e) {
            throw new ValnoRoAccountException("Padding not supported", false, ResultCode.ACCOUNT_ERROR);
        }
    }


    /**
     * Removes every annotation row of the hashed guid whatever its sync or delete state, and
     * returns the number of rows deleted.
     */
    public static int deleteDocumentAnnotationsForGuid(final Context context,
                                                       final String guid) {
        ContentResolver contentResolver = context.getContentResolver();
        String whereClause = "guid = '" + HashUtils.getSHAHashString(guid) + "'";
        return contentResolver.delete(DocumentAnnotationsDataContract.getContentUriForDocumentAnnotation(), whereClause, null);
    }

    /**
     * True only when the user has no rows in the sync query and at least one row in the delete-all
     * query, which is read here as every annotation of that user being marked deleted.
     */
    public static boolean isAllAnnotationsDeletedForGuid(final Context context, final Account account,
                                                         final String guid) throws ValnoRoAccountException {
        Cursor cursor = null;
        String email = ValnoRoAccountManager.getMailFromAccountName(context, account.name);
        String encryptedEmail = encryptStringEntity(context, email);
        try {
            cursor = context.getContentResolver().query(DocumentAnnotationsDataContract.getContentUriForSyncUserAnnotationsForDocument(guid), null, null, null, encryptedEmail);
            // A null cursor on the first query counts as not all deleted.
            if ((cursor == null) || (cursor.getCount() != 0)) {
                return false;
            }
            // The first cursor is closed before the variable is reused; the finally block then
            // closes only the second one.
            cursor.close();
            cursor = context.getContentResolver().query(DocumentAnnotationsDataContract.getContentUriForSyncDeleteAllUserAnnotationsForDocument(guid), null, null, null, encryptedEmail);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                return true;
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Returns true when the pending-sync query for the user has at least one row; a null cursor
     * leaves count at -1, giving false.
     */
    public static boolean isPendingSyncAnnotationsForGuid(final Context context, final Account account,
                                                          final String guid) throws ValnoRoAccountException {
        int count = -1;
        Cursor cursor = null;
        String email = ValnoRoAccountManager.getMailFromAccountName(context, account.name);
        String encryptedEmail = encryptStringEntity(context, email);
        Uri data = DocumentAnnotationsDataContract.getContentUriForPendingSyncUserAnnotationsForDocument(guid);
        try {
            cursor = context.getContentResolver().query(data, null, null, null, encryptedEmail);
            if (cursor != null) {
                count = cursor.getCount();
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return count > 0;
    }

    /**
     * Inserts one new annotation row and returns its row id, or -1 when the annotation has no user
     * address, no entity id can be found, encryption fails or the insert returns null.
     */
    public static int insertNewAnnotationForDocument(final Context context, final Account account, final String guid,
                                                     final Annotation annotation) throws ValnoRoAccountException {
        int result = -1;
        String userMail = ((AbsBaseAnnotation) annotation).getUserAddress();
        if (TextUtils.isEmpty(userMail)) {
            return result;
        }
        long databaseAnnotationUserId = -1;

        // The annotator is looked up by encrypted email; an encryption failure throws
        // ValnoRoAccountException.
        String encrpytedUserId = encryptStringEntity(context, userMail);
        if (!TextUtils.isEmpty(encrpytedUserId)) {
            String[] docGuidProjection = {"_id", "entity_id"};
            String annotersWhereClause = "annoter_id = '" + encrpytedUserId + "'";
            Cursor cursor = context.getContentResolver().query(DocumentAnnotationsDataContract.getContentUriForAnnotersDetailOfDocument(guid), docGuidProjection,
                                                               annotersWhereClause, null, null);
            String entityId = null;
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    databaseAnnotationUserId = DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper.getId(cursor);
                    entityId = DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper.getEntityId(cursor);
                }
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }

            // Both values unset means no annotator row exists for this user on the document, so
            // one is created. If a row exists but has no entity id, this block is skipped and the
            // check further down returns -1.
            if (databaseAnnotationUserId == -1 && entityId == null) {
                try {
                    // The entity id is taken from the document info held by the cache-only API
                    // client; an SDK failure is printed and leaves entityId null, which ends the
                    // method with -1.
                    DocumentJson documentJson = ValnoRoComponentManager.getValnoRoApiManager(context, account).getCacheOnlyApiClient().getDocumentInfo(guid);
                    if (documentJson != null) {
                        entityId = documentJson.getGuid();
                    }
                }
                catch (ValnoroSDKException e) {
                    e.printStackTrace();
                }
                if (entityId == null) {
                    return result;
                }
                else {
                    // insert new document user Info
                    ContentValues docUserValue = new ContentValues();
                    docUserValue.put("entity_id", entityId);
                    docUserValue.put("guid", guid);
                    docUserValue.put("annoter_id", userMail);
                    docUserValue.put("updateDate", ValnoroSDKUtils.getStringFromDate(new Date()));
                    docUserValue.put("annotation_visible_status", AnnotationConstants.AnnotationVisibleState.TRUE.getCode());
                    try {
                        ContentValues encryptedDocAnnUserValues = ValnoroSecureDataCrypter.getInstance().encryptContentValueForDocumentAnnotationUser(context, docUserValue);
                        // A null insert result sets the id to -1, which makes the check below skip
                        // the annotation insert.
                        databaseAnnotationUserId = insertOrUpdateDocumentAnnotationUsers(context, encryptedDocAnnUserValues);
                    }
                    catch (Exception e) {
                        Log.e("EditAnnotation", "Error in encrypting Document Annotation User data");
                        return result;
                    }
                }
            }

            // An annotation is written only when a positive annotator row id and an entity id are
            // both known.
            if (databaseAnnotationUserId > 0 && entityId != null) {
                final String annotationJson = DocumentAnnotationParser.getJSONforAnnotation(annotation);
                if (!TextUtils.isEmpty(annotationJson)) {
                    // the last matching type wins
                    int type = -1;
                    if (annotation instanceof TextCommentAnnotation) {
                        type = AnnotationType.TEXT_COMMENT.ordinal();
                    }
                    if (annotation instanceof FreeDrawing) {
                        type = AnnotationType.FREE_DRAWING.ordinal();
                    }
                    if (annotation instanceof HighlightAnnotation) {
                        type = AnnotationType.HIGHLIGHT.ordinal();
                    }
                    if (annotation instanceof StraightLine) {
                        type = AnnotationType.LINE.ordinal();
                    }

                    final ContentValues annotationValue = new ContentValues();
                    annotationValue.put("entity_id", entityId);
                    annotationValue.put("annotation_user_id", databaseAnnotationUserId);
                    annotationValue.put("guid", guid);
                    // Page numbers are stored one higher than getPageNumber returns, so page 0 is
                    // stored as 1.
                    annotationValue.put("annotation_page_no", ((AbsBaseAnnotation) annotation).getPageNumber() + 1);
                    annotationValue.put("annotation_type", type);
                    annotationValue.put("annotation_json", annotationJson);
                    // New rows start unsynced so they are picked up by the upload path.
                    annotationValue.put("sync_status", AnnotationConstants.AnnotationSync.FALSE.getCode());
                    annotationValue.put("last_modification_date", ((AbsBaseAnnotation) annotation).getLastModifiedDate().getTime());
                    annotationValue.put("extra1", guid);

                    try {
                        // All values go through encryptContentValueForDocumentAnnotation before
                        // insert; any exception is logged and the result stays -1.
                        ContentValues encryptedValues = ValnoroSecureDataCrypter.getInstance().encryptContentValueForDocumentAnnotation(context, annotationValue);
                        result = insertOrUpdateDocumentAnnotations(context, encryptedValues);
                    }
                    catch (Exception e) {
                        Log.e("EditAnnotation", "Error in encrypting Document Annotation data");
                    }
                }
            }
        }
        return result;
    }

    /**
     * Concatenates the decrypted JSON of every deleted annotation row of the document with no
     * separator between entries; returns an empty string when there are none or the cursor is
     * null.
     */
    public static String GetDeletedAnnotationsForGUID(Context context, Account account, String guid) throws ValnoRoAccountException {
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        ParameterVerifier.verifyNotNull(account, "Account cannot be null");
        ParameterVerifier.verifyNonEmptyString(guid, "guid cannot be empty or null");

        String jsonStringBuffer = "";

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(DocumentAnnotationsDataContract.getContentUriForDeletedAnnotationOfDocument(guid),
                                                        null, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    // Returning from inside try still closes the cursor through finally.
                    if (!cursor.moveToFirst()) {
                        return jsonStringBuffer;
                    }
                    do {
                        String jsonString = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getJsonValue(cursor);
                        jsonStringBuffer += ValnoroSecureDataCrypter.getInstance().decryptString(context, jsonString);
                    }
                    while (cursor.moveToNext());
                }
            }
        }
        catch (Exception e) {
            // whatever was collected so far is returned
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return jsonStringBuffer;
    }

    /**
     * Returns false when the document has deleted annotations or the user has no rows in the sync
     * query, and true only when no row in that query has sync status 1. A null cursor leaves the
     * result true.
     */
    public static boolean IsFirstSendAnnotationsJSONToUploadForGUID(Context context, Account account, String guid) throws ValnoRoAccountException {
        boolean result = true;

        // Only the length of the deleted JSON matters here; any non-empty text means this is not a
        // first send.
        String deletedAnnotation = GetDeletedAnnotationsForGUID(context, account, guid);

        if (deletedAnnotation.length() > 0) {
            return false;
        }

        String email = ValnoRoAccountManager.getMailFromAccountName(context, account.name);
        String encryptedEmail = encryptStringEntity(context, email);

        Cursor cursor = context.getContentResolver().query(DocumentAnnotationsDataContract.getContentUriForSyncUserAnnotationsForDocument(guid), null, null, null, encryptedEmail);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count == 0) {
                    cursor.close();
                    return false;
                }

                while (cursor.moveToNext()) {
                    // Sync status is compared with the literal 1, and the loop stops at the first
                    // synced row since the result can no longer become true.
                    boolean isSynchronized = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper.getSyncStatus(cursor) == 1;
                    result &= !isSynchronized;
                    if (!result) {
                        break;
                    }
                }
                cursor.close();
            }
            catch (Exception e) {
                // Any failure while reading rows is logged and the result becomes false.
                WDLog.getLog().printStackTrace(e);
                result = false;
            }
        }

        return result;
    }

}
