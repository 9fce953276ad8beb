/*
 * Holds an error code and message from a server error body; the private constructor leaves Create
 * as the only way to build one, and toString joins both with a space, e.g. 404 and "Not found"
 * give "404 Not found".
 */
package com.solmetro.launcher.models;

/**
 * Error reported by a launcher server in the body {"error": {...}}.
 */
public class APIError {
    private final int errorCode;
    private final String message;

    private APIError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public static APIError Create(int errorCode, String message) {
        return new APIError(errorCode, message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorCode + " " + message;
    }
}
