/*
 * Checked base exception that carries an optional message and cause; each constructor passes its
 * arguments unchanged to the matching Exception constructor.
 */
package com.alrivel.bigdata.exception;

/**
 * 系统异常父类
 */
public class JQException extends Exception {

	private static final long serialVersionUID = 4845549895548183906L;

	public JQException() {
		super();
	}

	public JQException(String message, Throwable cause) {
		super(message, cause);
	}

	public JQException(String message) {
		super(message);
	}

	public JQException(Throwable cause) {
		super(cause);
	}

}
