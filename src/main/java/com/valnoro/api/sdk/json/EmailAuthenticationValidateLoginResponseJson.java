/*
 * Holds the code returned by a validated email login; it is read-only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EmailAuthenticationValidateLoginResponseJson extends BaseJson {
    private String code;

    public String getCode() {
        return code;
    }
}
