package com.alrivel.bigdata.lang;

/**
 * CONSTANT_CHARS holds 62 characters: ten digits, then lower case, then upper case.
 */
public class UidGenerator {
	/**
	 * The characters that UIDs are made of.
	 */
	public static final char[] CONSTANT_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
}
