package com.valnoro.android.exceptions;

/**
 * Thrown when ValnoRo Conversion error occurred 
 *
 */
public class ValnoRoConversionErrorException extends Exception {

    /**
     * No constructors are declared, so this exception never carries a message, cause or code.
     */
    private static final long serialVersionUID = 5653299035776891915L;

}
