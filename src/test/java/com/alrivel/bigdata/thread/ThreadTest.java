/*
 * Tests a worker pool that hands queued items to a callback, and a thread that is interrupted once
 * its time limit passes. The pool test counts deliveries per item in a concurrent map. The thread
 * test reads the interrupt flag after join to tell runs that overran or threw apart from runs that
 * finished in time.
 */
package com.alrivel.bigdata.thread;

import static org.junit.Assert.*;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadTest {

	@Test(timeout = 60000)
	public void everyItemReachesTheCallbackOnce() {
		ConcurrentHashMap<Integer, AtomicInteger> seen = new ConcurrentHashMap<>();
		// With three workers, each of the 500 items must reach the callback exactly once, and
		// finishQueue must return only after the queue is empty.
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

		// an item added while the only worker goes idle is still taken
		AtomicInteger count = new AtomicInteger();
		// One worker, with finishQueue after every add: the count must equal i each time, which
		// catches an item added just as the worker goes idle.
		MultiThreadProcessor<Integer> one = new MultiThreadProcessor<>(i -> count.incrementAndGet(), 1, 10);
		for (int i = 1; i <= 100000; i++) {
			one.add(i);
			one.finishQueue();
			assertEquals(i, count.get());
		}
		one.finish(5, TimeUnit.SECONDS);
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
		// join waits up to 10 s, but the 100 ms limit should end the sleep far sooner and leave
		// the thread interrupted.
		slow.join(10000);
		assertFalse(slow.isAlive());
		assertTrue(slow.isInterrupted());
		assertTrue(System.currentTimeMillis() - start < 10000);

		TimeLimitThread quick = new TimeLimitThread(() -> {
		}, 5000);
		quick.start();
		quick.join(10000);
		assertFalse(quick.isInterrupted());
		// Twenty empty runs with a 20 ms limit, each followed by a 60 ms wait, check that the
		// timer never interrupts a thread that has already finished.
		for (int i = 0; i < 20; i++) {
			quick = new TimeLimitThread(() -> {
			}, 20);
			quick.start();
			quick.join(10000);
			Thread.sleep(60);
			assertFalse("finished in time, run " + i, quick.isInterrupted());
		}

		TimeLimitThread failing = new TimeLimitThread(() -> {
			throw new IllegalStateException("fails");
		}, 5000);
		failing.start();
		failing.join(10000);
		// A run that throws is also expected to leave the interrupt flag set.
		assertTrue("an exception in the run is flagged too", failing.isInterrupted());
	}
}
