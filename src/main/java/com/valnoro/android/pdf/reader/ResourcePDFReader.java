/*
 * Serves a PDF stored as an Android raw resource, opening a fresh stream on each call instead of
 * keeping one open. Errors are logged and reported as a result of 0.
 */
package com.valnoro.android.pdf.reader;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ResourcePDFReader implements PDFFileReader {

    private static final String TAG = ResourcePDFReader.class.getName();
    private final Context context;
    private final int resourceId;

    public ResourcePDFReader(final Context context, final int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public int getSize() {
        try (final InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            // The size is what available() reports on a freshly opened stream.
            return inputStream.available();
        } catch (IOException e) {
            Log.e(TAG, "Could not determine PDF resource size", e);
            return 0;
        }
    }

    @Override
    public int readBlock(byte[] buffer, int offset, int len) {
        if (len > 0) {
            try (final InputStream inputStream = context.getResources().openRawResource(resourceId)) {
                // Each fresh stream starts at byte 0, so it must skip to offset; a short skip,
                // such as an offset past the end, yields 0.
                if (inputStream.skip(offset) != offset) {
                    return 0;
                }

                // Bytes land at buffer index 0, not at offset; one read may return fewer than len
                // bytes, or -1 at end of stream.
                return inputStream.read(buffer, 0, len);
            } catch (IOException e) {
                Log.e(TAG, "Could not read from PDF file", e);
                return 0;
            }
        }
        return 0;
    }
}
