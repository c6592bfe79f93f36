package com.alrivel.bigdata.container;

import java.util.Arrays;

/**
 * keeps values in ascending order when they are added.
 * add is not synchronized, so call it from one thread only.
 *
 */
public class IntOrderedArrayList extends IntArrayList {
	/**
	 * isAsc is stored but add always keeps ascending order.
	 */
	boolean isAsc = true;
	public IntOrderedArrayList(boolean isAsc,int initCapacity) {
		super(initCapacity);
		this.isAsc=isAsc;
	}
	public IntOrderedArrayList(){
		super();
	}
	public IntOrderedArrayList(boolean isAsc){
		super();
		this.isAsc=isAsc;
	}
	@Override
    public void add(int value){
    	// A value not less than the last one is appended directly, the common case for sorted
    	// input.
    	if (size == 0 || value >= values[size-1]){
    		super.add(value);
    	}else{
    		// The search range excludes the last element, which is already known to be greater
    		// than value.
    		int pos = Arrays.binarySearch(
                    values, 0, size-1, value);
    		/* not found: insert before the insertion point */
    		if (pos < 0){
    			// Insertion point p is encoded as -p-1; pos becomes p-1, so the value goes in at
    			// index p, before the first larger element.
    			pos = -pos - 2;
    		}
    		ensureCapacity(size+1);
    		// Shifts elements right from the end so none is overwritten before it is moved.
    		for (int i=size-1;i>pos;i--){
    			values[i+1] = values[i];
    		}
    		values[pos+1] = value;
    		size++;
    	}
    }
}
