/*
 * Returns the cached room string, falling back to getRoomUUID() when that value is null.
 */
package com.valnoro.api.sdk.json.cached;

public class TransientFolderJsonCached extends FolderJsonCached {
    @Override
    public String getRoom() {
        String room = (String) getFromMapAndUpdateAttribute();
        return room == null ? getRoomUUID() : room;
    }
}
