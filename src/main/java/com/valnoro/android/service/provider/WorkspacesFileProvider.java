/*
 * Publishes the active account's workspaces, external repositories, inbox and sent items to the
 * Android Storage Access Framework as a DocumentsProvider. Every document id is a colon-separated
 * string. Its prefix picks the branch taken in queryChildDocuments, queryElementInfo and
 * createDocument, and its later fields carry ids, names, paths and a "flags_" entry. Opening a
 * file downloads the original, or decrypts the cached copy, into the app cache directory and
 * returns a descriptor on that file. A writable open records the guid in filesToUpdate, and the
 * next queryDocument for that guid uploads the cache file to the server. createDocument only
 * reserves a guid in newFiles; the server document is created during that later upload.
 */
package com.valnoro.android.service.provider;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MatrixCursor.RowBuilder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.async.DocumentLoader;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.OrganizationPolicy;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.security.SecurityUtils;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.CipherInputStream;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapi.utils.ContentUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitTransientVersionVdrJson;
import com.valnoro.api.sdk.json.SubmitVersionSdsJson;
import com.valnoro.api.sdk.json.SubmitVersionVdrJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.GDUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * All state lives in instance fields: newFiles, filesToUpdate, lastBrowsedDirectory, loadMoreId
 * and the lazily created channel. These carry information between separate framework calls:
 * createDocument is followed by openDocument and then queryDocument, and one child query is
 * followed by its load-more re-query.
 */
public class WorkspacesFileProvider extends DocumentsProvider {

    /**
     * Id of the single root and of its top-level directory. queryChildDocuments also falls back to
     * it when a file id arrives as a parent, and queryDocument falls back to it for a null id.
     */
    public static final String ROOT = "root";

    /**
     * Ids are taken apart with split on this separator, so each field index used below assumes
     * that no earlier field itself contains a colon.
     */
    private static final String SEPARATOR = ":";

    /**
     * File ids have the form "file:<guid>", and the guid is read back as split()[1]. Both
     * openDocumentAsync and queryDocument rely on that index.
     */
    public static final String FILE_PREFIX = "file" + SEPARATOR;

    /**
     * Workspace ids are built as "workspace:<id>:<name>:flags_<n>". queryElementInfo later shows
     * field [2] as the name, and the workspace id in field [1] is passed to listDocuments.
     */
    public static final String WORKSPACE_PREFIX = "workspace" + SEPARATOR;
    /**
     * Marks the id field that holds the row's Document flags as a decimal number. queryElementInfo
     * parses that field, so a directory reports the same flags when it is queried by id as it had
     * when it was listed.
     */
    public static final String FLAGS = "flags_";

    /**
     * Folder ids are "folder:<workspaceId>:<folderUuid>:<name>:<folderId>:flags_<n>". The listing
     * reads [2] and [4], createDocument reads [1] and [2], and queryElementInfo reads [3].
     */
    public static final String FOLDER_PREFIX = "folder" + SEPARATOR;
    /**
     * Two forms exist. Workspace-level entries built in the CMIS_WORKSPACE branch have five
     * fields, "cmis_folder:<id>:<path>:<name>:flags_<n>". Subfolders have six, with a numeric
     * folder id at [4]. The CMIS_FOLDER branch counts the fields to tell the two forms apart.
     */
    public static final String CMIS_FOLDER_PREFIX = "cmis_folder" + SEPARATOR;
    /**
     * Repository ids are "cmis_workspace:<repoUuid>:<repoName>". Field [1] selects which rooms to
     * list, and field [2] is the display name used by queryElementInfo.
     */
    public static final String CMIS_WORKSPACE_PREFIX = "cmis_workspace" + SEPARATOR;
    /**
     * queryDocument accepts ids with this prefix as files, in addition to FILE_PREFIX ids.
     */
    public static final String CMIS_FILE_PREFIX = "cmis_file" + SEPARATOR;
    /**
     * Channel shared by the passcode and session prompts of showNotification and by the
     * upload-failure notice. queryRoots registers it on Android O and later.
     */
    public static final String WORKSPACES_SAF_CHANNEL_ID = "blackberry_workspaces_storage_provider_channel";

    /**
     * Root columns used when the caller passes a null projection to queryRoots.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = new String[] {
            DocumentsContract.Root.COLUMN_ROOT_ID, DocumentsContract.Root.COLUMN_MIME_TYPES,
            DocumentsContract.Root.COLUMN_FLAGS, DocumentsContract.Root.COLUMN_ICON,
            DocumentsContract.Root.COLUMN_TITLE, DocumentsContract.Root.COLUMN_SUMMARY, DocumentsContract.Root.COLUMN_DOCUMENT_ID, DocumentsContract.Root.COLUMN_AVAILABLE_BYTES};

    /**
     * Document columns used for every document cursor built here when the caller's projection is
     * null.
     */
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = new String[] {
            DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_ICON, DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED, DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.COLUMN_SIZE};

    /**
     * The three fixed top-level ids are built as "<repo>::<label>". The doubled separator leaves
     * field [1] empty, so the label lands in [2]. For example, "repo_inbox::Inbox".split(":")
     * gives ["repo_inbox", "", "Inbox"], and queryElementInfo shows "Inbox".
     */
    public static final String REPO_WORKSPACES = "repo_workspaces";
    public static final String REPO_INBOX = "repo_inbox";
    public static final String REPO_SENT = "repo_sent";

    /**
     * Created at most once per provider instance, on the first queryRoots call made on Android O
     * or later.
     */
    NotificationChannel channel;

    /**
     * The value is never read. The object only serves as the monitor that lets one download in
     * openDocumentAsync run at a time.
     */
    private Boolean downloading = true;

    /**
     * Guids opened for writing whose content has not been uploaded yet.
     */
    private Set<String> filesToUpdate = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Items of the most recent workspace, folder or CMIS folder listing. createDocument matches
     * new display names against this list so that an existing document is reused instead of being
     * duplicated.
     */
    private List<? extends BaseJson> lastBrowsedDirectory;

    /**
     * A listing asks for this many items first. When exactly this many rows come back, the
     * load-more path asks again for the same parent with MAX_PAGE_SIZE.
     */
    public static final int DEFAULT_PAGE_SIZE = 50;
    public static final int MAX_PAGE_SIZE     = 2000;
    /**
     * Holds the parent id whose listing filled a whole default page. While it is set, the next
     * listing of that same parent uses MAX_PAGE_SIZE. The next listing in the workspace/folder
     * branch clears the mark, whichever parent that listing is for.
     */
    private String loadMoreId = null;

    /**
     * Details a new file needs before its first upload. createDocument stores them, queryDocument
     * reads them while the file exists only locally, and uploadFileToServer uses them to pick the
     * room, folder and name.
     */
    private class NewFileInfo {
        private String guid;
        private String name;
        private String workspaceId;
        private String folderId;
        private String mimeType;

