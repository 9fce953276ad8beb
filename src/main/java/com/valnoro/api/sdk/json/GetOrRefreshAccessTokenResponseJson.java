/*
 * Read-only token response holding the access token, the refresh token and expires_in, a boxed
 * Long that is null if never set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetOrRefreshAccessTokenResponseJson extends BaseJson {
    private String access_token;
    private Long expires_in;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public Long getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
