/*
 * Holds one contact's presence state: setStatus turns a numeric availability code into an icon and
 * a text resource id, and a known secondary-presence keyword can then replace that text.
 * update(Contact) copies only the fields the contact reports and says whether anything changed.
 * getDisplayMessage depends on the text id that setStatus chose, so status must be set before the
 * message it selects makes sense.
 */
package com.solmetro.launcher.presence;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.solmetro.launcher.R;
import com.solmetro.launcher.models.Contact;
import com.solmetro.launcher.util.LauncherLog;

public class PresenceInfo {

    private static String defaultMessage;

    /**
     * Drawable resource id, string resource id and the raw code, in that order; all three change
     * together only in setStatus.
     */
    private int statusIcon;
    private int statusCode;
    private int statusText;

    private String email;
    private String sipAddress;
    private String personalMessage;
    private String outOfOfficeMessage;
    /**
     * Becomes true on the first setStatus or the first update that copies any field, and nothing
     * here sets it back to false.
     */
    private boolean hasData = false;

    private Drawable.ConstantState cachedDrawable;

    //Constructors
    PresenceInfo() {
    }

    public int getStatusIcon() {
        return statusIcon;
    }

    /**
     * The ranges are inclusive and run without gaps from 3000 to 99999. For example, 5000 falls in
     * 4500–5999 and gives the idle-online icon with available-idle text, while any code below 3000
     * or above 99999 gives the plain icon with unknown text.
     */
    void setStatus(int status, String secondaryPresence) {
        this.statusCode = status;
        statusText = R.string.presence_offline;
        hasData = true;

        if (status >= 3000 && status <= 4499) {
            statusIcon = R.drawable.presence_status_online;
            statusText = R.string.presence_available;

        } else if (status >= 4500 && status <= 5999) {
            statusIcon = R.drawable.presence_status_online_idle;
            statusText = R.string.presence_available_idle;

        } else if (status >= 6000 && status <= 7499) {
            statusIcon = R.drawable.presence_status_busy;
            statusText = R.string.presence_busy;

        } else if (status >= 7500 && status <= 8999) {
            statusIcon = R.drawable.presence_status_busy_idle;
            statusText = R.string.presence_busy_idle;

        } else if (status >= 9000 && status <= 11999) {
            statusIcon = R.drawable.presence_status_dnd;
            statusText = R.string.presence_do_not_disturb;

        } else if (status >= 12000 && status <= 14999) {
            // Be-right-back and away share one icon, so only the text tells 12000–14999 apart from
            // 15000–17999.
            statusIcon = R.drawable.presence_status_away;
            statusText = R.string.presence_be_right_back;

        } else if (status >= 15000 && status <= 17999) {
            statusIcon = R.drawable.presence_status_away;
            statusText = R.string.presence_away;

        } else if (status >= 18000 && status <= 99999) {
            statusIcon = R.drawable.presence_status;
            statusText = R.string.presence_offline;

        } else {
            statusIcon = R.drawable.presence_status;
            statusText = R.string.presence_unknown;
        }

        // Secondary presence is matched case-insensitively and replaces only the text, never the
        // icon. For example, code 6500 with "In-A-Meeting" shows the busy icon with in-a-meeting
        // text, while an unrecognised keyword leaves the busy text in place.
        if (!TextUtils.isEmpty(secondaryPresence)) {
            int statusTextId = 0;
            if ("off-work".equalsIgnoreCase(secondaryPresence)) {
                statusTextId = R.string.presence_off_work;
            } else if ("in-a-meeting".equalsIgnoreCase(secondaryPresence)) {
                statusTextId = R.string.presence_in_a_meeting;
            } else if ("on-the-phone".equalsIgnoreCase(secondaryPresence)) {
                statusTextId = R.string.presence_on_the_phone;
            } else if ("in-a-conference".equalsIgnoreCase(secondaryPresence)) {
                statusTextId = R.string.presence_in_a_conference;
            } else if ("out-of-office".equalsIgnoreCase(secondaryPresence)) {
                statusTextId = R.string.presence_out_of_office;
            } else if ("in-presentation".equalsIgnoreCase(secondaryPresence)) {
                statusTextId = R.string.presence_in_presentation;
            } else if ("urgent-interruptions-only".equalsIgnoreCase(secondaryPresence)) {
                statusTextId = R.string.presence_urgent_interruptions_only;
            }

            // If the status wasn't matched (unknown),
            // leave the existing status describing text in place.
            if (statusTextId != 0) {
                statusText = statusTextId;
            }

        }

        //Clear cache on update
        cachedDrawable = null;
    }

    void setEmail(String email) {
        this.email = email;
    }

    void setSipAddress(String sipAddress) {
        this.sipAddress = sipAddress;
    }

    void setPersonalMessage(String personalMessage) {
        this.personalMessage = personalMessage;
    }

    void setOutOfOfficeMessage(String outOfOfficeMessage) {
        this.outOfOfficeMessage = outOfOfficeMessage;
    }

    public String getDisplayMessage() {
        // The out-of-office text id can only come from the "out-of-office" keyword. In that case
        // the stored message is returned as it is, whereas a null personal message is turned into
        // an empty string.
        if (statusText == R.string.presence_out_of_office) {
            return outOfOfficeMessage;
        } else {
            return personalMessage == null ? "" : personalMessage;
        }
    }

    /**
     * Update the current object with the given contact as source
     *
     * @param contact Source contact to pull data from
     * @return true if updated or not
     */
    public boolean update(Contact contact) {
        // A field the contact does not report keeps its earlier value, so repeated updates merge
        // data rather than replace it.
        boolean updated = false;
        if (contact.hasEmailAddress()) {
            setEmail(contact.getEmail());
            updated = true;
        }
        if (contact.hasSipAddress()) {
            setSipAddress(contact.getSipAddress());
            updated = true;
        }
        // Status is replaced only when the contact is available or carries a secondary presence.
        // Otherwise the earlier icon and text stay.
        if (contact.isAvailable() || contact.hasSecondaryPresence()) {
            setStatus(contact.getAvailability(), contact.getSecondaryPresence());
            updated = true;
        }

        if (contact.hasPersonalMessage()) {
            setPersonalMessage(contact.getPersonalMessage());
            updated = true;
        }
        if (contact.hasOutOfOfficeMessage()) {
            setOutOfOfficeMessage(contact.getOutOfOfficeMessage());
            updated = true;
        }

        // The previous hasData is kept, so an update that changes nothing does not clear data
        // gathered earlier.
        hasData = (hasData || updated);

        return updated;
    }

    public String toString() {
        // Only the email is described, through LauncherLog.describe, and not the raw value.
        return LauncherLog.describe(email);
    }
}