        public NewFileInfo(String guid, String name, String workspaceId, String folderId, String mimeType){
            this.guid = guid;
            this.name = name;
            this.workspaceId = workspaceId;
            this.folderId = folderId;
            this.mimeType = mimeType;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public String getWorkspaceId() {
            return workspaceId;
        }

        public String getFolderId(){
            return folderId;
        }

        public String getMimeType() {
            return mimeType;
        }
        /**
         * Called by queryDocument when it appends an extension guessed from the MIME type. The
         * stored name then carries that extension into the later submitDocumentIfNew call.
         */
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Keyed by guid. createDocument adds entries. The only removal in this file happens after
     * submitDocumentIfNew succeeds for a new non-SDS file, so a failed upload leaves its entry in
     * place.
     */
    private Map<String, NewFileInfo> newFiles = Collections.synchronizedMap(new HashMap<String, NewFileInfo>());

    @Override
    public boolean onCreate() {
        return false;
    }


    /**
     * Returns null, meaning no roots, when GDUtils.isFenveRaApp is true or when no account is
     * active. Otherwise it returns one root row whose document id is ROOT and whose summary is the
     * account's mail address.
     */
    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {
        WDLog.getLog().debug(getClass(), "---1 queryRoots");

        if (GDUtils.isFenveRaApp(getContext())) {
            return null;
        }

        Account activeAccount = ValnoRoAccountManager.getActiveAccount(this.getContext());
        if (activeAccount == null) {
            return null;
        }

        // On Android O and later, notifications posted to WORKSPACES_SAF_CHANNEL_ID need the
        // channel to be registered first. This is the only place that registers it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = new NotificationChannel(WORKSPACES_SAF_CHANNEL_ID, getContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager =
                        (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
            }
        }

        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : DEFAULT_ROOT_PROJECTION);

        RowBuilder rowBuilder = createRow(cursor);
        rowBuilder.add(DocumentsContract.Root.COLUMN_ROOT_ID, ROOT);
        rowBuilder.add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, ROOT);

