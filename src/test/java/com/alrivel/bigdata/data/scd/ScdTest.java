/*
 * Tests that Scd parses and rebuilds "<TAG>value" documents, that ScdLoader rejects input without
 * a DOCID, and that ScdNakedReader returns each document with its byte offset.
 */
package com.alrivel.bigdata.data.scd;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.Test;

public class ScdTest {

	@Test
	public void documentFieldsParseAndEditsRebuildRaw() throws Exception {
		Scd scd = new Scd();
		scd.setContent("<DOCID>d1\n<TITLE> A title \n<BODY>text");
		assertEquals("d1", scd.getDocId());
		// Values are trimmed, so " A title " reads as "A title".
		assertEquals("A title", scd.getField("<TITLE>"));
		assertEquals(3, scd.keySet().size());
		assertTrue(scd.containsKey("<BODY>"));
		assertTrue(scd.containsValue("text"));
		scd.addField("<AUTHOR>", "me");
		scd.removeField("<BODY>");
		// Edits rebuild the raw text with DOCID first and one "<TAG>value" line per field.
		String raw = new String(scd.getRaw(), "UTF-8");
		assertTrue(raw.startsWith("<DOCID>d1\n"));
		assertTrue(raw.contains("<AUTHOR>me\n"));
		assertFalse(raw.contains("<BODY>"));
		assertEquals(raw, scd.toStringScd());
		assertEquals(3, scd.entrySet().size());
		try {
			scd.getField(null);
			fail();
		} catch (Scd.InvalidScdDocException e) {
		}

		Scd copy = new Scd();
		copy.setContent(scd.getRaw());
		assertEquals(scd.getMetaMap(), copy.metaMap());
		// Parsing the rebuilt raw text yields the same fields and the same hash.
		assertEquals(scd.hashCode(), copy.hashCode());

		Scd noId = new Scd();
		noId.setContent("<TITLE>x");
		try {
			noId.getDocId();
			fail();
		} catch (Scd.InvalidScdDocException e) {
		}
		assertNull(new Scd().getField("<DOCID>"));
	}

	@Test
	public void loaderRejectsEmptyInputAndMissingDocId() throws Exception {
		Map<Object, Object> m = ScdLoader.load(new ByteArrayInputStream("<DOCID>1\n<A>x>y\nno tag".getBytes()));
		// The tag ends at the first ">", so later ones stay in the value; the untagged line adds
		// no key.
		assertEquals("x>y", m.get("<A>"));
		assertEquals(2, m.size());
		for (String bad : new String[] { "", "<TITLE>no id" }) {
			try {
				ScdLoader.load(new ByteArrayInputStream(bad.getBytes()));
				fail(bad);
			} catch (ScdDocException e) {
			}
		}
		assertEquals(-1, ScdLoader.findMetaKeyEnd("none"));
	}

	@Test
	public void readerYieldsEachDocumentWithItsOffset() throws IOException, Exception {
		String docs = "<DOCID>a\n<T>one\n<B>body\n<DOCID>b\n<T>two\n";
		ScdNakedReader reader = new ScdNakedReader(new ByteArrayInputStream(docs.getBytes()));
		Scd scd = new Scd();
		assertEquals(0, reader.nextDoc(scd));
		assertEquals("a", scd.getDocId());
		assertEquals(3, scd.keySet().size());
		assertTrue(reader.getPosition() > 16);
		assertSame(scd, reader.readNext(scd));
		// "<DOCID>a\n" is 9 bytes, "<T>one\n" 7 and "<B>body\n" 8, so the second document starts
		// at 24.
		assertEquals(24, reader.getLastPosition());
		assertEquals(24, scd.getOffset());
		assertEquals("b", scd.getDocId());
		assertEquals("fields of the earlier document are gone", 2, scd.keySet().size());
		assertEquals(-1, reader.nextDoc(scd));
		assertNull(reader.readNext(scd));
		reader.close();

		// A single 21 MiB document, a DOCID tag followed only by 'a' bytes, is expected to exceed
		// the reader's cache and raise IOException.
		byte[] big = new byte[21 * 1024 * 1024];
		java.util.Arrays.fill(big, (byte) 'a');
		System.arraycopy("<DOCID>".getBytes(), 0, big, 0, 7);
		try {
			new ScdNakedReader(new ByteArrayInputStream(big)).nextDoc(scd);
			fail("a document larger than the cache");
		} catch (IOException e) {
		}
	}
}
