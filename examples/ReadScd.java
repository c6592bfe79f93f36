import com.alrivel.bigdata.data.scd.Scd;
import com.alrivel.bigdata.data.scd.ScdNakedReader;

import java.io.File;

/**
 * Reads the SCD file named on the command line and prints, for each document, its offset, its
 * DOCID and its number of fields.
 */
public class ReadScd {
	public static void main(String[] args) throws Exception {
		ScdNakedReader reader = new ScdNakedReader(new File(args[0]));
		Scd scd = new Scd();
		long offset;
		// nextDoc refills the same Scd each time and returns -1 once no document is left.
		while ((offset = reader.nextDoc(scd)) != -1) {
			System.out.println(offset + " " + scd.getDocId() + " " + scd.keySet().size());
		}
		reader.close();
	}
}
