/*
 * Reads, writes and deletes named files inside one directory built from the context's files dir
 * and a name given at construction. openInputStream and writeBytes go through ensureDirectory,
 * which creates the directory on first use. deleteFile uses the directory as it is, so it returns
 * false if the directory was never created.
 */
package com.solmetro.launcher.storage3;

import android.content.Context;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStore {

    private File directory;

    public FileStore(Context context, String dirName) {
        directory = new File(context.getFilesDir(), dirName);
    }

    protected File getDirectory() {
        return directory;
    }

    public InputStream openInputStream(String fileName) throws FileNotFoundException {
        return new FileInputStream(new File(ensureDirectory(), fileName));
    }

    public boolean writeBytes(String fileName, byte[] data) {
        OutputStream output = null;

        try {
            File file = new File(ensureDirectory(), fileName);

            // The return value is ignored, so a file that already exists does not stop the write.
            file.createNewFile();

            output = new FileOutputStream(file);
            output.write(data);
            output.flush();

            // The finally block still runs after this return; a failure to close is only logged
            // and the result stays true.
            return true;

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    protected File ensureDirectory() {
        if (!directory.exists()) {
            // The result of mkdirs is not checked; if it fails, the error shows up later when the
            // file is opened.
            directory.mkdirs();
        }
        return directory;
    }

    public boolean deleteFile(final String fileName) {
        final File file = new File(getDirectory(), fileName);
        // A missing file and a failed delete both give false.
        return file.exists() && file.delete();
    }

}
