/*
 * Stores bitmaps as PNG files in the directory that FileStore manages, using the byte-writing,
 * stream-opening and delete helpers it inherits. Saving compresses the whole bitmap into memory
 * and then writes the bytes in one call. Reading opens the same file and decodes it either to a
 * Bitmap or to a Drawable, and returns null when the file is absent.
 */
package com.solmetro.launcher.storage3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solmetro.launcher.util.LauncherLog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapStore extends FileStore {

    public BitmapStore(Context context, String dirName) {
        super(context, dirName);
    }

    public boolean saveBitmap(String fileName, @NonNull Bitmap bitmap) {
        LauncherLog.infoTagged(BitmapStore.class, "LAUNCHER_LIB", "saveImage name:" + fileName);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The whole image is buffered in memory before anything touches the file; PNG is lossless,
        // so the quality argument does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // False means writeBytes caught an IOException while creating or writing the file.
        return writeBytes(fileName, stream.toByteArray());
    }

    public boolean deleteBitmap(final String fileName) {
        return deleteFile(fileName);
    }

    @Nullable
    public Bitmap readBitmap(String fileName) {
        LauncherLog.infoTagged(BitmapStore.class, "LAUNCHER_LIB", "readBitmap name:" + fileName);

        InputStream is = null;
        try {
            is = openInputStream(fileName);
            // decodeStream returns null for bytes it cannot decode, so a null result means either
            // a missing file or an unreadable one.
            return BitmapFactory.decodeStream(is);

        } catch (FileNotFoundException e) {
            LauncherLog.infoTagged(BitmapStore.class, "LAUNCHER_LIB", "FileNotFoundException for " + fileName);

        } finally {
            // Runs after the successful return as well, so the stream is closed on every path; a
            // failure to close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        return null;
    }


    @Nullable
    public Drawable readDrawable(String fileName) {
        LauncherLog.infoTagged(BitmapStore.class, "LAUNCHER_LIB", "readDrawable name:" + fileName);

        InputStream is = null;
        try {
            is = openInputStream(fileName);
            // Same flow as readBitmap, but the decoded image is wrapped as a Drawable.
            return BitmapDrawable.createFromStream(is, null); //null for src parameter is fine.

        } catch (FileNotFoundException e) {
            LauncherLog.infoTagged(BitmapStore.class, "LAUNCHER_LIB", "FileNotFoundException for " + fileName);

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        return null;
    }

}