        // Calls getActiveAccount a second time; the null check above has already returned when
        // there was no account.
        rowBuilder.add(Root.COLUMN_SUMMARY, ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()).name));

        // The root accepts new documents, although createDocument only succeeds for workspace and
        // folder parents.
        int flags = Root.FLAG_SUPPORTS_CREATE;
        flags |= Root.FLAG_SUPPORTS_IS_CHILD;
        rowBuilder.add(Root.COLUMN_FLAGS, flags);
        rowBuilder.add(DocumentsContract.Root.COLUMN_TITLE, getContext().getString(R.string.app_name_long));
        rowBuilder.add(DocumentsContract.Root.COLUMN_ICON, R.drawable.app_icon);

        return cursor;
    }

    /**
     * Recent documents are not tracked. The rootId is ignored, and the caller receives the same
     * single root row that queryRoots builds.
     */
    @Override
    public Cursor queryRecentDocuments(String rootId, String[] projection)
            throws FileNotFoundException {
        WDLog.getLog().debug(getClass(), "---1 queryRecentDocuments   rootId: " + rootId);
        return queryRoots(projection);
    }


    /**
     * Ids that are not file ids, including null, are described from the id string alone through
     * queryElementInfo, with no server call. File ids are resolved to a DocumentJson, and the
     * server call happens only in that case.
     */
    @Override
    public Cursor queryDocument(String documentId, String[] projection)
            throws FileNotFoundException
    {
        WDLog.getLog().debug(getClass(), "---1 queryDocument---  documentId :" + documentId);
        if (ValnoRoAccountManager.getActiveAccount(getContext()) == null) {
            return null;
        }
        if (documentId  == null|| (!documentId.startsWith(FILE_PREFIX) && !documentId.startsWith(CMIS_FILE_PREFIX))) {
            return queryElementInfo(documentId == null ? ROOT : documentId, projection, null);
        }
        //file:guid
        String guid = documentId.split(SEPARATOR)[1];
        ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager(this.getContext(), ValnoRoAccountManager.getActiveAccount(this.getContext()));
        DocumentJson documentJson = null;
        try {
            // A guid reserved by createDocument has no server record yet, so a minimal
            // DocumentJson is built from newFiles. If ContentUtils finds no MIME type for the
            // name, an extension is guessed from the stored MIME type and saved back. For example,
            // "Report" with "application/pdf" becomes "Report.pdf".
            if (newFiles.containsKey(guid)){
                documentJson = new DocumentJson();
                documentJson.setGuid(guid);
                String filename = newFiles.get(guid).getName();
                String mimeType = ContentUtils.getMimeTypeForFile(filename);
                if (mimeType == null) {
                    mimeType = newFiles.get(guid).getMimeType();
                    String guessedExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    filename = filename + "." + guessedExtension;
                    newFiles.get(guid).setName(filename);
                }
                documentJson.setName(filename);
            } else {
                // The syncing client asks the web and refreshes the cache. A null result falls
                // through to the cache lookups below.
                documentJson = wdApiManager.getSyncingWebAndUpdateCacheApiClient().getDocumentInfo(guid);
            }

            // Fallback that tries the cache-only client and then the synced cache client. It runs
            // on an AsyncTask while this thread blocks on get(). An interruption, an execution
            // failure or an SDK error inside the task leaves documentJson null, and that becomes
            // FileNotFoundException just below.
            if (documentJson == null) {
                try {
                    documentJson = new AsyncTask<Void, Void, DocumentJson>() {
                        @Override
                        protected DocumentJson doInBackground(Void... params) {
                            try {
                                DocumentJson documentJson = wdApiManager.getCacheOnlyApiClient().getDocumentInfo(guid);
                                if (documentJson != null) {
                                    return documentJson;
                                } else {
                                    return wdApiManager.getSyncedCacheApiClient().getDocumentInfo(guid);
                                }
                            } catch (ValnoroSDKException e) {
                                WDLog.getLog().printStackTrace(e);
                                return null;
                            }
                        }
                    }.execute().get();
                } catch (InterruptedException e) {
                    WDLog.getLog().printStackTrace(e);
                } catch (ExecutionException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            if (documentJson == null) {
                throw new FileNotFoundException();
            }

            // This is the second half of a write: a guid marked by a writable open is uploaded here, at
            // most once per mark. Here the content is read from the cache file the writer filled.
            if (filesToUpdate.contains(documentJson.getGuid())) {
                // The mark is removed before the upload starts. uploadFileToServer catches its own
                // failures and only posts a notice, so a failed upload is not retried by later
                // queries.
                filesToUpdate.remove(documentJson.getGuid());
                uploadFileToServer(new WDFile(documentJson));
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            throw new FileNotFoundException();
        }

        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : DEFAULT_DOCUMENT_PROJECTION);
        RowBuilder rowBuilder = createRow(cursor);

        rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, documentId);
        rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, documentJson.getName());
        rowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, documentJson.getOriginalSize());
        // The MIME type comes from the name's extension, not from the server, so it matches what
        // the listings report for the same document.
        rowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, getDocumentContentTypeFromFileName(documentJson.getName()));
        rowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, documentJson.getLastUpdated());
        // FLAG_SUPPORTS_WRITE is set only when canEditWithSmartOffice is true and isLockedBy
        // returns false. If reading user data or workspace info throws, the row is returned
        // without flags, so callers treat the file as read-only.
        try {
            UserDataJson user = wdApiManager.getCacheOnlyApiClient().getUserData();
            WDFile file = new WDFile(documentJson);

            if(DocumentLoader.canEditWithSmartOffice(wdApiManager, user, file,
                                                        wdApiManager.getCacheOnlyApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(file.getRoom())),
                                                        ValnoRoAccountManager.getActiveAccount(getContext())) &&
                !ValnoroUtils.isLockedBy(file, ValnoRoAccountManager.getActiveAccount(getContext()), false)) {
                rowBuilder.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE);
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        return cursor;
    }

    /**
     * Before listing anything, the secure data crypter must be initialized. With a user passcode
     * set, the method cannot unlock it, so it posts a notification asking for the passcode and
     * returns null. Without a passcode, it initializes the crypter with the account's default
     * passcode.
     */
    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection,
            String sortOrder) throws FileNotFoundException {
        WDLog.getLog().debug(getClass(), "---1 queryChildDocuments---  parentDocumentId :" + parentDocumentId);
        ValnoroSecureDataCrypter secureDataCrypter = ValnoroSecureDataCrypter.getInstance();
        if (!secureDataCrypter.isInitialized()) {
            if (ValnoRoAccountManager.isPasscodeSet(getContext())) {
                showNotification(getContext().getText(R.string.view_document_error_passcode_required), getContext().getText(R.string.enterLockCode));
                return null;
            } else {
                byte[] passCode = ValnoRoAccountManager.getDefaultPasscode(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()));
                secureDataCrypter.init(getContext(), passCode);
            }
        }

        // A file id given as a parent is treated as ROOT, so the caller gets the top-level
        // entries.
        parentDocumentId = parentDocumentId.startsWith(FILE_PREFIX) ? ROOT : parentDocumentId;
        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(this.getContext(),
                ValnoRoAccountManager.getActiveAccount(this.getContext()));
        UserDataJson userData = null;
        // Starts as true. It becomes false only when the organization policy disallows opening
        // originals in other apps. That hides documents, though not folders, in workspace and CMIS
        // folders, and it narrows the sent-items list. Any exception while reading user data keeps
        // the default.
        boolean downloadOriginal =  true;
        try {
            userData = apiManager.getCacheOnlyApiClient().getUserData();
            if (userData.getOrganizationPolicyJson()!=null) {
                OrganizationPolicy orgPolicy = new OrganizationPolicy(userData.getOrganizationPolicyJson());
                downloadOriginal = orgPolicy.getAllowOpenOriginalsInOtherApps() ? true : false;
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        // The top level is a fixed set of rows: Workspaces, one row per external repository sorted
        // by name, then Inbox and Sent. The last-modified values are ordinal values, not dates:
        // 100000 for Workspaces, 10000 counting down for repositories, 2 for Inbox and 1 for Sent.
        // A newest-first sort therefore keeps this order.
        if (parentDocumentId.equals(ROOT)) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : DEFAULT_DOCUMENT_PROJECTION);

            RowBuilder workspacesRowBuilder = createRow(cursor);
            workspacesRowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, REPO_WORKSPACES + SEPARATOR + SEPARATOR + getContext().getString(R.string.workspaces));
            workspacesRowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.workspaces));
            workspacesRowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, 0);
            workspacesRowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            workspacesRowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, 100000);
            workspacesRowBuilder.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_GRID);

            // The workspace singleton is refreshed before the repository map is read.
            ValnoroUtils.updateWorkspacesInSingleton(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()));
            Map<String, ListExternalConnectorsResultJson> repos = ValnoroSdkCmis.getExternalRepos();
            // An empty or missing repository map triggers one refresh. addAll then reads the map
            // from ValnoroSdkCmis again, not from the local variable.
            if (repos == null || repos.size() == 0) {
                ValnoroUtils.updateExternalRepos(false);
                repos = ValnoroSdkCmis.getExternalRepos();
            }
            List<ListExternalConnectorsResultJson> list = new ArrayList<>();
            list.addAll(ValnoroSdkCmis.getExternalRepos().values());
            Collections.sort(list, new Comparator<ListExternalConnectorsResultJson>() {
                @Override
                public int compare(ListExternalConnectorsResultJson o1, ListExternalConnectorsResultJson o2) {
                    return o1.getExternalRepositoryName().compareTo(o2.getExternalRepositoryName());
                }
            });
            // Each repository gets a value one below the previous one. Three repositories, for
            // example, get 10000, 9999 and 9998, in name order.
            long i = 10000;
            for (ListExternalConnectorsResultJson item:list) {
                String repoName = item.getExternalRepositoryName();
                int resId = R.drawable.workspace_left_pane_cmis;
                RowBuilder cmisRowBuilder = createRow(cursor);
                String repoId = CMIS_WORKSPACE_PREFIX + item.getExternalRepositoryUuid() + SEPARATOR + repoName;
                // The icon depends on the repository type. Types not named here keep the generic
                // CMIS icon set above.
                switch (item.getExternalRepositoryType()) {
                    case SHAREPOINT:
                    case GEMS_SHAREPOINT:
                        resId = R.drawable.workspace_left_pane_sharepoint; break;
                    case IMANAGE:
                    case IMANAGE_CLOUD:
                        resId = R.drawable.wd_workspace_left_pane_imanage; break;
                    case GEMS_ONE_DRIVE:
                        resId = R.drawable.wd_ic_onedrive_black_24dp; break;
                    case GEMS_SHAREPOINT_ONLINE: {
                        resId = R.drawable.wd_workspace_left_pane_sharepoint_online; break;
                    }
                }
                cmisRowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, repoId);
                cmisRowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, repoName);
                cmisRowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, 0);
                cmisRowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                cmisRowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, i);
                cmisRowBuilder.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_GRID);
                cmisRowBuilder.add(DocumentsContract.Document.COLUMN_ICON, resId);
                i--;
            }

            RowBuilder inboxRowBuilder = createRow(cursor);
            inboxRowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, REPO_INBOX + SEPARATOR + SEPARATOR + getContext().getString(R.string.inbox));
            inboxRowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.inbox));
            inboxRowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, 0);
            inboxRowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            inboxRowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, 2);
            inboxRowBuilder.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_GRID);
            inboxRowBuilder.add(DocumentsContract.Document.COLUMN_ICON, String.valueOf(R.drawable.inbox));


            RowBuilder outboxRowBuilder = createRow(cursor);
            outboxRowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, REPO_SENT + SEPARATOR + SEPARATOR + getContext().getString(R.string.sent_items));
            outboxRowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.sent_items));
            outboxRowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, 0);
            outboxRowBuilder.add(DocumentsContract.Document.COLUMN_ICON, R.drawable.sent);
            outboxRowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, 1);
            outboxRowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            outboxRowBuilder.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_GRID);

            return cursor;
        }

        List<? extends BaseJson> listToShow = null;

        // Lists workspaces from the web. Workspaces with an external identifier are skipped
        // because they appear under their repository's row instead. The flags are written into the
        // id, so queryElementInfo can return them later. For example, a workspace with both
        // UPLOAD_DOCUMENT and UPDATE_ALL_DOCS gets 16 | 8 = 24, giving
        // "workspace:42:Legal:flags_24".
        if (parentDocumentId.startsWith(REPO_WORKSPACES)) {
            // get list of workspaces and generate cursor
            try {
                List<WorkspaceInfoJson> workspaces = (List) apiManager.getSyncingWebAndUpdateCacheApiClient().listRooms(false, false, false).getItems();
                MatrixCursor cursor = new MatrixCursor(projection != null ? projection :
                        DEFAULT_DOCUMENT_PROJECTION);
                for (WorkspaceInfoJson workspace:workspaces) {
                    //exclude CMIS repositories
                    if (workspace.getExternalIdentifier()!= null){
                        continue;
                    }
                    int flags = Document.FLAG_DIR_PREFERS_GRID;
                    if (workspace.getRoomCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) && workspace.getRoomCapabilities().contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS)){
                        flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
                    }


                    RowBuilder rowBuilder = createRow(cursor);
                    rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, WORKSPACE_PREFIX + workspace.getId() + SEPARATOR + workspace.getName() + SEPARATOR + FLAGS + flags);
                    rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, workspace.getName());
                    rowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, 0);
                    rowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                    rowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, workspace.getLastFileModifiedDate());
                    rowBuilder.add(Document.COLUMN_FLAGS, flags);
                    WDLog.getLog().debug(getClass(), "---1 openDocument documentId   Added: " + workspace.getName());
                }
                return cursor;
            } catch (ValnoroSDKTokenExpiredException e) {
                showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));
                return null;
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        } else if (parentDocumentId.startsWith(WORKSPACE_PREFIX) || parentDocumentId.startsWith(FOLDER_PREFIX)){
            ListDocumentsVdrJson json = new ListDocumentsVdrJson();
            json.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
            json.setFolders(true);
            json.setPageNumber(0);
            int pageSize = parentDocumentId.equals(loadMoreId) ? MAX_PAGE_SIZE : DEFAULT_PAGE_SIZE;
            json.setPageSize(pageSize);
            json.setDocumentFilter(VdrDocumentFilter.ALL);
            json.setOrderAscending(true);

            if (parentDocumentId.startsWith(WORKSPACE_PREFIX)) {
                json.setFolderPath("/");
            } else {
                json.setFolderGuid(parentDocumentId.split(SEPARATOR)[2]);
                String folderId = parentDocumentId.split(SEPARATOR)[4];
                if (folderId != null) {
                    json.setFolderId(Integer.parseInt(folderId));
                }
            }

            try {
                // The listing is kept in lastBrowsedDirectory so that a createDocument that
                // follows can detect names that already exist.
                listToShow = lastBrowsedDirectory = apiManager.getSyncingWebAndUpdateCacheApiClient().listDocuments(parentDocumentId.split(SEPARATOR)[1], json).getItems();
                MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);

                WorkspaceInfoJson wsInfo = null;
                for (BaseJson item:listToShow) {
                    if (item instanceof FolderJson){
                        RowBuilder rowBuilder = createRow(cursor);
                        FolderJson folder = (FolderJson)item;
                        int flags = Document.FLAG_DIR_PREFERS_GRID;
                        if (folder.getFolderCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) && folder.getFolderCapabilities().contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS)){
                            // Folders with both capabilities also get FLAG_SUPPORTS_WRITE, so that
                            // row's flags are 16 | 8 | 2 = 26.
                            flags |= Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_WRITE;
                        }
                        rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, FOLDER_PREFIX + parentDocumentId.split(SEPARATOR)[1] + SEPARATOR + folder.getUuid() + SEPARATOR + folder.getName() + SEPARATOR +  folder.getId() + SEPARATOR + FLAGS + flags);
                        rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, folder.getName());
                        rowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, 0);
                        rowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                        rowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, folder.getUpdateDate());
                        rowBuilder.add(Document.COLUMN_FLAGS, flags);
                    } else {
                        DocumentJson documentJson = (DocumentJson)item;
                        WDFile file = new WDFile(documentJson);
                        // The workspace info is read from the cache once, using the first
                        // document's room, and reused for every document in this listing. It is
                        // fetched before the policy check below, so it is loaded even when
                        // documents end up hidden.
                        if (wsInfo == null) {
                            wsInfo = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(file.getRoom());
                        }

                        if (!downloadOriginal){
                            continue;
                        }
                        // A document is listed only when it has both edit and download-original
                        // permissions. The write flag also requires canEditWithSmartOffice to be
                        // true and isLockedBy to return false.
                        if (documentJson.getPermissionsJson().getEdit().equals(Boolean.TRUE) && documentJson.getPermissionsJson().getDownloadOriginal().equals(Boolean.TRUE)) {
                            RowBuilder rowBuilder = createRow(cursor);
                            rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, FILE_PREFIX + documentJson.getGuid());
                            rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, documentJson.getName());
                            rowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, documentJson.getOriginalSize());
                            rowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, documentJson.getLastUpdated());
                            rowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, getDocumentContentTypeFromFileName(documentJson.getName()));
                            if (DocumentLoader.canEditWithSmartOffice(apiManager, userData, file, wsInfo, ValnoRoAccountManager.getActiveAccount(getContext())) &&
                                !ValnoroUtils.isLockedBy(file, ValnoRoAccountManager.getActiveAccount(getContext()), false)) {
                                rowBuilder.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE);
                            }
                        }
                    }
                }

                // Load-more handshake. A full default page of 50 rows on Android M or later sets
                // loadMoreId and EXTRA_LOADING, so the picker shows progress, and then fires a
                // change on this parent's URI. The picker's re-query requests 2000 items, and
                // because loadMoreId is set, that pass clears the mark instead of starting another
                // round. The count is of rows shown, so filtered-out documents can keep a page
                // below 50.
                if (loadMoreId != null) {
                    loadMoreId = null;
                } else if (cursor.getCount() == DEFAULT_PAGE_SIZE && loadMoreId == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    loadMoreId = parentDocumentId;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(DocumentsContract.EXTRA_LOADING, true);
                    cursor.setExtras(bundle);
                    // The notification URI and the notifyChange below must use the same authority
                    // and id. Otherwise the picker's cursor never learns that it should re-query.
                    Uri uri = DocumentsContract.buildDocumentUri("com.valnoro.android.service.provider.files", parentDocumentId);
                    Context ctx = this.getContext();
                    cursor.setNotificationUri(ctx.getContentResolver(), uri);
                    // The change notice is sent from a separate thread after a 10 ms pause, so
                    // this method returns the loading cursor before the notice fires.
                    Thread notifyThread = new Thread() { public void run() {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        getContext().getContentResolver().notifyChange(uri, null);
                    }};
                    notifyThread.start();
                }

                return cursor;
            } catch (ValnoroSDKTokenExpiredException e) {
                showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));
                return null;
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        } else if (parentDocumentId.startsWith(REPO_INBOX) || parentDocumentId.startsWith(REPO_SENT)) {
            try {
                ApiDocumentFilter filter = parentDocumentId.startsWith(REPO_INBOX) ? ApiDocumentFilter.SHARED_WITH_ME : ApiDocumentFilter.SHARED_BY_ME;
                List<DocumentJson> list = (List) apiManager.getSyncingWebAndUpdateCacheApiClient().listExchangeDocuments(filter, ApiDocumentOrderSDS.FILE_NAME, true, 0, FolderAndDocumentListActivity.PAGE_SIZE, false).getItems();
                MatrixCursor cursor = new MatrixCursor(projection != null ? projection :
                        DEFAULT_DOCUMENT_PROJECTION);

                for (DocumentJson documentJson:list) {
                    // && binds tighter than ||. The condition therefore reads: (downloadOriginal
                    // and Sent) or (collaboration document with download-original permission). So
                    // Sent shows everything when policy allows, and Inbox shows only collaboration
                    // documents with that permission. Every listed row is flagged writable.
                    if (downloadOriginal && parentDocumentId.startsWith(REPO_SENT)
                            || Boolean.TRUE.equals(documentJson.getCollaboration()) && documentJson.getPermissionsJson() != null
                            && Boolean.TRUE.equals(documentJson.getPermissionsJson().getDownloadOriginal())) {
                        RowBuilder rowBuilder = createRow(cursor);
                        rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, FILE_PREFIX + documentJson.getGuid());
                        rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, documentJson.getName());
                        rowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, documentJson.getOriginalSize());
                        rowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, getDocumentContentTypeFromFileName(documentJson.getName()));
                        rowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, documentJson.getLastUpdated());
                        rowBuilder.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE);
                    }
                }
                return cursor;

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        } else if (parentDocumentId.startsWith(CMIS_WORKSPACE_PREFIX)){
            try {
                String repoUuid = parentDocumentId.split(SEPARATOR)[1];
                MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
                ItemListJson itemJsons = ValnoroUtils.listRoomsByType(apiManager.getSyncedCacheApiClient(), true, false, false, repoUuid);
                if (itemJsons == null) {
                    return cursor;
                }

                ValnoroUtils.updateWorkspacesInSingleton(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()));
                for (BaseJson item:itemJsons.getItems()) {
                    WorkspaceInfoJson workspaceJson = (WorkspaceInfoJson) item;
                    if (ValnoroSdkCmis.isGuidCmis(workspaceJson.getUuid())) {
                        continue;
                    }
                    String folder = workspaceJson.getExternalIdentifier().getExternalId();
                    if (TextUtils.isEmpty(folder)) {
                        folder = "/";
                    }
                    folder = folder.replaceAll("//", "/");

                    int flags = Document.FLAG_DIR_PREFERS_GRID;
                    if (workspaceJson.getRoomCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) && workspaceJson.getRoomCapabilities().contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS)){
                        flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
                    }
                    RowBuilder rowBuilder = createRow(cursor);
                    // This form has five fields, for example
                    // "cmis_folder:9:/Shared:Shared:flags_24". The CMIS_FOLDER branch sees fewer
                    // than six fields and leaves folderId empty.
                    rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, CMIS_FOLDER_PREFIX + workspaceJson.getId() + SEPARATOR + folder + SEPARATOR + workspaceJson.getName() + SEPARATOR + FLAGS + flags);
                    rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, workspaceJson.getName());
                    rowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, 0);
                    rowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                    rowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, workspaceJson.getLastFileModifiedDate());
                    rowBuilder.add(Document.COLUMN_FLAGS, flags);
                }

                return cursor;
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        } else if (parentDocumentId.startsWith(CMIS_FOLDER_PREFIX)) { // "cmis_folder:<wsUuid>:<folderPath>:<folderName>:<folderId>:flags_<flags>"
            // Field [2] holds the folder path, even though the variable is called folderName. Both
            // the listing request and the child ids built below use it as a path.
            String wsUuid = parentDocumentId.split(SEPARATOR)[1];
            String folderName = parentDocumentId.split(SEPARATOR)[2];
            String folderId = "";

            // Only the six-field subfolder form carries a numeric folder id at [4]. The five-field
            // form lists by path alone.
            if (parentDocumentId.split(SEPARATOR).length >= 6) {
                folderId = parentDocumentId.split(SEPARATOR)[4];
            }

            ListDocumentsVdrJson json = new ListDocumentsVdrJson();
            json.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
            json.setFolders(true);

            json.setFolderPath(folderName);
            // When IManageUtil.isImanage is true for the workspace, the folder is also addressed
            // by a transient guid derived from its path and the workspace uuid.
            if (IManageUtil.isImanage(wsUuid)) {
                String transientFolderUuid = ValnoroSdkCmis.getTransientGuid(folderName, wsUuid);
                json.setFolderGuid(transientFolderUuid);
            }
            json.setPageNumber(0);
            // The page size is fixed at 50, and this branch does not use the load-more handshake,
            // so larger folders show only their first 50 items.
            json.setPageSize(50);
            json.setDocumentFilter(VdrDocumentFilter.ALL);
            json.setOrderAscending(true);

            if (!TextUtils.isEmpty(folderId)) {
                json.setFolderId(Integer.parseInt(folderId));
            }

            try {
                List<? extends BaseJson> list = apiManager.getSyncingWebAndUpdateCacheApiClient().listDocuments(wsUuid, json).getItems();
                // A null item list gives an empty cursor with the default columns.
                // lastBrowsedDirectory then keeps its earlier value.
                if (list == null) {
                    return new MatrixCursor(DEFAULT_DOCUMENT_PROJECTION);
                }
                lastBrowsedDirectory = list;

                MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);

                WorkspaceInfoJson wsInfo = null;
                for (BaseJson doc:list) {
                    // Folders of the IManage JSON type are converted to FolderJson, and their
                    // child path comes from getPathFromGuid. Other folders append "/<name>" to the
                    // parent path and collapse doubled slashes. For example, parent "/" and child
                    // "Docs" give "//Docs", which becomes "/Docs".
                    if (doc instanceof FolderJson || doc instanceof IManageFolderJson){
                        RowBuilder rowBuilder = createRow(cursor);
                        FolderJson fFolder = doc instanceof IManageFolderJson ? IManageUtil.convertIManageFolderJsonToFolderJson((IManageFolderJson)doc) : (FolderJson)doc;

                        int flags = Document.FLAG_DIR_PREFERS_GRID;
                        if (fFolder.getFolderCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) && fFolder.getFolderCapabilities().contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS)){
                            flags |= Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_WRITE;
                        }

                        String docId = null;
                        if (doc instanceof IManageFolderJson) {
                            String path = ValnoroSdkCmis.getPathFromGuid(fFolder.getUuid());
                            docId = CMIS_FOLDER_PREFIX + wsUuid + SEPARATOR + path + SEPARATOR + fFolder.getName() + SEPARATOR + fFolder.getId() + SEPARATOR + FLAGS + flags;
                        } else {
                            docId = (CMIS_FOLDER_PREFIX + wsUuid + SEPARATOR + folderName + "/" + fFolder.getName() + SEPARATOR + fFolder.getName() + SEPARATOR +  fFolder.getId() + SEPARATOR + FLAGS + flags);
                            docId = docId.replaceAll("//", "/");
                        }

                        rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, docId);
                        rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, fFolder.getName());
                        rowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, 0);
                        rowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                        rowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, fFolder.getUpdateDate());
                        rowBuilder.add(Document.COLUMN_FLAGS, flags);
                    } else {
                        // Documents of the IManage JSON type are converted first. The workspace
                        // info is looked up once, using the CMIS workspace id derived from the
                        // first document's room.
                        DocumentJson documentJson = doc instanceof IManageDocumentJson ? IManageUtil.convertIManageDocumentJsonToDocumentJson((IManageDocumentJson)doc) : (DocumentJson)doc;
                        WDFile file = new WDFile(documentJson);
                        if (wsInfo == null) {
                            wsInfo = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(file.getRoom()));
                        }

                        if (!downloadOriginal) {
                            continue;
                        }

                        if (documentJson.getPermissionsJson().getEdit().equals(Boolean.TRUE) && documentJson.getPermissionsJson().getDownloadOriginal().equals(Boolean.TRUE)) {
                            RowBuilder rowBuilder = createRow(cursor);
                            rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, CMIS_FILE_PREFIX + wsUuid + SEPARATOR + folderName + "/" + documentJson.getName());
                            rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, FILE_PREFIX + documentJson.getGuid());
                            rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, documentJson.getName());
                            rowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, documentJson.getOriginalSize());
                            rowBuilder.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, documentJson.getLastUpdated());
                            rowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, getDocumentContentTypeFromFileName(documentJson.getName()));

                            if (DocumentLoader.canEditWithSmartOffice(apiManager, userData, file, wsInfo, ValnoRoAccountManager.getActiveAccount(getContext()))) {
                                rowBuilder.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE);
                            }
                        }
                    }
                }

                return cursor;
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        }

        return null;
    }

    /**
     * Posts a notification that opens LaunchActivity when tapped. It uses the fixed id 601, which
     * the upload-failure notice also uses, so each new notice replaces the previous one.
     */
    private void showNotification(CharSequence bigTtl, CharSequence ticker) {
        Intent intent = new Intent(getContext(), LaunchActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder noUpdateNotificationBuilder = new NotificationCompat.Builder(getContext(), WORKSPACES_SAF_CHANNEL_ID);
        noUpdateNotificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(bigTtl)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(ticker))
                .setTicker(ticker)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent).setAutoCancel(true);

        Notification notificationUpdateWithoutAttachments = noUpdateNotificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationUpdateWithoutAttachments.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(601, notificationUpdateWithoutAttachments);
    }

    /**
     * Only the extension decides the MIME type. The stem is replaced with "aaa" and a leading "/"
     * is added, so URL-style extension parsing cannot trip over characters in the real name. For
     * example, "Q3 report.DOCX" becomes "/aaa.DOCX", giving extension "DOCX", which is lowercased
     * to "docx" and mapped. A name without a dot, or an unknown extension, gives
     * "application/octet-stream".
     */
    private static String getDocumentContentTypeFromFileName(String filename) {
        int index = filename.lastIndexOf('.');
        if (index >= 0) {
            filename =  "aaa" + filename.substring(index);
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(!filename.contains("/") ? "/" + filename : filename);
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
            if (type == null) {
                type = "application/octet-stream";
            }
        } else {
            type = "application/octet-stream";
        }
        return type;
    }

    /**
     * Runs openDocumentAsync on an AsyncTask and blocks on get(). A failure inside the task is
     * logged and comes back as a null descriptor. A failure of get() itself becomes
     * FileNotFoundException.
     */
    @Override
    public ParcelFileDescriptor openDocument(final String documentId, final String mode, final CancellationSignal signal) throws FileNotFoundException {

        try {
            return new AsyncTask<Void, Void, ParcelFileDescriptor>() {
                @Override
                protected ParcelFileDescriptor doInBackground(Void... params) {
                    try {
                        return openDocumentAsync(documentId, mode, signal);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        return null;
                    }

                }
            }.execute().get();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            throw new FileNotFoundException();
        }
    }

    public ParcelFileDescriptor openDocumentAsync(final String documentId, final String mode, final CancellationSignal signal) throws FileNotFoundException {
        WDLog.getLog().debug(getClass(), "---1 openDocument documentId: " + documentId);

        // The modes "w" and "wt" take this branch. It hands back the cached file for writing and
        // marks the guid for upload. Other modes, including "rw" and "wa", go through the download
        // path below, which also marks writable opens for upload.
        if (mode.equals("w") || mode.equals("wt")) {
            // Field [1] is taken as the guid. getCacheFile throws FileNotFoundException when the
            // resulting name would resolve outside the cache directory.
            String guid = documentId.split(SEPARATOR)[1];
            File cacheFile = getCacheFile(guid);

            filesToUpdate.add(guid);

            // parseMode turns both "w" and "wt" into create-and-truncate, so the caller starts
            // from an empty file, and no download is needed.
            return ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.parseMode(mode));
        }


        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(this.getContext(), ValnoRoAccountManager.getActiveAccount(this.getContext()));

        // The download is written to "<guid>.tmp" and renamed over "<guid>" only after the copy
        // finishes. A failed copy therefore leaves the previous cached file in place.
        File file = getCacheFile(documentId.split(SEPARATOR)[1]);
        File tempFile = getCacheFile(documentId.split(SEPARATOR)[1] + ".tmp");
        synchronized (downloading) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // The client chosen by reachability is used only for the encrypted-cache fallback.
                // The original file is always requested through the web-only client.
                ValnoRoApiClient client = NetworkHelper.isServerReachable(getContext()) ? apiManager.getWebOnlyApiClient() : apiManager.getCacheOnlyApiClient();
                String guid = documentId.split(SEPARATOR)[1];
                try {
                    inputStream = apiManager.getWebOnlyApiClient().downloadOriginalFile(guid);
                } catch (ValnoroSDKTokenExpiredException e) {
                    showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));

                    WDLog.getLog().printStackTrace(e);
                    throw new FileNotFoundException();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                DocumentJson documentJson = apiManager.getCacheOnlyApiClient().getDocumentInfo(guid);
                // When the original could not be fetched but the cache marks the document
                // AVAILABLE_IN_CACHE, the encrypted copy is streamed through a decrypting
                // CipherInputStream keyed with the document key. On Android M and earlier the
                // project's own CipherInputStream is used, and on later versions the javax.crypto
                // one.
                if (inputStream == null && documentJson != null && FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.name().equals(documentJson.getMap().get("cacheStatus"))) {
                    try {
                        byte[] passcode = SecurityUtils.getDocumentKeyAndCheckPin(ValnoRoAPIClientFactory.getValnoRoApiClient(getContext(),
                                ValnoRoAccountManager.getActiveAccount(getContext())), guid, true, getContext());
                        InputStream encryptedIs = client.downloadEncryptedDocument(documentId.split(SEPARATOR)[1]);

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            inputStream =  new CipherInputStream(encryptedIs, SecurityUtils.createServerDecryptCipher(passcode));
                        } else {
                            inputStream = new javax.crypto.CipherInputStream(encryptedIs, SecurityUtils.createServerDecryptCipher(passcode));
                        }

                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                // Copies one byte at a time until read() returns -1, then closes both streams
                // before the rename. No stream at all returns null.
                if (inputStream != null) {
                    outputStream = new FileOutputStream(tempFile);
                    int read = 0;
                    read = inputStream.read();
                    while ( read != -1) {
                        outputStream.write(read);
                        read = inputStream.read();
                    }

                    outputStream.close();
                    inputStream.close();

                    file.delete();
                    tempFile.renameTo(file);

                    // Files above 0 bytes and below 100 * 1024 = 102400 bytes are read as text and
                    // searched for token-error markers. A match posts the login notification and
                    // throws. The outer catch turns that into a null descriptor, and the renamed
                    // file stays in the cache.
                    if (file.length() > 0 && file.length() < 100 * 1024) {//let's check if this is an error message from the server
                        String content = convertStreamToString(new FileInputStream(file));
                        if (content.indexOf("TOKEN_VALIDATION_FAILED") >=0 || content.indexOf("TOKEN_EXPIRED") >=0 || content.indexOf("invalid_token") >=0) {
                            showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));
                            inputStream.close();
                            throw new FileNotFoundException();
                        }

                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e1) {
                    WDLog.getLog().info(getClass(), "Could not close input stream: " + e1.getMessage());
                }

                return null;
            }

            // Writable modes that reach this point, such as "rw", are marked for upload only when
            // the cache file exists.
            if (mode.contains("w") && file.exists()) {
                filesToUpdate.add(documentId.split(SEPARATOR)[1]);
            }
            return file.exists() ? ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode)) : null;
        }
    }


    /**
     * Reserves a guid for a new file without contacting the upload API. Directory creation returns
     * null, and an empty name throws FileNotFoundException with the upload error text.
     */
    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        if (mimeType.equals("vnd.android.document/directory")) {
            return null;
        }
        WDLog.getLog().debug(getClass(), "---1 createDocument parentDocumentId: " + parentDocumentId);
        if (TextUtils.isEmpty(displayName)) {
            throw new FileNotFoundException(getContext().getString(R.string.upload_error_filename));
        }

        ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager(this.getContext(), ValnoRoAccountManager.getActiveAccount(this.getContext()));

        try {
            String guid = wdApiManager.getWebOnlyApiClient().generateGuid().getGuid();
            String workspaceId = null;
            String folderId = null;

            // Workspace parents place the file at folder "/". Folder and CMIS folder parents pass
            // field [2], the folder uuid or the folder path. Other parents leave both values null.
            if (parentDocumentId.startsWith(WORKSPACE_PREFIX)) {
                workspaceId = parentDocumentId.split(SEPARATOR)[1];
                folderId = "/";
            } else if (parentDocumentId.startsWith(FOLDER_PREFIX)) {
                workspaceId = parentDocumentId.split(SEPARATOR)[1];
                folderId = parentDocumentId.split(SEPARATOR)[2];
            } else if (parentDocumentId.startsWith(CMIS_FOLDER_PREFIX)) {
                workspaceId = parentDocumentId.split(SEPARATOR)[1];
                folderId = parentDocumentId.split(SEPARATOR)[2];
            }

            // A case-insensitive name match against the last listing returns that document's id.
            // Writing to it then uploads a new version instead of a second document.
            if (lastBrowsedDirectory != null) {
                for(BaseJson item:lastBrowsedDirectory) {
                    if (item instanceof DocumentJson) {
                        if (displayName.equalsIgnoreCase(((DocumentJson) item).getName())) {
                            return FILE_PREFIX + ((DocumentJson) item).getGuid();
                        }
                    }
                }

            }

            // The returned "file:<guid>" id is recognized by queryDocument through newFiles until
            // the upload removes it.
            newFiles.put(guid, new NewFileInfo(guid, displayName, workspaceId, folderId, mimeType));
            return FILE_PREFIX + guid;
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));
        }
        return null;
    }

    /**
     * Sends the cache file "<cacheDir>/<guid>" to the server in three steps. First the content is
     * uploaded under a content guid, then the upload is completed, and then it is submitted as a
     * new document or as a new version. isNew, isSdsUpload (room "0") and isCmisUpload pick the
     * calls. Any failure ends in the upload-failure notification.
     */
    private void uploadFileToServer(WDFile file) {
        WDLog.getLog().debug(getClass(), "---1 uploadFileToServer   file.getGuid(): " + file.getGuid());
        ValnoRoApiManager wdApiManager = ValnoRoComponentManager.getValnoRoApiManager(this.getContext(), ValnoRoAccountManager.getActiveAccount(this.getContext()));
        boolean isNew = newFiles.containsKey(file.getGuid());
        String fileToUploadUUID = file.getGuid();
        String filename = getContext().getCacheDir() + "/" + fileToUploadUUID;

        boolean isSdsUpload = "0".equals(file.getRoom());
        boolean isCmisUpload = ValnoroSdkCmis.isWorkspaceCmis(file.getRoom());
        try {
            if (isNew) {
                // A new file has no room on the server yet, so the room comes from the workspace
                // recorded by createDocument. The upload kind is then decided again from that
                // room.
                file.getDocumentJson().setRoom(newFiles.get(file.getGuid()).getWorkspaceId());
                isSdsUpload = "0".equals(file.getRoom());
                isCmisUpload = ValnoroSdkCmis.isWorkspaceCmis(file.getRoom());
            }

            FileInputStream fis = new FileInputStream(filename);

            String uuid;
            try {
                // The content guid is the file's own guid for new files, a plain generated guid
                // for room "0", and a guid generated for the room otherwise.
                uuid = isNew ? file.getGuid() : (isSdsUpload ? wdApiManager.getWebOnlyApiClient().generateGuid().getGuid() : wdApiManager.getWebOnlyApiClient().generateGuid(file.getRoom()).getGuid());
                // The whole file goes in one request starting at offset 0. fis is closed in the
                // finally block even when the upload throws.
                uploadChunk(uuid, file, fis, 0);
            } finally {
                fis.close();
            }

            // A failure to complete the upload is only logged, and submission is still attempted.
            try {
                if (isCmisUpload) {
                    wdApiManager.getWebOnlyApiClient().documentUploadComplete(uuid, file.getRoom());
                } else {
                    wdApiManager.getWebOnlyApiClient().documentUploadComplete(uuid);
                }
            } catch (ValnoroSDKException e1) {
                WDLog.getLog().info(getClass(), e1.getMessage());
            }

            // Existing CMIS documents are submitted as transient versions. New CMIS files fall
            // through to the final branch and are created with submitDocumentIfNew and a folder
            // path.
            if (isCmisUpload && !isNew) {
                SubmitTransientVersionVdrJson json = new SubmitTransientVersionVdrJson();
                json.setContentGuid(uuid);

                // When IManageUtil.isImanage is true for the room, the content guid set above is
                // replaced by the path derived from the document guid.
                if (IManageUtil.isImanage(file.getRoom())) {
                    String updatedPath = ValnoroSdkCmis.getPathFromGuid(fileToUploadUUID);
                    json.setContentGuid(updatedPath);
                }

                json.setDocGuid(uuid);
                json.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
                // The folder path is the workspace path with a trailing "/" followed by the file's
                // folder, with one trailing "/" trimmed and doubled slashes collapsed. For
                // example, "/Sites/Legal" and "/Contracts" become "/Sites/Legal//Contracts", then
                // "/Sites/Legal/Contracts".
                String workspaceCmisPath = ValnoroSdkCmis.getWorkspaceCmisPath(file.getRoom());
                if (workspaceCmisPath != null && !workspaceCmisPath.endsWith("/")) {
                    workspaceCmisPath += "/";
                }
                String folder = workspaceCmisPath + file.getFolder();
                if (folder != null && folder.endsWith("/") && folder.length() > 1) {
                    folder = folder.substring(0, folder.length() - 1);
                }
                folder = folder.replaceAll("//", "/");
                json.setFolder(IManageUtil.isImanage(file.getRoom()) ? ValnoroSdkCmis.getPathFromGuid(file.getDocumentJson().getFolderUuid()) : folder);
                json.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(file.getRoom()));
                json.setDocumentName(file.getFilename());
                // When the file has no current version, the new content guid also serves as the
                // version guid.
                json.setVersionGuid(file.getDocumentCurrentVersion() != null ? file.getDocumentCurrentVersion().getCurrentVersionUuid() : uuid);
                wdApiManager.getWebOnlyApiClient().submitTransientDocumentVersion(json);
            } else if (isSdsUpload) {
                SubmitVersionSdsJson json = new SubmitVersionSdsJson();
                json.setDeviceType(DeviceType.ANDROID_APP);
                json.setDocGuid(file.getGuid());
                json.setVersionGuid(file.getDocumentCurrentVersion().getCurrentVersionUuid());
                json.setContentGuid(uuid);
                wdApiManager.getWebOnlyApiClient().submitVersion(json);
            } else {
                SubmitVersionVdrJson json = new SubmitVersionVdrJson();
                json.setDeviceType(DeviceType.ANDROID_APP);
                json.setRoomId(Integer.parseInt(file.getRoom()));
                json.setDocGuid(fileToUploadUUID);
                json.setVersionGuid(isNew ? file.getGuid() : file.getDocumentCurrentVersion().getCurrentVersionUuid());
                json.setContentGuid(uuid);

                if (isNew) {
                    SubmitDocumentVdrJson submitDocJson = new SubmitDocumentVdrJson();
                    submitDocJson.setDeviceType(DeviceType.ANDROID_APP);
                    submitDocJson.setDocumentGuid(file.getGuid());
                    submitDocJson.setDocumentName(newFiles.get(file.getGuid()).getName());

                    String fldId = newFiles.get(file.getGuid()).getFolderId();
                    // The folder is chosen in one of three ways. "/" is sent as a path, and CMIS
                    // uploads send the stored value as a path with collapsed slashes. Any other
                    // value is parsed as an integer folder id.
                    if (fldId.equals("/")) {
                        submitDocJson.setFolder(fldId);
                    } else if (isCmisUpload)
                        submitDocJson.setFolder(fldId.replaceAll("//", "/"));
                    else
                        submitDocJson.setFolderId(Integer.parseInt(newFiles.get(file.getGuid()).getFolderId()));

                    wdApiManager.getWebOnlyApiClient().submitDocumentIfNew(file.getRoom(), submitDocJson);
                    // The entry is removed only after a successful submit, so queryDocument stops
                    // synthesizing this file and uses the server record.
                    newFiles.remove(file.getGuid());
                } else {
                    wdApiManager.getWebOnlyApiClient().submitVersion(json);
                }
            }
        } catch (Exception e) {
            String ticker = getContext().getString(R.string.so_upload_failed_ticker);
            String lastError = getContext().getString(R.string.so_upload_after_upload_error);
            if (NetworkHelper.isServerReachable(getContext())) {
                lastError = getContext().getString(R.string.workspaces_file_provider_upload_failed, file.getName());
            }

            WDLog.getLog().debug(getClass(), "--- NEW uploadFileToServer" + e);

            NotificationCompat.Builder updateNotificationBuilder = new NotificationCompat.Builder(getContext(), WORKSPACES_SAF_CHANNEL_ID);
            updateNotificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(ticker)
                    .setContentText(lastError)
                    .setTicker(lastError)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true);
            Notification updateNotification = updateNotificationBuilder.build();
            updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager mNotifyMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(601, updateNotification);
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Builds a browser-compatible multipart form. It carries the name as UTF-8 bytes, the device
     * type, the start offset, the data with a URL-encoded file name, and a fixed submit field. A
     * null room sends the form to the exchange upload endpoint, and any other room to the
     * workspace endpoint.
     */
    private Response<String> uploadChunk(String uuid, WDFile wdfile, InputStream data, long chunkStart) throws IOException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        if (wdfile.getName() != null) {
            builder.addBinaryBody("documentName", wdfile.getName().getBytes("UTF-8"));
        }
        builder.addBinaryBody("fileName", wdfile.getName().getBytes("UTF-8"));
        builder.addTextBody("deviceType", ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME));

        builder.addTextBody("start", String.valueOf(chunkStart));

        ContentType contentType = ContentType.APPLICATION_OCTET_STREAM;

        String fileName = URLEncoder.encode(wdfile.getName(), "UTF-8");
        builder.addBinaryBody("data", data, contentType, fileName);
        builder.addTextBody("Upload", "Submit Query");

        Account activeAccount = ValnoRoAccountManager.getActiveAccount(this.getContext());
        Response<String> response = (wdfile.getRoom() == null ? APIRequestFactory.uploadFileToExchange(activeAccount, uuid, builder) : APIRequestFactory.uploadFileToWorkspace(activeAccount, uuid, wdfile.getRoom(), builder, null)).execute(this.getContext());
        return response;
    }


    /**
     * Describes a directory from its id string alone. ROOT shows the long app name. Folder and
     * CMIS folder ids show field [3], and other ids show field [2]. For example,
     * "workspace:42:Legal:flags_24" shows "Legal", and "repo_sent::Sent" shows "Sent".
     */
    public Cursor queryElementInfo(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        WDLog.getLog().debug(getClass(), "---1 queryElementInfo---  parentDocumentId :" + parentDocumentId);
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        RowBuilder rowBuilder = createRow(cursor);
        rowBuilder.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, parentDocumentId);

        if (parentDocumentId.equals(ROOT)) {
            rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.app_name_long));
        } else if (parentDocumentId.startsWith(FOLDER_PREFIX) || parentDocumentId.startsWith(CMIS_FOLDER_PREFIX)){
            rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, parentDocumentId.split(SEPARATOR)[3]);
        } else {
            rowBuilder.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, parentDocumentId.split(SEPARATOR)[2]);
        }

        String[] arr = parentDocumentId.split(SEPARATOR);
        // The default is 16 | 32 = 48 (prefers grid, sorted by last modified). A "flags_" field
        // replaces it, and if several fields match, the last one wins. For example, "flags_24"
        // gives 24.
        int flags = Document.FLAG_DIR_PREFERS_GRID | Document.FLAG_DIR_PREFERS_LAST_MODIFIED;
        for (String item:arr) {
            if (item.startsWith(FLAGS)) {
                flags = Integer.parseInt(item.replace(FLAGS, ""));
            }
        }

        rowBuilder.add(Document.COLUMN_FLAGS, flags);
        rowBuilder.add(DocumentsContract.Document.COLUMN_SIZE, 0);
        rowBuilder.add(DocumentsContract.Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);

        return cursor;
    }

    /**
     * Decodes with the platform default charset and ends every line with "\n". Closing the reader
     * also closes the stream it wraps.
     */
    private String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }


    private RowBuilder createRow(MatrixCursor cursor) {
        return cursor.newRow();
    }

    /**
     * Resolves a name inside the app cache directory. The canonical path must start with the cache
     * path plus a separator, so a sibling such as "/cache-old" does not count as inside "/cache".
     * A name like "../x", or any IOException, makes it throw FileNotFoundException.
     */
    private File getCacheFile(String name) throws FileNotFoundException {
        File cacheDir = getContext().getCacheDir();
        File file = new File(cacheDir, name);
        boolean inside;
        try {
            inside = file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            inside = false;
        }
        if (!inside) {
            throw new FileNotFoundException();
        }
        return file;
    }
}
