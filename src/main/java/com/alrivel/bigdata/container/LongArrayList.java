/*
 * Stores primitive long values in a growable array, with size counting the used slots at the front
 * of values. add grows the array through ensureCapacity. remove shifts later values left. get, set
 * and remove check the index against size rather than the array length. The iterator reads through
 * get, so it boxes each value and sees the list as it is at each call.
 */
package com.alrivel.bigdata.container;

import java.util.Arrays;
import java.util.Iterator;

public class LongArrayList implements Iterable<Long>
{

	protected long[] values = null;
	protected int size = 0;


	public LongArrayList()
	{
		this(10);
	}

	/**
	 * Requested capacities of 2 or less become 2, so the growth formula never starts from zero.
	 */
	public LongArrayList(int initCapacity) 
	{
	        super();
        	if (initCapacity <= 2)
        	{
        		values = new long[2];
		}
		else
		{
	            	values = new long[initCapacity];
	        }
	}

	public synchronized void add(long value)
	{
		ensureCapacity(size + 1);
		values[size++] = value;
	}

	protected void
		ensureCapacity(int minCapacity)
		{
			int oldCapacity = values.length;
			if (minCapacity > oldCapacity) {
				// Grows to 1.5 times plus one, e.g. 10 slots become 16; if that is still below
				// minCapacity, minCapacity is used.
				int newCapacity = (oldCapacity * 3) / 2 + 1;
				if (newCapacity < minCapacity) newCapacity = minCapacity;
				values = Arrays.copyOf(values, newCapacity);
			}
		}

	public synchronized long remove(int index) 
	{
		RangeCheck(index);

		long oldValue = values[index];

		int numMoved = size - index - 1;
		if (numMoved > 0) System.arraycopy(values, index + 1, values, index, numMoved);
		// Zeroes the vacated last slot after the shift; e.g. removing index 1 of 4 moves two
		// values left and clears slot 3.
		values[--size] = 0;
		return oldValue;
	}


	private void RangeCheck(int index) {
		if (index >= size) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
	}

	public long get(int index) {
		RangeCheck(index);
		return values[index];
	}

	public boolean isEmpty()
	{
		if (size == 0) return true;
		return false;
	}

	public long[] toArray()
	{
        	return Arrays.copyOf(values, size);
	}

    	public long set(int index, long element) {
        	RangeCheck(index);

        	long oldValue = values[index];
        	values[index] = element;
        	return oldValue;
    	}

	public int size()
	{
        	return size;
    	}

	public void clear()
	{
		size = 0;
		values = new long[2];
	}

	/**
	 * Returns the backing array itself, whose length can exceed size; only the first size entries
	 * are valid.
	 */
	public long[] getInnerDataArray()
	{
		return values;
	}

	public Iterator<Long> iterator() 
	{
		return new Iterator<Long>() 
		{
            		int it = 0;
            		public boolean hasNext() 
			{
                		if (it < size) return true;
                		return false;
            		}

			public Long next() 
			{
                		Long v = get(it);
                		it++;
                		return v;
            		}

			public void remove() 
			{
                		throw new UnsupportedOperationException();
            		}

        	};
    	}
    
}
