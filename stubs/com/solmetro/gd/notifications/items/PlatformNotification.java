// Stand-in for the container library's PlatformNotification (its real code is not part of this app).
package com.solmetro.gd.notifications.items;

public class PlatformNotification {
}
