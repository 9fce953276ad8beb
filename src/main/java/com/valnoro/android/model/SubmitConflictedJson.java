package com.valnoro.android.model;

/**
 * Submits an upload that conflicted with an existing document as a separate document.
 */
public class SubmitConflictedJson extends SubmitJson {

    private Integer roomId;

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
