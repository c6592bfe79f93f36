/*
 * Static helpers for turning epoch milliseconds and Date values into strings and back, doing time
 * arithmetic, pulling calendar fields and building readable durations. Most methods share the
 * static DateFormat instances declared below, one per pattern, used for both formatting and
 * parsing. Day and hour arithmetic adds fixed millisecond spans, while year and month steps go
 * through Calendar. Truncation works by formatting a Date with a coarse pattern and parsing the
 * text back, which zeroes every finer field. tryParseDate checks a string against regexes one by
 * one and parses it with the first formatter whose parse succeeds.
 */
package com.alrivel.bigdata.lang;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

public class DatetimeExt{
	public static final int SECONDS_OF_DAY	= 24 * 60 * 60;
	public static final int SECONDS_OF_HOUR	= 60 * 60;
	
	/**
	 * Entry i is hour i as a two-digit string, with 24 entries covering 00 to 23.
	 */
	public static final String[] HOUR_IN_DAY_ARRAY = {
		"00", "01", "02", "03", "04", "05", "06", "07", 
		"08", "09", "10", "11", "12", "13", "14", "15", 
		"16", "17", "18", "19", "20", "21", "22", "23"
	};

	
	/**
	 * Shared formatters used by the static methods below, so a change to one pattern changes every
	 * method that uses it.
	 */
	final public static DateFormat JAVA_DEFAULT_DATE_FORMAT = new JQSyncSimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
	final public static DateFormat dateFormat 			= new JQSyncSimpleDateFormat("yyyyMMddHHmmss");
	final public static DateFormat readAbledateFormat 	= new JQSyncSimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	final public static DateFormat hourFormat 			= new JQSyncSimpleDateFormat("yyyy-MM-dd.HH");
	final public static DateFormat millisecondFormat 	= new JQSyncSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	// Log4jlog format
	final public static DateFormat log4jformat 			= new JQSyncSimpleDateFormat("yy/MM/dd HH:mm:ss");
	final public static DateFormat chineseMonthDay 		= new JQSyncSimpleDateFormat("MM月dd日");
	final public static DateFormat dayOnly 				= new JQSyncSimpleDateFormat("dd");
	final public static DateFormat chineseMonthDayHourMin 	= new JQSyncSimpleDateFormat("MM月dd日 HH:mm");
	final public static DateFormat chineseYearMonthDay 	= new JQSyncSimpleDateFormat("yyyy年MM月dd日");
	final public static DateFormat chineseYearMonthDayHourMin 	= new JQSyncSimpleDateFormat("yyyy年MM月dd日 HH:mm");
	
	final public static DateFormat Datetime2Hour 		= new JQSyncSimpleDateFormat("yyyyMMddHH");
	final public static DateFormat onlyHour 			= new JQSyncSimpleDateFormat("HH");
	final public static DateFormat Datetime2Hour2 		= new JQSyncSimpleDateFormat("yyyy-MM-dd HH");
	final public static DateFormat Datetime2Day2 		= new JQSyncSimpleDateFormat("yyyyMMdd");
	final public static DateFormat Datetime2Month 		= new JQSyncSimpleDateFormat("yyyyMM");
	final public static DateFormat Datetime2Year 		= new JQSyncSimpleDateFormat("yyyy");
	
	final public static DateFormat Datetime2Day 		= new JQSyncSimpleDateFormat("yyyy-MM-dd");
	final public static DateFormat Datetime2Min 		= new JQSyncSimpleDateFormat("yyyyMMddHHmm");
	final public static DateFormat dayHour 				= new JQSyncSimpleDateFormat("dd HH");
	final public static DateFormat Hourmin 				= new JQSyncSimpleDateFormat("HH:mm");
	final public static DateFormat HOUR_MIN_SECOND		= new JQSyncSimpleDateFormat("HHmmss");

	/**
	 * Fixed spans, so adding a day across a daylight-saving change does not keep the same
	 * wall-clock time.
	 */
	final public static long MILLIS_ONE_DAY				= 24 * 60 * 60 * 1000L;
	final public static long MILLIS_ONE_HOUR			= 60 * 60 * 1000L;
	final public static long MILLIS_ONE_MINUTE			= 60 * 1000L;
	final public static long MILLIS_ONE_SECOND			= 1000L;


	/**
	 * Format long type to a simple sortable date s String.
	 * @param time
	 * @return
	 */
	public static String formatSimpleDate(final long time){
		return dateFormat.format(new Date(time));
	}

