package com.alrivel.bigdata.container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * JQDoubleKeyMap extends {@link java.util.LinkedHashMap LinkedHashMap}
 *
 * @param <K1>
 * @param <K2>
 * @param <V>
 */
public class JQDoubleKeyMap<K1,K2,V> extends LinkedHashMap<K1, Map<K2,V>> implements Cloneable{

	private static final long serialVersionUID = 3231077017204357327L;

	public JQDoubleKeyMap(int initialCapacity) {
		super(initialCapacity);
	
	}

	public JQDoubleKeyMap() {
		super();
		
	}
	
	/**
	 * Counts all inner entries, not outer keys; a key1 mapped to null makes this throw.
	 */
	public int size() {
		int size = 0;

		Iterator<Map<K2,V>> k2it =values().iterator();
		while (k2it.hasNext()){
			size += k2it.next().size();
		}
		return  size;
	}
	
	/**
	 * Get the element[key1,key2] without acquire mutex;
	 */
	public V get(Object key1,Object key2) {
		// Null keys always give null, even though LinkedHashMap allows a null key.
		if (key1 == null || key2 == null){
			return null;
		}
		Map<K2,V> map =  super.get(key1);
		if (map == null){
			return null;
		}
		return map.get(key2);
	}
	
	/**
	 * if k1 k2 is in this map
	 * @param key1
	 * @param key2 
	 */
	public boolean containsKey(Object key1,Object key2){
		
		
		if (super.containsKey(key1)){
			Map<K2,V> valueMap =super.get(key1);
			if (valueMap !=null){
				return valueMap.containsKey(key2);
			}
		}
		
		return false;
	}
	/**
	 * add k1,k2,value,
	 * @param key1
	 * @param key2
	 * @param value
	 * @return previous value of key1,key2 if it exists, if not, return null;
	 */
	public V put(K1 key1, K2 key2,V value){
		// A key1 mapped to null gets a fresh inner map rather than a NullPointerException.
		if (super.containsKey(key1)){
			Map<K2,V> vMap =super.get(key1);
			/* key1 may be mapped to null ,so we must judge whether the vMap is null or not */
			if (vMap!=null){
				return vMap.put(key2, value);
				
			}else{
				vMap = new LinkedHashMap<K2,V>();
				vMap.put(key2,value);		
				super.put(key1, vMap);
				return null;
				
			}
		}else{
			Map<K2,V> vMap = new LinkedHashMap<K2,V>();
			vMap.put(key2, value);
			super.put(key1, vMap);
			return null;
			
		}
	
	}
	/**
	 * @param key1
	 * @param key2
	 * @return removed one element if it is exist or null if it not exist
	 */
	public V dRemove(Object key1, Object key2) {
		// The inner-map lookup is done again after containsKey; no lock spans the two steps.
		if (containsKey(key1, key2)){
			Map<K2,V> vMap = super.get(key1);
			return vMap.remove(key2);
		}
		return null;
	}
	
	
	/**
	 * return all values in doubleKeyMap  as a collection.<br>
	 * not be same as  {@link java.util.LinkedHashMap#values()}
	 */
	public Collection<V> dvalues(){
			
		
		Iterator<Map<K2,V>> k2it =super.values().iterator();
		
		// size() here counts inner entries, so the list is sized for all values.
		Collection<V> cv = new ArrayList<V>(size());
		while (k2it.hasNext()){
			Map<K2,V> mapV = k2it.next();
			cv.addAll(mapV.values());
		}
		return cv;
	}
	
	/**
	 * @param key1
	 * @return values of the map stored for key1
	 */
	public Collection<V> dGet(Object key1) {
		if (super.containsKey(key1)){
			// Returns a live view of the inner map values; changing it changes this map. A key1
			// mapped to null throws.
			return super.get(key1).values();
		}else{
			return null;
		}
		
	}
	
	public Set<K2> dGetK2(Object key1){
		// containsKey(Object) and get(Object) are the single-key LinkedHashMap versions, giving
		// the inner map of key1.
		if (containsKey(key1)){
			Map<K2,V> mv = get(key1);
			return mv.keySet();
		}else{
			return null;
		}
	}
	
