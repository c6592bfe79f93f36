package com.alrivel.bigdata.lang;

import com.alrivel.bigdata.container.ArrayExt;
import com.alrivel.bigdata.exception.JQException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class InstanceCreator {
	static final Logger LOG = Logger.getLogger(InstanceCreator.class);

	/**
	 * Create and assembly a instance of specified classes, this class must 
	 * have a no-arg constructor. 
	 * To use this method, the class may be the sub-class of directional class.
	 * @param className
	 * @return
	 * @throws JQException
	 */
	public static <T> T createInstance(String className) throws JQException {
		try {
			// The cast is unchecked; a wrong T surfaces as ClassCastException at the caller, not
			// here.
			return (T) Class.forName(className).newInstance();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			throw new JQException(e.getMessage(), e);
		}
	}
	
	/**
	 * Create and assembly a instance of specified classes.<br/>
	 * @param clazz
	 * @param parameterTypes array indicate that parameters classes
	 * @param arguments constructor arguments
	 * @return
	 */
	public static Object createInstance(Class<?> clazz, Class<?>[] parameterTypes, Object[] arguments) throws JQException {
		Constructor<?> cons = null;
		Object model = null;
		try {
			// getConstructor finds only public constructors whose declared types exactly equal
			// parameterTypes; every failure, including one thrown inside the constructor, is
			// wrapped in JQException.
			cons = clazz.getConstructor(parameterTypes);
			model = cons.newInstance(arguments);
		} catch (Exception e) {
			throw new JQException(e.getMessage(), e);
		}

		return model;
	}
	
	/**
	 * Create and assembly a instance of specified classes, this class must 
	 * have a no-arg constructor. 
	 * To use this method, the class may be the sub-class of directional class.
	 * @param cls
	 * @return
	 * @throws JQException
	 */
	public static <T> T createInstance(Class<T> cls) throws JQException {
		try {
			return cls.newInstance();
		} catch (InstantiationException e) {
			throw new JQException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new JQException(e.getMessage(), e);
		}
	}

	
	/**
	 * Create and assembly a instance of specified classes, the method used by 
	 * some likely method params.
	 * To use this method, the class may be the sub-class of directional class.
	 * @param className
	 * @param arguments
	 * @return
	 * @throws JQException 
	 */
	public static <T> T createInstance(String className, Object[] arguments) throws JQException {
		// The name is trimmed first so surrounding whitespace does not fail Class.forName; a null
		// className throws NullPointerException.
		className = className.trim();
		Class<?> cls = null;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e1) {
			throw new JQException("Class Not found:" + className);
		}
		Constructor<?>[] cons = cls.getConstructors();
		// Public constructors are tried in reflection order and the first compatible one that
		// succeeds is returned, so with overloads the choice is not guaranteed.
		for (Constructor<?> c : cons) {
			if (c.getParameterTypes().length != arguments.length) {
				continue;
			}
			boolean parametersTheSame = true;
            final Class<?>[] ptypes = c.getParameterTypes();
			for (int i = 0; i < arguments.length; i++) {
                final Class<?> paramType = ptypes[i];
				// A null argument matches any parameter type, which can pick a constructor with a
				// primitive parameter and then fail with IllegalArgumentException.
				if (arguments[i] != null
						&& !TypeExt.isInstanceType(paramType, arguments[i])) {
					parametersTheSame = false;
					break;
				}
			}
			if (parametersTheSame) {
				try {
					return (T) c.newInstance(arguments);
				} catch (IllegalArgumentException e) {
					LOG.error(e.getMessage(), e);
				} catch (InstantiationException e) {
                    LOG.error(e.getMessage(), e);
				} catch (IllegalAccessException e) {
                    LOG.error(e.getMessage(), e);
				} catch (InvocationTargetException e) {
                    LOG.error(e.getMessage(), e);
				}
			}
		}
		// Thrown when no constructor has matching arity and types, or all matching ones failed.
		throw new JQException("Can not create object:<" + className + "> with arguments:"
				+ ArrayExt.arrays2String(arguments));
	}

}
