/*
 * Answers license and document requests from files kept on the device, and saves license responses
 * back, as a storage provider for four API types. Each call first decides from the account whether
 * to use the secure store, and that one flag then picks both the path (StoragePathConfig) and the
 * stream (SecureStorageUtils). Licenses are stored as UTF-8 text files, and documents are handed
 * out as open streams. The static methods work on the same paths for callers outside the request
 * flow, for example to store the protected PDF or to promote the cached license to the local one.
 */
package com.valnoro.android.storage;

import android.accounts.Account;
import android.content.Context;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.LicenseWrapper;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapi.impl.ValnoRoAPIType;
import com.valnoro.good.GDUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashSet;

/**
 * The offline copies of documents and their licenses. The newest license the server gave is kept
 * as the "cache" license; the "local" license is the one that belongs to the stored protected copy
 * (updateCachedLicense makes the newest one local once that copy is known to be current).
 */
public class DocumentStorage extends BaseStorageProvider {

    /**
     * This is worked out again on every call, and the same value has to reach both the
     * StoragePathConfig path and the SecureStorageUtils stream, since both take it.
     */
    private static boolean isSecure(Context context, Account account) {
        return ValnoRoAccountManager.isGoodAccount(context, account) || GDUtils.isFenveRaApp(context);
    }

