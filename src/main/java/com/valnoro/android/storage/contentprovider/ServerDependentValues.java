/*
 * Maps the connected server's dotted version to a table of feature values, and derives a set of
 * version-threshold flags from the same version. A static block fills knownVersions with one
 * ServerVersion per release in ascending order, each holding its own complete map of Value keys to
 * strings. setServer picks the last entry not newer than the server, and getValue reads keys from
 * that one entry. loadServerProperties and its local and server helpers get the version either
 * from properties stored for the account or from the server's system-properties call. They then
 * call setServer, write capability flags into static fields of ValnoroSDKUtils and optionally
 * invoke RegisterAccountCallback. All state is static and shared: isPropertyLoaded records that a
 * version has been applied, and resetState and switchServerProperties clear it to force another
 * load.
 */
package com.valnoro.android.storage.contentprovider;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.ServerProperties;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.SystemPropertiesJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServerDependentValues {
    /**
     * Keys of each ServerVersion's values map. Entries hold strings: the app name for
     * API_APP_NAME, and "true" or null for the other keys. A key left out of an entry reads as
     * null, exactly like a key mapped to null.
     */
    public enum Value {
        API_APP_NAME,
        USE_WAP_LINKS,
        LOG_ACTION,
        SIMPLE_SHARING,
        PERMISSION_TEMPLATES,
        SUPPORTS_FOLDER_IDS,
        SHARE_WITH_AD_GROUPS,
        PERMISSION_WITH_INHERIT,
        PERMISSION_ADD_SINGLE_USER,
        WORKSPACE_ROLE_BUILDER,
        COLLABORATION,
        ALL_FAVORITES_IN_ONE_CALL,
        TRANSIENT_NEW_GUID,
        MULTIPLE_EXTERNAL_REPOSITORY_TYPES,
        LOCK_FILES,
        DOC_PDF_VERSION,
        TRANSIENT_FAVORITES,
        PERMISSION_TO_ALL_SUB_ITEMS,
        PERMISSION_REQUESTS,
        EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE,
        GROUP_MANAGERS,
        DOCU_SIGN,
        LIST_ROOMS_SEPARATION,
        DOCUMENT_COMMENTS,
        TRANSIENT_KEEP_FAVORITES,
        SEND_MULTIPLE_FILES,
        READ_CONFIRMATION,
        SEND_SUPPORT_EMAIL,
        SUPPORTS_FOLDER_GUIDS,
        WORKSPACE_FORCE_PIN,
        READ_ACKNOWLEDGED,
        ADVANCED_SEARCH,
        WS_AND_FOLDERS_FAVORITES,
        EMBEDDED_NOTIFICATIONS,
        HOME,
        SHOW_CONTRACT_MESSAGE_OR_LINK,
        IMPROVE_SHARE,
        SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS,
        SUPPORT_VIDEO_STREAMING,
        EXTERNAL_REPOSITORY_TYPES_IMANAGE,
        SHARED_WITH_ME,
        SHARED_WITHOUT_NOTIFY,
        LINE_ANNOTATION,
        EXTERNAL_REPOSITORY_TYPES_DROPBOX,
        EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD,
        CREATE_INBOUND_TRANSIENT_ROOM;
    }

    /**
     * Version last passed to setServer, or null before the first call. The serverSupports methods
     * near the end dereference it, so they need setServer to have run first.
     */
    private static ServerVersion currentServerVersion;
    /**
     * Position in knownVersions of the last entry not newer than currentServerVersion. It starts
     * at the int default 0, which is the 0.0.0 entry. It becomes -1 only at the start of
     * setServer, and stays there if no entry matches.
     */
    private static int currentVersionIndex;
    /**
     * Ascending list filled once by the static block. setServer stops at the first entry newer
     * than the server, so it depends on this order.
     */
    private static List<ServerVersion> knownVersions  = new ArrayList<>();

    /**
     * Serializes loadServerProperties and switchServerProperties, so the isPropertyLoaded check
     * and the load that follows act as one step. This is a separate monitor from the class lock
     * that setServer and getValue synchronize on.
     */
    private static final Object mServerPropertyLoadLock = new Object();
    /**
     * Set to true by setServer once a version is applied, and back to false by resetState and
     * switchServerProperties. Only the non-refresh branch of loadServerProperties reads it.
     */
    private static AtomicBoolean isPropertyLoaded = new AtomicBoolean(false);

    /*
    Generic Server Versions List - for Android & IOS
     */
    static {
        // Floor entry: 0.0.0 compares at or below any version whose parts are non-negative
        // numbers. setServer therefore lands here for any server older than 3.6.5, e.g. "3.5.2".
        // All its keys are null except API_APP_NAME, and PERMISSION_WITH_INHERIT is never put,
        // which getValue reports the same as null.
        ServerVersion unknownServerVersion = new ServerVersion("0.0.0", 0); // Default version for unknown servers
        knownVersions.add(unknownServerVersion);
        unknownServerVersion.values.put(Value.API_APP_NAME, "IOS_APP");
        unknownServerVersion.values.put(Value.USE_WAP_LINKS, null);
        unknownServerVersion.values.put(Value.LOG_ACTION, null);
        unknownServerVersion.values.put(Value.SIMPLE_SHARING, null);
        unknownServerVersion.values.put(Value.PERMISSION_TEMPLATES, null);
        unknownServerVersion.values.put(Value.SUPPORTS_FOLDER_IDS, null);
        unknownServerVersion.values.put(Value.SHARE_WITH_AD_GROUPS, null);
        unknownServerVersion.values.put(Value.PERMISSION_ADD_SINGLE_USER, null);
        unknownServerVersion.values.put(Value.WORKSPACE_ROLE_BUILDER, null);
        unknownServerVersion.values.put(Value.COLLABORATION, null);
        unknownServerVersion.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, null);
        unknownServerVersion.values.put(Value.TRANSIENT_NEW_GUID, null);
        unknownServerVersion.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, null);
        unknownServerVersion.values.put(Value.LOCK_FILES, null);
        unknownServerVersion.values.put(Value.DOC_PDF_VERSION, null);
        unknownServerVersion.values.put(Value.TRANSIENT_FAVORITES, null);
        unknownServerVersion.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, null);
        unknownServerVersion.values.put(Value.PERMISSION_REQUESTS, null);
        unknownServerVersion.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, null);
        unknownServerVersion.values.put(Value.GROUP_MANAGERS, null);
        unknownServerVersion.values.put(Value.DOCU_SIGN, null);
        unknownServerVersion.values.put(Value.LIST_ROOMS_SEPARATION, null);
        unknownServerVersion.values.put(Value.DOCUMENT_COMMENTS, null);
        unknownServerVersion.values.put(Value.TRANSIENT_KEEP_FAVORITES, null);

        unknownServerVersion.values.put(Value.SEND_MULTIPLE_FILES, null);
        unknownServerVersion.values.put(Value.READ_CONFIRMATION, null);
        unknownServerVersion.values.put(Value.SEND_SUPPORT_EMAIL, null);
        unknownServerVersion.values.put(Value.SUPPORTS_FOLDER_GUIDS, null);
        unknownServerVersion.values.put(Value.WORKSPACE_FORCE_PIN, null);
        unknownServerVersion.values.put(Value.READ_ACKNOWLEDGED, null);

        unknownServerVersion.values.put(Value.ADVANCED_SEARCH, null);
        unknownServerVersion.values.put(Value.WS_AND_FOLDERS_FAVORITES, null);
        unknownServerVersion.values.put(Value.EMBEDDED_NOTIFICATIONS, null);
        unknownServerVersion.values.put(Value.HOME, null);
        unknownServerVersion.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, null);
        unknownServerVersion.values.put(Value.IMPROVE_SHARE, null);

        unknownServerVersion.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, null);
        unknownServerVersion.values.put(Value.SUPPORT_VIDEO_STREAMING, null);

        unknownServerVersion.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE, null);
        unknownServerVersion.values.put(Value.SHARED_WITH_ME, null);
        unknownServerVersion.values.put(Value.SHARED_WITHOUT_NOTIFY, null);
        unknownServerVersion.values.put(Value.LINE_ANNOTATION, null);
        unknownServerVersion.values.put(Value.EXTERNAL_REPOSITORY_TYPES_DROPBOX, null);
        unknownServerVersion.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD, null);
        unknownServerVersion.values.put(Value.CREATE_INBOUND_TRANSIENT_ROOM, null);



        // Add new versions below here...
        ServerVersion server3_6_5 = new ServerVersion("3.6.5", 0);
        // Entries are not cumulative, because getValue reads only the matched entry. 3.6.5 reports
        // "true" for most keys, while 3.6.6 defines only three, so a "3.6.6" server gets null for
        // USE_WAP_LINKS. A new entry must repeat every key it should report, and must go after all
        // entries with lower versions.
        knownVersions.add(server3_6_5);
        server3_6_5.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server3_6_5.values.put(Value.USE_WAP_LINKS, "true");
        server3_6_5.values.put(Value.LOG_ACTION, "true");
        server3_6_5.values.put(Value.SIMPLE_SHARING, "true");
        server3_6_5.values.put(Value.PERMISSION_TEMPLATES, "true");
        server3_6_5.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server3_6_5.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server3_6_5.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server3_6_5.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server3_6_5.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server3_6_5.values.put(Value.COLLABORATION, "true");
        server3_6_5.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server3_6_5.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server3_6_5.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server3_6_5.values.put(Value.LOCK_FILES, "true");
        server3_6_5.values.put(Value.DOC_PDF_VERSION, "true");
        server3_6_5.values.put(Value.TRANSIENT_FAVORITES, "true");
        server3_6_5.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server3_6_5.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server3_6_5.values.put(Value.DOCU_SIGN, "true");
        server3_6_5.values.put(Value.GROUP_MANAGERS, "true");
        server3_6_5.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server3_6_5.values.put(Value.DOCUMENT_COMMENTS, "true");
        server3_6_5.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");

        server3_6_5.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server3_6_5.values.put(Value.READ_CONFIRMATION, "true");
        server3_6_5.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        server3_6_5.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        server3_6_5.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        server3_6_5.values.put(Value.READ_ACKNOWLEDGED, "true");

        server3_6_5.values.put(Value.PERMISSION_REQUESTS, "true");

        server3_6_5.values.put(Value.ADVANCED_SEARCH, "true");
        server3_6_5.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        server3_6_5.values.put(Value.EMBEDDED_NOTIFICATIONS, "true");
        server3_6_5.values.put(Value.HOME, "true");
        server3_6_5.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, "true");
        server3_6_5.values.put(Value.IMPROVE_SHARE, "true");

        server3_6_5.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, "true");
        // Explicit null, which reads the same as leaving the key out. SUPPORT_VIDEO_STREAMING
        // first reads "true" in the 8.0.0 entry.
        server3_6_5.values.put(Value.SUPPORT_VIDEO_STREAMING, null);


        // Reads IOS_APP for API_APP_NAME, like the 0.0.0 entry. Every entry from 3.8.0 onward
        // reads ANDROID_APP. Covers versions from 3.6.6 up to, but not including, 3.8.0.
        ServerVersion server3_6_6 = new ServerVersion("3.6.6", 0);
        knownVersions.add(server3_6_6);
        server3_6_6.values.put(Value.API_APP_NAME, "IOS_APP");
        server3_6_6.values.put(Value.PERMISSION_TEMPLATES, "true");
        server3_6_6.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        ServerVersion server3_8_0 = new ServerVersion("3.8.0", 45504);
        knownVersions.add(server3_8_0);
        server3_8_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server3_8_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server3_8_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        // Same keys as 3.8.0; the two entries differ only in the version range they cover. 3.8.5
        // is also the threshold used by isServerSupportsDocUserLists.
        ServerVersion server3_8_5 = new ServerVersion("3.8.5", 0);
        knownVersions.add(server3_8_5);
        server3_8_5.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server3_8_5.values.put(Value.PERMISSION_TEMPLATES, "true");
        server3_8_5.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        // Adds USE_WAP_LINKS and SIMPLE_SHARING to the 3.8.5 set.
        // isServerSupportsPermissionRequests uses this same threshold, but PERMISSION_REQUESTS in
        // this table stays null until the 5.3.0 entry.
        ServerVersion server3_9_5 = new ServerVersion("3.9.5", 0);
        knownVersions.add(server3_9_5);
        server3_9_5.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server3_9_5.values.put(Value.USE_WAP_LINKS, "true");
        server3_9_5.values.put(Value.SIMPLE_SHARING, "true");
        server3_9_5.values.put(Value.PERMISSION_TEMPLATES, "true");
        server3_9_5.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        // Adds LOG_ACTION. A "3.9.9" server still maps to 3.9.5 and reads null for LOG_ACTION
        // here, even though isServerSupportsLogAction already returns true for it.
        ServerVersion server4_0_0 = new ServerVersion("4.0.0", 0);
        knownVersions.add(server4_0_0);
        server4_0_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server4_0_0.values.put(Value.USE_WAP_LINKS, "true");
        server4_0_0.values.put(Value.LOG_ACTION, "true");
        server4_0_0.values.put(Value.SIMPLE_SHARING, "true");
        server4_0_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server4_0_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        // Adds SHARE_WITH_AD_GROUPS to the 4.0.0 set.
        ServerVersion server4_3_5 = new ServerVersion("4.3.5", 0);
        knownVersions.add(server4_3_5);
        server4_3_5.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server4_3_5.values.put(Value.USE_WAP_LINKS, "true");
        server4_3_5.values.put(Value.LOG_ACTION, "true");
        server4_3_5.values.put(Value.SIMPLE_SHARING, "true");
        server4_3_5.values.put(Value.PERMISSION_TEMPLATES, "true");
        server4_3_5.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server4_3_5.values.put(Value.SHARE_WITH_AD_GROUPS, "true");

        // Adds PERMISSION_WITH_INHERIT, which no earlier entry from 3.6.6 onward defines.
        ServerVersion server4_5_0 = new ServerVersion("4.5.0", 0);
        knownVersions.add(server4_5_0);
        server4_5_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server4_5_0.values.put(Value.USE_WAP_LINKS, "true");
        server4_5_0.values.put(Value.LOG_ACTION, "true");
        server4_5_0.values.put(Value.SIMPLE_SHARING, "true");
        server4_5_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server4_5_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server4_5_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server4_5_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");

        // Adds PERMISSION_ADD_SINGLE_USER. The 4.9.3 threshold in
        // serverSupportsRoomGroupsPermissionEntities falls inside this entry's range. "4.9.2" and
        // "4.9.3" both read this entry, but only "4.9.3" passes that check.
        ServerVersion server4_9_0 = new ServerVersion("4.9.0", 0);
        knownVersions.add(server4_9_0);
        server4_9_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server4_9_0.values.put(Value.USE_WAP_LINKS, "true");
        server4_9_0.values.put(Value.LOG_ACTION, "true");
        server4_9_0.values.put(Value.SIMPLE_SHARING, "true");
        server4_9_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server4_9_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server4_9_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server4_9_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server4_9_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");

        // Adds WORKSPACE_ROLE_BUILDER.
        ServerVersion server5_1_0 = new ServerVersion("5.1.0", 0);
        knownVersions.add(server5_1_0);
        server5_1_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_1_0.values.put(Value.USE_WAP_LINKS, "true");
        server5_1_0.values.put(Value.LOG_ACTION, "true");
        server5_1_0.values.put(Value.SIMPLE_SHARING, "true");
        server5_1_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_1_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_1_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_1_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_1_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_1_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");

        // Adds COLLABORATION.
        ServerVersion server5_2_0 = new ServerVersion("5.2.0", 0);
        knownVersions.add(server5_2_0);
        server5_2_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_2_0.values.put(Value.USE_WAP_LINKS, "true");
        server5_2_0.values.put(Value.LOG_ACTION, "true");
        server5_2_0.values.put(Value.SIMPLE_SHARING, "true");
        server5_2_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_2_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_2_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_2_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_2_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_2_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_2_0.values.put(Value.COLLABORATION, "true");

        // Adds ALL_FAVORITES_IN_ONE_CALL. Parts compare as integers, not text, so "5.2.10" maps
        // here: 10 > 4 against this entry, and 2 < 3 against 5.3.0.
        ServerVersion server5_2_4 = new ServerVersion("5.2.4", 0);
        knownVersions.add(server5_2_4);
        server5_2_4.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_2_4.values.put(Value.USE_WAP_LINKS, "true");
        server5_2_4.values.put(Value.LOG_ACTION, "true");
        server5_2_4.values.put(Value.SIMPLE_SHARING, "true");
        server5_2_4.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_2_4.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_2_4.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_2_4.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_2_4.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_2_4.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_2_4.values.put(Value.COLLABORATION, "true");
        server5_2_4.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");

        // Adds TRANSIENT_NEW_GUID, MULTIPLE_EXTERNAL_REPOSITORY_TYPES, LOCK_FILES and
        // PERMISSION_REQUESTS.
        ServerVersion server5_3_0 = new ServerVersion("5.3.0", 0);
        knownVersions.add(server5_3_0);
        server5_3_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_3_0.values.put(Value.USE_WAP_LINKS, "true");
        server5_3_0.values.put(Value.LOG_ACTION, "true");
        server5_3_0.values.put(Value.SIMPLE_SHARING, "true");
        server5_3_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_3_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_3_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_3_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_3_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_3_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_3_0.values.put(Value.COLLABORATION, "true");
        server5_3_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server5_3_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server5_3_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server5_3_0.values.put(Value.LOCK_FILES, "true");
        server5_3_0.values.put(Value.PERMISSION_REQUESTS, "true");

        // Adds DOC_PDF_VERSION, TRANSIENT_FAVORITES, PERMISSION_TO_ALL_SUB_ITEMS and
        // EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE.
        ServerVersion server5_4_0 = new ServerVersion("5.4.0", 0);
        knownVersions.add(server5_4_0);
        server5_4_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_4_0.values.put(Value.USE_WAP_LINKS, "true");
        server5_4_0.values.put(Value.LOG_ACTION, "true");
        server5_4_0.values.put(Value.SIMPLE_SHARING, "true");
        server5_4_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_4_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_4_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_4_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_4_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_4_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_4_0.values.put(Value.COLLABORATION, "true");
        server5_4_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server5_4_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server5_4_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server5_4_0.values.put(Value.LOCK_FILES, "true");
        server5_4_0.values.put(Value.DOC_PDF_VERSION, "true");
        server5_4_0.values.put(Value.TRANSIENT_FAVORITES, "true");
        server5_4_0.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server5_4_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server5_4_0.values.put(Value.PERMISSION_REQUESTS, "true");

        // Adds DOCU_SIGN, GROUP_MANAGERS, LIST_ROOMS_SEPARATION, DOCUMENT_COMMENTS and
        // TRANSIENT_KEEP_FAVORITES.
        ServerVersion server5_5_0 = new ServerVersion("5.5.0", 0);
        knownVersions.add(server5_5_0);
        server5_5_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_5_0.values.put(Value.USE_WAP_LINKS, "true");
        server5_5_0.values.put(Value.LOG_ACTION, "true");
        server5_5_0.values.put(Value.SIMPLE_SHARING, "true");
        server5_5_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_5_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_5_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_5_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_5_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_5_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_5_0.values.put(Value.COLLABORATION, "true");
        server5_5_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server5_5_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server5_5_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server5_5_0.values.put(Value.LOCK_FILES, "true");
        server5_5_0.values.put(Value.DOC_PDF_VERSION, "true");
        server5_5_0.values.put(Value.TRANSIENT_FAVORITES, "true");
        server5_5_0.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server5_5_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server5_5_0.values.put(Value.DOCU_SIGN, "true");
        server5_5_0.values.put(Value.GROUP_MANAGERS, "true");
        server5_5_0.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server5_5_0.values.put(Value.DOCUMENT_COMMENTS, "true");
        server5_5_0.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server5_5_0.values.put(Value.PERMISSION_REQUESTS, "true");

        // Adds SEND_MULTIPLE_FILES and READ_CONFIRMATION.
        ServerVersion server5_6_0 = new ServerVersion("5.6.0", 0);
        knownVersions.add(server5_6_0);
        server5_6_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_6_0.values.put(Value.USE_WAP_LINKS, "true");
        server5_6_0.values.put(Value.LOG_ACTION, "true");
        server5_6_0.values.put(Value.SIMPLE_SHARING, "true");
        server5_6_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_6_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_6_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_6_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_6_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_6_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_6_0.values.put(Value.COLLABORATION, "true");
        server5_6_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server5_6_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server5_6_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server5_6_0.values.put(Value.LOCK_FILES, "true");
        server5_6_0.values.put(Value.DOC_PDF_VERSION, "true");
        server5_6_0.values.put(Value.TRANSIENT_FAVORITES, "true");
        server5_6_0.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server5_6_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server5_6_0.values.put(Value.DOCU_SIGN, "true");
        server5_6_0.values.put(Value.GROUP_MANAGERS, "true");
        server5_6_0.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server5_6_0.values.put(Value.DOCUMENT_COMMENTS, "true");
        server5_6_0.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server5_6_0.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server5_6_0.values.put(Value.READ_CONFIRMATION, "true");
        server5_6_0.values.put(Value.PERMISSION_REQUESTS, "true");

        // Adds SEND_SUPPORT_EMAIL and SUPPORTS_FOLDER_GUIDS. 5.7.0 is also the threshold of
        // serverSupportsGEMSCMISConnector.
        ServerVersion server5_7_0 = new ServerVersion("5.7.0", 0);
        knownVersions.add(server5_7_0);
        server5_7_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_7_0.values.put(Value.USE_WAP_LINKS, "true");
        server5_7_0.values.put(Value.LOG_ACTION, "true");
        server5_7_0.values.put(Value.SIMPLE_SHARING, "true");
        server5_7_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_7_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_7_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_7_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_7_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_7_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_7_0.values.put(Value.COLLABORATION, "true");
        server5_7_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server5_7_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server5_7_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server5_7_0.values.put(Value.LOCK_FILES, "true");
        server5_7_0.values.put(Value.DOC_PDF_VERSION, "true");
        server5_7_0.values.put(Value.TRANSIENT_FAVORITES, "true");
        server5_7_0.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server5_7_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server5_7_0.values.put(Value.DOCU_SIGN, "true");
        server5_7_0.values.put(Value.GROUP_MANAGERS, "true");
        server5_7_0.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server5_7_0.values.put(Value.DOCUMENT_COMMENTS, "true");
        server5_7_0.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server5_7_0.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server5_7_0.values.put(Value.READ_CONFIRMATION, "true");
        server5_7_0.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        server5_7_0.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        server5_7_0.values.put(Value.PERMISSION_REQUESTS, "true");

        // Adds WORKSPACE_FORCE_PIN.
        ServerVersion server5_8_0 = new ServerVersion("5.8.0", 0);
        knownVersions.add(server5_8_0);
        server5_8_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_8_0.values.put(Value.USE_WAP_LINKS, "true");
        server5_8_0.values.put(Value.LOG_ACTION, "true");
        server5_8_0.values.put(Value.SIMPLE_SHARING, "true");
        server5_8_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_8_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_8_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_8_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_8_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_8_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_8_0.values.put(Value.COLLABORATION, "true");
        server5_8_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server5_8_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server5_8_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server5_8_0.values.put(Value.LOCK_FILES, "true");
        server5_8_0.values.put(Value.DOC_PDF_VERSION, "true");
        server5_8_0.values.put(Value.TRANSIENT_FAVORITES, "true");
        server5_8_0.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server5_8_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server5_8_0.values.put(Value.DOCU_SIGN, "true");
        server5_8_0.values.put(Value.GROUP_MANAGERS, "true");
        server5_8_0.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server5_8_0.values.put(Value.DOCUMENT_COMMENTS, "true");
        server5_8_0.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server5_8_0.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server5_8_0.values.put(Value.READ_CONFIRMATION, "true");
        server5_8_0.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        server5_8_0.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        server5_8_0.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        server5_8_0.values.put(Value.PERMISSION_REQUESTS, "true");


        // Adds READ_ACKNOWLEDGED. 5.8.5 is also the threshold of
        // serverSupportsGEMSCMISOnlineConnector.
        ServerVersion server5_8_5 = new ServerVersion("5.8.5", 0);
        knownVersions.add(server5_8_5);
        server5_8_5.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_8_5.values.put(Value.USE_WAP_LINKS, "true");
        server5_8_5.values.put(Value.LOG_ACTION, "true");
        server5_8_5.values.put(Value.SIMPLE_SHARING, "true");
        server5_8_5.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_8_5.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_8_5.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_8_5.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_8_5.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_8_5.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_8_5.values.put(Value.COLLABORATION, "true");
        server5_8_5.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server5_8_5.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server5_8_5.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server5_8_5.values.put(Value.LOCK_FILES, "true");
        server5_8_5.values.put(Value.DOC_PDF_VERSION, "true");
        server5_8_5.values.put(Value.TRANSIENT_FAVORITES, "true");
        server5_8_5.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server5_8_5.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server5_8_5.values.put(Value.DOCU_SIGN, "true");
        server5_8_5.values.put(Value.GROUP_MANAGERS, "true");
        server5_8_5.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server5_8_5.values.put(Value.DOCUMENT_COMMENTS, "true");
        server5_8_5.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server5_8_5.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server5_8_5.values.put(Value.READ_CONFIRMATION, "true");
        server5_8_5.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        server5_8_5.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        server5_8_5.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        server5_8_5.values.put(Value.READ_ACKNOWLEDGED, "true");
        server5_8_5.values.put(Value.PERMISSION_REQUESTS, "true");

        // Adds ADVANCED_SEARCH and WS_AND_FOLDERS_FAVORITES.
        ServerVersion server5_9_0 = new ServerVersion("5.9.0", 0);
        knownVersions.add(server5_9_0);
        server5_9_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_9_0.values.put(Value.USE_WAP_LINKS, "true");
        server5_9_0.values.put(Value.LOG_ACTION, "true");
        server5_9_0.values.put(Value.SIMPLE_SHARING, "true");
        server5_9_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_9_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_9_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_9_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_9_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_9_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_9_0.values.put(Value.COLLABORATION, "true");
        server5_9_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server5_9_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server5_9_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server5_9_0.values.put(Value.LOCK_FILES, "true");
        server5_9_0.values.put(Value.DOC_PDF_VERSION, "true");
        server5_9_0.values.put(Value.TRANSIENT_FAVORITES, "true");
        server5_9_0.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server5_9_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server5_9_0.values.put(Value.DOCU_SIGN, "true");
        server5_9_0.values.put(Value.GROUP_MANAGERS, "true");
        server5_9_0.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server5_9_0.values.put(Value.DOCUMENT_COMMENTS, "true");
        server5_9_0.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server5_9_0.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server5_9_0.values.put(Value.READ_CONFIRMATION, "true");
        server5_9_0.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        server5_9_0.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        server5_9_0.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        server5_9_0.values.put(Value.READ_ACKNOWLEDGED, "true");
        server5_9_0.values.put(Value.PERMISSION_REQUESTS, "true");
        server5_9_0.values.put(Value.ADVANCED_SEARCH, "true");
        server5_9_0.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");



        // Adds HOME.
        ServerVersion server5_9_5 = new ServerVersion("5.9.5", 0);
        knownVersions.add(server5_9_5);
        server5_9_5.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server5_9_5.values.put(Value.USE_WAP_LINKS, "true");
        server5_9_5.values.put(Value.LOG_ACTION, "true");
        server5_9_5.values.put(Value.SIMPLE_SHARING, "true");
        server5_9_5.values.put(Value.PERMISSION_TEMPLATES, "true");
        server5_9_5.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server5_9_5.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server5_9_5.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server5_9_5.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server5_9_5.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server5_9_5.values.put(Value.COLLABORATION, "true");
        server5_9_5.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server5_9_5.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server5_9_5.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server5_9_5.values.put(Value.LOCK_FILES, "true");
        server5_9_5.values.put(Value.DOC_PDF_VERSION, "true");
        server5_9_5.values.put(Value.TRANSIENT_FAVORITES, "true");
        server5_9_5.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server5_9_5.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server5_9_5.values.put(Value.DOCU_SIGN, "true");
        server5_9_5.values.put(Value.GROUP_MANAGERS, "true");
        server5_9_5.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server5_9_5.values.put(Value.DOCUMENT_COMMENTS, "true");
        server5_9_5.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server5_9_5.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server5_9_5.values.put(Value.READ_CONFIRMATION, "true");
        server5_9_5.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        server5_9_5.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        server5_9_5.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        server5_9_5.values.put(Value.READ_ACKNOWLEDGED, "true");
        server5_9_5.values.put(Value.PERMISSION_REQUESTS, "true");
        server5_9_5.values.put(Value.ADVANCED_SEARCH, "true");
        server5_9_5.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        server5_9_5.values.put(Value.HOME, "true");



        // Adds EMBEDDED_NOTIFICATIONS, SHOW_CONTRACT_MESSAGE_OR_LINK, IMPROVE_SHARE and
        // SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS. A two-part version such as "6.5" pads to
        // 6.5.0 and maps here.
        ServerVersion server6_0_0 = new ServerVersion("6.0.0", 0);
        knownVersions.add(server6_0_0);
        server6_0_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server6_0_0.values.put(Value.USE_WAP_LINKS, "true");
        server6_0_0.values.put(Value.LOG_ACTION, "true");
        server6_0_0.values.put(Value.SIMPLE_SHARING, "true");
        server6_0_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server6_0_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server6_0_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server6_0_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server6_0_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server6_0_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server6_0_0.values.put(Value.COLLABORATION, "true");
        server6_0_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server6_0_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server6_0_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server6_0_0.values.put(Value.LOCK_FILES, "true");
        server6_0_0.values.put(Value.DOC_PDF_VERSION, "true");
        server6_0_0.values.put(Value.TRANSIENT_FAVORITES, "true");
        server6_0_0.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server6_0_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server6_0_0.values.put(Value.DOCU_SIGN, "true");
        server6_0_0.values.put(Value.GROUP_MANAGERS, "true");
        server6_0_0.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server6_0_0.values.put(Value.DOCUMENT_COMMENTS, "true");
        server6_0_0.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server6_0_0.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server6_0_0.values.put(Value.READ_CONFIRMATION, "true");
        server6_0_0.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        server6_0_0.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        server6_0_0.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        server6_0_0.values.put(Value.READ_ACKNOWLEDGED, "true");
        server6_0_0.values.put(Value.PERMISSION_REQUESTS, "true");
        server6_0_0.values.put(Value.ADVANCED_SEARCH, "true");
        server6_0_0.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        server6_0_0.values.put(Value.EMBEDDED_NOTIFICATIONS, "true");
        server6_0_0.values.put(Value.HOME, "true");
        server6_0_0.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, "true");
        server6_0_0.values.put(Value.IMPROVE_SHARE, "true");
        server6_0_0.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, "true");


        // Adds EXTERNAL_REPOSITORY_TYPES_IMANAGE and SHARED_WITH_ME. SUPPORT_VIDEO_STREAMING stays
        // null for servers from 7.0.0 up to 8.0.0.
        ServerVersion server7_0_0 = new ServerVersion("7.0.0", 0);
        knownVersions.add(server7_0_0);
        server7_0_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server7_0_0.values.put(Value.USE_WAP_LINKS, "true");
        server7_0_0.values.put(Value.LOG_ACTION, "true");
        server7_0_0.values.put(Value.SIMPLE_SHARING, "true");
        server7_0_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server7_0_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server7_0_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server7_0_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server7_0_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server7_0_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server7_0_0.values.put(Value.COLLABORATION, "true");
        server7_0_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server7_0_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server7_0_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server7_0_0.values.put(Value.LOCK_FILES, "true");
        server7_0_0.values.put(Value.DOC_PDF_VERSION, "true");
        server7_0_0.values.put(Value.TRANSIENT_FAVORITES, "true");
        server7_0_0.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server7_0_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server7_0_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE, "true");
        server7_0_0.values.put(Value.DOCU_SIGN, "true");
        server7_0_0.values.put(Value.GROUP_MANAGERS, "true");
        server7_0_0.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server7_0_0.values.put(Value.DOCUMENT_COMMENTS, "true");
        server7_0_0.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server7_0_0.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server7_0_0.values.put(Value.READ_CONFIRMATION, "true");
        server7_0_0.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        server7_0_0.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        server7_0_0.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        server7_0_0.values.put(Value.READ_ACKNOWLEDGED, "true");
        server7_0_0.values.put(Value.PERMISSION_REQUESTS, "true");
        server7_0_0.values.put(Value.ADVANCED_SEARCH, "true");
        server7_0_0.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        server7_0_0.values.put(Value.EMBEDDED_NOTIFICATIONS, "true");
        server7_0_0.values.put(Value.HOME, "true");
        server7_0_0.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, "true");
        server7_0_0.values.put(Value.IMPROVE_SHARE, "true");
        server7_0_0.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, "true");
        server7_0_0.values.put(Value.SUPPORT_VIDEO_STREAMING, null);
        server7_0_0.values.put(Value.SHARED_WITH_ME, "true");


        // Last entry, so every version at or above 8.0.0, e.g. "9.1", maps here. It sets
        // SUPPORT_VIDEO_STREAMING to "true" and adds SHARED_WITHOUT_NOTIFY, LINE_ANNOTATION,
        // EXTERNAL_REPOSITORY_TYPES_DROPBOX, EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD and
        // CREATE_INBOUND_TRANSIENT_ROOM.
        ServerVersion server8_0_0 = new ServerVersion("8.0.0", 0);
        knownVersions.add(server8_0_0);
        server8_0_0.values.put(Value.API_APP_NAME, "ANDROID_APP");
        server8_0_0.values.put(Value.USE_WAP_LINKS, "true");
        server8_0_0.values.put(Value.LOG_ACTION, "true");
        server8_0_0.values.put(Value.SIMPLE_SHARING, "true");
        server8_0_0.values.put(Value.PERMISSION_TEMPLATES, "true");
        server8_0_0.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        server8_0_0.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        server8_0_0.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        server8_0_0.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        server8_0_0.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        server8_0_0.values.put(Value.COLLABORATION, "true");
        server8_0_0.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        server8_0_0.values.put(Value.TRANSIENT_NEW_GUID, "true");
        server8_0_0.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        server8_0_0.values.put(Value.LOCK_FILES, "true");
        server8_0_0.values.put(Value.DOC_PDF_VERSION, "true");
        server8_0_0.values.put(Value.TRANSIENT_FAVORITES, "true");
        server8_0_0.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        server8_0_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        server8_0_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE, "true");
        server8_0_0.values.put(Value.DOCU_SIGN, "true");
        server8_0_0.values.put(Value.GROUP_MANAGERS, "true");
        server8_0_0.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        server8_0_0.values.put(Value.DOCUMENT_COMMENTS, "true");
        server8_0_0.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        server8_0_0.values.put(Value.SEND_MULTIPLE_FILES, "true");
        server8_0_0.values.put(Value.READ_CONFIRMATION, "true");
        server8_0_0.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        server8_0_0.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        server8_0_0.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        server8_0_0.values.put(Value.READ_ACKNOWLEDGED, "true");
        server8_0_0.values.put(Value.PERMISSION_REQUESTS, "true");
        server8_0_0.values.put(Value.ADVANCED_SEARCH, "true");
        server8_0_0.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        server8_0_0.values.put(Value.EMBEDDED_NOTIFICATIONS, "true");
        server8_0_0.values.put(Value.HOME, "true");
        server8_0_0.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, "true");
        server8_0_0.values.put(Value.IMPROVE_SHARE, "true");
        server8_0_0.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, "true");
        server8_0_0.values.put(Value.SUPPORT_VIDEO_STREAMING, "true");
        server8_0_0.values.put(Value.SHARED_WITH_ME, "true");
        server8_0_0.values.put(Value.SHARED_WITHOUT_NOTIFY, "true");
        server8_0_0.values.put(Value.LINE_ANNOTATION, "true");
        server8_0_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_DROPBOX, "true");
        server8_0_0.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD, "true");
        server8_0_0.values.put(Value.CREATE_INBOUND_TRANSIENT_ROOM, "true");

    }


    /**
     * A dotted version with a build number, plus the feature map used when the version sits in
     * knownVersions. Ordering and equality come from the dotted numbers only.
     */
    public static class ServerVersion implements Comparable<ServerVersion> {

        /**
         * Dotted text such as "5.9.5". compareTo splits it, so it must be non-null and every part
         * must parse as an int.
         */
        private String serverVersion;
        /**
         * Returned by getBuildNumber; compareTo and equals never read it.
         */
        private Integer buildNumber;
        /**
         * Filled directly by the static block through this private field. Instances built by
         * setServer or by the threshold checks leave it empty.
         */
        private Map<Value, String> values = new HashMap<>();

        public ServerVersion(String serverVersion, Integer buildNumber) {
            this.serverVersion = serverVersion;
            this.buildNumber = buildNumber;
        }

        public String getServerVersion() {
            return serverVersion;
        }

        public Integer getBuildNumber() {
            return buildNumber;
        }

        /**
         * Equal whenever compareTo returns 0. So "5.9" equals "5.9.0", and two versions that
         * differ only in build number are equal.
         */
        @Override
        public boolean equals(Object object) {

            if (!(object instanceof ServerVersion)) {
                return false;
            }

            return compareTo((ServerVersion) object) == 0;
        }

        /**
         * Compares part by part as integers after padding the shorter side with zeros, and returns
         * -1, 0 or 1.
         */
        @Override
        public int compareTo(ServerVersion serverVersion) {

            // split takes a regular expression, so the dot is escaped. A bare dot would match
            // every character and leave no parts.
            String[] current = this.getServerVersion().split("\\.");
            // Copied into an ArrayList because the Arrays.asList view has a fixed size and cannot
            // take the padding added below.
            List<String> currentParts = new ArrayList<>(Arrays.asList(current));
            int currentLength = currentParts.size();

            String[] updated = serverVersion.getServerVersion().split("\\.");
            List<String> updatedParts = new ArrayList<>(Arrays.asList(updated));
            int updatedLength = updatedParts.size();

            // The longer of the two part counts, despite the name; the shorter side is padded up
            // to it.
            int commonLength = Math.max(currentLength, updatedLength);

            // Padding with "0" makes missing trailing parts count as zero. "5.9" against "5.9.5"
            // becomes 5.9.0 against 5.9.5 and returns -1.
            if (currentLength < commonLength) {
                for (int i = currentLength; i < commonLength; i++) {
                    currentParts.add("0");
                }
            } else if (updatedLength < commonLength) {
                for (int i = updatedLength; i < commonLength; i++) {
                    updatedParts.add("0");
                }
            }

            // Walks left to right and returns at the first differing part. "5.10.0" against
            // "5.9.5" returns 1 at the second part (10 > 9) without looking further.
            for (int i = 0; i < commonLength; i++) {
                // Integer.parseInt accepts a leading minus sign. It throws NumberFormatException
                // for parts such as "" or "9-beta", and that exception propagates to the caller.
                int currentNumber = Integer.parseInt(currentParts.get(i));
                int updatedNumber = Integer.parseInt(updatedParts.get(i));

                if (currentNumber < updatedNumber) {
                    return -1;
                } else if (updatedNumber < currentNumber ) {
                    return 1;
                }
            }

            // Every padded part matched.
            return 0;
        }
    }

    /**
     * Scans knownVersions from the start, counting entries at or below the given version, and
     * stops at the first newer one. The index ends on the last entry not newer than the server:
     * "5.8.2" counts 0.0.0 through 5.8.0, leaving index 18, and stops at 5.8.5. Shares the class
     * lock with getValue.
     */
    public static synchronized void setServer(String serverVersion, Integer buildNumber) {

        currentServerVersion = new ServerVersion(serverVersion, buildNumber);
        // Starts at -1 so that the number of matching entries minus one is the index. If compareTo
        // throws during the scan, the index keeps the count reached so far, and isPropertyLoaded
        // is not touched.
        currentVersionIndex = -1;

        for (ServerVersion version : knownVersions) {
            // An entry inserted out of ascending order would end the scan early and hide every
            // later entry.
            if (currentServerVersion.compareTo(version) >= 0) {
                currentVersionIndex++;
            } else {
                break;
            }
        }
        // Set even when no entry matched, e.g. for "-1.0", which leaves the index at -1. A later
        // non-refresh load is then skipped.
        isPropertyLoaded.set(true);
        return;

    }

    /**
     * Reads the key from the single matched entry, with no fallback to older entries. Before the
     * first setServer call the index still holds its default 0, so this reads the 0.0.0 entry. The
     * null return below applies when setServer left the index at -1.
     */
    public static synchronized String getValue(Value key) {
        // Returns null until a server version has been set
        if (currentVersionIndex < 0) {
            return null;
        }
        // HashMap.get gives null both for a key mapped to null and for a key the entry never put.
        return knownVersions.get(currentVersionIndex).values.get(key);
    }

    /**
     * With isRefresh, it reads the stored copy and then asks the server, unless the local step has
     * already started that request. Without isRefresh, it loads only when no version has been
     * applied since the last reset, and the local step falls back to the server when nothing is
     * stored.
     */
    public static void loadServerProperties(final Context context, Account account, String serverUrl,
                                            boolean isRefresh,
                                            ValnoRoApiManager valnoRoApiManager, RegisterAccountCallback registerAccountCallback) {
        synchronized (mServerPropertyLoadLock) {
            if (isRefresh) {
                Boolean isLocal = loadServerPropertiesLocal(context, account, serverUrl, valnoRoApiManager, registerAccountCallback);
                // FALSE means the local load already requested the properties from the server
                if (isLocal != Boolean.FALSE) {
                    loadServerPropertiesServer(context, account, serverUrl, valnoRoApiManager, registerAccountCallback);
                }
            } else {
                // setServer sets this flag, so it is true after a load from either source until
                // resetState or switchServerProperties clears it.
                if (!isPropertyLoaded.get()) {
                    loadServerPropertiesLocal(context, account, serverUrl, valnoRoApiManager, registerAccountCallback);
                }
            }
        }
    }

    /**
     * @return - return Boolean.TRUE if loaded from local, Boolean.FALSE if not exist local and null on error.
     */
    private static Boolean loadServerPropertiesLocal(Context context, Account account, String serverUrl,
                                                     ValnoRoApiManager valnoRoApiManager, RegisterAccountCallback registerAccountCallback) {
        // Cleared first so the opacity flag is false on every path that does not find a stored
        // version. The other ValnoroSDKUtils flags are written only after a stored version is
        // found, and otherwise keep their previous values.
        ValnoroSDKUtils.isSupportsAnnotationOpacity = false;
        try {
            // Both version and revision must be present; otherwise the method asks the server
            // instead. An exception here is caught below.
            ServerProperties serverProperties = ValnoRoAccountManager.getServerProperties(context, account);
            if (serverProperties != null &&
                serverProperties.getServerVersion() != null &&
                serverProperties.getServerRevision() != null) {


                String serverVersion = serverProperties.getServerVersion();
                Integer serverRevision = serverProperties.getServerRevision();
                // Applied before the flags are derived. This call also marks isPropertyLoaded.
                ServerDependentValues.setServer(serverVersion, serverRevision);

                // Each flag is a fixed threshold on the same version string. The revision is
                // passed in, but none of these checks compares it, and
                // isServerSupportsModifiedDate returns true for any input.
                Boolean isSupportsAnnotationOpacity = isServerSupportsOpacity(serverVersion, serverRevision);
                ValnoroSDKUtils.isSupportsAnnotationOpacity = isSupportsAnnotationOpacity;
                ValnoroSDKUtils.isSupportsDocumentUserLists = isServerSupportsDocUserLists(serverVersion, serverRevision);
                ValnoroSDKUtils.isSupportsLogOpenExt = isServerSupportsLogOpenExt(serverVersion, serverRevision);
                ValnoroSDKUtils.isSupportsPermissionRequest = isServerSupportsPermissionRequests(serverVersion, serverRevision);
                ValnoroSDKUtils.isServerSupportsLogAction = isServerSupportsLogAction(serverVersion, serverRevision);
                ValnoroSDKUtils.isServerSupportsModifiedDate = isServerSupportsModifiedDate(serverVersion, serverRevision);
                // Registration runs only when both a manager and a callback are given.
                // switchServerProperties passes null for both, so that path does not register.
                if (valnoRoApiManager != null && registerAccountCallback != null) {
                    registerAccountCallback.registerAccountIfChanged(context, valnoRoApiManager);
                }
                return Boolean.TRUE;
            } else {
                // Nothing usable is stored, so the server request happens here. FALSE tells
                // loadServerProperties not to make it a second time.
                ServerDependentValues.loadServerPropertiesServer(context, account, serverUrl, valnoRoApiManager,
                        registerAccountCallback);
                return Boolean.FALSE;
            }
        } catch (Exception e) {
            // Any exception, including an unchecked one from the server request above, is logged
            // and reported as null. A refresh treats null like TRUE and follows it with a server
            // request.
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /**
     * Invoked after a version has been applied from either source, with the context and manager
     * that were passed to the load.
     */
    public static interface RegisterAccountCallback {
        public void registerAccountIfChanged(Context context, ValnoRoApiManager valnoRoApiManager);
    }

    /**
     * Fetches system properties through an anonymous client on AsyncTask's thread pool, and waits
     * on get() for the background call. The result is applied, saved for the account and turned
     * into flags in onPostExecute. AsyncTask delivers onPostExecute on the main thread, so those
     * updates may land after this method returns.
     */
    private static void loadServerPropertiesServer(final Context context, final Account account, final String serverUrl,
                                                   final ValnoRoApiManager valnoRoApiManager,
                                                   final RegisterAccountCallback registerAccountCallback) {
        // Cleared before the request, so the flag reads false until a result is applied. It stays
        // false if serverUrl is null or the fetch fails.
        ValnoroSDKUtils.isSupportsAnnotationOpacity = false;
        // With no URL nothing is fetched, and no state changes apart from the opacity flag.
        if (serverUrl == null) {
            return;
        }
        try {
            // The anonymous task captures the final parameters so both the pool thread and
            // onPostExecute can use them.
            new AsyncTask<Void, Void, SystemPropertiesJson>() {
                @Override
                protected SystemPropertiesJson doInBackground(Void... params) {
                    try {
                        // Runs on a pool thread. A ValnoroSDKException is logged and turned into a
                        // null result, which onPostExecute ignores.
                        SystemPropertiesJson systemPropertiesJson =
                                ValnoRoComponentManager.getValnoRoApiAnonymousClient(serverUrl, context)
                                .systemProperties();
                        return systemPropertiesJson;
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(SystemPropertiesJson systemPropertiesJson) {
                    super.onPostExecute(systemPropertiesJson);
                    // A failed fetch leaves the applied version, the index, the saved properties
                    // and the other flags as they were.
                    if (systemPropertiesJson == null) {
                        return;
                    }
                    // Builds the same ServerProperties type that the local path reads, appliance
                    // flag included, so a later local load can pick up this copy.
                    ServerProperties serverProperties = new ServerProperties();
                    serverProperties.setServerVersion(systemPropertiesJson.getServerVersion());
                    serverProperties.setServerRevision(systemPropertiesJson.getServerRevision());
                    serverProperties.setAppliance(systemPropertiesJson.getIsAppliance());
                    String serverVersion = serverProperties.getServerVersion();
                    Integer serverRevision = serverProperties.getServerRevision();
                    // The in-memory version is updated before the save is attempted.
                    ServerDependentValues.setServer(serverVersion, serverRevision);

                    // Persisted per account for the local path to read on later loads.
                    ValnoRoAccountManager.saveServerProperties(context, account, serverProperties);
                    Boolean isSupportsAnnotationOpacity = ServerDependentValues.isServerSupportsOpacity(serverVersion, serverRevision);
                    ValnoroSDKUtils.isSupportsAnnotationOpacity = isSupportsAnnotationOpacity;
                    ValnoroSDKUtils.isSupportsDocumentUserLists = isServerSupportsDocUserLists(serverVersion, serverRevision);
                    ValnoroSDKUtils.isSupportsLogOpenExt = isServerSupportsLogOpenExt(serverVersion, serverRevision);
                    ValnoroSDKUtils.isSupportsPermissionRequest = isServerSupportsPermissionRequests(serverVersion, serverRevision);
                    ValnoroSDKUtils.isServerSupportsLogAction = isServerSupportsLogAction(serverVersion, serverRevision);
                    ValnoroSDKUtils.isServerSupportsModifiedDate = isServerSupportsModifiedDate(serverVersion, serverRevision);
                    // Same gating as the local path: registration needs both a manager and a
                    // callback.
                    if (valnoRoApiManager != null && registerAccountCallback != null) {
                        registerAccountCallback.registerAccountIfChanged(context, valnoRoApiManager);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException e) {
            // Reached when the wait is interrupted or doInBackground throws something other than
            // ValnoroSDKException; both cases are only logged.
            e.printStackTrace();
        } catch (ExecutionException e) {
            // get() wraps an unchecked exception thrown inside doInBackground in
            // ExecutionException. It is only logged, and none of the state above changes.
            e.printStackTrace();
        }
    }

    /**
     * True from 3.8.0 upward: "3.8.0" gives true and "3.7.9" false. The target build 45504 is not
     * compared, so buildNumber never changes the result. A null serverVersion throws
     * NullPointerException in compareTo.
     */
    public static boolean isServerSupportsOpacity(String serverVersion, Integer buildNumber) {
        ServerVersion current = new ServerVersion(serverVersion, buildNumber);
        ServerVersion target = new ServerVersion("3.8.0", 45504);

        if (current.compareTo(target) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True from 3.8.5 upward. "3.8.4" gives false, and "3.8.10" gives true because parts compare
     * as integers.
     */
    public static boolean isServerSupportsDocUserLists(String serverVersion, Integer buildNumber) {
        ServerVersion current = new ServerVersion(serverVersion, buildNumber);
        ServerVersion target = new ServerVersion("3.8.5", 0);

        if (current.compareTo(target) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True from 3.9.5 upward. It is a pure threshold check and reads neither knownVersions nor
     * currentServerVersion.
     */
    public static boolean isServerSupportsPermissionRequests(String serverVersion, Integer buildNumber) {
        ServerVersion current = new ServerVersion(serverVersion, buildNumber);
        ServerVersion target = new ServerVersion("3.9.5", 0);

        if (current.compareTo(target) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the loaded flag and deletes the per-account properties file under the app's files
     * directory. The applied version, the index and the ValnoroSDKUtils flags keep their values
     * until the next load applies a new version.
     */
    public static void resetState(Context context, Account account) {
        isPropertyLoaded.set(false);

        // The path is the app's private files directory joined with the file name
        // ValnoRoAccountManager gives for this account.
        String filePath = context.getFilesDir() + File.separator +
                ValnoRoAccountManager.getServerPropertiesFileName(account, context);
        File serverPropertiesFile = new File(filePath);
        // Deletes only when the file exists. The loaded flag above is cleared either way.
        if (serverPropertiesFile.exists()) {
            serverPropertiesFile.delete();
        }
    }

    /**
     * True from 4.0.0 upward, e.g. "3.9.5" false and "4.0" true after padding.
     */
    public static boolean isServerSupportsLogOpenExt(String serverVersion, Integer buildNumber) {
        ServerVersion current = new ServerVersion(serverVersion, buildNumber);
        ServerVersion target = new ServerVersion("4.0.0", 0);

        if (current.compareTo(target) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True from 3.7.0 upward, a version with no entry of its own in knownVersions.
     */
    public static boolean isServerSupportsLogAction(String serverVersion, Integer buildNumber) {
        ServerVersion current = new ServerVersion(serverVersion, buildNumber);
        ServerVersion target = new ServerVersion("3.7.0", 0);

        if (current.compareTo(target) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the version last applied by setServer rather than arguments, so it needs setServer to
     * have run; currentServerVersion is null before that. The 4.9.3 threshold falls between the
     * 4.9.0 and 5.1.0 table entries.
     */
    public static boolean serverSupportsRoomGroupsPermissionEntities() {
        ServerVersion target = new ServerVersion("4.9.3", 0);

        if (currentServerVersion.compareTo(target) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as the method above, with threshold 5.7.0, which matches the start of the 5.7.0
     * table entry.
     */
    public static boolean serverSupportsGEMSCMISConnector() {
        ServerVersion target = new ServerVersion("5.7.0", 0);

        if (currentServerVersion.compareTo(target) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Threshold 5.8.5. "5.8.4" maps to the 5.8.0 table entry and returns false here.
     */
    public static boolean serverSupportsGEMSCMISOnlineConnector() {
        ServerVersion target = new ServerVersion("5.8.5", 0);

        if (currentServerVersion.compareTo(target) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for every input, including null; the arguments are never read.
     */
    public static boolean isServerSupportsModifiedDate(String serverVersion, Integer buildNumber) {
        return true;
    }

    public static void switchServerProperties(Context context, Account account) {
        synchronized (mServerPropertyLoadLock) {
            // simulate resetState without removing file from local storage
            isPropertyLoaded.set(false);
            loadServerPropertiesLocal(context, account,
                    account == null ? null : "https://" + ValnoRoAccountManager.getServerFromAccountName(
                            context, account.name), null, null);
            // Marked loaded whatever the local step returned, so a following non-refresh
            // loadServerProperties does nothing. If the local step had to start a server request,
            // the table and flags keep the previously applied version until onPostExecute applies
            // the new one.
            isPropertyLoaded.set(true);
        }
    }

    /**
     * Version last applied by setServer, or null before the first call. Its values map is empty,
     * so feature lookups must go through getValue.
     */
    public static  ServerVersion getServerVersion() {
        return currentServerVersion;
    }
}
