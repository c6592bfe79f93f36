/*
 * Packs files into zip archives and unpacks zip and rar archives. The static zip writes one
 * archive. An instance writes numbered archives 0.zip, 1.zip and so on into outputDir, and starts
 * a new one once the bytes added to the current archive exceed the limit. Sizes are uncompressed
 * lengths, and the check runs before each add and after each file of a folder, so an archive can
 * end larger than the limit. close must follow the last zip call to finish the final archive. Rar
 * files are extracted by an external unrar command.
 */
package com.alrivel.bigdata.io;

import com.alrivel.bigdata.JQEnvVariable;
import com.alrivel.bigdata.OperationSystem;
import com.alrivel.bigdata.lang.NumberExt;
import com.alrivel.bigdata.lang.SystemCall;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class FileCompress {
	private static final Logger LOG = Logger.getLogger(FileCompress.class);
	private static final int BUFFER = 4096;

	/**
	 * Default limit of 500 times NumberExt._1M bytes, used when the constructor gets a limit of
	 * zero or less.
	 */
	private long largestSigleFile = 500L * NumberExt._1M;

	private ZipOutputStream zipOut = null;

	/**
	 * Number used for the next archive's file name; it only grows, so one instance never reuses a
	 * name.
	 */
	private long currentFileNumber = 0;

	/**
	 * Uncompressed bytes added since the current archive was opened; reset to 0 when a new one
	 * opens.
	 */
	private long sizeWrittenCurrentFile = 0;

	private File outputDir;

	/**
	 * Rejects names beginning with '.', so hidden files and folders are left out of size-limited
	 * archives.
	 */
	public static final FilenameFilter VISIBLE_FILES_FILTER = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String name) {
			return !name.startsWith(".");
		}
	};

	public FileCompress(File outputDir, long limit) {
		this.outputDir = outputDir;
		if (limit > 0) {
			this.largestSigleFile = limit;
		}
	}

	public static void unzip(File sourceZip, File targetFolder) {
		FileInputStream fis = null;
		try {
			// Any failure, including a corrupt archive, is rethrown as an unchecked
			// RuntimeException; only the file stream is closed here.
			fis = new FileInputStream(sourceZip);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
					fis));

			LOG.debug("Extracting zip file '" + sourceZip.getAbsolutePath()
					+ "' to '" + targetFolder + "'");
			unzip(zis, targetFolder);
		} catch (Exception e) {
			throw new RuntimeException(
					"unable to expand upgrade files for " + sourceZip + " to "
							+ targetFolder, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void unrar(File rarFile, File targetFolder) throws IOException {
		String commandPrefix = "unrar x -r -p- " + " -y ";
		// Both supported systems run the same command, and any other system is rejected before
		// anything runs.
		if (JQEnvVariable.getOs() == OperationSystem.Windows) {
			try {
				// The paths are passed as whole arguments, so a space in them does not split them.
				SystemCall.executeAndGetOutput(commandPrefix, ".", rarFile.getAbsolutePath(),
						targetFolder.getAbsolutePath());
			} catch (InterruptedException e) {
				// Interruption is rethrown as IOException, the only checked type this method
				// declares.
				throw new IOException(e);
			}
		} else if (JQEnvVariable.getOs() == OperationSystem.Linux) {
			try {
				// The paths are passed as whole arguments, so a space in them does not split them.
				SystemCall.executeAndGetOutput(commandPrefix, ".", rarFile.getAbsolutePath(),
						targetFolder.getAbsolutePath());
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		} else {
			throw new IOException(
					"Can not identify operation system,only support windows and linux");
		}
	}

	@SuppressWarnings("resource")
	public static void unzip(ZipInputStream zis, File targetFolder)
			throws IOException {
		BufferedOutputStream dest = null;

		ZipEntry entry;

		targetFolder.mkdirs();
		// Canonical root used by the containment check below.
		String targetRoot = targetFolder.getCanonicalPath();
		while ((entry = zis.getNextEntry()) != null) {
			LOG.debug("Extracting:   " + entry);
			String entryPath = entry.getName();
			// Everything up to and including the first '/' is dropped: "top/a/b.txt" becomes
			// "a/b.txt", while a name without '/' (indexOf -1) is kept whole.
			int indexOf = entryPath.indexOf("/");
			String cleanUpPath = entryPath
					.substring(indexOf + 1, entryPath.length());
			File targetFile = new File(targetFolder, cleanUpPath);
			// skip entries that would resolve outside the target folder
			String targetPath = targetFile.getCanonicalPath();
			if (!targetPath.equals(targetRoot)
					&& !targetPath.startsWith(targetRoot + File.separator)) {
				continue;
			}
			// A directory entry whose remainder is empty, such as "top/", maps to the target
			// folder itself and passes the check.
			if (entry.isDirectory()) {
				targetFile.mkdirs();
			} else {
				int count;
				byte data[] = new byte[BUFFER];
				if (!targetFile.getParentFile().exists()) {
					targetFile.getParentFile().mkdirs();
				}
				// An existing file is overwritten. The buffered stream is closed after each entry,
				// while zis stays open for the next entry and for the caller to close.
				FileOutputStream fos = new FileOutputStream(targetFile);
				dest = new BufferedOutputStream(fos, BUFFER);
				try {
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
				} finally {
					dest.close();
				}
			}
		}
	}

	public static void zip(File inputFolder, File outputFile)
			throws IOException {
		FileOutputStream fileWriter = new FileOutputStream(outputFile);
		ZipOutputStream zip = new ZipOutputStream(fileWriter);

		try {
			// A folder's entries are prefixed with the folder's own name; a path that is neither
			// folder nor file produces an archive with no entries.
			if (inputFolder.isDirectory()) {
				addFolderToZip("", inputFolder, zip);
			} else if (inputFolder.isFile()) {
				// With an empty path, the single entry is named "/" followed by the file name.
				addFileToZip("", inputFolder, zip);
			}
			zip.flush();
		} finally {
			zip.close();
		}
	}

	public void zip(File inputDir) throws IOException {
		// Opens the first archive, or rolls over if an earlier call pushed the current archive
		// past the limit.
		this.createZipOutputStreamOverflowOrNull();

		if (inputDir.isDirectory()) {
			addFolderToZipWithLimit("", inputDir);
		} else {
			// A lone file goes under a folder of its own name, for example "a.txt/a.txt".
			this.addFileToZip(inputDir.getName(), inputDir, zipOut);
			this.sizeWrittenCurrentFile += inputDir.length();
		}
	}

	/**
	 * 把查找到的各个根目录下的文件按名称关联到zip包内
	 * 
	 * @param inputDir
	 * @param filePath
	 *            inputDir的key
	 * @throws IOException
	 */
	public void zip(File inputDir, String filePath) throws IOException {
		this.createZipOutputStreamOverflowOrNull();

		if (inputDir.isDirectory()) {
			addFolderToZipWithLimit("", inputDir);
		} else {
			// filePath becomes the entry's folder, giving "filePath/name"; for a directory
			// filePath is not used.
			this.addFileToZip(filePath, inputDir, zipOut);
			this.sizeWrittenCurrentFile += inputDir.length();
		}
	}

	public void zip(byte[] filedata, String path) throws IOException {
		this.createZipOutputStreamOverflowOrNull();

		LOG.debug("add zip entry: " + path);

		// putNextEntry closes any open entry, so consecutive calls need no explicit closeEntry.
		zipOut.putNextEntry(new ZipEntry(path));
		zipOut.write(filedata);
		this.sizeWrittenCurrentFile += filedata.length;
	}

	/**
	 * A failure to finish the last zip is thrown; before any zip call there is nothing to close.
	 */
	public void close() throws IOException {
		if (zipOut == null) {
			return;
		}
		try {
			// The finally block closes the stream even when flush fails, so the file handle is
			// released.
			zipOut.flush();
		} finally {
			zipOut.close();
		}
	}

	/**
	 * create new zipOutputStream when zipOut eq null, or when the current
	 * file has grown past the size limit
	 * 
	 * @throws IOException
	 */
	private void createZipOutputStreamOverflowOrNull() throws IOException {
		if (zipOut != null) {
			// Example: with a limit of 100, files of 60 and 50 bytes bring the count to 110, which
			// is over 100, so this archive closes and the next numbered one opens; at exactly 100
			// it stays open.
			if (this.sizeWrittenCurrentFile > this.largestSigleFile) {
				zipOut.flush();
				zipOut.close();
				zipOut = null;
			}
		}

		if (zipOut == null) {
			String fileName = this.outputDir.getAbsolutePath() + "/"
					+ this.currentFileNumber + ".zip";
			currentFileNumber += 1;
			OutputStream fileWriter = new BufferedOutputStream(
					new FileOutputStream(fileName));
			zipOut = new ZipOutputStream(fileWriter);
			this.sizeWrittenCurrentFile = 0L;
		}
	}

	private void addFolderToZipWithLimit(String path, File folder)
			throws IOException {
		// Entry names use '/', as zip files do on every platform.
		String zipEntry = path + (path.equals("") ? "" : "/")
				+ folder.getName();

		// Hidden files and folders are skipped here, unlike in the static addFolderToZip.
		File[] listFiles = folder.listFiles(VISIBLE_FILES_FILTER);
		if (listFiles != null) {
			for (File file : listFiles) {
				if (file.isDirectory()) {
					addFolderToZipWithLimit(zipEntry, file);
				} else {
					this.addFileToZip(zipEntry, file, zipOut);
					this.sizeWrittenCurrentFile += file.length();
					// Checking after each file keeps archives near the limit even inside one large
					// folder, though a single file larger than the limit still lands whole in one
					// archive.
					this.createZipOutputStreamOverflowOrNull();
				}
			}
		}
	}

	private static void addFolderToZip(String path, File folder,
			ZipOutputStream zip) throws IOException {

		// Entry names build up folder by folder: a folder "data" holding "x/y.txt" yields the
		// entry "data/x/y.txt". Folders get no entries of their own, so empty folders do not
		// appear in the archive.
		String zipEntry = path + (path.equals("") ? "" : "/")
				+ folder.getName();

		// No filter is applied here, so hidden files are included.
		File[] listFiles = folder.listFiles();
		if (listFiles != null) {
			for (File file : listFiles) {
				if (file.isDirectory()) {
					addFolderToZip(zipEntry, file, zip);
				} else {
					addFileToZip(zipEntry, file, zip);
				}
			}
		}
	}

	private static void addFileToZip(String path, File file, ZipOutputStream zip)
			throws IOException {

		byte[] buffer = new byte[1024];

		int read = -1;

		FileInputStream in = new FileInputStream(file);
		try {
			String zipEntry = path + "/" + file.getName();
			LOG.debug("add zip entry: " + zipEntry);

			zip.putNextEntry(new ZipEntry(zipEntry));
			// The entry stays open after copying, and the next putNextEntry or close ends it.
			while ((read = in.read(buffer)) > -1) {
				zip.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
	}
}
