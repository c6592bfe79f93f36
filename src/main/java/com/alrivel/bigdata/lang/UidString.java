/*
 * Holds the first ten bytes of a string's UTF-8 encoding in fields, giving a compact key with
 * value equality, a matching hash and ordering byte by byte. The string constructor encodes the
 * string and passes the bytes to the byte-array constructor. getBytes and toString rebuild the
 * value from the fields, and readUidsFromFile makes one instance per line of a file.
 */
package com.alrivel.bigdata.lang;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

public class UidString implements Comparable<UidString> {
	byte	b0;
	byte	b1;
	byte	b2;
	byte	b3;
	byte	b4;
	byte	b5;
	byte	b6;
	byte	b7;
	byte	b8;
	byte	b9;

	public UidString(String b) {
		this(b.getBytes(CharsetExt.CHARSET_UTF_8));
	}

	/**
	 * Reads b[0] through b[9]. Longer input is cut to ten bytes, and an array shorter than ten
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public UidString(byte[] b) {
		this.b0 = b[0];
		this.b1 = b[1];
		this.b2 = b[2];
		this.b3 = b[3];
		this.b4 = b[4];
		this.b5 = b[5];
		this.b6 = b[6];
		this.b7 = b[7];
		this.b8 = b[8];
		this.b9 = b[9];
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.b0;
		result = prime * result + this.b1;
		result = prime * result + this.b2;
		result = prime * result + this.b3;
		result = prime * result + this.b4;
		result = prime * result + this.b5;
		result = prime * result + this.b6;
		result = prime * result + this.b7;
		result = prime * result + this.b8;
		result = prime * result + this.b9;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		UidString other = (UidString) obj;
		if (b0 != other.b0)
			return false;
		if (b1 != other.b1)
			return false;
		if (b2 != other.b2)
			return false;
		if (b3 != other.b3)
			return false;
		if (b4 != other.b4)
			return false;
		if (b5 != other.b5)
			return false;
		if (b6 != other.b6)
			return false;
		if (b7 != other.b7)
			return false;
		if (b8 != other.b8)
			return false;
		if (b9 != other.b9)
			return false;
		return true;
	}

	/**
	 * Returns a new array on each call, so changing it leaves this instance unchanged.
	 */
	public byte[] getBytes() {
		byte[] b = new byte[10];
		b[0] = b0;
		b[1] = b1;
		b[2] = b2;
		b[3] = b3;
		b[4] = b4;
		b[5] = b5;
		b[6] = b6;
		b[7] = b7;
		b[8] = b8;
		b[9] = b9;
		return b;
	}

	@Override
	public String toString() {
		byte[] b = getBytes();
		return new String(b, CharsetExt.CHARSET_UTF_8);
	}

	/**
	 * Compares signed bytes in field order, so any byte of a multibyte UTF-8 character, being
	 * above 0x7F, is negative and sorts before every ASCII byte.
	 */
	@Override
	public int compareTo(UidString o) {
		int r = 0;
		r = b0 - o.b0;
		if (r != 0)
			return r;
		r = b1 - o.b1;
		if (r != 0)
			return r;
		r = b2 - o.b2;
		if (r != 0)
			return r;
		r = b3 - o.b3;
		if (r != 0)
			return r;
		r = b4 - o.b4;
		if (r != 0)
			return r;
		r = b5 - o.b5;
		if (r != 0)
			return r;
		r = b6 - o.b6;
		if (r != 0)
			return r;
		r = b7 - o.b7;
		if (r != 0)
			return r;
		r = b8 - o.b8;
		if (r != 0)
			return r;
		r = b9 - o.b9;
		if (r != 0)
			return r;
		return 0;
	}
	
	/**
	 * Each line is trimmed first, so surrounding spaces do not count toward the ten bytes. A line
	 * that encodes to fewer than ten bytes throws.
	 */
	public static UidString[] readUidsFromFile(File f) throws FileNotFoundException{
		List<UidString> us = new LinkedList<>();
		Scanner s = new Scanner(f);
		while(s.hasNextLine()){
			us.add(new UidString(s.nextLine().trim()));
		}
		s.close();
		return us.toArray(new UidString[0]);
	}
}
