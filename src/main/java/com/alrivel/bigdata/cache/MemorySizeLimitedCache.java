package com.alrivel.bigdata.cache;

import com.alrivel.bigdata.lang.IObjectSize;
import com.alrivel.bigdata.lang.NumberExt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * @ClassName: MemorySizeLimitedCache
 * @Description: 一个基于内存大小限制的Key-Value缓存
 */
public class MemorySizeLimitedCache<K extends Serializable, V extends IObjectSize> implements ICache<K, V> {
	private static final long serialVersionUID = 2852307629202572310L;
	long memorySizeLimited = NumberExt._1M; // 默认限制1M
	long currentSize = 0;
	LinkedList<K> sizeLimitList = null;
	Map<K, Integer> keySizes = new HashMap<>(); // 每个key入队时计入的大小
	ICache<K, V> datas = null; // 可以是LRUCache
	
	public MemorySizeLimitedCache(ICache<K, V> mCache){
		datas = mCache;
		sizeLimitList = new LinkedList<>();
	}
	
	public MemorySizeLimitedCache()
	{
		datas = new MapCache<>(MapCache.MapType.HASHMAP); 
		sizeLimitList = new LinkedList<>();
	}

	public MemorySizeLimitedCache(long maxMemroySize) {
		this();
		memorySizeLimited = maxMemroySize;
	}

	public LinkedList<K> getAllKeys()
	{
		return sizeLimitList;
	}
	
	@Override
	public V put(K key, V value) {
		V ret = null;
		// Each entry costs its byteSize plus 28; e.g. a 100-byte value counts as 128.
		int size = value.byteSize() + 28; //28 是一个key的额外内存开销
		
		// A key put again leaves its old place in the queue, and its old size is subtracted.
		Integer oldSize = keySizes.remove(key);
		if (oldSize != null) {
			sizeLimitList.remove(key);
			currentSize = currentSize - oldSize;
		}
		
		// Evicts oldest-inserted keys first until the new entry fits or nothing is left.
		while (currentSize + size > memorySizeLimited && sizeLimitList.size() > 0) {
			K oldKey = sizeLimitList.removeFirst();
			V oldValue = datas.remove(oldKey);
			Integer oldKeySize = keySizes.remove(oldKey);
			// The backing cache may already have dropped the key, so the size counted at its put
			// is subtracted.
			if (oldValue == null) // get不到，说明引用已经没有了
			{
				currentSize = currentSize - oldKeySize;
				continue;
			}
			currentSize = currentSize - (oldValue.byteSize() + 28);
		}
		
		// An entry that exactly fills the limit is stored; one larger than the limit is not, and
		// null is returned.
		if (currentSize + size <= memorySizeLimited) {
			ret = datas.put(key, value);
			sizeLimitList.add(key);
			keySizes.put(key, size);
			currentSize += size;
		}

		return ret;
	}

	@Override
	public V get(K key) {
		return datas.get(key);
	}

	@Override
	public int size() {
		return datas.size();
	}

	@Override
	public V remove(K key) {
		return datas.remove(key);
	}

	public long byteSize() {
		return currentSize;
	}
}
