/*
 * Adapts a file in the container's storage to VFSFile: the constructor rebuilds the plain path as
 * a container File, queries and delete forward to it, and open wraps a container RandomAccessFile
 * in the shared random-access handle.
 */
package com.valnoro.android.vfs.secure;

import com.valnoro.android.vfs.VFSFile;
import com.valnoro.android.vfs.VFSFileHandle;
import com.valnoro.android.vfs.VFSRandomAccessFileHandle;

import java.io.File;
import java.io.IOException;

/**
 * A file of the container's secure storage, opened through the container's file classes.
 */
public class VFSSecureFile implements VFSFile {

    private final com.solmetro.gd.file.File file;

    public VFSSecureFile(File file) {
        // Only the path string crosses over, so the container file names the same path but shares
        // no state with the java.io.File passed in.
        this.file = new com.solmetro.gd.file.File(file.getPath());
    }

    @Override
    public VFSFileHandle open(String mode) throws IOException {
        return new VFSRandomAccessFileHandle(new com.solmetro.gd.file.RandomAccessFile(file, mode));
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public boolean isReadOnly() {
        return !file.canWrite();
    }

    @Override
    public boolean delete() {
        return file.delete();
    }
}
