/*
 * Exercises the container utilities with concrete inputs: array comparison and search, collection
 * string and merge helpers, a ring buffer, primitive lists, a two-key map, pairs, a pool and a
 * stack, including empty, missing and out-of-range input.
 */
package com.alrivel.bigdata.container;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ContainerTest {

	@Test
	public void arrayExtJoinsComparesAndSearches() {
		assertEquals("1,test,c", ArrayExt.arrays2String(new Object[] { 1, "test", 'c' }));
		assertEquals("1|2", ArrayExt.arrays2String(new Object[] { 1, 2 }, "|"));
		byte[] b = "abcabd".getBytes();
		// Bytes 0-1 and 3-4 are both "ab"; three bytes compare "abc" with "abd" and differ.
		assertTrue(ArrayExt.equals(b, 0, 2, b, 3, 2));
		assertFalse(ArrayExt.equals(b, 0, 3, b, 3, 3));
		// Offset 5 plus length 2 passes the 6-byte end, which yields false instead of an
		// exception.
		assertFalse("range past the end", ArrayExt.equals(b, 5, 2, b, 0, 2));
		assertEquals(3, ArrayExt.indexOf(b, "abd".getBytes()));
		// Searching from index 1 skips the match at 0 and finds the one at 3.
		assertEquals(3, ArrayExt.indexOf(b, "ab".getBytes(), 1));
		assertEquals(-1, ArrayExt.indexOf(b, "x".getBytes()));
		// An empty needle is reported as not found.
		assertEquals(-1, ArrayExt.indexOf(b, new byte[0]));
		assertEquals(-1, ArrayExt.indexOf("a".getBytes(), "ab".getBytes()));
	}

	@Test
	public void collectionsExtHelpers() {
		Map<String, Integer> m = new LinkedHashMap<>();
		m.put("a", 1);
		m.put("b", 2);
		assertEquals("[a:1, b:2]", CollectionsExt.map2pairList(m).toString());
		assertTrue(CollectionsExt.map2pairList(null).isEmpty());
		assertEquals("a;b", CollectionsExt.collectionToString(Arrays.asList("a", "b"), ";"));
		assertEquals("", CollectionsExt.collectionToString(new ArrayList<String>(), ";"));
		assertEquals("'a','b'", CollectionsExt.collectionToJSArrayString(Arrays.asList("a", "b"), ","));
		assertEquals(Arrays.asList(1, 3),
				CollectionsExt.fillString2Collection("1,x,3", ",", new ArrayList<Integer>(), Integer.class));
		assertTrue(CollectionsExt.fillString2Collection(" ", ",", new ArrayList<Integer>(), Integer.class).isEmpty());

		List<Integer> col = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
		CollectionsExt.clearCollection(col, e -> e % 2 == 0);
		assertEquals(Arrays.asList(1, 3), col);
		Map<String, Integer> cm = new HashMap<>(m);
		// Entries whose predicate holds are removed: b with 2 goes, a stays.
		CollectionsExt.clearMap(cm, (k, v) -> v > 1);
		assertEquals(1, cm.size());
		assertEquals(Arrays.asList(1, 4), CollectionsExt.removeAll(Arrays.asList(1, 2, 3, 4), Arrays.asList(2, 3)));
		assertEquals(Arrays.asList(2, 3), CollectionsExt.retainAll(Arrays.asList(1, 2, 3, 4), Arrays.asList(2, 3)));
		assertTrue(CollectionsExt.isEmpty(null));
		assertFalse(CollectionsExt.isEmpty(Arrays.asList(1)));

		List<List<Object>> rows = Arrays.asList(Arrays.asList("k", 1), Arrays.asList("k", 2), Arrays.asList("j", 5));
		// Rows sharing key column 0 are combined with Integer::sum on column 1, so k gives 1 + 2 =
		// 3.
		Map<String, Integer> merged = CollectionsExt.listMerge2Map(rows, 0, 1, Integer::sum);
		assertEquals(Integer.valueOf(3), merged.get("k"));
		assertEquals(Integer.valueOf(5), merged.get("j"));
		List<JQPair<String, Integer>> kv = Arrays.asList(new JQPair<>("a", 1));
		// Every key of the first list appears; b, absent from the pairs, gets the default 0.
		assertEquals("[a:1, b:0]", CollectionsExt.ListMerge(Arrays.asList("a", "b"), kv, 0).toString());
		List<JQPair<String, ? extends Object>> l1 = Arrays.asList(new JQPair<String, Object>("a", 1));
		List<JQPair<String, ? extends Object>> l2 = Arrays.asList(new JQPair<String, Object>("a", "x"));
		// Pairs with the same name are joined into one row of the name and both values.
		assertEquals("[[a, 1, x]]", CollectionsExt.ListMerges(l1, l2).toString());
	}

	@Test
	public void ringBufferOverwritesOldestAndIteratesOldestFirst() {
		FIFOFixSizeCircuitArray<Integer> a = new FIFOFixSizeCircuitArray<>(3);
		assertNull(a.add(1));
		a.add(2);
		a.add(3);
		// Adding to a full ring overwrites the oldest value and returns it.
		assertEquals(Integer.valueOf(1), a.add(4));
		List<Integer> seen = new ArrayList<>();
		for (Iterator<Integer> it = a.iterator(); it.hasNext();) {
			seen.add(it.next());
		}
		// Iteration starts from the oldest survivor, not from array index 0.
		assertEquals(Arrays.asList(2, 3, 4), seen);
		assertEquals(0, a.getCircuitPosition(0));
		assertEquals(Integer.valueOf(2), a.remove());
		assertEquals(2, a.size());
		assertNull("a free slot is filled, nothing overwritten", a.add(5));
		assertEquals(3, a.size());
		a.remove();
		a.remove();
		a.remove();
		assertNull(a.remove());
	}

	@Test
	public void intListsGrowRemoveAndKeepOrder() {
		// Starting with capacity 0, the 20 adds must grow the backing array.
		IntArrayList l = new IntArrayList(0);
		for (int i = 0; i < 20; i++) {
			l.add(i);
		}
		assertEquals(20, l.size());
		assertEquals(5, l.remove(5));
		// Removing index 5 shifts later values left, so 6 now sits at index 5.
		assertEquals(6, l.get(5));
		assertEquals(19, l.toArray().length);
		assertEquals(6, l.set(5, 60));
		try {
			// After the removal only 19 values remain, so index 19 is out of range.
			l.get(19);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
		int sum = 0;
		for (int v : l) {
			sum += v;
		}
		// 0..19 sum to 190; the removed 5 and the replaced 6 drop out and 60 joins.
		assertEquals(190 - 5 - 6 + 60, sum);
		l.clear();
		assertTrue(l.isEmpty());

		IntOrderedArrayList o = new IntOrderedArrayList();
		for (int v : new int[] { 5, 1, 9, 3, 3, 0, 12, 7 }) {
			o.add(v);
		}
		// Insertion keeps ascending order and keeps duplicates.
		assertArrayEquals(new int[] { 0, 1, 3, 3, 5, 7, 9, 12 }, o.toArray());
	}

	@Test
	public void longListHoldsLongsBeyondIntRange() {
		LongArrayList l = new LongArrayList();
		// Values past Integer.MAX_VALUE show that the list stores full longs.
		long big = Integer.MAX_VALUE + 10L;
		for (int i = 0; i < 12; i++) {
			l.add(big + i);
		}
		assertEquals(big, l.get(0));
		assertEquals(big + 11, l.toArray()[11]);
		assertEquals(big + 3, l.remove(3));
		assertEquals(11, l.size());
	}

	@Test
	public void doubleKeyMap() {
		JQDoubleKeyMap<String, String, Integer> m = new JQDoubleKeyMap<>();
		assertNull(m.put("a", "x", 1));
		m.put("a", "y", 2);
		m.put("b", "x", 3);
		// put returns the value previously stored under both keys.
		assertEquals(Integer.valueOf(1), m.put("a", "x", 10));
		// size counts key pairs, not outer keys.
		assertEquals(3, m.size());
		assertEquals(Integer.valueOf(10), m.get("a", "x"));
		assertNull(m.get(null, "x"));
		assertTrue(m.containsKey("a", "y"));
		assertFalse(m.containsKey("b", "y"));
		assertEquals(Arrays.asList(10, 2, 3), new ArrayList<>(m.dvalues()));
		assertEquals(Arrays.asList(10, 2), new ArrayList<>(m.dGet("a")));
		assertNull(m.dGet("z"));
		assertEquals("[x, y]", m.dGetK2("a").toString());
		assertEquals("a,x,10\na,y,2\nb,x,3\n", m.toString());
		// findKey returns the outer key whose inner map holds that second key with that value; y
		// with 3 matches none.
		assertEquals("a", m.findKey("y", 2));
		assertNull(m.findKey("y", 3));
		Map<String, Integer> inner = new HashMap<>();
		inner.put("x", 3);
		// Given a whole inner map, findKey returns the outer key whose inner map equals it.
		assertEquals("b", m.findKey(inner));
		assertEquals("[a:x:10, a:y:2, b:x:3]", m.triEntrySet().toString());
		assertTrue(m.containsValue(3));
		assertFalse(m.containsValue(4));

		// The clone copies the inner maps, so edits to it leave m unchanged.
		JQDoubleKeyMap<String, String, Integer> c = m.clone();
		c.put("a", "z", 5);
		assertFalse("the clone has inner maps of its own", m.containsKey("a", "z"));
		assertEquals(Integer.valueOf(2), m.dRemove("a", "y"));
		assertNull(m.dRemove("a", "y"));
		assertEquals(2, m.size());
	}

	@Test
	public void pairSplitsAtFirstSeparator() {
		// Only the first "=" splits; the rest stays in the value.
		JQPair<String, String> p = new JQPair<>("a=b=c", "=", 0);
		assertEquals("a", p.getName());
		assertEquals("b=c", p.getValue());
		assertEquals("", new JQPair<String, String>("a", "=", 0).getValue());
		List<JQPair<String, Integer>> l = Arrays.asList(new JQPair<>("x", 1), new JQPair<>("y", 2));
		assertEquals(Integer.valueOf(2), JQPair.findPairValueInList(l, "y", 0));
		assertEquals(Integer.valueOf(0), JQPair.findPairValueInList(l, "z", 0));
	}

	@Test
	public void poolMovesBetweenIdleAndWorking() {
		JQPool<String> p = new JQPool<>();
		assertNull(p.get());
		p.put("a");
		p.put("b");
		assertEquals("a", p.get());
		assertEquals(1, p.idelSize());
		assertEquals(1, p.workingSize());
		// Putting back a working object moves it to idle instead of adding a second copy.
		p.put("a");
		assertEquals(0, p.workingSize());
		assertEquals(2, p.size());
		assertTrue(p.hasMore());
	}

	@Test
	public void stackGrowsAndUnderflows() {
		Stack<Integer> s = new Stack<>();
		for (int i = 0; i < 25; i++) {
			s.push(i);
		}
		assertEquals(25, s.size());
		assertEquals(Integer.valueOf(24), s.peek());
		assertEquals(Integer.valueOf(24), s.pop());
		Integer[] arr = s.toArray(new Integer[0]);
		assertEquals(24, arr.length);
		// toArray lists bottom to top, so the first pushed value comes first.
		assertEquals(Integer.valueOf(0), arr[0]);
		Integer[] big = s.toArray(new Integer[30]);
		// A larger array gets null right after the last element, as Collection.toArray does.
		assertNull(big[24]);
		while (!s.isEmpty()) {
			s.pop();
		}
		try {
			s.pop();
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
		try {
			s.peek();
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
	}
}
