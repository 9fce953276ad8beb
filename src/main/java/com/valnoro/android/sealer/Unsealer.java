/*
 * Locates and decrypts the content of a sealed document held in a RandomAccessFile. readHeader
 * checks the magic bytes and loads the length-prefixed properties block, and extractToc and
 * extractDocumentInfo each call it to read different properties. getInputStream finds the content
 * offset the same way and builds an AES cipher from the content key. It then wraps a
 * position-tracking stream over the file in a CipherInputStream and skips the requested number of
 * plain bytes before returning it.
 */
package com.valnoro.android.sealer;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads sealed documents. Layout: the 8 bytes "VNSEAL1\n", a big-endian int N, N bytes of
 * UTF-8 "key=value" lines (documentId, blockCipherMode, contentSize = plain length), then the
 * content encrypted with AES/mode/PKCS5Padding under the first 16 bytes of the license's content
 * key (CBC takes the next 16 bytes as IV).
 */
public class Unsealer {

    public static final byte[] MAGIC = "VNSEAL1\n".getBytes(StandardCharsets.US_ASCII);

    public static class ContentDescriptor {
        private final long offset;
        private final int size;

        ContentDescriptor(long offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        public long getOffset() {
            return offset;
        }

        /**
         * Length of the plain content.
         */
        public int getSize() {
            return size;
        }
    }

    public static class Toc {
        private final ContentDescriptor contentDescriptor;

        Toc(ContentDescriptor contentDescriptor) {
            this.contentDescriptor = contentDescriptor;
        }

        public ContentDescriptor getContentDescriptor() {
            return contentDescriptor;
        }
    }

    private Properties readHeader(RandomAccessFile file) throws IOException {
        // Always starts from byte 0, so the header can be read again wherever an earlier call left
        // the file pointer.
        file.seek(0);
        byte[] magic = new byte[MAGIC.length];
        file.readFully(magic);
        if (!Arrays.equals(magic, MAGIC)) {
            throw new IOException("Not a sealed document");
        }
        int length = file.readInt();
        // A negative length, or one longer than the whole file, cannot belong to a readable header
        // and is rejected before the buffer is allocated.
        if (length < 0 || length > file.length()) {
            throw new IOException("Bad sealed document header");
        }
        byte[] header = new byte[length];
        file.readFully(header);
        Properties properties = new Properties();
        properties.load(new StringReader(new String(header, StandardCharsets.UTF_8)));
        return properties;
    }

    public Toc extractToc(RandomAccessFile file) throws IOException {
        Properties header = readHeader(file);
        try {
            // The content starts right after the header, where readHeader left the pointer; with a
            // 60-byte header block that is 8 + 4 + 60 = 72. A missing contentSize parses as "" and
            // becomes an IOException.
            return new Toc(new ContentDescriptor(file.getFilePointer(), Integer.parseInt(header.getProperty("contentSize", ""))));
        } catch (NumberFormatException e) {
            throw new IOException("Bad content size", e);
        }
    }

    public DocumentInfo extractDocumentInfo(RandomAccessFile file) throws IOException {
        Properties header = readHeader(file);
        return new DocumentInfo(header.getProperty("documentId"), header.getProperty("blockCipherMode", ""));
    }

    /**
     * The plain content from position skip on, decrypted with the content key.
     */
    public InputStream getInputStream(final RandomAccessFile file, byte[] key, long skip, String blockCipherMode)
            throws IOException, GeneralSecurityException {
        final long start = extractToc(file).getContentDescriptor().getOffset();
        Cipher cipher = Cipher.getInstance("AES/" + blockCipherMode + "/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOfRange(key, 0, 16), "AES");
        // ECB takes no IV; any other mode uses bytes 16 to 31 of the key as the IV.
        if ("ECB".equalsIgnoreCase(blockCipherMode)) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(Arrays.copyOfRange(key, 16, 32)));
        }
        InputStream raw = new InputStream() {
            // The stream keeps its own position and seeks before every read, so anything else that
            // moves the file pointer does not change what it reads next.
            private long position = start;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                file.seek(position);
                int n = file.read(b, off, len);
                if (n > 0) {
                    position += n;
                }
                return n;
            }
        };
        InputStream in = new CipherInputStream(raw, cipher);
        // Skipping runs on the decrypted stream, so the count is in plain bytes. When skip() makes
        // no progress, one byte is read instead, and reaching the end stops the loop early;
        // skipping 5000 on 3000 plain bytes leaves the stream at its end.
        long left = skip;
        while (left > 0) {
            long n = in.skip(left);
            if (n <= 0) {
                if (in.read() < 0) {
                    break;
                }
                n = 1;
            }
            left -= n;
        }
        return in;
    }
}
