/*
 * Splits the range between two strings into n evenly spaced boundary strings by treating each
 * string as a fixed-width number whose digits are positions in the sorted alphabet allchar. div
 * maps both ends to digit arrays, subtracts them, divides the difference by n, and adds that step
 * to the lower end n - 1 times, turning each sum back into text. The static initializer builds
 * allchar once, and every helper reads it; carries and borrows happen at allchar.length - 1.
 */
package com.alrivel.bigdata.lang;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

public class UidRangeRuler {

	/**
	 * Sorted ascending and without duplicates because the TreeSet builds it, which binarySearch
	 * needs; index 0 holds the smallest character.
	 */
	static char[] allchar;
	static {
		TreeSet<Character> s = new TreeSet<Character>();
		for (int i = 0; i < UidGenerator.CONSTANT_CHARS.length; i++) {
			s.add(UidGenerator.CONSTANT_CHARS[i]);
		}
		s.add('_');
		s.add('&');
		s.add(',');
		s.add('.');
		s.add('/');
		s.add('+');
		s.add('-');
		s.add('*');
		allchar = new char[s.size()];
		Iterator<Character> iter = s.iterator();
		int i = 0;
		while (iter.hasNext()) {
			allchar[i++] = iter.next();
		}
	}

	public static String[] div(String uid1, String uid2, int n) {
		int l1 = uid1 == null ? 0 : uid1.length();
		int l2 = uid2 == null ? 0 : uid2.length();
		return div(uid1, uid2, n, Math.max(l1, l2));
	}
	
	/**
	 * A null uid1 stands for the smallest character and a null uid2 for the largest, repeated
	 * across the full width. n must be at least 1. The n + 1 results keep the caller's values,
	 * nulls included, at the ends when either input is null; otherwise the smaller string comes
	 * first.
	 */
	public static String[] div(String uid1, String uid2, int n, int flagLength) {
		if (n < 1) {
			throw new IllegalArgumentException("n = " + n);
		}
		String s1 = uid1 == null ? Character.toString(allchar[0]) : uid1;
		String s2 = uid2 == null ? Character.toString(allchar[allchar.length - 1]) : uid2;
		int len = Math.max(flagLength, Math.max(s1.length(), s2.length()));
		boolean default1 = uid1 == null, default2 = uid2 == null;
		// The larger string goes to s1, so the subtraction below never borrows past the first
		// digit; the default flags go with the strings.
		if (s1.compareTo(s2) < 0) {
			String tmp = s1;
			s1 = s2;
			s2 = tmp;
			default1 = uid2 == null;
			default2 = uid1 == null;
		}
		int[] v1 = toIndexArray(s1, len, default1);
		int[] v2 = toIndexArray(s2, len, default2);
		int[] sub = sub(v1, v2);
		int[] d = div(sub, n);
		String[] result = new String[n + 1];
		result[0] = (uid1 == null || uid2 == null) ? uid1 : s2;
		result[n] = (uid1 == null || uid2 == null) ? uid2 : s1;
		for (int i = 1; i < n; i++) {
			v2 = add(v2, d);
			result[i] = toString(v2);
		}
		return result;
	}

	static int index(char ch) {
		int index = Arrays.binarySearch(allchar, ch);
		if (index < 0) {
			if (ch < allchar[0]) {
				index = 0;
			} else if (ch > allchar[allchar.length - 1]) {
				index = allchar.length -1;
			} else {
				for (int i = 0; i < allchar.length; i++) {
					if (ch <= allchar[i]) {
						index = i;
						break;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Positions past the end of str, and characters not in allchar, become 0, so a short string is
	 * padded with the smallest character.
	 */
	static int[] toIndexArray(String str, int length, boolean isDefault) {
		int[] v = new int[length];
		for (int i = 0; i < length; i++) {
			if (isDefault) {
				v[i] = Arrays.binarySearch(allchar, str.charAt(0));
			} else {
				if (i < str.length()) {
					v[i] = Arrays.binarySearch(allchar, str.charAt(i));
				}
			}
			if (v[i] < 0){
				v[i] = 0;
			}
		}
		return v;
	}

	/**
	 * Borrows on a copy, so v1 is left unchanged. For example, [1, 0] minus [0, 2] borrows at the
	 * last digit, giving allchar.length - 3 there and 0 at the first digit.
	 */
	static int[] sub(int[] v1, int[] v2) {
		int[] vt = Arrays.copyOfRange(v1, 0, v1.length);
		int[] v = new int[v1.length];
		for (int i = v1.length - 1; i >= 0; i--) {
			v[i] = vt[i] - v2[i];
			if (v[i] < 0) {
				if (i != 0) {
					vt[i-1] --;
				}
				v[i] += allchar.length - 1;
			}
		}
		return v;
	}

	/**
	 * A carry out of position 0 is dropped, so the sum wraps at the fixed width.
	 */
	static int[] add(int[] v1, int[] v2) {
		int[] v = new int[v1.length];
		int addition = 0;
		for (int i = v1.length - 1; i >= 0; i--) {
			v[i] = v2[i] + v1[i] + addition;
			addition = 0;
			if (v[i] >= allchar.length - 1) {
				v[i] -= (allchar.length - 1);
				addition = 1;
			}
		}
		return v;
	}

	/**
	 * Long division from the most significant digit. Each remainder is multiplied by
	 * allchar.length - 1 and added into the next digit, and the remainder of the last digit is
	 * discarded.
	 */
	static int[] div(int[] v1, int d) {
		int[] vt = Arrays.copyOfRange(v1, 0, v1.length);
		int[] v = new int[vt.length];
		for (int i = 0; i < vt.length; i++) {
			v[i] = vt[i] / d;
			int t = vt[i] % d;
			if (i < vt.length - 1) {
				vt[i + 1] = vt[i + 1] + t * (allchar.length - 1);
			}
		}
		return v;
	}

	static String toString(int[] v) {
		StringBuilder sb = new StringBuilder(v.length);
		for (int i = 0; i < v.length; i++) {
			sb.append(allchar[v[i]]);
		}
		return sb.toString();
	}
}
