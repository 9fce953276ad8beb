package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Whether the user already has a user name and password account.
 */
public class AccountCreationStatusResponseJson extends BaseJson {
    private Boolean userPasswordRegisteredAccount;

    public Boolean getUserPasswordRegisteredAccount() {
        return userPasswordRegisteredAccount;
    }

    public void setUserPasswordRegisteredAccount(Boolean userPasswordRegisteredAccount) {
        this.userPasswordRegisteredAccount = userPasswordRegisteredAccount;
    }
}
