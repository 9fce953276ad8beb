/*
 * Classifies MIME types into MimeGroup values and looks up a file's MIME type by its extension.
 * getMimeGroup lowercases the type and runs ordered checks, exact names and prefixes first and
 * then substrings, returning the first group that matches, so the order decides overlapping cases.
 * getMimeTypeFromFileName asks the platform MimeTypeMap and falls back to the KNOWN_TYPES table,
 * which the static block fills once.
 */
package com.valnoro.mime;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sorts MIME types into the groups the viewers and icons work with.
 */
public class MimeMapper {

    /** Types of the common extensions, for platforms whose type map lacks them. */
    private static final Map<String, String> KNOWN_TYPES = new HashMap<>();

    static {
        // Entries alternate extension and type, and the loop reads them in pairs, so the array
        // must keep an even length or the last read runs past its end.
        String[] pairs = {"pdf", "application/pdf", "doc", "application/msword",
                "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xls", "application/vnd.ms-excel", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ppt", "application/vnd.ms-powerpoint", "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "odt", "application/vnd.oasis.opendocument.text", "ods", "application/vnd.oasis.opendocument.spreadsheet",
                "odp", "application/vnd.oasis.opendocument.presentation", "rtf", "application/rtf", "txt", "text/plain",
                "csv", "text/csv", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "mp4", "video/mp4", "m4v", "video/x-m4v", "mov", "video/quicktime", "mp3", "audio/mpeg",
                "m4a", "audio/mp4", "wav", "audio/x-wav", "zip", "application/zip"};
        for (int i = 0; i < pairs.length; i += 2) {
            KNOWN_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    public static MimeGroup getMimeGroup(String mimeType) {
        // A null or empty type gives DEFAULT rather than failing.
        if (mimeType == null || mimeType.isEmpty()) {
            return MimeGroup.DEFAULT;
        }
        // Locale.US keeps the lowering independent of the device language, so "Application/PDF"
        // matches as PDF.
        String type = mimeType.toLowerCase(Locale.US);
        if (type.equals("application/pdf")) {
            return MimeGroup.PDF;
        }
        if (type.startsWith("image/")) {
            return MimeGroup.IMAGE;
        }
        if (type.startsWith("video/")) {
            return MimeGroup.VIDEO;
        }
        if (type.startsWith("audio/")) {
            return MimeGroup.AUDIO;
        }
        // Checked before the text/ prefix, so text/csv is a SPREADSHEET, not TEXT; the OpenXML
        // sheet type matches through "spreadsheet".
        if (type.contains("spreadsheet") || type.contains("excel") || type.equals("text/csv")) {
            return MimeGroup.SPREADSHEET;
        }
        if (type.contains("presentation") || type.contains("powerpoint")) {
            return MimeGroup.PRESENTATION;
        }
        // Types with rtf and opendocument.text land here before the text/ check, so text/rtf is a
        // DOCUMENT.
        if (type.contains("wordprocessing") || type.contains("msword") || type.contains("opendocument.text")
                || type.equals("application/rtf") || type.equals("text/rtf")) {
            return MimeGroup.DOCUMENT;
        }
        if (type.startsWith("text/")) {
            return MimeGroup.TEXT;
        }
        // Substring tests, so application/zip and application/x-tar match, as does any remaining
        // type containing "tar" anywhere.
        if (type.contains("zip") || type.contains("compressed") || type.contains("tar")) {
            return MimeGroup.ARCHIVE;
        }
        return MimeGroup.DEFAULT;
    }

    /**
     * The MIME type for the file name's extension; null when unknown.
     */
    public static String getMimeTypeFromFileName(String fileName) {
        // A name with no dot has no extension and gives null.
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return null;
        }
        // Only the part after the last dot counts, lowercased, so "report.final.PDF" looks up
        // "pdf".
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The platform's answer wins; the table is used only when the platform returns null.
        return type != null ? type : KNOWN_TYPES.get(extension);
    }
}
