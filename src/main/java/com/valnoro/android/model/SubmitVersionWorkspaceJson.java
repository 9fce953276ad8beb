package com.valnoro.android.model;

/**
 * Submits a new version of a workspace document.
 */
public class SubmitVersionWorkspaceJson extends SubmitVersionJson {

    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
