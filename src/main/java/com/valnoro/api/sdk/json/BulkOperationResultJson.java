package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.connectors.common.BaseJson;

public class BulkOperationResultJson extends BaseJson {
    private String problematicItems;
    private SuccessLevel success;
    private boolean fullSuccess;

    public String getProblematicItems() {
        return problematicItems;
    }

    public SuccessLevel getSuccess() {
        return success;
    }

    public boolean isFullSuccess() {
        return fullSuccess;
    }
}
