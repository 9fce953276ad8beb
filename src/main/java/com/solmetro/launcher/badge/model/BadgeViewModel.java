/*
 * Holds a badge's scale, oval alpha and status, and pushes each change straight into the linked
 * BaseBadgeView when one is set in view. BaseBadgeView.setModel creates that link and copies the
 * stored values in, so values set while detached take effect on attach.
 */
package com.solmetro.launcher.badge.model;

import androidx.annotation.Keep;

import com.solmetro.launcher.badgestate.BadgeHost;
import com.solmetro.launcher.badgestate.BadgeStatus;
import com.solmetro.launcher.badge.view.BaseBadgeView;
import com.solmetro.launcher.util.LauncherLog;

public class BadgeViewModel {

    /**
     * Shared instance whose badge scales are set to 0 in the static block, so a view given it
     * draws its badge image at zero size; its view field points to whichever view attached it
     * last.
     */
    public static final BadgeViewModel DEFAULT = new BadgeViewModel();

    private static final String LOG_TAG = "BadgeViewModel";
    public float badgeScaleX;
    public float badgeScaleY;
    public float ovalAlpha;

    public BadgeStatus status = BadgeStatus.NONE;

    /**
     * Must be a BaseBadgeView or null, since every setter casts it; BaseBadgeView.setModel keeps
     * it in step.
     */
    public BadgeHost view;

    static {
        DEFAULT.setBadgeScaleX(0.f);
        DEFAULT.setBadgeScaleY(0.f);
    }

    public BadgeViewModel() {
    }

    public final void setStatus(BadgeStatus status) {
        LauncherLog.infoTagged(LOG_TAG, "LAUNCHER_LIB STATUS_BADGE", "setStatus status:" + status);
        this.status = status;
        BaseBadgeView view = (BaseBadgeView) this.view;
        if (view != null) {
            // Only the drawables are rebuilt from the view's factories; scales and oval alpha stay
            // as they are.
            view.badgeImage.setImageDrawable(view.createStatusDrawable(view.getContext(), status));
            view.ovalImage.setImageDrawable(view.createOvalDrawable(view.getContext(), status));
        }
    }

    @Keep
    public float getBadgeScaleX() {
        return badgeScaleX;
    }

    @Keep
    public float getBadgeScaleY() {
        return badgeScaleY;
    }

    @Keep
    public float getOvalAlpha() {
        return ovalAlpha;
    }

    @Keep
    public void setBadgeScaleX(float scaleX) {
        this.badgeScaleX = scaleX;
        BaseBadgeView view = (BaseBadgeView) this.view;
        if (view != null) {
            view.badgeImage.setScaleX(scaleX);
            // A scale change can change whether the badge counts as visible, so the button
            // listener is told; oval alpha changes do not trigger this.
            view.updateButtonVisibility();
        }
    }

    @Keep
    public void setBadgeScaleY(float scaleY) {
        this.badgeScaleY = scaleY;
        BaseBadgeView view = (BaseBadgeView) this.view;
        if (view != null) {
            view.badgeImage.setScaleY(scaleY);
            view.updateButtonVisibility();
        }
    }

    @Keep
    public void setOvalAlpha(float alpha) {
        ovalAlpha = alpha;
        BaseBadgeView view = (BaseBadgeView) this.view;
        if (view != null) {
            view.ovalImage.setAlpha(alpha);
        }
    }
}
