/*
 * Holds a build's commit number, path and modification time, read from a line-based entries text
 * that a subclass supplies as a stream, with a per-module file under src/main/resources as
 * fallback. Subclasses name the module and supply the stream; readSvnEntries fills the three
 * fields, which otherwise keep -1, "" and "noset".
 */
package com.alrivel.bigdata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class AbstractVersionInfo {
	private String svnPath = "";
	private int verNum = -1;
	private String modifyTimeString = "noset";

	public abstract String getModularName();

	public abstract InputStream getSVNEntriesStream();

	@Override
	public String toString() {
		return "Commit Number:" + verNum + " modifyTime:" + modifyTimeString;
	}

	public File getSvnFile() {
		return new File("src/main/resources/" + getModularName() + "SVN");
	}

	public String getSvnPath() {
		return svnPath;
	}

	public void setSvnPath(String svnPath) {
		this.svnPath = svnPath;
	}

	public int getVerNum() {
		return verNum;
	}

	public void setVerNum(int verNum) {
		this.verNum = verNum;
	}

	public String getModifyTimeString() {
		return modifyTimeString;
	}

	public void setModifyTimeString(String modifyTimeString) {
		this.modifyTimeString = modifyTimeString;
	}

	protected void readSvnEntries() throws IOException {

		InputStream in = getSVNEntriesStream();

		try {
			if (in == null) {

				if (!getSvnFile().exists()) {
					return;
				}

				in = new FileInputStream(getSvnFile());
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			int lineNum = 0;
			String line = null;
			while ((line = br.readLine()) != null) {
				// Lines count from zero, so index 3 is the fourth line; a non-numeric value there
				// throws, is caught below, and ends reading with all three fields at their
				// defaults.
				if (lineNum == 3) {
					this.verNum = Integer.parseInt(line);
				} else if (lineNum == 4) {
					this.svnPath = line;
				} else if (lineNum == 9) {
					this.modifyTimeString = line;
					break;
				}
				lineNum++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				in.close();
		}
	}
}
