/*
 * Signals SCD parsing failures, such as empty input or a missing <DOCID> tag in ScdLoader; each
 * constructor passes its message and cause to JQException.
 */
package com.alrivel.bigdata.data.scd;

import com.alrivel.bigdata.exception.JQException;

public class ScdDocException extends JQException {

	private static final long serialVersionUID = -1122488330541008417L;

	public ScdDocException() {
		super();
	}

	public ScdDocException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScdDocException(String message) {
		super(message);
	}

	public ScdDocException(Throwable cause) {
		super(cause);
	}

}
