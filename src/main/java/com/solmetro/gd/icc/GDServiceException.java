/*
 * Checked exception that carries an error code alongside its message and can only be created from
 * its own package.
 */
package com.solmetro.gd.icc;

/**
 * Exception class for GDServiceClient
 */
public final class GDServiceException extends Exception {

    /** Error code */
    private final GDServiceErrorCode errorCode;

    /*package*/ GDServiceException(GDServiceErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final GDServiceErrorCode errorCode() {
        return errorCode;
    }
}
