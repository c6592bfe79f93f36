/*
 * Builds a throwaway .svn/entries file and checks which of its lines, or of a supplied stream,
 * become the revision, path and modify time.
 */
package com.alrivel.bigdata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import junit.framework.AssertionFailedError;

import org.apache.commons.io.FileUtils;

/**
 * Runs VersionInfoEntriesTestcase.testRead against a .svn/entries made for the test.
 */
public class VersionInfoTest extends VersionInfoEntriesTestcase {
	/**
	 * The fourth line is the revision, the fifth the path and the tenth the modify time, as the
	 * assertions below expect.
	 */
	static final String ENTRIES = "10\n\ndir\n42\nsvn://host/repo/trunk\nsvn://host/repo\n\n\n\n2024-01-02T03:04:05Z\n";

	File svnDir = new File(".svn");
	File tmpDir;
	InputStream stream;

	class Info extends AbstractVersionInfo {
		/**
		 * readSvnEntries calls the overridden methods, which read the enclosing test's stream and
		 * tmpDir, so set those before newVersion.
		 */
		Info() throws IOException {
			readSvnEntries();
		}

		@Override
		public String getModularName() {
			return "bigdata";
		}

		@Override
		public InputStream getSVNEntriesStream() {
			return stream;
		}

		@Override
		public File getSvnFile() {
			return new File(tmpDir, getModularName() + "SVN");
		}
	}

	@Override
	protected AbstractVersionInfo newVersion() throws IOException {
		return new Info();
	}

	@Override
	protected void setUp() throws Exception {
		// tearDown deletes .svn, so the test refuses to start where such a directory already
		// exists.
		assertFalse(".svn must not exist before the test", svnDir.exists());
		svnDir.mkdir();
		Files.write(new File(svnDir, "entries").toPath(), ENTRIES.getBytes());
		tmpDir = Files.createTempDirectory("svn").toFile();
	}

	@Override
	protected void tearDown() throws Exception {
		FileUtils.deleteDirectory(svnDir);
		FileUtils.deleteDirectory(tmpDir);
	}

	public void testEntriesLinesBecomeTheFields() throws Exception {
		// The revision is -1 until copyVersion runs, then 42 from the entries file.
		assertEquals(-1, newVersion().getVerNum());
		copyVersion();
		AbstractVersionInfo vi = newVersion();
		assertEquals(42, vi.getVerNum());
		assertEquals("svn://host/repo/trunk", vi.getSvnPath());
		assertEquals("2024-01-02T03:04:05Z", vi.getModifyTimeString());
		assertEquals("Commit Number:42 modifyTime:2024-01-02T03:04:05Z", vi.toString());

		stream = new ByteArrayInputStream("a\nb\nc\n7\npath\n".getBytes());
		vi = newVersion();
		assertEquals("the stream comes before the file", 7, vi.getVerNum());
		// The five-line stream has no tenth line, so the time keeps its "noset" default.
		assertEquals("noset", vi.getModifyTimeString());
	}

	public void testReadFailsOnDefaultValues() throws Exception {
		Files.write(new File(svnDir, "entries").toPath(), "1\n2\n3\n42\n\n".getBytes());
		try {
			// An empty path line must make the inherited testRead fail; only its
			// AssertionFailedError counts as success.
			testRead();
		} catch (AssertionFailedError e) {
			return;
		}
		fail("testRead passed on default values");
	}
}
