/*
 * Merges two pipes sorted by the same comparator into one sorted pipe. Each side keeps one object
 * read ahead; nextObject returns the smaller and refills only that side, and a null look-ahead
 * means the side is exhausted.
 */
package com.alrivel.bigdata.sort;

import java.util.Comparator;

public class TwoPipeMerge<T> implements IObjectPipe<T> {
	IObjectPipe<T> sortedPipe1 = null;
	IObjectPipe<T> sortedPipe2 = null;
	T p1Object = null;
	T p2Object = null;
	Comparator<Object> comparator = null;

	/**
	 * 两个按照同一个规则排好序的 ，合成一个排好序的输出pipe
	 */
	public TwoPipeMerge(IObjectPipe<T> sortedPipe1, IObjectPipe<T> sortedPipe2, Comparator<Object> comparator) {
		// A null pipe is accepted and treated as empty, since its look-ahead is never filled.
		this.sortedPipe1 = sortedPipe1;
		this.sortedPipe2 = sortedPipe2;
		if(this.sortedPipe1 != null){
		    p1Object = this.sortedPipe1.nextObject();
		}
		if(this.sortedPipe2 != null){
		    p2Object = this.sortedPipe2.nextObject();
		}
		this.comparator = comparator;
	}

	@Override
	public T nextObject() {
	    T result = null;
	    //都有
		if (this.p1Object != null && this.p2Object != null) {
			// Ties go to the first pipe, so equal objects keep the order of pipe1 before pipe2.
			if (this.comparator.compare(this.p1Object, this.p2Object) <= 0) {
			    result = this.p1Object;
				this.p1Object = this.sortedPipe1.nextObject();
			} else {
			    result = this.p2Object;
				this.p2Object = this.sortedPipe2.nextObject();
			}
		} else if (this.p1Object != null && this.p2Object == null) {
		    result = this.p1Object;
			this.p1Object = this.sortedPipe1.nextObject();
		} else if (this.p1Object == null && this.p2Object != null) {
		    result = this.p2Object;
			this.p2Object = this.sortedPipe2.nextObject();
		}
        // Null once both sides are exhausted; an input that returns null early is treated as
        // ended.
        return result;
	}
}
