/*
 * Pairs a key and value with a Date and orders entries by that Date alone, so a heap or sorted set
 * yields the earliest first.
 */
package com.alrivel.bigdata.cache;

import java.util.Date;

/**
 * The entry of TimeSizeLimitLRUCache, ordered by its time; equality stays identity.
 */
public class TimeObj<K, V> implements Comparable<TimeObj<K, V>> {
	K key;
	V value;
	Date datetime;

	public TimeObj(K key, V value, Date datetime) {
		this.key = key;
		this.value = value;
		this.datetime = datetime;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	public Date getDatetime() {
		return datetime;
	}

	/**
	 * The time decides the order, so take the object out of any heap or sorted set before changing
	 * it.
	 */
	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	@Override
	public int compareTo(TimeObj<K, V> o) {
		return datetime.compareTo(o.datetime);
	}
}
