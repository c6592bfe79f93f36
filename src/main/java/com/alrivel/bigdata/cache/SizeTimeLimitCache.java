/*
 * Wraps another cache and bounds it by both entry count and age: put queues each new key with its
 * insertion time, and entries leave from the front of that queue when the count reaches maxSize or
 * their age exceeds maxTimeLimit. get and size also expire old entries first.
 */
package com.alrivel.bigdata.cache;

import com.alrivel.bigdata.container.JQPair;

import java.util.LinkedList;

/**
 * @ClassName: SizeTimeLimitCache
 * @Description: 是一个缓存，它根据缓存大小（绝对大小它只需要大概保持在这个界限左右）或者绝对时间限制（绝对超时）
 */
public class SizeTimeLimitCache<K, V> implements ICache<K, V> {
	private static final long serialVersionUID = 2763844426194614510L;

	LinkedList<JQPair<Long, K>> limitList = null;
	ICache<K, V> cache = null;
	int maxSize = 10;
	long maxTimeLimit = 0;

	public SizeTimeLimitCache(int maxSize, long maxTimeMilliSecond, ICache<K, V> cache) {
		limitList = new LinkedList<>();
		this.cache = cache;
		this.maxSize = maxSize;
		this.maxTimeLimit = maxTimeMilliSecond;
	}

	public SizeTimeLimitCache(int maxSize, long maxTimeMilliSecond) {
		this(maxSize, maxTimeMilliSecond, new MapCache(MapCache.MapType.CONCURRENT_MAP));
	}

	@Override
	public V put(K key, V value) {

		// Only keys absent from the backing cache are queued, so a put to an existing key keeps
		// its first time and does not refresh its expiry.
		V v = cache.get(key);
		if (v == null) {
			long ctime = System.currentTimeMillis();
			JQPair<Long, K> p = new JQPair<>(ctime, key);

			synchronized (limitList) {
				maintainSizeLimit();
				maintainTimeLimit(ctime);
				limitList.add(p);
			}

		}

		return cache.put(key, value);
	}

	@Override
	public int size() {
		maintainTimeLimit(System.currentTimeMillis());

		return cache.size();
	}

	@Override
	public V get(K key) {
		long ctime = System.currentTimeMillis();
		maintainTimeLimit(ctime);

		return cache.get(key);
	}

	private void maintainSizeLimit() {
		synchronized (limitList) {
			// Removes until the queue is below maxSize, so after the new key is added it holds at
			// most maxSize; with maxSize 3 and three keys queued, the oldest goes.
			if (limitList.size() >= maxSize) {
				while (limitList.size() >= maxSize) {
					K k = limitList.remove().getValue();
					cache.remove(k);
				}
			}
		}
	}

	private void maintainTimeLimit(long ctime) {
		synchronized (limitList) {
			while (limitList.size() > 0 && ctime - limitList.getFirst().getName() > maxTimeLimit) {
				K k = limitList.remove().getValue();
				cache.remove(k);
			}
		}
	}

	@Override
	public V remove(K key) {
		
		// The key's queued entry goes too, so its expiry cannot remove a later put of the key.
		synchronized (limitList) {
			limitList.removeIf(p -> key.equals(p.getValue()));
		}
		return cache.remove(key);
	}


}
