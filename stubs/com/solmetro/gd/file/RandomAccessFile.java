// Stand-in for the secure-container platform's secure random-access file: the plain file (see File). Its close()
// declares no IOException, as the platform's does; a failure surfaces unchecked.
package com.solmetro.gd.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

public class RandomAccessFile extends java.io.RandomAccessFile {

    public RandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
