/*
 * Static helpers for whole-file I/O: counting files under a directory through FileIterator,
 * reading bytes or lines, writing or appending, storing a single int, and Java-serializing
 * objects. Methods that open a stream close it before they return, and readAllLinesFromStream also
 * closes the stream it is given. The text methods use the platform default charset.
 */
package com.alrivel.bigdata.file;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

public class FileUtil {
	public static int getFileCount(final File dir, FilenameFilter nameFilter) {
		// This local processor counts only what FileIterator passes to process, that is, readable
		// non-directories accepted by the filter; directories themselves are not counted.
		class CountProcessor implements FileProcessor {
			public int count;

			public File getRootDir() {
				return dir;
			}

			public void process(File file) {
				this.count++;
			}
		}
		CountProcessor processor = new CountProcessor();
		FileIterator iter = new FileIterator(nameFilter, processor);
		iter.process();
		return processor.count;
	}

	public static int getFileCount(final File dir) {
		return FileUtil.getFileCount(dir, FileIterator.MockFilenameFilter
				.INSTANCE());
	}

	public static byte[] readFile(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	public static int getLineCount(File f) throws IOException {
		// Lines are counted as BufferedReader splits them: a final line without a trailing newline
		// still counts, and an empty file gives 0.
		BufferedReader bis = new BufferedReader(new FileReader(f));
		int linenumber = 0;
		try {
			while (null != bis.readLine()) {
				linenumber++;
			}
		} finally {
			bis.close();
		}
		return linenumber;
	}

	public static String[] readAllLines(File f) throws IOException {
		FileInputStream bis = new FileInputStream(f);
		// The delegate closes this stream once reading ends.
		return FileUtil.readAllLinesFromStream(bis);
	}

	public static String[] readAllLines(File f, String comment)
			throws IOException {
		FileInputStream bis = new FileInputStream(f);
		return FileUtil.readAllLinesFromStream(bis, comment);
	}

	public static String[] readAllLinesFromStream(InputStream in)
			throws IOException {
		BufferedReader bis = new BufferedReader(new InputStreamReader(in));
		List<String> list = new LinkedList<String>();
		try {
			String line = null;
			while (null != (line = bis.readLine())) {
				list.add(line);
			}
		} finally {
			// Closing the reader also closes the InputStream that the caller passed in.
			bis.close();
		}
		return list.toArray(new String[] {});
	}

	public static String[] readAllLinesFromStream(InputStream in,
			String commentHead) throws IOException {
		BufferedReader bis = new BufferedReader(new InputStreamReader(in));
		List<String> list = new LinkedList<String>();
		try {
			String line = null;
			while (null != (line = bis.readLine())) {
				// A null commentHead keeps every line; otherwise lines starting with it are
				// dropped. For example, with "#" the line "#x" is dropped but " #x" is kept.
				if (null == commentHead) {
					list.add(line);
				} else {
					if (!line.startsWith(commentHead)) {
						list.add(line);
					}
				}
			}
		} finally {
			bis.close();
		}
		return list.toArray(new String[] {});
	}

	public static void writeBytes2File(File f, byte[] bs) throws IOException {
		// A null array leaves the file untouched, while an empty array still truncates the file to
		// zero length.
		if (bs == null) {
			return;
		}
		FileOutputStream fos = new FileOutputStream(f);
		try {
			fos.write(bs);
		} finally {
			fos.close();
		}
	}

	public static void appendLine(File f, String line) throws IOException {
		// The file is opened in append mode, so earlier content stays; each call adds the line
		// plus a "\n" terminator on every platform.
		FileWriter fw = new FileWriter(f, true);
		try {
			fw.write(line);
			fw.write("\n");
		} finally {
			fw.close();
		}
	}

	public static int readInt(File file) throws IOException {
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		int result = 0;
		try {
			// Reads the first four bytes as a big-endian int; a file shorter than four bytes
			// throws EOFException.
			result = dis.readInt();
		} finally {
			dis.close();
		}
		return result;
	}

	public static void writeInt(File file, int value) throws IOException {
		// Mode "rwd" writes each content change synchronously to the storage device. The file is
		// not truncated, so only its first four bytes are replaced and the rest stays.
		RandomAccessFile raf = new RandomAccessFile(file, "rwd");
		try {
			raf.writeInt(value);
		} finally {
			raf.close();
		}
	}

	public static List<Serializable> readAllObjects(File file)
			throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
		List<Serializable> objs = new LinkedList<Serializable>();
		try {
			// Objects are read until the stream ends, and the EOFException is the only end signal,
			// which is swallowed. A file written by writeAllObjects therefore comes back in its
			// write order.
			while (true) {
				Object o = ois.readObject();
				objs.add((Serializable) o);
			}
		} catch (EOFException e) {

		} finally {
			if (ois != null) {
				ois.close();
			}
		}

		return objs;
	}

	@SuppressWarnings("unchecked")
	public static <T> T readObject(File file)
			throws FileNotFoundException, IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
		try {
			// The cast is unchecked, so a wrong T shows up as a ClassCastException where the
			// caller uses the result, not here.
			return (T) ois.readObject();
		} finally {
			if (ois != null) {
				ois.close();
			}
		}
	}

	public static void writeObject(File file, Serializable obj)
			throws FileNotFoundException, IOException, ClassNotFoundException {
		ObjectOutputStream oos = new ObjectOutputStream(
				new FileOutputStream(file));
		try {
			oos.writeObject(obj);
		} finally {
			if (oos != null) {
				oos.close();
			}
		}
	}

	public static void writeAllObjects(File file,
			List<? extends Serializable> objs)
			throws FileNotFoundException, IOException, ClassNotFoundException {
		// All objects go through one stream with one header, which is the layout readAllObjects
		// reads back.
		ObjectOutputStream oos = new ObjectOutputStream(
				new FileOutputStream(file));
		try {
			for (Serializable s : objs) {
				oos.writeObject(s);
			}
		} finally {
			if (oos != null) {
				oos.close();
			}
		}
	}
}
