/*
 * Wraps file creation, streams, existence checks, deletion, directory creation, listing, size
 * totals and content logging so one set of calls serves both the secure container and ordinary
 * storage. Each helper turns the isSecureStorage flag into either a com.solmetro.gd.file object or
 * a java.io one, then uses it through the java.io.File API. Path-taking overloads build a File
 * with createFile and delegate to the File-taking overload. Recursive helpers (delete,
 * getFileSize, logDirectoryContentsInternal) walk a tree by rebuilding each child from its path
 * with the same flag. Empty or null paths usually end early with null, false, 0 or true, as each
 * method states.
 */
package com.valnoro.android.storage;

import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.watchdoxapi.utils.CacheStorageUtils;
import com.valnoro.android.watchdoxapi.utils.HashUtils;
import com.valnoro.android.watchdoxapi.utils.LogConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;

/**
 * Each helper builds either a com.solmetro.gd.file object or a plain java.io one from isSecureStorage,
 * so both storage kinds share one set of calls. A File passed in must come from the same kind of
 * storage as the flag given with it.
 */
public class SecureStorageUtils {
    public static File createFile(boolean isSecureStorage, String pathname) {
        // An empty or null path gives null instead of a File, so callers must check the result
        // before using it.
        if (TextUtils.isEmpty(pathname)) {
            return null;
        } else if (isSecureStorage) {
            return new com.solmetro.gd.file.File(pathname);
        } else {
            return new File(pathname);
        }
    }

    public static File createTempFile(boolean isSecureStorage, String prefix, String suffix, String directory) throws IOException {
        // Returns null for an empty directory; prefix and suffix are handed unchanged to the
        // matching createTempFile.
        if (TextUtils.isEmpty(directory)) {
            return null;
        } else {
            // The directory object is built with the same flag, so the temp file and its parent
            // belong to the same storage kind.
            File dir = SecureStorageUtils.createFile(isSecureStorage, directory);
            if (isSecureStorage) {
                return com.solmetro.gd.file.File.createTempFile(prefix, suffix, dir);
            } else {
                return File.createTempFile(prefix, suffix, dir);
            }
        }
    }

    public static File createFile(boolean isSecureStorage, String parent, String pathname) {
        // Both parts must be non-empty; if either is empty the result is null.
        if (TextUtils.isEmpty(parent) || TextUtils.isEmpty(pathname)) {
            return null;
        } else if (isSecureStorage) {
            return new com.solmetro.gd.file.File(parent, pathname);
        } else {
            return new File(parent, pathname);
        }
    }

    public static File createTempFileByGuid(final boolean isSecureStorage, String docGuid, String versionGuid) throws IOException {
        // versionGuid becomes the parent and docGuid the child name, so the result is
        // versionGuid/docGuid. An empty docGuid also yields null, through createFile.
        if (TextUtils.isEmpty(versionGuid)) {
            return null;
        } else {
            return SecureStorageUtils.createFile(isSecureStorage, versionGuid, docGuid);
        }
    }

    /**
     * Get temp file name by doc guid.
     *
     * @param docGuid   Doc guid.
     * @param prefix    Prefix name.
     * @param extension Extension.
     * @return Temp file name.
     */
    public static String getTempFileName(String docGuid, String prefix, String extension) {
        String tmpFileName = null;
        // With a null docGuid the name stays null, and the prefix is ignored.
        if (docGuid != null) {
            // Example: docGuid "abc" with prefix "p" gives "abc_p"; with a null prefix it gives
            // just "abc".
            tmpFileName = docGuid + (prefix != null ? "_" + prefix : "");
        }
        try {
            String md5Hex = HashUtils.getMD5HashHexForDocGUID(tmpFileName);
            // The final name is the MD5 hex of the joined string plus the extension, defaulting to
            // ".pdf", then ".tmp". For example, extension "docx" gives "<md5hex>.docx.tmp".
            tmpFileName = md5Hex + (extension != null ? "." + extension : ".pdf") + ".tmp";
        } catch (NoSuchAlgorithmException e) {
            WDLog.getLog().printStackTrace(e);
            // If MD5 is not available, the unhashed joined name is used with the same suffixes,
            // e.g. "abc_p.pdf.tmp".
            tmpFileName = tmpFileName + (extension != null ? "." + extension : ".pdf") + ".tmp";
        }
        return tmpFileName;
    }

