/*
 * Saves a document's original file to a local path. When no data network is available,
 * startDownloadOriginal first tries the offline cache, copying a cached file directly and posting
 * a completion notification. Otherwise it builds a server download path and passes it to
 * downloadUsingDownloadManager. That method enables one of two completion receivers, adds an
 * Authorization header and queues the transfer with DownloadManager or, on older releases, the
 * downloads content provider. removeUsingDownloadManager cancels an unfinished transfer and
 * disables the open-with receiver again.
 */
package com.valnoro.android.watchdoxapi.impl;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.executor.ValnoRoAPIManager;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.sdk.R;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.ContentUtils;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.android.watchdoxapi.utils.StorageUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

@TargetApi(11)
public class DocumentDownloadHelper {

    private static String TAG = DocumentDownloadHelper.class.getCanonicalName();
    /**
     * Returned only for a copy served from the offline cache; server downloads return the id from
     * the download queue instead.
     */
    public static final long DOWNLOAD_STARTED = 0L;
    /**
     * Also returned on releases up to Froyo, where nothing is queued.
     */
    public static final long DOWNLOAD_NOT_STARTED = -1L;
    private static ExecutorService mExecutorService;

    public static long startDownloadOriginal(final Context context, final Account account,
                                             final FolderOrDocument file, final String destination,
                                             String mimeType, final boolean isDisableSdCard)
            throws OperationCanceledException,
            AuthenticatorException,
            ValnoRoAccountException,
            IOException {
        // Validation comes before any file or network work, so bad arguments leave the destination
        // untouched.
        ParameterVerifier.verifyNotNull(account, "Account cannot be null");
        ParameterVerifier.verifyNotNull(file, "Document cannot be null");
        ParameterVerifier.verifyNonEmptyString(destination, "Destination Path cannot be empty");
        String documentGuid = file.getGuid();
        ParameterVerifier.verifyNonEmptyString(documentGuid, "Document GUID cannot be empty");

        File fileDestination = new File(destination);
        // Any earlier file at the destination is deleted first, so both the cache copy and the
        // queued download write to a path with no prior file.
        if (fileDestination.exists()) {
            fileDestination.delete();
        }

        // A ValnoroSDKException from the cache lookup is only logged, and the method falls
        // through to a server download.
        try {
            // The cache is consulted only when isDataNetworkAvailable returns false, which
            // includes work-offline mode; with a network the server copy is always requested.
            if (!NetworkHelper.isDataNetworkAvailable(context)) {
                // The cache-only client's document info decides through its CacheStatus whether
                // the file can be copied locally; any other status falls through to the server
                // download.
                WDFile document = new WDFile(ValnoRoComponentManager.getValnoRoApiManager(context, account)
                        .getCacheOnlyApiClient().getDocumentInfo(documentGuid));

                if (document.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
                    //Document is available in the offline cache. No need to start a download.
                    // Just get it from the offline cache and save it to defined destination.
                    Request<InputStream> getOriginalDoc = APIRequestFactory.newOriginalDoc(account,
                            documentGuid);
                    // DISKCACHE steers the request to the disk-cache executor instead of the
                    // server.
                    getOriginalDoc.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.DISKCACHE);
                    getOriginalDoc.setAccount(account);

                    //Get the original document.
                    Response<InputStream> response = getOriginalDoc.execute(context);

                    // If the cached read does not succeed, nothing is written and
                    // DOWNLOAD_NOT_STARTED is returned.
                    if (response != null && response.getResultCode() == ResultCode.SUCCESS) {
                        InputStream contentStream = response.getResult();
                        // Writes the cached stream to the destination; the notification below uses
                        // the fixed id 500, so every cache copy passes the same id.
                        StorageUtils.copy(contentStream, new FileOutputStream(new File(destination)));
                        postNotificationForCompletion(context, Uri.fromFile(new File(destination)),
                                file.getName(), mimeType, 500);
                        return DOWNLOAD_STARTED;
                    }
                    return DOWNLOAD_NOT_STARTED;
                }
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        /**
         * In case the document is not in the offline cache, download it through the download manager.
         */
        String downloadUrl;
        // Example: a non-CMIS guid abc gives /api/3.0/documents/abc/download/original. A CMIS guid
        // gives /api/3.0/transient/workspace/<workspace guid>/download?documentPath=<path>, with
        // the path URL-encoded as UTF-8 so slashes and spaces survive in the query string.
        if (ValnoroSdkCmis.isDocumentCmis(documentGuid)) {
            String workspaceGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid);
            String documentPathParam = ValnoroSdkCmis.getPathFromGuid(documentGuid);
            documentPathParam = "?documentPath=" + URLEncoder.encode(documentPathParam, "utf-8");

            downloadUrl = "/api/3.0/" + DocumentConstants.WAP_TRANSIENT_WORKSPACES + "/" + workspaceGuid + "/" + DocumentConstants.WAP_DOWNLOAD + documentPathParam;
        }
        else {
            downloadUrl = "/api/3.0/" + DocumentConstants.FOLDER + "/" + documentGuid + "/" + DocumentConstants.WAP_DOWNLOAD + "/original";
        }

        // The destination's file URI is both where the data goes and, through its last segment,
        // the download's title.
        Uri destinationUri = Uri.fromFile(fileDestination);

        // The literal 3.0 matches the /api/3.0 prefix of both paths and selects the Bearer header
        // downstream.
        return (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO ? downloadUsingDownloadManager(context, downloadUrl, "3.0", destinationUri, mimeType, account, isDisableSdCard) : DOWNLOAD_NOT_STARTED);
    }

