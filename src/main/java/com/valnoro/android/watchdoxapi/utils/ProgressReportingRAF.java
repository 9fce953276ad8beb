/*
 * Contract for a writable random-access file that reports the running byte count per document and
 * carries a cancel flag. It lets copyWithProgressUpdate append, report and stop without knowing
 * which file class backs it.
 */
package com.valnoro.android.watchdoxapi.utils;

import java.io.File;
import java.io.IOException;

public interface ProgressReportingRAF {

    interface FileProgressListener {
        void onProgress(String documentGuid, long progress);
    }

    void write(byte[] buffer, int byteOffset, int byteCount) throws IOException;

    File getFile();

    void cancelOperation();

    boolean isOperationCancelled();

    long length() throws IOException;

    void seek(long pos) throws IOException;

    void close() throws IOException;
}
