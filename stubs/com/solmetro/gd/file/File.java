// Stand-in for the secure-container platform's secure file: a java.io.File. The real platform encrypts its files
// inside the container, whose file system is rooted inside the app's storage; here files are plain, and every path,
// absolute or relative, is placed under the stand-in container's root, the folder gdcontainer in the app's files
// (or used as given before GDAndroid has a context). A secure file's own path, already there, names it again.
package com.solmetro.gd.file;

import android.content.Context;

import com.solmetro.gd.GDAndroid;

import java.io.IOException;

public class File extends java.io.File {

    public File(String pathname) {
        super(inContainer(pathname));
    }

    public File(String parent, String child) {
        this(parent == null ? null : new java.io.File(parent), child);
    }

    public File(java.io.File parent, String child) {
        super(parent == null ? null : inContainer(parent.getPath()), parent == null ? inContainer(child) : child);
    }

    /** Like java.io.File.createTempFile, but the answer is a secure file. */
    public static File createTempFile(String prefix, String suffix, java.io.File directory) throws IOException {
        return new File(java.io.File.createTempFile(prefix, suffix, directory).getPath());
    }

    static String inContainer(String path) {
        Context context = GDAndroid.getInstance().getContext();
        if (path == null || context == null) {
            return path;
        }
        java.io.File root = new java.io.File(context.getFilesDir(), "gdcontainer");
        root.mkdirs();
        return (path + "/").startsWith(root.getPath() + "/") ? path : new java.io.File(root, path).getPath();
    }
}
