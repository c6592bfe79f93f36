/*
 * Feeds named and unnamed counts into a counter built with a 500 ms interval and waits for an
 * interval to close. It then checks per-second speeds and their minute, hour and day scalings, a
 * prefix lookup and the running totals.
 */
package com.alrivel.bigdata.performance;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

public class SimpleTimeCounterTest {

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, then asserts the condition so that a
	 * timeout fails the test.
	 */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void anIntervalsCountsShowAsItsSpeedThenInTheTotals() throws Exception {
		SimpleTimeCounter c = new SimpleTimeCounter(500);
		c.add("pre.a", 4);
		c.addOne("pre.a");
		c.addOne("other");
		c.add(9);
		c.addOne();
		waitFor(() -> c.getSecondAveSpeed("pre.a") > 0);
		// pre.a got 4 plus 1 in a 0.5 s interval, so 5 / 0.5 = 10 per second; the unnamed 9 plus 1
		// gives 20, and the later values scale these by 60, 3600 and 86400.
		assertEquals(10f, c.getSecondAveSpeed("pre.a"), 0.001);
		assertEquals(20f, c.getSecondAveSpeed(), 0.001);
		assertEquals(1200f, c.getMinuteAveSpeed(), 0.01);
		assertEquals(600f, c.getMinuteAveSpeed("pre.a"), 0.01);
		assertEquals(36000f, c.getHourAveSpeed("pre.a"), 0.1);
		assertEquals(864000f, c.getDayAveSpeed("pre.a"), 1);
		assertEquals(72000f, c.getHourAveSpeed(), 0.1);
		assertEquals(1728000f, c.getDayAveSpeed(), 1);
		assertEquals(0f, c.getSecondAveSpeed("none"), 0);
		assertEquals(Collections.singletonMap("pre.a", 5L), c.getLastCountByProfix("pre."));
		waitFor(() -> c.getTotalCount("pre.a") > 0);
		assertEquals(5, c.getTotalCount("pre.a"));
		assertEquals(0, c.getTotalCount("none"));
		assertTrue(c.getTotalSecondSpeed("pre.a") > 0);
		assertEquals(0f, c.getTotalSecondSpeed("none"), 0);
		c.print2Log();
		c.stop();
	}
}
