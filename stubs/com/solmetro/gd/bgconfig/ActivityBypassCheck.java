// Stand-in for the container library's ActivityBypassCheck (background config): whether an activity is left out
// of the app's foreground/background tracking.
package com.solmetro.gd.bgconfig;

import android.app.Activity;

public interface ActivityBypassCheck {
    boolean isBypassed(Activity activity);
}
