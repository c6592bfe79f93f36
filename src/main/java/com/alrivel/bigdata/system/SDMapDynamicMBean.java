/*
 * Exposes a map to JMX: each key is a String attribute read through toString, and writes, when the
 * flag allows them, go into the map and then to the listeners of that key. The attribute list is
 * cached in an MBeanInfo that only the constructor, setInnerMap and rebuidMean refresh, so a key
 * added to the map later can be read by getAttribute yet is missing from getMBeanInfo until
 * rebuidMean runs.
 */
package com.alrivel.bigdata.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/**
 * A DynamicMBean over a map: every key is an attribute, read as text.
 */
public class SDMapDynamicMBean implements DynamicMBean {
	boolean writable = false;
	Map<String, Object> innerMap = new HashMap<String, Object>();
	/**
	 * Listeners keyed by attribute name, called in the order they were added.
	 */
	Map<String, List<IMBeanValueListener>> listeners = new HashMap<String, List<IMBeanValueListener>>();
	MBeanInfo mBeanInfo = null;

	/**
	 * @param writable
	 *            whether attributes may be set through JMX
	 */
	public SDMapDynamicMBean(boolean writable) {
		this.writable = writable;
		rebuidMean();
	}

	public void setInnerMap(Map<String, Object> map) {
		this.innerMap = map;
		// Rebuilt after the swap so the attributes describe the new map's keys.
		rebuidMean();
	}

	/**
	 * Rebuilds the MBeanInfo so that every key of the map is an attribute.
	 */
	public synchronized void rebuidMean() {
		List<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();
		for (String key : innerMap.keySet()) {
			attributes.add(new MBeanAttributeInfo(key, String.class.getName(), key, true, writable, false));
		}
		mBeanInfo = new MBeanInfo(getClass().getName(), "map", attributes.toArray(new MBeanAttributeInfo[0]),
				null, null, null);
	}

	public synchronized void addListener(String name, IMBeanValueListener listener) {
		listeners.computeIfAbsent(name, k -> new ArrayList<IMBeanValueListener>()).add(listener);
	}

	@Override
	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		// containsKey, not a null get, decides existence, so a key mapped to null reads as null
		// instead of failing.
		if (!innerMap.containsKey(attribute)) {
			throw new AttributeNotFoundException(attribute);
		}
		Object value = innerMap.get(attribute);
		return value == null ? null : value.toString();
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, MBeanException {
		if (!writable) {
			throw new MBeanException(null, "Attributes are read only: " + attribute.getName());
		}
		if (!innerMap.containsKey(attribute.getName())) {
			throw new AttributeNotFoundException(attribute.getName());
		}
		// The map changes before listeners run, and listeners receive the raw value, not its text;
		// the list is fetched under the lock but called outside it.
		innerMap.put(attribute.getName(), attribute.getValue());
		List<IMBeanValueListener> ls;
		synchronized (this) {
			ls = listeners.get(attribute.getName());
		}
		if (ls != null) {
			for (IMBeanValueListener l : ls) {
				l.valueChanged(attribute.getValue());
			}
		}
	}

	@Override
	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		for (String name : attributes) {
			try {
				list.add(new Attribute(name, getAttribute(name)));
			} catch (JMException e) {
				// left out, as the DynamicMBean contract allows
			}
		}
		return list;
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList list = new AttributeList();
		for (Attribute a : attributes.asList()) {
			try {
				setAttribute(a);
				// Only attributes actually set are returned, so a caller can compare lists to see
				// which were refused.
				list.add(a);
			} catch (JMException e) {
				// left out, as the DynamicMBean contract allows
			}
		}
		return list;
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
		throw new ReflectionException(new NoSuchMethodException(actionName));
	}

	@Override
	public synchronized MBeanInfo getMBeanInfo() {
		return mBeanInfo;
	}
}