	/**
	 * Format long type to a date String using the given pattern.
	 * @param formatString
	 * @param time
	 * @return
	 */
	public static String formatSimpleFormatDate(final String formatString, final long time){
		// Builds a fresh formatter from the pattern on each call, which leaves the shared
		// instances untouched.
		DateFormat tmpFormat = new JQSyncSimpleDateFormat(formatString);
		return tmpFormat.format(new Date(time));
	}


	/**
	 * parse string to date, null if it can not be parsed
	 * </br>format:yyyy-MM-dd HH:mm:ss
	 * @param time
	 * @return
	 */
	public static Date parseReadAbleDate(final String time) {
		try {
			// A failed parse prints the stack trace and returns null, so callers must check for
			// null.
			return readAbledateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * get a simple s String of current date, like yyyyMMddHHmmss.
	 * @return
	 */
	public static String formatSimpleCurrentDate(){
		return dateFormat.format(System.currentTimeMillis());
	}

	/**
	 * Format long type to a readable date s String.
	 * @param time
	 * @return
	 */
	public static String formatReadAbleDate(final long time){
		return readAbledateFormat.format(time);
	}
	
	/**
	 * get n day after standardDate
	 * @param standardDate
	 * @param dayafter
	 * @return
	 */
	public static long getDateNDayAfter(long standardDate,int dayafter) {
		// The int is widened by the long multiply, so dayafter 2 adds 172,800,000 ms without int
		// overflow.
		return standardDate + MILLIS_ONE_DAY * dayafter;
	}
	
	/**
	 * get n day after standardDate
	 * @param standardDate
	 * @param dayafter
	 * @return
	 */
	public static Date getDateNDayAfter(Date standardDate,int dayafter) {
		long op = getDateNDayAfter(standardDate.getTime(), dayafter);
		return new Date(op);
	}

	/**
	 * get a readable s String of current date
	 * @return
	 */
	public static String formatReadAbleSimpleCurrentDate(){
		return readAbledateFormat.format(System.currentTimeMillis());
	}

	/**
	 * readable diff
	 * eg. xx天 hh小时 mm分 ss秒 kk毫秒
	 * @param diff
	 * @param cnUnit
	 * @return
	 */
	public static String readableDiff(long diff, boolean cnUnit){
		StringBuilder sb = new StringBuilder();
		// Each append prints the quotient for one unit and passes the remainder down. For example,
		// 90,061,001 ms gives "1 day 1 hour 1 minute 1 second 1 millisecond". 3,600,000 ms gives
		// "1 hour 0 minute 0 second ", because lower units still print after a higher one has.
		diff = append(diff, MILLIS_ONE_DAY, cnUnit ? "天" : " day", sb, cnUnit);
		diff = append(diff, MILLIS_ONE_HOUR, cnUnit ? "小时" : " hour", sb, cnUnit);
		diff = append(diff, MILLIS_ONE_MINUTE, cnUnit ? "分" : " minute", sb, cnUnit);
		diff = append(diff, MILLIS_ONE_SECOND, cnUnit ? "秒" : " second", sb, cnUnit);
		// The leftover milliseconds are printed only when nonzero. "0 second" or "0秒" appears only
		// when nothing at all was printed.
		if(diff > 0){
			sb.append(diff).append(cnUnit ? "毫秒" : " millisecond");
			if(diff != 1 && !cnUnit){
				sb.append('s');
			}
		}else if(sb.length() == 0){
			sb.append('0').append(cnUnit ? "秒" : " second");
		}
		return sb.toString();
	}
	
	/**
	 * @param realTime
	 * @return a boolean value indicates the difference of realtime and now is large than an expected value.
	 */
	public static boolean diffGT30Days(long realTime){
		return diffGTspecifiedTime(realTime, MILLIS_ONE_DAY*30/*30 days*/);
	}
	
	/**
	 * @param realTime
	 * @param expectTime
	 * @return whether now is at least expectTime after realTime
	 */
	public static boolean diffGTspecifiedTime(long realTime, long expectTime){
		// Returns true only when now is after realTime and the elapsed time divided by expectTime
		// is at least 1. A zero expectTime throws ArithmeticException once diff is positive.
		boolean gt = false;
		long diff = System.currentTimeMillis() - realTime;
		if(diff > 0){
			if((diff/expectTime)>0){
				gt = true;
			}
		}
		return gt;
	}

	public static int getYearofTime(long time){
		// Uses a Calendar in the default time zone, so the fields depend on where the code runs.
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(GregorianCalendar.YEAR);
	}

	public static int getMonthofTime(long time){
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(time);
		// MONTH is zero-based, so January returns 0.
		return calendar.get(GregorianCalendar.MONTH);
	}

	public static int getDayofTime(long time){
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(GregorianCalendar.DAY_OF_MONTH);
	}

	public static int getHourofTime(long time){
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(GregorianCalendar.HOUR_OF_DAY);
	}

	public static int getMinuteofTime(long time){
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(GregorianCalendar.MINUTE);
	}

	public static Date cut2Day(Date date){
		// Formatting to yyyy-MM-dd and parsing back gives midnight of that day in the formatter's
		// zone. A parse failure returns null.
		String d = Datetime2Day.format(date);
		try {
			return Datetime2Day.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static long getDayMinus(Date date1,Date date2){
		// The signed difference is truncated toward zero: +36 hours gives 1 and -36 hours gives
		// -1. getDayDiff and getHourDiff take the absolute value first.
		return (date1.getTime()-date2.getTime())/MILLIS_ONE_DAY;
	}
	
	public static long getHourMinus(Date date1,Date date2){
		return (date1.getTime()-date2.getTime())/MILLIS_ONE_HOUR;
	}

	public static long getDayDiff(Date date1,Date date2){
		return Math.abs(date1.getTime()-date2.getTime())/MILLIS_ONE_DAY;
	}
	
	public static long getHourDiff(Date date1,Date date2){
		return Math.abs(date1.getTime()-date2.getTime())/MILLIS_ONE_HOUR;
	}

	
	/**
	 * Prints a unit once its count is nonzero or any larger unit has already printed. English adds
	 * 's' only for counts above 1, plus a trailing space. Returns the remainder for the next
	 * smaller unit.
	 */
	private static long append(final long value, final long fieldUnitValue,
			final String field, final StringBuilder sb, boolean cnUnit){
		final long v = value / fieldUnitValue;
		if(v != 0 || sb.length() > 0){
			sb.append(v).append(field);
			if(!cnUnit){
				if(v > 1){
					sb.append('s');
				}
				sb.append(' ');
			}
		}
		return value % fieldUnitValue;
	}

	
	public static Date tryParseDate(String dateString) throws ParseException{
		// Null input returns null instead of throwing.
		if(dateString == null)return null;
		Date result = null;
		try{
			// matches() needs the whole string to fit, so each branch only sees its own shape. A
			// ParseException inside a branch is swallowed and the next shape is tried.
			if(dateString.matches("\\d{4}-\\d{2}-\\d{2}")){
				//yyyy-MM-dd
				result = Datetime2Day.parse(dateString);
				if(result != null){
					return result;
				}
			}
		}catch (ParseException e) {}
		try{
			if(dateString.matches("\\d{14}")){
				//yyyyMMddHHmmss
				result = dateFormat.parse(dateString);
				if(result != null){
					return result;
				}
			}
		}catch (ParseException e) {}
		
		try{
			// \d{1,4} also admits years written with fewer than four digits.
			if(dateString.matches("\\d{1,4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}")){
				//yyyy-MM-dd HH:mm:ss
				result = readAbledateFormat.parse(dateString);
				if(result != null){
					return result;
				}
			}
		}catch (ParseException e) {}

		try{
			if(dateString.matches("\\d{1,4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}")){
				//yyyy-MM-ddTHH:mm:ss
				String ds = dateString.replaceAll("T", " ");
				result = readAbledateFormat.parse(ds);
				if(result != null){
					return result;
				}
			}
		}catch (ParseException e) {}
		
		try{
			// Only the literal zone text CST is accepted here, and any other zone falls through to
			// the later shapes. Unlike the other branches, a failure here prints its stack trace.
			if(dateString.matches("\\w{3}\\s\\w{3}\\s\\d{2}\\s\\d{2}:\\d{2}:\\d{2}\\sCST\\s\\d{4}")){
				//JAVA_DEFAULT_DATE_FORMAT
				result = JAVA_DEFAULT_DATE_FORMAT.parse(dateString);
				if (result != null) {
					return result;
				}
			}
			
		}catch (ParseException e) {
			e.printStackTrace();
		}
		
		try{
			if(dateString.matches("\\d{4}-\\d{2}-\\d{2}\\.\\d{2}")){
				//yyyy-MM-dd.HH
				result = hourFormat.parse(dateString);
				if(result != null){
					return result;
				}
			}

		}catch (ParseException e) {}

		try{
			if(dateString.matches("\\d{4}-\\d{2}-\\d{2}\\s\\d{2}")){
				//yyyy-MM-dd HH
				result = Datetime2Hour2.parse(dateString);
				if(result != null){
					return result;
				}
			}

		}catch (ParseException e) {}
		
		
		try{
			if(dateString.matches("\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}\\.\\d{1,3}")){
				//yyyy-MM-dd HH:mm:ss.SSS
				result = millisecondFormat.parse(dateString);
				if(result != null){
					return result;
				}
			}

		}catch (ParseException e) {}
		try{
			// Ten digits are read as yyyyMMddHH, while eight-digit and fourteen-digit inputs are
			// handled by their own branches.
			if(dateString.matches("\\d{10}")){
				// yyyyMMddHH
				result = Datetime2Hour.parse(dateString);
				if(result != null){
					return result;
				}
			}

		}catch (ParseException e) {}
		
		try{
			if(dateString.matches("\\d{8}")){
				// yyyyMMdd
				result = Datetime2Day2.parse(dateString);
				if(result != null){
					return result;
				}
			}

		}catch (ParseException e) {}
		
		// Reached when no shape matched or every matching parse failed. The error offset is 0.
		throw new ParseException("Can not parse string " + dateString + " to date type", 0);
		
	}
	
	
	public static void main(String[] args) throws ParseException {
		// Checks whether the current Date.toString text fits the CST regex and whether it parses
		// back through JAVA_DEFAULT_DATE_FORMAT.
		System.out.println(new Date().toString().matches("\\w{3}\\s\\w{3}\\s\\d{2}\\s\\d{2}:\\d{2}:\\d{2}\\sCST\\s\\d{4}"));
		System.out.println(JAVA_DEFAULT_DATE_FORMAT.parse(JAVA_DEFAULT_DATE_FORMAT.format(new Date())));
		String ds = new Date().toString();
		
		System.out.println(JAVA_DEFAULT_DATE_FORMAT.parse(ds));
	}
	
	

	/**
	 * D+1
	 * @param iday
	 * @return
	 */
	public static Date incDay(Date iday) {
		long newDay = iday.getTime() + MILLIS_ONE_DAY;
		return new Date(newDay);
	}
	
	/**
	 * Number of days since the epoch in UTC+8, as a short.
	 * @param d
	 * @return
	 */
	public static short date2short(Date d){
		// Shifting by 8 hours before dividing counts days at the UTC+8 boundary. For example,
		// 57,600,000 ms plus 28,800,000 equals 86,400,000, which gives 1. The result has to fit in
		// a short, about 89 years either side of the epoch.
		long dl = d.getTime()+(8L*MILLIS_ONE_HOUR);
		long days = dl / (MILLIS_ONE_DAY);
		if(days > 32767 || days < -32768){
			throw new RuntimeException("Out of short range:"+d);
		}
		return (short) days;
	}
	
	/**
	 * Date of the day given as days since the epoch.
	 * @param d
	 * @return
	 */
	public static Date short2Date(short d){
		// The short is widened to long before the multiply. The result is the UTC start of that
		// day, which cut2Day then truncates in the formatter's zone.
		long ds = d * (MILLIS_ONE_DAY);
		return cut2Day(new Date(ds));
	}

	// mask over a yyyyMMddHHmmss number keeping the digits down to the given unit
	public static long get14bitTimeMask(TimeUnit changeTimeUnit){
		// Each 1 keeps one digit of a 14-digit yyyyMMddHHmmss number and each 0 marks a dropped
		// digit. DAYS keeps the 8 leading digits. Units other than DAYS, HOURS and MINUTES throw
		// NoSuchElementException.
		if(changeTimeUnit == TimeUnit.DAYS)
			return 11111111000000L;
		if(changeTimeUnit == TimeUnit.HOURS)
			return 11111111110000L;
		if(changeTimeUnit == TimeUnit.MINUTES)
			return 11111111111100L;
		throw new NoSuchElementException(changeTimeUnit.toString());
	}
	
	/**
	 * Truncate date to the given Calendar field.
	 * @param date
	 * @param calendarTimeType
	 * @return
	 */
	public static Date cut(Date date,int calendarTimeType){
		try {
			// Each branch rounds down to the requested field by a format-then-parse round trip.
			// HOUR and HOUR_OF_DAY both cut to the hour.
			if(calendarTimeType==Calendar.YEAR){
				return Datetime2Year.parse(Datetime2Year.format(date));
			}
			
			if(calendarTimeType==Calendar.MONTH){
				return Datetime2Month.parse(Datetime2Month.format(date));
			}
			
			if(calendarTimeType==Calendar.DAY_OF_MONTH){
				return Datetime2Day2.parse(Datetime2Day2.format(date));
			}
			
			if(calendarTimeType==Calendar.HOUR||calendarTimeType==Calendar.HOUR_OF_DAY){
				return Datetime2Hour.parse(Datetime2Hour.format(date));
			}
			
			if(calendarTimeType==Calendar.MINUTE){
				return Datetime2Min.parse(Datetime2Min.format(date));
			}
			
			if(calendarTimeType==Calendar.SECOND){
				return dateFormat.parse(dateFormat.format(date));
			}
			
			if(calendarTimeType==Calendar.MILLISECOND){
				return millisecondFormat.parse(millisecondFormat.format(date));
			}
		} catch (ParseException pe) {
			pe.printStackTrace();
			return null;
		}
		throw new NoSuchElementException(calendarTimeType+"");
	}

	/**
	 * 创建日期
	 * @param year
	 * @param month 月份0-11
	 * @param day
	 * @return
	 */
	public static Date buildDate(int year,int month ,int day){
		Calendar c=GregorianCalendar.getInstance();
		// clear() zeroes the hour, minute, second and millisecond fields, so the result is
		// midnight. The calendar is lenient by default, so month 12 rolls into January of the next
		// year.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	/**
	 * 加号年
	 * @param time
	 * @param i
	 * @return
	 */
	public static Date addYear(Date time, int i) {
		Calendar c=GregorianCalendar.getInstance();
		c.clear();
		c.setTime(time);
		// Calendar.add clamps the day, so a leap day plus one year lands on the 28th.
		c.add(Calendar.YEAR, i);
		return c.getTime();
	}
	
	
	/**
	 * 加号月
	 * @param time
	 * @param i
	 * @return
	 */
	public static Date addMonth(Date time,int i) {
		Calendar c=GregorianCalendar.getInstance();
		c.setTime(time);
		// Adding a month to the 31st clamps to the last day of a shorter month.
		c.add(Calendar.MONTH, i);
		return c.getTime();
	}
	
	/**
	 * 加日期
	 * @param time
	 * @param i
	 * @return
	 */
	public static Date addDays(Date time, int i) {
		// i is widened to long by the multiply, so large day counts do not overflow int.
		long newtime=time.getTime()+i*MILLIS_ONE_DAY;
		return new Date(newtime);
	}
	
	/**
	 * 加小时
	 * @param time
	 * @param i
	 * @return
	 */
	public static Date addHours(Date time, int i) {
		long newtime=time.getTime()+i*MILLIS_ONE_HOUR;
		return new Date(newtime);
	}

	
	/**
	 * 加分钟
	 * @param time
	 * @param i
	 * @return
	 */
	public static Date addMinutes(Date time, int i) {
		long newtime=time.getTime()+i*MILLIS_ONE_MINUTE;
		return new Date(newtime);
	}

	
	/**
	 * 加秒
	 * @param time
	 * @param i
	 * @return
	 */
	public static Date addSeconds(Date time, int i) {
		long newtime=time.getTime()+i*MILLIS_ONE_SECOND;
		return new Date(newtime);
	}
	
	/**
	 * 判断是否是同一天
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isSameDay(Date d1,Date d2){
		// Compares the two truncated days, so it relies on cut2Day returning non-null.
		if(cut2Day(d1).equals(cut2Day(d2))){
			return true;
		}
		return false;
	}
	
	public static String smartyDateFormatDiff(Date date,Date now){
		long v=now.getTime()-date.getTime();
		// Drops sub-second precision. For example, 90,500 ms becomes 90,000 and prints as 1分30秒.
		v=(v/MILLIS_ONE_SECOND)*MILLIS_ONE_SECOND;//去除秒以下的不精确的部分
		if(Math.abs(v)<MILLIS_ONE_DAY){//一天以内的
			String s= DatetimeExt.readableDiff(Math.abs(v), true);

			// A non-negative v means date is at or before now and gets 前; a negative v means date
			// is later and gets 后.
			if(v>=0){
				s+="前";
			}else{
				s+="后";
			}
			return s;
		}
		// Differences of one day or more fall back to the absolute time of date.
		return DatetimeExt.formatReadAbleDate(date.getTime());
	}

	
}
