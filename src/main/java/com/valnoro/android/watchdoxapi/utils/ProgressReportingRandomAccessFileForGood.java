/*
 * Has the same progress and cancel behaviour as ProgressReportingRandomAccessFile, but writes
 * through com.solmetro.gd.file.RandomAccessFile. Each write adds its byte count to a running total
 * that is passed with the document id to the optional listener.
 */
package com.valnoro.android.watchdoxapi.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ProgressReportingRandomAccessFileForGood extends com.solmetro.gd.file.RandomAccessFile implements ProgressReportingRAF {

    private ProgressReportingRAF.FileProgressListener mProgressListener;
    /**
     * Total of byteCount over all writes on this instance; seeking to resume a partial file does
     * not include the bytes already on disk.
     */
    private long mProgress = 0;
    private File mFile;
    private boolean isCancelled = false;
    private String mDocumentGuid;

    public ProgressReportingRandomAccessFileForGood(String documentId, File file, ProgressReportingRAF.FileProgressListener progressListener) throws FileNotFoundException {
        // file must actually be a com.solmetro.gd.file.File, or this cast throws ClassCastException.
        super((com.solmetro.gd.file.File) file, "rw");
        this.mFile = file;
        this.mProgressListener = progressListener;
        this.mDocumentGuid = documentId;
    }

    public void write(byte[] data, int byteOffset, int byteCount) throws IOException {
        super.write(data, byteOffset, byteCount);
        mProgress += byteCount;
        if(null!=mProgressListener)
            mProgressListener.onProgress(mDocumentGuid, mProgress);
    }

    public File getFile(){
        return mFile;
    }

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

    /**
     * Declared without IOException, so code holding this concrete type can call close outside a
     * try block; calls made through ProgressReportingRAF still see the checked exception.
     */
    @Override
    public void close(){
        super.close();
    }
}
