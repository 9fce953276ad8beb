/*
 * Reports a bulk operation's outcome: a success level, a full-success flag and the problematic
 * items, each as ItemErrorInfoJson. The two success fields are separate, and nothing here keeps
 * them in step.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class BulkOperationResultJson extends BaseJson {
    private List<ItemErrorInfoJson> problematicItems;
    private SuccessLevel success;
    private boolean fullSuccess;

    public List<ItemErrorInfoJson> getProblematicItems() {
        return problematicItems;
    }

    public SuccessLevel getSuccess() {
        return success;
    }

    public boolean isFullSuccess() {
        return fullSuccess;
    }
}
