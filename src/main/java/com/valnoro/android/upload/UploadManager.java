/*
 * Queues document uploads on four worker threads, tracks each task by document guid, and keeps a
 * single upload notification in step with the tasks. Enqueue calls bind UploadService when it is
 * not known, create the executor on first use, copy encrypted sources into a cache folder where
 * needed, and hand an UploadTask to the executor keyed by guid. The executor's beforeExecute and
 * afterExecute hooks move guids from pending to active to complete and re-queue failed tasks that
 * may retry. Once every tracked task is complete, they post a completion notification and call
 * cleanUp, which shuts the executor down and unbinds the service. The singleton and the bound
 * service live in static fields shared with the ServiceConnection; pausing and resuming only
 * change uploadState, while stopping and clearing cancel every task.
 */
package com.valnoro.android.upload;

import android.accounts.Account;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.service.download.BackgroundUpdateProgress;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.SubmitDocumentSdsJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Obtained only through getUploadManager; its own fields are not guarded, while all task
 * bookkeeping sits in the executor's synchronized methods.
 */
public class UploadManager {

    /**
     * A Class rather than a string, because WDLog.debug takes it as the log tag.
     */
    private final Class TAG = UploadManager.class;

    /**
     * Used as both core and maximum size; with the unbounded queue the pool never grows past its
     * core, so at most four uploads run at once.
     */
    private static final int MAX_UPLOAD_THREADS = 4;
    /**
     * Static so the static mConnection can fill it in; non-null means the service is bound or
     * registered itself through setUploadService.
     */
    private static UploadService uploadService = null;
    /**
     * The shared instance; onServiceConnected hands it to the service, and onServiceDisconnected
     * clears it.
     */
    private static UploadManager uploadManager = null;
    private Context context;
    private Handler activityHandler;
    private BackgroundUpdateProgress updateProgress;
    /**
     * Read by showNotification to pick the pause or resume action; it is set back to ACTIVE
     * whenever a new executor is created.
     */
    private UploadState uploadState = UploadState.ACTIVE;
    /**
     * Kind of upload notification last posted; the no-Wi-Fi and no-connection variants return
     * early when their kind is already showing, and removeNotification resets it to NONE.
     */
    private NotificationType notificationType = NotificationType.NONE;
    /**
     * Maps a new guid to the guid it replaced, filled by updateGuid, read by getTempGuid and
     * emptied by cleanUp.
     */
    private Map<String, String> tempGuids = new HashMap<String, String>();

    /**
     * The _ENC targets make the enqueue path copy the source file into the cache folder before
     * upload: UPDATE_EXISTING_FILE_ENC in enqueueUploadTask and NEW_WORKSPACE_FILE_ENC in the
     * single-document enqueueNewFileUploadTask.
     */
    public enum UploadTarget {
        UPDATE_EXISTING_FILE ,
        UPDATE_EXISTING_FILE_ENC ,
        NEW_WORKSPACE_FILE ,
        NEW_WORKSPACE_FILE_ENC
    }

    /**
     * Null between batches; cleanUp clears it and the next enqueue builds a new one.
     */
    private UploadThreadPoolExecutor uploadThreadPoolExecutor;
    private enum NotificationType { NONE, PROGRESS, NO_WIFI, NO_CONNECTION }

    /**
     * When the bind completes, the service is given the singleton as it stands at that moment.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder inBinder) {
            // The cast holds only for a binder from UploadService.
            uploadService = ((UploadService.UploadBinder)inBinder).getService();
            uploadService.setUploadManager(uploadManager);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uploadService = null;
            // Clearing the singleton as well means the next getUploadManager call builds a fresh
            // instance with the context it is given.
            uploadManager = null;
        }
    };

    /**
     * Lets the service register itself directly, so enqueueUploadTask skips binding while it is
     * set.
     */
    static void setUploadService(UploadService inService) {
        uploadService = inService;
    }

    private UploadManager() {}

    /**
     * Three cases: with neither singleton nor service, a new instance takes the given context;
     * with only the service, its manager is adopted; otherwise the existing instance is returned
     * and the context argument is ignored.
     */
    public static UploadManager getUploadManager(Context context) {
        if (uploadService == null && uploadManager == null) {
            uploadManager = new UploadManager();
            uploadManager.setContext(context);

        } else if (uploadService != null && uploadManager == null) {
            uploadManager = uploadService.getUploadManager();
        }

        return uploadManager;
    }

    /**
     * Used for binding, posting notifications and reading string resources.
     */
    private void setContext(Context inContext) {
        context = inContext;
    }

    public void setActivityHandler(Handler inActivityHandler) {
        activityHandler = inActivityHandler;
    }

