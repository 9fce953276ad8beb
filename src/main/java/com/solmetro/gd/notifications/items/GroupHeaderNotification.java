/*
 * A platform notification preset as a group header, passing fixed type and unique IDs and the same
 * message string twice to the superclass.
 */
package com.solmetro.gd.notifications.items;

public class GroupHeaderNotification extends PlatformNotification {
    public static final Integer TYPE_ID = -1;
    public static final String UNIQUE_ID = "CommonHeader";

    public GroupHeaderNotification() {
        super(TYPE_ID, UNIQUE_ID, "Apps requires actions to be done", "Apps requires actions to be done");
        this.setGroupHeader(true);
    }
}
