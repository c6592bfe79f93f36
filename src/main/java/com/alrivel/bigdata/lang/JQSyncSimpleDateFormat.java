package com.alrivel.bigdata.lang;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat whose formatting and parsing are synchronized, so that one instance can be
 * shared between threads.
 */
public class JQSyncSimpleDateFormat extends SimpleDateFormat {
	private static final long serialVersionUID = 1L;

	public JQSyncSimpleDateFormat(String pattern) {
		super(pattern);
	}

	/**
	 * format(Date) and parse(String) of DateFormat end in these two methods, so locking them
	 * covers those calls too.
	 */
	@Override
	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}

	@Override
	public synchronized Date parse(String text, ParsePosition pos) {
		return super.parse(text, pos);
	}
}