    /**
     * Sends an empty message with what 0 so the registered screen can refresh; it does nothing
     * when no handler is set.
     */
    void notifyActivityHandler() {
        if (activityHandler != null) {
            activityHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Binding is asynchronous, so the task is queued at once without waiting for the connection.
     * The returned task is the same object the executor runs.
     */
    protected UploadTask enqueueUploadTask(FolderOrDocument inDocument, Activity inActivity, String inFilePath, Integer inNumAttempts, UploadTarget inUploadTarget, String encFilePath, boolean isNewVersion, SubmitDocumentSdsJson submitDocumentSdsJson, boolean saveNewWorkspace, boolean saveExistingFile, String md5, String newFileName, FilePackInfo filePackInfo) {

        if (uploadService == null) {
            Intent bindIntent = new Intent(context, UploadService.class);
            // The application context is used so the binding does not depend on the calling
            // activity's lifetime; BIND_AUTO_CREATE starts the service if needed.
            context.getApplicationContext().bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        }

        String fileToUpload = inFilePath;
        // Only this target is copied here, to UploadCache named by the document guid; copyFile
        // returns an empty string on failure, and that empty path becomes the task's file.
        if (inUploadTarget == UploadTarget.UPDATE_EXISTING_FILE_ENC) {
           fileToUpload = copyFile(inFilePath, inActivity.getCacheDir(), inDocument.getGuid());
        }

        // The executor is created lazily and nulled by cleanUp, so the first enqueue after a stop
        // or a finished batch starts fresh and resets the state from CANCELLED or PAUSED to
        // ACTIVE. The queue is unbounded, and addTask takes no task once the executor is shut
        // down, so DiscardPolicy drops none.
        if (uploadThreadPoolExecutor == null) {
            uploadThreadPoolExecutor = new UploadThreadPoolExecutor(
                    MAX_UPLOAD_THREADS,
                    MAX_UPLOAD_THREADS,
                    1L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new ThreadPoolExecutor.DiscardPolicy(),
                    uploadManager);
            setUploadState(UploadState.ACTIVE);
        }
        // The task is built after the executor exists but before it is registered, so a retry
        // through the recursive call below builds a new task.
        UploadTask task = new UploadTask(inDocument, fileToUpload, inActivity, encFilePath, this, inNumAttempts, inUploadTarget, isNewVersion,
                submitDocumentSdsJson, saveNewWorkspace, saveExistingFile, md5, newFileName, filePackInfo);
        // Clears the previous batch's completion notice as soon as new work arrives.
        removeCompleteNotification();
        // Reading the field once makes the null check and addTask use the same executor, since a
        // worker may call cleanUp and null the field at any time.
        UploadThreadPoolExecutor executor = uploadThreadPoolExecutor;
        // Registering under the document guid replaces any task already held for that guid.
        if (executor == null || !executor.addTask(inDocument.getGuid(), task)) {
            // A worker ended the batch and cleaned up since the check above: start over.
            return enqueueUploadTask(inDocument, inActivity, inFilePath, inNumAttempts, inUploadTarget, encFilePath, isNewVersion,
                    submitDocumentSdsJson, saveNewWorkspace, saveExistingFile, md5, newFileName, filePackInfo);
        }

        return task;
    }

    /**
     * Copies filePath to cacheDir/UploadCache/guid and returns that path; for a cache dir C and
     * guid g the result is C/UploadCache/g. It returns an empty string when the source does not
     * exist or the copy throws.
     */
    private String copyFile(String filePath, File cacheDir, String guid) {
        File temp =  new File(cacheDir + "/UploadCache");
        // The mkdir result is ignored; if the folder cannot be made, opening the output throws and
        // the method returns an empty string.
        if (!temp.exists())
            temp.mkdir();
        String cachedFile= cacheDir + "/UploadCache/" + guid;
        if (new File(filePath).exists()) {
            try {
                // When the source already is the cached file, nothing is copied but the cached
                // path is still returned.
                if (!cachedFile.equals(filePath)) {
                    IOUtils.copy(new FileInputStream(filePath), new FileOutputStream(cachedFile));

                }
                filePath = cachedFile;
            } catch (FileNotFoundException e) {
                WDLog.getLog().printStackTrace(e);
                filePath = "";
            } catch (IOException e) {
                WDLog.getLog().printStackTrace(e);
                filePath = "";
            }
        } else {
            filePath = "";
        }

        return filePath;
    }

    /**
     * Plain update of an existing document: first attempt, no encrypted path, not a new version,
     * no pack info.
     */
    public UploadTask enqueueExistingFileUploadTask(FolderOrDocument inDocument, Activity inActivity, String inFilePath,boolean saveExistingFile, String md5, String newFileName) {
        return enqueueUploadTask(inDocument, inActivity, inFilePath, 1, UploadTarget.UPDATE_EXISTING_FILE, null, false,
                null,false, saveExistingFile, md5, newFileName, null);
    }

    /**
     * The same path serves as the file to copy and as encFilePath; enqueueUploadTask copies it
     * under the document guid, and isNewVersion is always true here.
     */
    public UploadTask enqueueExistingEncFileUploadTask(FolderOrDocument inDocument, Activity inActivity, String inFilePath) {
        return enqueueUploadTask(inDocument, inActivity, inFilePath, 1, UploadTarget.UPDATE_EXISTING_FILE_ENC, inFilePath, true,
                null,false, false, null, null, null);
    }

    /**
     * WDFile items are added to a list of FolderOrDocument, so WDFile is a FolderOrDocument.
     * inNotificationTarget is passed on as the file path, so when it is null each file is read
     * from its own URL. A null list yields an empty result, and the flag b is passed on as
     * saveNewWorkspace.
     */
    public ArrayList<UploadTask> enqueueNewFileUploadTask(ArrayList<WDFile> inFolders, Activity inActivity, String inNotificationTarget, UploadTarget inUploadTarget, boolean isNewVersion, SubmitDocumentSdsJson sdsJson, boolean b) {
        ArrayList<UploadTask> uploadTasks = new ArrayList<UploadTask>();
        if(inFolders != null) {
            ArrayList<FolderOrDocument> folder = new ArrayList<FolderOrDocument>();
            for (WDFile file : inFolders) {
                folder.add(file);
            }
            uploadTasks = uploadNewFileTask(folder, inActivity, inNotificationTarget, inUploadTarget, null, isNewVersion, sdsJson, b);
        }
        return uploadTasks;
    }

    /**
     * The cache copy is named by filename, not guid, because uploadNewFileTask assigns the guid
     * afterwards; the original path is kept as encFilePath.
     */
    public ArrayList<UploadTask> enqueueNewFileUploadTask(FolderOrDocument inFolder, Activity inActivity, String inNotificationTarget, UploadTarget inUploadTarget, boolean isNewVersion, SubmitDocumentSdsJson submitDocumentSdsJson, boolean saveNewWorkspace) {
        String encFilePath = null;
        String filePath;

        if (UploadTarget.NEW_WORKSPACE_FILE_ENC == inUploadTarget) {
            filePath = copyFile(inNotificationTarget, inActivity.getCacheDir(), inFolder.getFilename());
            encFilePath = inNotificationTarget;
        } else {
            filePath =inNotificationTarget;
        }

        return uploadNewFileTask(inFolder, inActivity, filePath, inUploadTarget, encFilePath, isNewVersion, submitDocumentSdsJson, saveNewWorkspace);
    }

    /**
     * No cache copy is made here: filePath is used as given and orgFilenameEnc becomes the
     * encrypted path.
     */
    public ArrayList<UploadTask> enqueueNewEncFileUploadTask(FolderOrDocument inFolder, Activity inActivity, String filePath, UploadTarget inUploadTarget, boolean isNewVersion, SubmitDocumentSdsJson submitDocumentSdsJson, boolean saveNewWorkspace, String orgFilenameEnc) {
        return uploadNewFileTask(inFolder, inActivity, filePath, inUploadTarget, orgFilenameEnc, isNewVersion, submitDocumentSdsJson, saveNewWorkspace);
    }


    /**
     * Wraps one document in a list so it still gets pack info, with a total of one file.
     */
    private ArrayList<UploadTask> uploadNewFileTask(FolderOrDocument inFolders, Activity inActivity, String filePath, UploadTarget inUploadTarget, String encFilePath, boolean isNewVersion, SubmitDocumentSdsJson submitDocumentSdsJson, boolean saveNewWorkspace) {
        ArrayList<FolderOrDocument> folders = new ArrayList<FolderOrDocument>();
        folders.add(inFolders);
        return uploadNewFileTask(folders, inActivity, filePath, inUploadTarget, encFilePath, isNewVersion, submitDocumentSdsJson, saveNewWorkspace);
    }

    /**
     * Each call forms one pack: every document gets its own FilePackInfo, but all share one random
     * pack guid and the list size as total. Three documents give three FilePackInfo objects with
     * the same pack guid and total 3. Any existing document guid is overwritten by "wd-" plus a
     * random UUID, which updateGuid can later replace.
     */
    private ArrayList<UploadTask> uploadNewFileTask(ArrayList<FolderOrDocument> inFolders, Activity inActivity, String filePath, UploadTarget inUploadTarget, String inNotificationTarget, boolean isNewVersion, SubmitDocumentSdsJson submitDocumentSdsJson, boolean saveNewWorkspace) {
        ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();
        String packGuid = UUID.randomUUID().toString();
        for (FolderOrDocument inFolder : inFolders) {
            inFolder.setGuid("wd-" + UUID.randomUUID().toString());
            FilePackInfo filePackInfo = new FilePackInfo();
            filePackInfo.setPackGuid(packGuid);
            filePackInfo.setPackTotalFiles(inFolders.size());

            // Without an explicit path, each document is uploaded from its own URL
            String uploadFilePath = filePath;
            // The URL is used only when no path was given; a null path with a null URL is passed
            // on as null.
            if (filePath == null && inFolder.getUrl() != null) {
                uploadFilePath = inFolder.getUrl();
            }

            UploadTask uploadTask = enqueueUploadTask(inFolder, inActivity, uploadFilePath, 1, inUploadTarget, inNotificationTarget, isNewVersion,
                    submitDocumentSdsJson,false, saveNewWorkspace, null, null, filePackInfo);
            tasks.add(uploadTask);
        }

        return tasks;
    }


    /**
     * Re-keys a tracked task under newGuid in every set and records newGuid to oldGuid in
     * tempGuids; with no executor or an unknown oldGuid nothing changes and no refresh is sent.
     */
    public void updateGuid(String oldGuid, String newGuid) {
        if (uploadThreadPoolExecutor == null) return;

        if (uploadThreadPoolExecutor.updateGuid(oldGuid, newGuid)) {
            tempGuids.put(newGuid, oldGuid);
            notifyActivityHandler();
        }
    }

    /**
     * Counts pending and active tasks only; complete ones do not keep this true.
     */
    public boolean hasUploadTasks() {
        return (uploadThreadPoolExecutor != null && uploadThreadPoolExecutor.getUnfinishedTasksCount() > 0);
    }

    /**
     * Finds only pending or active tasks; complete and conflicted ones give null.
     */
    public UploadTask getUnfinishedTask(String guid) {
        UploadTask task = null;
        if (uploadThreadPoolExecutor != null) {
            task = uploadThreadPoolExecutor.getTask(guid, false);
        }
        return task;
    }

    /**
     * Looks through tracked tasks first and then conflicted ones, which outlive the clearing of
     * the lists at batch end.
     */
    public UploadTask getTask(String guid) {
        UploadTask task = null;
        if (uploadThreadPoolExecutor != null) {
            task = uploadThreadPoolExecutor.getTask(guid);
        }
        return task;
    }

    /**
     * True only between beforeExecute and afterExecute for that guid.
     */
    public boolean isDocumentBeingUploaded(String guid) {
        boolean isUploading = false;
        if (uploadThreadPoolExecutor != null) {
            isUploading = uploadThreadPoolExecutor.isActiveTask(guid);
        }
        return isUploading;
    }

    /**
     * Returns the executor's own list, so later changes show through; null, not an empty list,
     * when the folder has no tasks or there is no executor.
     */
    public List<UploadTask> getTasksForFolder(String Room, String folderId) {
        List<UploadTask> tasks = null;
        if (uploadThreadPoolExecutor != null) {
            tasks = uploadThreadPoolExecutor.getTasksPerFolder(Room, folderId);
        }
        return tasks;
    }

    //Clear any pending
    public void clearAll() {
        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.stopUpload();
        }
        cleanUp();
        notifyActivityHandler();
    }

    /**
     * Joins the room key and the folder key in tasksPerFolder keys.
     */
    public static String WORKSPACE_FOLDER_DELIMITED = ":";

    /**
     * Shuts down the executor, which also stops progress notifications, then forgets all tasks and
     * temp guids. The service is forgotten once unbound, so the next enqueue binds it again.
     * unbindService throws if the connection is not registered, and that and any other failure is
     * only logged.
     */
    private void cleanUp() {
        debugMessage(false, "cleanUp");
        try {
            if (uploadThreadPoolExecutor != null) {
                uploadThreadPoolExecutor.shutdown();
            }
            // shutdown does not stop tasks already submitted, so the old executor drains its queue
            // while the next enqueue builds a new one.
            uploadThreadPoolExecutor = null;
            tempGuids.clear();
            if (uploadService != null) {
                context.getApplicationContext().unbindService(mConnection);
                uploadService = null;
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Does nothing between batches, when there is no executor.
     */
    void updateNotification() {
        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.updateNotification();
        }
    }

    public void removeNotification() {
        removeNotification(false);
    }

    /**
     * With isForegroundService set and a bound service, the foreground state and its notification
     * are dropped first; the upload notification is then cancelled and the kind reset so the next
     * no-Wi-Fi or no-connection notice is not skipped.
     */
    public void removeNotification(boolean isForegroundService) {
        if (isForegroundService && uploadService != null) {
            uploadService.stopForeground(true);
        }

        debugMessage(false, "NOTIFICATION: remove");
        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NotificationUtils.UPLOAD_NOTIFICATION);
        notificationType = NotificationType.NONE;
    }

    /**
     * Every call posts under the same UPLOAD_NOTIFICATION id, replacing what was shown. The three
     * actions share request code 12345 but carry different actions, so the system keeps their
     * PendingIntents apart. Only progress messages go to the debug log.
     */
    private void showNotification(NotificationType inNotificationType, String inTitle, String inMessage, String inTicker, boolean inShowProgress, int inProgress, boolean pausable, boolean stop) {
        String msg = (inNotificationType == NotificationType.PROGRESS) ? inMessage : "";
        debugMessage(false, "NOTIFICATION: show (" + inNotificationType.name() + ") " + msg);
        notificationType = inNotificationType;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "blackberry_workspaces")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(inTitle)
                .setTicker(inTicker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(inMessage));
        // Tapping or swiping removes the notification, since it is neither ongoing nor kept.
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);
        if (!TextUtils.isEmpty(inMessage)) {
            mBuilder.setContentText(inMessage);
        }
        if (inShowProgress) {
            // Determinate bar on a scale of 0 to 100.
            mBuilder.setProgress(100, inProgress, false);
        }
        if (notificationType.equals(NotificationType.NO_WIFI)) {
            Intent resumeIntent = new Intent();
            resumeIntent.setAction(UploadTaskReceiver.NO_WIFI_RESUME_ACTION);
            resumeIntent.setClass(context, UploadTaskReceiver.class);
            PendingIntent resumePendingIntent = PendingIntent.getBroadcast(context, 12345, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_resume, context.getString(R.string.upload_resume_all), resumePendingIntent);
        }
        if (pausable) {
            Intent pauseIntent = new Intent();
            // The action offers resume while paused and pause otherwise, so it shows the opposite
            // of the current state.
            boolean isPausedBoolean = (uploadState == UploadState.PAUSED);
            String action = (isPausedBoolean) ? UploadTaskReceiver.RESUME_ACTION : UploadTaskReceiver.PAUSE_ACTION;
            pauseIntent.setAction(action);
            pauseIntent.setClass(context, UploadTaskReceiver.class);
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 12345, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            int icon = (!isPausedBoolean) ? R.drawable.ic_pause : R.drawable.ic_resume;
            String actionText = (!isPausedBoolean) ? context.getString(R.string.upload_pause) : context.getString(R.string.upload_resume);

            mBuilder.addAction(icon, actionText, pausePendingIntent);
        }

        if (stop) {
            Intent stopIntent = new Intent();
            stopIntent.setAction(UploadTaskReceiver.STOP_ACTION);
            stopIntent.setClass(context, UploadTaskReceiver.class);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 12345, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_stop, context.getString(R.string.upload_cancel), stopPendingIntent);
        }

