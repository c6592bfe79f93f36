/*
 * Compresses and decompresses whole byte arrays in memory with GZIP. compress and gzipCompress
 * have identical bodies, as do decompress and gzipDecompress, so output from either compressor can
 * be read back by either decompressor.
 */
package com.alrivel.bigdata.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * compress and decompress chunk of bytes with GZIP.
 *
 */
public class CompressUtil {
	/**
	 * compress chunk of bytes by {@link GZIPOutputStream GZIPOutputStream}
	 * 
	 * @param b
	 *            chunk of bytes goes to be compressed
	 * @return bytes after compressed
	 * @throws IOException
	 */
	public static byte[] compress(byte[] b) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(b.length);
		GZIPOutputStream dos = new GZIPOutputStream(baos);
		dos.write(b, 0, b.length);
		// Closing writes the GZIP trailer and flushes the remaining deflated data, so baos must be
		// read only after this call or the output would be truncated.
		dos.close();
		return baos.toByteArray();
	}
	public static final byte[] decompress(byte[] b) throws IOException {
		// The compressed length is only a starting capacity; the buffer grows as inflated data is
		// written.
		ByteArrayOutputStream out = new ByteArrayOutputStream(b.length);
		GZIPInputStream iis = new GZIPInputStream(new ByteArrayInputStream(b));
		byte[] buffer = new byte[4 * 1024];
		// Loops until read returns -1 at the end of the stream, copying only the r bytes actually
		// filled on each pass.
		for (int r = iis.read(buffer); r >= 0; r = iis.read(buffer)) {
			out.write(buffer, 0, r);
		}
		iis.close();
		return out.toByteArray();
	}
	public static byte[] gzipCompress(byte[] b) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(b.length);
		GZIPOutputStream dos = new GZIPOutputStream(baos);
		dos.write(b, 0, b.length);
		dos.close();
		return baos.toByteArray();
	}
	public static final byte[] gzipDecompress(byte[] b) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(b.length);
		GZIPInputStream iis = new GZIPInputStream(new ByteArrayInputStream(b));
		byte[] buffer = new byte[4 * 1024];
		for (int r = iis.read(buffer); r >= 0; r = iis.read(buffer)) {
			out.write(buffer, 0, r);
		}
		iis.close();
		return out.toByteArray();
	}
}
