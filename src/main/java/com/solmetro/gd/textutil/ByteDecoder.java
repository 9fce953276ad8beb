/*
 * Decodes a whole byte array as ASCII text, rejecting a null array before decoding.
 */
package com.solmetro.gd.textutil;

import com.solmetro.gd.jtm.TextCharsets;

public final class ByteDecoder {
    
    private static String decodeRange(byte[] byteArray, int length) {
        ArgumentChecks.checkNotNull(byteArray, "Input");
        // Reads bytes 0 to length-1 with the shared ASCII charset.
        return new String(byteArray, 0, length, TextCharsets.asciiCharset);
    }
    
    public static String decode(byte[] byteArray) {
        ArgumentChecks.checkNotNull(byteArray, "Input");
        return decodeRange(byteArray, byteArray.length);
    }
}
