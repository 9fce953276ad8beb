/*
 * Pairs a ResultCode with a download manager id, so a background download task can return both;
 * failures carry -1.
 */
package com.valnoro.android.async;

import com.valnoro.android.common.ResultCode;

public class IdAndResultCode {
    public ResultCode resultCode;
    public long downloadId;

    public IdAndResultCode(ResultCode resultCode, long downloadId) {
        this.resultCode = resultCode;
        this.downloadId = downloadId;
    }
}
