/*
 * Syncs one document's locally stored annotations with the server, then records the change in the
 * server's activity log. execute first asks DocumentAnnotationsDataHelper whether every annotation
 * was deleted. If so, it sends one delete request; otherwise it uploads the pending annotations
 * JSON when there is any. Both request paths check isCancelled before sending, update local
 * annotation storage according to the result code, and fire a VALNORO_EVENT_ANNOTATION_SYNC event.
 * Only after a SUCCESS does it scan the uploaded and deleted JSON for the newest
 * lastModificationDate and, when the server-side LOG_ACTION value is "true", send a created or
 * updated annotated-version log action.
 */
package com.valnoro.android.watchdoxtask;

import android.accounts.Account;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.executor.ValnoRoAPIManager;
import com.valnoro.android.model.CreateActivityLogRecord;
import com.valnoro.android.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationConstants;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;

import java.util.Date;
import java.util.List;

public class AnnotationSyncTask extends BaseValnoRoTask {

    /**
     * GUID of the document whose annotations are synced; it is also returned as the task key.
     */
    private String mDocumentGuid;

    public AnnotationSyncTask(Account account, String documentGuid){
        super(new ValnoRoAPIManager(), account);
        mDocumentGuid = documentGuid;
    }

    @Override
    public ResultCode execute(Context context, Notification notification) {
        ResultCode resultCode = null;
        String annotationsUploadJSON = "";
        String deletedAnnotationsJSON = "";

        boolean isAllAnnotationsDeleted;
        // Chooses between the CREATED and UPDATED log action types; it stays false on the
        // delete-all path, so that path logs UPDATED_ANNOTATED_VERSION.
        boolean isSendingFirstAnnotations = false;

        try {
            isAllAnnotationsDeleted = DocumentAnnotationsDataHelper.isAllAnnotationsDeletedForGuid(context, getAccount(),
                    mDocumentGuid);
            deletedAnnotationsJSON = DocumentAnnotationsDataHelper.GetDeletedAnnotationsForGUID(context, getAccount(), mDocumentGuid);

        } catch (ValnoRoAccountException e) {
            return e.getResultCode();
        }

        if (isAllAnnotationsDeleted) {
            resultCode = deleteAllAnnotationsForDocument(context);
        } else {
            try {
                DocumentAnnotationsDataHelper.getDocumentAnnotationCount(context, getAccount(), mDocumentGuid);
                isSendingFirstAnnotations = DocumentAnnotationsDataHelper.IsFirstSendAnnotationsJSONToUploadForGUID(context, getAccount(), mDocumentGuid);
                annotationsUploadJSON = DocumentAnnotationsDataHelper.getAnnotationsJSONToUploadForGUID(context, getAccount(), mDocumentGuid);
            } catch (ValnoRoAccountException e) {
                return e.getResultCode();
            }
            // With nothing pending, no request is sent and resultCode stays null, so execute
            // returns null and skips the logging below.
            if (!TextUtils.isEmpty(annotationsUploadJSON)) {
                resultCode = uploadAnnotations(context, annotationsUploadJSON);
            }
        }

        // Log the created / updated annotated version action:
        if(resultCode==ResultCode.SUCCESS) {
            // Both JSON strings are scanned together; on the delete-all path annotationsUploadJSON
            // is still empty, so only the deleted annotations supply dates.
            String fileOnlineUpdate = annotationsUploadJSON+deletedAnnotationsJSON;
            String lastModificationDate = GetLatestAnnotationUpdate(fileOnlineUpdate);
            String isEnabled = ServerDependentValues.getValue(ServerDependentValues.Value.LOG_ACTION);
            // The log action is sent only when the server enables it and at least one
            // lastModificationDate parsed; its response does not change the returned result code.
            if("true".equalsIgnoreCase(isEnabled)&&!TextUtils.isEmpty(lastModificationDate)) {
                // call log action for upload data
                Request<String> request = APIRequestFactory.newLogDocumentAction(getAccount(),
                        mDocumentGuid,
                        isSendingFirstAnnotations ? CreateActivityLogRecord.LogActionType.CREATED_ANNOTATED_VERSION : CreateActivityLogRecord.LogActionType.UPDATED_ANNOTATED_VERSION, lastModificationDate);
                Response<String> response = request.execute(context);
                String res = response.getResult();
            }
        }
        return resultCode;
    }

