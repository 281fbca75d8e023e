/*
 * Working replacement for the maker's platform class com.nornezo.platform.file.WasuFileManagerImpl
 * (no registry serves it): creates folders.
 */
package com.nornezo.platform.file;

import java.io.File;

public class WasuFileManagerImpl {

	/** Creates dirName (and any missing parents) under parentPath; true when it exists afterwards. */
	public boolean createDirectory(String dirName, String parentPath) {
		File dir = new File(parentPath, dirName);
		return dir.isDirectory() || dir.mkdirs();
	}
}
