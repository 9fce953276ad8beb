/*
 * Decrypts a wrapped stream on the fly. Encrypted chunks are read into a fixed buffer and passed
 * through the caller's cipher, and the resulting bytes are served from an output buffer until it
 * runs out. Only update and doFinal are called on the cipher, so it must already be initialised.
 */
package com.valnoro.android.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Decrypting stream used on older platform levels, whose javax.crypto.CipherInputStream drops the
 * final block: it runs the cipher over the whole input and ends with doFinal.
 */
public class CipherInputStream extends FilterInputStream {

    private final Cipher mCipher;
    private final byte[] mInBuffer = new byte[8192];
    private byte[] mOut = new byte[0];
    private int mOutPos;
    private boolean mDone;

    public CipherInputStream(InputStream in, Cipher cipher) {
        super(in);
        mCipher = cipher;
    }

    private boolean fill() throws IOException {
        // This loops because update may return nothing. With a 16-byte block cipher, a 10-byte
        // read leaves no whole block to release, so another read is needed.
        while (mOutPos >= mOut.length) {
            if (mDone) {
                return false;
            }
            int n = in.read(mInBuffer);
            try {
                byte[] out;
                if (n < 0) {
                    // At end of input doFinal runs exactly once, and mDone stops any further
                    // reads. A padding or tag error arrives as an IOException.
                    mDone = true;
                    out = mCipher.doFinal();
                } else {
                    out = mCipher.update(mInBuffer, 0, n);
                }
                mOut = out == null ? new byte[0] : out;
                mOutPos = 0;
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        // Masking to 0–255 keeps a 0xFF byte from being mistaken for end of stream.
        return fill() ? mOut[mOutPos++] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // A read returns at most what is left in the current decrypted buffer, so it may give
        // fewer bytes than were asked for.
        int n = Math.min(len, mOut.length - mOutPos);
        System.arraycopy(mOut, mOutPos, b, off, n);
        mOutPos += n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && fill()) {
            // Skipping decrypts as it goes. The minimum never exceeds the buffer's remaining
            // length, so it fits in an int.
            int step = (int) Math.min(n - skipped, mOut.length - mOutPos);
            mOutPos += step;
            skipped += step;
        }
        return skipped;
    }

    @Override
    public int available() {
        // Only bytes already decrypted are counted, not those still waiting in the wrapped stream.
        return mOut.length - mOutPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
