/*
 * Parses an SCD document stream into a map from field tag to value. The whole stream is read into
 * memory and rejected if it is empty. It must also contain the <DOCID> tag, and it fails when
 * StreamExt.readStreamToTag returns null. The bytes are then read as UTF-8 lines, and each line
 * holding '>' yields a key up to and including its first '>' and the trimmed rest as the value.
 */
package com.alrivel.bigdata.data.scd;

import com.alrivel.bigdata.io.StreamExt;
import com.alrivel.bigdata.lang.CharsetExt;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ScdLoader {

	public static Map<Object, Object> load(InputStream is) throws IOException, ScdDocException {
		Map<Object, Object> meta_data = new HashMap<Object, Object>();
		byte[] docBs = StreamExt.readStream(is);
		if (docBs == null || docBs.length == 0) {
			throw new ScdDocException("scd data is null." );
		}
		byte[] startTag = Scd.METANAME_DOCID.getBytes();

		InputStream stream = new ByteArrayInputStream(Arrays.copyOfRange(docBs, 0, docBs.length));

		byte[] data = StreamExt.readStreamToTag(stream, startTag);

		if (Objects.isNull(data)) {
			throw new ScdDocException("Not started with "+Scd.METANAME_DOCID+" ");
		}
		InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(docBs), CharsetExt.CHARSET_UTF_8);
		BufferedReader breader = new BufferedReader(reader);
		String line = breader.readLine();
		while (line != null) {
			int sepidx = findMetaKeyEnd(line);
			if (sepidx != -1) {
				// e.g. " <TITLE> Hello " gives key "<TITLE>" and value "Hello". A later line with
				// the same key replaces the earlier value, and lines without '>' are skipped.
				String metaname = line.substring(0, sepidx + 1).trim();
				String metaValue = line.substring(sepidx + 1).trim();
				if (metaname != null && metaname.trim().length() != 0) {
					meta_data.put(metaname, metaValue);
				}
			}
			line = breader.readLine();
		}

		return meta_data;
	}


	

	/**
	 * Returns the index of the first '>' in the line, or -1 if there is none.
	 */
	public static int findMetaKeyEnd(String line) {
		char[] cs = line.toCharArray();
		int c = 0;
		for (; c < cs.length; c++) {
			if (cs[c] == Scd.EW) {
				return c;
			}
		}
		return -1;
	}
}
