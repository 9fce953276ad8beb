/*
 * Container layout that exposes its inflated certificate badge view to other code.
 */
package com.solmetro.launcher.certificates.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valnoro.android.R;

public class CertificatesMarkView extends FrameLayout {
    public CertificatesExpirationBadgeView certBadge;

    public CertificatesMarkView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CertificatesExpirationBadgeView getCertBadge() {
        return certBadge;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // certBadge stays null until inflation finishes, so getCertBadge returns null if it is
        // called earlier.
        certBadge = findViewById(R.id.certBadgeContainer);
    }
}
