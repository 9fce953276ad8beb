/*
 * Queues a logging request to the server as a task that can be stored and rebuilt later. The
 * request constructor keeps the API type, a task key made of the type plus the resource path, and,
 * for document log actions, the document GUID. getTaskStateForStorage writes these to a string
 * list, and init reads them back in the same order. execute sends a log action only for
 * LOG_DOCUMENT_ACTION, which also shows a status notification, and for LOG_OPEN_WITH_ACTION; any
 * other type returns SUCCESS without a request.
 */
package com.valnoro.android.watchdoxtask;

import android.accounts.Account;
import android.app.Notification;
import android.content.Context;

import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.executor.ValnoRoAPIManager;
import com.valnoro.android.model.CreateActivityLogRecord;
import com.valnoro.android.sdk.R;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.ValnoRoAPIType;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;

import java.util.ArrayList;
import java.util.List;

public class ServerRequestTask extends BaseValnoRoTask {

    private ValnoRoAPIType mAPIType;
    /**
     * Request parameters; for the two log types, index 0 holds the document GUID that execute
     * reads.
     */
    private final  List<String> mAPIParams = new ArrayList<String>();

    private String mTaskKey;

    /**
     * Empty task that init fills from stored state.
     */
    public ServerRequestTask(Account account) {
        super(new ValnoRoAPIManager(), account);
    }

    public <T> ServerRequestTask(Account account, Request<T> request) {
        super(new ValnoRoAPIManager(), account);

        mAPIType = request.getAPIType();

        // Example: a LOG_DOCUMENT_ACTION request with resource path P gets the key
        // "LOG_DOCUMENT_ACTION_P".
        mTaskKey = mAPIType + "_" + request.getResourcePath();
        // Log actions keep the document GUID as their parameter:
        if (mAPIType == ValnoRoAPIType.LOG_DOCUMENT_ACTION || mAPIType == ValnoRoAPIType.LOG_OPEN_WITH_ACTION) {
            mAPIParams.add(APIRequestFactory.getGUIDFromLogDocumentOpenedAction((Request<String>) request));
        }
    }

    @Override
    public ResultCode execute(Context context, Notification notification) {
        ResultCode retRes = ResultCode.SUCCESS;
        if (mAPIType == ValnoRoAPIType.LOG_DOCUMENT_ACTION) {
            NotificationUtils.notifyStatus(context, getNotificationTitle(context), getNotificationLabel(context), -1, NotificationUtils.NOTIFICATION_DOCUMENT_DOWNLOAD_ID, notification);
            retRes = getResultCodeforLogDocument(context, mAPIParams.get(0), mAPIType);
        } else if (mAPIType == ValnoRoAPIType.LOG_OPEN_WITH_ACTION ) {
            retRes = getResultCodeforLogDocument(context, mAPIParams.get(0), mAPIType);
        }
        return retRes;
    }

    /* Logs a document action: LOG_OPEN_WITH_ACTION is logged as opened in an external app,
    any other type as a view.
    */
    private ResultCode getResultCodeforLogDocument(Context context, String folderGuid, ValnoRoAPIType type) {
        CreateActivityLogRecord.LogActionType actionType = CreateActivityLogRecord.LogActionType.VIEW;
        if (type == ValnoRoAPIType.LOG_OPEN_WITH_ACTION) {
            actionType = CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP;
        }
        // The log request is sent for the currently active account from ValnoRoAccountManager,
        // through the web executor.
        Account account = ValnoRoAccountManager.getActiveAccount(context);
        Request<String> request = APIRequestFactory.newLogDocumentAction(
                account, folderGuid, actionType);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        return mAPIManager.executeRequest(context, request, account).getResultCode();
    }

    @Override
    public String getTaskKey() {
        return mTaskKey;
    }

    @Override
    public void init(Context context, List<String> taskState, String taskKey) {
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        ParameterVerifier.verifyNotNull(taskState, "TaskState cannot be null");
        ParameterVerifier.verifyNotNull(taskState.size() > 3, "TaskState cannot be empty and should have fields related to request");
        // Stored state layout: index 0 is the enum name, index 1 the task key, and the rest the
        // parameters in order. The name must match a ValnoRoAPIType constant, or Enum.valueOf
        // throws IllegalArgumentException. Parameters are appended, so this expects an instance
        // whose list is still empty.
        mAPIType = Enum.valueOf(ValnoRoAPIType.class, taskState.get(0));
        mTaskKey = taskState.get(1);
        for (int i = 2; i < taskState.size(); i++) {
            mAPIParams.add(taskState.get(i));
        }
    }

    @Override
    public List<String> getTaskStateForStorage() {
        List<String> list = new ArrayList<String>();
        // Writes the layout that init reads back; mAPIType must be set, or name() throws a
        // NullPointerException.
        list.add(mAPIType.name());
        list.add(mTaskKey);
        for (String string : mAPIParams) {
            list.add(string);
        }
        return list;
    }

    @Override
    public String getNotificationTitle(Context context) {
        return context.getString(R.string.log_offline_transations);
    }

    @Override
    public String getNotificationLabel(Context context) {
        return "";
    }
}
