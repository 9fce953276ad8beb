/*
 * Pairs a requester address with the kind of permission request it made; both resolution request
 * classes hold a Set of these as their requesters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.connectors.common.BaseJson;

public class PermissionRequestUserAndTypeJson extends BaseJson {
    private PermissionRequestType requestType;
    /**
     * Kept as given; no format check is made on the address.
     */
    private String requesterAddress;

    public PermissionRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(PermissionRequestType requestType) {
        this.requestType = requestType;
    }

    public String getRequesterAddress() {
        return requesterAddress;
    }

    public void setRequesterAddress(String requesterAddress) {
        this.requesterAddress = requesterAddress;
    }
}
