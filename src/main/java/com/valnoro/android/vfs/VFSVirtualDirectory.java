/*
 * Read-only directory backed by a caller-supplied map from entry names to elements. Lookups strip
 * outer slashes and take the first segment from the map. Any remaining path is resolved
 * recursively inside a nested directory. Creating files is refused, and the timestamp is fixed at
 * construction.
 */
package com.valnoro.android.vfs;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class VFSVirtualDirectory implements VFSDirectory {
	private Map<String, ? extends VFSElement> contents;
	private final long createTime;

	public VFSVirtualDirectory(Map<String, ? extends VFSElement> contents) {
		this.contents = contents;
		createTime = new Date().getTime();
	}

	@Override
	public String[] list() {
		// Presizing lets toArray fill this array instead of allocating another.
		String[] keys = new String[contents.size()];
		return contents.keySet().toArray(keys); 
	}

	@Override
	public VFSElement lookupFile(String path) throws IOException {

		// Example: "/a/b/c/" becomes ["a", "b/c"], and "a" becomes ["a"]; the limit of 2 keeps the
		// rest of the path for the recursive call.
		String[] parts = StringUtils.strip(path,"/").split("/",2);
		VFSElement result = contents.get(parts[0]);

		// A remaining path under a non-directory entry yields null.
		if (parts.length > 1) {
			if (( parts[1] == "") || (!(result instanceof VFSDirectory)))
				result = null;
			else
				result = ((VFSDirectory)result).lookupFile(parts[1]);
		} 
		return result;
	}

	@Override
	public long lastModified() {
		return createTime;
	}

	@Override
	public VFSFileHandle createFile(String path, String mode)
			throws IOException {
		throw new IOException("Create file not implemented");
	}

}
