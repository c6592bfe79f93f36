package com.alrivel.bigdata.io;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

/**
 * Picks the file-rollover period from a TimeUnit. Only SECONDS, MINUTES, HOURS and DAYS are
 * accepted.
 */
public class TimeChangedWriterFactory {
	
	/**
	 * SimpleDateFormat is not thread-safe, and these shared instances are handed to every writer
	 * created here, so writers on different threads share one formatter.
	 */
	private static SimpleDateFormat ymd=new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat ymdh=new SimpleDateFormat("yyyyMMddHH");
	private static SimpleDateFormat ymdhm=new SimpleDateFormat("yyyyMMddHHmm");
	private static SimpleDateFormat ymdhms=new SimpleDateFormat("yyyyMMddHHmmss");
	
	
	
	
	public static TimeChangedWriter getWriter(String outputDir,String prefix,TimeUnit unit){
		switch(unit){
		case SECONDS:return getSecondWriter(outputDir, prefix);
		case MINUTES:return getMinuteWriter(outputDir, prefix);
		case HOURS:return getHourWriter(outputDir, prefix);
		case DAYS:return getDayWriter(outputDir, prefix);
		// MILLISECONDS and finer units have no matching format and are rejected here.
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
