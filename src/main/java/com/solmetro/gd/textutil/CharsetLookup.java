/*
 * Looks up a charset by name, returning null instead of throwing when the charset is unsupported.
 */
package com.solmetro.gd.textutil;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public final class CharsetLookup {
    
    
    public static Charset forName( final String charsetName  ){
        try {
            return Charset.forName(charsetName);
        } catch (UnsupportedCharsetException e) {
            return null;
        }
    }
}
