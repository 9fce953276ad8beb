/*
 * Keeps file contents in a fixed-capacity direct ByteBuffer. The buffer's position serves as the
 * file pointer, and a separate logical length records the highest byte written. Reads are clipped
 * to that length and writes extend it. truncate only changes the length value. getBytes and copy
 * snapshot the first length bytes.
 */
package com.valnoro.android.vfs;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VFSInMemoryFileHandle implements VFSFileHandle {

	private ByteBuffer buffer;
	/**
	 * Logical end of data; at most the buffer capacity and independent of the buffer's limit.
	 */
	private int length;
	
	
	@Override
	public void flush() throws IOException {
		//no op
	}

	public VFSInMemoryFileHandle(int size) {
		buffer = ByteBuffer.allocateDirect(size);
	}

	
	VFSInMemoryFileHandle(int size, byte[] bytes) {
		this(size);
		// bytes must fit within size or put throws BufferOverflowException; rewinding afterwards
		// makes reads start at offset 0.
		buffer.put(bytes);
		((Buffer) buffer).position(0);
		this.length = bytes.length;
	}
	
	byte[] getBytes() {
		byte[] bytes = new byte[length];
		// Position is saved and restored so taking a snapshot does not move the file pointer.
		int position = buffer.position();
		((Buffer) buffer).position(0);
		
		buffer.get(bytes);
		
		((Buffer) buffer).position(position);
		return bytes;
	}
	
	
	@Override
	public int read(byte[] buffer, int length) throws IOException {
		// Example: position 8, length 10 and a request of 5 is clipped to 2; a position past
		// length clips to 0.
		if (this.buffer.position() + length > this.length)
			length =  Math.max(0, this.length - this.buffer.position());
		
		this.buffer.get(buffer, 0, length);
		
		return length;
	}


	@Override
	public int write(byte[] buffer, int length) throws IOException {
		// The buffer never grows, so writing past capacity throws BufferOverflowException.
		this.buffer.put(buffer, 0, length);
		int position = this.buffer.position();
		// Overwriting bytes inside the current data leaves length unchanged.
		if (position > this.length )
			this.length = position;
		return length;
	}

	@Override
	public void close() throws IOException {
		//TODO: Consider releasing the memory on last used direct buffer if 
		//several are in use.
		buffer = null;
	}

	@Override
	public long seek(long offset, VFSSeekOrigin origin) throws IOException {
		// The position is cast to int, and ByteBuffer rejects positions outside 0..limit with
		// IllegalArgumentException.
		switch (origin) {
		case START:
			((Buffer) buffer).position((int) offset);
		break;
		case CURRENT:
			((Buffer) buffer).position((int) (buffer.position()+offset));
		break;
		case END:
			((Buffer) buffer).position((int) (length+offset));
		break;
		default:
		break;
		}
		return buffer.position();
	}

	@Override
	public long length() throws IOException {
		return (long)length;
	}

	@Override
	public void truncate(int length) throws IOException {
		this.length = length;
	}

	public VFSInMemoryFileHandle copy() {
		// The copy gets its own buffer of the same capacity, with its pointer back at 0.
		return new VFSInMemoryFileHandle(buffer.capacity(), getBytes());
	}


}
