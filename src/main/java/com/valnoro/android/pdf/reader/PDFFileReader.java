/*
 * Byte source for a PDF: total size plus block reads into a buffer.
 */
package com.valnoro.android.pdf.reader;

public interface PDFFileReader {
     int getSize();
     int readBlock(byte[] buffer, int offset, int length);
}
