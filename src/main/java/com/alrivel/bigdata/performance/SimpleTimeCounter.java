/*
 * Counts events per string key and turns them into rates over fixed intervals. Callers add into
 * cCount while a Timer thread, every timeinterval milliseconds, promotes cCount to lastOneCount
 * and swaps in a fresh map; on the following tick that lastOneCount is folded into allCount. Rate
 * getters read the last finished interval and total getters read allCount, so totals trail by one
 * interval: with an interval of 1000, at 2500 ms allCount holds only the 0–1000 ms counts. The
 * keyless methods all work on DEFAULT_KEY, and stop ends the timer thread.
 */
package com.alrivel.bigdata.performance;

import com.alrivel.bigdata.lang.NumberExt;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class SimpleTimeCounter {
	int timeinterval = 1000;
	Date startTime = null;
	static final String DEFAULT_KEY = "key_default_@#!$";
	/**
	 * Counts of the interval in progress; each tick replaces the map rather than clearing it, so
	 * the promoted map keeps its counts.
	 */
	Map<String, AtomicLong> cCount = new ConcurrentHashMap<>();
	Map<String, AtomicLong> lastOneCount = null;
	Map<String, AtomicLong> allCount = new ConcurrentHashMap<>();
	/**
	 * Built with the no-argument constructor, so its thread is not a daemon and keeps the JVM
	 * running until stop cancels it.
	 */
	Timer timer = new Timer();
	static final Logger LOG = Logger.getLogger(SimpleTimeCounter.class);

	public SimpleTimeCounter() {
		this(1000);
	}

	/**
	 * start the counter
	 * 
	 * @param timeInterval
	 *            the time interval of the status in millisecond
	 */
	public SimpleTimeCounter(int timeInterval) {
		this.timeinterval = timeInterval;
		this.startTime = new Date();
		// The first tick fires one interval after construction, then every timeInterval
		// milliseconds.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Skipped on the first tick, when no interval has finished yet.
				if (lastOneCount != null) {
					for (Entry<String, AtomicLong> entry : lastOneCount.entrySet()) {
						AtomicLong total = allCount.get(entry.getKey());
						if (total == null) {
							total = new AtomicLong(entry.getValue().longValue());
							allCount.put(entry.getKey(), total);
						} else {
							total.addAndGet(entry.getValue().longValue());
						}
					}
				}
				// The old lastOneCount must be folded into allCount before this line replaces it,
				// or its counts would be lost.
				lastOneCount = cCount;
				cCount = new ConcurrentHashMap<>();

			}
		}, timeInterval, timeInterval);

	}

	public int getTimeinterval() {
		return timeinterval;
	}

	public void addOne() {
		this.add(1);
	}

	public void add(int number) {
		AtomicLong counter = cCount.get(DEFAULT_KEY);
		if (counter == null) {
			// putIfAbsent returns null when this call inserted the counter, which already starts
			// at number; a non-null result means another thread inserted first, so number is added
			// to that counter instead.
			counter = cCount.putIfAbsent(DEFAULT_KEY, new AtomicLong(number));
		}
		if (counter != null) {
			counter.addAndGet(number);
		}
	}

	public void addOne(String key) {
		this.add(key, 1);
	}

	public void add(String key, int number) {
		AtomicLong counter = cCount.get(key);
		if (counter == null) {
			counter = cCount.putIfAbsent(key, new AtomicLong(number));
		}
		if (counter != null) {
			counter.addAndGet(number);
		}
	}

	// stop the timer
	public void stop() {
		timer.cancel();
	}

	public float getSecondAveSpeed(String key) {
		if (lastOneCount != null) {
			AtomicLong counter = this.lastOneCount.get(key);
			if (counter != null) {
				// Scales the last interval's count to one second, e.g. 250 events in a 500 ms
				// interval give 250 * 1000 / 500 = 500 per second.
				return counter.longValue() * 1000.0F / this.timeinterval;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public long getTotalCount(String key) {
		AtomicLong counter = this.allCount.get(key);
		if (counter != null) {
			return counter.longValue();
		} else {
			return 0l;
		}
	}

	public float getTotalSecondSpeed(String key) {
		AtomicLong counter = this.allCount.get(key);
		if (counter != null) {
			// Elapsed time runs from construction and includes the latest interval, whose counts
			// are not yet in allCount.
			long timeIn = System.currentTimeMillis() - startTime.getTime();
			return counter.longValue() * 1000.0F / timeIn;
		} else {
			return 0;
		}
	}

	public float getMinuteAveSpeed(String key) {
		return this.getSecondAveSpeed(key) * 60;
	}

	public float getHourAveSpeed(String key) {
		return this.getSecondAveSpeed(key) * 3600;
	}

	public float getDayAveSpeed(String key) {
		// The per-second rate times 3600 and then 24.
		return this.getHourAveSpeed(key) * 24;
	}

	public float getSecondAveSpeed() {
		return this.getSecondAveSpeed(DEFAULT_KEY);
	}

	public float getMinuteAveSpeed() {
		return this.getSecondAveSpeed() * 60;
	}

	public float getHourAveSpeed() {
		return this.getSecondAveSpeed() * 3600;
	}

	public float getDayAveSpeed() {
		return this.getHourAveSpeed() * 24;
	}

	public void print2Log() {
		// Only keys already folded into allCount appear here.
		for (Entry<String, AtomicLong> entry : this.allCount.entrySet()) {
			LOG.info(entry.getKey() + " total:" + entry.getValue().longValue() + " speed:"
					+ NumberExt.formatNumber(3, this.getSecondAveSpeed(entry.getKey())) + "/s");
		}
	}

	/**
	 * Copies the last finished interval's counts for keys starting with prefix; the result is
	 * empty before the first tick.
	 */
	public Map<String, Long> getLastCountByProfix(String prefix) {
		Map<String, Long> result = new HashMap<String, Long>();
		if (this.lastOneCount != null) {
			for (Entry<String, AtomicLong> entry : this.lastOneCount.entrySet()) {
				if (entry.getKey().startsWith(prefix)) {
					result.put(entry.getKey(), entry.getValue().longValue());
				}
			}
		} else {
			return result;
		}
		return result;

	}

}
