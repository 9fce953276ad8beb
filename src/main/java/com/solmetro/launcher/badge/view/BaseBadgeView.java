package com.solmetro.launcher.badge.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solmetro.launcher.badgestate.BadgeHost;
import com.solmetro.launcher.badgestate.BadgeStatus;
import com.solmetro.launcher.badge.model.BadgeViewModel;
import com.solmetro.launcher.LauncherButton.ButtonBadgeListener;

/**
 * Abstract FrameLayout showing a badge image and an oval image whose drawables come from subclass
 * factories keyed by BadgeStatus, linked both ways with a BadgeViewModel. setModel unlinks the old
 * model, links the new one and copies its state into the images; after that the model's setters
 * update the images directly. Scale changes and every layout pass call updateButtonVisibility.
 */
public abstract class BaseBadgeView extends FrameLayout implements BadgeHost {

    public ImageView badgeImage;
    public ImageView ovalImage;
    public BadgeViewModel model;
    public OnBadgeVisibilityListener visibilityListener;

    public BaseBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BadgeViewModel getModel() {
        return model;
    }

    public void setModel(BadgeViewModel model) {
        // Clears the old model's back-link first so its setters stop writing into this view.
        if (this.model != null) this.model.view = null;

        this.model = model;
        if (model != null) model.view = this;

        // badgeImage and ovalImage must already be set when a non-null model is given, or these
        // calls throw NullPointerException.
        if (this.model != null) {
            badgeImage.setScaleX(this.model.getBadgeScaleX());
            badgeImage.setScaleY(this.model.getBadgeScaleY());
            badgeImage.setImageDrawable(createStatusDrawable(getContext(), this.model.status));
            ovalImage.setImageDrawable(createOvalDrawable(getContext(), this.model.status));
            ovalImage.setAlpha(this.model.getOvalAlpha());
        }
    }

    public void setOnBadgeVisibilityListener(OnBadgeVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Update the BadgeVisibilityListener with new badge visibility
     */
    public final void updateButtonVisibility() {
        // A set listener must be a ButtonBadgeListener for this cast; the marker interface has no
        // methods of its own. With no listener nothing is told.
        if (visibilityListener != null) {
            ((ButtonBadgeListener) visibilityListener).updateButtonState();
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-runs the visibility check after each layout, not only after model changes.
        updateButtonVisibility();
    }

    public abstract Drawable createStatusDrawable(Context context, BadgeStatus status);

    public abstract Drawable createOvalDrawable(Context context, BadgeStatus status);

    public interface OnBadgeVisibilityListener {}
}
