/*
 * Adapts a plain map to ICache: the constructor picks a HashMap or a ConcurrentHashMap once, and
 * every operation forwards to that map and returns what it returns.
 */
package com.alrivel.bigdata.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @ClassName: MapCache
 * @Description: 基于HashMap或ConcurrentHashMap的缓存
 */
public class MapCache<K, V> implements ICache<K, V> {
	private static final long serialVersionUID = 1L;

	public enum MapType {
		HASHMAP, CONCURRENT_MAP
	}

	Map<K, V> map = null;

	public MapCache(MapType type) {
		// Any other type, null included, gives a HashMap; the concurrent choice rejects null keys
		// and values.
		map = type == MapType.CONCURRENT_MAP ? new ConcurrentHashMap<K, V>() : new HashMap<K, V>();
	}

	@Override
	public V put(K k, V v) {
		return map.put(k, v);
	}

	@Override
	public V get(K k) {
		return map.get(k);
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public V remove(K k) {
		return map.remove(k);
	}
}
