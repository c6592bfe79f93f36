package com.alrivel.bigdata.data;

import org.apache.hadoop.io.Writable;

/**
 * Hadoop Writable标识接口。
 *
 */
public interface JQWritable extends Writable
{

}
