/*
 * Collects appended byte chunks into one growable buffer; n counts the valid bytes, and
 * toByteArray returns a copy of exactly those bytes.
 */
package com.solmetro.gt.util;

public final class ByteArrayAccumulator
{
    private byte[] buf = new byte[1024];
    private int n = 0;

    private void grow(int capacity)
    {
        // Doubles, or jumps straight to the needed size. With 1024 bytes and n=1000, appending 100
        // needs 1100, so the buffer grows to 2048; appending 5000 instead needs 6000, so it grows
        // to 6000.
        byte[] newBuf = new byte[Math.max(buf.length << 1, capacity)];
        System.arraycopy(buf, 0, newBuf, 0, n);
        buf = newBuf;
    }

    public final void append(byte[] buffer, int len)
    {
        // A null buffer is ignored; len must lie in 0..buffer.length, and bytes are always copied
        // from index 0.
        if (buffer == null) {
            return;
        }
        if (buffer.length < 0 || len < 0 || 0 + len < 0 || 0 + len > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }
        int capacity = n + len;
        if (capacity > buf.length) {
            grow(capacity);
        }
        System.arraycopy(buffer, 0, buf, n, len);
        n = capacity;
    }

    public final byte[] toByteArray()
    {
        byte[] result = new byte[n];
        if (n > 0) {
            System.arraycopy(buf, 0, result, 0, n);
        }
        return result;
    }
}
