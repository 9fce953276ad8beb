/*
 * Picks the certificate-expiration badge drawables from a BadgeStatus. Both the oval and the
 * status icon are yellow for MEDIUM and absent for any other status, and each lookup logs the
 * status first. After inflation, the inherited badgeImage and ovalImage fields are bound to their
 * child views.
 */
package com.solmetro.launcher.certificates.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.solmetro.launcher.badge.view.BaseBadgeView;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.badgestate.BadgeStatus;
import com.valnoro.android.R;

public class CertificatesExpirationBadgeView extends BaseBadgeView {
    public CertificatesExpirationBadgeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CertificatesExpirationBadgeView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final Drawable createOvalDrawable(final Context context, final BadgeStatus status) {
        LauncherLog.infoTagged("CertificatesExpirationBadgeView", "LAUNCHER_LIB LBIS",
                "getSecurityOvalIconId , status:" + status);
        // only a MEDIUM status shows an oval
        final int iconId = status == BadgeStatus.MEDIUM ? R.drawable.bis_yellow_oval : 0;
        // Any status other than MEDIUM, null included, maps to 0, so the method returns null
        // instead of passing 0 to getDrawable.
        if (iconId == 0) {
            return null;
        }
        return context.getDrawable(iconId);
    }

    @Override
    public final Drawable createStatusDrawable(final Context context, final BadgeStatus status) {
        LauncherLog.infoTagged("CertificatesExpirationBadgeView", "LAUNCHER_LIB LBIS",
                "getSecurityIconId , status:" + status);
        // only a MEDIUM status shows a badge icon
        final int iconId = status == BadgeStatus.MEDIUM ? R.drawable.ic_bis_yellow_badge : 0;
        // As with the oval, every status other than MEDIUM returns null here.
        if (iconId == 0) {
            return null;
        }
        return context.getDrawable(iconId);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, so they happen after super.onFinishInflate
        // rather than in the constructors.
        badgeImage = findViewById(R.id.certBadgeIV);
        ovalImage = findViewById(R.id.certOvalIV);
    }
}
