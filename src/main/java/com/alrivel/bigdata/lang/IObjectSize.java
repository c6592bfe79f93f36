package com.alrivel.bigdata.lang;

import java.io.Serializable;

/**
 * Object that reports its size in bytes.
 */
public interface IObjectSize extends Serializable {

	/**
	 * Size in bytes as reported by the implementing object.
	 */
	public int byteSize();

}
