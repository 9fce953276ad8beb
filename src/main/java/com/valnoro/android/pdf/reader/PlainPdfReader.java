package com.valnoro.android.pdf.reader;

import com.valnoro.android.storage.SecureStorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * PDF文件读取
 */
public class PlainPdfReader implements PDFFileReader  {
    /**
     * The Pdf size.
     */
    private int pdfSize=0;
    /**
     * The Data.
     */
    private byte[] data;

    /**
     * Instantiates a new Plain pdf reader.
     *
     * @param file             the file
     * @param isEncryptedCache pdf是否加密标识
     * @throws IOException the io exception
     */
    public PlainPdfReader(File file, boolean isEncryptedCache) throws IOException {

        InputStream is=SecureStorageUtils.createInputStream(isEncryptedCache, file);

        try {
            data = IOUtils.toByteArray(is);
            pdfSize=data.length;
        } finally {
            is.close();
        }
    }

    @Override
    public int getSize() {
        return pdfSize;
    }

    @Override
    public int readBlock(byte[] buffer, int offset, int len) {
        System.arraycopy(data, offset, buffer, 0, len);
        return len;
    }
}
