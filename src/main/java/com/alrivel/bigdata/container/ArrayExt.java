package com.alrivel.bigdata.container;

import com.alrivel.bigdata.lang.TypeExt;

/**
 * It provides an extension for {@link java.util.Arrays Array}.
 */
public class ArrayExt {
	/**
	 * Translate Object Array like {1,"test",'c'} to "1,test,c"
	 * 
	 * @param obj
	 *            Object Array
	 * @return a formatted String
	 */
	public static String arrays2String(Object[] obj) {
		return arrays2String(obj, ",");
	}

	/**
	 * Translate Object Array like {1,"test",'c'} to "1{@code seperator}test{@code seperator}c".
	 * 
	 * @param obj
	 *            Object Array
	 * @param seperator
	 *            like ","
	 * @return a formatted String
	 */
	public static String arrays2String(Object[] obj, String seperator) {
		// A null element is handed to TypeExt as is; a null array throws NullPointerException.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < obj.length; i++) {
			sb.append(TypeExt.convertePrimitive2String(obj[i]));
			// No separator after the last element, so {1,2} gives "1,2".
			if (i != obj.length - 1) {
				sb.append(seperator);
			}
		}
		return sb.toString();
	}

	/**
	 * compare two bytes array is equal
	 * 
	 * @param src
	 *            source bytes array
	 * @param srcStart
	 *            start position in source bytes array
	 * @param srcLength
	 *            length of byte array
	 * @param target
	 *            target bytes array
	 * @param tarStart
	 *            start position in target bytes array
	 * @param tarLength
	 *            length of byte array
	 * @return true for equal
	 */
	public static boolean equals(byte[] src, int srcStart, int srcLength, byte[] target, int tarStart, int tarLength) {
		// Different lengths are never equal, even if one is a prefix of the other.
		if (srcLength != tarLength) {
			return false;
		}
		// A range that runs past either array gives false instead of an index exception.
		if (src.length < srcStart + srcLength || target.length < tarStart + tarLength) {
			return false;
		}

		for (int i = 0; i < srcLength; i++) {
			if (src[srcStart + i] != target[tarStart + i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * get keys' location in input bytes
	 * 
	 * @param b
	 *            bytes to search in
	 * @param key
	 *            sub-buffer of b that want to find in b
	 * @return the indexes of sub-buffer of b in b that range from 0 to b.length-key.length. -1
	 *         means not found
	 */
	public static int indexOf(byte[] b, byte[] key) {
		return indexOf(b, key, 0);
	}

	/**
	 * get keys' location in input bytes
	 * 
	 * @param b
	 *            bytes to search in
	 * @param key
	 *            sub-buffer of b that want to find
	 * @param fromIndex
	 *            the index to start the search from
	 * @return the indexes of sub-buffer of b in b that range from 0 to b.length-key.length. -1
	 *         means not found, also when b or key is {@code null} or empty.
	 */
	public static int indexOf(byte[] b, byte[] key, int fromIndex) {
		// A key longer than b can never match, so -1 comes back before any scan.
		if (null == b || null == key || b.length < key.length) {
			return -1;
		}
		if (fromIndex > b.length) {
			return -1;
		}
		// An empty key gives -1 rather than fromIndex.
		if (key.length == 0 || b.length == 0) {
			return -1;
		}
		if (fromIndex < 0) {
			fromIndex = 0;
		}

		int maxIndex = b.length - key.length;
		// maxIndex keeps i + j inside b; for b of length 5 and key of length 2 the last start
		// tried is 3.
		for (int i = fromIndex; i <= maxIndex; i++) {
			if (b[i] == key[0]) {
				boolean found = true;
				for (int j = 1; j < key.length; j++) {
					if (key[j] != b[i + j]) {
						found = false;
						break;
					}
				}
				if (found) {
					return i;
				}
			}
		}
		return -1;
	}
}
