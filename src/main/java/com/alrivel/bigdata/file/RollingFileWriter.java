/*
 * Appends byte chunks to one file per day under a directory, named path/commonName-<day> plus an
 * optional .suffix. Each write first checks whether the day from DatetimeExt has changed; if it
 * has, the write closes the old file and opens a new one. Bytes are flushed once more than 32768
 * have been written since the last flush. The caller must call close to release the current file.
 */
package com.alrivel.bigdata.file;

import com.alrivel.bigdata.lang.DatetimeExt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class RollingFileWriter {
	FileOutputStream currentOut;
	String commonName;
	String suffix;
	String path;
	int currentDay;
	int writtenSinceFlush;

	public RollingFileWriter(String path, String commonName, String suffix) {
		this.currentOut = null;
		this.currentDay = 0;
		this.writtenSinceFlush = 0;
		this.path = path;
		this.commonName = commonName;
		this.suffix = suffix;
	}

	public void write(byte[] bs) throws IOException {
		// Null or empty input returns before any file is opened.
		if (bs == null || bs.length == 0) {
			return;
		}
		this.checkRefreshOut();
		this.currentOut.write(bs);
		this.writtenSinceFlush += bs.length;
		// For example, writes of 20000 and then 15000 bytes bring the count to 35000, which is
		// over 32768, so the stream is flushed and the count restarts at 0.
		if (this.writtenSinceFlush > 32768) {
			this.flush();
			this.writtenSinceFlush = 0;
		}
	}

	public void flush() throws IOException {
		if (this.currentOut != null) {
			this.currentOut.flush();
		}
	}

	public void close() throws IOException {
		if (this.currentOut != null) {
			this.currentOut.close();
		}
	}

	private synchronized void checkRefreshOut() throws IOException {
		Date now = new Date();
		int d = DatetimeExt.getDayofTime(now.getTime());
		// currentDay starts at 0, so the first write always opens a file.
		if (d != this.currentDay) {
			if (this.currentOut != null) {
				this.currentOut.close();
			}
			File fpath = new File(this.path);
			if (!fpath.exists()) {
				fpath.mkdirs();
			}
			String newFileName = this.buildName();
			// The stream is opened without append, so it truncates any existing file of that name.
			this.currentOut = new FileOutputStream(newFileName);
			this.currentDay = d;
		}
	}

	private String buildName() {
		// The name takes the current time from a fresh Date, formatted by
		// DatetimeExt.Datetime2Day.
		String dateString = DatetimeExt.Datetime2Day.format(new Date());
		String name = this.path + "/" + this.commonName + "-"
				+ dateString;
		if (this.suffix != null) {
			name = name + "." + this.suffix;
		}
		return name;
	}
}
