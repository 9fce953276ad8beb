/*
 * Uploads one local file to the server as a Runnable and reports its progress and status to an
 * UploadManager. run opens the file, decrypting it for the encrypted targets, and sends it in
 * chunks as multipart requests. It then marks the upload complete and submits the content as a new
 * document, a send, a new version or a transient folder version. The manager's pause and cancel
 * state is polled throughout, and GUID changes and progress are pushed back to it. Failures go
 * through handleFailures, which shows a notification and sets shouldRetry; the manager can then
 * call createTaskForRetry to build a follow-up task with the attempt count raised by one. When the
 * server holds a newer version, or another user holds a lock, the file is submitted under a
 * conflicted name or a conflict notification is shown.
 */
package com.valnoro.android.upload;

import android.accounts.Account;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.AfterUploadActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.ErrorDetail;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.security.SecurityUtils;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.service.download.BackgroundUpdateProgress;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CipherInputStream;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ProgressReportingInputStream;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapi.utils.CacheStorageUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DocumentChunkJson;
import com.valnoro.api.sdk.json.DocumentChunksJson;
import com.valnoro.api.sdk.json.DocumentCurrentVersionJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.SendEmailBulkJson;
import com.valnoro.api.sdk.json.SubmitConflictedVdrJson;
import com.valnoro.api.sdk.json.SubmitDocumentSdsJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitIfNewJson;
import com.valnoro.api.sdk.json.SubmitTransientVersionVdrJson;
import com.valnoro.api.sdk.json.SubmitVersionSdsJson;
import com.valnoro.api.sdk.json.SubmitVersionVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.GDUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * One task covers a single file. startingActivity supplies the Context for notifications, toasts,
 * intents and API managers, and uploadManager is the shared coordinator whose state and
 * notification methods the task calls from the worker thread. The enum values and the getters
 * below are how the manager learns the outcome once run returns.
 */
public class UploadTask implements Runnable, Serializable {

    private static final long serialVersionUID = 4368480162181169996L;
    private static final Class TAG = UploadTask.class;

    /**
     * Status shown by the manager's notification. setTaskStatus refreshes that notification only
     * when the value actually changes, and getValue exposes the numeric code given to each
     * constant.
     */
    enum TaskStatus {
        UPLOADING(0),
        WAIT_FOR_WIFI(1),
        WAIT_FOR_CONNECTION(2),
        DONE(4);

        private int value;

