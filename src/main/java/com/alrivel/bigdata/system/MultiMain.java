/*
 * Lets one entry point run one of several registered objects by name: the first command-line
 * argument picks the object and the rest are passed to its main method. Objects and descriptions
 * are kept in two maps under the same name, and add replaces both entries for a name used twice.
 */
package com.alrivel.bigdata.system;

import com.alrivel.bigdata.exception.JQException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 管理多个Main函数的调用。程序调用时，可以输入第一个参数为Main的名字，然后将后面其它的参数传递给Main调用。
 * 如果名字为空，则列出所有支持的Main的名字。
 * 
 */
public class MultiMain {
	Map<String, Object> name2MainObjs = new HashMap<String, Object>();
	/**
	 * A TreeMap, so listHelp prints names in sorted order.
	 */
	Map<String, String> name2Descriptions = new TreeMap<String, String>();

	/**
	 * 为程序增加一个Main调用
	 * 
	 * @param name
	 *            此调用的名字
	 * @param mainObj
	 *            有main函数的对象
	 * @param description
	 *            此函数的描述信息
	 */
	public void add(String name, Object mainObj, String description) {
		this.name2MainObjs.put(name, mainObj);
		this.name2Descriptions.put(name, description);
	}

	/**
	 * 调用某一个Main函数
	 * @param name 要调用的Main函数的名字
	 * @param args 要调用的Main函数的参数
	 * @throws JQException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	public void invokeMain(String name, String[] args) throws JQException, IllegalArgumentException, IllegalAccessException {
		Object mObj = this.name2MainObjs.get(name);
		if (mObj == null) {
			throw new JQException("No such main object "+name);
		}
		// A missing name and an object without a main method are reported as separate JQException
		// messages.
		Method mainMethod = this.findMainMethod(mObj);
		if (mainMethod == null) {
			throw new JQException(name + " does not have main method.");
		}
		try {
		    // The cast keeps args as a single String[] argument instead of letting varargs spread
		    // it into separate arguments.
		    mainMethod.invoke(mObj, (Object)args);
		} catch (InvocationTargetException ite) {
			// The message carries the exception thrown inside main, not the reflection wrapper.
			throw new JQException("main method exception: "+ite.getTargetException(), ite);
		}
	}

	private Method findMainMethod(Object object) {
		// Only methods declared on the object's own class are searched, and the first one named
		// main is used whatever its parameters.
		Method[] methods = object.getClass().getDeclaredMethods();
		for (Method m : methods) {
			if (m.getName().equals("main")) {
				return m;
			}
		}
		return null;
	}

	/**
	 * 列出此多个Main调用支持的Main及其描述信息
	 * @return
	 */
	public String listHelp() {
		StringBuilder sb = new StringBuilder();
		for (Entry<String, String> entry : this.name2Descriptions.entrySet()) {
			sb.append(entry.getKey() + "\t\t" + entry.getValue() + "\n");
		}
		return sb.toString();
	}
	/**
	 * @param args
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * @throws JQException 
	 */
	public void pmain(String[] args) throws IllegalArgumentException, JQException, IllegalAccessException {
        // No arguments, or a first argument of h or -h in any case, prints the help instead of
        // running anything.
        if (args.length == 0 || args[0].equalsIgnoreCase("h") || args[0].equalsIgnoreCase("-h")) {
            System.out.println(this.listHelp());
        } else {
            // Drops the name, e.g. "sort a b" runs sort's main with the arguments "a" and "b".
            String[] otherArgs = new String[args.length - 1];
            for (int i = 1; i < args.length; i++) {
                otherArgs[i - 1] = args[i];
            }
            this.invokeMain(args[0], otherArgs);
            return;
        }
    }
}
