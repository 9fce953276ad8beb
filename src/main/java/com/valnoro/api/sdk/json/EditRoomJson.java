/*
 * Write-only request to edit a room's name and personal status.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EditRoomJson extends BaseJson {
    /**
     * A Boolean wrapper, so null means unset rather than false.
     */
    private Boolean isPersonal;
    private String name;
    private String shouldUpdatePersonal;

    public void setIsPersonal(Boolean isPersonal) {
        this.isPersonal = isPersonal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShouldUpdatePersonal(String shouldUpdatePersonal) {
        this.shouldUpdatePersonal = shouldUpdatePersonal;
    }
}
