/*
 * Opens the given file in read-write mode and reports the running total of bytes passed to write
 * to the optional listener after each write. Cancellation only sets a flag that copy loops poll.
 */
package com.valnoro.android.watchdoxapi.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ProgressReportingRandomAccessFile extends RandomAccessFile implements ProgressReportingRAF {

    private FileProgressListener mProgressListener;
    /**
     * Counts bytes written through this object since it was constructed, not the file length, and
     * seek does not reset it. For example, seeking to the end of a 1000-byte file and writing 8192
     * bytes reports 8192.
     */
    private long mProgress = 0;
    private File mFile;
    private boolean isCancelled = false;
    private String mDocumentGuid;

    public ProgressReportingRandomAccessFile(String documentGuid, File file, FileProgressListener progressListener) throws FileNotFoundException {
        super(file, "rw");
        this.mFile = file;
        this.mProgressListener = progressListener;
        this.mDocumentGuid = documentGuid;
    }

    public void write(byte[] data, int byteOffset, int byteCount) throws IOException {
        super.write(data, byteOffset, byteCount);
        mProgress += byteCount;
        if (null != mProgressListener){
            mProgressListener.onProgress(mDocumentGuid, mProgress);
        }
    }

    public File getFile(){
        return mFile;
    }

    /**
     * Only sets the flag; copyWithProgressUpdate checks it between buffers, so a write already
     * under way still completes.
     */
    public void cancelOperation(){
        isCancelled = true;
    }

    public boolean isOperationCancelled(){
        return isCancelled;
    }

    public long length() throws IOException{
        return super.length();
    }

    public void seek(long pos) throws IOException{
        super.seek(pos);
    }

    public void close() throws IOException{
        super.close();
    }
}
