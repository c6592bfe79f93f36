package com.alrivel.bigdata.cache;

import java.io.Serializable;

/**
 * 
 * @ClassName: ICache
 * @Description: 缓存接口
 * 
 * @param <K>
 * @param <V>
 */
public interface ICache<K, V> extends Serializable {
	V put(K k, V v);
	
	V get(K k);
	
	int size();
	
	V remove(K k);
}
