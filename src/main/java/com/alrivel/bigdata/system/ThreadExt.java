/*
 * Sleeps the current thread, logging an interruption as a warning instead of throwing it.
 */
package com.alrivel.bigdata.system;

import org.apache.log4j.Logger;

public class ThreadExt {
	static Logger LOG = Logger.getLogger(ThreadExt.class);

	public static void sleep(int milliseconds){
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			LOG.warn(e.getMessage(),e);
		}
	}
}
