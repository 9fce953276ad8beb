/*
 * Common supertype of files and directories, exposing only a modification time.
 */
package com.valnoro.android.vfs;

public interface VFSElement {

	long lastModified();
}
