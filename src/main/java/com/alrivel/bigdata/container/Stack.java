/*
 * Keeps elements last-in-first-out in an Object array, where currentIndex marks the top and -1
 * means empty. push doubles the array when it is full before storing, e.g. 10 slots become 20 on
 * the eleventh push. pop nulls the vacated slot, and peek and pop throw IndexOutOfBoundsException
 * when the stack is empty.
 */
package com.alrivel.bigdata.container;

import java.util.Arrays;

public class Stack<E>
{

	public final static int EXPAND_FACTOR = 2;// 扩容因子
	private Object[] elements = new Object[10]; // 初始化栈的容量
	private int currentIndex = -1; // 栈顶元素的角标

	public boolean isEmpty()
	{
		if (currentIndex == -1)
		{
			return true;
		}
		return false;
	}

	// 入栈方法
	public void push(E e)
	{
		ensureCapacity();
		elements[++currentIndex] = e;
	}

	// 查看栈顶元素
	public E peek()
	{
		if (currentIndex == -1)
		{
			throw new IndexOutOfBoundsException("The stack is under flow");
		}
		return (E) elements[currentIndex];
	}

	public E pop()
	{
		if (currentIndex == -1)
		{
			throw new IndexOutOfBoundsException("The stack is under flow");
		}
		Object result = elements[currentIndex];
		elements[currentIndex--] = null;
		return (E) result;
	}

	// 获取栈的元素个数
	public int size()
	{
		return currentIndex + 1;
	}

	/**
	 * Like Collection.toArray: a too-small array yields a new array of its runtime type; otherwise
	 * elements are copied bottom first and the slot after them is nulled.
	 */
	public <T> T[] toArray(T[] a)
	{
		int size = size();
		if (a.length < size)
		// Make a new array of a's runtime type, but my contents:
		{
			return Arrays.copyOf(elements, size, (Class<? extends T[]>) a.getClass());
		}
		System.arraycopy(elements, 0, a, 0, size);
		if (a.length > size)
		{
			a[size] = null;
		}
		return a;
	}

	private void ensureCapacity()
	{
		// 如果栈的最大位置等于数组的长度，那么扩容
		if (currentIndex + 1 == elements.length)
		{
			int oldLength = elements.length;
			int newLength = oldLength * EXPAND_FACTOR;
			elements = Arrays.copyOf(elements, newLength);
		}
	}

}
