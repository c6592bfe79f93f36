package com.alrivel.bigdata.io;

import java.io.IOException;

/**
 * 
 * 具有移动读取数据能力的读取器
 */
public interface ISeqReader<T>{
	 
	/**
	 * 返回读取的当前物理位置
	 */
	long getPosition();
	/**
	 * 读取下一个对象
	 * @param result 使用的缓存的result对象
	 */
	public T  readNext(T result) throws IOException;
	
	/**
	 * 关闭流
	 */
	public void close() throws IOException;
}
