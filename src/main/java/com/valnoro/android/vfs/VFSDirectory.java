/*
 * Contract for a directory: list entry names, resolve a path to an element, and create a file,
 * getting back an open handle.
 */
package com.valnoro.android.vfs;

import java.io.IOException;

public interface VFSDirectory extends VFSElement {
	
	public String[] list() throws IOException;
	public VFSElement lookupFile(String path) throws IOException;
	public VFSFileHandle createFile(String path, String mode) throws IOException;
}
