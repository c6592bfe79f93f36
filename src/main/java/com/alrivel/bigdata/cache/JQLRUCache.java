/*
 * LinkedHashMap in access order that drops its least recently used entry once it holds more than
 * sizeLimit entries, calling processValue on that entry first.
 */
package com.alrivel.bigdata.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @ClassName: JQLRUCache
 * @Description: LRU 缓存
 */
@SuppressWarnings("rawtypes")
public class JQLRUCache<T, V> extends LinkedHashMap<T, V> implements ICache<T, V> {
    private static final long serialVersionUID = 5506827565588065327L;
    protected int sizeLimit = 10240;
    public JQLRUCache(int _sizeLimit){
    	super(_sizeLimit, 0.75f, true);
    	sizeLimit = _sizeLimit;
    }
    
    @Override
	protected boolean removeEldestEntry(Map.Entry<T, V> eldest) {
		// With a limit of 2, a third distinct put gives size 3, so the eldest is dropped.
		boolean r = sizeLimit < size();
		
		if( r )
			processValue(eldest);
		
		return r;
	}
    
    protected void processValue(Map.Entry<T, V> eldest)
    {
    }

}
