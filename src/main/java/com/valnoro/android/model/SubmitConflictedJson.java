package com.valnoro.android.model;

/**
 * Submits an upload that conflicted with an existing document as a separate document.
 */
public class SubmitConflictedJson extends SubmitJson {

    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
