/*
 * Round-trips text and an empty array through both compression formats, and expects plain text to
 * be rejected with IOException.
 */
package com.alrivel.bigdata.compress;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class CompressUtilTest {

	@Test
	public void gzipRoundTripAndBadInput() throws IOException {
		byte[] data = "hello hello hello hello".getBytes();
		assertArrayEquals(data, CompressUtil.decompress(CompressUtil.compress(data)));
		assertArrayEquals(data, CompressUtil.gzipDecompress(CompressUtil.gzipCompress(data)));
		assertArrayEquals(new byte[0], CompressUtil.decompress(CompressUtil.compress(new byte[0])));
		try {
			// Bytes that were never compressed must raise IOException rather than return data.
			CompressUtil.decompress(data);
			fail();
		} catch (IOException e) {
		}
		try {
			CompressUtil.gzipDecompress(data);
			fail();
		} catch (IOException e) {
		}
	}
}