        // Sets the same channel id the builder was created with.
        mBuilder.setChannelId("blackberry_workspaces");
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(NotificationUtils.UPLOAD_NOTIFICATION, notification);
    }

    /**
     * Does nothing until some task has started. The title names the last started task's document.
     * For several tasks the text reads complete count, "x of y", total, "documents uploaded",
     * percent, plus a paused note; for one task just the percent. With 4 tasks, 1 complete and 45
     * percent, the parts are 1, 4 and (45%).
     */
    private void showProgressNotification() {
        if (uploadThreadPoolExecutor == null || uploadThreadPoolExecutor.getLastUploadTask() == null) return;

        UploadTask lastTask = uploadThreadPoolExecutor.getLastUploadTask();
        int percentComplete = uploadThreadPoolExecutor.getPercentComplete();
        int totalTasks = uploadThreadPoolExecutor.getTotalTasksCount();
        String taskTitle = context.getString(R.string.so_upload_uploading) +" "+ lastTask.getDocument().getName();
        String taskMessage;

        if (totalTasks > 1) {
            int position = uploadThreadPoolExecutor.getCompleteTasksCount();
            taskMessage = position +" "+ context.getString(R.string.so_upload_x_of_y)  +" "+ totalTasks +" "+ context.getString(R.string.documents) +" "+ context.getString(R.string.so_upload_uploaded) + " ("+ percentComplete +"%) "+
                    ((uploadState == UploadState.PAUSED) ? " ("+ context.getString(R.string.upload_paused) +")" : "");
        } else {
            taskMessage = percentComplete +"% "+ context.getString(R.string.so_upload_uploaded);
        }
        String taskTicker = context.getString(R.string.so_ticker_uploading);

        // Progress notifications carry both the pause or resume action and the stop action.
        showNotification(NotificationType.PROGRESS, taskTitle,taskMessage,taskTicker, true, percentComplete, true, true);
    }

    /**
     * Skipped when already shown, so repeated status checks do not repost it; showNotification
     * adds a resume-all action for this kind, along with stop.
     */
    private void showNoWiFiNotification() {
        if (notificationType == NotificationType.NO_WIFI) return;

        String taskTitle = context.getString(R.string.waiting_for_wifi);
        String taskTicker = context.getString(R.string.upload_failed_no_wifi_connection_ticker);
        String taskMessage = taskTicker;

        showNotification(NotificationType.NO_WIFI, taskTitle,taskMessage,taskTicker, false,0, false, true);
    }

    /**
     * Shown once per stretch without connection, with only a stop action.
     */
    private void showNoConnectionNotification() {
        if (notificationType == NotificationType.NO_CONNECTION) return;

        String taskTitle = context.getString(R.string.upload);
        String taskTicker = context.getString(R.string.so_upload_failed_no_connection_ticker);
        String taskMessage = taskTicker;

        showNotification(NotificationType.NO_CONNECTION, taskTitle,taskMessage,taskTicker, false,0, false, true);
    }

    /**
     * The completion notice uses its own id, so removeNotification leaves it in place.
     */
    private void removeCompleteNotification() {
        debugMessage(false, "NOTIFICATION: removeComplete");
        NotificationManager mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NotificationUtils.UPLOAD_NOTIFICATION_COMPLETE);
    }

    /**
     * The progress notification is removed first; nothing more is shown if there is no executor or
     * no task succeeded. For one task the tap opens the intent built by that task, and if building
     * it throws the notice has no tap action; for more it opens LaunchActivity with force_refresh.
     */
    private void showCompleteNotification() {
        removeNotification();
        if (uploadThreadPoolExecutor == null) return;
        boolean haveAllTasksFailed = uploadThreadPoolExecutor.haveAllTasksFailed();
        if (haveAllTasksFailed) return;

        int totalTasks = uploadThreadPoolExecutor.getTotalTasksCount();
        debugMessage(false, "NOTIFICATION: showComplete totalTasks="+ totalTasks);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "blackberry_workspaces")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.so_upload_complete))
                .setContentText(totalTasks +" "+ ((totalTasks == 1) ? context.getString(R.string.document) : context.getString(R.string.documents)) +" "+ context.getString(R.string.so_upload_uploaded))
                .setTicker(context.getString(R.string.so_upload_complete))
                .setAutoCancel(true);
        Account account = ValnoRoAccountManager.getActiveAccount(context.getApplicationContext());
        Intent resultIntent = null;

        if (totalTasks == 1) {
            UploadTask lastTask = uploadThreadPoolExecutor.getLastUploadTask();
            try {
                resultIntent = lastTask.generateNotificationIntent(account);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        } else {
            resultIntent = new Intent(context, LaunchActivity.class);
            resultIntent.putExtra("force_refresh", true);
        }

        if (resultIntent != null) {
            resultIntent.putExtra("activeAccount", account);
            // A timestamp action makes each PendingIntent distinct, so request code 0 with
            // FLAG_UPDATE_CURRENT does not reuse or overwrite an earlier one's extras.
            resultIntent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
        }

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NotificationUtils.UPLOAD_NOTIFICATION_COMPLETE, notification);
    }

    public BackgroundUpdateProgress getUpdateProgress() {
        return updateProgress;
    }

    public void setUpdateProgress(BackgroundUpdateProgress inUpdateProgress) {
        this.updateProgress = inUpdateProgress;
    }

    public UploadState getUploadState() {
        return uploadState;
    }

    public void setUploadState(UploadState uploadState) {
        debugMessage(true, "setUploadState "+ uploadState.name());
        this.uploadState = uploadState;
    }

    /**
     * Cancels one task; when no tracked task is left, or there is no executor, the manager cleans
     * up and tells the screen.
     */
    public void abortUpload(String guid) {
        debugMessage(true, "abortUpload guid: " + guid);
        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.cancelTask(guid);
        }

        int totalTasksCount = (uploadThreadPoolExecutor == null) ? 0 : uploadThreadPoolExecutor.getTotalTasksCount();

        if (totalTasksCount == 0) {
            cleanUp();
            notifyActivityHandler();
        }
    }

    /**
     * Only records the state; the progress notification shows the paused note and resume action on
     * its next update.
     */
    public void pauseUpload() {
        debugMessage(true, "pauseUpload");
        setUploadState(UploadState.PAUSED);
    }

    public void resumeUpload() {
        debugMessage(true, "resumeUpload");
        setUploadState(UploadState.ACTIVE);
    }

    /**
     * State stays CANCELLED until the next enqueue creates a new executor and sets it to ACTIVE.
     */
    public void stopUpload() {
        debugMessage(true, "stopUpload");
        setUploadState(UploadState.CANCELLED);

        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.stopUpload();
        }
        cleanUp();

        notifyActivityHandler();
    }

    /**
     * Gives the guid that updateGuid replaced, or null when unknown or after cleanUp.
     */
    public String getTempGuid(String inGuid) {
        return tempGuids.get(inGuid);
    }

    /**
     * Asks the server through the web-only client, so it blocks and may throw; an empty parent or
     * "0" requests a top-level guid, anything else a guid under that parent. The context parameter
     * hides the field.
     */
    public String generateNewGuid(Context context, String parentGuid) throws ValnoroSDKException{
        ValnoRoApiManager apiManager =  ValnoRoComponentManager.getValnoRoApiManager(context,
                ValnoRoAccountManager.getActiveAccount(context));
        if (TextUtils.isEmpty(parentGuid) || parentGuid.equals("0")) {
            return apiManager.getWebOnlyApiClient().generateGuid().getGuid();
        } else {
            return apiManager.getWebOnlyApiClient().generateGuid(parentGuid).getGuid();
        }
    }

    /**
     * Passes through to the tracked task, if any.
     */
    public void forceUpload(String guid) {
        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.forceUpload(guid);
        }
    }

    public void forceUploadAll() {
        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.forceUploadAll();
        }
    }

    /**
     * After this, getTask can no longer find that conflicted task once the batch lists are
     * cleared.
     */
    public void removeConflictedNotification(String documentGuid) {
        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.removeConflictedTask(documentGuid);
        }
    }

    /**
     * Messages passed with show false are never logged.
     */
    private void debugMessage(boolean show, String message) {
        if (show) {
            WDLog.getLog().debug(TAG, message);
        }
    }

    public enum  UploadState {
        ACTIVE,
        PAUSED,
        CANCELLED
    }

    /**
     * Inner class, so each instance belongs to a manager instance. Files from one
     * uploadNewFileTask call share packGuid; isSamePack compares those strings by value.
     */
    class FilePackInfo {
        private String packGuid;
        private int packTotalFiles;
        /**
         * Returned directly by getFileGuids, so callers change this list itself; updatePackUpload
         * copies entries between tasks of one pack.
         */
        ArrayList<String> fileGuids = new ArrayList<>();

        public FilePackInfo() {
            super();
        }

        public void setPackGuid(String inTempGuid) {
            packGuid = inTempGuid;
        }

        public String getPackGuid() {
            return packGuid;
        }

        public boolean isSamePack(FilePackInfo filePackInfo) {
            return packGuid.equals(filePackInfo.getPackGuid());
        }

        public void setPackTotalFiles(int inPackTotalFiles) {
            packTotalFiles = inPackTotalFiles;
        }

        public int getPackTotalFiles() {
            return packTotalFiles;
        }

        public ArrayList<String> getFileGuids() {
            return fileGuids;
        }
    }

    /**
     * All bookkeeping methods lock the executor, including the hooks that run on worker threads. A
     * guid enters pending in addTask, moves to active in beforeExecute and to complete in
     * afterExecute, or goes back to pending for a retry. A batch ends when every tracked task is
     * complete, and the lists are then cleared.
     */
    private class UploadThreadPoolExecutor extends ThreadPoolExecutor {
        private Map<String, UploadTask> allTasks = new HashMap<String, UploadTask>();
        private Set<String> pendingTasks = new HashSet<String>();
        private Set<String> activeTasks = new HashSet<String>();
        private Set<String> completeTasks = new HashSet<String>();
        /**
         * Guid of the most recently started uncancelled task; drives the progress title, the
         * single-task completion intent, and the fallback guid in afterExecute.
         */
        private String lastGuid;

        /**
         * Not emptied by clearAllTasksList, so conflicted tasks stay findable until
         * removeConflictedTask.
         */
        private Map<String, UploadTask> conflictedDocsTasks = new HashMap<String, UploadTask>();
        /**
         * Keyed by getFolderKey of each document's room and parent folder id.
         */
        private Map<String, List<UploadTask>> tasksPerFolder = new HashMap<String, List<UploadTask>>();
        /**
         * Turned off by shutdown and at batch end, so no progress notice is posted over the
         * completion notice.
         */
        private boolean showNotification = true;
        /**
         * Callbacks such as notifyActivityHandler and cleanUp go through this reference, while
         * updateNotification reaches the show methods through the enclosing instance.
         */
        private UploadManager uploadManager;

        private UploadThreadPoolExecutor(int corePoolSize,
                                         int maxPoolSize,
                                         long keepAliveTime,
                                         TimeUnit timeUnit,
                                         BlockingQueue<Runnable> workQueue,
                                         RejectedExecutionHandler handler,
                                         UploadManager inUploadManager) {
            super(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, workQueue, handler);
            uploadManager = inUploadManager;
        }

        /**
         * Any task already registered under this guid is cancelled first, so enqueuing the same
         * document again replaces it. The notification is refreshed before execute so the new task
         * is counted. A shut-down executor takes no task and returns false.
         */
        private synchronized boolean addTask(String guid, UploadTask task) {
            boolean success = false;
            if (isShutdown()) return success;
            cancelTask(guid);
            allTasks.put(guid, task);
            pendingTasks.add(guid);
            addToTasksPerFolder(task);
            updateNotification();
            super.execute(task);
            success = true;
            debugMessage(true, "POOL-addTask: "+ guid +"; "+ getQueueAndTasksSizes());
            return success;
        }

        /**
         * remove only takes the task out of the queue if it has not started; cancelUpload is
         * called either way. An unknown guid changes nothing.
         */
        private synchronized void cancelTask(String guid) {
            if (allTasks.containsKey(guid)) {
                UploadTask task = allTasks.remove(guid);
                remove(task);
                task.cancelUpload();

                removeGuid(pendingTasks, guid);
                removeGuid(activeTasks, guid);
                removeGuid(completeTasks, guid);
                removeFromTasksPerFolder(task);
                updateNotification();

                debugMessage(true, "POOL-cancelTask: "+ guid +"; "+ getQueueAndTasksSizes());
            }
        }

        /**
         * Falls back to conflicted tasks, which survive the end of a batch.
         */
        private synchronized UploadTask getTask(String guid) {
            UploadTask task = allTasks.get(guid);
            if (task == null) {
                task = conflictedDocsTasks.get(guid);
            }
            return task;
        }

        /**
         * With inCompleteTasks true, only complete tasks match, then conflicted ones; with false,
         * only pending or active ones. A complete guid asked for with false returns null.
         */
        private synchronized UploadTask getTask(String guid, boolean inCompleteTasks) {
            UploadTask task = null;
            if ((inCompleteTasks && completeTasks.contains(guid)) ||
                (!inCompleteTasks && (pendingTasks.contains(guid) || activeTasks.contains(guid)))) {
                task = allTasks.get(guid);
            } else if (inCompleteTasks && conflictedDocsTasks.containsKey(guid)) {
                task = conflictedDocsTasks.get(guid);
            }
            return task;
        }

        private synchronized boolean isActiveTask(String guid) {
            return activeTasks.contains(guid);
        }

        /**
         * Queued tasks are only pulled from the queue, while running ones get cancelUpload. A
         * queued task a worker has already taken is caught in beforeExecute, which finds its guid
         * gone and cancels it.
         */
        private synchronized void stopUpload() {
            debugMessage(true, "POOL-stopUpload (before) " + getQueueAndTasksSizes());
            for (String guid : pendingTasks) {
                UploadTask task = allTasks.remove(guid);
                if (task != null) {
                    remove(task);
                }
            }
            for (String guid : activeTasks) {
                UploadTask task = allTasks.remove(guid);
                if (task != null) {
                    task.cancelUpload();
                }
            }
            clearAllTasksList();

            debugMessage(true, "POOL-stopUpload (after) " + getQueueAndTasksSizes());
        }

        /**
         * A CMIS workspace room is reduced to its workspace guid, and null, "null" and "/" folder
         * ids count as the root. Room R with folder "/" gives "R:", and with folder 7 gives "R:7".
         */
        private String getFolderKey(String room, String folderId) {
            String roomKey = (ValnoroSdkCmis.isWorkspaceCmis(room)) ?
                    ValnoroSdkCmis.getWorkspaceCmisGuid(room) :
                    room;


            String folderKey = (folderId == null || folderId.equals("null") || folderId.equals("/")) ?
                    "" :
                    folderId;
            return roomKey + WORKSPACE_FOLDER_DELIMITED + folderKey;
        }

        private synchronized List<UploadTask> getTasksPerFolder(String room, String folderId) {
            String key = getFolderKey(room, folderId);
            return tasksPerFolder.get(key);
        }

        private synchronized void addToTasksPerFolder(UploadTask task) {
            // String.valueOf turns a null parent id into "null", which getFolderKey maps to the
            // root.
            String parentGuid =  String.valueOf(task.getDocument().getParentFolderId());
            String key = getFolderKey(task.getDocument().getRoom(), parentGuid);
            List<UploadTask> tasks = tasksPerFolder.get(key);
            if (tasks == null) {
                tasks = new ArrayList<UploadTask>();
                tasksPerFolder.put(key, tasks);
            }
            tasks.add(task);
            uploadManager.notifyActivityHandler();
        }

        /**
         * Empty lists are dropped so getTasksPerFolder returns null; the screen is told only when
         * a list existed.
         */
        private synchronized void removeFromTasksPerFolder(UploadTask task) {
            String parentGuid =  String.valueOf(task.getDocument().getParentFolderId());
            String key = getFolderKey(task.getDocument().getRoom(), parentGuid);
            List<UploadTask> tasks = tasksPerFolder.get(key);
            if (tasks != null) {
                tasks.remove(task);
                if (tasks.isEmpty()) {
                    tasksPerFolder.remove(key);
                }
                uploadManager.notifyActivityHandler();
            }
        }

        /**
         * Returns false when oldGuid is not tracked, even if it is held among conflicted tasks.
         * Folder lists are keyed by folder, so they need no change.
         */
        private synchronized boolean updateGuid(String oldGuid, String newGuid) {
            boolean found = false;
            UploadTask task = allTasks.remove(oldGuid);
            if (task != null) {
                allTasks.put(newGuid, task);

                if (conflictedDocsTasks.containsKey(oldGuid)) {
                    conflictedDocsTasks.remove(oldGuid);
                    conflictedDocsTasks.put(newGuid, task);
                }
                updateGuid(pendingTasks, oldGuid, newGuid);
                updateGuid(activeTasks, oldGuid, newGuid);
                updateGuid(completeTasks, oldGuid, newGuid);

                // Keeps the title and completion intent pointing at the renamed task.
                if (oldGuid.equals(lastGuid)) {
                    lastGuid = newGuid;
                }
                found = true;
            }
            debugMessage(true, "POOL-updateGuid: " +  oldGuid +" -> "+ newGuid +"; found: "+ found);
            return found;
        }

        private synchronized void updateGuid(Set<String> guids, String oldGuid, String newGuid) {
            if (guids.contains(oldGuid)) {
                guids.remove(oldGuid);
                guids.add(newGuid);
            }
        }

        private synchronized void removeGuid(Set<String> guids, String guid) {
            if (guids.contains(guid)) {
                guids.remove(guid);
            }
        }

        /**
         * Works for a tracked task in any state; what forcing does is up to UploadTask.
         */
        private synchronized void forceUpload(String guid) {
            UploadTask task = allTasks.get(guid);
            if(task != null) {
                debugMessage(true, "POOL-forceUpload " + guid + "; " + getQueueAndTasksSizes());
                task.forceUpload();

                uploadManager.notifyActivityHandler();
            }
        }

        private synchronized void forceUploadAll() {
            for (String guid : allTasks.keySet()) {
                forceUpload(guid);
            }
        }


        @Override
        public synchronized void shutdown() {
            showNotification = false;
            super.shutdown();
        }

        @Override
        protected synchronized void beforeExecute(Thread thread, Runnable runnable) {
            super.beforeExecute(thread, runnable);

            // Every runnable comes from addTask, so the cast holds.
            UploadTask task = (UploadTask) runnable;
            String guid = task.getDocument().getGuid();
            if (allTasks.containsKey(guid)) {
                pendingTasks.remove(guid);
                activeTasks.add(guid);
            } else {
                task.cancelUpload();
            }
            if (!task.isUploadCancelled()) {
                lastGuid = guid;
            }
            debugMessage(true, "POOL-beforeExecute " + guid + "(" + task.isUploadCancelled() +"); "+ getQueueAndTasksSizes());
        }

        @Override
        protected synchronized void afterExecute(Runnable runnable, Throwable throwable) {
            super.afterExecute(runnable, throwable);

            UploadTask task = (UploadTask) runnable;
            String guid = lastGuid;
            try {
                guid = task.getDocument().getGuid();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            String logMessage = "POOL-afterExecute " + guid
                    + "; cancelled: " + task.isUploadCancelled()
                    + "; success: " + task.getTaskSuccess()
                    ;
            logMessage += (task.isUploadCancelled() || task.getTaskSuccess()) ?
                    "" :
                    "; retry: " + task.getShouldRetry() + "; attempts: " +
                            task.getNumAttempts();
            logMessage +="; "+ getQueueAndTasksSizes();
            debugMessage(true, logMessage);

            //Do not complete the task if cancelled.
            if (!task.isUploadCancelled()) {
                removeFromTasksPerFolder(task);
                activeTasks.remove(guid);
                // A task is finished when it succeeded, must not retry, or reached 15 attempts;
                // with retry allowed, 14 attempts means another try and 15 ends it.
                if (task.getTaskSuccess() || !task.getShouldRetry() || task.getNumAttempts() >= 15) {
                    completeTasks.add(guid);
                    if (task.hasConflictedNotification()) {
                        conflictedDocsTasks.put(guid, task);
                    }
                    updatePackUpload(task);
                } else {
                    // The old task is removed first so the cancelTask inside addTask finds nothing
                    // to cancel, and the retry takes the same guid back into pending.
                    allTasks.remove(guid);
                    addTask(guid, task.createTaskForRetry());
                }
            }

            debugMessage(true, "POOL-afterExecute "+ guid +"; "+ getQueueAndTasksSizes());

            // The batch is over once every tracked task is complete. showCompleteNotification must
            // run before cleanUp, which nulls the executor, and before clearAllTasksList, because
            // it reads the counts and the last task. With a conflicted task the completion
            // notification and cleanUp are skipped, but the lists are still cleared; conflicted
            // tasks stay reachable through conflictedDocsTasks, and the kept executor shows the
            // next batch's notifications.
            if (allTasks.size() > 0 && allTasks.size() == completeTasks.size()) {
                boolean hasErrorUploads = false;

                // Any task flagged with a conflict counts as an error and keeps the batch from
                // being closed out.
                for (String completeGuid : completeTasks) {
                    UploadTask completeTask = allTasks.get(completeGuid);
                    if (completeTask != null && completeTask.hasConflictedNotification()) {
                        hasErrorUploads = true;
                        break;
                    }
                }
                if (!hasErrorUploads) {
                    showNotification = false;
                    uploadManager.showCompleteNotification();
                    uploadManager.cleanUp();
                }
                clearAllTasksList();
            }
        }

        /**
         * Runs only for a pack task while more than one task is tracked. Each tracked task of the
         * same pack, the finished one included, gains the finished task's guids it lacks: if the
         * finished task holds [a, b] and another holds [a], that one becomes [a, b].
         */
        private synchronized void updatePackUpload(UploadTask task) {
            if (task != null && task.getFilePackInfo() != null && allTasks.size() > 1) {
                FilePackInfo packInfo = task.getFilePackInfo();
                Collection<UploadTask> uploadTasks = allTasks.values();
                for (UploadTask inuploadTask : uploadTasks) {
                    if (inuploadTask.getFilePackInfo() != null && inuploadTask.getFilePackInfo().isSamePack(packInfo)) {
                        ArrayList<String> guids = packInfo.getFileGuids();
                        for (String docGuid : guids) {
                            boolean newGuid = true;
                            for (String packDocGuid :  inuploadTask.getFilePackInfo().getFileGuids()) {
                                if (docGuid.equals(packDocGuid)) {
                                    newGuid = false;
                                    break;
                                }
                            }
                            if (newGuid){
                                inuploadTask.getFilePackInfo().getFileGuids().add(docGuid);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Leaves conflicted tasks and the showNotification flag as they are.
         */
        private synchronized void clearAllTasksList() {
            allTasks.clear();
            pendingTasks.clear();
            activeTasks.clear();
            completeTasks.clear();
            tasksPerFolder.clear();
            lastGuid = null;
            debugMessage(false, "POOL-clearAllTasksList");
        }

        /**
         * Picks the lowest status value among active tasks, starting from DONE; if none is lower,
         * or the lowest is a status with no case here, nothing is posted and the current
         * notification stays.
         */
        private synchronized void updateNotification() {
            if (showNotification && allTasks.size() > 0) {
                UploadTask.TaskStatus finalTaskStatus = UploadTask.TaskStatus.DONE;
                for (String guid : activeTasks) {
                    UploadTask task = allTasks.get(guid);
                    if (task != null) {
                        UploadTask.TaskStatus taskStatus = task.getTaskStatus();
                        if (taskStatus.getValue() < finalTaskStatus.getValue()) {
                            finalTaskStatus = taskStatus;
                        }
                    }
                }

                switch (finalTaskStatus) {
                    case UPLOADING:
                        showProgressNotification();
                        break;
                    case WAIT_FOR_WIFI:
                        showNoWiFiNotification();
                        break;
                    case WAIT_FOR_CONNECTION:
                        showNoConnectionNotification();
                        break;
                }
            }
        }

        /**
         * The complete share uses integer division before becoming a double; active tasks then add
         * their percents spread over all tasks. With 4 tasks, 1 complete and two active at 50 and
         * 30: 100/4 = 25 plus 80/4 = 20 gives 45. With 3 tasks and 1 complete the first part is
         * 33.
         */
        private synchronized int getPercentComplete() {
            int totalTasks = allTasks.size();

            double completedPercent = completeTasks.size() * 100 / totalTasks;

            double activeCompletedTasks = 0;
            for (String guid : activeTasks) {
                UploadTask task = allTasks.get(guid);
                activeCompletedTasks += task.getUploadPercent();
            }
            double activePercent = activeCompletedTasks / totalTasks;

            debugMessage(false, "PERCENT: "+ completedPercent +"/"+ activePercent);
            return (int)(completedPercent + activePercent);
        }

        /**
         * When the last started task is no longer active but others are, it switches to the last
         * element of the active set, whose order a HashSet does not fix. After completion the
         * complete task is still returned, which the single-task completion notice relies on.
         */
        private synchronized UploadTask getLastUploadTask() {
            UploadTask uploadTask = null;
            if (lastGuid != null && !activeTasks.contains(lastGuid) && activeTasks.size() > 0) {
                Object[] activeGuids = activeTasks.toArray();
                lastGuid = (String) activeGuids[activeGuids.length - 1];
            }

            if (lastGuid != null) {
                uploadTask = allTasks.get(lastGuid);
            }
            return uploadTask;
        }

        /**
         * True when no task succeeded, including when none are tracked; three tasks with one
         * success give false.
         */
        private synchronized boolean haveAllTasksFailed() {
            boolean failed = true;
            for (UploadTask task : allTasks.values()) {
                if (task.getTaskSuccess()) {
                    failed = false;
                    break;
                }
            }
            return failed;
        }

        private synchronized int getTotalTasksCount() {
            return allTasks.size();
        }

        private synchronized int getActiveTasksCount() {
            return activeTasks.size();
        }

        private synchronized int getCompleteTasksCount() {
            return completeTasks.size();
        }

        private synchronized int getPendingTasksCount() {
            return  pendingTasks.size();
        }

        /**
         * Complete tasks are excluded, so hasUploadTasks turns false as soon as the last task
         * leaves active.
         */
        private synchronized int getUnfinishedTasksCount() {
            return pendingTasks.size() + activeTasks.size();
        }

        /**
         * Log text: queue length, then pending, active, complete and tracked counts.
         */
        private synchronized String getQueueAndTasksSizes() {
            return "queue: "+ super.getQueue().size() +"; tasks: "+  pendingTasks.size() +"/"+ activeTasks.size() +"/"+ completeTasks.size() +"/"+ allTasks.size();
        }

        /**
         * Dropping the entry ends the fallback lookup in getTask for that guid.
         */
        public void removeConflictedTask(String documentGuid) {
            if (conflictedDocsTasks.containsKey(documentGuid)) {
                conflictedDocsTasks.remove(documentGuid);
            }
        }

    }
}
