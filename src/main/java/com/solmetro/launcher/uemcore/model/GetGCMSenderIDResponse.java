package com.solmetro.launcher.uemcore.model;

/**
 * The app store's answer naming the push sender id.
 */
public class GetGCMSenderIDResponse {
    private final String senderId;

    public GetGCMSenderIDResponse(String senderId) {
        this.senderId = senderId;
    }

    public String getGCMSenderID() {
        return senderId;
    }
}
