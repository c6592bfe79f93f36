/*
 * Converts values between strings, their primitive and boxed types, enums, dates, arrays and
 * bytes. converte2Type checks the target class against each supported type and parses the string
 * with the matching parser, sending array classes to converte2Array, which splits the string with
 * StringExt.splitString and parses each piece. convertePrimitive2String goes the other way: it
 * formats dates with DatetimeExt.millisecondFormat and converts array elements recursively before
 * joining them with StringExt.joinString. toBytes serializes JQWritable values through a Hadoop
 * DataOutputBuffer and uses toString bytes for other objects.
 */
package com.alrivel.bigdata.lang;

import org.apache.hadoop.io.DataOutputBuffer;
import com.alrivel.bigdata.data.JQWritable;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;

public final class TypeExt {	
	/**
	 * Returned by toBytes when a JQWritable write fails; one shared instance, so callers must not
	 * write into it.
	 */
	private final static byte[] EMPTY_BYTES = new byte[0];
	static final Logger LOG = Logger.getLogger(TypeExt.class);
	
	/**
	 * Null gives null. Arrays, nested ones included, are converted element by element through
	 * recursion, so int[]{1, 2} hands "1" and "2" to StringExt.joinString. Other objects use their
	 * own toString.
	 */
	@SuppressWarnings("rawtypes")
	public final static String convertePrimitive2String(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj.getClass().isPrimitive()) {
			return obj.toString(); 
		}
		if (obj instanceof Date) {
			return DatetimeExt.millisecondFormat.format(((Date)obj));
		}
		if (obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			String[] ss = new String[length];
			for (int i = 0; i < length; i++) {
				Object os = Array.get(obj, i);
				ss[i] = convertePrimitive2String(os);
			}
			return StringExt.joinString(ss);
		}
		return obj.toString();
	}
	
	/**
	 * Treats each primitive class as matching its wrapper, so isInstanceType(int.class, 5) is
	 * true: the autoboxed Integer fails cls.isInstance but passes the int check. A wrapper matches
	 * only its own primitive, so a Long tested against int.class gives false.
	 */
	public final static boolean isInstanceType(Class<?> cls, Object obj){
		if(cls.isInstance(obj)){
			return true;
		}
		
		// primitive classes match their wrapper types
		if(cls.equals(int.class)){
			if(obj.getClass().equals(Integer.class)){
				return true;
			}
		}
		if(cls.equals(long.class)){
			if(obj.getClass().equals(Long.class)){
				return true;
			}
		}
		if(cls.equals(float.class)){
			if(obj.getClass().equals(Float.class)){
				return true;
			}
		}
		if(cls.equals(double.class)){
			if(obj.getClass().equals(Double.class)){
				return true;
			}
		}
		if(cls.equals(byte.class)){
			if(obj.getClass().equals(Byte.class)){
				return true;
			}
		}
		if(cls.equals(short.class)){
			if(obj.getClass().equals(Short.class)){
				return true;
			}
		}
		if(cls.equals(char.class)){
			if(obj.getClass().equals(Character.class)){
				return true;
			}
		}
		if(cls.equals(boolean.class)){
			if(obj.getClass().equals(Boolean.class)){
				return true;
			}
		}
			
		return false;		
	}

	/**
	 * The cast is unchecked, so a wrong cls surfaces as a ClassCastException at the call site, and
	 * an unsupported class returns null.
	 */
	@SuppressWarnings("unchecked")
	public final static <T> T converte2Type(Class<T> cls, String pvalue) throws ParseException{
		return (T)converte2Type1(cls, pvalue);	
	} 
	
	/**
	 * A primitive and its wrapper share one branch. A null string or an unlisted class gives null.
	 * Number parse errors propagate as NumberFormatException, and date errors as ParseException.
	 */
	private final static Object converte2Type1(Class<?> cls,String pvalue) throws ParseException {	
		if(pvalue == null){
			return null;
		}
		
		if (cls.equals(String.class)) {
			return pvalue;
		}		
		if (cls.equals(int.class) || cls.equals(Integer.class)) {
			return Integer.parseInt(pvalue);
		}
		if (cls.equals(long.class) || cls.equals(Long.class)) {
			 return Long.parseLong(pvalue);
		} 
		if (cls.equals(float.class) || cls.equals(Float.class)) {
			 return Float.parseFloat(pvalue);
		} 
		if (cls.equals(double.class) || cls.equals(Double.class)) {
			 return Double.parseDouble(pvalue);
		} 
		if (cls.equals(byte.class) || cls.equals(Byte.class)) {
			 return Byte.parseByte(pvalue);
		} 
		if (cls.equals(short.class) || cls.equals(Short.class)) {
			 return Short.parseShort(pvalue);
		}  
		if (cls.equals(char.class) || cls.equals(Character.class)) {
			 // Only the first character is kept, so "abc" gives 'a'; an empty string throws
			 // StringIndexOutOfBoundsException.
			 return pvalue.charAt(0);
		} 
		if (cls.equals(boolean.class) || cls.equals(Boolean.class)) {
			 // Any text other than "true", ignoring case, gives false.
			 return Boolean.parseBoolean(pvalue);
		}
		if (cls.equals(Date.class)) {
			 return DatetimeExt.tryParseDate(pvalue);
		} 
		// Looks up by exact constant name; an unknown name throws IllegalArgumentException.
		if (Enum.class.isAssignableFrom(cls)) {
			return Enum.valueOf(((Class<Enum>)cls), pvalue);
		}		
		if (cls.isArray()) {
			return converte2Array(cls, pvalue);
		}
		
		return null;
	}
	
	
	
	/**
	 * The array matches cls's component type exactly, primitive or boxed, and a class with no
	 * branch gives null. One bad piece makes the whole call throw, except in Date arrays.
	 */
	static Object converte2Array(Class<?> cls,String pvalue){
		if(pvalue == null){
			return null;
		}
		
		String[] strArray = StringExt.splitString(pvalue);
		
		if(cls.equals(String[].class)){
			return strArray;
		}	
		if(cls.equals(int[].class)){
			int[] intArray = new int[strArray.length];
			for(int i=0; i<strArray.length; i++){
				intArray[i] = Integer.parseInt(strArray[i]);
			}
			return intArray;
		}
		if(cls.equals(Integer[].class)){
			Integer[] intArray = new Integer[strArray.length];
			for(int i=0; i<strArray.length; i++){
				intArray[i] = Integer.parseInt(strArray[i]);
			}
			return intArray;
		}
		if(cls.equals(long[].class)){
			long[] longArray = new long[strArray.length];
			for(int i=0; i<strArray.length; i++){
				longArray[i] = Long.parseLong(strArray[i]);
			}
			return longArray;
		}	
		if(cls.equals(Long[].class)){
			Long[] longArray = new Long[strArray.length];
			for(int i=0; i<strArray.length; i++){
				longArray[i] = Long.parseLong(strArray[i]);
			}
			return longArray;
		}	
		if(cls.equals(float[].class)){
			float[] floatArray = new float[strArray.length];
			for(int i=0; i<strArray.length; i++){
				floatArray[i] = Float.parseFloat(strArray[i]);
			}
			return floatArray;
		}		
		if(cls.equals(Float[].class)){
			Float[] floatArray = new Float[strArray.length];
			for(int i=0; i<strArray.length; i++){
				floatArray[i] = Float.parseFloat(strArray[i]);
			}
			return floatArray;
		}			
		if(cls.equals(double[].class)){
			double[] doubleArray = new double[strArray.length];
			for(int i=0; i<strArray.length; i++){
				doubleArray[i] = Double.parseDouble(strArray[i]);
			}
			return doubleArray;
		}	
		if(cls.equals(Double[].class)){
			Double[] doubleArray = new Double[strArray.length];
			for(int i=0; i<strArray.length; i++){
				doubleArray[i] = Double.parseDouble(strArray[i]);
			}
			return doubleArray;
		}	
		if(cls.equals(byte[].class)){
			byte[] byteArray = new byte[strArray.length];
			for(int i=0; i<strArray.length; i++){
				byteArray[i] = Byte.parseByte(strArray[i]);
			}
			return byteArray;
		}	
		if(cls.equals(Byte[].class)){
			Byte[] byteArray = new Byte[strArray.length];
			for(int i=0; i<strArray.length; i++){
				byteArray[i] = Byte.parseByte(strArray[i]);
			}
			return byteArray;
		}	
		if(cls.equals(short[].class)){
			short[] shortArray = new short[strArray.length];
			for(int i=0; i<strArray.length; i++){
				shortArray[i] = Short.parseShort(strArray[i]);
			}
			return shortArray;
		}	
		if(cls.equals(Short[].class)){
			Short[] shortArray = new Short[strArray.length];
			for(int i=0; i<strArray.length; i++){
				shortArray[i] = Short.parseShort(strArray[i]);
			}
			return shortArray;
		}
		if(cls.equals(char[].class)){
			char[] charArray = new char[strArray.length];
			for(int i=0; i<strArray.length; i++){
				charArray[i] = strArray[i].charAt(0);
			}
			return charArray;
		}	
		if(cls.equals(Character[].class)){
			Character[] charArray = new Character[strArray.length];
			for(int i=0; i<strArray.length; i++){
				charArray[i] = strArray[i].charAt(0);
			}
			return charArray;
		}
		if(cls.equals(boolean[].class)){
			boolean[] booleanArray = new boolean[strArray.length];
			for(int i=0; i<strArray.length; i++){
				booleanArray[i] = Boolean.parseBoolean(strArray[i]);
			}
			return booleanArray;
		}	
		if(cls.equals(Boolean[].class)){
			Boolean[] booleanArray = new Boolean[strArray.length];
			for(int i=0; i<strArray.length; i++){
				booleanArray[i] = Boolean.parseBoolean(strArray[i]);
			}
			return booleanArray;
		}	
		if(cls.equals(Date[].class)){
			Date[] dateArray = new Date[strArray.length];
			for(int i=0; i<strArray.length; i++){
				// A piece that fails to parse is logged and left null, so the array keeps its
				// length and every other element keeps its position.
				try {
					dateArray[i] = DatetimeExt.tryParseDate(strArray[i]);
				} catch (ParseException e) {
					LOG.warn(e.getMessage());
				}
			}
			return dateArray;
		}	
		return null;
	}
	
	
	/**
	 * A byte array is returned as the same instance. Other objects that are not JQWritable are
	 * encoded from toString() with the platform default charset.
	 */
	public final static byte[] toBytes(Object obj){
		if(obj == null){
			return null;
		}
		if(obj instanceof byte[]){
			return (byte[])obj;
		}
		if(obj instanceof JQWritable){			
			DataOutputBuffer dob = new DataOutputBuffer();
			try {
				((JQWritable)obj).write(dob);
				// Only the bytes written, not the whole backing array.
				return Arrays.copyOf(dob.getData(), dob.getLength());
			} catch (IOException e) {
				// The failure is logged, not thrown, so an empty result can mean either an empty
				// write or an error.
				LOG.warn(e.getMessage(), e);
			} finally{
				// The buffer is closed on both paths. A failure to close is only logged and does
				// not replace the value being returned.
				try{
					dob.close();
				} catch (IOException e) {
					LOG.warn(e.getMessage(), e);
				}
			}
			return EMPTY_BYTES;
		}
		return obj.toString().getBytes();
	}
}
