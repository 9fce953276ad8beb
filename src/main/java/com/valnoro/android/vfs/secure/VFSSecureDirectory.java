/*
 * Maps a directory on the real filesystem into the VFS. Lookups wrap an existing subdirectory in a
 * new VFSSecureDirectory and a regular file in a VFSSecureFile, and return null otherwise.
 * createFile accepts a single new name in this directory, then opens a VFSSecureFile for it in the
 * given mode.
 */
package com.valnoro.android.vfs.secure;

import com.valnoro.android.vfs.VFSDirectory;
import com.valnoro.android.vfs.VFSElement;
import com.valnoro.android.vfs.VFSFileHandle;

import java.io.File;
import java.io.IOException;

public class VFSSecureDirectory implements VFSDirectory {

    private final File underlayingDirectory;

    public VFSSecureDirectory(File underlayingDirectory) {
        this.underlayingDirectory = underlayingDirectory;
    }

    @Override
    public String[] list() {
        // File.list returns null when the directory cannot be read.
        return underlayingDirectory.list();
    }

    @Override
    public VFSElement lookupFile(String path) {
        // path is resolved relative to this directory, so it may contain separators here, unlike
        // in createFile.
        File underlayingFile = new File(underlayingDirectory, path);

        if( underlayingFile.isDirectory() )
            return new VFSSecureDirectory(underlayingFile);
        else if( underlayingFile.isFile() )
            return new VFSSecureFile(underlayingFile);

        return null;
    }

    @Override
    public long lastModified() {
        return underlayingDirectory.lastModified();
    }

    @Override
    public VFSFileHandle createFile(String path, String mode) throws IOException {


        if( path.indexOf("/") >= 0 )
            throw new IOException("'/' is not supported in filename");
        // An existing directory of that name is refused as well as a file.
        if( lookupFile(path) != null ) {
            throw new IOException(path + ": file already exists");
        }

        return new VFSSecureFile(new File(underlayingDirectory, path)).open(mode);
    }
}
