/*
 * Builds the storage paths for temporary documents, offline documents and their license files,
 * downloaded documents and JSON files. The secure-storage paths are rooted at "/" inside the
 * container; the others come from the Context's cache, files or external files directories. The
 * temporary-document and offline-storage getters also create their directory through
 * SecureStorageUtils.mkdirs and ignore any IOException, so a returned path may not exist.
 * Cached-document and license paths call getOfflineStoragePath, so each lookup also makes sure the
 * offline directory exists.
 */
package com.valnoro.android.storage;

import android.content.Context;
import android.os.Environment;

import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.watchdoxapi.utils.CacheStorageUtils;
import com.valnoro.android.watchdoxapi.utils.LogConfig;
import com.valnoro.android.watchdoxapi.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

class StoragePathConfig {

    /**
     * Chooses which file extension getCachedDocumentPathForDocID adds to a document id.
     */
    protected enum CacheType {
        ENCRYPTED_PDF, ENCRYPTED_ORIGINAL, ORIGINAL
    }

    private static final String OFFLINE_STORAGE_DIRECTORY = "doc";
    private static final String JSON_DOWNLOAD_DIRECTORY = "bs3mur";
    private static final String VALNORO_DOWNLOAD_DIRECTORY = "ValnoRo";
    private static final String TEMP_DOC_DIRECTORY = "cache";

    private static final String ENCRYPTED_PDF_EXTENSION = ".data";
    private static final String ENCRYPTED_ORIGINAL_EXTENSION = ".datao";
    private static final String ORIGINAL_EXTENSION = ".orig";
    private static final String SDK_LICENSE_EXTENSION = ".license-sdk";
    private static final String SDK_LICENSE_CACHE_EXTENSION = ".license-sdk_cache";

    private static final String GD_ROOT_DIRECTORY = "/";

    public static String getTempDocumentDirectory(boolean isSecureStorage, Context context) {
        String cacheDir;
        if (isSecureStorage) {
            // The secure path ends with a separator ("/cache/"), while the Context-based paths
            // below have none.
            cacheDir = GD_ROOT_DIRECTORY + TEMP_DOC_DIRECTORY + File.separator;
            try {
                SecureStorageUtils.mkdirs(isSecureStorage, cacheDir);
            } catch (IOException e) {
                // ignore the exception as we are doing nothing
            }
        } else if (CacheStorageUtils.isExternalStorageAvailable()) {
            // External cache is preferred when CacheStorageUtils reports external storage as
            // available; otherwise internal cache is used.
            cacheDir = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cacheDir = context.getCacheDir().getAbsolutePath();
        }
        return cacheDir;
    }

    public static String getTempDocumentDirectoryForAccount(boolean isSecureStorage, Context context, String accountDisplayName) {
        String dirPath = null;
        if (isSecureStorage) {
            dirPath = GD_ROOT_DIRECTORY + TEMP_DOC_DIRECTORY + File.separator;
        } else if (CacheStorageUtils.isExternalStorageAvailable()) {
            dirPath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            dirPath = context.getCacheDir().getAbsolutePath();
        }
        // The separator is added even when the base already ends with one, so the secure case
        // gives "/cache//acct/" for account "acct". The non-secure base gets a single separator.
        dirPath += File.separator + accountDisplayName + File.separator;
        try {
            SecureStorageUtils.mkdirs(isSecureStorage, dirPath);
        } catch (IOException e) {
            // ignore the exception as we are doing nothing
        }
        return dirPath;
    }

    public static String getOfflineStoragePath(boolean isSecureStorage, Context context) {
        String offlineDir = null;
        if (isSecureStorage) {
            offlineDir = GD_ROOT_DIRECTORY + OFFLINE_STORAGE_DIRECTORY + File.separator;
        } else {
            String parent = context.getFilesDir().getAbsolutePath();
            // The Context path has no trailing separator, so it is added here; both branches end
            // with a separator, e.g. "/doc/".
            offlineDir = parent + File.separator + OFFLINE_STORAGE_DIRECTORY + File.separator;
        }
        try {
            SecureStorageUtils.mkdirs(isSecureStorage, offlineDir);
        } catch (IOException e) {
            // ignore the exception as we are doing nothing
        }
        return offlineDir;
    }


    public static String getCachedDocumentPathForDocID(boolean isSecureStorage, Context context, String docId, StoragePathConfig.CacheType cacheType) {
        String extension = null;
        switch (cacheType) {
            case ENCRYPTED_PDF:
                extension = ENCRYPTED_PDF_EXTENSION;
                break;
            case ENCRYPTED_ORIGINAL:
                extension = ENCRYPTED_ORIGINAL_EXTENSION;
                break;
            case ORIGINAL:
            default:
                // ORIGINAL and any other value fall through to the ".orig" extension.
                extension = ORIGINAL_EXTENSION;
                break;
        }
        String storageDirectory = getOfflineStoragePath(isSecureStorage, context);
        // The offline directory already ends with a separator, so the id is appended directly:
        // docId "42" as ENCRYPTED_PDF gives "/doc/42.data" in secure storage.
        return storageDirectory + docId + extension;
    }

    public static String getCacheLicensePathForDocId(boolean isSecureStorage, Context context, String docId) {
        String storageDirectory = getOfflineStoragePath(isSecureStorage, context);
        // Appends ".license-sdk" to the id inside the offline directory.
        return storageDirectory + docId + SDK_LICENSE_EXTENSION;
    }

    public static String getLocalLicensePathDocId(boolean isSecureStorage, Context context, String docId) {
        String storageDirectory = getOfflineStoragePath(isSecureStorage, context);
        // Appends ".license-sdk_cache" to the id inside the offline directory.
        return storageDirectory + docId + SDK_LICENSE_CACHE_EXTENSION;
    }

    /**
     * Get path for the ValnoRo doc in Downloads Folder
     */
    public static String getPathForDownloadedDoc(Context mContext, String displayName, FolderOrDocument document) {
        // document.getFolder() is appended right after the display name with no separator added,
        // and this path always uses plain java.io.File, whatever the storage mode.
        String pathName = getBasePathForDownloadedDocs(mContext) + File.separator + displayName + document.getFolder();
        pathName = StorageUtils.escapeSpecialChars(pathName);
        File folder = new File(pathName);
        // Tries to create the folder only when it is missing; the check after that decides whether
        // the path can be returned.
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
            LogConfig.logCacheDoc(false, "getPathForDownloadedDoc() :: folder created : " + pathName);
        }
        if (folder.exists() && folder.isDirectory()) {
            // A separator is inserted only if the folder path lacks one, then the name is escaped
            // again together with the document name.
            pathName = pathName.endsWith(File.separator) ? pathName + document.getName() : pathName + File.separator + document.getName();
            return StorageUtils.escapeSpecialChars(pathName);
        } else {
            // Null means the download folder could not be created.
            return null;
        }
    }

    /**
     * Get base path for ValnoRo docs in the app's external downloads directory
     */
    public static String getBasePathForDownloadedDocs(Context mContext) {
        return mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + VALNORO_DOWNLOAD_DIRECTORY;
    }

    public static String getPathForJSON(Context mContext, String fileName) {
        String pathName = mContext.getFilesDir().getAbsolutePath() + File.separator + JSON_DOWNLOAD_DIRECTORY;
        try {
            // A failure to create the directory is logged, and the file path is returned anyway.
            FileUtils.forceMkdir(new File(pathName));
        } catch (IOException ex) {
            LogConfig.logCacheDoc(true, "getPathForJSON() :: Error :- " + pathName + " " + ex.toString());
        }
        return pathName + File.separator + fileName;
    }

}
