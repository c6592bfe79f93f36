/*
 * Subtype of JQException, so callers can catch it on its own or together with JQException; each
 * constructor only forwards the message and cause.
 */
package com.alrivel.bigdata.exception;

/**
 * 第三方异常父类
 */
public class JQThirdPartyException extends JQException {

	private static final long serialVersionUID = 1L;

	public JQThirdPartyException() {
		super();
	}

	public JQThirdPartyException(String message, Throwable cause) {
		super(message, cause);
	}

	public JQThirdPartyException(String message) {
		super(message);
	}

	public JQThirdPartyException(Throwable cause) {
		super(cause);
	}
}
