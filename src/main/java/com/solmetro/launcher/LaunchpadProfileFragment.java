/*
 * Shows the signed-in user's name, photo, presence icon and personal message, and refreshes them
 * from presence and profile callbacks. When a user id is present, onResume fills the views from
 * the current presence and the cached profile, then registers for presence updates. onPause
 * removes the fragment as a listener from both sources. Both update methods look up views in
 * rootView, which onCreateView sets. Both return early when the fragment has no activity or its
 * activity is finishing.
 */
package com.solmetro.launcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmetro.gd.widget.GDTextView;
import com.solmetro.launcher.presence.PresenceInfo;
import com.solmetro.launcher.presence.PresenceListener;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.profile.IconHolder;
import com.solmetro.launcher.profile.ProfileCache;
import com.solmetro.launcher.profile.ProfileListener;
import com.solmetro.launcher.util.CircleDrawable;
import com.solmetro.launcher.util.CommUtils;

/**
 * Display user profile info and add listeners so that
 * they get updated automatically
 */
public class LaunchpadProfileFragment extends Fragment implements PresenceListener, ProfileListener {
    private View rootView;

    /**
     * Decodes the generic photo resource and wraps it in a circular drawable. It runs every time
     * no profile icon is available, so a new bitmap is decoded each time.
     */
    private static Drawable createDefaultPhoto(Context context) {
        final Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.generic_photo_cc);
        return new CircleDrawable(photo);
    }

    private void updatePresence(PresenceInfo presenceInfo) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()){
            return;
        }

        final ImageView presenceIcon = (ImageView) rootView.findViewById(R.id.presenceIcon);
        // A null presence hides the icon, and through the empty message below it also hides the
        // personal message.
        if (presenceInfo != null) {
            presenceIcon.setImageResource(presenceInfo.getStatusIcon());
            presenceIcon.setVisibility(View.VISIBLE);
        } else {
            presenceIcon.setVisibility(View.GONE);
        }

        final GDTextView personalMessage = (GDTextView) rootView.findViewById(R.id.personalMessage);
        final String presenceMessage = presenceInfo != null ? presenceInfo.getDisplayMessage() : "";
        // TextUtils.isEmpty treats null and "" the same way, so a presence without a display
        // message hides the text view.
        if (TextUtils.isEmpty(presenceMessage)) {
            personalMessage.setVisibility(View.GONE);
        } else {
            personalMessage.setVisibility(View.VISIBLE);
            personalMessage.setText(presenceMessage);
        }
    }

    private void updateProfile(IconHolder iconHolder) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()){
            return;
        }

        final GDTextView profileName = (GDTextView) rootView.findViewById(R.id.profileName);
        final ImageView profilePhoto = (ImageView) rootView.findViewById(R.id.profilePhoto);

        // Falls back to the user id when there is no holder or its label is null or empty.
        String label = iconHolder != null && !TextUtils.isEmpty(iconHolder.getLabel())
                ? iconHolder.getLabel() : CommUtils.getUserId();
        profileName.setText(label);

        // The early return guarantees activity is non-null here, so it serves as the Context for
        // decoding the default photo.
        Drawable icon = iconHolder != null && iconHolder.getIcon() != null
                ? iconHolder.getIcon() : createDefaultPhoto(activity);
        profilePhoto.setImageDrawable(icon);
    }

    @Override
    public void onPresenceUpdate(PresenceInfo presenceInfo) {
        updatePresence(presenceInfo);
    }

    @Override
    public void onProfileLoaded(IconHolder holder) {
        updateProfile(holder);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.launchpad_profile_fragment, container, false);

        return rootView;
    }

    /**
     * Removes this fragment as a listener from both sources, pairing with onResume. This runs even
     * when onResume skipped registration because the user id was empty.
     */
    @Override
    public void onPause() {
        super.onPause();
        PresenceManager.getInstance().removeListener(this);
        ProfileCache.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        final String userId = CommUtils.getUserId();
        // With no user id, the views keep whatever they showed before and no listener is added.
        if (!TextUtils.isEmpty(userId)) {
            updatePresence(PresenceManager.getInstance().getPresenceInfo());
            // Passes this fragment to getProfile and shows whatever it returns straight away. A
            // null result shows the fallback name and default photo.
            updateProfile(ProfileCache.getInstance().getProfile(userId, this));
            PresenceManager.getInstance().addListener(userId, this);
        }
    }
}
