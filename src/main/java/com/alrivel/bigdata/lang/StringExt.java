package com.alrivel.bigdata.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringExt {
	/**
	 * The separator that joinString puts between items.
	 */
	static final String JOIN_SEPARATOR = "&%^*-";

	/**
	 * An item that itself contains JOIN_SEPARATOR comes back from splitString as several items.
	 */
	public static String joinString(String[] items) {
		return String.join(JOIN_SEPARATOR, items);
	}

	/**
	 * Splits on the literal separator, not a regex, so that it undoes joinString.
	 */
	public static String[] splitString(String joined) {
		List<String> items = new ArrayList<String>();
		int from = 0;
		int index;
		while ((index = joined.indexOf(JOIN_SEPARATOR, from)) != -1) {
			items.add(joined.substring(from, index));
			from = index + JOIN_SEPARATOR.length();
		}
		// The text after the last separator is always added, so "" gives [""] and "a&%^*-" gives
		// ["a", ""].
		items.add(joined.substring(from));
		return items.toArray(new String[0]);
	}

	/**
	 * 64-bit FNV-1a hash of the UTF-8 bytes, the same in every run.
	 */
	public static long hash2Long(String text) {
		long hash = 0xcbf29ce484222325L;
		for (byte b : text.getBytes(CharsetExt.CHARSET_UTF_8)) {
			// The mask keeps bytes of non-ASCII text from sign-extending into the upper bits.
			hash ^= (b & 0xff);
			// The product wraps modulo 2^64, which the hash relies on.
			hash *= 0x100000001b3L;
		}
		return hash;
	}

	public static String lowerFirstChar(String text) {
		if (text.isEmpty()) {
			return text;
		}
		return Character.toLowerCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * The first group of the first match, "" when nothing matches.
	 */
	public static String retrivePattern(String text, String regex) {
		// The regex is compiled on every call and must have a group 1, or group(1) throws.
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : "";
	}

	public static String rePlaceAllPattern(String text, Pattern pattern, String replacement) {
		// In the replacement, $ and \ are group references and escapes, not literal text.
		return pattern.matcher(text).replaceAll(replacement);
	}
}
