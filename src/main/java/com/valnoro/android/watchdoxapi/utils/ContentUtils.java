package com.valnoro.android.watchdoxapi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.valnoro.mime.MimeMapper;

import java.io.File;

/**
 * Intents that show a local file in another app.
 */
public class ContentUtils {

    public static String getMimeTypeForFile(String filePath) {
        String type = MimeMapper.getMimeTypeFromFileName(filePath);
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * The file goes out as a content Uri of the app's FileProvider: Android 7 and later refuse file:// Uris to other apps.
     */
    public static Intent getIntentForContentView(Context context, String filePath) {
        Uri uri = FileProvider.getUriForFile(context, "com.valnoro.android.content.provider", new File(filePath));
        return getIntentForContentView(context, uri, getMimeTypeForFile(filePath));
    }

    /**
     * A view intent for the content, or null when no app can show it.
     */
    public static Intent getIntentForContentView(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty() ? null : intent;
    }
}
