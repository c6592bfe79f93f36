/*
 * Subclass of SimpleUTF8String whose ordering compares the toString() forms with String.compareTo
 * instead of the inherited compareTo.
 */
package com.alrivel.bigdata.lang;

/**
 * 按照toString()的结果进行比较的SimpleUTF8String
 * 
 */
public class SimpleUTF8StringCompatible extends SimpleUTF8String {

    public SimpleUTF8StringCompatible(byte[] b) {
        super(b);
    }

    public SimpleUTF8StringCompatible(String string) {
        super(string);
    }

    @Override
    public int compareTo(SimpleUTF8String o) {
        return toString().compareTo(o.toString());
    }
}