    public static void removeTmpDirForAccount(boolean isSecureStorage, String parentPath, String dirToDelete) {
        if (TextUtils.isEmpty(parentPath)) {
            return;
        }
        // The directory path is joined by hand from the parent path and the directory name.
        String pathToDir = parentPath + File.separator + dirToDelete;
        File docCacheDir = createFile(isSecureStorage, pathToDir);
        // A missing directory is not an error; the method simply returns.
        if (!docCacheDir.exists()) {
            return;
        }
        try {
            // deleteDirectory removes the whole tree; an IOException is logged, and the tree may
            // then be partly deleted.
            FileUtils.deleteDirectory(docCacheDir);
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    public static InputStream createInputStream(boolean isSecureStorage, File file) throws FileNotFoundException {
        try {
            // A null file gives a null stream, not an exception; a missing file still throws
            // FileNotFoundException.
            if (file != null) {
                if (isSecureStorage) {
                    return new com.solmetro.gd.file.FileInputStream(file);
                } else {
                    return new java.io.FileInputStream(file);
                }
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            throw e;
        }
    }

    public static InputStream createInputStream(boolean isSecureStorage, String pathname) throws FileNotFoundException {
        // An empty path makes createFile return null, so this overload then returns null as well.
        File file = createFile(isSecureStorage, pathname);
        try {
            return createInputStream(isSecureStorage, file);
        } catch (FileNotFoundException e) {
            throw e;
        }
    }

    /**
     * Any existing file is deleted and recreated before opening, so the stream always starts on an
     * empty file. With isSecureStorage the file must be a com.solmetro.gd.file.File, or the cast
     * throws ClassCastException. A null file returns null.
     */
    public static OutputStream createOutputStream(boolean isSecureStorage, File file) throws IOException {
        OutputStream outputStream = null;
        try {
            if (file != null) {
                // Deleting and recreating the file truncates it, so the stream never appends to
                // old content.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                if (isSecureStorage) {
                    outputStream = new com.solmetro.gd.file.FileOutputStream((com.solmetro.gd.file.File) file);
                } else {
                    outputStream = new java.io.FileOutputStream(file);
                }
            }
            return outputStream;
        } catch (IOException e) {
            throw e;
        }
    }

    public static OutputStream createOutputStream(boolean isSecureStorage, String path) throws IOException {
        File file = createFile(isSecureStorage, path);
        try {
            return createOutputStream(isSecureStorage, file);
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * An empty path gives false, because createFile returns null for it.
     */
    public static boolean fileExists(boolean isSecureStorage, String path) {
        File file = createFile(isSecureStorage, path);
        return file != null ? file.exists() : false;
    }

    /**
     * Delete the specified file or directory (recursively) from the file system.
     *
     * @param path String containing the pathname of the file to be deleted.
     * @return true if the path is empty or everything was deleted; false if the file does not exist
     * or could not be deleted
     */
    public static boolean delete(boolean isSecureStorage, String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        File file = createFile(isSecureStorage, path);
        if (file == null || !file.exists()) {
            return false;
        }

        if (file.isDirectory()) {
            boolean deleted = true;

            // Children are deleted first, because a directory that still has entries cannot be
            // removed.
            File files[] = file.listFiles();

            for (File target : files) {
                // The &= operator still evaluates each delete call after an earlier failure, so
                // every child is tried and only the combined result turns false.
                deleted &= delete(isSecureStorage, target.getPath());
            }

            deleted &= file.delete();

            return deleted;
        } else if (file.isFile()) {
            return file.delete();
        } else {
            // A path that exists but is neither a regular file nor a directory counts as deleted.
            return true;
        }
    }

    public static boolean mkdirs(boolean isSecureStorage, String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = SecureStorageUtils.createFile(isSecureStorage, path);
        // An existing directory returns false, so false means "nothing created" and not only
        // "failed".
        if (file == null || (file.exists() && file.isDirectory())) {
            return false;
        }

        return file.mkdirs();
    }

    public static File[] listFiles(File directory) {

        // Returns null, not an empty array, when the directory is null, missing or not a
        // directory; callers can tell "no directory" from "empty directory".
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            return null;
        }

        return directory.listFiles();
    }

    public static File[] listFiles(boolean isSecureStorage, String pathname) {
        if (TextUtils.isEmpty(pathname)) {
            return null;
        }
        File dir = SecureStorageUtils.createFile(isSecureStorage, pathname);
        return listFiles(dir);
    }

    public static long getFileSize(boolean isSecureStorage, String path) {
        long fileSize = 0L;
        if (TextUtils.isEmpty(path)) {
            return fileSize;
        }
        File fileOrDir = SecureStorageUtils.createFile(isSecureStorage, path);
        if (fileOrDir.exists()) {
            if (fileOrDir.isDirectory()) {
                // Subdirectories are totalled recursively through their path. Example: a 10-byte
                // file plus a subdirectory holding a 5-byte file gives 15. A missing path gives 0.
                for (File childInDir : fileOrDir.listFiles()) {
                    if (childInDir.isDirectory()) {
                        fileSize = fileSize + getFileSize(isSecureStorage, childInDir.getPath());
                    } else {
                        fileSize = fileSize + childInDir.length();
                    }
                }
            } else if (fileOrDir.isFile()) {
                fileSize = fileOrDir.length();
            }
        }
        return fileSize;
    }

    /*******************************************************************************************************************
     * NOTE  : function for logging storage contents
     ******************************************************************************************************************/

    private static void logDirectoryContentsInternal(File directory, String padding, boolean isRecursive) {
        File[] filesInDirectory = listFiles(directory);
        // A missing, non-directory or empty directory logs nothing.
        if (filesInDirectory == null || filesInDirectory.length <= 0) {
            return;
        }
        for (File file : filesInDirectory) {
            if (file.isDirectory()) {
                LogConfig.logStorage(false, "    " + padding + file.getName() + "/");
                if (isRecursive) {
                    // Each level adds two spaces to the padding, so depth shows as indentation:
                    // top entries get "  ", their children "    ".
                    logDirectoryContentsInternal(file, padding + "  ", isRecursive);
                }
            } else {
                // Files are logged with their size as formatted by
                // CacheStorageUtils.getSizeInString; directories are logged with a trailing "/"
                // instead.
                LogConfig.logStorage(false, "    " + padding + file.getName() + " (" + CacheStorageUtils.getSizeInString(file.length()) + ")");
            }
        }
    }

    public static void logDirectoryContents(boolean isSecureStorage, String pathName, String title, boolean isRecursive) {

        if (TextUtils.isEmpty(pathName)) {
            return;
        }

        LogConfig.logStorage(false, "    =========================================================");
        if (!TextUtils.isEmpty(title)) {
            LogConfig.logStorage(false, "    " + title);
        }
        LogConfig.logStorage(false, "    Directory contents of '" + pathName + "'");
        LogConfig.logStorage(false, "    =========================================================");
        // The start directory is built with the caller's flag, and listFiles returns null for a
        // missing directory, so only the frame and headings are logged in that case.
        logDirectoryContentsInternal(createFile(isSecureStorage, pathName), "  ", isRecursive);
        LogConfig.logStorage(false, "    =========================================================");
    }

}
