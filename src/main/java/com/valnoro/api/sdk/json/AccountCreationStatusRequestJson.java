/*
 * Carries a single guid for a user name and password account creation, set through its only
 * setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AccountCreationStatusRequestJson extends BaseJson {
    private String usernamePasswordAccountCreationGuid;

    public void setUsernamePasswordAccountCreationGuid(String usernamePasswordAccountCreationGuid) {
        this.usernamePasswordAccountCreationGuid = usernamePasswordAccountCreationGuid;
    }
}
