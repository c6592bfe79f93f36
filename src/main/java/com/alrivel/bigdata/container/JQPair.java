package com.alrivel.bigdata.container;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * JQPair class is a comparable key-value data structure.
 * It is independent of {@link java.util.Map.Entry Map.Entry}
 * 
 */

public class JQPair<K, V> implements Comparable<JQPair<K, V>>, Serializable {

	private static final long serialVersionUID = -7902718221523107671L;
	K name = null;
	V value = null;

	/**
	 * @param name
	 * @param value
	 */
	public JQPair(K name, V value) {
		this.name = name;
		this.value = value;
	}
	/**
	 * noused only tells this constructor from the (K, V) one; K and V should be String, since the
	 * casts are not checked.
	 */
	public JQPair(String entireStr, String separator,int noused) {
		// The limit 2 splits at the first separator only: "a=b=c" with "=" gives name "a" and
		// value "b=c".
		String[] s = entireStr.split(separator,2);
		name = (K)s[0];
		if (s.length==1){
			value=(V)"";
		}
		else{
			value=(V)s[1];
		}
	}
	public JQPair() {
		super();
	}

	@Override
	public int compareTo(JQPair<K, V> o) {
		// Orders by hash code of the name only; different names with equal hashes compare as 0,
		// and a null name throws.
		return Integer.compare(this.name.hashCode(), o.name.hashCode());
	}

	/**
	 * @return the name
	 */
	public K getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(K name) {
		this.name = name;
	}

	/**
	 * @return the value
	 */
	public V getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(V value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return  name+":"+value;
	}
	/**
	 * @return value of the first pair named key, or defaultValue if there is none
	 */
	public static <K,V> V findPairValueInList(List<JQPair<K, V>> list,K key,V defaultValue){
		for (JQPair<K,V> pr:list ){
			// A pair with a null name throws NullPointerException.
			if (pr.getName().equals(key)){
				return pr.getValue();
			}
		}
		return defaultValue;
	}
	
}
