/*
 * Caches values in an access-ordered LRU map, each wrapped with a timestamp, and keeps the same
 * wrappers in a priority queue so the oldest can be found. Every insertion into the LRU map first
 * drops entries whose timestamp is older than the expiry, then lets the LRU evict past the size
 * limit, removing evicted wrappers from the queue. get refreshes an entry's timestamp, so expiry
 * counts from the last put or get.
 */
package com.alrivel.bigdata.cache;

import com.alrivel.bigdata.lang.DatetimeExt;

import java.util.Date;
import java.util.Map;
import java.util.PriorityQueue;

public class TimeSizeLimitLRUCache<K, V> implements ICache<K, V>
{
    JQLRUCache<K, TimeObj<K, V>> lruCache = null;
    /**
     * A long of serialVersionUID.
     */
    private static final long serialVersionUID = -4117223903155313246L;

    long expiredTimeInMilliSecend = DatetimeExt.MILLIS_ONE_MINUTE * 5;

    PriorityQueue<TimeObj<K, V>> inputDateHeap = null;
    

    public TimeSizeLimitLRUCache(final int sizeLimit, final int expiredTimeInMilliSecend)
    {
	lruCache = new JQLRUCache<K, TimeObj<K, V>>(sizeLimit)
	{
	    /**
	     * A long of serialVersionUID.
	     */
	    private static final long serialVersionUID = 6071765484827420745L;

	    @Override
	    protected boolean removeEldestEntry(Map.Entry<K, TimeObj<K, V>> eldest)
	    {
		// Expiry runs only here, on insertion; size() does not expire entries, and an expired
		// entry stays readable through get until the next put.
		clearDatas();
		return super.removeEldestEntry(eldest);
	    }

	    @Override
	    protected void processValue(Map.Entry<K, TimeObj<K, V>> eldest)
	    {
		// An entry that the LRU evicts leaves the heap with it.
		inputDateHeap.remove(eldest.getValue());
	    }

	};

	inputDateHeap = new PriorityQueue<TimeObj<K, V>>();

	this.expiredTimeInMilliSecend = expiredTimeInMilliSecend;
    }

    @Override
    public synchronized V put(K key, V value)
    {
	TimeObj<K, V> timeObj = new TimeObj<K, V>(key, value, new Date());

	inputDateHeap.add(timeObj);

	// 重新刷新最新值，并且返回老的值
	TimeObj<K, V> oldO = lruCache.put(key, timeObj);

	if (oldO != null) {
	    inputDateHeap.remove(oldO);
	    return oldO.getValue();
	}

	return null;
    }

    @Override
    public synchronized V get(K key)
    {
	TimeObj<K, V> timeObj = lruCache.get(key);

	if (timeObj != null) {

	    refreshDateObjTimeInHeap(timeObj);

	    return timeObj.getValue();
	}

	return null;
    }

    void refreshDateObjTimeInHeap(TimeObj<K, V> timeObj)
    {
	inputDateHeap.remove(timeObj);

	// 刷新它的时间，并且重新把它放入一个新的位置
	timeObj.setDatetime(new Date());
	inputDateHeap.add(timeObj);
    }

    @Override
    public int size()
    {
	return lruCache.size();
    }

    @Override
    public synchronized V remove(K key)
    {
	TimeObj<K, V> timeObj = lruCache.remove(key);

	if (timeObj != null) {
	    inputDateHeap.remove(timeObj);
	    return timeObj.getValue();
	}

	return null;
    }

    void clearDatas()
    {

	// 遍历，把老的删除
	Date expiredTime = new Date(System.currentTimeMillis() - expiredTimeInMilliSecend);

	// With a 300000 ms expiry at time T, an entry stamped T-300001 is removed while one stamped
	// exactly T-300000 is kept, and the loop stops at the first kept head, expecting the queue to
	// yield the earliest time first.
	TimeObj<K, V> timeObj = inputDateHeap.peek();

	while (timeObj != null && timeObj.getDatetime().before(expiredTime)) {
	    // The head leaves the heap; its key leaves the LRU only while it still maps to this
	    // entry.
	    inputDateHeap.poll();
	    lruCache.remove(timeObj.getKey(), timeObj);
	    timeObj = inputDateHeap.peek();
	}

    }

}
