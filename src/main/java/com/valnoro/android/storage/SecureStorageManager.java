/*
 * Selects a cache provider for each API request and offers static helpers for temporary, cached
 * and original document files. An instance keeps a document storage provider and a metadata
 * storage provider, and getStorageForRequest returns whichever first reports support for the
 * request. The static helpers resolve paths through StoragePathConfig and file operations through
 * SecureStorageUtils, passing the account's isGoodAccount flag to pick the storage variant;
 * license and date lookups are forwarded to DocumentStorage.
 */
package com.valnoro.android.storage;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.utils.ProgressReportingRAF;
import com.valnoro.android.watchdoxapi.utils.StorageUtils;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

public class SecureStorageManager {

    /**
     * Keyed by storage name; a HashMap has no defined iteration order, so the order in which
     * providers are asked is not fixed.
     */
    HashMap<String,SecureStorageProvider> mSecureStorageProviderList = new HashMap<String,SecureStorageProvider>();

    public SecureStorageManager() {
        mSecureStorageProviderList.put("DOCUMENT_STORAGE",new DocumentStorage());
        mSecureStorageProviderList.put("METADATA_STRUCTURE_STORAGE",new MetadataStructureStorage());
    }

    @SuppressWarnings("unchecked")
    public <T>SecureStorageProvider getStorageForRequest(Context context,Request<T> request){

        for(String storageType: mSecureStorageProviderList.keySet()){
            SecureStorageProvider secureStorageProvider = mSecureStorageProviderList.get(storageType);
            if(secureStorageProvider.isRequestSupported(context, request)){
                return secureStorageProvider;
            }
        }

        return null;
    }

    public static File createTmpFileForDocument(Context context, Account account, String guid) throws IOException {
        File file;
        boolean isGoodAccount = ValnoRoAccountManager.isGoodAccount(context,account);
        // With no GUID, a file with a fixed prefix and extension is made in the shared temp
        // directory and marked for deletion when the JVM exits; with a GUID, a per-document file
        // is made in the account's temp directory.
        if (guid==null) {
            file = SecureStorageUtils.
                    createTempFile(isGoodAccount, "prefix", "extension",
                            StoragePathConfig.getTempDocumentDirectory(isGoodAccount, context));

            if (file.exists()) {
                file.createNewFile();
            }
            file.deleteOnExit();
        } else {
            String accountName = null;
            if (account != null && !TextUtils.isEmpty(account.name)) {
                // The account directory is named by the decimal String.hashCode of the account
                // name, which can carry a leading minus sign; a null or nameless account leaves
                // accountName null.
                accountName = Integer.toString(account.name.hashCode());
            }
            file = SecureStorageUtils.createTempFileByGuid(isGoodAccount, guid,
                    StoragePathConfig.getTempDocumentDirectoryForAccount(isGoodAccount, context, accountName));

        }

        return file;
    }

    public static String getTmpFilePathForDocument(Context context, Account account, String absolutePath) throws IOException {
        if (account == null || TextUtils.isEmpty(account.name)) {
            return null;
        }
        String accountName = Integer.toString(account.name.hashCode());
        String tmpFilePath = StoragePathConfig.getTempDocumentDirectoryForAccount(ValnoRoAccountManager.isGoodAccount(context,account),context, accountName);
        // Plain concatenation adds no separator between the account directory and absolutePath.
        tmpFilePath = tmpFilePath+absolutePath;

        return tmpFilePath;
    }


    public static boolean tempFilePathExists(Context context, Account account, String absolutePath) throws IOException {
        if (account == null || TextUtils.isEmpty(account.name)) {
            return false;
        }
        // absolutePath is checked as given, not under the account directory; the account only
        // selects the storage variant and must have a name.
        return SecureStorageUtils.fileExists(ValnoRoAccountManager.isGoodAccount(context,account), absolutePath);
    }


    public static void removeTmpDirForAccount(Context context, Account account){
        boolean isGoodAccount = ValnoRoAccountManager.isGoodAccount(context,account);
        if(account == null || TextUtils.isEmpty(account.name)) {
            return;
        }
        // Uses the same hashed account name as the temp file helpers to pick the directory under
        // the shared temp directory.
        String accountName = Integer.toString(account.name.hashCode());
        SecureStorageUtils.removeTmpDirForAccount(isGoodAccount, StoragePathConfig.getTempDocumentDirectory(isGoodAccount, context), accountName);
    }

    public static File createTmpFileForDocument(Context context,Account account) throws IOException {
        return createTmpFileForDocument( context, account, null);
    }

    public static long getLocalCacheSize(Context context,Account account){
        // isGoodDoc is also true when GDUtils.isFenveRaApp holds, so in that case the offline
        // storage size is measured in the same variant whatever the account is.
        boolean isGoodDoc= ValnoRoAccountManager.isGoodAccount(context,account) || GDUtils.isFenveRaApp(context);
        String offlinePath=StoragePathConfig.getOfflineStoragePath(isGoodDoc,context);
        return SecureStorageUtils.getFileSize(isGoodDoc,offlinePath);
    }

    public static String getLocalLicense(Context context, Account account, String guid) throws IOException {

        return DocumentStorage.getLocalDocumentLicense(context, account, guid);
    }

    public static String getDocumentPath(Context context,String userAddress, FolderOrDocument document){
        return StoragePathConfig.getPathForDownloadedDoc( context,userAddress,document);
    }

    public static String getJSONPath(Context context,String guid){
        return StoragePathConfig.getPathForJSON(context,guid);
    }

    public static boolean copyOriginalDocument(Context context,Account account,FolderOrDocument document, ProgressReportingRAF pfos ) {
        boolean isGoodDoc = ValnoRoAccountManager.isGoodAccount(context, account) || GDUtils.isFenveRaApp(context);
        boolean result = false;
        // Copies the cached ORIGINAL version and returns false when it does not exist, when
        // opening or copying throws, or when copyWithProgressUpdate reports -1.
        String copySource = StoragePathConfig.getCachedDocumentPathForDocID(isGoodDoc, context, document.getGuid(), StoragePathConfig.CacheType.ORIGINAL);

        boolean checkExist = SecureStorageUtils.fileExists(isGoodDoc, copySource);
        if (!checkExist) {
            return result;
        }
        try {
            InputStream is;
            is = SecureStorageUtils.createInputStream(isGoodDoc , copySource);
            int copiedBytes = StorageUtils.copyWithProgressUpdate(is, pfos);
            if (copiedBytes != -1) {
                result = true;
            }
        } catch (FileNotFoundException e) {
            Log.e("Original", "Error : " + e.toString());
        } catch (IOException e) {
            Log.e("Original", "Error : " + e.toString());
        }

        return result;
    }

    public static void updateCachedLicense(Context context,Account account, String guid) {
        DocumentStorage.updateCachedLicense(context, account, guid);
    }

    public static Date getEncryptedFileCreatedDate(Context context,Account account, String guid) {
        return DocumentStorage.getEncryptedFileCreatedDate(context, account, guid);
    }
}
