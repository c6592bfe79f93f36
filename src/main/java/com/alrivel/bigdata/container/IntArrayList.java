/*
 * Growable list of primitive ints held in values, where size counts the used prefix of the array.
 * add and remove are synchronized; the other methods are not. The iterator reads through get, so
 * it sees changes made during the loop and stops at the current size.
 */
package com.alrivel.bigdata.container;

import java.util.Arrays;
import java.util.Iterator;

/**
 * this is realization of  {@link Iterable Iterable} class.
 * but this is to implement primitive array of type int, instead of Integer, to avoid
 * boxing each element.
 * Warning:: this ArrayList is not a thread-safe class
 */
public class IntArrayList implements Iterable<Integer>{
	protected int []values =null;
	protected int size = 0;
	public IntArrayList(){
		this(10);
	}
	public IntArrayList(int initCapacity){
		// A requested capacity of 2 or less, including zero or a negative value, starts with an
		// array of length 2.
		if (initCapacity<=2){
			values = new int[2];
		}else{
			values = new int[initCapacity];
		}
		
	}
	public synchronized void add(int value){
		ensureCapacity(size+1);
		values[size++]=value;
	}
	protected void ensureCapacity(int minCapacity) {
        int oldCapacity = values.length;
        if (minCapacity > oldCapacity) {
            // Grows by half plus one, so length 10 becomes 16, and falls back to minCapacity when
            // that is larger.
            int newCapacity = (oldCapacity * 3)/2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            values = Arrays.copyOf(values, newCapacity);
        }
    }
	 public synchronized int remove(int index) {
		 RangeCheck(index);
	        int oldValue = values[index];
	        int numMoved = size - index - 1;
	        if (numMoved > 0)
	        	System.arraycopy(values, index+1, values, index, numMoved);
	        // After later elements shift left by one, the freed last slot is zeroed; removing
	        // index 1 from [4,5,6] gives [4,6].
	        values[--size]=0;
	        return oldValue;
	    }
	private void RangeCheck(int index) {
		// Only the upper bound is checked, so a negative index fails at the array access with
		// ArrayIndexOutOfBoundsException.
		if (index>=size){
			throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);	
		}
	}
	 public int get(int index){
		 RangeCheck(index);
		 return values[index];
	 }
	public boolean isEmpty() {
		if (size==0){
			return true;
		}
		return false;
	}
	public int [] toArray() {
		return Arrays.copyOf(values, size);
	}
	public int set(int index, int element) {
		RangeCheck(index);
		int oldValue = values[index];
        values[index] = element;
        return oldValue;
	}
	public int size() {
		return size;
	}
	public void clear() {
		size=0;
		// Replaces the array instead of zeroing it, so an array returned earlier by
		// getInnerDataArray keeps its old contents.
		values = new int[2];
	}
	public int[] getInnerDataArray(){
		return values;
	}
	@Override
	public Iterator<Integer> iterator() {
		return new Iterator<Integer>(){
			int it = 0;
			@Override
			public boolean hasNext() {
				if (it<size){
					return true;
				}else{
					return false;
				}
			}

			@Override
			public Integer next() {
				int v = get(it);
				it++;
				return v;
			}

			@Override
			public void remove() {
				/*
				 * use IntArrayList.remove(int) instead
				 */
				throw new UnsupportedOperationException();
			}
			
		};
	}
}
