/*
 * Runs a single pass of annotation uploads, one document GUID at a time, through one shared
 * instance per process. The caller gets the instance and may register a refresh listener. It may
 * also push GUIDs to the front with setProvisionForGuid. start then blocks the calling thread
 * until the network and the server are reachable. Next it fills the queue from
 * DocumentAnnotationsDataHelper, uploads each GUID with AnnotationSyncTask, and ends by calling
 * stop. stop discards the instance and its queue, so the next getAnnotationSyncManager call builds
 * a new one. waitForSync lets another thread block until the upload loop has finished.
 */
package com.valnoro.android.pdf.viewer.v2.Annotation;

import android.accounts.Account;
import android.content.Context;

import com.valnoro.android.WDLog;
import com.valnoro.android.activity.ContentRefreshListener;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxtask.AnnotationSyncTask;

import java.util.ArrayList;

public class AnnotationSyncManager {

    /**
     * Shared instance. stop clears it, so the next getAnnotationSyncManager call creates a new one
     * with that call's arguments.
     */
    private static AnnotationSyncManager mAnnotationSyncManager;
    /**
     * Poll interval in milliseconds used by start while it waits for connectivity: 5 × 1000 = 5
     * seconds.
     */
    private static final Integer SLEEP_TIME_UNTIL_SYNC_ANNOTATIONS = 5 * 1000;

    /**
     * Pending GUIDs, head first. startUploadTask and setProvisionForGuid guard it with its own
     * monitor, and stop sets it to null.
     */
    private ArrayList<String> mDocumentGuidList = new ArrayList<>();
    private boolean mIsRunning;
    private AnnotationSyncTask mAnnotationSyncTask;

    private Account mAccount;
    private Context mContext;
    private ContentRefreshListener mContentRefreshListener;

    private AnnotationSyncManager(Context context, Account account){
        mContext = context;
        mAccount = account;
    }

    /**
     * Only the first call's context and account are kept. Later calls get the same instance and
     * their arguments are ignored until stop clears it.
     */
    public static AnnotationSyncManager getAnnotationSyncManager(Context context, Account account) {
        synchronized (AnnotationSyncManager.class) {
            if (mAnnotationSyncManager == null){
                mAnnotationSyncManager = new AnnotationSyncManager(context, account);
            }
            return mAnnotationSyncManager;
        }
    }

    public boolean isTaskExecuting(){
        return mIsRunning;
    }

    /**
     * Besides ending the upload loop, nulling the queue makes setProvisionForGuid return false
     * from then on.
     */
    public void stop(){
        mIsRunning = false;
        if (mAnnotationSyncTask != null){
            mAnnotationSyncTask.cancel();
        }
        mAnnotationSyncManager = null;
        mDocumentGuidList = null;
    }

    public void start(){

        // Blocks the calling thread and checks every 5 seconds until both checks pass. An
        // interrupt is only logged and the waiting goes on.
        while (!NetworkHelper.isDataNetworkAvailable(mContext) ||
                !NetworkHelper.isServerReachable(mContext)) {
            try {
                Thread.sleep(SLEEP_TIME_UNTIL_SYNC_ANNOTATIONS);
            } catch (InterruptedException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        mIsRunning = true;
        if (mContext != null && mAccount != null) {
            // Server properties for the account's server are loaded over https before any upload
            // task runs.
            String server = "https://" + ValnoRoAccountManager.getServerFromAccountName(mContext, mAccount.name);
            ServerDependentValues.loadServerProperties(mContext, mAccount, server, false, null, null);
        }

        loadGuidsToList(mContext);

        if (mDocumentGuidList != null && !mDocumentGuidList.isEmpty()) {
            startUploadTask();
        }

        // Always reached, so each instance performs exactly one pass and is then discarded.
        stop();
    }

    private void startUploadTask() {

        ResultCode resultCode;
        // The local reference keeps the loop on the same list even after stop nulls the field; the
        // cleared mIsRunning flag then ends the loop.
        ArrayList<String> guidList = mDocumentGuidList;
        while (mIsRunning && guidList != null) {

            String documentGuid;
            // Taking the head under the list's lock pairs with setProvisionForGuid, so a GUID
            // moved to the front is uploaded next.
            synchronized (guidList) {
                documentGuid = guidList.isEmpty() ? null : guidList.remove(0);
            }
            if (documentGuid == null) {
                break;
            }

            mAnnotationSyncTask = new AnnotationSyncTask(mAccount, documentGuid);
            resultCode = mAnnotationSyncTask.execute(mContext, null);
            // Account, credential, OAuth grant and network failures end the pass. Any other result
            // moves on to the next GUID.
            if (ResultCode.ACCOUNT_ERROR.equals(resultCode) ||
                    ResultCode.CREDS_ERROR.equals(resultCode)){
                stop();
            }
            else if (ResultCode.INVALID_OAUTH_GRANT.equals(resultCode) ||
                     ResultCode.NETWORK_ERROR.equals(resultCode)){
                    stop();
            }

        }

        try {
            if (mContentRefreshListener != null){
                mContentRefreshListener.OnAsyncRefresh();
            }
        }
        catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }
        // Clearing the task and notifying under this object's monitor wakes the threads blocked in
        // waitForSync.
        synchronized (this) {
            mAnnotationSyncTask = null;
            notifyAll();
        }
    }


    private void loadGuidsToList(Context context){

        try {
            ArrayList<String> list = DocumentAnnotationsDataHelper.getDocumentGuidList(mContext);

            if (mDocumentGuidList == null) {
                mDocumentGuidList = new ArrayList<>();
            }

            if (list == null || list.isEmpty()) {
                return;
            }

            // Only the queue's head is checked for a duplicate. Example: the queue is already [B]
            // from setProvisionForGuid and the stored list is [A, B, C]. B is dropped from the
            // stored list once, and the queue becomes [B, A, C].
            if (mDocumentGuidList.isEmpty()) {
                mDocumentGuidList.addAll(list);
            } else {
                if(list.contains(mDocumentGuidList.get(0))){
                    list.remove(mDocumentGuidList.get(0));
                }
                mDocumentGuidList.addAll(list);
            }
        }
        catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Moves or inserts the GUID at the front; for example, [A, B, C] with C gives [C, A, B].
     * Returns false once stop has discarded the queue.
     */
    public boolean setProvisionForGuid(String documentGuid){

        if (mDocumentGuidList != null){
            synchronized (mDocumentGuidList) {
                if (mDocumentGuidList.contains(documentGuid)) {
                    mDocumentGuidList.remove(documentGuid);
                    mDocumentGuidList.add(0, documentGuid);
                } else {
                    mDocumentGuidList.add(0, documentGuid);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Waits until the running pass has ended; startUploadTask wakes it.
     */
    public synchronized void waitForSync(){
        // Returns at once if no pass has set a task yet, and an interrupt ends the wait early.
        while (mAnnotationSyncTask != null){
            try {
                wait();
            } catch (InterruptedException e) {
                WDLog.getLog().printStackTrace(e);
                return;
            }
        }
    }

    public void setRefreshListener(ContentRefreshListener refreshListener) {
        mContentRefreshListener = refreshListener;
    }
}
