/*
 * Holds configuration as a HashMap of string keys to objects and exposes it through an
 * SDMapDynamicMBean that wraps the same map. Values read from files or XML pass through
 * java.util.Properties and arrive as strings, while saving turns every value back into a string
 * with toString. rebuidMean is called after bulk fills, after the copy constructor, when report
 * adds a new key and after removeReport, so the MBean's attribute list follows those changes. The
 * IReport methods reuse the same map, which lets reportAdd keep integer counters next to loaded
 * settings.
 */
package com.alrivel.bigdata.system;

import com.alrivel.bigdata.exception.JQException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class JQProperties implements IReport {
	SDMapDynamicMBean dMBean = null;
	HashMap<String, Object> props = null;
	static Logger LOG = Logger.getLogger(JQProperties.class);

	public JQProperties() {
		props = new HashMap<String, Object>();
		// The MBean receives the map itself, so value changes made here are seen by it without a
		// copy.
		dMBean = new SDMapDynamicMBean(true);
		dMBean.setInnerMap(props);
	}
	
	public JQProperties(JQProperties p){
	    this();
	    // Copies entries one by one into this object's own map, so later changes to either object
	    // do not affect the other.
	    for (Entry<String, Object> entry:p.props.entrySet()){
	        this.props.put(entry.getKey(), entry.getValue());
	    }
	    this.dMBean.rebuidMean();
	}

    /**
     * 注册配置为MBean
     */
    public void registeMBean() {
        // Registers under the domain "com.alrivel" with the fixed name "configuration";
        // registering two instances this way reuses the same name.
        MBeanRegister.registerMBean("com.alrivel", "configuration", this.dMBean);
    }

    /**
     * 注册配置为MBean
     * @param key MBean的名字，会在名字前加com.alrivel：
     */
    public void registeMBean(String key) {
        MBeanRegister.registerMBean("com.alrivel", key, this.dMBean);
    }

	public JQProperties(Properties p) {
		this();
		fillProperties(p);
	}

	public synchronized void load(String file) throws IOException {
		// Each file overload ends in load(Reader), which closes the reader and with it the
		// underlying stream.
		this.load(new File(file));
	}

	public synchronized void load(File f) throws IOException {
		InputStream is = new FileInputStream(f);
		this.load(is);
	}

	public synchronized void load(Reader reader) throws IOException {
		Properties pro = new Properties();
		try {
			pro.load(reader);
			this.fillProperties(pro);
		} finally {
			reader.close();
		}
	}

	/**
	 * Load from a properties file.
	 * 
	 * @param inStream
	 *            the InputStream given by the properties file
	 * 
	 * @throws IOException
	 */
	public synchronized void load(InputStream inStream) throws IOException {
		// Decodes with the platform default charset.
		Reader reader = new InputStreamReader(inStream);
		this.load(reader);
	}

	/**
	 * reset the the property value. return the original value.
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public synchronized Object setProperty(String key, Object value) {
		// Only replaces the map entry; the MBean's attribute list is not rebuilt here.
		return this.props.put(key, value);
	}

	public synchronized Object remove(String key) {
		return this.props.remove(key);
	}

	public void store(Writer writer, String comments) throws IOException {
		Properties p = this.toJavaProperties();
		p.store(writer, comments);
	}

	public void store(File f, String comments) throws IOException {
		// The stream is closed after a successful write.
		OutputStream os = new FileOutputStream(f);
		this.store(os, comments);
		os.close();
	}

	public void store(OutputStream out, String comments) throws IOException {
		Properties p = this.toJavaProperties();
		p.store(out, comments);
	}

	public synchronized void loadFromXML(InputStream in) throws IOException, InvalidPropertiesFormatException {
		Properties pro = new Properties();
		pro.loadFromXML(in);
		this.fillProperties(pro);
	}

	public synchronized void loadFromXML(File f) throws IOException, InvalidPropertiesFormatException {
		InputStream in = new FileInputStream(f);
		try {
			Properties pro = new Properties();
			pro.loadFromXML(in);
			this.fillProperties(pro);
		} finally {
			in.close();
		}
	}

	public synchronized void storeToXML(OutputStream os, String comment) throws IOException {
		Properties p = this.toJavaProperties();
		p.storeToXML(os, comment);
	}

	public synchronized void storeToXML(OutputStream os, String comment, String encoding) throws IOException {
		Properties p = this.toJavaProperties();
		p.storeToXML(os, comment, encoding);
	}

	public String getProperty(String key) {
		Object value = this.props.get(key);
		if (value == null) {
			// Absent keys and keys mapped to null both log a warning and return null.
			LOG.warn("Not found key in JQProperties:" + key);
			return null;
		}
		return value.toString();
	}
	
	public boolean contains(String key){
	    return this.props.containsKey(key);
	}

	public String getProperty(String key, String defaultValue) {
		Object value = this.props.get(key);
		if (value == null) {
			// Unlike the one-argument getProperty, a miss here logs nothing.
			return defaultValue;
		}
		return value.toString();
	}

	/**
	 * NOTE: these property names are not complete. Properties that only get a default value through
	 * getProperty(key, defaultValue) are not contained.
	 * 
	 * @return
	 */
	public Set<String> propertyNames() {
		// Returns the map's live key set, so later additions and removals show through it.
		return this.props.keySet();
	}

	public Properties toJavaProperties() {
		Properties pro = new Properties();
		for (Entry<String, Object> entry : this.props.entrySet()) {
			// Every value must be non-null here because toString is called on it.
			pro.setProperty(entry.getKey(), entry.getValue().toString());
		}
		return pro;
	}

	private void fillProperties(Properties p) {
		Enumeration<?> names = p.propertyNames();
		while (names.hasMoreElements()) {
			Object key = names.nextElement();
			Object value = p.getProperty(key.toString());
			// Existing keys are overwritten, so a later load wins over an earlier one.
			this.props.put(key.toString(), value);
		}
		this.dMBean.rebuidMean();
	}
	
	public boolean containsKey(String key){
		return this.props.containsKey(key);
	}

	public int size() {
		return this.props.size();
	}

	public void registeValueChangeListener(String propertyName, IMBeanValueListener listener) {
		this.dMBean.addListener(propertyName, listener);
	}

    @Override
    public Object report(String key, Object value) {
        if (this.props.containsKey(key)) {
            // Existing key: the value is replaced and the old one returned, and the attribute list
            // stays as it is.
            return this.props.put(key, value);
        } else {
            this.props.put(key, value);
            this.dMBean.rebuidMean();
            return null;
        }
    }

    @Override
    public Object getReportValue(String key) {

        // Goes through getProperty, so a missing key logs a warning and the value comes back as a
        // string.
        return this.getProperty(key);
    }

    @Override
    public Object removeReport(String key) {
        Object removed = this.props.remove(key);
        this.dMBean.rebuidMean();
        return removed;
    }

    @Override
    public int reportAddOne(String key) throws JQException {
        return this.reportAdd(key, 1);
    }

    public Collection<String> getAllNames(){
    	return this.props.keySet();
    }
    
    public Collection<String> getAllNamewithPrefix(String prefix){
    	List<String> result = new ArrayList<String>();
    	for (String name : this.props.keySet()){
    		if (name.startsWith(prefix)){
    			result.add(name);
    		}
    	}
    	return result;
    }

    public void MergeProperties(JQProperties prop){
        for (Entry<String, Object> entry : prop.props.entrySet()){
            // Entries from prop overwrite same-named entries here.
            this.setProperty(entry.getKey(), entry.getValue());
        }
    }
    @Override
    public int reportAdd(String name, int count) throws JQException {
        Integer current = null;
        try {
            // A value loaded from a file is a String, so the cast fails and the caller gets a
            // JQException naming the stored type.
            current = (Integer) this.props.get(name);
        } catch (ClassCastException cce) {
            throw new JQException("Can not converte object to Integer, the name is:" + name + " object is "
                    + this.props.get(name).getClass().getName());
        }
        // A missing key counts from zero: reportAdd("n", 5) stores 5 and, as the key is new,
        // rebuilds the MBean; a following reportAdd("n", 3) stores 8.
        if (current == null) {
            current = 0;
        }
        current += count;
        this.report(name, current);
        return current;
    }
}
