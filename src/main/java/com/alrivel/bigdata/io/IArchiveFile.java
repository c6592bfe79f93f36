package com.alrivel.bigdata.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * An IArchiveFile is a zip of streams(ZipOutputStream,ZipInputStream), or a
 * zip archive file, like a jar/zip/tar.gz file, or a ziped Stream.
 */
public interface IArchiveFile {
	
	/**
	 * Judge whether the fileName exist in this archive
	 */
	public boolean exist(String fileName) throws IOException;
	
	/**
	 * Adds a file to the archive
	 * 
	 * @param fileName the file name with sub path
	 * @param data data byte array;
	 * @return boolean true denoting write success, false denoting write failure;
	 */
	public boolean add(String fileName, byte[] data) throws IOException;
	
	/**
	 * Adds a file to the archive
	 * 
	 * @param fileName the file name with sub path
	 * @param data data stream;
	 * @return boolean true denoting write success, false denoting write failure;
	 */
	public boolean add(String fileName, InputStream data) throws IOException;
	
	/**
	 * Deletes a file in this archive
	 * 
	 * @return boolean true denoting delete success, false denoting delete failure;
	 */
	public boolean delete(String fileName) throws IOException;
	
	/**
	 * Output the file with the fileName of this archive to output stream
	 */
	public void output(String fileName, OutputStream out) throws IOException;
	
	/**
	 * read byte array of the file named fileName;
	 */
	public byte[] readFile(String fileName) throws IOException;
}
