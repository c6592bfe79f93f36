/*
 * Pull-style source of objects in which a null result marks the end of the stream.
 */
package com.alrivel.bigdata.sort;

public interface IObjectPipe<T> {
	/**
	 * 获取下一个实体对象，如果已经结束了返回null。
	 */
	T nextObject();
}
