package com.alrivel.bigdata.file;

import com.alrivel.bigdata.sort.IObjectPipe;

import java.io.IOException;

/**
 * Declares a store of byte records addressed by string key: records are added, checked and read by
 * key, an index is flushed separately, and a key range from start to end is delivered through an
 * IObjectPipe.
 */
public interface IIndexAbleFile {
	public long getLength() throws IOException;

	public boolean hasData(String key);

	public void addData(String key, byte[] data) throws IOException;

	public byte[] readData(String key) throws IOException;

	public void close();

	public void flushIndexFile() throws IOException;

	public String getFileName();

	public void removeFiles();

	public String getSimpleFileName();

	public IObjectPipe<byte[]> readPipe(String start, String end) throws IOException;
}
