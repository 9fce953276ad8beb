package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.PersonalRoomJson;

/**
 * Reads the address and name from the cached attribute map.
 */
public class PersonalRoomJsonCached extends PersonalRoomJson {
    public
    @Override
    String getAddress() {
        // Casts without a null check, so a missing value comes back as null.
        return (String) this.getFromMapAndUpdateAttribute();
    }


    public
    @Override
    String getName() {
        return (String) this.getFromMapAndUpdateAttribute();
    }
}