    private ResultCode uploadAnnotations(Context context, String jsonToUpload) {
        ResultCode resultCode = null;
        Request<String> request = APIRequestFactory.newUploadAnnotationRequest(getAccount(), mDocumentGuid, jsonToUpload);
        // Cancellation is checked before sending and again after the response. A cancel during the
        // request returns CANCELLED even if the server accepted the upload, and the local sync
        // status is then left unchanged.
        if (isCancelled()) {
            return ResultCode.CANCELLED;
        }
        Response<String> response = request.execute(context);
        resultCode = response.getResultCode();
        if (isCancelled()) {
            return ResultCode.CANCELLED;
        }
        if (resultCode == ResultCode.SUCCESS) {
            DocumentAnnotationsDataHelper.updateAnnotationSyncStatus(context, mDocumentGuid, AnnotationConstants.AnnotationSync.TRUE);
            fireSuccessEvent(context);
        } else if (ResultCode.DOCUMENT_NOT_FOUND.equals(response.getResultCode())) {
            DocumentAnnotationsDataHelper.deleteDocumentAnnotationsForGuid(context, mDocumentGuid);
            fireErrorEvent(context, response);
        }
        return resultCode;
    }

    private ResultCode deleteAllAnnotationsForDocument(Context context) {
        ResultCode resultCode = null;
        Request<String> request = APIRequestFactory.newDeleteAnnotationRequest(getAccount(), mDocumentGuid);
        if (isCancelled()) {
            return ResultCode.CANCELLED;
        }
        Response<String> response = request.execute(context);
        // A null response leaves resultCode null.
        if (response != null) {
            resultCode = response.getResultCode();
            if (ResultCode.SUCCESS.equals(resultCode)) {
                // Local annotations are removed both on success and when the server no longer has
                // the document; only the fired event differs.
                DocumentAnnotationsDataHelper.deleteDocumentAnnotationsForGuid(context, mDocumentGuid);
                fireSuccessEvent(context);
            } else if (ResultCode.DOCUMENT_NOT_FOUND.equals(response.getResultCode())) {
                DocumentAnnotationsDataHelper.deleteDocumentAnnotationsForGuid(context, mDocumentGuid);
                fireErrorEvent(context, response);
            }
        }
        return resultCode;
    }

    private void fireSuccessEvent(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("com.valnoro.operation.result", ResultCode.SUCCESS.name());
        bundle.putString("com.valnoro.android.document.guid", mDocumentGuid);
        ValnoRoEventManager.getInstance().notifyEvent(context, ValnoRoAppEvents.VALNORO_EVENT_ANNOTATION_SYNC, bundle);
    }

    private void fireErrorEvent(Context context, Response<String> response) {
        Bundle bundle = new Bundle();
        // The error message is added only when the response carries one; the result field is
        // always ANNOTATION_SYNC_ERROR.
        if (response.getErrorMessage() != null) {
            String errorMessage = response.getErrorMessage().getDetailMessageWithErrorCode();
            bundle.putString("com.valnoro.operation.error.message", errorMessage);
        }
        bundle.putString("com.valnoro.operation.result", ResultCode.ANNOTATION_SYNC_ERROR.name());
        bundle.putString("com.valnoro.android.document.guid", mDocumentGuid);
        ValnoRoEventManager.getInstance().notifyEvent(context, ValnoRoAppEvents.VALNORO_EVENT_ANNOTATION_SYNC, bundle);
    }

    @Override
    public String getTaskKey() {
        // TaskCollsionHandler keys its monitors by this value, so tasks for the same document
        // share a key.
        return mDocumentGuid;
    }

    /**
     * Nothing is restored here and getTaskStateForStorage returns null, so the task keeps no state
     * beyond its constructor arguments.
     */
    @Override
    public void init(Context context, List<String> taskState, String taskKey) {
    }

    @Override
    public List<String> getTaskStateForStorage() {
        return null;
    }

    @Override
    public String getNotificationTitle(Context context) {
        return null;
    }

    @Override
    public String getNotificationLabel(Context context) {
        return null;
    }

    /**
     * Returns the latest lastModificationDate string found in the text, or null if none parses.
     * Each pass cuts the text just after the next "lastModificationDate":" marker and takes
     * everything up to the following quote as the date. It keeps that date if it is later than the
     * best so far and skips dates that fail to parse. Example: values A then B, with B after A,
     * return B; if A equals B the first is kept, since after is strict.
     */
    private String GetLatestAnnotationUpdate(String fileOnlineUpdate) {
        String latestUpdate = null;
        Date latestUpdateDate = null;
        while(true) {
            int startIndex = fileOnlineUpdate.indexOf("\"lastModificationDate\":\"");
            if(startIndex==-1)
                break;
            fileOnlineUpdate = fileOnlineUpdate.substring(startIndex+"\"lastModificationDate\":\"".length());
            int endIndex = fileOnlineUpdate.indexOf("\"");
            String updateDateString = fileOnlineUpdate.substring(0, endIndex);
            try {
                Date updateDate = ValnoroSDKUtils.getDateFromString(updateDateString);

                if (latestUpdateDate == null || updateDate.after(latestUpdateDate)) {
                    latestUpdate = updateDateString;
                    latestUpdateDate = updateDate;
                }
            }catch (Exception e){}
        }
        return latestUpdate;
    }
}
