/*
 * Carries a single goodToken string, set through its only setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateValnoroTokenFromGoodTokenRequestJson extends BaseJson {
    private String goodToken;

    public void setGoodToken(String goodToken) {
        this.goodToken = goodToken;
    }
}
