/*
 * Holds the UTF-8 charset shared by the library's text conversions.
 */
package com.alrivel.bigdata.lang;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharsetExt {
	public static final Charset CHARSET_UTF_8 = StandardCharsets.UTF_8;
}
