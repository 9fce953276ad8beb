/*
 * Contract for an open file: reads and writes at a current position, seeking relative to a
 * VFSSeekOrigin, flushing, length queries and truncation. It is Closeable, so it works with
 * try-with-resources.
 */
package com.valnoro.android.vfs;

import java.io.Closeable;
import java.io.IOException;

public interface VFSFileHandle extends Closeable {

	public int read(byte[] buffer, int length) throws IOException;
	int write(byte[] buffer, int length) throws IOException;
	
	void flush() throws IOException;
	@Override
	void close() throws IOException;

	long seek(long offset, VFSSeekOrigin seekOrigin)  throws IOException; 
	
	public long length() throws IOException;
	public void truncate(int i) throws IOException;

	
}
