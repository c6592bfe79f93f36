/*
 * Splits a byte stream into SCD documents, each starting at a <DOCID> tag, without parsing their
 * fields. readDocumentBytes reads the stream in 30 MB fills of byteBuffer and scans it byte by
 * byte. It matches the seven-byte tag with prev1 to prev6, which survive across fills and calls,
 * and copies everything from one tag up to the next into byteCache. nextDoc hands that copy to an
 * Scd with the document's start offset. All scan state lives in fields, so documents must be read
 * one call at a time in stream order.
 */
package com.alrivel.bigdata.data.scd;

import com.alrivel.bigdata.container.JQPair;
import com.alrivel.bigdata.lang.NumberExt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * @desc scd解析器
 */
public class ScdNakedReader implements IScdReader {
	Logger LOG = Logger.getLogger(ScdNakedReader.class);
	private InputStream is = null;
	/**
	 * Offset of the byte last scanned; starting at -1 makes the first byte offset 0.
	 */
	private long currentPosition = -1;
	private long lastDocumentPostion = 0;
	private int byteBufferLength = 30 * NumberExt._1M ; // 30m
	private int byteCacheLength = 20 * NumberExt._1M; // 20m
	private byte[] byteBuffer = new byte[byteBufferLength];
	private byte[] byteCache = new byte[byteCacheLength];
	int bufferIndex = -1;
	int bytesInBuffer = 0;
	long position = 0;

	public ScdNakedReader(InputStream in) throws IOException {
		this.is = in;
	}

	public ScdNakedReader(File file) throws IOException {
		this(new FileInputStream(file));
	}

	/**
	 * Returns s filled with the next document, or null once the stream holds no more documents.
	 */
	public Scd readNext(Scd s) throws IOException {
		long r = nextDoc(s);
		return r == -1 ? null : s;
	}

	public void close() throws IOException {
		try {
			is.close();
		} catch (IOException e) {
			LOG.error("Error", e);
		}
	}

	public long getPosition() {
		return this.position;
	}

	/**
	 * Returns the offset of the document's <DOCID> tag, or -1 at end of stream, in which case scd
	 * keeps its earlier content.
	 */
	public long nextDoc(Scd scd) throws IOException {
		JQPair<byte[], Integer> pair = readDocumentBytes();
		if (pair != null) {
			scd.setContent(pair.getName());
			scd.setOffset(lastDocumentPostion);
			return lastDocumentPostion;
		}
		return -1;
	}

	public long getLastPosition() {
		return lastDocumentPostion;
	}

	/**
	 * The six bytes before the current one. With findBegin they persist between calls, so a tag
	 * split across fills or left by the previous document still matches, and each later document
	 * starts right after the previous closing tag.
	 */
	byte prev1 = 0;
	byte prev2 = 0;
	byte prev3 = 0;
	byte prev4 = 0;
	byte prev5 = 0;
	byte prev6 = 0;
	boolean findBegin = false;

	JQPair<byte[], Integer> readDocumentBytes() throws IOException {
		boolean findEnd = false;
		boolean endDoc = false;
		boolean receiveBody = false;
		byte b;
		// byteCache always begins with the tag, so body bytes start at index 7 and a length of 7
		// means no document was found.
		int cacheLenth = 7;
		byteCache[0] = (byte) '<';
		byteCache[1] = (byte) 'D';
		byteCache[2] = (byte) 'O';
		byteCache[3] = (byte) 'C';
		byteCache[4] = (byte) 'I';
		byteCache[5] = (byte) 'D';
		byteCache[6] = (byte) '>';
		while (!findEnd) {
			// readUntilFinished fills the whole buffer unless the stream ends, so a partial fill
			// is the last one. Once bufferIndex reaches bytesInBuffer short of the buffer end, the
			// next check sets endDoc. At end of stream bytesInBuffer is -1, which ends the scan
			// the same way.
			if (bufferIndex == -1 || bufferIndex >= byteBufferLength - 1) {
				bytesInBuffer = readUntilFinished(is, byteBuffer);
				bufferIndex = -1;
			}
			if (bufferIndex >= bytesInBuffer) {
				findEnd = true;
				endDoc = true;
			}

			bufferIndex++;

			while (bufferIndex <= bytesInBuffer - 1) {
				b = byteBuffer[bufferIndex];
				currentPosition++;
				if (prev1 == (byte)'<' && prev2 == (byte)'D' && prev3 == (byte)'O' && prev4 == (byte)'C' && prev5 == (byte)'I' && prev6 == (byte)'D' && b == (byte)'>') {
					if (!receiveBody) {
						findBegin = true;
					} else {
						findEnd = true;
					}
				} else if (findBegin && !receiveBody) {
					lastDocumentPostion = currentPosition - 7;
					receiveBody = true;
				}
				if (receiveBody) {
					// Keeps a 100000-byte margin to the 20 MB cache, checked for every byte since
					// one buffer fill can hold more than the cache.
					if (cacheLenth > byteCacheLength - 100000) {
						throw new IOException("Scd document too large, which is larger than " + byteCacheLength + " byte");
					}
					byteCache[cacheLenth] = b;
					cacheLenth++;
				}
				// The closing tag's seven bytes were already cached, so they are dropped.
				// bufferIndex stays on its '>' and the prev bytes stay unshifted, so the next call
				// resumes just after it.
				if (findEnd) {
					cacheLenth -= 7;
					findBegin = true;
					position = currentPosition - 7;
					break;
				}
				prev1 = prev2;
				prev2 = prev3;
				prev3 = prev4;
				prev4 = prev5;
				prev5 = prev6;
				prev6 = b;
				bufferIndex++;
			}
			if (endDoc) {
				position = currentPosition;
			}
		}
		// Bytes before the first tag are never cached, so input with no tag returns null.
		if (cacheLenth > 7) {
			byte[] bs = Arrays.copyOfRange(byteCache, 0, cacheLenth);
			return new JQPair<byte[], Integer>(bs, cacheLenth);
		}
		return null;
	}

	/**
	 * Repeats reads until byteBuffer is full and returns the count, or returns a shorter count or
	 * -1 when the stream ends first.
	 */
	public int readUntilFinished(InputStream in, byte[] byteBuffer) throws IOException {
		int numberRead = 0;
		int readN = 0;
		do {
			readN = in.read(byteBuffer, numberRead, byteBuffer.length - numberRead);
			if (readN == -1) {
				if (numberRead != 0) {
					return numberRead;
				} else {
					return -1;
				}

			}
			numberRead += readN;
		} while (numberRead != byteBuffer.length);
		return numberRead;
	}
}
