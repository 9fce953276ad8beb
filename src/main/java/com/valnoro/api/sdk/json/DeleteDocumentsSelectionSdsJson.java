/*
 * Names a set of documents by GUID, together with a device type and a permanent flag, all written
 * through setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class DeleteDocumentsSelectionSdsJson extends BaseJson {
    private DeviceType deviceType;
    private Set<String> documentGuids;
    /**
     * This is a primitive boolean, so it reads false unless setIsPermanent(true) is called.
     */
    private boolean isPermanent;

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public void setIsPermanent(boolean isPermanent) {
        this.isPermanent = isPermanent;
    }
}
