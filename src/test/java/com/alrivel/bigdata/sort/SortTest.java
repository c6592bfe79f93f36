/*
 * Builds pipes over fixed integer lists and drains merged pipes into lists, checking that two-way
 * and many-way merges of ascending inputs come out in ascending order.
 */
package com.alrivel.bigdata.sort;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class SortTest {

	/**
	 * The pipe returns null once its values run out, and drain takes that null as the end of the
	 * stream.
	 */
	static IObjectPipe<Integer> pipe(Integer... values) {
		Iterator<Integer> it = Arrays.asList(values).iterator();
		return () -> it.hasNext() ? it.next() : null;
	}

	static List<Integer> drain(IObjectPipe<Integer> p) {
		List<Integer> out = new ArrayList<>();
		for (Integer v = p.nextObject(); v != null; v = p.nextObject()) {
			out.add(v);
		}
		return out;
	}

	@Test
	public void sortedPipesMergeIntoOneSortedOutput() {
		assertEquals(Arrays.asList(1, 2, 3, 4, 5),
				drain(new TwoPipeMerge<>(pipe(1, 3, 5), pipe(2, 4), (a, b) -> ((Integer) a).compareTo((Integer) b))));
		// A null first pipe and a null comparator still let the other pipe's values through in
		// order.
		assertEquals(Arrays.asList(1, 2), drain(new TwoPipeMerge<>(null, pipe(1, 2), null)));
		List<IObjectPipe<Integer>> pipes = Arrays.asList(pipe(5, 9), pipe(1, 7), pipe(), pipe(2, 3, 8));
		assertEquals(Arrays.asList(1, 2, 3, 5, 7, 8, 9),
				drain(new MultiPipeMerge<>(pipes, (a, b) -> ((Integer) a).compareTo((Integer) b))));
	}
}
