/*
 * Describes a new folder by its name and its location. The location may be given as a parent GUID,
 * a room GUID or id, a parent id, or a path. Nothing here enforces which combination is supplied.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class CreateFolderJson extends BaseJson {
    private String name;
    private String parentGuid;
    private String roomGuid;
    private Integer roomId;
    private DeviceType deviceType;
    /**
     * parentId is an Integer that starts null, but setParentId takes an int. Through the setter it
     * can therefore be filled but never cleared back to null.
     */
    private Integer parentId;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    /**
     * deviceType, parentId and path have setters only; no getter reads them back.
     */
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
