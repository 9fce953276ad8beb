// Stand-in for the video player library (not served by any registry): reads a local file.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource implements DataSource {

    public static final class FileDataSourceException extends IOException {
        FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private RandomAccessFile file;
    private Uri uri;

    @Override
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        try {
            close();
            uri = dataSpec.uri;
            // Always reads from the start and answers the whole file length; the library seeks to
            // the spec's position and honours its length.
            file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
            return file.length();
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws FileDataSourceException {
        try {
            return file.read(buffer, offset, length);
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws FileDataSourceException {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        } finally {
            file = null;
        }
    }
}
