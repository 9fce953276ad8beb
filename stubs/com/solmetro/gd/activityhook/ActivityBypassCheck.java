// Stand-in for the container library's ActivityBypassCheck (its real code is not part of this app).
package com.solmetro.gd.activityhook;

import android.app.Activity;

public interface ActivityBypassCheck {
    boolean shouldInterceptActivity(Activity activity);
}