    private static void postNotificationForCompletion(Context context, Uri localUri, String documentName,
                                                      String mimeType, int notificationId) {

        // When ContentUtils gives no intent, a plain ACTION_VIEW intent is used; the read grant
        // lets the viewer open the file, and NEW_TASK lets it start from outside an activity.
        Intent intent = ContentUtils.getIntentForContentView(context, localUri, mimeType);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(localUri, mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // From API 12 the file is also registered with DownloadManager as a completed download; a
        // missing file is skipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            File file = new File(localUri.getPath());
            if (file.exists()) {
                addCompletedDownload(context, documentName, context.getString(R.string.download_successful_notification), false, mimeType, file.getAbsolutePath(),
                        file.length(), false);
            }
        }
        // Wraps the view intent so that tapping the notification opens the saved file.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationUtils.notifyDownloadCompletion(context, notificationId, documentName, context.getString(R.string.download_successful_notification), pendingIntent);
    }

    /**
     * DownloadManager.addCompletedDownload exists from API 12, which is why the caller checks
     * HONEYCOMB_MR1 first; showNotification is passed as false there, so only the app's own
     * notification appears.
     */
    @TargetApi(12)
    private static long addCompletedDownload(Context context, String title, String description, boolean isMediaScannable, String mimeType, String path, long length, boolean showNotification) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.addCompletedDownload(title, description, isMediaScannable, mimeType, path, length, showNotification);
    }

    /**
     * Queues an authorized download of the server path documentGuidUrl into localDownloadSource
     * and returns its id. isInMe picks the completion receiver: when it is true and
     * isGoodBlockCopyFromApp is false, DownloadStatusOpenWithReceiver is enabled and
     * DownloadStatusReceiver disabled, and the reverse otherwise. Exactly one of the two is left
     * enabled.
     */
    private static long downloadUsingDownloadManager(Context context, String documentGuidUrl, String apiVersion,
                                                     Uri localDownloadSource, String mimeType,
                                                     Account account, boolean isInMe)
            throws OperationCanceledException,
            AuthenticatorException,
            ValnoRoAccountException,
            IOException {

        PackageManager pm = context.getPackageManager();
        ComponentName componentDefaultDownload = new ComponentName(context, DownloadStatusReceiver.class);
        ComponentName componentDownloadWithOpenPdfRequest = new ComponentName(context, DownloadStatusOpenWithReceiver.class);

        // DONT_KILL_APP keeps the running process alive while the component states change.
        if (isInMe && !GDUtils.isGoodBlockCopyFromApp(context)) {
            pm.setComponentEnabledSetting(componentDefaultDownload, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(componentDownloadWithOpenPdfRequest, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(componentDownloadWithOpenPdfRequest, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(componentDefaultDownload, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        // The path already begins with a slash and is appended as it is to the account's server
        // URL.
        String fullDocumentUrl = ValnoRoAccountManager.getServerURL(context, account) + documentGuidUrl;
        Uri downloadUri = Uri.parse(fullDocumentUrl);
        // documentGuid here is the last segment of the destination URI, such as report.pdf for a
        // destination ending in /report.pdf, and becomes the title.
        String documentGuid = localDownloadSource.getLastPathSegment();
        // Fetching the token can throw the declared account exceptions before anything is queued.
        String authToken = ValnoRoAccountManager.getAuthToken(context, account);
        String authHeaderValue;
        // Versions 3.0 and 4.0 get a Bearer header and any other version an oauth2 one;
        // startDownloadOriginal always passes 3.0, so its downloads carry "Bearer <token>".
        if ("3.0".equals(apiVersion) || "4.0".equals(apiVersion))
        {
            authHeaderValue = "Bearer " + authToken;
        }
        else
        {
            authHeaderValue = "oauth2 " + authToken;
        }
        String title = documentGuid;
        long downloadId = 0;

        // The DownloadManager.Request branch needs a release after Honeycomb and
        // isGoodBlockCopyFromApp false; otherwise the row is inserted directly into the downloads
        // provider.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && !GDUtils.isGoodBlockCopyFromApp(context)) {
            DownloadManager.Request downloadRequest = new DownloadManager.Request(downloadUri);

            downloadRequest.addRequestHeader("Authorization", authHeaderValue.trim());

            downloadRequest.setTitle(title);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                // The system shows neither a Downloads entry nor a notification for this download,
                // so completion handling is left to the enabled receiver.
                downloadRequest.setVisibleInDownloadsUi(false);
                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }
            if (!TextUtils.isEmpty(mimeType)) {
                downloadRequest.setMimeType(mimeType);
            }
            if (localDownloadSource != null) {
                downloadRequest.setDestinationUri(localDownloadSource);
            }

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // enqueue returns the new download's id, which removeUsingDownloadManager later takes
            // to cancel it.
            downloadId = dm.enqueue(downloadRequest);
        } else {
            //Prepare download parameters
            ContentValues values = new ContentValues();
            // This branch writes raw provider columns named in Android23DownloadProviderInfo, with
            // the destination given as a file URI through the hint column.
            values.put(Android23DownloadProviderInfo.COLUMN_URI, downloadUri.toString());
            values.put(Android23DownloadProviderInfo.COLUMN_IS_PUBLIC_API, true);
            values.put(Android23DownloadProviderInfo.COLUMN_NOTIFICATION_PACKAGE,
                    "com.valnoro.android");
            values.put(Android23DownloadProviderInfo.COLUMN_DESTINATION,
                    Android23DownloadProviderInfo.DESTINATION_FILE_URI);
            values.put(Android23DownloadProviderInfo.COLUMN_FILE_NAME_HINT,
                    localDownloadSource.toString());
            // Request headers go into numbered columns under INSERT_KEY_PREFIX, and http_header_0
            // holds the whole "Authorization: <value>" line.
            values.put(Android23DownloadProviderInfo.INSERT_KEY_PREFIX + "0",
                    "Authorization: " + authHeaderValue.trim());
            putIfNonNull(values, Android23DownloadProviderInfo.COLUMN_TITLE, title);
            putIfNonNull(values, Android23DownloadProviderInfo.COLUMN_MIME_TYPE, mimeType);
            values.put(Android23DownloadProviderInfo.COLUMN_VISIBILITY,
                    Android23DownloadProviderInfo.VISIBILITY_VISIBLE);
            values.put(Android23DownloadProviderInfo.COLUMN_ALLOWED_NETWORK_TYPES, -1); // Any type of network is allowed.
            values.put(Android23DownloadProviderInfo.COLUMN_ALLOW_ROAMING, true);
            values.put(Android23DownloadProviderInfo.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI, true);

            Uri download = context.getContentResolver().insert(Android23DownloadProviderInfo.CONTENT_URI, values);

            // The provider returns a URI whose last segment is the new row id, and that id becomes
            // the download id.
            downloadId = Long.parseLong(download.getLastPathSegment());

        }

        if (downloadId > 0) {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if (!isInMe || GDUtils.isGoodBlockCopyFromApp(context)){
                filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            }
        }
        return downloadId;
    }

    /**
     * Cancels a queued download and returns how many downloads were removed. The status defaults
     * to STATUS_FAILED when no row matches, so an unknown id still reaches remove. A finished
     * download or a non-positive id returns 0 and is kept.
     */
    public static int removeUsingDownloadManager(final Context context, long downloadId) {
        WDLog.getLog().debug(DocumentDownloadHelper.class, "Canceling download for id " + downloadId);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query statusQuery = new DownloadManager.Query();
        statusQuery.setFilterById(downloadId);
        Cursor cursor = dm.query(statusQuery);
        int status = DownloadManager.STATUS_FAILED;

        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            status = cursor.getInt(columnIndex);
        }
        cursor.close();
        if (downloadId > 0 && status != DownloadManager.STATUS_SUCCESSFUL) {
            PackageManager pm = context.getPackageManager();
            ComponentName componentDownloadWithOpenPdfRequest = new ComponentName(context, DownloadStatusOpenWithReceiver.class);
            // Only the open-with receiver is disabled here; DownloadStatusReceiver keeps whatever
            // state it has.
            pm.setComponentEnabledSetting(componentDownloadWithOpenPdfRequest, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            return dm.remove(downloadId);
        } else {
            return 0;
        }
    }

    /**
     * A null title or MIME type leaves that column unset instead of storing null; other values are
     * stored as their toString.
     */
    private static void putIfNonNull(ContentValues contentValues, String key, Object value) {
        if (value != null) {
            contentValues.put(key, value.toString());
        }
    }

    /**
     * Appends the token as an extra query parameter, so downloadUrl must already contain a query:
     * /x?id=1 becomes /x?id=1&oauth_token=<encoded token>. The browser then fetches the file
     * outside DownloadManager.
     */
    static void downloadUsingBrowser(Context context, String downloadUrl, String authToken) {
        String downloadUrlWithAuth = downloadUrl + "&oauth_token=" + Uri.encode(authToken);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrlWithAuth));
        context.startActivity(intent);
    }

    /**
     * Column names and values for inserting a row directly into the platform downloads provider on
     * the branch that does not use DownloadManager.Request.
     */
    private static final class Android23DownloadProviderInfo {

        /**
         * The content:// URI for the data table in the provider
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://downloads/my_downloads");

        /**
         * The name of the column containing the flags that controls whether the
         * download is displayed by the UI. See the VISIBILITY_* constants for a
         * list of legal values.
         */
        public static final String COLUMN_VISIBILITY = "visibility";

        /**
         * This download is visible but only shows in the notifications while it's
         * in progress.
         */
        public static final int VISIBILITY_VISIBLE = 0;

        /**
         * The URI to be downloaded.
         */
        public static final String COLUMN_URI = "uri";

        /**
         * The MIME type of the downloaded data.
         */
        public static final String COLUMN_MIME_TYPE = "mimetype";

        /**
         * Whether this download should be displayed in the system's Downloads UI. 1: display, 0:
         * don't display.
         */
        public static final String COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";

        /**
         * The name of the column containing the package name of the application
         * that initiated the download. The download manager will send
         * notification to that application when the download completes.
         */
        public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";


        /**
         * The name of the column contain a boolean indicating that java has
         * initiated this download. Otherwise this download was initiated from
         * native code.
         */
        public static final String COLUMN_IS_PUBLIC_API = "is_public_api";

        /**
         * This download's destination. For possible values see the DESTINATION_* constants.
         */
        public static final String COLUMN_DESTINATION = "destination";

        /**
         * The title of the download that is displayed in notifications. This
         * value may be empty. In this case, the filename is used as the name of
         * the download.
         */
        public static final String COLUMN_TITLE = "title";

        /**
         * The hint of file name.
         */
        public static final String COLUMN_FILE_NAME_HINT = "hint";

        /**
         * Which network types to allow this download over.
         */
        public static final String COLUMN_ALLOWED_NETWORK_TYPES =
                "allowed_network_types";
        /**
         * Whether this download may use a roaming network.
         */
        public static final String COLUMN_ALLOW_ROAMING =
                "allow_roaming";

        /**
         * Download to the file URI given in the hint column.
         */
        public static final int DESTINATION_FILE_URI = 4;

        /**
         * The prefix of the request header columns.
         */
        public static final String INSERT_KEY_PREFIX = "http_header_";
    }
}
