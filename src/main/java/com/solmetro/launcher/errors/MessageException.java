/*
 * Checked exception that keeps its message in its own field and returns it through
 * getErrorMessage.
 */
package com.solmetro.launcher.errors;

public class MessageException extends Exception {
    
    private final String message;
    
    public MessageException(String message) {
        this.message = message;
    }
    
    public String getErrorMessage() {
        return message;
    }
}
