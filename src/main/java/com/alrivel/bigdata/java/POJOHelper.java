/*
 * Builds and caches, per class, reflective maps of a bean's getter and setter methods, then uses
 * them to read, write, copy and print properties by name. The constructor scans the public methods
 * once and derives property names from the get, is and set prefixes. It also records declared
 * fields for annotation lookup, and keeps the properties that have both accessors in their own
 * set. getPOJOHelper keeps one helper per class in a concurrent map. Every setter path logs
 * reflective failures instead of throwing them.
 */
package com.alrivel.bigdata.java;

import com.alrivel.bigdata.exception.JQException;
import com.alrivel.bigdata.lang.ByteExt;
import com.alrivel.bigdata.lang.StringExt;
import com.alrivel.bigdata.lang.TypeExt;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class POJOHelper {
    Class<?> c = null;
    /**
     * TreeSet keeps names sorted, so getBothGetSetFields, the update loops and toObjectString all
     * walk properties alphabetically.
     */
    Set<String> getFields = new TreeSet<>();
    Set<String> setFields = new TreeSet<>();
    Set<String> bothGetSetFields = new TreeSet<>();
    Map<String, Method> field2SetMethod = new HashMap<>();;
    Map<String, Method> field2getMethod = new HashMap<>();;
    Map<String, Field> name2Field = new HashMap<>();;
    /**
     * Filled only from getter return types, so a property that has only a setter has no type here.
     */
    Map<String, Class<?>> field2Type = new HashMap<>();;

    /**
     * Shared empty argument array for invoking zero-argument getters.
     */
    Object[] empthObject = new Object[0];
    final static Logger LOG = Logger.getLogger(POJOHelper.class);
    static Map<Class<?>, POJOHelper> helprMap = new ConcurrentHashMap<>();

    /**
     * 根据类找出对应的POJOHelper对象，线程安全。
     *
     * @param c 需要查找helper的类
     *
     * @return 和c绑定的POJOHelper对象。
     */
    public static POJOHelper getPOJOHelper(Class<?> c) {
        // Double-checked lookup: the unsynchronized get is the fast path, and the second get under
        // the lock stops two threads from both building a helper for the same class.
        POJOHelper h = helprMap.get(c);
        if (h == null) {
            synchronized (helprMap) {
                h = helprMap.get(c);
                if (h == null) {
                    h = new POJOHelper(c);
                    helprMap.put(c, h);
                }
            }
        }
        return h;
    }

    /**
     * 根据clz返回pojoHelper，从newObject中更新mainObjext中的所有不为空的非默认属性对象
     *
     * @param clz 需要查找pojoHelper的类
     * @param newObject 数据源
     * @param mainObjext 更新目的对象
     * @param pf 更新前需要做的一些检查，参数依次为新值、旧值和属性名。如果确定要更新，返回true。
     * @return 是否更新成功
     * @throws JQException
     */
    public static <T> boolean updateNoNullData(Class<T> clz, T newObject, T mainObjext, IProcessField pf)
            throws JQException {
        POJOHelper helper = POJOHelper.getPOJOHelper(clz);
        T newt = null;
        try {
            // A freshly constructed instance supplies each property's default value; a class
            // without an accessible no-argument constructor fails here and is wrapped in
            // JQException.
            newt = (T) helper.newObject();
        } catch (Exception e) {
            throw new JQException(e.getMessage(), e);
        }

        boolean changed = false;
        // Only properties with both a getter and a setter are compared and copied.
        for (String f : helper.getBothGetSetFields()) {
            Object newValue = helper.getFieldValue(newObject, f);
            if (newValue != null) {
                Object emptyValue = helper.getFieldValue(newt, f);
                // A source value equal to the default is never copied: with an int field
                // defaulting to 0, a source value of 0 leaves the target unchanged.
                if (!newValue.equals(emptyValue)) {
                    Object oldValue = helper.getFieldValue(mainObjext, f);
                    if (!newValue.equals(oldValue)) {
                        if (pf != null) {
                            // The callback sees new value, old value and name, and a false return
                            // skips this property without marking a change.
                            if (pf.process(newValue, oldValue, f)) {
                                helper.setFieldObjectValue(mainObjext, f, newValue);
                                changed = true;
                            }
                        } else {
                            helper.setFieldObjectValue(mainObjext, f, newValue);
                            changed = true;
                        }

                    }
                }
            }
        }
        return changed;
    }

    /**
     * 根据clz返回pojoHelper，从newObject中更新mainObjext中的所有不为空的非默认属性对象
     *
     * @param clz 需要查找pojoHelper的类
     * @param newObject 数据源
     * @param mainObjext 更新目的对象
     * @return 是否更新成功
     * @throws JQException
     */
    public static <T> boolean updateNoNullData(Class<T> clz, T newObject, T mainObjext) throws JQException {
        POJOHelper helper = POJOHelper.getPOJOHelper(clz);

        T newt = null;
        try {
            newt = (T) helper.newObject();
        } catch (Exception e) {
            throw new JQException(e.getMessage(), e);
        }

        boolean changed = false;
        for (String f : helper.getBothGetSetFields()) {
            Object newValue = helper.getFieldValue(newObject, f);
            if (newValue != null) {
                Object emptyValue = helper.getFieldValue(newt, f);
                if (!newValue.equals(emptyValue)) {
                    Object oldValue = helper.getFieldValue(mainObjext, f);
                    if (!newValue.equals(oldValue)) {
                        helper.setFieldObjectValue(mainObjext, f, newValue);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * 根据mainObjext的类返回pojoHelper，从newObject中更新mainObjext中的所有不为空的非默认属性对象
     *
     * @param newObject 数据源
     * @param mainObjext 更新目的对象
     *
     * @return 是否更新成功
     * @throws JQException
     */
    public static <T> boolean updateNoNullData(T newObject, T mainObjext) throws JQException {
        // The helper comes from the target's runtime class; if the source is not an instance of
        // that class, getter invocation throws IllegalArgumentException, which is logged, and the
        // property is skipped as null.
        POJOHelper helper = POJOHelper.getPOJOHelper(mainObjext.getClass());

        T newt = null;
        try {
            newt = (T) helper.newObject();
        } catch (Exception e) {
            throw new JQException(e.getMessage(), e);
        }

        boolean changed = false;
        for (String f : helper.getBothGetSetFields()) {
            Object newValue = helper.getFieldValue(newObject, f);
            if (newValue != null) {
                Object emptyValue = helper.getFieldValue(newt, f);
                if (!newValue.equals(emptyValue)) {
                    Object oldValue = helper.getFieldValue(mainObjext, f);
                    if (!newValue.equals(oldValue)) {
                        helper.setFieldObjectValue(mainObjext, f, newValue);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    public boolean containSetField(String field) {
        return setFields.contains(field);
    }

    public Object newObject() throws InstantiationException, IllegalAccessException {
        return c.newInstance();
    }

    public Class<?> getPOJOClass() {
        return c;
    }

    public POJOHelper(Class<?> c) {
        super();
        this.c = c;

        // getMethods returns public methods including inherited ones; each is tried as a getter
        // first and as a setter only when that check returns false.
        Method[] methods = c.getMethods();
        for (Method m : methods) {
            if (!checkMethod(m, "get", 0)) {
                checkMethod(m, "set", 1);
            }
        }

        // getDeclaredFields covers only this class, so getFieldAnnotation returns null for fields
        // declared in a superclass.
        Field[] fields = c.getDeclaredFields();
        for (Field f : fields) {
            name2Field.put(f.getName(), f);
        }

        // Intersection of getter and setter names gives bothGetSetFields.
        for (String s : field2getMethod.keySet()) {
            if (field2SetMethod.containsKey(s)) {
                bothGetSetFields.add(s);
            }
        }

    }

    /**
     * These getters return copies, so callers cannot alter the helper's sets.
     */
    public List<String> getGetFields() {
        return new ArrayList<String>(getFields);
    }

    public List<String> getSetFields() {
        return new ArrayList<String>(setFields);
    }

    public List<String> getBothGetSetFields() {
        return new ArrayList<String>(bothGetSetFields);
    }

    public <K> K getFieldValue(Object obj, String fieldName) {
        Method m = field2getMethod.get(fieldName);
        if (m != null) {
            try {
                // Failures are logged and fall through to null, so callers cannot tell a failed
                // read from a null property.
                return (K) m.invoke(obj, empthObject);
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LOG.warn(e.getMessage(), e);
            } catch (InvocationTargetException e) {
                LOG.warn(e.getMessage(), e);
            }
        }
        return null;
    }

    public void setFieldObjectValue(Object obj, String fieldName, Object v) {
        Method setMethod = field2SetMethod.get(fieldName);
        if (setMethod != null) {
            try {
                // Wrapping in an Object array passes v as the single argument even when v is
                // itself an array.
                setMethod.invoke(obj, new Object[] {v});
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LOG.warn(e.getMessage(), e);
            } catch (InvocationTargetException e) {
                LOG.warn(e.getMessage(), e);
            }
        }
    }

    public void setFieldValue(Object obj, String fieldName, Map<?, ?> value) {
        Method setMethod = field2SetMethod.get(fieldName);
        if (setMethod != null) {
            try {
                setMethod.invoke(obj, new Object[] {value});
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LOG.warn(e.getMessage(), e);
            } catch (InvocationTargetException e) {
                LOG.warn(e.getMessage(), e);
            }
        }
    }

    public void setFieldValue(Object obj, String fieldName, byte[] value) {
        Class<?> type = field2Type.get(fieldName);
        // The target type is the getter's return type; with no getter, type is null when handed to
        // ByteExt.
        Object v = ByteExt.converteBytes2Object(type, value);

        Method setMethod = field2SetMethod.get(fieldName);
        if (setMethod != null) {
            try {
                setMethod.invoke(obj, new Object[] {v});
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LOG.warn(e.getMessage(), e);
            } catch (InvocationTargetException e) {
                LOG.warn(e.getMessage(), e);
            }
        }
    }

    public void setFieldTxtValue(Object obj, String fieldName, String value) throws ParseException {
        Class<?> type = field2Type.get(fieldName);
        // No type means no getter was found, so the value is dropped with a warning.
        if (type == null) {
            LOG.warn("No such field found:" + fieldName);
            return;
        }

        // A ParseException from the conversion propagates to the caller, unlike the invocation
        // errors below, which are only logged.
        Object v = TypeExt.converte2Type(type, value);
        Method setMethod = field2SetMethod.get(fieldName);
        if (setMethod != null) {
            try {
                setMethod.invoke(obj, new Object[] {v});
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                LOG.warn(e.getMessage(), e);
            } catch (InvocationTargetException e) {
                LOG.warn(e.getMessage(), e);
            }
        }
    }

    public Class<?> getFieldType(String field) {
        return field2Type.get(field);
    }

    public <T extends Annotation> T getFieldAnnotation(String field, Class<T> annotationClass) {
        Field f = name2Field.get(field);
        if (f == null) {
            return null;
        } else {
            return f.getAnnotation(annotationClass);
        }

    }

    public <T extends Annotation> T getMethodSetAnnotation(String field, Class<T> annotationClass) {
        Method m = field2SetMethod.get(field);
        if (m == null) {
            return null;
        } else {
            return m.getAnnotation(annotationClass);
        }

    }

    /**
     * Returns false only for getClass, names shorter than three characters, or a parameter count
     * other than argNum; on any other path it returns true, and records the method when the prefix
     * matches.
     */
    private boolean checkMethod(Method m, String methodPrefix, int argNum) {
        String name = m.getName();
        // Excluding getClass keeps "class" out of the property set.
        if (name.equals("getClass")) { return false;}

        if (name.length() < 3) { return false;}

        if (m.getParameterTypes().length != argNum) { return false;}

        // "getName" and "setName" both yield "name" from this step; for "isActive" the name is
        // recomputed below by dropping two characters, giving "active".
        String field = name.substring(3);
        field = StringExt.lowerFirstChar(field);
        if ("get".equals(methodPrefix) && (name.startsWith("is") || name.startsWith("get"))) {
            if (name.startsWith("is")) {
                field = StringExt.lowerFirstChar(name.substring(2));
            }
            getFields.add(field);
            field2getMethod.put(field, m);
            field2Type.put(field, m.getReturnType());
            return true;
        }
        if ("set".equals(methodPrefix) && name.startsWith("set")) {
            setFields.add(field);
            field2SetMethod.put(field, m);
            return true;
        }
        return true;
    }

    public static String printObject(Object o) {
        // Builds a new helper on each call instead of taking the cached one from getPOJOHelper.
        POJOHelper ph = new POJOHelper(o.getClass());
        return ph.toObjectString(o);
    }

    public static void fillObjectwithMap(Object obj, Map<String, ? extends Object> map) {
        POJOHelper po = getPOJOHelper(obj.getClass());
        // A key is used only when a getter gives it a type; null values and the string "null" are
        // skipped. The value is turned into text and parsed back into that type, and an exception
        // on one entry is logged without stopping the rest.
        map.forEach((t, u) -> {
            try {
                if (po.getFieldType(t) != null) {
                    if (u != null && !u.equals("null")) {
                        po.setFieldTxtValue(obj, t, TypeExt.convertePrimitive2String(u));
                    }
                }
            } catch (Exception e) {
                LOG.warn(e.getMessage(), e);
            }
        });

    }

    /**
     * @param o
     *            根据POJO类实例，遍历所有属性。获得相关属性的值，输出到字符串。
     * @return 输出的字符串。
     */
    public String toObjectString(Object o) {
        StringBuilder sb = new StringBuilder();
        // Output takes the form "a=1, b=null, ", with a trailing separator after the last
        // property.
        for (String f : getBothGetSetFields()) {
            Object obj = getFieldValue(o, f);
            if (obj != null) {
                sb.append(f).append("=").append(TypeExt.convertePrimitive2String(getFieldValue(o, f))).append(", ");
            } else {
                sb.append(f).append("=").append("null").append(", ");
            }

        }
        return sb.toString();
    }

    /**
     * Callback that updateNoNullData uses to veto individual property updates.
     */
    public static interface IProcessField {
        public boolean process(Object newValue, Object oldValue, String fieldName);
    }

}
