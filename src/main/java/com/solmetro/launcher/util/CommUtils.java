/*
 * Assorted helpers: decoding image bytes into a square thumbnail, matching emails against a lazily
 * compiled pattern, checking URLs and URI names, and querying the GD runtime for the user id and
 * for server-type providers of a service. createThumbnail and isServiceAvailable return null or
 * false on failure instead of throwing.
 */
package com.solmetro.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.launcher.profile.ProfileCache;

import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

public class CommUtils {
    private static String portRegex = ":(?:6(?:[1-4]\\d{3}|(?:5(?:[0-4]\\d{2}|5(?:[0-2]\\d|3[0-5]))))|[1-5]\\d{4}|(?!0)\\d{2,4}|[1-9])$";
    private static Pattern portPattern;

    private static String emailRegex = "[\\p{L}\\d._+-]+ @ [\\p{L}\\d.-]{2,} \\. [A-Za-z]{2,4}"; //standard email regular expression
    private static Pattern emailPattern;

    public static Bitmap createThumbnail(byte[] data, int targetSize) {
        Bitmap thumb = null;
        // Null or empty data returns null without trying to decode.
        if (data != null && data.length > 0) {
            Bitmap photo = null;
            try {
                photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                // extractThumbnail scales and center-crops the decoded photo to a targetSize by
                // targetSize square.
                thumb = ThumbnailUtils.extractThumbnail(photo, targetSize, targetSize);
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError from decoding or scaling is only logged, and the method
                // returns the null thumb.
                LauncherLog.debugTagged(ProfileCache.class, "LAUNCHER_LIB", "OutOfMemoryError while decoding self photo");
            }
        }

        return thumb;
    }

    public static Pattern getEmailPattern() {
        // The pattern is compiled on first use and the same instance is reused after that.
        if (emailPattern == null) {
            emailPattern = Pattern.compile(emailRegex, Pattern.COMMENTS | Pattern.CASE_INSENSITIVE);
        }
        return emailPattern;
    }

    public static boolean isEmail(String value) {
        return getEmailPattern().matcher(value).matches();
    }

    public static String getUserId() {
        return (String) GDAndroid.getInstance().getApplicationConfig().get("userId");
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String normalized = url.trim().toLowerCase(Locale.US);

        return normalized.startsWith("http://") || normalized.startsWith("https://");
    }

    public static String getUriFileName(String path) {
        if (TextUtils.isEmpty(path)) return null;
        return Uri.parse(path).getLastPathSegment();
    }

    public static boolean isServiceAvailable(String serviceId) {
        Vector<GDServiceProvider> serviceProviders = null;
        try {
            // A null version asks for server-type providers of the service in any version.
            serviceProviders = GDAndroid.getInstance().getServiceProvidersFor(serviceId, null, GDServiceType.GD_SERVICE_TYPE_SERVER);
        } catch (GDNotAuthorizedError gdNotAuthorizedError) {
            Log.e(CommUtils.class.getSimpleName(), "WHY DID THIS HAPPEN?!!!", gdNotAuthorizedError);
        }

        // True only when at least one provider came back. A not-authorized error leaves the list
        // null, so the result is false.
        return serviceProviders != null && !serviceProviders.isEmpty();
    }
}
