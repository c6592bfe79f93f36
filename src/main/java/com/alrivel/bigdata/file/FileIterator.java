/*
 * Walks a directory tree depth-first, starting from the root that a FileProcessor supplies, and
 * hands each readable non-directory to that processor. The filename filter is applied to the names
 * listed in each directory, and the default filter accepts every name. Unreadable entries are
 * skipped without notice, along with everything beneath an unreadable directory.
 */
package com.alrivel.bigdata.file;

import java.io.File;
import java.io.FilenameFilter;

public class FileIterator {
	private FilenameFilter nameFilter = MockFilenameFilter.INSTANCE();

	private FileProcessor fileProcessor;

	public FileIterator(FileProcessor fileProcessor) {
		this.fileProcessor = fileProcessor;
	}

	public FileIterator(FilenameFilter nameFilter, FileProcessor fileProcessor) {
		this.nameFilter = nameFilter;
		this.fileProcessor = fileProcessor;
	}

	public void process() {
		File rootDir = this.fileProcessor.getRootDir();
		this.processFile(rootDir);
	}

	private void processFile(File file) {
		if (file.canRead()) {
			if (file.isDirectory()) {
				// The filter only sees names listed inside directories, so the root itself is
				// never filtered, and a root that is a file goes straight to the processor.
				String[] children = file.list(this.nameFilter);
				for (String child : children) {
					this.processFile(new File(file, child));
				}
				return;
			}
			this.processRealFile(file);
		}
	}

	private void processRealFile(File file) {
		this.fileProcessor.process(file);
	}

	public static class MockFilenameFilter implements FilenameFilter {
		private MockFilenameFilter() {

		}

		public static FilenameFilter INSTANCE() {
			return MockFilenameFilter.instance;
		}

		public boolean accept(File dir, String name) {
			return true;
		}

		private static FilenameFilter instance = new MockFilenameFilter();
	}
}
