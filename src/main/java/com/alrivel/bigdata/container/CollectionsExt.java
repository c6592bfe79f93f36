package com.alrivel.bigdata.container;

import com.alrivel.bigdata.lang.TypeExt;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;

import org.apache.log4j.Logger;

/**
 * this provides common utilities to handle array, collection, map, JQPair
 */
public class CollectionsExt {
	static final Logger LOG = Logger.getLogger(CollectionsExt.class);

	/**
	 * transform map to list of JQPair
	 * 
	 * @param <K>
	 *            type of key
	 * @param <V>
	 *            type of value
	 * @param map
	 *            maps
	 * @return list of JQPair
	 */
	public static <K, V> List<JQPair<K, V>> map2pairList(Map<K, V> map) {
		// A null map gives an empty, modifiable list, never null.
		List<JQPair<K, V>> list = new ArrayList<JQPair<K, V>>();
		if (map != null) {
			for (Map.Entry<K, V> entry : map.entrySet()) {
				JQPair<K, V> pair = new JQPair<K, V>(entry.getKey(), entry.getValue());
				list.add(pair);
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Transform collection to string separated by separator.
	 */
	public static <T> String collectionToString(Collection<T> collection, String separator) {
		// The capacity is only a size hint of 100 chars per element; null elements throw on
		// toString.
		StringBuffer sb = new StringBuffer(collection.size() * 100);
		collection.forEach(t -> {
			sb.append(t.toString()).append(separator);
		});
		if (sb.length() > 0) {
			// Drops the trailing separator; an empty collection returns "".
			return sb.substring(0, sb.length() - separator.length());
		} else {
			return "";
		}
	}

	/**
	 * transform collection to a string of single-quoted elements separated by separator, like
	 * 
	 * <pre>
	 * 'F1R115','F1R116','F2R115'
	 * </pre>
	 */
	public static <T> String collectionToJSArrayString(Collection<T> collection, String separator) {
		StringBuffer sb = new StringBuffer(collection.size() * 100);
		for (T t : collection) {
			sb.append("'" + t.toString() + "'").append(separator);
		}
		if (sb.length() > 0) {
			return sb.substring(0, sb.length() - separator.length());
		} else {
			return "";
		}
	}

	/**
	 * split a string with a separator and fill results into a collection; segments that cannot be
	 * converted are logged and skipped
	 */
	public static <T> Collection<T> fillString2Collection(String s, String separator, Collection<T> cs,
			Class<T> primaryType) {
		if (s == null || s.trim().length() <= 0) {
			return cs;
		}
		// separator is a regular expression, so characters like "." or "|" need escaping.
		String[] segs = s.split(separator);
		if (segs == null || segs.length <= 0) {
			return cs;
		}

		for (String seg : segs) {
			T t = null;
			try {
				t = TypeExt.converte2Type(primaryType, seg);
			} catch (ParseException | RuntimeException e) {
				LOG.warn(e.getMessage(), e);
				continue;
			}

			cs.add(t);
		}
		return cs;
	}

	@FunctionalInterface
	public interface ICollectionClear<E> {
		boolean shouldClear(E e);
	}

	/**
	 * Removes every element for which clear.shouldClear is true. Candidates are collected first,
	 * because removing during the loop would throw ConcurrentModificationException on most
	 * collections.
	 */
	public static <E> void clearCollection(Collection<E> col, ICollectionClear<E> clear) {
		/* collect the elements to remove */
		List<E> eShouldRemove = new LinkedList<E>();
		for (E e : col) {
			if (clear.shouldClear(e)) {
				eShouldRemove.add(e);
			}
		}

		/* clear eShouldRemove in col */
		if (eShouldRemove.size() > 0) {
			for (E e : eShouldRemove) {
				// remove deletes one equal element per call, so duplicates are each removed once
				// per collected copy.
				col.remove(e);
			}
		}
	}

	@FunctionalInterface
	public interface IMapClear<K, V> {
		boolean shouldClear(K k, V v);
	}

	/**
	 * clear entry in map if
	 * {@link com.alrivel.bigdata.container.CollectionsExt.IMapClear#shouldClear(Object, Object) shouldClear(K k,V v)}
	 * return true
	 */
	public static <K, V> void clearMap(Map<K, V> map, IMapClear<K, V> clear) {
		/* collect the keys to remove */
		List<K> keyShouldRemove = new LinkedList<K>();
		// Keys are collected first and removed after the loop, to avoid
		// ConcurrentModificationException on the entry set.
		for (Map.Entry<K, V> entry : map.entrySet()) {
			if (clear.shouldClear(entry.getKey(), entry.getValue())) {
				keyShouldRemove.add(entry.getKey());
			}
		}

		/* clear keyShouldRemove in map */
		if (keyShouldRemove.size() > 0) {
			for (K k : keyShouldRemove) {
				map.remove(k);
			}
		}
	}

	/**
	 * Returns a new list of the source elements not contained in remove, in source order; neither
	 * input changes.
	 */
	public static <T> List<T> removeAll(Collection<T> source, Collection<T> remove) {

		List<T> list = new ArrayList<T>(source.size());
		for (T o : source) {
			if (remove.contains(o)) {
				continue;
			} else {
				list.add(o);
			}
		}

		return list;
	}

	/**
	 * Returns a new list of the source elements contained in retain, in source order; neither
	 * input changes.
	 */
	public static <T> List<T> retainAll(Collection<T> source, Collection<T> retain) {
		List<T> list = new ArrayList<T>(source.size());
		for (T o : source) {
			if (retain.contains(o)) {
				list.add(o);
			}
		}
		return list;
	}

	public static <T> boolean isEmpty(List<T> list) {
		if (null == list || list.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * merge rows into a map of key-value. Each row is a list of values; the element at kIndex is
	 * the key and the element at vIndex is the value. For example, rows like:
	 * 
	 * <pre>
	 * User1 10001 18 man member
	 * User2 10002 20 woman visitor
	 * User3 10001 30 male member
	 * User4 10002 21 female member
	 * </pre>
	 * 
	 * @param list
	 *            list of rows, where a row is a list consisting of multiple elements
	 * @param kIndex
	 *            index of the key element in a row
	 * @param vIndex
	 *            index of the value element in a row
	 * @param bo
	 *            binary operator used to combine the existing value with a new one when a key
	 *            occurs more than once
	 * @return a map from key to (combined) value
	 */

	public static <K, V> Map<K, V> listMerge2Map(List<List<Object>> list, int kIndex, int vIndex,
			BinaryOperator<V> bo) {
		// A null value is treated as absent, so the next value for that key replaces it instead of
		// being combined by bo.
		Map<K, V> kvMap = new HashMap<>();
		for (List<Object> los : list) {
			@SuppressWarnings("unchecked")
			K key = (K) los.get(kIndex);
			@SuppressWarnings("unchecked")
			V value = (V) los.get(vIndex);
			V mv = kvMap.get(key);
			if (mv == null) {
				kvMap.put(key, value);
			} else {
				V tv = bo.apply(mv, value);
				kvMap.put(key, tv);
			}

		}
		return kvMap;
	}

	/**
	 * for each key in k, in the order of k, build a pair with the value found for that key in kv,
	 * or defaultValue if kv has no pair for it. Pairs in kv whose key is not in k are dropped.
	 * 
	 * @param k
	 *            list of keys giving the result order
	 * @param kv
	 *            list of pairs to look values up in
	 * @param defaultValue
	 *            value used for keys missing in kv
	 * @return the merged list of pairs
	 */
	public static <K, V> List<JQPair<K, V>> ListMerge(List<K> k, List<JQPair<K, V>> kv, V defaultValue) {
		List<JQPair<K, V>> r = new ArrayList<JQPair<K, V>>();
		// If kv holds a key twice, the later pair wins.
		Map<K, V> kvMap = new HashMap<K, V>();
		kv.forEach((dp) -> {
			kvMap.put(dp.getName(), dp.getValue());
		});
		k.forEach((e) -> {
			if (kvMap.containsKey(e)) {
				r.add(new JQPair<K, V>(e, kvMap.get(e)));
			} else {
				r.add(new JQPair<K, V>(e, defaultValue));
			}
		});
		return r;
	}

	/**
	 * merge n lists of pairs row by row. For each row of the first list, the result row holds the
	 * name of the first list's pair followed by the value at the same row of every list (the first
	 * included). All lists are expected to have at least as many rows as the first one.
	 * 
	 * @param kvss
	 *            n lists to be merged by row
	 * @return list of merged rows
	 */
	@SafeVarargs
	public static <K> List<List<Object>> ListMerges(List<JQPair<K, ? extends Object>>... kvss) {
		List<List<Object>> r = new ArrayList<List<Object>>();
		int row = 0;
		// The row count comes from the first list only; a shorter later list throws
		// IndexOutOfBoundsException.
		for (row = 0; row < kvss[0].size(); row++) {
			List<Object> rowV = new ArrayList<Object>();
			rowV.add(kvss[0].get(row).getName());
			for (List<JQPair<K, ? extends Object>> kv : kvss) {
				// The first list's value is included too, so with n lists a row holds n + 1
				// entries.
				rowV.add(kv.get(row).getValue());
			}
			r.add(rowV);
		}
		return r;
	}
}
