/*
 * Holds one contact's presence as immutable fields, filled either from a JSON object by the
 * package-private constructor, which Presence uses, or from app-supplied values by createContact.
 * The has-checks differ on purpose: email and secondary presence count as present only when
 * non-empty, while sip address, personal message and out-of-office message count whenever they are
 * non-null.
 */
package com.solmetro.launcher.models;

import org.json.JSONObject;

/**
 * One contact's presence as the presence server reports it, or as the hosting app sets it.
 */
public class Contact {
    private final String email;
    private final String sipAddress;
    private final int availability;
    private final String secondaryPresence;
    private final String personalMessage;
    private final String outOfOfficeMessage;
    private final String error;

    private Contact(String email, String sipAddress, int availability, String secondaryPresence,
                    String personalMessage, String outOfOfficeMessage, String error) {
        this.email = email;
        this.sipAddress = sipAddress;
        this.availability = availability;
        this.secondaryPresence = secondaryPresence;
        this.personalMessage = personalMessage;
        this.outOfOfficeMessage = outOfOfficeMessage;
        this.error = error;
    }

    /**
     * Reads {"email", "sip", "presence", "secondaryPresence", "personalMessage", "outOfOfficeMessage", "error"}.
     */
    Contact(JSONObject json) {
        // Missing keys give null strings and presence 0, so a contact without "presence" reads as
        // not available.
        this(json.optString("email", null), json.optString("sip", null), json.optInt("presence", 0),
                json.optString("secondaryPresence", null), json.optString("personalMessage", null),
                json.optString("outOfOfficeMessage", null), json.optString("error", null));
    }

    /**
     * The status text becomes the personal message; member id, name and avatar are not shown.
     */
    public static Contact createContact(String email, String memberUuid, int presenceState, String status,
                                        String name, String avatarUri) {
        // Only email, presence and status are kept; sip address, secondary presence, out-of-office
        // message and error stay null, so isNullError is true for such a contact.
        return new Contact(email, null, presenceState, null, status, null, null);
    }

    public boolean hasEmailAddress() {
        // An empty email string counts as no email, unlike hasSipAddress, which accepts any
        // non-null value.
        return email != null && !email.isEmpty();
    }

    public String getEmail() {
        return email;
    }

    public boolean hasSipAddress() {
        return sipAddress != null;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public boolean isAvailable() {
        // Any positive availability counts as available; 0 and negative values do not.
        return availability > 0;
    }

    public int getAvailability() {
        return availability;
    }

    public boolean hasSecondaryPresence() {
        return secondaryPresence != null && !secondaryPresence.isEmpty();
    }

    public String getSecondaryPresence() {
        return secondaryPresence;
    }

    public boolean hasPersonalMessage() {
        return personalMessage != null;
    }

    public String getPersonalMessage() {
        return personalMessage;
    }

    public boolean hasOutOfOfficeMessage() {
        return outOfOfficeMessage != null;
    }

    public String getOutOfOfficeMessage() {
        return outOfOfficeMessage;
    }

    public boolean isNullError() {
        return error == null;
    }
}
