/*
 * Covers the lang helpers, mostly one group per test. The groups are byte compression, reflective
 * construction, number and radix-62 formatting, lenient parsing, UTF-8 ordering, conversion to and
 * from text, uid range splitting, uid strings and the date utilities. create and createWith wrap
 * the checked JQException in an IllegalStateException, so the failing calls fit in Runnable
 * lambdas and the catch can check the cause.
 */
package com.alrivel.bigdata.lang;

import static org.junit.Assert.*;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alrivel.bigdata.data.JQWritable;
import com.alrivel.bigdata.exception.JQException;

public class LangTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bytesCompressRoundTrip() throws Exception {
		byte[] text = "aaaaaaaaaabbbbbbbbbbaaaaaaaaaa".getBytes();
		assertArrayEquals(text, BytesCompress.decompress(BytesCompress.compress(text)));
		byte[] random = new byte[5000];
		// A fixed seed keeps the random input the same on every run, which also exercises input
		// that barely compresses.
		new Random(1).nextBytes(random);
		assertArrayEquals(random, BytesCompress.decompress(BytesCompress.compress(random)));
		byte[] zipped = BytesCompress.compress(random);
		try {
			// Cutting the compressed data in half is expected to raise DataFormatException, not
			// return partial bytes.
			BytesCompress.decompress(Arrays.copyOf(zipped, zipped.length / 2));
			fail("truncated input");
		} catch (java.util.zip.DataFormatException e) {
		}
	}

	@Test
	public void instanceCreatorRunsTheMatchingConstructor() throws Exception {
		assertEquals("", InstanceCreator.<StringBuilder>createInstance("java.lang.StringBuilder").toString());
		assertEquals("x", InstanceCreator.createInstance(StringBuilder.class, new Class<?>[] { String.class },
				new Object[] { "x" }).toString());
		assertEquals(0, InstanceCreator.createInstance(StringBuilder.class).length());
		// The class name is trimmed, and the constructor is chosen from the argument values alone.
		assertEquals(Integer.valueOf(5), InstanceCreator.<Integer>createInstance(" java.lang.Integer ", new Object[] { 5 }));
		// Each case fails inside createInstance: an unknown class, the abstract Number, no
		// StringBuilder constructor taking (Date, int), and an unknown class with arguments.
		for (Runnable r : new Runnable[] { () -> create("no.such.Cls"), () -> create("java.lang.Number"),
				() -> createWith("java.lang.StringBuilder", new Object[] { new Date(), 1 }),
				() -> createWith("no.such.Cls", new Object[0]) }) {
			try {
				r.run();
				fail();
			} catch (IllegalStateException e) {
				assertTrue(e.getCause() instanceof JQException);
			}
		}
		try {
			// Integer has no constructor taking a Date, so the checked JQException is thrown
			// directly.
			InstanceCreator.createInstance(Integer.class, new Class<?>[] { Date.class }, new Object[] { null });
			fail();
		} catch (JQException e) {
		}
	}

	static void create(String name) {
		try {
			InstanceCreator.createInstance(name);
		} catch (JQException e) {
			throw new IllegalStateException(e);
		}
	}

	static void createWith(String name, Object[] args) {
		try {
			InstanceCreator.createInstance(name, args);
		} catch (JQException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void numberExt() {
		// The first argument is the number of decimal places: 2 gives "3.14" and 0 gives "3".
		assertEquals("3.14", NumberExt.formatNumber(2, 3.14159));
		assertEquals("3", NumberExt.formatNumber(0, 3.14159));
		// Base 62 uses positional digits: 62 is 1×62 + 0, so it becomes "10", while 7 is a single
		// digit.
		assertEquals("10", NumberExt.toRadix62(62));
		assertEquals("7", NumberExt.toRadix62(7));
		// Negative values and Long.MAX_VALUE also round trip.
		for (long v : new long[] { 62, -12345678901L, Long.MAX_VALUE }) {
			assertEquals(v, NumberExt.valueOfRadix62(NumberExt.toRadix62(v)));
		}
		try {
			// "_" is not a radix-62 digit, so IllegalArgumentException is expected.
			NumberExt.valueOfRadix62("a_b");
			fail();
		} catch (IllegalArgumentException e) {
		}
		assertEquals(406, NumberExt.decAndFilte(123456, 101));
		// Numbers are returned as the strings found in the text, decimals included, in order of
		// appearance.
		assertEquals(Arrays.asList("3", "12", "1.5"), NumberExt.retrieveAllNumber("3 apples and 12 pears, 1.5 kg"));
		assertEquals("10:10", NumberExt.computeStep(100, 10).toString());
		assertEquals("1:5", NumberExt.computeStep(5, 10).toString());
		// Each four bytes form one big-endian int: 0,0,0,1 gives 1, four -1 bytes give -1, and the
		// ninth byte, with no full group, is dropped.
		assertArrayEquals(new int[] { 1, -1 }, NumberExt.byteArray2intArray(new byte[] { 0, 0, 0, 1, -1, -1, -1, -1, 9 }));
	}

	@Test
	public void parserExtFallsBackToDefaults() {
		// Empty input returns the default, while any non-empty text other than a true value parses
		// as false.
		assertTrue(ParserExt.parseBoolean("", true));
		assertFalse(ParserExt.parseBoolean("no", true));
		assertEquals(7, ParserExt.parseInt("x", 7));
		assertEquals(8, ParserExt.parseInt("8", 7));
		assertEquals(7L, ParserExt.parseLong(null, 7L));
		assertEquals(9L, ParserExt.parseLong("9", 7L));
		assertTrue(ParserExt.isExists(new String[] { "a", "b" }, "b"));
		// A blank target is not reported as present, even when the array holds the same blank
		// string.
		assertFalse(ParserExt.isExists(new String[] { " " }, " "));
		assertArrayEquals(new Integer[] { 3, 4 }, ParserExt.parseIntArray("3,4", 1, 2));
		// Blank input returns the given default values instead.
		assertArrayEquals(new Integer[] { 1, 2 }, ParserExt.parseIntArray(" ", 1, 2));
	}

	@Test
	public void utf8StringsOrderByBytesOrByText() {
		String fullWidthA = "\uFF21", emoji = "\uD83D\uDE00";
		// U+FF21 encodes to EF BC A1 and the emoji to F0 9F 98 80. Comparing bytes puts EF before
		// F0, so the full-width A sorts first.
		assertTrue(new SimpleUTF8String(fullWidthA).compareTo(new SimpleUTF8String(emoji)) < 0);
		// The compatible form follows Java's UTF-16 order, where U+FF21 is above the surrogate
		// D83D, so the result is reversed.
		assertTrue(new SimpleUTF8StringCompatible(fullWidthA).compareTo(new SimpleUTF8StringCompatible(emoji)) > 0);
		assertEquals(emoji, new SimpleUTF8String(emoji.getBytes(CharsetExt.CHARSET_UTF_8)).toString());
		// A strict prefix sorts before the longer string.
		assertTrue(new SimpleUTF8String("ab").compareTo(new SimpleUTF8String("abc")) < 0);
	}

	enum Color {
		RED
	}

	static class OneInt implements JQWritable {
		@Override
		public void write(DataOutput out) throws IOException {
			// DataOutput.writeInt is big-endian, so 7 becomes 0,0,0,7, which toBytes is expected
			// to return.
			out.writeInt(7);
		}

		@Override
		public void readFields(DataInput in) throws IOException {
		}
	}

	@Test
	public void typeExtConverts() throws Exception {
		String text = TypeExt.convertePrimitive2String(new int[] { 1, 2, 3 });
		assertArrayEquals(new int[] { 1, 2, 3 }, TypeExt.converte2Type(int[].class, text));
		// Arrays round trip through the text form, including an empty element between "a" and "b".
		assertArrayEquals(new String[] { "a", "", "b" },
				TypeExt.converte2Type(String[].class, TypeExt.convertePrimitive2String(new String[] { "a", "", "b" })));
		assertNull(TypeExt.convertePrimitive2String(null));
		Date d = new Date(1700000000123L);
		// A Date keeps its milliseconds through the text form.
		assertEquals(d, TypeExt.converte2Type(Date.class, TypeExt.convertePrimitive2String(d)));
		Date[] dates = TypeExt.converte2Type(Date[].class, TypeExt.convertePrimitive2String(new Date[] { d }));
		assertEquals(d, dates[0]);
		// A primitive class accepts its boxed value, and Number accepts a Long. long.class rejects
		// an Integer.
		assertTrue(TypeExt.isInstanceType(int.class, 5));
		assertTrue(TypeExt.isInstanceType(Number.class, 5L));
		assertFalse(TypeExt.isInstanceType(long.class, 5));
		assertEquals(Long.valueOf(5), TypeExt.converte2Type(long.class, "5"));
		// A char is taken from the first character of the text.
		assertEquals(Character.valueOf('x'), TypeExt.converte2Type(char.class, "xy"));
		assertEquals(Boolean.TRUE, TypeExt.converte2Type(Boolean.class, "TRUE"));
		assertEquals(Color.RED, TypeExt.converte2Type(Color.class, "RED"));
		// Object has no conversion and yields null.
		assertNull(TypeExt.converte2Type(Object.class, "x"));
		// Text without separators converts to a one-element array.
		assertArrayEquals(new Double[] { 1.5 }, TypeExt.converte2Type(Double[].class, "1.5"));
		try {
			// "x" cannot become an int, so NumberFormatException is expected.
			TypeExt.converte2Type(int[].class, TypeExt.convertePrimitive2String(new String[] { "1", "x" }));
			fail();
		} catch (NumberFormatException e) {
		}

		byte[] raw = { 1, 2 };
		// A byte[] is returned as the same instance. Other values become their written or text
		// bytes, and null stays null.
		assertSame(raw, TypeExt.toBytes(raw));
		assertArrayEquals(new byte[] { 0, 0, 0, 7 }, TypeExt.toBytes(new OneInt()));
		assertArrayEquals("42".getBytes(), TypeExt.toBytes(42));
		assertNull(TypeExt.toBytes(null));
	}

	@Test
	public void uidRangeRulerGivesOrderedBounds() {
		// Splitting into 4 parts gives 5 bounds: the two ends and three strictly rising cut points
		// between them.
		String[] r = UidRangeRuler.div("a0", "zz", 4);
		assertEquals(5, r.length);
		assertEquals("a0", r[0]);
		assertEquals("zz", r[4]);
		for (int i = 0; i < 4; i++) {
			assertTrue(r[i] + " < " + r[i + 1], r[i].compareTo(r[i + 1]) < 0);
		}
		// Passing the bounds in the opposite order, with a fourth argument of 2, is expected to
		// give the same array.
		assertArrayEquals(r, UidRangeRuler.div("zz", "a0", 4, 2));
		// A null lower end stays null in the result, while the upper end is kept.
		String[] open = UidRangeRuler.div(null, "m", 2);
		assertNull(open[0]);
		assertEquals("m", open[2]);
		// For the cut points, a null lower end acts like "&&" and a null upper end like "zz".
		assertEquals(UidRangeRuler.div("&&", "mz", 2)[1], UidRangeRuler.div(null, "mz", 2)[1]);
		assertEquals(UidRangeRuler.div("bc", "zz", 2)[1], UidRangeRuler.div("bc", null, 2)[1]);
		try {
			// Zero parts is expected to throw IllegalArgumentException.
			UidRangeRuler.div("a", "b", 0);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void uidStringsCompareAndRead() throws Exception {
		// Only the first ten characters are kept. Equality, hashing and ordering follow those ten
		// characters, whether they come from text or bytes.
		UidString a = new UidString("abcdefghij-ignored");
		assertEquals("abcdefghij", a.toString());
		assertEquals(a, new UidString("abcdefghij".getBytes()));
		assertEquals(a.hashCode(), new UidString("abcdefghij").hashCode());
		assertNotEquals(a, new UidString("abcdefghik"));
		assertTrue(a.compareTo(new UidString("abcdefghik")) < 0);
		File f = tmp.newFile();
		// Each line is trimmed before it is read, so " 0123456789 " gives the plain ten digits.
		Files.write(f.toPath(), " 0123456789 \nabcdefghij\n".getBytes());
		UidString[] read = UidString.readUidsFromFile(f);
		assertEquals(2, read.length);
		assertEquals("0123456789", read[0].toString());
		try {
			// Text shorter than ten characters is expected to throw
			// ArrayIndexOutOfBoundsException.
			new UidString("short");
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Test
	public void datetimeFormatsAndParses() throws ParseException {
		// The month is zero-based, so (2024, 1, 29) is 29 February 2024 at midnight.
		Date d = DatetimeExt.buildDate(2024, 1, 29);
		assertEquals("20240229000000", DatetimeExt.formatSimpleDate(d.getTime()));
		assertEquals("2024/02", DatetimeExt.formatSimpleFormatDate("yyyy/MM", d.getTime()));
		assertEquals("2024-02-29 00:00:00", DatetimeExt.formatReadAbleDate(d.getTime()));
		assertEquals(d, DatetimeExt.parseReadAbleDate("2024-02-29 00:00:00"));
		// Unparseable text gives null here instead of a ParseException.
		assertNull(DatetimeExt.parseReadAbleDate("bad"));
		assertEquals(14, DatetimeExt.formatSimpleCurrentDate().length());
		assertEquals(19, DatetimeExt.formatReadAbleSimpleCurrentDate().length());
		Date full = DatetimeExt.readAbledateFormat.parse("2024-02-29 13:45:30");
		// One instant is accepted in four shapes: with a space, compact, with the ISO "T", and
		// with milliseconds.
		for (String s : new String[] { "2024-02-29 13:45:30", "20240229134530", "2024-02-29T13:45:30",
				"2024-02-29 13:45:30.000" }) {
			assertEquals(s, full, DatetimeExt.tryParseDate(s));
		}
		assertEquals(d, DatetimeExt.tryParseDate("2024-02-29"));
		assertEquals(d, DatetimeExt.tryParseDate("20240229"));
		Date hour = DatetimeExt.addHours(d, 13);
		// An hour can follow the date after a dot, after a space, or as two more compact digits.
		// All three give the day plus 13 hours.
		assertEquals(hour, DatetimeExt.tryParseDate("2024-02-29.13"));
		assertEquals(hour, DatetimeExt.tryParseDate("2024-02-29 13"));
		assertEquals(hour, DatetimeExt.tryParseDate("2024022913"));
		assertNull(DatetimeExt.tryParseDate(null));
		try {
			// A day-first dotted date matches no known shape and throws ParseException.
			DatetimeExt.tryParseDate("29.02.2024");
			fail();
		} catch (ParseException e) {
		}
		assertEquals(full, DatetimeExt.JAVA_DEFAULT_DATE_FORMAT.parse(DatetimeExt.JAVA_DEFAULT_DATE_FORMAT.format(full)));
	}

	@Test
	public void datetimeArithmeticAndDiffs() {
		Date d = DatetimeExt.buildDate(2024, 1, 29);
		Date t = DatetimeExt.addSeconds(DatetimeExt.addMinutes(DatetimeExt.addHours(d, 13), 45), 30);
		assertEquals(2024, DatetimeExt.getYearofTime(t.getTime()));
		// The month getter is zero-based, so February reads as 1.
		assertEquals(1, DatetimeExt.getMonthofTime(t.getTime()));
		assertEquals(29, DatetimeExt.getDayofTime(t.getTime()));
		assertEquals(13, DatetimeExt.getHourofTime(t.getTime()));
		assertEquals(45, DatetimeExt.getMinuteofTime(t.getTime()));
		assertEquals(d, DatetimeExt.cut2Day(t));
		// cut zeroes every field below the one given. For SECOND, t is returned unchanged because
		// it has no milliseconds.
		assertEquals(d, DatetimeExt.cut(t, java.util.Calendar.DAY_OF_MONTH));
		assertEquals(DatetimeExt.buildDate(2024, 0, 1), DatetimeExt.cut(t, java.util.Calendar.YEAR));
		assertEquals(DatetimeExt.buildDate(2024, 1, 1), DatetimeExt.cut(t, java.util.Calendar.MONTH));
		assertEquals(DatetimeExt.addHours(d, 13), DatetimeExt.cut(t, java.util.Calendar.HOUR_OF_DAY));
		assertEquals(DatetimeExt.addMinutes(DatetimeExt.addHours(d, 13), 45), DatetimeExt.cut(t, java.util.Calendar.MINUTE));
		assertEquals(t, DatetimeExt.cut(t, java.util.Calendar.SECOND));
		try {
			// ERA is not supported and throws NoSuchElementException.
			DatetimeExt.cut(t, java.util.Calendar.ERA);
			fail();
		} catch (java.util.NoSuchElementException e) {
		}
		assertTrue(DatetimeExt.isSameDay(d, t));
		assertFalse(DatetimeExt.isSameDay(d, DatetimeExt.incDay(d)));
		// Adding a year to 29 February lands on 28 February 2025, because 2025 is not a leap year.
		// Adding a month gives 29 March.
		assertEquals(DatetimeExt.buildDate(2025, 1, 28), DatetimeExt.addYear(d, 1));
		assertEquals(DatetimeExt.buildDate(2024, 2, 29), DatetimeExt.addMonth(d, 1));
		assertEquals(DatetimeExt.incDay(d), DatetimeExt.addDays(d, 1));
		assertEquals(DatetimeExt.incDay(d), DatetimeExt.getDateNDayAfter(d, 1));
		assertEquals(2, DatetimeExt.getDayMinus(DatetimeExt.addDays(d, 2), d));
		// getHourMinus is signed (first minus second), so the earlier date first gives -48. The
		// Diff methods, with the earlier date first, give the positive 2 days and 48 hours.
		assertEquals(-48, DatetimeExt.getHourMinus(d, DatetimeExt.addDays(d, 2)));
		assertEquals(2, DatetimeExt.getDayDiff(d, DatetimeExt.addDays(d, 2)));
		assertEquals(48, DatetimeExt.getHourDiff(d, DatetimeExt.addDays(d, 2)));
		assertEquals(1, DatetimeExt.date2short(new Date(16 * DatetimeExt.MILLIS_ONE_HOUR)));
		assertEquals(DatetimeExt.cut2Day(new Date(DatetimeExt.MILLIS_ONE_DAY * 100)), DatetimeExt.short2Date((short) 100));
		try {
			// A day count of 40000, above Short.MAX_VALUE, is expected to throw.
			DatetimeExt.date2short(new Date(40000 * DatetimeExt.MILLIS_ONE_DAY));
			fail();
		} catch (RuntimeException e) {
		}
		assertEquals(11111111110000L, DatetimeExt.get14bitTimeMask(TimeUnit.HOURS));
		// HOURS and DAYS give the expected masks, while SECONDS has none and throws.
		assertEquals(11111111000000L, DatetimeExt.get14bitTimeMask(TimeUnit.DAYS));
		try {
			DatetimeExt.get14bitTimeMask(TimeUnit.SECONDS);
			fail();
		} catch (java.util.NoSuchElementException e) {
		}

		// 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, so each unit is 1.
		assertEquals("1 day 1 hour 1 minute 1 second 1 millisecond", DatetimeExt.readableDiff(90061001, false));
		// An exact number of days gives zero hour, minute and second parts and a trailing space,
		// with no millisecond part.
		assertEquals("2 days 0 hour 0 minute 0 second ", DatetimeExt.readableDiff(2 * DatetimeExt.MILLIS_ONE_DAY, false));
		assertEquals("0 second", DatetimeExt.readableDiff(0, false));
		// With the flag true the units are Chinese: 65000 ms is 1 minute and 5 seconds.
		assertEquals("1分5秒", DatetimeExt.readableDiff(65000, true));
		// The first date is earlier by 65400 ms. This shows as 1分5秒前, and the extra 400 ms is
		// dropped.
		assertEquals("1分5秒前", DatetimeExt.smartyDateFormatDiff(d, new Date(d.getTime() + 65400)));
		// A first date later than the second gets the 后 suffix.
		assertEquals("5秒后", DatetimeExt.smartyDateFormatDiff(new Date(d.getTime() + 5000), d));
		Date old = DatetimeExt.addDays(d, -3);
		// For a gap of three days the result falls back to the full readable date.
		assertEquals(DatetimeExt.formatReadAbleDate(old.getTime()), DatetimeExt.smartyDateFormatDiff(old, d));
		assertTrue(DatetimeExt.diffGT30Days(System.currentTimeMillis() - 31 * DatetimeExt.MILLIS_ONE_DAY));
		// A time 1000 ms in the future does not count as exceeding 10.
		assertFalse(DatetimeExt.diffGTspecifiedTime(System.currentTimeMillis() + 1000, 10));
	}

	@Test
	public void datetimeMainRuns() throws Exception {
		// main is only expected to run without throwing.
		DatetimeExt.main(new String[0]);
	}
}
