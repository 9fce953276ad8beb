/*
 * Contract for a file: open it in a mode to get a handle, query its size and read-only status, or
 * delete it.
 */
package com.valnoro.android.vfs;

import java.io.IOException;

public interface VFSFile extends VFSElement {

	public VFSFileHandle open(String mode) throws IOException;
	
	public boolean isReadOnly();

	public boolean delete();

	public long length();


	
}
