/*
 * Maps a value of type A to a result R, may throw JQException.
 */
package com.alrivel.bigdata.lang;

import com.alrivel.bigdata.exception.JQException;

public interface IProcessor<A,R> {
	public R process(A value) throws JQException;
}
