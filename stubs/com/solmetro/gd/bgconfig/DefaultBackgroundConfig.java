// Stand-in for the container library's DefaultBackgroundConfig: every activity counts for foreground tracking.
package com.solmetro.gd.bgconfig;

import android.app.Activity;

public final class DefaultBackgroundConfig implements ActivityBypassCheck {
    @Override
    public boolean isBypassed(Activity activity) {
        return false;
    }
}
