/*
 * Drives a set of named producers, each turning one input into a collector, with the results
 * merged into one collector per process call. ListCollector holds integers and merges by appending
 * another collector's list. Results are sorted before comparing because the test does not fix the
 * merge order. The test covers successful merges, removal, exceptions recorded per call, and a
 * call that must not stall when a producer throws an unchecked exception.
 */
package com.alrivel.bigdata.system;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alrivel.bigdata.container.IDataCollector;
import com.alrivel.bigdata.exception.JQException;
import com.alrivel.bigdata.lang.IProcessor;

@SuppressWarnings("deprecation")
public class MultiProducerOneConsumerTest {

	static class ListCollector implements IDataCollector {
		final List<Integer> items = new ArrayList<>();

		ListCollector(int item) {
			items.add(item);
		}

		@Override
		public void collect(IDataCollector idc) {
			// The cast assumes every collector merged here is a ListCollector, which holds because
			// every producer in this test builds one.
			items.addAll(((ListCollector) idc).items);
		}
	}

	static List<Integer> sorted(IDataCollector c) {
		List<Integer> l = new ArrayList<>(((ListCollector) c).items);
		l.sort(null);
		return l;
	}

	@Test
	public void producersAreMergedAndFailuresRecorded() throws Exception {
		MultiProducerOneConsumer<Integer> mpc = new MultiProducerOneConsumer<>(10000);
		mpc.addProducer("double", v -> new ListCollector(v * 2));
		mpc.addProducer("square", v -> new ListCollector(v * v), 2);
		// Input 3 gives 6 from double and 9 from square.
		MultiProducerOneConsumer<Integer>.MpcTask task = mpc.process(3);
		assertTrue(task.allSuccessful());
		assertEquals(Arrays.asList(6, 9), sorted(task.getResult()));
		assertNotNull(mpc.removeProducer("square"));
		assertNull(mpc.removeProducer("square"));

		IProcessor<Integer, IDataCollector> failing = v -> {
			throw new JQException("failed " + v);
		};
		mpc.addProducer("failing", failing);
		// Each of 100 calls must record exactly one exception while double still adds 2*i, so a
		// failing producer neither drops other results nor carries errors into the next call.
		for (int i = 0; i < 100; i++) {
			task = mpc.process(i);
			assertEquals("call " + i, 1, task.getExceptins().size());
			assertFalse(task.allSuccessful());
			assertEquals(Arrays.asList(2 * i), sorted(task.getResult()));
		}
		assertSame(failing, mpc.removeProducer("failing"));
		assertTrue(mpc.process(1).allSuccessful());

		mpc.addProducer("broken", v -> {
			throw new IllegalStateException("broken " + v);
		});
		long start = System.currentTimeMillis();
		task = mpc.process(4);
		// An unchecked exception must come back in the task within five seconds instead of leaving
		// the call waiting for a result.
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertEquals("broken 4", task.getExceptins().get(0).getMessage());
		assertEquals(Arrays.asList(8), sorted(task.getResult()));
		mpc.removeProducer("broken");
		mpc.removeProducer("double");
	}
}
