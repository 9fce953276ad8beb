/*
 * Holds the fields for authenticating a device operation: the auth scheme, the operation, an email
 * and a language code. All four are plain strings, with no validation and no getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DeviceOperationAuthJson extends BaseJson {
    private String authScheme;
    private String deviceOperation;
    private String email;
    private String languageCode;

    public void setAuthScheme(String authScheme) {
        this.authScheme = authScheme;
    }

    public void setDeviceOperation(String deviceOperation) {
        this.deviceOperation = deviceOperation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
