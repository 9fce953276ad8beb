/*
 * Write-only request carrying a PIN code together with the email, client id, device id and
 * redirect URI needed to validate an email login.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EmailAuthenticationValidateLoginJson extends BaseJson {
    private String clientId;
    private String deviceId;
    private String email;
    /**
     * Kept as a String, so leading zeros in a PIN such as 0042 survive.
     */
    private String pinCode;
    private String redirectUri;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
