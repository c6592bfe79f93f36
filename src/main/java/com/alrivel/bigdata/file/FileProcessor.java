/*
 * Callback pair for FileIterator: it supplies the walk's root and receives each file found.
 */
package com.alrivel.bigdata.file;

import java.io.File;

public interface FileProcessor {
	public void process(File file);

	public File getRootDir();
}
