package com.alrivel.bigdata.lang;

import java.text.ParseException;

import org.apache.log4j.Logger;

public class ByteExt {
	static final Logger LOG = Logger.getLogger(ByteExt.class);

	/**
	 * The counterpart of TypeExt.toBytes: a byte[] type gets the bytes as they are, any other type
	 * gets the bytes read as text and converted with TypeExt.converte2Type.
	 */
	public static Object converteBytes2Object(Class<?> type, byte[] value) {
		// A null value stays null whatever the type.
		if (value == null || byte[].class.equals(type)) {
			return value;
		}
		try {
			// new String(byte[]) decodes with the platform default charset, not UTF-8.
			return TypeExt.converte2Type(type, new String(value));
		} catch (ParseException e) {
			// A value the type cannot parse is logged and yields null, not an exception.
			LOG.warn(e.getMessage(), e);
			return null;
		}
	}
}
