/*
 * Wraps an upload body stream and checks the upload task before every read, so a cancellation ends
 * the transfer at the next chunk the client pulls.
 */
package com.valnoro.android.utils;

import com.valnoro.android.upload.UploadTask;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Upload body stream that stops the transfer as soon as its upload task is cancelled.
 */
public class ProgressReportingInputStream extends FilterInputStream {

    private final UploadTask mTask;

    public ProgressReportingInputStream(InputStream in, UploadTask task) {
        super(in);
        mTask = task;
    }

    private void checkCancelled() throws InterruptedIOException {
        // A null task never cancels. InterruptedIOException is an IOException, so the reading
        // client sees an ordinary I/O failure.
        if (mTask != null && mTask.isUploadCancelled()) {
            throw new InterruptedIOException("Upload cancelled");
        }
    }

    @Override
    public int read() throws IOException {
        // The single-byte read is checked as well, so cancellation is seen whichever read method
        // the client uses.
        checkCancelled();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkCancelled();
        return super.read(b, off, len);
    }
}
