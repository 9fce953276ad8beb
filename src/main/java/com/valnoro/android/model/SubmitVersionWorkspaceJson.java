package com.valnoro.android.model;

/**
 * Submits a new version of a workspace document.
 */
public class SubmitVersionWorkspaceJson extends SubmitVersionJson {

    private Integer roomId;

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
