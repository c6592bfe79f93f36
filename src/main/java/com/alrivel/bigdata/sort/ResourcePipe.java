package com.alrivel.bigdata.sort;

/**
 * A pipe holding resources that its reader must close() when finished.
 */
public interface ResourcePipe<T> extends IObjectPipe<T> {
	public void close();
}
