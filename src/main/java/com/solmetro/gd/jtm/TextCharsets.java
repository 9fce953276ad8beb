/*
 * Holds three shared Charset constants (UTF-8, US-ASCII and ISO-8859-1), each looked up by its
 * standard name once, when the class loads.
 */
package com.solmetro.gd.jtm;

import java.nio.charset.Charset;

public final class TextCharsets {

    public static final Charset utf8Charset;
    public static final Charset asciiCharset;
    public static final Charset latin1Charset;
    
    static {
        utf8Charset = Charset.forName("UTF-8");
        asciiCharset = Charset.forName("US-ASCII");
        latin1Charset = Charset.forName("ISO-8859-1");
    }
}
