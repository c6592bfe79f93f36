/*
 * Exercises the io package on files built in a JUnit temporary folder. It covers directory
 * scanning limited by depth, zip and rar round trips, quiet deletion, searches by regex and by
 * ending, reading streams up to a limit or a tag, and writers named by time period. The static
 * helpers create parent folders, read whole files and sort file names, so no assertion depends on
 * listing order.
 */
package com.alrivel.bigdata.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void write(File f, String text) throws IOException {
		// Parent folders are made first, so nested paths such as "d/e/c.txt" can be written in one
		// call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	static List<String> names(List<File> files) {
		List<String> n = new ArrayList<>();
		for (File f : files) {
			n.add(f.getName());
		}
		// Scanners and finders return files in no fixed order, so names are sorted for stable
		// comparisons.
		n.sort(null);
		return n;
	}

	@Test
	public void directoryScannerKeepsToTheLevelAndSkipsHidden() throws Exception {
		File root = tmp.newFolder("scan");
		write(new File(root, "a.txt"), "1");
		write(new File(root, ".hidden.txt"), "1");
		write(new File(root, "d/b.txt"), "2");
		write(new File(root, "d/e/c.txt"), "3");
		// Level 1 means the root's own children. The hidden file is left out and d/b.txt is too
		// deep.
		assertEquals(Arrays.asList("a.txt"), names(DirectoryRecursiveScanner.findFileInLevel(root.getPath(), 1, ".*\\.txt")));
		assertEquals(Arrays.asList("b.txt"), names(DirectoryRecursiveScanner.findFileInLevel(root.getPath(), 2, ".*\\.txt")));
		// With the flag true the level-2 folder "e" is listed beside b.txt. With it false only
		// files come back.
		assertEquals(Arrays.asList("b.txt", "e"), names(DirectoryRecursiveScanner.findChildrenInLevel(root.getPath(), 2, ".*", true)));
		assertEquals(Arrays.asList("b.txt"), names(DirectoryRecursiveScanner.findChildrenInLevel(root.getPath(), 2, ".*", false)));

		List<File> all = new ArrayList<>();
		DirectoryRecursiveScanner s = new DirectoryRecursiveScanner(root.getPath()) {
			@Override
			protected void meetFile(File f, int currentDepth) {
				all.add(f);
			}
		};
		// A plain scan visits every depth but skips the hidden file, which gives three files.
		s.scan();
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(all));
		all.clear();
		// Once a name filter is set, the hidden file is visited. Excluding "d" cuts off b.txt and
		// c.txt.
		s.setFilenameFilter((dir, name) -> !name.equals("d"));
		s.scan();
		assertEquals(Arrays.asList(".hidden.txt", "a.txt"), names(all));
		all.clear();
		s.setFileFilter(f -> f.getName().startsWith("a"));
		// A depth of 0 yields nothing, while depth 1 reaches a.txt in the root.
		s.scan(0);
		assertTrue(all.isEmpty());
		s.scan(1);
		assertEquals(Arrays.asList("a.txt"), names(all));
		try {
			// A regular file as the scan root is expected to throw IOException.
			new DirectoryRecursiveScanner(new File(root, "a.txt").getPath());
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void zipRoundTrip() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "x.txt"), "xx");
		write(new File(src, "sub/y.txt"), "yy");
		File zip = new File(tmp.getRoot(), "a.zip");
		FileCompress.zip(src, zip);
		File out = new File(tmp.getRoot(), "out");
		FileCompress.unzip(zip, out);
		assertEquals("xx", read(new File(out, "x.txt")));
		assertEquals("yy", read(new File(out, "sub/y.txt")));

		File single = new File(tmp.getRoot(), "single.zip");
		// Zipping one file gives an entry named after that file alone, which the stream form of
		// unzip writes as out2/x.txt.
		FileCompress.zip(new File(src, "x.txt"), single);
		File out2 = new File(tmp.getRoot(), "out2");
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(single))) {
			FileCompress.unzip(zis, out2);
		}
		assertEquals("xx", read(new File(out2, "x.txt")));
		try {
			// A missing archive surfaces as a RuntimeException, not a checked one.
			FileCompress.unzip(new File(tmp.getRoot(), "missing.zip"), out2);
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void zipInstanceStartsANewFileOncePastTheLimit() throws Exception {
		File src = tmp.newFolder("three");
		// Each of the three files holds 100 '\0' characters.
		char[] hundred = new char[100];
		for (String n : new String[] { "a", "b", "c" }) {
			write(new File(src, n), new String(hundred));
		}
		File outDir = tmp.newFolder("zips");
		FileCompress fc = new FileCompress(outDir, 150);
		fc.zip(src);
		fc.close();
		// With a limit of 150, the three entries from the folder end up in 1.zip and no 2.zip is
		// made.
		assertTrue(new File(outDir, "1.zip").exists());
		assertFalse(new File(outDir, "2.zip").exists());

		File outDir2 = tmp.newFolder("zips2");
		FileCompress fc2 = new FileCompress(outDir2, 150);
		fc2.zip(new File(src, "a"));
		fc2.zip(new File(src, "b"), "b-entry");
		fc2.zip(new byte[10], "bytes");
		fc2.close();
		File unzipped = new File(tmp.getRoot(), "unzipped");
		FileCompress.unzip(new File(outDir2, "1.zip"), unzipped);
		// After the file, named-file and byte-array entries, 1.zip unpacks to the "bytes" entry
		// alone.
		assertArrayEquals(new String[] { "bytes" }, unzipped.list());
		// A second instance on a folder that already holds 1.zip is expected to close without
		// error when nothing was written.
		new FileCompress(outDir2, 150).close();
	}

	@Test
	public void unrarExtractsIntoAnExistingFolder() throws Exception {
		File rar = new File(tmp.getRoot(), "sample.rar");
		Files.copy(getClass().getResourceAsStream("/sample.rar"), rar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		File target = tmp.newFolder("unrar");
		// The archive comes from the classpath resource. Files are extracted with their inner
		// folders, such as dir/two.txt.
		FileCompress.unrar(rar, target);
		assertEquals("hello rar\n", read(new File(target, "hello.txt")));
		assertEquals("second\n", read(new File(target, "dir/two.txt")));
		File spaced = tmp.newFolder("with space");
		File spacedRar = new File(spaced, "sample copy.rar");
		Files.copy(rar.toPath(), spacedRar.toPath());
		// The folder and archive names contain spaces, and extraction is still expected to work.
		FileCompress.unrar(spacedRar, spaced);
		assertEquals("hello rar\n", read(new File(spaced, "hello.txt")));
		File notRar = tmp.newFile("not.rar");
		write(notRar, "plain text");
		try {
			// Plain text with a .rar name is expected to be rejected with IOException.
			FileCompress.unrar(notRar, target);
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void quietDeleteRemovesTreesAndFiles() throws Exception {
		File dir = tmp.newFolder("del");
		write(new File(dir, "a/b/c.txt"), "x");
		File f = tmp.newFile("one.txt");
		FileDirUtil.deleteQuietly(dir);
		FileDirUtil.deleteQuietly(f.getPath());
		// A path that does not exist is expected to pass without an exception.
		FileDirUtil.deleteQuietly(new File(tmp.getRoot(), "missing"));
		assertFalse(dir.exists());
		assertFalse(f.exists());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void fileExtFindsByRegexAndEnding() throws Exception {
		File root = tmp.newFolder("find");
		write(new File(root, "a.1SCD"), "");
		write(new File(root, "s/b.1SCD"), "");
		write(new File(root, "s/c.txt"), "");
		List<File> found = new ArrayList<>();
		// find2 matches a regex against names at every depth, which finds a.1SCD and s/b.1SCD.
		FileExt.find2(root, "\\.1SCD$", found);
		assertEquals(Arrays.asList("a.1SCD", "b.1SCD"), names(found));
		found.clear();
		FileExt.find(root, ".txt", found);
		assertEquals(Arrays.asList("c.txt"), names(found));
		found.clear();
		// A blank ending matches all three files.
		FileExt.find(root, " ", found);
		assertEquals(3, found.size());
		found.clear();
		// When the start is a file and not a folder, it is added even though the pattern does not
		// match.
		FileExt.find2(new File(root, "s/c.txt"), "nomatch", found);
		assertEquals(1, found.size());
	}

	@Test
	public void streamReading() throws Exception {
		byte[] data = new byte[3000];
		Arrays.fill(data, (byte) 'a');
		assertEquals(3000, StreamExt.readStream(new ByteArrayInputStream(data)).length);
		assertEquals(3000, StreamExt.readStreamToEnd(new ByteArrayInputStream(data)).length);
		// The limit caps the result at 1500 bytes. A limit above the stream length, as on the next
		// line, returns all 3000.
		assertEquals(1500, StreamExt.readStreamToLimit(new ByteArrayInputStream(data), 1500).length);
		assertEquals(3000, StreamExt.readStreamToLimit(new ByteArrayInputStream(data), 5000).length);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			sb.append(i).append(',');
		}
		// The prefix "0,1,...,99," is 290 bytes long and comes before the tag.
		ByteArrayInputStream in = new ByteArrayInputStream((sb + "<TAG>rest").getBytes());
		// The bytes before the tag are returned and the tag itself is consumed, so the next read
		// yields only "rest".
		assertEquals(sb.toString(), new String(StreamExt.readStreamToTag(in, "<TAG>".getBytes())));
		assertEquals("rest", new String(StreamExt.readStream(in)));
		// When the tag never appears, null is returned.
		assertNull(StreamExt.readStreamToTag(new ByteArrayInputStream("no tag here".getBytes()), "<TAG>".getBytes()));
	}

	@Test
	public void timeChangedWriterWritesToThePeriodsFile() throws Exception {
		File dir = new File(tmp.getRoot(), "tcw");
		TimeChangedWriter w = TimeChangedWriterFactory.getWriter(dir.getPath(), "log", TimeUnit.DAYS);
		w.printObject("one");
		w.printObject(2);
		w.flush();
		w.close();
		// The DAYS file is named prefix, dot and yyyyMMdd. Each printed object becomes its text
		// followed by "\n".
		assertEquals("one\n2\n", read(new File(dir, "log." + new SimpleDateFormat("yyyyMMdd").format(new Date()))));
		for (TimeUnit u : new TimeUnit[] { TimeUnit.SECONDS, TimeUnit.MINUTES, TimeUnit.HOURS }) {
			TimeChangedWriter tw = TimeChangedWriterFactory.getWriter(dir.getPath(), u.name(), u);
			tw.printObject("x");
			tw.close();
		}
		// The SECONDS, MINUTES and HOURS writers each add one file beside the DAYS one, which
		// makes 4.
		assertEquals(4, dir.list().length);
		try {
			// MILLISECONDS is not supported and is expected to throw a RuntimeException.
			TimeChangedWriterFactory.getWriter(dir.getPath(), "ms", TimeUnit.MILLISECONDS);
			fail();
		} catch (RuntimeException e) {
		}
	}
}
