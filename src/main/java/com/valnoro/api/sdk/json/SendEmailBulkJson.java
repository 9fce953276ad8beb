/*
 * Request body carrying a list of guids for a bulk email send.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class SendEmailBulkJson extends BaseJson {
    private List<String> guids;

    public void setGuids(List<String> guids) {
        this.guids = guids;
    }
}
