/*
 * Checks the eviction and expiry rules of the cache classes with small sizes and short sleeps,
 * tracing which keys survive each put.
 */
package com.alrivel.bigdata.cache;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alrivel.bigdata.lang.IObjectSize;

public class CacheTest {

	/**
	 * A value whose reported byte size is fixed, so memory limits can be traced exactly.
	 */
	static class Sized implements IObjectSize {
		private static final long serialVersionUID = 1L;
		final int size;

		Sized(int size) {
			this.size = size;
		}

		@Override
		public int byteSize() {
			return size;
		}
	}

	@Test
	public void lruEvictsLeastRecentlyUsedAndReportsIt() {
		List<String> evicted = new ArrayList<>();
		JQLRUCache<String, Integer> c = new JQLRUCache<String, Integer>(2) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void processValue(Map.Entry<String, Integer> eldest) {
				evicted.add(eldest.getKey());
			}
		};
		c.put("a", 1);
		c.put("b", 2);
		// Reading a makes it recent, so the put of c evicts b and passes it to processValue.
		c.get("a");
		c.put("c", 3);
		assertEquals(Arrays.asList("b"), evicted);
		assertEquals(Integer.valueOf(1), c.get("a"));
		assertNull(c.get("b"));
	}

	@Test
	public void memoryLimitedCacheEvictsOldestKeys() {
		MemorySizeLimitedCache<String, Sized> c = new MemorySizeLimitedCache<>();
		c.put("a", new Sized(400 * 1024));
		c.put("b", new Sized(400 * 1024));
		c.put("c", new Sized(400 * 1024));
		assertNull(c.get("a"));
		assertNotNull(c.get("c"));
		assertEquals(Arrays.asList("b", "c"), c.getAllKeys());
		// Each entry costs its value size plus 28, so the two survivors total 2 * (409600 + 28);
		// the default limit fits two such entries but not three.
		assertEquals(2 * (400 * 1024 + 28), c.byteSize());
		assertEquals(2, c.size());

		MemorySizeLimitedCache<String, Sized> lru = new MemorySizeLimitedCache<>(new JQLRUCache<String, Sized>(10));
		lru.put("x", new Sized(10));
		assertNotNull(lru.remove("x"));

		MemorySizeLimitedCache<String, Sized> small = new MemorySizeLimitedCache<>(300);
		small.put("a", new Sized(100));
		small.put("a", new Sized(100));
		// Replacing a key frees its old cost first: 100 + 28 = 128, not 256.
		assertEquals("a key put twice counts once", 128, small.byteSize());
		assertEquals(Arrays.asList("a"), small.getAllKeys());
		small.put("b", new Sized(100));
		small.remove("a");
		small.remove("b");
		small.put("c", new Sized(100));
		assertNotNull("removed entries free their size", small.get("c"));
	}

	@Test
	public void memoryLimitedCacheStoresAnEntryThatExactlyFills() {
		MemorySizeLimitedCache<String, Sized> c = new MemorySizeLimitedCache<>(256);
		c.put("a", new Sized(100));
		// b costs 228 + 28 = 256, the whole limit, so a is evicted and b still fits.
		c.put("b", new Sized(228));
		assertNull(c.get("a"));
		assertNotNull("an entry costing the whole limit is stored", c.get("b"));
		assertEquals(256, c.byteSize());
		// 300 + 28 exceeds 256, so c is not stored.
		c.put("c", new Sized(300));
		assertNull("larger than the limit", c.get("c"));
	}

	@Test
	public void sizeTimeLimitCacheCapsCountAndExpires() throws Exception {
		SizeTimeLimitCache<String, Integer> c = new SizeTimeLimitCache<>(2, 60000);
		c.put("a", 1);
		c.put("b", 2);
		c.put("c", 3);
		// A count cap of 2 drops the oldest entry, a, when c arrives.
		assertNull(c.get("a"));
		assertEquals(Integer.valueOf(3), c.get("c"));

		SizeTimeLimitCache<String, Integer> t = new SizeTimeLimitCache<>(10, 1000);
		t.put("k", 1);
		t.put("x", 2);
		Thread.sleep(600);
		assertEquals(Integer.valueOf(1), t.remove("k"));
		t.put("k", 20);
		Thread.sleep(600);
		// At 1200 ms x is past its 1000 ms limit; k was put again at 600 ms, so it is only 600 ms
		// old.
		assertNull("x expired", t.get("x"));
		assertEquals("the second put of k keeps its own time", Integer.valueOf(20), t.get("k"));
		assertEquals(1, t.size());
	}

	@Test
	public void timeSizeLimitLruExpiresAfterLastUse() throws Exception {
		TimeSizeLimitLRUCache<String, Integer> c = new TimeSizeLimitLRUCache<>(3, 1000);
		c.put("a", 1);
		c.put("b", 2);
		Thread.sleep(600);
		// This get at 600 ms restarts b's clock.
		assertEquals(Integer.valueOf(2), c.get("b"));
		Thread.sleep(600);
		c.put("c", 3);
		// At 1200 ms a, untouched since 0, has expired, while b is only 600 ms past its last use.
		assertNull(c.get("a"));
		assertEquals("refreshed by get", Integer.valueOf(2), c.get("b"));
		assertEquals(Integer.valueOf(3), c.put("c", 30));
		assertEquals(Integer.valueOf(30), c.remove("c"));
		assertNull(c.remove("c"));

		TimeSizeLimitLRUCache<String, Integer> small = new TimeSizeLimitLRUCache<>(2, 60000);
		small.put("x", 1);
		small.put("y", 2);
		small.put("z", 3);
		assertNull(small.get("x"));
		assertEquals(2, small.size());
		// Eviction by count also removes the entry from the time heap, so heap and map sizes
		// match.
		assertEquals("the evicted entry leaves the heap", 2, small.inputDateHeap.size());
	}

	@Test
	public void timeSizeLimitLruExpiresEveryOldEntry() throws Exception {
		TimeSizeLimitLRUCache<String, Integer> c = new TimeSizeLimitLRUCache<>(10, 300);
		c.put("a", 1);
		c.put("b", 2);
		Thread.sleep(600);
		c.put("c", 3);
		// With a 300 ms limit both entries are 600 ms old, so one put expires all of them, not
		// only the oldest.
		assertNull(c.get("a"));
		assertNull(c.get("b"));
		assertEquals(1, c.size());
	}
}
