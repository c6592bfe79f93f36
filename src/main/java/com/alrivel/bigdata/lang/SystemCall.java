package com.alrivel.bigdata.lang;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class SystemCall {
	/**
	 * Runs the command line, followed by the arguments each passed whole, in the working directory,
	 * waits for it and returns what it printed; a non-zero exit status is an IOException carrying
	 * that output.
	 */
	public static String executeAndGetOutput(String command, String workingDirectory, String... arguments)
			throws IOException, InterruptedException {
		// The command is split on whitespace, so quoted parts with spaces are not kept together;
		// arguments are appended unsplit.
		List<String> commandLine = new ArrayList<String>(Arrays.asList(command.trim().split("\\s+")));
		commandLine.addAll(Arrays.asList(arguments));
		// With stderr merged into stdout, one read drains both, so the child cannot block on a
		// full error pipe.
		Process process = new ProcessBuilder(commandLine)
				.directory(new File(workingDirectory)).redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream(), CharsetExt.CHARSET_UTF_8);
		// Waiting only after reading to end of stream keeps the child from stalling on a full
		// output pipe.
		int status = process.waitFor();
		if (status != 0) {
			throw new IOException("Exit status " + status + " of " + command + ": " + output);
		}
		return output;
	}
}
