/*
 * Request body holding the text of a support email, set through setEmailBody.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SendSupportEmailJson extends BaseJson {
    private String emailBody;

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }
}
