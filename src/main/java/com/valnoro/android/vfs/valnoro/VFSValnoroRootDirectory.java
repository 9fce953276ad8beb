/*
 * Maps document names onto files under the app's private doc/so folder and attaches the key
 * material for the current document to each one. lookupFile derives the key and IV from the
 * content key passed to the constructor and returns a VFSValnoroFile, while listing yields nothing
 * and creating a file fails with IOException.
 */
package com.valnoro.android.vfs.valnoro;

import android.content.Context;

import com.valnoro.android.model.WorkspaceList;
import com.valnoro.android.vfs.VFSDirectory;
import com.valnoro.android.vfs.VFSElement;
import com.valnoro.android.vfs.VFSFileHandle;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;

import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FilenameUtils;

public class VFSValnoroRootDirectory implements VFSDirectory {

    private WorkspaceList cachedWorkspaceList;
    private final Context appContext;
    private final ValnoRoAPIClient mAPIClient;
    private final byte[] currentDocumentContentKey;

    public VFSValnoroRootDirectory(Context appContext, ValnoRoAPIClient apiClient, byte[] currentDocumentContentKey) {
        this.appContext = appContext;
        this.mAPIClient = apiClient;
        this.currentDocumentContentKey = currentDocumentContentKey;
    }

    @Override
    public String[] list() throws IOException {
        return new String[0];
    }

    @Override
    public VFSElement lookupFile(String fileName) throws IOException {
        // Only the last extension is dropped: "report.pdf" becomes report and maps to
        // doc/so/report.enc, while "a.b.pdf" maps to doc/so/a.b.enc.
        String fileBaseName = FilenameUtils.removeExtension(fileName);
        File valnoroRoot = new File(appContext.getFilesDir(),"doc/so");
        // First 16 bytes of the content key are the AES key, the next 16 the IV
        Key key = new SecretKeySpec(Arrays.copyOfRange(currentDocumentContentKey, 0, 16), "AES");
        // A content key shorter than 16 bytes makes this copy throw
        // ArrayIndexOutOfBoundsException, and a null one already fails on the line above.
        byte[] iv = Arrays.copyOfRange(currentDocumentContentKey, 16, 32);
        return new VFSValnoroFile(new File(valnoroRoot,fileBaseName+".enc"),key,iv);
    }

    @Override
    public VFSFileHandle createFile(String fileTitle, String mimetype) throws IOException {
        throw new IOException("Creating a file under ValnoroRoot directory is not supported");
    }

    @Override
    public long lastModified() {
        return 0;
    }

}
