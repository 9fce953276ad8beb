// Stand-in for the container library's ActivityBypassCheck (its real code is not part of this app).
package com.solmetro.gd.activityhook;

public interface ActivityBypassCheck {
}
