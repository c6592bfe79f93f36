/*
 * Declares character-stream output to a Writer and input from a Reader.
 */
package com.alrivel.bigdata.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public interface IJQCharWritable {

	public void writeTo(Writer out) throws IOException;
	
	public void readFrom(Reader in) throws IOException;
}
