package com.valnoro.android.service.download;

/**
 * Told the progress of a background transfer: offline caching reports percents, uploads report
 * bytes.
 */
public abstract class BackgroundUpdateProgress {

    public abstract void setProgress(String fileGuid, int percent);

    public void setProgress(String fileGuid, long bytesRead, long totalBytes) {
    }
}
