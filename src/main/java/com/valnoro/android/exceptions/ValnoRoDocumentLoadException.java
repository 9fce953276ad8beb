/*
 * Exception with one fixed detail message that also carries a ResultCode, so a catcher can tell
 * through getResultCode why a document load failed.
 */
package com.valnoro.android.exceptions;

import com.valnoro.android.common.ResultCode;

public class ValnoRoDocumentLoadException extends Exception {


    private static final long serialVersionUID = -1086110009832926683L;
    private ResultCode mResultCode = null;
    
    /**
     * @return the mResultCode
     */
    public ResultCode getResultCode() {
        return mResultCode;
    }

    public ValnoRoDocumentLoadException(ResultCode resultCode) {
        // Every instance gets this same message; only the result code differs.
        super("An error occured while loaging document.");  
        this.mResultCode = resultCode;
    }
    
}
