/*
 * Adapts a RandomAccessFile to the VFSFileHandle contract, delegating each operation to it. Read
 * reports end of file as 0 instead of -1. Seek turns relative origins into an absolute offset, and
 * flush forces data to the storage device through the file descriptor.
 */
package com.valnoro.android.vfs;

import java.io.IOException;
import java.io.RandomAccessFile;

public class VFSRandomAccessFileHandle implements VFSFileHandle {

	private final RandomAccessFile raf;

	public VFSRandomAccessFileHandle(RandomAccessFile raf) {
		this.raf = raf;
	}

	@Override
	public int read(byte[] buffer, int length) throws IOException {
		int len = raf.read(buffer, 0, length);
		// Callers cannot tell end of file from a zero-length request; both return 0.
		if( len == -1 ) return 0;
		return len;
	}

	@Override
	public int write(byte[] buffer, int length) throws IOException {
		raf.write(buffer, 0, length);
		return length;
	}

	@Override
	public long seek(long offset, VFSSeekOrigin origin) throws IOException {

		// Example: with the pointer at 100, CURRENT with offset -10 gives absolute 90, which is
		// passed to raf.seek and returned.
		switch (origin) {
		case START:
			break;
		case CURRENT:
			offset += raf.getFilePointer();
			break;
		case END:
			offset += raf.length();
			break;
		default:
			throw new IOException("Unsupported seek origin: " + origin);
		}
		raf.seek(offset);
		return offset;
	}

	@Override
	public void close() throws IOException {
		raf.close();
	}

	@Override
	public void flush() throws IOException {
		raf.getFD().sync();
	}

	@Override
	public long length() throws IOException {
		return raf.length();
	}

	@Override
	public void truncate(int i) throws IOException {
		// setLength extends or shrinks the file; shrinking below the pointer moves the pointer to
		// the new end.
		raf.setLength(i);
	}


}
