/*
 * Measures elapsed wall-clock time between a start call and an end call, keyed by a mark in one
 * shared concurrent map of start times. A start stores the current millisecond time under a
 * caller-given string, a fresh UUID or the calling class and method read from the stack; the
 * matching end removes the entry and returns, prints or logs the difference. Every call does
 * nothing, or returns -1 or null, while openTimeLog is false.
 */
package com.alrivel.bigdata.system;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class TimeLog {

	private static Map<String, Long> timeMap = new ConcurrentHashMap<String, Long>();

	public static boolean openTimeLog = true;

	private static Logger LOG = Logger.getLogger(TimeLog.class);

	/**
	 * 得到方法之间的执行时间的第一步，获得时间点 调用方法的过程中一般只能调用一个,多次调用完全不知道一次一次GetTimeEnd到底对应的是哪一次
	 */
	public static void timeStart(String timeMark) {
		if (openTimeLog) {
			timeMap.put(timeMark, System.currentTimeMillis());
		}
	}

	/**
	 * 得到方法之间的执行时间的第一步，获得时间点
	 * 调用方法的过程中可以调用多次,每次调用GetTimeEnd(UUID)获得到的都是对应这次调用的时间
	 */
	public static String timeStart() {
		if (openTimeLog) {
			String time = UUID.randomUUID().toString();
			// With more than 10000 pending starts, timing is switched off for the whole class and
			// the map is trimmed to 5000 entries; only the UUID start checks this bound.
			if (timeMap.size() > 10000) {
				openTimeLog = false;
				clearMap();
			}
			timeMap.put(time, System.currentTimeMillis());
			return time;
		}
		return null;
	}

	private static void clearMap() {

		List<Map.Entry<String, Long>> lt = new ArrayList<Map.Entry<String, Long>>(
				timeMap.size());

		for (Entry<String, Long> entry : timeMap.entrySet()) {
			lt.add(entry);
		}

		// Sorts by start time with the latest first, so the loop below removes the most recent
		// starts until 5000 remain.
		Collections.sort(lt, new Comparator<Map.Entry<String, Long>>() {

			@Override
			public int compare(Entry<String, Long> o1, Entry<String, Long> o2) {
				return (int) (o2.getValue() - o1.getValue());
			}

		});

		while (timeMap.size() > 5000 && lt.size() > 0) {
			Entry<String, Long> entry = lt.remove(0);
			timeMap.remove(entry.getKey());
		}
	}

	/**
	 * 得到方法之间的执行时间的第二步，获得时间差 得到指定uuid的时间差 并且删除
	 */
	public static long GettimeEnd(String timeMark) {
		if (openTimeLog) {
			// Removing the entry lets each mark be measured once; a second end for the same mark
			// or an unknown mark yields -1.
			Long l = timeMap.remove(timeMark);
			if (l != null) {
				return System.currentTimeMillis() - l;
			}
			return -1L;
		} else {
			return -1L;
		}
	}

	/**
	 * 得到指定uuid的时间差 并且输出
	 */
	public static void printTimeEndOnStdOut(String timeMark) {
		if (openTimeLog && timeMark != null) {
			System.out.println("TASK:" + timeMark + " takes "
					+ GettimeEnd(timeMark));
		}
	}

	/**
	 * 得到指定uuid的时间差 并且输出 携带额外提示信息
	 */
	public static void printTimeEndOnStdOutWithMark(String timeMark,
			String printInfo) {
		if (openTimeLog && timeMark != null) {
			System.out.println("TASK:" + printInfo + " takes "
					+ GettimeEnd(timeMark));
		}
	}

	/**
	 * 得到指定uuid的时间差 并且输出 携带额外提示信息 到log
	 */
	public static void printTimeEnd2Log(String timeMark, String printInfo) {
		if (openTimeLog && timeMark != null) {
			LOG.info("TASK:" + printInfo + " takes " + GettimeEnd(timeMark));
		}
	}

	/**
	 * 得到方法之间的执行时间的第一步，获得时间点
	 * 以调用者的"类名_方法名"作为标记 自动获取
	 */
	public static void newTimeStart() {
		if (openTimeLog) {
			// Stack index 3 is the caller of newTimeStart: 0 is getStackTrace, 1 getMethodMark, 2
			// newTimeStart.
			String timeMark = getMethodMark(3);
			timeStart(timeMark);
		}
	}

	/**
	 * 得到方法之间的执行时间的第二步，获得时间差 标记取自调用栈中指定层级的方法 并且删除
	 */
	public static long newGettimeEnd(int level) {
		String timeMark = getMethodMark(level);
		return GettimeEnd(timeMark);
	}

	/**
	 * 得到调用者方法的时间差 并且输出到log 携带额外提示信息
	 */
	public static void newTimeEnd2Log(String printInfo) {
		if (openTimeLog) {
			// Level 4 skips getStackTrace, getMethodMark, newGettimeEnd and this method, so the
			// mark names the same caller that newTimeStart recorded when both are called from one
			// method.
			LOG.info("TASK:" + printInfo + " takes " + newGettimeEnd(4));
		}
	}

	private static String getMethodMark(int level) {
		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		return traces[level].getClassName() + "_"
				+ traces[level].getMethodName();
	}

}
