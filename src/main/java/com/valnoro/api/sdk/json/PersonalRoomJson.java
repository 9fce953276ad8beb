/*
 * Exposes a personal room's address and name through getters only; nothing here assigns them.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class PersonalRoomJson extends BaseJson {
    private String address;
    private String name;

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
