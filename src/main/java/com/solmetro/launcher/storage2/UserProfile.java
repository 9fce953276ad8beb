/*
 * Lazily created singleton that keeps the user's profile as JSON in its own config file and turns
 * it into an IconHolder with a circular avatar and a display name. The constructor reads the
 * stored JSON once. saveProfile writes first and re-renders only when the write succeeds. The
 * avatar is a thumbnail of the base64 Photo field or, without a photo, the initials of GivenName
 * and Surname drawn on a gray square. Replacing or clearing the profile recycles the previous
 * icon.
 */
package com.solmetro.launcher.storage2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.R;
import com.solmetro.launcher.profile.IconHolder;
import com.solmetro.launcher.storage3.PersistentConfig;
import com.solmetro.launcher.storage3.Settings2;
import com.solmetro.launcher.util.CircleDrawable;
import com.solmetro.launcher.util.CommUtils;
import com.solmetro.launcher.util.LauncherLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    /**
     * An instance field despite its capitalization; the holder below ensures only one instance
     * opens the file.
     */
    private final Settings2 PREFS = PersistentConfig.open("profile.json");
    private IconHolder currentProfile = null;

    private UserProfile() {
        final JSONObject rawData = PREFS.getJsonObject("profileInfo");
        // With no stored profile, applyProfileJson returns early and currentProfile stays null.
        applyProfileJson(rawData);
    }

    /**
     * The view is never attached to a window, so it is measured and laid out by hand. Without that
     * it would have zero size and draw nothing.
     */
    private TextView createInitialsView(Context context, int photoHeight) {
        TextView view = new TextView(context);
        view.measure(View.MeasureSpec.makeMeasureSpec(photoHeight, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(photoHeight, View.MeasureSpec.EXACTLY));
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.GRAY);
        view.layout(0, 0, photoHeight, photoHeight);
        return view;
    }

    /**
     * The JVM initializes INSTANCE on the first getInstance call, and class initialization happens
     * once even across threads.
     */
    private static final class Holder {
        private static final UserProfile INSTANCE = new UserProfile();
    }

    public static UserProfile getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Synchronized on the singleton so that concurrent saves do not interleave the
     * recycle-and-replace of currentProfile.
     */
    synchronized private void applyProfileJson(JSONObject json) {
        if (json == null)
            return;

        String displayName = null;
        Bitmap profileBitmap = null;

        final Context context = HostingApp.getInstance().getContext();
        // One square size in pixels, used both for the photo thumbnail and for the initials
        // bitmap.
        final int photoSize = context.getResources().getDimensionPixelSize(R.dimen.launchpad_profile_photo_height);
        try {
            // A missing DisplayName becomes an empty string; it stays null only if a JSONException
            // is thrown here.
            displayName = json.has("DisplayName") ? json.getString("DisplayName") : "";
            final String photoString = json.has("Photo") ? json.getString("Photo") : null;
            if (photoString != null) {
                final byte[] photoArray = Base64.decode(photoString, Base64.DEFAULT);
                profileBitmap = CommUtils.createThumbnail(photoArray, photoSize);
            } else {
                // no photo: render the initials instead
                String givenName = json.has("GivenName") ? json.getString("GivenName").trim() : null;
                String surname = json.has("Surname") ? json.getString("Surname").trim() : null;
                // TextUtils.isEmpty treats null and empty alike, so a name that is blank after
                // trimming counts as missing.
                boolean hasGivenName = !TextUtils.isEmpty(givenName);
                boolean hasSurname = !TextUtils.isEmpty(surname);
                if (hasGivenName || hasSurname) {
                    TextView view = createInitialsView(context, photoSize);
                    StringBuilder initials = new StringBuilder();

                    if (hasGivenName) {
                        initials.append(givenName.charAt(0));
                    }
                    if (hasSurname) {
                        initials.append(surname.charAt(0));
                    }

                    // Given " jane " and "doe", the trimmed first letters make "jd", drawn as
                    // "JD". With only a surname "smith", the result is "S".
                    view.setText(initials.toString().toUpperCase());
                    // The bitmap matches the view's laid-out square, so the whole view fits on the
                    // canvas.
                    profileBitmap = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(profileBitmap);
                    view.draw(canvas);
                }
            }

        } catch (JSONException e) {
            LauncherLog.debugWithThrowable(this, "LAUNCHER_LIB",
                    "handleServerResponse",
                    e);
            // A parse failure leaves no image, but a holder is still built below with whatever
            // display name was read.
            profileBitmap = null;
        }

        CircleDrawable circleDrawable = null;
        if (profileBitmap != null) {
            circleDrawable = new CircleDrawable(profileBitmap);
            circleDrawable.setSelected(true);
        }

        // The old icon is recycled before it is replaced, so its bitmap is released rather than
        // left to be collected.
        if (currentProfile != null) {
            currentProfile.recycleIcon();
            currentProfile = null;
        }

        // Built even when there is no image, in which case the drawable is null.
        currentProfile = new IconHolder(circleDrawable, displayName);
    }

    /**
     * The in-memory profile changes only if the write succeeds; the return value is the store's
     * result.
     */
    public boolean saveProfile(JSONObject profileInfo) {
        final boolean result = PREFS.putJsonObject("profileInfo", profileInfo);
        if (result) {
            applyProfileJson(profileInfo);
        }

        return result;
    }

    /**
     * Null when no profile was stored or after clearProfile.
     */
    public IconHolder getProfile() {
        return currentProfile;
    }

    /**
     * Acts only while a profile is loaded. If none is loaded, any stored profileInfo is left in
     * place.
     */
    public void clearProfile() {
        if (currentProfile != null) {
            PREFS.remove("profileInfo");
            currentProfile.recycleIcon();
            currentProfile = null;
        }
    }

}
