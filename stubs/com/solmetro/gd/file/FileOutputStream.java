// Stand-in for the secure-container platform's secure file output stream: writes the plain file (see File).
package com.solmetro.gd.file;

import java.io.FileNotFoundException;

public class FileOutputStream extends java.io.FileOutputStream {

    public FileOutputStream(java.io.File file) throws FileNotFoundException {
        super(file);
    }

    public FileOutputStream(java.io.File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }
}
