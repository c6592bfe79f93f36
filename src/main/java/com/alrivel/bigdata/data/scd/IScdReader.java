package com.alrivel.bigdata.data.scd;

import com.alrivel.bigdata.io.ISeqReader;

import java.io.IOException;

public interface IScdReader extends ISeqReader<Scd>
{
	/**
	 * Causes further {@link #readNext(Scd)} calls to fail.
	 */
	public void close() throws IOException;

	/**
	 * Returns the current position in this reader's input stream.
	 */
	public long getPosition();

	/**
	 * Returns the start position of the document last read by "nextDoc".
	 */
	public long getLastPosition();

	/**
	 * Returns the start offset of the document read, or -1 when no more remain.
	 */
	public long nextDoc(Scd scd) throws IOException;
}
