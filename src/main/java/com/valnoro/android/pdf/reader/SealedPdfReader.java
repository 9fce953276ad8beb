/*
 * Decrypts a sealed file into memory at construction, then serves all reads from that array. Two
 * handles on the same file go to Unsealer: one gives the table of contents, which supplies the
 * plain size and the decrypting stream, and the other gives document info, which supplies the
 * block cipher mode.
 */
package com.valnoro.android.pdf.reader;

import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.sealer.Unsealer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class SealedPdfReader implements PDFFileReader {

    private final int pdfSize;
    private byte[] data;

    public SealedPdfReader(File file, byte[] key) throws IOException {

        RandomAccessFile tocFile = new RandomAccessFile(file, "r");
        RandomAccessFile infoFile = new RandomAccessFile(file, "r");
        try {
        pdfSize = new Unsealer().extractToc(tocFile).getContentDescriptor().getSize();
        data = new byte[pdfSize];

        String blockCipherMode = new Unsealer().extractDocumentInfo(infoFile).getBlockCipherMode();
        if (TextUtils.isEmpty(blockCipherMode)) {
            blockCipherMode = "ECB";
        }

        // Reads in chunks of up to 4096 bytes.
        int bufferSize = 4096;
            final InputStream inputStream = new Unsealer().getInputStream(tocFile, key, 0, blockCipherMode);
            // never ask for more than the space left in data
            int len = inputStream.read(data, 0, Math.min(bufferSize, data.length));
            int dataSize = 0;
            // With pdfSize 10000, reads of 4096, 4096 and 1808 fill data; the next call asks for 0
            // bytes, gets 0 and ends the loop.
            while (len > 0) {
                dataSize += len;
                len = inputStream.read(data, dataSize, Math.min(bufferSize, data.length - dataSize));
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            throw new IOException(e);
        } finally {
            tocFile.close();
            infoFile.close();
        }
    }

    @Override
    public int getSize() {
        return pdfSize;
    }

    @Override
    public int readBlock(byte[] buffer, int offset, int len) {
        int i;
        for (i = 0; i < len; i++) {
            // Copies from offset into buffer index 0 and stops at the end of data, so the return
            // is the count copied: offset 9990, len 100 on 10000 bytes gives 10.
            if (offset + i < data.length) {
                buffer[i] = data[i + offset];
            } else {
                break;
            }
        }
        return i;
    }
}
