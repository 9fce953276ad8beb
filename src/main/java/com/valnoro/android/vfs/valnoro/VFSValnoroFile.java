/*
 * Exposes one file on disk through the VFS file interface: metadata calls read the java.io.File
 * directly, while open wraps a RandomAccessFile handle in a VFSSecureFileHandle together with the
 * key and IV given at construction.
 */
package com.valnoro.android.vfs.valnoro;

import com.valnoro.android.vfs.VFSFile;
import com.valnoro.android.vfs.VFSFileHandle;
import com.valnoro.android.vfs.VFSRandomAccessFileHandle;
import com.valnoro.android.vfs.secure.VFSSecureFileHandle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.Key;

public class VFSValnoroFile implements VFSFile {

    private final File file;
    private final Key key;
    private byte[] iv;

    public VFSValnoroFile(File file, Key key, byte[] iv) {
        this.file = file;
        this.key = key;
        this.iv = iv;
    }

    @Override
    public VFSFileHandle open(String mode) throws IOException {
        // The mode string goes straight to RandomAccessFile, so "r" on a missing file throws
        // FileNotFoundException and an unknown mode throws IllegalArgumentException.
        return new VFSSecureFileHandle(new VFSRandomAccessFileHandle(new RandomAccessFile(this.file,mode)), key, iv);
    }

    @Override
    public long lastModified() {
        return this.file.lastModified();
    }

    @Override
    public long length() {
        return this.file.length();
    }

    @Override
    public boolean isReadOnly() {
        return !this.file.canWrite();
    }

    @Override
    public boolean delete() {
        return false;
    }
}
