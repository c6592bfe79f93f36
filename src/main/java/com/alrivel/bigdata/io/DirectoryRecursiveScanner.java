/*
 * Scans a directory tree depth-first and reports each entry through overridable hooks for readable
 * and unreadable files and directories. Subclasses override the hooks they need, and the static
 * helpers build anonymous subclasses that collect names matching a regex at one depth. Depth is 0
 * for the root's direct children, and a maximum depth of -1 means no limit. The filter, which
 * skips hidden names by default, decides which entries are listed at all, including which
 * directories are descended into.
 */
package com.alrivel.bigdata.io;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DirectoryRecursiveScanner {
	File inputRoot = null;

	FileFilter fileFilter = null;

	public static List<File> findFileInLevel(String folder, final int level,
			final String fileNameRegex) throws IOException {
		final List<File> fs = new ArrayList<File>();
		DirectoryRecursiveScanner drs = new DirectoryRecursiveScanner(folder) {
			@Override
			protected void meetFile(File f, int currentDepth) {
				// String.matches requires the whole name to match. With level 2, only entries
				// directly inside the root's subdirectories (depth 1) are kept, and scan(level)
				// goes no deeper than that.
				if (f.getName().matches(fileNameRegex)
						&& currentDepth == level - 1) {
					fs.add(f);
				}
			}
		};
		drs.scan(level);
		return fs;
	}

	public static List<File> findChildrenInLevel(String folder,
			final int level, final String fileNameRegex, final boolean includDir)
			throws IOException {
		final List<File> fs = new ArrayList<File>();
		DirectoryRecursiveScanner drs = new DirectoryRecursiveScanner(folder) {
			@Override
			protected void meetFile(File f, int currentDepth) {
				if (f.getName().matches(fileNameRegex)
						&& currentDepth == level - 1) {
					fs.add(f);
				}
			}

			@Override
			protected void meetDirectory(File f, int currentDepth) {
				// Directories are collected only when includDir is set, using the same name and
				// depth test as files.
				if (!includDir) {
					return;
				}
				if (f.getName().matches(fileNameRegex)
						&& currentDepth == level - 1) {
					fs.add(f);
				}
			}
		};
		drs.scan(level);
		return fs;
	}

	public DirectoryRecursiveScanner(String inputDirectory) throws IOException {
		this.inputRoot = new File(inputDirectory);
		// Construction fails with IOException unless the path is a readable directory.
		if (this.inputRoot.isDirectory() && this.inputRoot.canRead()) {
			this.fileFilter = new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					if (pathname.getName().startsWith(".")) {
						return false;
					}
					return true;
				}
			};
		} else {
			throw new IOException("Problem reading the directory:"
					+ inputDirectory);
		}
	}

	/**
	 * 遍历、扫描指定目录下的文件夹、文件
	 * 
	 * @param maxdepth
	 */
	public void scan(int maxdepth) {
		this.travel(this.inputRoot, maxdepth, 0);
	}

	public void scan() {
		this.scan(-1);
	}

	private void travel(File folder, int maxDepth, int currentDepth) {
		// For example, scan(2) visits depths 0 and 1 and returns on reaching depth 2, while
		// scan(0) visits nothing.
		if (maxDepth != -1 && maxDepth <= currentDepth) {
			return;
		}
		// listFiles returns null on an I/O error, and the check below treats that as an empty
		// directory.
		File[] files = folder.listFiles(this.fileFilter);
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					if (f.canRead()) {
						// The directory hook runs before the directory's contents are traversed,
						// so parents are reported before their children.
						this.meetDirectory(f, currentDepth);
						this.travel(f, maxDepth, currentDepth + 1);
					} else {
						this.meetCanNotReadDir(f, currentDepth);
					}
				}
				if (f.isFile()) {
					if (f.canRead()) {
						this.meetFile(f, currentDepth);
					} else {
						this.meetCanNotReadFile(f, currentDepth);
					}
				}
			}
		}
	}

	protected void meetCanNotReadFile(File f, int currentDepth) {

	}

	protected void meetFile(File f, int currentDepth) {

	}

	protected void meetCanNotReadDir(File f, int currentDepth) {

	}

	protected void meetDirectory(File f, int currentDepth) {

	}

	public void setFilenameFilter(final FilenameFilter fileNameFilter) {
		// This replaces the current filter entirely, so hidden names are no longer skipped unless
		// the given filter rejects them.
		this.fileFilter = new FileFilter() {

			FilenameFilter nameFilter = fileNameFilter;

			@Override
			public boolean accept(File pathname) {
				return nameFilter.accept(pathname.getParentFile(),
						pathname.getName());
			}
		};
	}

	public void setFileFilter(FileFilter filter) {
		this.fileFilter = filter;
	}
}
