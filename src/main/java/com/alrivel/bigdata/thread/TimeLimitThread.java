/*
 * Runs a task on a thread that is interrupted once its time limit in milliseconds passes. start()
 * schedules a check, and run() cancels the check when the task ends.
 */
package com.alrivel.bigdata.thread;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class TimeLimitThread extends Thread {
	long timeLimitMilli = 1000l;
	Timer tm = null;
	long startTime = 0l;
	/**
	 * Set by a timeout or by an exception from the task; isInterrupted() returns this flag, not
	 * the thread's own interrupt status.
	 */
	volatile boolean interrupted = false;

	static final Logger LOG = Logger.getLogger(TimeLimitThread.class);

	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

	public TimeLimitThread(long timeLimit) {
		timeLimitMilli = timeLimit;
	}

	public TimeLimitThread(Runnable target, long timeLimit) {
		super(target);
		timeLimitMilli = timeLimit;
	}

	@Override
	public synchronized void start() {
		// The timer starts just before the thread, so run() always finds it to cancel.
		startTm();
		super.start();
	}

	@Override
	public void run() {
		try {
			super.run();
		} catch (Exception ie) {
			LOG.warn(ie.getMessage(), ie);
			interrupted = true;
		}
		if (tm != null) {
			tm.cancel();
		}
	}

	// checks every 10 ms whether the time limit has been exceeded
	private void startTm() {
		tm = new Timer();
		startTime = System.currentTimeMillis();
		tm.schedule(new TimerTask() {
			@Override
			public void run() {
				// With a limit of 1000 and a start at time t, the first check after t+1000 cancels
				// the timer and interrupts the thread.
				if (timeLimitMilli + startTime < System.currentTimeMillis()) {
					exit();
				}
			}
		}, 0l, 10l);
	}

	private void exit() {
		if (tm != null) {
			tm.cancel();
		}
		interrupted = true;
		interrupt();
	}
}
