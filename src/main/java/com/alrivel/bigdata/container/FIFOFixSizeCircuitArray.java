package com.alrivel.bigdata.container;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fixed-size FIFO ring buffer. When it is full, adding a new element overwrites the oldest one.
 */
public class FIFOFixSizeCircuitArray<E> implements Iterable<E> {

	/**
	 * data is the data store used as a circular array.<br>
	 * Elements are written at head and read from tail; both wrap around to 0 after maxSize - 1.
	 * While the array is filling up, elements are appended in order:
	 * 
	 * <pre>
	 * tail       head
	 * |E1|E2|E3|E4|E5| | |
	 * </pre>
	 */
	private ArrayList<E> data = null;
	/* head point at the first index can be filled */
	private int head = 0;
	/* tail point at the index of the oldest element */
	private int tail = 0;
	/* capacity */
	private int maxSize = 10;
	/**
	 * Number of stored elements, 0 to maxSize; head == tail holds both when empty and when full,
	 * so size tells the two apart.
	 */
	private int size = 0;

	@Override
	public Iterator<E> iterator() {
		return new Iterator<E>() {
			// The iterator walks a snapshot of tail and size and is not synchronized against
			// concurrent add or remove.
			private int cPoint = tail;
			private int csize = size;

			@Override
			public boolean hasNext() {
				// hasNext decrements csize, so each call counts as one element consumed; call it
				// exactly once before each next().
				if (cPoint == head && csize == 0) {
					return false;
				}
				csize--;
				return true;
			}

			@Override
			public E next() {
				E e = data.get(cPoint);
				cPoint = moveon(cPoint);
				return e;
			}

			@Override
			public void remove() {

			}
		};

	}

	/**
	 * _size must be at least 1; with 0, moveon and getCircuitPosition divide or wrap on zero.
	 */
	public FIFOFixSizeCircuitArray(int _size) {

		data = new ArrayList<E>(_size);
		maxSize = _size;
	}

	private int moveon(int cp) {
		if (cp >= maxSize - 1) {
			cp = 0;
		} else {
			cp++;
		}
		return cp;
	}

	private void headMoveon() {
		if (head >= maxSize - 1) {
			head = 0;
		} else {
			head++;
		}
	}

	private void tailMoveon() {
		if (tail >= maxSize - 1) {
			tail = 0;
		} else {
			tail++;
		}
	}

	/**
	 * get one element from tail and move tail to next location
	 * 
	 * @return the oldest element, or null if there are no elements in it
	 */
	public synchronized E remove() {
		E re = null;
		if (size > 0) {
			// The removed slot is not cleared; a later add overwrites it.
			re = data.get(tail);
			tailMoveon();
			size--;
		}
		return re;
	}

	/**
	 * return the index in the backing array of the element added backNum additions before the
	 * latest one; backNum = 0 means the most recently added element.<br>
	 * Attention: the result is only meaningful for backNum smaller than the number of elements
	 * added; otherwise it may point at an uninitialized location.
	 * 
	 * @param backNum
	 * @return index in the backing array
	 */
	public int getCircuitPosition(int backNum) {
		// maxSize is added before the modulo to keep the value non-negative: head 0, maxSize 5,
		// backNum 0 gives (0 + 5 - 0 - 1) % 5 = 4.
		return (head + maxSize - backNum - 1) % maxSize;
	}

	/**
	 * add one element at head. When the array is full, the oldest element at tail is overwritten
	 * and tail moves on.
	 * 
	 * @param ele
	 * @return the element overwritten by ele, or null if it did not replace a stored element
	 */
	public synchronized E add(E ele) {
		E rele = null;
		// Until the backing list reaches maxSize, new elements are appended, and head equals the
		// list size.
		if (data.size() < maxSize) {// still some space;head is moved on directly after adding new
									// element
			data.add(ele);

			headMoveon();
			size++;
		} else {
			// Full: the oldest element at tail is replaced, so tail moves on with head.
			if (size == maxSize) {
				rele = data.get(tail);
				tailMoveon();
			} else {
				// Not full after earlier removes: the slot at head is free, so only size grows.
				size++;
			}
			data.set(head, ele);
			/*must be head no matter there is old/null element at head */
			headMoveon();
		}
		return rele;
	}

	public int size() {
		return size;
	}
}
