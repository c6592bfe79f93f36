/*
 * Wraps UTF-8 bytes and compares them byte by byte as unsigned values, then by length.
 */
package com.alrivel.bigdata.lang;

/**
 * Holds a string's UTF-8 bytes and orders by them as unsigned values.
 */
public class SimpleUTF8String implements Comparable<SimpleUTF8String> {
	byte[] bytes;

	public SimpleUTF8String(byte[] b) {
		this.bytes = b;
	}

	public SimpleUTF8String(String string) {
		this(string.getBytes(CharsetExt.CHARSET_UTF_8));
	}

	@Override
	public int compareTo(SimpleUTF8String o) {
		int n = Math.min(bytes.length, o.bytes.length);
		for (int i = 0; i < n; i++) {
			// Masking with 0xff makes bytes unsigned: 0xC3 (signed -61) sorts after 'z' (0x7A);
			// equal prefixes fall through to length, so "ab" precedes "abc".
			int r = (bytes[i] & 0xff) - (o.bytes[i] & 0xff);
			if (r != 0) {
				return r;
			}
		}
		return bytes.length - o.bytes.length;
	}

	@Override
	public String toString() {
		return new String(bytes, CharsetExt.CHARSET_UTF_8);
	}
}
