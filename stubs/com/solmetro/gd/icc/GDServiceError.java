// Stand-in for the container library's GDServiceError (its real code is not part of this app): an error that a
// service answers with, made from a code and message or from a transport failure.
package com.solmetro.gd.icc;

import com.solmetro.gt.icc.IccException;

public class GDServiceError {
    private final GDServiceErrorCode errorCode;
    private final String message;

    public GDServiceError(GDServiceErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public GDServiceError(IccException exception) {
        this(GDServiceErrorCode.GDServicesErrorInvalidParams, exception.getMessage());
    }

    public GDServiceErrorCode getErrorCode() { return errorCode; }

    public int getCustomErrorCode() { return 0; }

    public String getMessage() { return message; }

    public Object getDetails() { return null; }
}
