package com.alrivel.bigdata.system;

public class ExceptionThread extends Thread {
	/**
	 * True once the thread has been interrupted.
	 */
	public boolean shouldShutDown() {
		// isInterrupted leaves the flag set, so repeated calls keep returning true.
		return isInterrupted();
	}
}
