// Stand-in for the secure-container platform's secure file input stream: reads the plain file (see File).
package com.solmetro.gd.file;

import java.io.FileNotFoundException;

public class FileInputStream extends java.io.FileInputStream {

    public FileInputStream(java.io.File file) throws FileNotFoundException {
        super(file);
    }

    public FileInputStream(String path) throws FileNotFoundException {
        super(File.inContainer(path));
    }
}
