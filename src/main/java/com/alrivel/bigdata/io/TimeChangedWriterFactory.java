/*
 * Builds TimeChangedWriter instances whose files roll over each second, minute, hour or day, by
 * passing the matching shared date pattern from the static fields.
 */
package com.alrivel.bigdata.io;

import com.alrivel.bigdata.lang.JQSyncSimpleDateFormat;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class TimeChangedWriterFactory {
	
	/**
	 * These shared instances are handed to every writer created here, so writers on different
	 * threads share one formatter; it is synchronized for that.
	 */
	private static SimpleDateFormat ymd=new JQSyncSimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat ymdh=new JQSyncSimpleDateFormat("yyyyMMddHH");
	/**
	 * Longer patterns give finer periods: ymdhm changes every minute, so a minute writer opens a
	 * new file whenever the minute digits change.
	 */
	private static SimpleDateFormat ymdhm=new JQSyncSimpleDateFormat("yyyyMMddHHmm");
	private static SimpleDateFormat ymdhms=new JQSyncSimpleDateFormat("yyyyMMddHHmmss");
	
	
	
	
	public static TimeChangedWriter getWriter(String outputDir,String prefix,TimeUnit unit){
		// Only SECONDS, MINUTES, HOURS and DAYS are mapped; any other TimeUnit, such as
		// MILLISECONDS, throws a RuntimeException.
		switch(unit){
		case SECONDS:return getSecondWriter(outputDir, prefix);
		case MINUTES:return getMinuteWriter(outputDir, prefix);
		case HOURS:return getHourWriter(outputDir, prefix);
		case DAYS:return getDayWriter(outputDir, prefix);
		default:throw new RuntimeException("Not Supported TimeUnit");
		}
		
	}

	public static TimeChangedWriter getDayWriter(String outputDir,String prefix){
		return new TimeChangedWriter(outputDir, ymd, prefix);
	}
	
	public static TimeChangedWriter getHourWriter(String outputDir,String prefix){
		return new TimeChangedWriter(outputDir, ymdh, prefix);
	}
	
	public static TimeChangedWriter getMinuteWriter(String outputDir,String prefix){
		return new TimeChangedWriter(outputDir, ymdhm, prefix);
	}
	
	public static TimeChangedWriter getSecondWriter(String outputDir,String prefix){
		return new TimeChangedWriter(outputDir, ymdhms, prefix);
	}

}
