/*
 * Checks that LongStringBank returns deposited strings whole, newlines included, in deposit order.
 * With its second flag set it rejects duplicates, and with its first flag set a reopen keeps both
 * the strings not yet withdrawn and the duplicate record. Closing and deleting empties the folder,
 * and reopening with the first flag false starts empty.
 */
package com.alrivel.bigdata.lang;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LongStringBankTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void stringsComeBackWholeInOrderAcrossAReload() throws Exception {
		String dir = tmp.getRoot().getAbsolutePath();
		LongStringBank bank = new LongStringBank(dir, false, true);
		// A "\r\n" inside the string comes back as "\n", as the first withdrawal shows.
		assertTrue(bank.depositString("line1\nline2\r\nline3"));
		assertTrue(bank.depositString("a,b"));
		// The second flag is true, so an identical string is refused.
		assertFalse("duplicate", bank.depositString("a,b"));
		assertTrue(bank.depositAllStrings(Arrays.asList("last", "")));
		assertEquals(4, bank.size());
		assertEquals("line1\nline2\nline3", bank.withDrawNextString());
		bank.close();
		try {
			// After close, a deposit throws IOException.
			bank.depositString("closed");
			fail();
		} catch (java.io.IOException e) {
		}

		LongStringBank reloaded = new LongStringBank(dir, true, true);
		// Four strings were deposited and one was withdrawn, so three remain after the reopen, in
		// the same order.
		assertEquals(3, reloaded.size());
		assertFalse("still in the bank", reloaded.depositString("last"));
		assertEquals("a,b", reloaded.withDrawNextString());
		assertEquals("last", reloaded.withDrawNextString());
		assertEquals("", reloaded.withDrawNextString());
		assertNull(reloaded.withDrawNextString());
		assertEquals(0, reloaded.size());
		assertTrue(reloaded.depositString("x\ny"));
		// Duplicates are judged on the whole string, so a shared first line does not block "x\nz".
		assertTrue("same first line", reloaded.depositString("x\nz"));
		reloaded.close();
		reloaded = new LongStringBank(dir, true, true);
		assertEquals(2, reloaded.size());
		assertFalse("still in the bank", reloaded.depositString("x\ny"));
		// Closing and deleting leaves the temporary folder with no entries.
		reloaded.closeAndDelete();
		assertEquals(0, tmp.getRoot().list().length);

		LongStringBank fresh = new LongStringBank(dir + "/sub", false, false);
		fresh.depositString("x");
		// With the second flag false the same string is accepted twice. The withdrawal follows
		// flushWriter.
		assertTrue("no duplicate check", fresh.depositString("x"));
		fresh.flushWriter();
		assertEquals("x", fresh.withDrawNextString());
		fresh.close();
		LongStringBank cleared = new LongStringBank(dir + "/sub", false, true);
		// Reopening with the first flag false drops the "x" left over, though the sub folder still
		// holds one entry.
		assertEquals(0, cleared.size());
		assertEquals(1, new File(dir, "sub").list().length);
		cleared.close();
	}
}
