/*
 * Builds, once when the class loads, a read-only lookup from lowercase file extensions to document
 * kinds, grouping PDF, office, image and text formats.
 */
package com.valnoro.api.sdk;

import com.valnoro.api.sdk.common.DocumentType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Consts {
    /**
     * Lowercase file extension to document type.
     */
    public static final Map<String, DocumentType> documentTypeMap;

    static {
        Map<String, DocumentType> map = new HashMap<String, DocumentType>();
        map.put("pdf", DocumentType.PDF);
        // Each loop assigns every extension in its array the same type.
        for (String ext : new String[]{"doc", "docx", "docm", "dot", "dotx", "rtf", "odt"}) map.put(ext, DocumentType.WORD);
        for (String ext : new String[]{"xls", "xlsx", "xlsm", "xlt", "xltx", "csv", "ods"}) map.put(ext, DocumentType.EXCEL);
        for (String ext : new String[]{"ppt", "pptx", "pptm", "pps", "ppsx", "pot", "potx", "odp"}) map.put(ext, DocumentType.POWERPOINT);
        for (String ext : new String[]{"jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff"}) map.put(ext, DocumentType.IMAGE);
        map.put("txt", DocumentType.TEXT);
        // The unmodifiable wrapper makes put or remove on the public map throw. Lookups are
        // case-sensitive, so "PDF" returns null while "pdf" returns PDF.
        documentTypeMap = Collections.unmodifiableMap(map);
    }
}
