package com.alrivel.bigdata.lang;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class SystemCall {
	/**
	 * Runs the command line in the working directory, waits for it and returns what it printed; a
	 * non-zero exit status is an IOException carrying that output.
	 */
	public static String executeAndGetOutput(String command, String workingDirectory)
			throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command.trim().split("\\s+"))
				.directory(new File(workingDirectory)).redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream(), CharsetExt.CHARSET_UTF_8);
		int status = process.waitFor();
		if (status != 0) {
			throw new IOException("Exit status " + status + " of " + command + ": " + output);
		}
		return output;
	}
}