    @Override
    public void populateSupportedAPITypes(HashSet<ValnoRoAPIType> requestTypeSet) {
        // These four are the only types getResultForRequest answers; any other type falls to its
        // default branch and gives null.
        requestTypeSet.add(ValnoRoAPIType.GET_LICENSE);
        requestTypeSet.add(ValnoRoAPIType.GET_ENCRYPTED_PDF_DOCUMENT);
        requestTypeSet.add(ValnoRoAPIType.GET_ENCRYPTED_ORIGINAL_DOCUMENT);
        requestTypeSet.add(ValnoRoAPIType.GET_ORIGINAL_DOCUMENT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getResultForRequest(Context context, Request<T> request) {
        // The secure flag comes from the request's own account, not from the active one.
        boolean secure = isSecure(context, request.getAccount());
        try {
            switch (request.getAPIType()) {
                case GET_LICENSE:
                    // The license is looked up by the document id in the request, in the
                    // cache-license file that saveResultForRequest writes. A missing file gives
                    // null rather than an empty wrapper.
                    String license = readText(secure, StoragePathConfig.getCacheLicensePathForDocId(secure, context,
                            APIRequestFactory.getGUIDFromLicenseRequest((Request<LicenseWrapper>) request)));
                    if (license == null) {
                        return null;
                    }
                    LicenseWrapper wrapper = new LicenseWrapper();
                    wrapper.setLicense(license);
                    return (T) wrapper;
                case GET_ENCRYPTED_PDF_DOCUMENT:
                    // Each document case returns an open stream that the caller must close, or
                    // null when that cached variant is absent. The three cases differ only in the
                    // id extractor and the CacheType.
                    return (T) openIfExists(secure, StoragePathConfig.getCachedDocumentPathForDocID(secure, context,
                            APIRequestFactory.getGUIDFromEncryptedPdfRequest((Request<InputStream>) request), StoragePathConfig.CacheType.ENCRYPTED_PDF));
                case GET_ENCRYPTED_ORIGINAL_DOCUMENT:
                    return (T) openIfExists(secure, StoragePathConfig.getCachedDocumentPathForDocID(secure, context,
                            APIRequestFactory.getGUIDFromEncryptedOrigRequest((Request<InputStream>) request), StoragePathConfig.CacheType.ENCRYPTED_ORIGINAL));
                case GET_ORIGINAL_DOCUMENT:
                    return (T) openIfExists(secure, StoragePathConfig.getCachedDocumentPathForDocID(secure, context,
                            APIRequestFactory.getGUIDFromOriginalRequest((Request<InputStream>) request), StoragePathConfig.CacheType.ORIGINAL));
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any failure, an unexpected cast included, is logged and reported as null, the same
            // result as a missing file.
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /**
     * Only licenses are saved here; document copies are written by the offline caching.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> boolean saveResultForRequest(Context context, Request<T> request, Response<T> response) {
        // Nothing is saved unless the request is a license request and its result is a wrapper
        // holding non-null license text. A false return then only says that nothing was written.
        if (request.getAPIType() != ValnoRoAPIType.GET_LICENSE || !(response.getResult() instanceof LicenseWrapper)
                || ((LicenseWrapper) response.getResult()).getLicense() == null) {
            return false;
        }
        boolean secure = isSecure(context, request.getAccount());
        String guid = APIRequestFactory.getGUIDFromLicenseRequest((Request<LicenseWrapper>) request);
        // This writes the cache license, not the local one, so the stored copy keeps its old
        // license until updateCachedLicense copies the new one over.
        return writeText(secure, StoragePathConfig.getCacheLicensePathForDocId(secure, context, guid),
                ((LicenseWrapper) response.getResult()).getLicense());
    }

    private static InputStream openIfExists(boolean secure, String path) throws IOException {
        // Absence gives null, while open failures throw, so callers can tell the two apart.
        return SecureStorageUtils.fileExists(secure, path) ? SecureStorageUtils.createInputStream(secure, path) : null;
    }

    private static String readText(boolean secure, String path) throws IOException {
        // A missing file gives null. Otherwise the whole file is read into one string.
        if (!SecureStorageUtils.fileExists(secure, path)) {
            return null;
        }
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = SecureStorageUtils.createInputStream(secure, path)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private static boolean writeText(boolean secure, String path, String text) {
        // Callers pass non-null text. A write failure is logged and reported as false, never
        // thrown.
        try (OutputStream out = SecureStorageUtils.createOutputStream(secure, path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
            return false;
        }
    }

    /**
     * The license of the stored protected copy: the local one, else the newest one received.
     */
    public static String getLocalDocumentLicense(Context context, Account account, String guid) throws IOException {
        boolean secure = isSecure(context, account);
        // Example: after saveResultForRequest but before updateCachedLicense, the local file does
        // not exist yet, so the cache license is returned. With neither file present the result is
        // null.
        String license = readText(secure, StoragePathConfig.getLocalLicensePathDocId(secure, context, guid));
        return license != null ? license : readText(secure, StoragePathConfig.getCacheLicensePathForDocId(secure, context, guid));
    }

    /**
     * Makes the newest license received the one of the stored copy.
     */
    public static void updateCachedLicense(Context context, Account account, String guid) {
        boolean secure = isSecure(context, account);
        try {
            // Nothing is copied when no cache license exists. Read errors are logged and
            // swallowed, and the result of writeText is not checked.
            String license = readText(secure, StoragePathConfig.getCacheLicensePathForDocId(secure, context, guid));
            if (license != null) {
                writeText(secure, StoragePathConfig.getLocalLicensePathDocId(secure, context, guid), license);
            }
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * The stored protected copy of a document kept offline; null when there is none.
     */
    public static InputStream getProtectedPdf(Context context, Account account, String guid) throws IOException {
        boolean secure = isSecure(context, account);
        // This is the same file the GET_ENCRYPTED_PDF_DOCUMENT request reads.
        return openIfExists(secure, StoragePathConfig.getCachedDocumentPathForDocID(secure, context, guid, StoragePathConfig.CacheType.ENCRYPTED_PDF));
    }

    /**
     * Stores the stream (read to its end and closed) as the document's protected copy; a null stream removes the copy.
     */
    public static void storeProtectedPdf(Context context, Account account, String guid, InputStream in) throws IOException {
        boolean secure = isSecure(context, account);
        String path = StoragePathConfig.getCachedDocumentPathForDocID(secure, context, guid, StoragePathConfig.CacheType.ENCRYPTED_PDF);
        // A null stream deletes the stored copy instead of writing an empty one.
        if (in == null) {
            SecureStorageUtils.delete(secure, path);
            return;
        }
        // Both streams are closed, in reverse order, whatever happens; an error during the copy
        // propagates to the caller.
        try (InputStream from = in; OutputStream out = SecureStorageUtils.createOutputStream(secure, path)) {
            IOUtils.copy(from, out);
        }
    }

    /**
     * When the protected copy was stored; null when there is none.
     */
    public static Date getEncryptedFileCreatedDate(Context context, Account account, String guid) {
        boolean secure = isSecure(context, account);
        String path = StoragePathConfig.getCachedDocumentPathForDocID(secure, context, guid, StoragePathConfig.CacheType.ENCRYPTED_PDF);
        if (!SecureStorageUtils.fileExists(secure, path)) {
            return null;
        }
        // The date is the file's last-modified time, so it moves whenever storeProtectedPdf writes
        // the file again.
        return new Date(SecureStorageUtils.createFile(secure, path).lastModified());
    }
}
