package com.alrivel.bigdata.thread;

import static org.junit.Assert.*;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadTest {

	@Test
	public void everyItemReachesTheCallbackOnce() {
		ConcurrentHashMap<Integer, AtomicInteger> seen = new ConcurrentHashMap<>();
		MultiThreadProcessor<Integer> p = new MultiThreadProcessor<>(
				i -> seen.computeIfAbsent(i, k -> new AtomicInteger()).incrementAndGet(), 3, 0);
		for (int i = 0; i < 500; i++) {
			p.add(i);
		}
		p.finishQueue();
		assertEquals(500, seen.size());
		for (AtomicInteger c : seen.values()) {
			assertEquals(1, c.get());
		}
		assertEquals(0, p.getQueueSize());
		p.finish(5, TimeUnit.SECONDS);
	}

	@Test
	public void aRunPastItsLimitIsInterruptedAndFlagged() throws Exception {
		long start = System.currentTimeMillis();
		TimeLimitThread slow = new TimeLimitThread(() -> {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
			}
		}, 100);
		slow.start();
		slow.join(10000);
		assertFalse(slow.isAlive());
		assertTrue(slow.isInterrupted());
		assertTrue(System.currentTimeMillis() - start < 10000);

		TimeLimitThread quick = new TimeLimitThread(() -> {
		}, 5000);
		quick.start();
		quick.join(10000);
		assertFalse(quick.isInterrupted());

		TimeLimitThread failing = new TimeLimitThread(() -> {
			throw new IllegalStateException("fails");
		}, 5000);
		failing.start();
		failing.join(10000);
		assertTrue("an exception in the run is flagged too", failing.isInterrupted());
	}
}
