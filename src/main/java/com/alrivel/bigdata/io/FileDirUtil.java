/*
 * Deletes a file or a whole directory tree without throwing: failures are printed to standard
 * error, and a path that does not exist is ignored.
 */
package com.alrivel.bigdata.io;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileDirUtil {

	public static void deleteQuietly(File fileOrDir) {
		if (fileOrDir.isDirectory()) {
			try {
				// Commons IO removes the directory's contents recursively before removing the
				// directory itself.
				FileUtils.deleteDirectory(fileOrDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (fileOrDir.isFile()) {
			try {
				fileOrDir.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void deleteQuietly(String fileOrDir) {
		deleteQuietly(new File(fileOrDir));
	}
}