	/**
	 * copies the inner maps; values of V themselves are not cloned. <br>
	 * 
	 * @return clone of JQDoublekeyMap
	 */
	@Override
	public JQDoubleKeyMap<K1,K2,V> clone() {
		JQDoubleKeyMap<K1,K2,V> newMap = new JQDoubleKeyMap<K1,K2,V>();
		/* k1 key1 value(k2,value) */
		Iterator<Map.Entry<K1,Map<K2,V>>> iteratorK1K2 = JQDoubleKeyMap.this.entrySet().iterator();
		while (iteratorK1K2.hasNext()){
			Map.Entry<K1, Map<K2, V>> entry = iteratorK1K2.next();
			// A new inner map per key1, so changes to the clone's inner maps do not reach this
			// map.
			Map<K2,V> nnMap = new LinkedHashMap<K2,V>();
			/* k2 and value */
			Iterator<Map.Entry<K2, V>> iteratorK2V = entry.getValue().entrySet().iterator();
			while (iteratorK2V.hasNext()){
				Map.Entry<K2, V> ey = iteratorK2V.next();
				nnMap.put(ey.getKey(), ey.getValue());
			}
			newMap.put(entry.getKey(), nnMap);
		}
		return newMap;
	}

	/**
	 * return string separated by "\n" of all elements of JQDoubleMap, separator in bullet points of
	 * return string is "," for k1,k2,value <br> when data is too large, use toString() carefully
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(2048);
	
		/* k1: k2:value */
		Iterator<Map.Entry<K1,Map<K2,V>>> iteratorK1K2 = JQDoubleKeyMap.this.entrySet().iterator();
		while (iteratorK1K2.hasNext()){
			Map.Entry<K1, Map<K2, V>> entry = iteratorK1K2.next();
			
			/* k2 and value */
			Iterator<Map.Entry<K2, V>> iteratorK2V = entry.getValue().entrySet().iterator();
			while (iteratorK2V.hasNext()){
				Map.Entry<K2, V> ey = iteratorK2V.next();
				
				// One line per (key1, key2) pair, as "key1,key2,value".
				sb.append(entry.getKey()).append(",").append(ey.getKey()).append(",").append(ey.getValue()).append("\n");
				
			}
		}	
		return sb.toString();
	}
	
	public K1 findKey(K2 k2, V v) {
		Iterator<Map.Entry<K1, Map<K2, V>>> iterator = this.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<K1, Map<K2, V>> entry = iterator.next();

			Iterator<Map.Entry<K2, V>> iterator2 = entry.getValue().entrySet().iterator();

			while (iterator2.hasNext()) {
				Map.Entry<K2, V> ey = iterator2.next();
				// k2 and v must not be null; the first match in insertion order wins.
				if (k2.equals(ey.getKey()) && v.equals(ey.getValue())) {
					return entry.getKey();
				}
			}

		}
		return null;
	}
	
	public K1 findKey(Map<K2,V> map) {
		Iterator<Map.Entry<K1, Map<K2, V>>> iterator = this.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<K1, Map<K2, V>> entry = iterator.next();

			if (entry.getValue().equals(map)) {
				return entry.getKey();
			}

		}
		return null;
	}
	
	public static class TriEntry <KONE, KTWO,VALUE>{
		KONE k1;
		KTWO k2;
		VALUE v;
		public KONE getK1() {
			return k1;
		}
		public KTWO getK2() {
			return k2;
		}
		public VALUE getV() {
			return v;
		}
		@Override
		public String toString() {
			
			// Any null field throws NullPointerException here.
			return k1.toString() + ":" + k2.toString() + ":" + v.toString();
		}
		
	}
	
	public Set<TriEntry<K1,K2,V>> triEntrySet() {
		Set<TriEntry<K1,K2,V>> set = new LinkedHashSet<TriEntry<K1,K2,V>>();
		
		Iterator<Map.Entry<K1, Map<K2, V>>> iterator = this.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<K1, Map<K2, V>> entry = iterator.next();

			Iterator<Map.Entry<K2, V>> iterator2 = entry.getValue().entrySet().iterator();

			while (iterator2.hasNext()) {
				Map.Entry<K2, V> ey = iterator2.next();
				
				// TriEntry does not override equals or hashCode, so the set keeps every entry and
				// only preserves order.
				TriEntry<K1,K2,V> e = new TriEntry<K1,K2,V>();
				e.k1=entry.getKey();
				e.k2=ey.getKey();
				e.v=ey.getValue();
				set.add(e);
			}

		}
		return set;
	}

	/*
	 * Attention: returns true if any inner map contains the value, since the values of this map
	 * are themselves maps.
	 */
	@Override
	public boolean containsValue(Object value) {
		
		Iterator<Map<K2, V>> iterator = this.values().iterator();
		while (iterator.hasNext()) {
			Map<K2, V> map = iterator.next();
			if (map.containsValue(value)) return  true;
		}

		return false;
	}
	
	
}