        TaskStatus(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Has two uses. run waits out a pause of up to WAIT_TIME_AFTER_MAX_UPLOAD_ATTEMPTS once the
     * attempt number exceeds this value. The chunk loop also gives up after this many consecutive
     * failed tries of the same chunk.
     */
    private static final int MAX_UPLOADS_FOR_IMMEDIATE_RETRY = 5;
    /**
     * Caps the completion and submit loops inside one run. handleFailures also uses it to stop
     * scheduling retries once attempt + 1 would exceed it.
     */
    protected static final int MAX_UPLOADS_FOR_TOTAL_RETRY = 15;

    /**
     * Chunk size for files of ten times this size or more. Smaller files use
     * MAX_UPLOAD_PER_CHUNK_SMALL_FILES; for example, a 4 MB file goes up in 200 KiB chunks and a
     * 40 MB file in 1 MiB chunks.
     */
    private static final int MAX_UPLOAD_PER_CHUNK = 1024 * 1024;
    private static final int MAX_UPLOAD_PER_CHUNK_SMALL_FILES = 200 * 1024;

    private static final int WAIT_TIME_AFTER_MAX_UPLOAD_ATTEMPTS = 60 * 1000;  //  60 seconds
    private static final int TIME_TO_WAIT_FOR_CONNECTION = 1000;
    private static final int TIME_TO_WAIT_WHILE_PAUSED = 1000;

    /**
     * Passed to SecurityUtils.createDTGDecryptCipher when the target is encrypted. It is copied
     * into retry tasks unchanged.
     */
    private String key;
    /**
     * Length of the source file read once in the constructor. For encrypted targets this is the
     * length of the stored ciphertext; it drives the chunk-size choice and the percentage shown.
     */
    private Long totalBytes;
    /**
     * Running total added to by updateProgress and compared against totalBytes for the percentage.
     */
    private Long bytesUploaded = 0l;

    private FolderOrDocument document;
    /**
     * GUID the chunks are uploaded under and later completed and submitted as content. New files
     * reuse the document GUID; updates of existing files get a freshly generated one so the new
     * version has its own content.
     */
    private String fileToUploadGuid;
    private String fileLocation;
    private Activity startingActivity;

    /**
     * Holds the server GUID that replaced a placeholder "wd-" GUID, so the manager can look the
     * task up under its new id.
     */
    private String mNewTaskId;
    /**
     * Set when another user holds the lock on the server document, or when a submit fails with
     * DOCUMENT_IS_LOCKED. The file then goes up as a new document under a conflicted name and a
     * toast is shown.
     */
    private boolean mOriginalFileLocked;

    private UploadManager uploadManager;

    /**
     * Shared by the completion loop and the submit loop, and reset to zero between them. The
     * submit loop sets it past the maximum to end itself after a pass without exceptions.
     */
    private int submitAttempt = 0;
    /**
     * Byte offset sent as the "start" field of each chunk. It is advanced after each accepted
     * chunk, and moved forward to the end of the last chunk stored on the server after a network
     * error.
     */
    private long currentUploadPosition = 0;

    /**
     * Written by cancelUpload from another thread and polled by run between steps, hence volatile.
     */
    private volatile boolean uploadCancelled;
    /**
     * Lets waitForConnection ignore the restriction on data transfer and only wait for server
     * reachability. createTaskForRetry carries it over.
     */
    private boolean uploadForced;

    /**
     * Attempt number for this task. createTaskForRetry adds one, and handleFailures subtracts one
     * for an unreachable server or a retriable unexpected error, so those failures do not use up
     * the retry budget.
     */
    private Integer attempt;
    private UploadManager.UploadTarget uploadTarget;

    private TaskStatus taskStatus = TaskStatus.UPLOADING;
    private boolean taskSuccess = false;
    /**
     * Read by the manager through getShouldRetry. Only handleFailures sets it true, and it does so
     * only while the attempt budget remains.
     */
    private boolean shouldRetry = false;
    /**
     * Time of the last failed attempt. A retry task gets it through setLastAttemptTime and uses it
     * to shorten its back-off wait.
     */
    private Date lastAttemptTime = null;
    /**
     * Request body for the send path of exchange uploads. When it is null,
     * submitNewDocumentForSend returns null and the submit counts as unsuccessful.
     */
    private SubmitDocumentSdsJson sendJson;

    /**
     * Requests deletion of the source file after a successful upload. The file is only deleted
     * when its path contains the app's package name.
     */
    private boolean afterUploadDeleteSourceFile;
    /**
     * Once true, uploadChunk returns an empty response without contacting the server. The flag is
     * derived from the last chunk response after completion and passed into retry tasks, so a
     * retry after a failed submit does not resend the data.
     */
    private boolean uploadedSuccessfully;

    /**
     * Shared by every task of one multi-file pack and synchronised on. Each task adds its content
     * GUID, and only the task that completes the pack goes on to submit the whole set.
     */
    private UploadManager.FilePackInfo mFilePackInfo;

    /**
     * True when the room is null or "0". Exchange uploads use the room-less endpoints and the send
     * and version-submit calls.
     */
    private boolean isExchange = false;

    private boolean isCmisDoc;
    private boolean notifyRecipients;
    private String notifySubject;
    private String notifyMessage;

    public UploadTask(FolderOrDocument document, String fileLocation, Activity context, String key, UploadManager uploadManager, Integer attempt, UploadManager.UploadTarget uploadTarget, boolean afterUploadDeleteSourceFile, SubmitDocumentSdsJson sendJson, boolean uploadedSuccessfully, boolean notifyRecipients, String notifySubject, String notifyMessage, UploadManager.FilePackInfo filePackInfo) {
        this.document = document;
        this.fileLocation = fileLocation;
        this.startingActivity = context;
        this.mFilePackInfo = filePackInfo;
        if (fileLocation.startsWith("gd://")) {
            this.totalBytes = new File(fileLocation.substring("gd://".length())).length();
        } else {
            this.totalBytes = new java.io.File(fileLocation).length();
        }
        this.key = key;
        this.uploadManager = uploadManager;
        this.attempt = attempt;
        this.uploadTarget = uploadTarget;
        this.afterUploadDeleteSourceFile = afterUploadDeleteSourceFile;
        this.sendJson = sendJson;
        this.uploadedSuccessfully = uploadedSuccessfully;
        this.isCmisDoc = ValnoroSdkCmis.isWorkspaceCmis(document.getRoom());
        this.notifyRecipients = notifyRecipients;
        this.notifySubject = notifySubject;
        this.notifyMessage = notifyMessage;
        boolean isRoomExchange = (document.getRoom() == null || document.getRoom().equals("0"));
        this.isExchange = isRoomExchange;
    }

    /**
     * Becomes true once run has replaced the progress notification with a conflict notification
     * for this file.
     */
    public boolean hasConflictedNotification() {
        return hasConflictedNotification;
    }

    public void setConflictedNotification(boolean conflictedNotification) {
        hasConflictedNotification = conflictedNotification;
    }

    private boolean hasConflictedNotification = false;

    /**
     * Copies the constructor inputs into a new task with attempt raised by one and keeps
     * lastAttemptTime so the new run can wait out the rest of the back-off. The new task starts
     * again at offset 0 with no bytes counted and re-reads the file size. uploadedSuccessfully is
     * passed on, so a task whose data already reached the server skips the chunk requests.
     */
    UploadTask createTaskForRetry() {
        UploadTask uploadTask = new UploadTask(document, fileLocation, startingActivity, key, uploadManager, attempt + 1, uploadTarget, afterUploadDeleteSourceFile, sendJson, uploadedSuccessfully, notifyRecipients, notifySubject, notifyMessage, mFilePackInfo);
        uploadTask.setLastAttemptTime(lastAttemptTime);
        if (uploadForced) {
            uploadTask.forceUpload();
        }
        return uploadTask;
    }

    @Override
    public void run() {
        // Clears any failure notification left by a previous attempt for this document before
        // starting again.
        removeNotificationForFile();
        uploadManager.updateNotification();
        // Blocks until the server is reachable and transfer is allowed, unless the manager is not
        // ACTIVE or the task is cancelled.
        waitForConnection();

        // Back-off for late attempts: the task sleeps for whatever remains of 60 seconds since the
        // last failure. For example, with attempt 6 and a failure 20 seconds ago it sleeps 40
        // seconds; with no recorded time the elapsed value is 0 and it sleeps the full minute;
        // after more than 60 seconds it does not sleep. An interrupt just ends the sleep early.
        if (attempt > MAX_UPLOADS_FOR_IMMEDIATE_RETRY) {
            long lastAttemptToRetryTimeInMillis = lastAttemptTime == null ? 0 : (new Date().getTime() - lastAttemptTime.getTime());
            if (lastAttemptToRetryTimeInMillis <= WAIT_TIME_AFTER_MAX_UPLOAD_ATTEMPTS) {
                try {
                    debugMessage(true, document.getGuid() + "; wait before retry");
                    Thread.sleep(WAIT_TIME_AFTER_MAX_UPLOAD_ATTEMPTS - lastAttemptToRetryTimeInMillis);
                } catch (InterruptedException e) {
                }
            }
        }

        // Checked again after the possible long wait, before any server call or file access.
        if (isUploadCancelled()) {
            setTaskStatus(TaskStatus.DONE);
            return;
        }

        InputStream fileToUploadInputStream = null;
        try {
            final Context context = startingActivity.getApplicationContext();
            final Account activeAccount = ValnoRoAccountManager.getActiveAccount(context);

            String fileDisplayName = document.getFilename();
            // Name sent as the multipart file name. It falls back to the display name when the
            // last path segment is empty or has no dot after its first character, so
            // "/cache/upload" and "/cache/.tmp" both use the display name while
            // "/cache/report.pdf" keeps "report.pdf".
            String fileNameFromLocation = fileLocation.substring(fileLocation.lastIndexOf("/") + 1);
            if (fileNameFromLocation == null || fileNameFromLocation.length() <= 0 || fileNameFromLocation.indexOf(".") <= 0) {
                fileNameFromLocation = fileDisplayName;
            }
            // A "wd-" prefix marks a placeholder GUID. It is swapped for one generated by the
            // server, and the manager is told about the change before any content is sent.
            if (document.getGuid().startsWith("wd-")) {
                String fileGuid = createNewGuid(context, document.getRoom());
                setDocumentGuid(fileGuid);
                mNewTaskId = fileGuid;
            }
            if (isUploadNewFile()) {
                fileToUploadGuid = document.getGuid();
            } else {
                fileToUploadGuid = createNewGuid(context, document.getRoom());
            }
            String folderOrDocumentGuid = document.getGuid();
            // For CMIS workspaces the folder path is prefixed with the workspace's external id
            // when it lacks it, and unless IManageUtil reports the room, a transient GUID derived
            // from that path becomes the GUID used for the document lookups and conflict handling
            // that follow.
            if (isCmisDoc) {
                String folderPath = document.getFullPath();
                if (!folderPath.startsWith(ValnoroSdkCmis.getWorkspace(document.getRoom()).getExternalIdentifier().getExternalId())) {
                    folderPath = ValnoroSdkCmis.getWorkspace(document.getRoom()).getExternalIdentifier().getExternalId() + folderPath;
                }
                if (!IManageUtil.isImanage(document.getRoom())) {
                    folderOrDocumentGuid = ValnoroSdkCmis.getTransientGuid(folderPath, ValnoroSdkCmis.getWorkspaceCmisGuid(document.getRoom()));
                }
            }
            // Encrypted targets are decrypted on the fly with a cipher built from key. The app's
            // own CipherInputStream is used up to Android 6.0 (API 23), and
            // javax.crypto.CipherInputStream above that.
            if (!isUploadEncryptedFile()) {
                fileToUploadInputStream = getInputStreamForFileToUpload();
            } else {
                InputStream cipherInputSteam = getInputStreamForFileToUpload();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    fileToUploadInputStream = new CipherInputStream(cipherInputSteam, SecurityUtils.createDTGDecryptCipher(key));
                } else {
                    fileToUploadInputStream = new javax.crypto.CipherInputStream(cipherInputSteam, SecurityUtils.createDTGDecryptCipher(key));
                }
            }

            // Keeps the last chunk response. If the first read hits end of file, as for an empty
            // source, the loop ends with this initial response still in place.
            Response<String> uploadChunksResult = new Response<String>(null);

            int nBytesRead = 0;

            byte[] uploadBytes = null;
            // Counts consecutive tries of the current chunk. At zero a fresh chunk is read from
            // the stream; above zero the same uploadBytes are sent again.
            int nChunkTries = 0;

            // A fresh task starts at offset 0, so this adds nothing and only refreshes the
            // notification.
            updateProgress(currentUploadPosition);

            while (nBytesRead >= 0) {
                // While the manager is paused the task polls once per second; cancelling ends the
                // wait.
                while (uploadManager.getUploadState() == UploadManager.UploadState.PAUSED && !isUploadCancelled()) {
                    debugMessage(false, document.getGuid() + "; wait for paused");
                    try {
                        Thread.sleep(TIME_TO_WAIT_WHILE_PAUSED);
                    } catch (InterruptedException e) {
                    }
                }
                // Cancellation is checked both before and after waiting for a connection, since
                // either wait can be long. The helper closes the stream and removes the temporary
                // encrypted copy.
                if (cleanUpIfCancelled(fileToUploadInputStream)) {
                    setTaskStatus(TaskStatus.DONE);
                    return;
                }
                WDLog.getLog().error(UploadTask.class, "---- 111111 bytesRead: " + nBytesRead);
                waitForConnection();
                WDLog.getLog().error(UploadTask.class, "---- 2222");
                if (cleanUpIfCancelled(fileToUploadInputStream)) {
                    setTaskStatus(TaskStatus.DONE);
                    return;
                }
                int maxBytes = MAX_UPLOAD_PER_CHUNK;
                int maxBytesForChunksRetry = MAX_UPLOAD_PER_CHUNK_SMALL_FILES;
                if (nChunkTries == 0) {
                    WDLog.getLog().error(UploadTask.class, "---- nChunkTries " + nChunkTries);
                    // The chunk size is recomputed for every chunk from the total size, so all
                    // chunks of one file use the same buffer length.
                    uploadBytes = new byte[totalBytes < 10 * maxBytes ? maxBytesForChunksRetry : maxBytes];
                    nBytesRead = fileToUploadInputStream.read(uploadBytes);
                    WDLog.getLog().error(UploadTask.class, "---- bytesRead " + nBytesRead);
                    // A cipher stream can return a short read before the end of the data. The loop
                    // keeps reading into the buffer and appending the bytes read until the chunk
                    // reaches at least the chunk size or a read returns nothing. For example, a
                    // first read of 16 KiB into a 200 KiB buffer is followed by further reads
                    // until the 200 KiB threshold is passed.
                    if ((fileToUploadInputStream instanceof javax.crypto.CipherInputStream || fileToUploadInputStream instanceof CipherInputStream)
                            && (nBytesRead < uploadBytes.length && nBytesRead > 0)) {
                        byte[] bufFiller;
                        byte[] subarray = ArrayUtils.subarray(uploadBytes, 0, nBytesRead);
                        bufFiller = uploadBytes;
                        int nAdditionalBytes = fileToUploadInputStream.read(bufFiller);
                        while (subarray.length < (totalBytes < 10 * maxBytes ? maxBytesForChunksRetry : maxBytes) && nAdditionalBytes > 0) {
                            subarray = ArrayUtils.addAll(subarray, ArrayUtils.subarray(bufFiller, 0, nAdditionalBytes));
                            if (subarray.length < (totalBytes < 10 * maxBytes ? maxBytesForChunksRetry : maxBytes)) {
                                nAdditionalBytes = fileToUploadInputStream.read(bufFiller);
                            }
                        }
                        uploadBytes = subarray;
                        nBytesRead = uploadBytes.length;
                    }
                    WDLog.getLog().error(UploadTask.class, "---- bytesRead3 " + nBytesRead);
                    // seems that we reached EOF now.
                    if (nBytesRead <= 0) {
                        // A read of zero bytes also ends the loop here, the same as end of stream.
                        break;
                    }
                    // make sure we have exact array size
                    else if (nBytesRead != uploadBytes.length) {
                        // Trims the buffer to the bytes actually read, so that the last, shorter
                        // chunk does not carry leftover bytes from the previous chunk.
                        byte[] aBuff = new byte[nBytesRead];
                        System.arraycopy(uploadBytes, 0, aBuff, 0, nBytesRead);
                        uploadBytes = aBuff;
                    }
                }
                WDLog.getLog().error(UploadTask.class, "---- bytesRead ended " );
                // Sends the current chunk at currentUploadPosition. On a resend with nChunkTries
                // above zero, the same bytes go to the same offset.
                uploadChunksResult = uploadChunk(context, activeAccount, fileDisplayName, fileNameFromLocation, new ByteArrayInputStream(uploadBytes), currentUploadPosition);
                // Only the first server error message is examined. UNEXPECTED_ERROR is treated as
                // if the chunk had been accepted: the offset advances and the next chunk is read,
                // except when the display name contains an emoji, in which case the task fails
                // without a retry. INVALID_PARAMETER fails the task at once.
                if (uploadChunksResult != null && uploadChunksResult.getErrorMessage() != null && uploadChunksResult.getErrorMessage().getMessages() != null && !uploadChunksResult.getErrorMessage().getMessages().isEmpty()) {
                    ErrorDetail errorDetail = uploadChunksResult.getErrorMessage().getMessages().get(0);
                    ValnoroSDKException exception2 = new ValnoroSDKException(errorDetail.getAction(), errorDetail.getText(), errorDetail.getCode());
                    if (exception2.getErrorCode() == ErrorCodes.UNEXPECTED_ERROR) {
                        if (ValnoroUtils.containsEmoji(fileDisplayName)) {
                            handleFailures(exception2);
                            shouldRetry = false;
                            return;
                        }
                        updateProgress(nBytesRead);
                        currentUploadPosition += nBytesRead;
                        nChunkTries = 0;
                        continue;
                    } else if (exception2.getErrorCode() == ErrorCodes.INVALID_PARAMETER) {
                        handleFailures(exception2);
                        return;
                    }
                }
                // The counter is raised on every try and reset to zero only when the chunk is
                // accepted, so repeated non-network errors on one chunk build up towards the
                // limit.
                nChunkTries++;
                if (uploadChunksResult.getErrorMessage() == null && uploadChunksResult.getResultCode() == ResultCode.SUCCESS) {
                    updateProgress(nBytesRead);
                    currentUploadPosition += nBytesRead;
                    nChunkTries = 0;
                } else if (uploadChunksResult.getResultCode() == ResultCode.NETWORK_ERROR) {
                    // After a network error the task waits for a connection and then asks the
                    // server which chunks it already holds, before sending anything again.
                    waitForConnection();
                    // continue from the end of the last chunk already stored on the server
                    while (true) {
                        try {
                            // The resume offset is the end of the last stored chunk: a last chunk
                            // at start 1048576 with size 1048576 gives 2097152. The offset only
                            // moves forward, and moving it resets the try count so the next pass
                            // reads new data. Communication errors retry this query after waiting;
                            // any other SDK error goes to the outer catch.
                            DocumentChunksJson documentChunksOnServer = ValnoRoComponentManager.getValnoRoApiManager(startingActivity, activeAccount).getWebOnlyApiClient().getDocumentChunksStatus(fileToUploadGuid);
                            if (documentChunksOnServer != null && documentChunksOnServer.getChunks() != null && !documentChunksOnServer.getChunks().isEmpty()) {
                                DocumentChunkJson lastChunk = documentChunksOnServer.getChunks().get(documentChunksOnServer.getChunks().size() - 1);
                                long startPositionOnServer = lastChunk.getStart() + lastChunk.getSize();
                                if (currentUploadPosition < startPositionOnServer) {
                                    currentUploadPosition = startPositionOnServer;
                                    nChunkTries = 0;
                                }
                            }
                            break;
                        } catch (ValnoroSDKException e) {
                            if (e.getErrorCode() != ErrorCodes.NEW_API_COMMUNICATION_ERROR) {
                                throw e;
                            }
                            waitForConnection();
                        }
                    }
                }
                try {
                    // When there is no error message this lookup throws and the exception is
                    // ignored. Ownership, missing room and missing folder errors force the try
                    // count to the limit so that the loop stops at once.
                    int apiErrorCode = uploadChunksResult.getErrorMessage().getMessages().get(0).getCode();
                    WDLog.getLog().debug(TAG, "uploadChunk error: " + apiErrorCode);
                    if (apiErrorCode == ErrorCodes.USER_NOT_OWNER || apiErrorCode == ErrorCodes.ROOM_NOT_FOUND || apiErrorCode == ErrorCodes.FOLDER_NOT_FOUND)
                        nChunkTries = MAX_UPLOADS_FOR_IMMEDIATE_RETRY;
                } catch (Exception e) {
                }

                // Stops after the fifth consecutive failed try of the same chunk; the error left
                // in uploadChunksResult then decides the outcome below.
                if (nChunkTries == MAX_UPLOADS_FOR_IMMEDIATE_RETRY)
                    break;
            }

            fileToUploadInputStream.close();

            boolean existingDocumentConflict = false;
            // Completion and submission run only when the last chunk response carries no error
            // message. Otherwise the failure branch further down reports that error.
            if (uploadChunksResult.getErrorMessage() == null) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(startingActivity, activeAccount);

                // mark the upload as complete on the server
                BulkOperationResultJson bulkOperationJson = null;
                // Marks the upload complete on the server until it reports full success, for up to
                // MAX_UPLOADS_FOR_TOTAL_RETRY attempts or until cancellation. Communication errors
                // wait for a connection and retry without using up an attempt;
                // NEW_API_UNPERMITTED_USER fails the task; other SDK errors are logged and
                // counted.
                while (!(bulkOperationJson != null && bulkOperationJson.isFullSuccess())
                        && submitAttempt < MAX_UPLOADS_FOR_TOTAL_RETRY && !isUploadCancelled()) {
                    try {
                        if (isExchange) {
                            bulkOperationJson = valnoRoApiManager.getWebOnlyApiClient().documentUploadComplete(fileToUploadGuid);
                        } else {
                            bulkOperationJson = valnoRoApiManager.getWebOnlyApiClient().documentUploadComplete(fileToUploadGuid, document.getRoom());
                        }
                    } catch (ValnoroSDKCommunicationErrorException e) {
                        waitForConnection();
                        continue;
                    } catch (ValnoroSDKException e) {
                        if (e.getErrorCode() == ErrorCodes.NEW_API_UNPERMITTED_USER) {
                            handleFailures(e);
                            return;
                        }
                        debugMessage(false, document.getGuid() + "; submitAttempt: " + submitAttempt + "; error: " + e.getErrorCode());
                    }
                    submitAttempt++;
                }
                submitAttempt = 0;
                // The response text of the last chunk counts as success when, lower-cased, it
                // contains the target GUID or starts with "success". When uploadChunk skipped the
                // request, the result is null and the flag stays false.
                if (!uploadedSuccessfully) {
                    uploadedSuccessfully = (uploadChunksResult.getResult() != null &&
                            ((uploadChunksResult.getResult().toLowerCase().contains(folderOrDocumentGuid) ||
                                    uploadChunksResult.getResult().toLowerCase().startsWith("success"))));
                }
                // In a multi-file pack each task records its content GUID under the pack's lock.
                // Every task except the one that brings the count up to the pack total finishes
                // here as DONE with taskSuccess still false; for a pack of three, the third task
                // to arrive submits for all of them.
                if(mFilePackInfo != null) {
                    synchronized (mFilePackInfo) {
                        mFilePackInfo.getFileGuids().add(fileToUploadGuid);
                        if(mFilePackInfo.getPackTotalFiles() > mFilePackInfo.getFileGuids().size()) {
                            setTaskStatus(TaskStatus.DONE);
                            return;
                        }
                    }
                }
                // getDocInfo returns null on most errors; the lock check below is skipped in that
                // case.
                FolderOrDocument updatedDocument = null;
                if(!IManageUtil.isImanage(document.getRoom())) {
                    updatedDocument = getDocInfo(context, activeAccount, folderOrDocumentGuid);
                }
                if (updatedDocument != null) {
                    if(((WDFile) updatedDocument).getLockingUserAddress() != null) {
                        // The lock belongs to someone else when the lower-cased account name does
                        // not start with the lower-cased locking address. The upload then switches
                        // to the content GUID and a conflicted file name, and is submitted as a
                        // new document.
                        if (!activeAccount.name.toLowerCase().startsWith(((WDFile) updatedDocument).getLockingUserAddress().toLowerCase())) {
                            mOriginalFileLocked = true;
                            // the document is locked by another user, so the upload goes under a conflicted name
                            String uploadFileName = AfterUploadActivity.getConflictedName(startingActivity, activeAccount, fileDisplayName);
                            ((WDFile) document).getDocumentJson().setFilename(uploadFileName);
                            setDocumentGuid(fileToUploadGuid);
                        }
                    }
                }

                // Runs one submit pass unless a DOCUMENT_STILL_UPLOADING error asks for another.
                // Success, conflicts and most errors all leave the loop.
                while (submitAttempt < MAX_UPLOADS_FOR_TOTAL_RETRY && !isUploadCancelled()) {
                    try {
                        // New files and locked originals create a document. Exchange uploads go
                        // through the send request. Workspaces use submit-if-new, which either
                        // creates the document or reports an existing document of the same name,
                        // and the latter is flagged as a conflict.
                        if (isUploadNewFile() || mOriginalFileLocked) {
                            if (isExchange) {
                                taskSuccess = submitNewDocumentForSend() != null;
                                if (taskSuccess) {
                                    updatedDocument = getDocInfo(context, activeAccount, folderOrDocumentGuid);
                                    setDocument(updatedDocument);
                                }
                            } else {
                                SubmitIfNewJson submitIfNewResultJson = submitNewDocumentToWorkspace(null, null);
                                if (submitIfNewResultJson != null) {
                                    if (submitIfNewResultJson.getDocument() != null) {
                                        taskSuccess = (submitIfNewResultJson.getDocument().getGuid() != null);
                                        updatedDocument = getDocInfo(context, activeAccount, submitIfNewResultJson.getDocument().getGuid());
                                        setDocument(updatedDocument);
                                    } else if (submitIfNewResultJson.getExistingDocument() != null) {
                                        taskSuccess = true;
                                        existingDocumentConflict = true;
                                    }
                                }
                            }
                        } else {
                            // Up to five attempts are made to fetch the server copy. On success
                            // subAttempt is set to 11 to end the loop; when all five fail it ends
                            // at 5 and the local document stands in for the server copy.
                            int subAttempt = 0;
                            while (subAttempt < 5) {
                                subAttempt++;
                                try {
                                    updatedDocument = getDocInfo(context, activeAccount, folderOrDocumentGuid);
                                    if (updatedDocument != null) {
                                        subAttempt = 11;
                                    }
                                } catch (Exception e) {
                                    WDLog.getLog().printStackTrace(e);
                                }
                            }
                            if (subAttempt == 5) {
                                updatedDocument = document;
                            }
                            // A new version is submitted only when the server's current version
                            // matches the one this edit started from, or for CMIS documents, which
                            // skip the comparison. A different server version means someone else
                            // updated the file, which is reported as a conflict instead.
                            boolean sameVersionOnServer = !isCmisDoc && updatedDocument.getDocumentCurrentVersion().getCurrentVersionUuid().equals(document.getDocumentCurrentVersion().getCurrentVersionUuid());
                            if (isCmisDoc || sameVersionOnServer) {
                                taskSuccess = submitDocument(null) != null;
                                if (isCmisDoc) {
                                    getDocInfo(context, activeAccount, folderOrDocumentGuid);
                                }
                            } else {
                                // the server holds a newer version than the one this upload is based on
                                setDocument(updatedDocument);
                                taskSuccess = true;
                                existingDocumentConflict = true;
                            }
                        }
                        // Pushes the counter past the maximum so that a pass without exceptions
                        // ends the loop.
                        submitAttempt = MAX_UPLOADS_FOR_TOTAL_RETRY + 1;
                    } catch (ValnoroSDKException e) {
                        // This case does not increase submitAttempt, so the submit is tried again
                        // every 10 seconds until another outcome occurs or the upload is
                        // cancelled.
                        if (e.getErrorCode() == ErrorCodes.DOCUMENT_STILL_UPLOADING) {
                            debugMessage(true, document.getGuid() + "; wait for upload completion");
                            Thread.sleep(10000);
                        } else if (e.getErrorCode() == ErrorCodes.DOCUMENT_IS_LOCKED) {
                            // A lock reported by the server is handled like a conflict: the task
                            // counts as successful, and the conflicted-name path below runs.
                            taskSuccess = true;
                            mOriginalFileLocked = true;
                            submitAttempt = MAX_UPLOADS_FOR_TOTAL_RETRY + 1;
                            existingDocumentConflict = true;
                        } else {
                            // Any other SDK error ends the task through handleFailures, which
                            // decides about retrying.
                            handleFailures(e);
                            return;
                        }
                    }
                }
            }

            if (taskSuccess) {
                // Holds the choice already made for this document about name conflicts; NON means
                // no choice was made yet.
                FolderOrDocument.UploadConflictedDesision conflictDecision = document.getUploadConflictedDesision();
                if (!existingDocumentConflict) {
                    uploadManager.notifyActivityHandler();
                    // After a clean upload of a document kept in the local cache, a background
                    // refresh of its room, or of everything when there is no room, is started so
                    // the cached copy picks up the new content.
                    if (document.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
                        BackgroundUpdateManager backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(startingActivity, activeAccount, null);
                        if (document.getRoom() != null) {
                            backgroundUpdateManager.cacheNow(document.getRoom());
                        } else {
                            backgroundUpdateManager.cacheNow();
                        }
                    }
                } else if (conflictDecision == FolderOrDocument.UploadConflictedDesision.UPDATE_THE_FILE) {
                    // For the choice to update the file, submit-if-new is called again with
                    // forcing on. This submits the content as a new version of the existing
                    // document, whose details are then loaded.
                    if (uploadTarget != null && isUploadNewFile()) {
                        String existingDocumentGuid = submitNewDocumentToWorkspace(null, Boolean.TRUE).getExistingDocument().getDocumentGuid();
                        setDocument(getDocInfo(context, activeAccount, isCmisDoc ? document.getGuid() : existingDocumentGuid));
                    }
                } else if (conflictDecision == FolderOrDocument.UploadConflictedDesision.KEEP_BOATH || mOriginalFileLocked) {
                    // For the choice to keep both files, or when the original is locked, the
                    // content is submitted again as a new document under a conflicted name. Errors
                    // while loading the resulting document are printed and ignored.
                    String uploadFileName = AfterUploadActivity.getConflictedName(startingActivity, activeAccount, fileDisplayName);
                    if (uploadTarget != null && (isUploadNewFile() || mOriginalFileLocked)) {
                        if (mOriginalFileLocked) {
                            ((WDFile) document).getDocumentJson().setFilename(uploadFileName);
                        }
                        SubmitIfNewJson submitIfNewResultJson = submitNewDocumentToWorkspace(uploadFileName, Boolean.FALSE);
                        try {
                            setDocument(getDocInfo(context, activeAccount, submitIfNewResultJson.getExistingDocument() != null ? submitIfNewResultJson.getExistingDocument().getDocumentGuid() : submitIfNewResultJson.getDocument().getGuid()));
                            uploadManager.notifyActivityHandler();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // When there is a conflict and no choice has been made, the progress notification
                // is replaced by one that opens AfterUploadActivity with the document, target and
                // account so the user can decide.
                if (existingDocumentConflict && conflictDecision == FolderOrDocument.UploadConflictedDesision.NON) {
                    uploadManager.removeNotification(true);
                    removeNotificationForFile();
                    hasConflictedNotification = true;
                    Intent intent = new Intent(startingActivity, AfterUploadActivity.class);
                    intent.putExtra("documentId", folderOrDocumentGuid);
                    intent.putExtra("documentName", fileNameFromLocation);
                    intent.putExtra("uploadTarget", uploadTarget);
                    intent.putExtra("activeAccount", activeAccount);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent pi = PendingIntent.getActivity(startingActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    String formatedMessage = startingActivity.getString(R.string.so_new_version_exists);
                    NotificationCompat.Builder conflictNotification = new NotificationCompat.Builder(startingActivity, "blackberry_workspaces");
                    conflictNotification.setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(pi)
                            .setContentText(formatedMessage)
                            .setContentTitle(fileNameFromLocation)
                            .setTicker(formatedMessage)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(formatedMessage))
                            .setAutoCancel(true)
                            .setOngoing(false);

                    Notification myNotification = conflictNotification.build();
                    // FLAG_NO_CLEAR keeps the conflict notification from being swiped away;
                    // FLAG_AUTO_CANCEL removes it once tapped.
                    myNotification.flags |= Notification.FLAG_NO_CLEAR;
                    myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationManager manager = (NotificationManager) startingActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Keyed by the content GUID's hash, which differs from the document-GUID key
                    // used for progress and failure notifications whenever new content was
                    // uploaded for an existing document.
                    manager.notify(fileToUploadGuid.hashCode(), myNotification);
                }

                if(mOriginalFileLocked) {
                    // Toasts must be shown on the main thread, so the message is posted to the
                    // main looper; any exception there is swallowed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(startingActivity, startingActivity.getString(R.string.file_lock_conflict), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {}
                        }
                    });
                }

                if (afterUploadDeleteSourceFile) {
                    // Only files whose path contains the app's package name, the app's own copies,
                    // are deleted.
                    if (fileLocation.contains(startingActivity.getApplicationContext().getPackageName())) {
                        new java.io.File(fileLocation).delete();
                    }
                }
            } else {
                ValnoroSDKException exception2 = null;
                // Rebuilds an SDK exception from the first error message of the last chunk
                // response. When there is none, null is passed, and handleFailures treats it as
                // error -1.
                if (uploadChunksResult != null && uploadChunksResult.getErrorMessage() != null && uploadChunksResult.getErrorMessage().getMessages() != null
                        && !uploadChunksResult.getErrorMessage().getMessages().isEmpty()) {
                    ErrorDetail errorDetail = uploadChunksResult.getErrorMessage().getMessages().get(0);
                    exception2 = new ValnoroSDKException(errorDetail.getAction(), errorDetail.getText(), errorDetail.getCode());
                }
                handleFailures(exception2);
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            // Exceptions that are not SDK exceptions reach handleFailures as null and so get the
            // generic failure handling.
            handleFailures(e instanceof ValnoroSDKException ? (ValnoroSDKException) e : null);
        } finally {
            // The stream may already be closed; closing it quietly here covers the early returns
            // and exceptions.
            IOUtils.closeQuietly(fileToUploadInputStream);
            try {
                Integer parentFolderId;
                // A path whose last slash is at index 0 or 1, such as "/report.pdf", counts as top
                // level and records no parent folder; "/docs/report.pdf" records the parent folder
                // id.
                if (document.getFullPath() == null || document.getFullPath().lastIndexOf("/") <= 1) {
                    parentFolderId = null;
                } else {
                    parentFolderId = document.getParentFolderId();
                }
                String roomId = document.getRoom();
                String path = null;
                // For CMIS workspaces and documents without a room, the usage record gets the CMIS
                // folder with any trailing file name cut off, and the CMIS workspace id in place
                // of the room. Failures in this bookkeeping are ignored.
                if (ValnoroSdkCmis.isWorkspaceCmis(document.getRoom()) || document.getRoom() == null) {
                    path = document.getCmisFolder();
                    if (path.endsWith(document.getFilename())) {
                        path = path.substring(0, path.lastIndexOf("/"));
                    }
                    roomId = ValnoroSdkCmis.getWorkspaceCmisId(document.getRoom());
                }
                ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), document.getGuid(), roomId, parentFolderId, path);
            } catch (Exception e) {

            }
        }
        // Reached only when run did not return earlier; each early return has already set DONE.
        setTaskStatus(TaskStatus.DONE);
    }

    /**
     * Returns true once the task or the manager is cancelled. It also closes the stream and
     * deletes the temporary decrypted or encrypted copy made for an encrypted update, if it lies
     * inside the app's package path.
     */
    private boolean cleanUpIfCancelled(InputStream fileToUploadInputStream) throws IOException {
        if (isUploadCancelled()) {
            fileToUploadInputStream.close();
            if (uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC) {
                if (fileLocation.contains(startingActivity.getApplicationContext().getPackageName())) {
                    new java.io.File(fileLocation).delete();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Asks the manager for new GUIDs until a non-empty one arrives. Communication errors wait for
     * a connection, ROOM_NOT_FOUND is thrown to the caller, and other SDK errors are retried
     * straight away.
     */
    private String createNewGuid(Context context, String roomId) throws ValnoroSDKException {
        String newGuid = null;
        while (TextUtils.isEmpty(newGuid)) {
            try {
                newGuid = uploadManager.generateNewGuid(context, roomId);
            } catch (ValnoroSDKCommunicationErrorException e) {
                waitForConnection();
            } catch (ValnoroSDKException e) {
                if (e.getErrorCode() == ErrorCodes.ROOM_NOT_FOUND) {
                    throw e;
                }
            }
        }
        return newGuid;
    }

    /**
     * Builds one multipart request for a chunk. It carries the document name, the file name, the
     * device type, the start offset and the data. The data stream is wrapped in a
     * ProgressReportingInputStream that is handed this task.
     */
    private Response<String> uploadChunk(Context context, Account account, String documentName, String fileNameFromLocation, InputStream fileToUploadInputStream, long currentUploadPosition) throws IOException {
        Response<String> uploadChunksResult = new Response<String>(null);
        WDLog.getLog().error(UploadTask.class, "---- uploadChunk currentPosition=" + currentUploadPosition );
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        if (documentName != null) {
            builder.addBinaryBody("documentName", documentName.getBytes("UTF-8"));
        }
        // CMIS uploads send the document name as the file name, so this line relies on
        // documentName being set for them.
        builder.addBinaryBody("fileName", isCmisDoc ? documentName.getBytes("UTF-8") : fileNameFromLocation.getBytes("UTF-8"));
        builder.addTextBody("deviceType", ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME));
        builder.addTextBody("start", String.valueOf(currentUploadPosition));
        ContentType contentType = ContentType.APPLICATION_OCTET_STREAM;
        // The part's file name is URL-encoded as UTF-8, so a name such as "a b.pdf" is sent as
        // "a+b.pdf".
        builder.addBinaryBody("data", new ProgressReportingInputStream(fileToUploadInputStream, this), contentType, URLEncoder.encode(fileNameFromLocation, "UTF-8"));
        // The extra form field is only added when updating an existing file.
        if (isUploadExistingFile()) {
            builder.addTextBody("Upload", "Submit Query");
        }
        // When the data is already known to be on the server, no request is made and the empty
        // response created above is returned.
        if (!uploadedSuccessfully) {
            uploadChunksResult = (isExchange
                    ? APIRequestFactory.uploadFileToExchange(account, fileToUploadGuid, builder)
                    : APIRequestFactory.uploadFileToWorkspace(account, fileToUploadGuid, document.getRoom(), builder, null))
                    .execute(context);
        }
        return uploadChunksResult;
    }

    /**
     * Opens the source file; the caller owns the stream and must close it. Paths that
     * GDUtils.isGoodFile accepts are opened with the imported FileInputStream under the name
     * GDUtils derives, and other paths with java.io.FileInputStream. Non-IO exceptions are wrapped
     * in an IOException.
     */
    @NonNull
    public InputStream getInputStreamForFileToUpload() throws IOException {
        InputStream fileToUploadInputStream = null;
        debugMessage(true, "fileLocation 2 : " + fileLocation);
        try {
            if (GDUtils.isGoodFile(fileLocation)) {
                fileToUploadInputStream = new FileInputStream(GDUtils.getGoodFileName(fileLocation));
            } else {
                fileToUploadInputStream = new java.io.FileInputStream(fileLocation);
            }
        } catch (Exception ex) {
            debugMessage(true, "fileLocation 3 : " + fileLocation + ex.toString());
            throw ex instanceof IOException ? (IOException) ex : new IOException(ex);
        }
        debugMessage(true, "fileLocation 4 ");
        return fileToUploadInputStream;
    }

    /**
     * Builds the intent opened from the manager's completion notification. It opens the viewer
     * when a data network is available and the document is viewable, or not yet converted;
     * otherwise, or if that check throws, it opens the folder list.
     */
    @NonNull
    Intent generateNotificationIntent(Account account) throws ValnoroSDKException {
        boolean useHandset;
        try {
            useHandset = NetworkHelper.isDataNetworkAvailable(startingActivity) &&
                    ((document.isViewable() || document.isBeforeConversionOnDemand()));
        } catch (Exception e) {
            useHandset = false;
        }

        Intent intent;
        if (useHandset) {
            intent = new Intent(startingActivity, HandsetViewerActivity.class);
            intent.putExtra("guid", document.getGuid());
            intent.putExtra("document-name", document.getName());
            ValnoRoAPIClient client = ValnoRoAPIClientFactory.getValnoRoApiClient(startingActivity, account);
            try {
                intent.putExtra("user_detail", ValnoRoComponentManager.getValnoRoApiManager(startingActivity, client.getAccount()).getSyncingWebAndUpdateCacheApiClient().getUserData());
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
            intent.putExtra("document_detail", document);
            // From API level 21 the viewer opens as a separate document task; older versions reuse
            // an existing instance on top.
            if (Build.VERSION.SDK_INT >= 21) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            String workspaceId = document.getRoom();
            // Room "0" is passed to the screens as workspace "-2". The exchange or workspace file
            // counter is reset in the cache, and a workspace list in the foreground is told to
            // refresh its counts.
            if ("0".equals(document.getRoom())) {
                workspaceId = "-2";
                ValnoRoComponentManager.getValnoRoApiManager(startingActivity, client.getAccount()).getCacheOnlyApiClient().setExchangeFileCount(false, null);
            } else {
                ValnoRoComponentManager.getValnoRoApiManager(startingActivity, client.getAccount()).getCacheOnlyApiClient().resetWorkspaceFileCount(workspaceId);
            }
            Activity activity = CommonExceptionHandler.getForgroundActivity();
            if (activity != null) {
                if (activity instanceof WorkspaceListActivity) {
                    ((WorkspaceListActivity) activity).updateWorkspaceFileCount(false);
                }
            }

            intent.putExtra("workspace", workspaceId);
        } else {
            intent = new Intent(startingActivity, FolderAndDocumentListActivity.class);
            intent.putExtra("force_refresh", true);

            String workspaceId = document.getRoom();
            if ("0".equals(document.getRoom())) {
                workspaceId = "-2";
            }
            String title = "";
            String folderId = "";
            // For CMIS, the folder id is the folder path relative to the workspace base path, and
            // the title is its last segment. For example, folder "/ws/a/b/" with base "/ws" gives
            // folder id "/a/b/" and title "b" once the leading slash is stripped below. At the
            // workspace root the title stays the workspace name.
            if (isCmisDoc) {
                String basePath = ValnoroSdkCmis.getWorkspaceCmisPath(workspaceId);
                folderId = document.getFolder();
                if (folderId.startsWith(basePath)) {
                    folderId = folderId.substring(basePath.length());
                }
                title = ValnoroSdkCmis.getWorkspace(workspaceId).getName();
                String folderName = folderId.startsWith("/") ? folderId.substring(1) : folderId;
                if (folderName.endsWith("/")) folderName = folderName.substring(0, folderName.length() - 1);
                if (folderId.length() > 0) {
                    title = folderName.contains("/") ? folderName.substring(folderName.lastIndexOf("/")) : folderName;
                }
            } else {
                folderId = String.valueOf(document.getParentFolderId());
            }
            // Exchange uploads use the sent-items title, and workspace folders use the folder name
            // as title.
            if (workspaceId.equals("-2")) {
                title = startingActivity.getString(R.string.sent_items);
            } else if (!isCmisDoc) {
                title = document.getFolder();
            }

            if (title.startsWith("/") || title.startsWith("\\")) {
                title = title.substring(1);
            }

            // With no title the list opens at the workspace root: the title comes from the cached
            // workspace list by matching id, and the folder id is cleared.
            if (title.isEmpty()) {
                if (ValnoroSingleton.getAllWorkspaces() != null) {
                    for (WorkspaceInfoJson workspace : ValnoroSingleton.getAllWorkspaces()) {
                        if (workspace.getId().compareTo(workspaceId) == 0) {
                            title = workspace.getName();
                        }
                    }
                }
                folderId = null;
            }

            intent.putExtra("workspace", workspaceId);
            intent.putExtra("folder", folderId);
            intent.putExtra("title", title);
            ValnoRoAPIClient client = ValnoRoAPIClientFactory.getValnoRoApiClient(startingActivity, account);
            // Unlike the viewer branch, a failure to load the user data here is not caught and
            // goes to the caller.
            intent.putExtra("user_detail", ValnoRoComponentManager.getValnoRoApiManager(startingActivity, client.getAccount()).getWebOnlyApiClient().getUserData());
        }

        return intent;
    }

    /**
     * The target kinds come in plain and encrypted pairs, and these three checks group them.
     * New-file targets reuse the document GUID for the content and go through submit-if-new.
     */
    private boolean isUploadNewFile() {
        return uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE || uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC;
    }

    private boolean isUploadExistingFile() {
        return uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE || uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC;
    }

    /**
     * Encrypted targets are decrypted while reading and have their local copy removed when the
     * task is finally given up.
     */
    private boolean isUploadEncryptedFile() {
        return uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC || uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC;
    }

    /**
     * Submits the send request for exchange uploads. A pack with more than one collected GUID
     * sends all of them together; otherwise only this document is sent.
     */
    private ItemListJson submitNewDocumentForSend() throws ValnoroSDKException {
        if(sendJson == null)
            return  null;

        Set<String> documentsGuids = new HashSet<>();
        if(mFilePackInfo != null) {
            synchronized (mFilePackInfo) {
                if (mFilePackInfo != null && mFilePackInfo.getFileGuids().size() > 1) {
                    documentsGuids.addAll(mFilePackInfo.getFileGuids());
                } else {
                    documentsGuids.add(document.getGuid());
                }
            }
        } else {
            documentsGuids.add(document.getGuid());
        }
        sendJson.setDocumentGuids(documentsGuids);

        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(startingActivity, ValnoRoAccountManager.getActiveAccount(startingActivity.getApplicationContext()));
        ItemListJson itemListJson = null;

        try {
            itemListJson = valnoRoApiManager.getWebOnlyApiClient().submitDocuments(sendJson);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            // Only DOCUMENT_STILL_UPLOADING, which the submit loop retries, and REJECTED_BY_DLP,
            // which gets its own notification, are passed on. Other errors are logged and give a
            // null result, so the submit counts as unsuccessful.
            if (e.getErrorCode() == ErrorCodes.DOCUMENT_STILL_UPLOADING) {
                throw e;
            }
            if(e.getErrorCode() == ErrorCodes.REJECTED_BY_DLP) {
                throw e;
            }
        }
        return itemListJson;
    }
    /**
     * Loads a document's details by GUID through the synced cache client and wraps them in a
     * WDFile. It returns null on SDK errors, except NO_PERMISSION_FOR_RECIPIENT, which is thrown.
     */
    private FolderOrDocument getDocInfo(Context context, Account account, String filePath) throws ValnoroSDKException {
        FolderOrDocument document = null;
        try {
            DocumentJson documentInfo = ValnoRoComponentManager.getValnoRoApiManager(context, account).getSyncedCacheApiClient().getDocumentInfo(filePath, true, true, true);
            document = new WDFile(documentInfo);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            if (e.getErrorCode() == ErrorCodes.NO_PERMISSION_FOR_RECIPIENT) {
                throw e;
            }
        }
        return document;
    }

    /**
     * Marks the task DONE and decides between notifying the user, retrying and giving up. Nothing
     * further happens for a cancelled upload. A null exception counts as error -1.
     */
    private void handleFailures(ValnoroSDKException e) {
        setTaskStatus(TaskStatus.DONE);
        if(isUploadCancelled()) {
            return;
        }
        int error = e == null ? -1: e.getErrorCode();
        WDLog.getLog().debug(TAG, "handleFailures error: " + error);
        // When the server is unreachable, or the error is UNEXPECTED_ERROR and the name has no
        // emoji, no notification is shown and the attempt is handed back. For example, attempt 15
        // becomes 14, so the retry check below still passes.
        if (!NetworkHelper.isServerReachable(startingActivity) || (error == ErrorCodes.UNEXPECTED_ERROR && !ValnoroUtils.containsEmoji(document.getFilename()))) {
            --attempt;
        } else {
            // Each specific error below shows its own notification and returns, so none of them is
            // retried.
            if (error == ErrorCodes.REJECTED_BY_DLP) {
                showFailedNotificationForFile(startingActivity.getString(R.string.dlpReject, document.getFilename()));
                return;
            }
            // The three external repository errors share one notification whose text depends on
            // the error: missing connection, missing update permission, or missing upload
            // permission.
            if ((error == ErrorCodes.EXTERNAL_REPOSITORY_INVALID_ACCESS_TOKEN) || (error == ErrorCodes.CLOUD_STORAGE_CANNOT_UPLOAD_DOCUMENT) || (error == ErrorCodes.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS)) {
                boolean errorTypeNoConnection = e.getErrorCode() == ErrorCodes.EXTERNAL_REPOSITORY_INVALID_ACCESS_TOKEN;
                boolean errorTypeNoPermissionsUpdate = e.getErrorCode() == ErrorCodes.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS;
                String text = startingActivity.getString(errorTypeNoConnection ? R.string.external_repository_no_google_drive_connection : (
                        errorTypeNoPermissionsUpdate ? R.string.external_repository_no_google_drive_permissions_update :
                        R.string.external_repository_no_google_drive_permissions_upload
                ));
                showFailedNotificationForFile(text);
                return;
            }
            if (error == ErrorCodes.ROOM_EXCEEDING_DOCUMENTS_NUMBER) {
                showFailedNotificationForFile(startingActivity.getString(R.string.room_exceeding_document_number));
                return;
            }
            // Permission refusals also show a long toast on the main thread, since the user may be
            // looking at the app when the upload fails.
            if (error == ErrorCodes.NEW_API_UNPERMITTED_USER || error == ErrorCodes.TRANSIENT_WORKSPACE_ACTION_NOT_ALLOWED)
            {
                final String uploadFailMsg = startingActivity.getString(R.string.upload_failed_no_permission, document.getFilename());
                showFailedNotificationForFile(uploadFailMsg);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(startingActivity, uploadFailMsg, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {}
                    }
                });
                return;
            }
            if(error == ErrorCodes.ROOM_NOT_FOUND || error == ErrorCodes.FOLDER_NOT_FOUND) {
                showFailedNotificationForFile(
                        error == ErrorCodes.ROOM_NOT_FOUND ?
                                startingActivity.getString(R.string.upload_failed_room_not_found, document.getFilename()) :
                                startingActivity.getString(R.string.upload_failed_folder_not_found, document.getFilename()));
                return;
            }

            if(error == ErrorCodes.CANT_SEND_NOT_SUPPORTED_DOCUMENT) {
                showFailedNotificationForFile(startingActivity.getString(R.string.so_upload_failed_ticker));
                return;
            }

            if (error == ErrorCodes.INVALID_PARAMETER) {
                showFailedNotificationForFile(startingActivity.getString(R.string.upload_error_filename));
                return;
            }
            // Errors without a specific message get the generic failure notification and then go
            // on to the retry decision.
            showFailedNotificationForFile(startingActivity.getString(R.string.so_upload_failed_ticker));
        }

        // Permission and ownership errors are never retried; only the temporary copy of an
        // encrypted update is removed.
        if (error == ErrorCodes.NO_PERMISSION_FOR_RECIPIENT || error == ErrorCodes.USER_NOT_OWNER) {
            if (uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC) {
                if (fileLocation.contains(startingActivity.getApplicationContext().getPackageName())) {
                    new java.io.File(fileLocation).delete();
                }
            }
            return;
        }
        // Retries stop once the next attempt would exceed the total limit: attempt 15 gives 16,
        // which is over 15, so the task is abandoned and an encrypted temporary copy is deleted.
        // Otherwise the task is marked for retry, and the time is recorded for the back-off.
        if (this.attempt + 1 > MAX_UPLOADS_FOR_TOTAL_RETRY) {   // stop trying after max attempts
            if (isUploadEncryptedFile()) {
                if (fileLocation.contains(startingActivity.getApplicationContext().getPackageName())) {
                    new java.io.File(fileLocation).delete();
                }
            }
        } else {    // let the task be retried later
            shouldRetry = true;

            lastAttemptTime = new Date();
        }
    }

    /**
     * Submits the uploaded content as a new workspace document through submit-if-new. The folder
     * is given as the CMIS folder path, the parent folder id, or a non-empty folder name, in that
     * order. What happens when a document of the same name exists depends on the arguments: with
     * no name and forcing not TRUE the existing document is returned as is; forcing TRUE turns the
     * upload into a new version of it; otherwise it is submitted again under the server's
     * suggested name.
     */
    public SubmitIfNewJson submitNewDocumentToWorkspace(String fileName, Boolean forceUpload) throws ValnoroSDKException {
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(startingActivity, ValnoRoAccountManager.getActiveAccount(startingActivity.getApplicationContext()));
        SubmitDocumentVdrJson submitDocumentVdrJson = new SubmitDocumentVdrJson();
        if(isCmisDoc) {
            submitDocumentVdrJson.setFolder(document.getFolder());
        } else if (document.getParentFolderId() != null) {
            submitDocumentVdrJson.setFolderId(document.getParentFolderId());
        } else {
            if (!TextUtils.isEmpty(document.getFolder())) {
                submitDocumentVdrJson.setFolder(document.getFolder());
            }
        }
        submitDocumentVdrJson.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
        submitDocumentVdrJson.setDocumentGuid(document.getGuid());
        submitDocumentVdrJson.setDocumentName(document.getFilename());
        submitDocumentVdrJson.setSendToDefaultEntities(true);
        // When the configured app name is IOS_APP the suggest-new-name option is cleared on the
        // request.
        if("IOS_APP".compareTo(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)) == 0) {
            submitDocumentVdrJson.setSuggestNewNameWhenAlreadyExists(null);
        }

        boolean isSubmitMassage = false;
        SubmitIfNewJson submitIfNewJson;
        try {
            submitIfNewJson = valnoRoApiManager.getWebOnlyApiClient().submitDocumentIfNew(document.getRoom(), submitDocumentVdrJson);
            // In plain mode an existing-document reply is returned untouched so that the caller
            // can flag the conflict; recipients are only notified when a document was created.
            if (fileName == null && (forceUpload == null || forceUpload != Boolean.TRUE)) {
                if (submitIfNewJson.getDocument() != null) {
                    isSubmitMassage = notifyRecipients;
                }
            } else if (submitIfNewJson.getDocument() == null) {
                if (submitIfNewJson.getExistingDocument() != null) {
                    if(forceUpload == Boolean.TRUE) {
                        // Forcing adopts the existing document's GUID, or for CMIS a transient
                        // GUID built from the full path with doubled slashes collapsed. It then
                        // sets the existing version as current and submits the content as the next
                        // version.
                        if (isCmisDoc) {
                            String room = ValnoroSdkCmis.getWorkspaceCmisGuid(document.getRoom());
                            String transientGuid = ValnoroSdkCmis.getTransientGuid((document.getFullPath().startsWith(ValnoroSdkCmis.getWorkspace(document.getRoom()).getExternalIdentifier().getExternalId()) ? document.getFullPath() : (ValnoroSdkCmis.getWorkspace(document.getRoom()).getExternalIdentifier().getExternalId()+document.getFullPath())).replace("//", "/"), room);
                            setDocumentGuid(transientGuid);
                        } else {
                            setDocumentGuid(submitIfNewJson.getExistingDocument().getDocumentGuid());
                        }
                        DocumentCurrentVersionJson currentVersion = new DocumentCurrentVersionJson();
                        currentVersion.setCurrentVersionUuid(submitIfNewJson.getExistingDocument().getVersionGuid());
                        document.setDocumentCurrentVersion(currentVersion);
                        submitDocument(null);
                    } else {
                        // The second request uses the server's suggested name rather than the
                        // fileName argument. Its result replaces the first one.
                        submitDocumentVdrJson.setDocumentName(submitIfNewJson.getExistingDocument().getSuggestedName());
                        submitIfNewJson = valnoRoApiManager.getWebOnlyApiClient().submitDocumentIfNew(document.getRoom(), submitDocumentVdrJson);
                    }
                    isSubmitMassage = notifyRecipients;
                }
            } else {
                isSubmitMassage = notifyRecipients;
            }
        } catch (ValnoroSDKException e) {
            // An already-submitted error is turned into a reply that names the current document,
            // so callers see it as a created document.
            if(e.getErrorCode() != ErrorCodes.DOCUMENT_ALREADY_SUBMITED) {
                throw e;
            }
            submitIfNewJson = new SubmitIfNewJson();
            DocumentJson document = new DocumentJson();
            document.setGuid(this.document.getGuid());
            submitIfNewJson.setDocument(document);
        }

        if (isSubmitMassage) {
            try {
                SendEmailBulkJson sendEmailJson = new SendEmailBulkJson();
                List<String> guids = new ArrayList<>();
                // The email goes to the GUID of the returned document when IManageUtil reports
                // that document, and to the local document's GUID otherwise. Failures to send are
                // only logged and do not affect the result.
                if(IManageUtil.isImanage(submitIfNewJson.getDocument())) {
                    guids.add(submitIfNewJson.getDocument().getGuid());
                } else {
                    guids.add(document.getGuid());
                }
                sendEmailJson.setGuids(guids);
                valnoRoApiManager.getWebOnlyApiClient().sendBulkEmail(sendEmailJson);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        return submitIfNewJson;
    }
    /**
     * Submits fileToUploadGuid as content of the current document and picks the request type.
     * Exchange uploads use a version request without a room. Workspaces with no name use a version
     * request with the numeric room id, and a name selects a conflicted submission under that
     * name. CMIS without a name submits a transient version.
     */
    public BaseJson submitDocument(String fileName) throws ValnoroSDKException {
        ValnoRoAPIClient client = ValnoRoAPIClientFactory.getValnoRoApiClient(startingActivity, ValnoRoAccountManager.getActiveAccount(startingActivity.getApplicationContext()));
        ValnoRoApiClient apiClient = ValnoRoComponentManager.getValnoRoApiManager(startingActivity, client.getAccount()).getWebOnlyApiClient();
        BaseJson result;
        if(!isCmisDoc || fileName != null) {
            String roomId = document.getRoom();
            // CMIS rooms are mapped to their workspace id. Integer.parseInt below throws
            // NumberFormatException for any room id that is not numeric.
            if (isCmisDoc) {
                roomId = ValnoroSdkCmis.getWorkspaceId(document.getRoom()).toString();
            }
            if(isExchange) {
                SubmitVersionSdsJson submitVersionJson = new SubmitVersionSdsJson();
                submitVersionJson.setDeviceType(DeviceType.ANDROID_APP);
                submitVersionJson.setDocGuid(document.getGuid());
                submitVersionJson.setVersionGuid(document.getDocumentCurrentVersion().getCurrentVersionUuid());
                submitVersionJson.setContentGuid(fileToUploadGuid);
                if(notifyRecipients) {
                    submitVersionJson.setSendMail(true);
                    if (!TextUtils.isEmpty(notifySubject)) {
                        submitVersionJson.setMailSubject(notifySubject);
                    }
                    if(!TextUtils.isEmpty(notifyMessage)) {
                        submitVersionJson.setMailMessage(notifyMessage);
                    }
                }
                result = apiClient.submitVersion(submitVersionJson);
            } else if (fileName == null) {
                SubmitVersionVdrJson submitVersionVdrJson = new SubmitVersionVdrJson();
                submitVersionVdrJson.setDeviceType(DeviceType.ANDROID_APP);
                submitVersionVdrJson.setRoomId(Integer.parseInt(roomId));
                submitVersionVdrJson.setDocGuid(document.getGuid());
                submitVersionVdrJson.setVersionGuid(document.getDocumentCurrentVersion().getCurrentVersionUuid());
                submitVersionVdrJson.setContentGuid(fileToUploadGuid);
                if(notifyRecipients) {
                    submitVersionVdrJson.setSendMail(true);
                    if (!TextUtils.isEmpty(notifySubject)) {
                        submitVersionVdrJson.setMailSubject(notifySubject);
                    }
                    if(!TextUtils.isEmpty(notifyMessage)) {
                        submitVersionVdrJson.setMailMessage(notifyMessage);
                    }
                }
                result = apiClient.submitVersion(submitVersionVdrJson);
            } else {
                SubmitConflictedVdrJson submitVersionConflictedVdrJson = new SubmitConflictedVdrJson();
                submitVersionConflictedVdrJson.setDeviceType(DeviceType.ANDROID_APP);
                submitVersionConflictedVdrJson.setRoomId(Integer.parseInt(roomId));
                submitVersionConflictedVdrJson.setDocGuid(document.getGuid());
                submitVersionConflictedVdrJson.setContentGuid(fileToUploadGuid);
                submitVersionConflictedVdrJson.setDocumentName(fileName);
                if(notifyRecipients) {
                    submitVersionConflictedVdrJson.setSendMail(true);
                }
                result = apiClient.submitConflicted(submitVersionConflictedVdrJson);
            }
        } else {
            // The transient request identifies the document by the content GUID and places it by
            // folder path. For IManageUtil GUIDs, both the content and the folder are given as
            // paths derived from the GUIDs instead.
            SubmitTransientVersionVdrJson submitTransientVersionVdrJson = new SubmitTransientVersionVdrJson();

            if(IManageUtil.isImanageGuid(document.getGuid())) {
                submitTransientVersionVdrJson.setContentGuid(ValnoroSdkCmis.getPathFromGuid(document.getGuid()));
            } else {
                submitTransientVersionVdrJson.setContentGuid(fileToUploadGuid);
            }

            submitTransientVersionVdrJson.setDocGuid(fileToUploadGuid);
            submitTransientVersionVdrJson.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
            String transientFolder = "";
            // Encrypted updates prefix the folder with the workspace's CMIS path. For example,
            // "/ws" and folder "/a/" give "/ws//a/", which the trimming and slash collapsing below
            // turn into "/ws/a".
            if(uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC) {
                String workspaceCmisPath = ValnoroSdkCmis.getWorkspaceCmisPath(document.getRoom());
                if(workspaceCmisPath != null && !workspaceCmisPath.endsWith("/"))
                    workspaceCmisPath = workspaceCmisPath + "/";
                transientFolder = workspaceCmisPath;
            }
            transientFolder = transientFolder + document.getFolder();
            if(transientFolder != null && transientFolder.endsWith("/")) {
                if(transientFolder.length() > 1) {
                    transientFolder = transientFolder.substring(0, transientFolder.length() - 1);
                }
            }
            transientFolder = transientFolder.replaceAll("//", "/");

            if(IManageUtil.isImanageGuid(document.getGuid())) {
                submitTransientVersionVdrJson.setFolder(ValnoroSdkCmis.getPathFromGuid(((WDFile) document).getDocumentJson().getFolderUuid()));
            } else {
                submitTransientVersionVdrJson.setFolder(transientFolder);
            }
            submitTransientVersionVdrJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(document.getRoom()));
            submitTransientVersionVdrJson.setDocumentName(document.getFilename());
            if(notifyRecipients) {
                submitTransientVersionVdrJson.setIsSendMail(true);
            }
            // The version falls back to the content GUID when the document has no current version.
            submitTransientVersionVdrJson.setVersionGuid(document.getDocumentCurrentVersion() != null ? document.getDocumentCurrentVersion().getCurrentVersionUuid() : fileToUploadGuid);
            result = apiClient.submitTransientDocumentVersion(submitTransientVersionVdrJson);
        }

        return result;
    }

    /**
     * Adds a byte delta to the running total, reports it under the document GUID, and refreshes
     * the manager's notification. It does nothing once the upload is cancelled.
     */
    private void updateProgress(long bytes) {
        if (isUploadCancelled())
            return;
        bytesUploaded += bytes;
        BackgroundUpdateProgress updateProgress = uploadManager.getUpdateProgress();
        if (updateProgress != null) {
            updateProgress.setProgress(document.getGuid(), bytesUploaded, totalBytes);
        }

        uploadManager.updateNotification();
    }

    /**
     * Notifications are keyed by the hash of a GUID string, the same key
     * showFailedNotificationForFile uses for the document GUID.
     */
    void removeNotificationForFile(String fileGuid) {
        debugMessage(false, "NOTIFICATION-GUID: remove " + fileGuid);
        NotificationManager manager = (NotificationManager) startingActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(fileGuid.hashCode());
    }

    /**
     * Titles a failure notification with the failure ticker text followed by the document name.
     */
    private void showFailedNotificationForFile(String reason) {
        showFailedNotificationForFile(startingActivity.getString(R.string.so_upload_failed_ticker) + ": " + document.getName(), reason);
    }

    /**
     * Posts the notification under the document GUID's hash, so a later failure for the same
     * document replaces the earlier one, and run clears it when the next attempt starts.
     */
    private void showFailedNotificationForFile(String title, String reason) {
        debugMessage(false, "NOTIFICATION-GUID: show " + document.getGuid() + "/" + document.getName() + " " + reason);

        NotificationCompat.Builder fileNotification = new NotificationCompat.Builder(startingActivity, "blackberry_workspaces");
        fileNotification.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(reason)
                .setTicker(reason)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(reason))
                .setAutoCancel(true)
                .setOngoing(false);

        Notification myNotification = fileNotification.build();
        myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) startingActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(document.getGuid().hashCode(), myNotification);
    }

    private void removeNotificationForFile() {
        removeNotificationForFile(document.getGuid());
    }

    /**
     * Waits while the manager is ACTIVE, the task is not cancelled, and either transfer is
     * restricted and the task is not forced, or the server cannot be reached. It polls once per
     * second and shows WAIT_FOR_WIFI or WAIT_FOR_CONNECTION accordingly. In any other manager
     * state it returns at once. On exit it always sets UPLOADING.
     */
    private void waitForConnection() {
        boolean restrict = ValnoroUtils.shouldRestrictInternetDataTransfer(startingActivity);
        while (uploadManager.getUploadState() == UploadManager.UploadState.ACTIVE && !isUploadCancelled() && ((restrict && !uploadForced) || !NetworkHelper.isServerReachable(startingActivity))) {
            restrict = ValnoroUtils.shouldRestrictInternetDataTransfer(startingActivity);
            if (restrict && !uploadForced)
                setTaskStatus(TaskStatus.WAIT_FOR_WIFI);
            else
                setTaskStatus(TaskStatus.WAIT_FOR_CONNECTION);
            try {
                Thread.sleep(TIME_TO_WAIT_FOR_CONNECTION);
            } catch (InterruptedException e) {
            }
        }
        setTaskStatus(TaskStatus.UPLOADING);
    }

    /**
     * Logs and refreshes the notification only when the status changes, so repeated calls during
     * waiting do not cause repeated refreshes.
     */
    private void setTaskStatus(TaskStatus taskStatus) {
        TaskStatus oldTaskStatus = this.taskStatus;
        this.taskStatus = taskStatus;
        if (this.taskStatus != oldTaskStatus) {
            debugMessage(true, document.getGuid() + "; " + taskStatus.name());
            uploadManager.updateNotification();
        }
    }

    TaskStatus getTaskStatus() {
        return taskStatus;
    }

    boolean getTaskSuccess() {
        return taskSuccess;
    }

    boolean getShouldRetry() {
        return shouldRetry;
    }

    /**
     * Reflects the adjustments made by handleFailures, so the manager sees the attempt number
     * after a failure was handed back.
     */
    int getNumAttempts() {
        return attempt;
    }

    void setLastAttemptTime(Date lastAttemptTime) {
        this.lastAttemptTime = lastAttemptTime;
    }

    /**
     * Messages with relevantOnly false are dropped; only relevant ones reach the debug log.
     */
    private void debugMessage(boolean relevantOnly, String message) {
        if (relevantOnly) {
            WDLog.getLog().debug(TAG, message);
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Can be called from any thread. The running task notices the flag at its next check, closes
     * its stream and ends as DONE.
     */
    public void cancelUpload() {
        uploadCancelled = true;
        removeNotificationForFile();
    }

    /**
     * A cancel of the whole manager also counts, so every running task stops without being
     * cancelled one by one.
     */
    public boolean isUploadCancelled() {
        return uploadCancelled || (uploadManager.getUploadState() == UploadManager.UploadState.CANCELLED);
    }

    public void forceUpload() {
        uploadForced = true;
    }

    public boolean isUploadForced() {
        return uploadForced;
    }

    public FolderOrDocument getDocument() {
        return document;
    }

    String getNewTaskId() {
        return mNewTaskId;
    }

    /**
     * Capped at 100. A zero file size also gives 100, because bytesUploaded starts at 0. For
     * example, 512 KiB of 2 MiB gives 25.
     */
    public int getUploadPercent() {
        if (bytesUploaded >= totalBytes) return 100;

        return (int) (bytesUploaded.doubleValue() / totalBytes.doubleValue() * 100);
    }

    public static String getUploadProgressText(Context context, long bytes, long totalBytes) {
        // Integer division that is capped at 100, with a zero total giving 100. For example, 300
        // of 1200 bytes gives 25%.
        int uploadPercent = totalBytes > 0 ? (int) (100 * bytes / totalBytes) : 100;
        if (uploadPercent > 100)
            uploadPercent = 100;
        return CacheStorageUtils.getSizeInString(bytes) + " " + context.getString(R.string.so_upload_x_of_y) + " " + CacheStorageUtils.getSizeInString(totalBytes) + " (" + uploadPercent + "%) " + context.getString(R.string.so_upload_uploaded);
    }

    public String getUploadProgressText() {
        return getUploadProgressText(startingActivity, bytesUploaded, totalBytes);
    }

    public UploadManager.FilePackInfo getFilePackInfo() {
        return mFilePackInfo;
    }

    /**
     * Empty or unchanged GUIDs are ignored; otherwise the document is renamed and the manager
     * remaps its entry from the old GUID to the new one.
     */
    private void setDocumentGuid(String newDocumentGuid) {
        if(!TextUtils.isEmpty(newDocumentGuid)) {
            String currentDocumentGuid = document.getGuid();
            if (!newDocumentGuid.equals(currentDocumentGuid)) {
                document.setGuid(newDocumentGuid);
                uploadManager.updateGuid(currentDocumentGuid, newDocumentGuid);
            }
        }
    }

    /**
     * Null is ignored because getDocInfo can return null. The manager is told when the new
     * document has a different GUID, so its lookups keep finding this task.
     */
    private void setDocument(FolderOrDocument newDocument) {
        if (newDocument != null) {
            FolderOrDocument oldDocument = document;
            document = newDocument;
            if (!oldDocument.getGuid().equals(newDocument.getGuid())) {
                uploadManager.updateGuid(oldDocument.getGuid(), newDocument.getGuid());
            }
        }
    }
}
