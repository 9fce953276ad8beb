/*
 * Read-only holder of a single ConversionModuleStatus, exposed as pdfStatus.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ConversionModuleStatus;
import com.valnoro.connectors.common.BaseJson;

public class UnuathDocumentConversionStatusJson extends BaseJson {
    private ConversionModuleStatus pdfStatus;

    public ConversionModuleStatus getPdfStatus() {
        return pdfStatus;
    }
}
