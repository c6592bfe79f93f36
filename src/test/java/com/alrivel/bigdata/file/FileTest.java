/*
 * Checks the file helpers in a JUnit temporary folder. It covers counting and walking a small tree
 * with and without a filter, reading and writing text, ints and serialized objects, and a rolling
 * writer named by day. Each test builds its own files under the rule's folder, so no state passes
 * between tests.
 */
package com.alrivel.bigdata.file;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alrivel.bigdata.lang.DatetimeExt;

public class FileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileWalkVisitsEveryFileThroughTheFilter() throws Exception {
		File root = tmp.newFolder("root");
		new File(root, "a/b").mkdirs();
		new File(root, "x.txt").createNewFile();
		new File(root, "a/y.txt").createNewFile();
		new File(root, "a/b/z.log").createNewFile();
		new File(root, "skip").mkdirs();
		new File(root, "skip/w.txt").createNewFile();
		// Only regular files count: x.txt, a/y.txt, a/b/z.log and skip/w.txt make 4, and the
		// folders add nothing.
		assertEquals(4, FileUtil.getFileCount(root));
		// The filter also sees folder names. Rejecting "skip" drops skip/w.txt, and the ".log"
		// test drops z.log, which leaves x.txt and a/y.txt.
		assertEquals(2, FileUtil.getFileCount(root, (dir, name) -> !name.equals("skip") && !name.endsWith(".log")));
		List<String> seen = new ArrayList<>();
		// The walk starts at getRootDir, so only the a subtree is visited, nested a/b included.
		new FileIterator(new FileProcessor() {
			public void process(File file) {
				seen.add(file.getName());
			}

			public File getRootDir() {
				return new File(root, "a");
			}
		}).process();
		// Walk order is not fixed, so the names are sorted before the comparison.
		seen.sort(null);
		assertEquals(Arrays.asList("y.txt", "z.log"), seen);
	}

	@Test
	public void readWriteRoundTrips() throws Exception {
		File f = tmp.newFile();
		FileUtil.writeBytes2File(f, "#c\nl1\nl2".getBytes());
		// Writing null leaves the earlier content in place, as the next assertion shows.
		FileUtil.writeBytes2File(f, null);
		assertEquals("#c\nl1\nl2", new String(FileUtil.readFile(f)));
		assertEquals(3, FileUtil.getLineCount(f));
		// The file has no trailing newline, so the appended text joins the last line as "l2#d".
		FileUtil.appendLine(f, "#d");
		assertArrayEquals(new String[] { "#c", "l1", "l2#d" }, FileUtil.readAllLines(f));
		// Only lines that begin with the prefix are dropped, so "l2#d" stays.
		assertArrayEquals(new String[] { "l1", "l2#d" }, FileUtil.readAllLines(f, "#"));
		assertEquals(4, FileUtil.readAllLinesFromStream(new ByteArrayInputStream("a\nb\nc\nd".getBytes()), null).length);

		File i = tmp.newFile();
		FileUtil.writeInt(i, -5);
		assertEquals(-5, FileUtil.readInt(i));
		try {
			// A fresh empty file holds no four bytes to read, so EOFException is expected.
			FileUtil.readInt(tmp.newFile());
			fail();
		} catch (EOFException e) {
		}

		File o = tmp.newFile();
		FileUtil.writeObject(o, new Date(5));
		assertEquals(new Date(5), FileUtil.readObject(o));
		List<Serializable> objs = Arrays.asList("a", 1, new Date(7));
		// The list replaces the Date written before, and the read returns exactly these three
		// objects.
		FileUtil.writeAllObjects(o, objs);
		assertEquals(objs, FileUtil.readAllObjects(o));
	}

	@Test
	public void rollingWriterWritesTheDaysFile() throws Exception {
		File dir = new File(tmp.getRoot(), "roll");
		RollingFileWriter w = new RollingFileWriter(dir.getPath(), "log", "txt");
		w.write("ab".getBytes());
		w.write(new byte[0]);
		w.write("cd".getBytes());
		w.flush();
		w.close();
		// The expected name is prefix, hyphen, today's day string, dot and suffix. The "roll"
		// folder did not exist before the writer, and the empty write adds nothing between "ab"
		// and "cd".
		File expected = new File(dir, "log-" + DatetimeExt.Datetime2Day.format(new Date()) + ".txt");
		assertEquals("abcd", new String(FileUtil.readFile(expected)));
	}
}
