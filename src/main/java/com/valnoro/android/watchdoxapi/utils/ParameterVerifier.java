/*
 * Argument checks that throw IllegalArgumentException carrying the caller's message when a
 * condition fails; all three public checks funnel into verify.
 */
package com.valnoro.android.watchdoxapi.utils;

import android.text.TextUtils;

public class ParameterVerifier {

    private static final String DEFAULT_MESSAGE = "Received an invalid parameter";

    public static void verifyNotNull(Object param, String message){
        verify(param != null, message);
    }

    public static void verifyNonEmptyString(String param, String message){
        verify(!TextUtils.isEmpty(param), message);
    }

    public static void verifyBooleanTrue(boolean param, String message){
        verify(param, message);
    }

    private static void verify(boolean isParamValid, String message){
        // A message made only of digits, or an empty one, is replaced with the default text before
        // any exception is thrown.
        if(TextUtils.isDigitsOnly(message)){
            message = DEFAULT_MESSAGE;
        }
        if(!isParamValid)
            throw new IllegalArgumentException(message);
    }
}
