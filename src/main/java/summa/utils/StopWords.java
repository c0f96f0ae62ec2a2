/*
 * Builds a set of stop words from a file, one whole line per key, and answers exact membership
 * through hasKey; each loaded line is echoed to standard output.
 */
package summa.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class StopWords {

	Hashtable stopwords = new Hashtable();

	public boolean hasKey(String key) {
		return stopwords.containsKey(key);
	}

	public StopWords(String location) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(location));
		} catch (Exception e) {
			System.out.println("Error loading " + location);
			// A file that cannot be opened leaves the set empty.
			return;
		}
		;
		try {
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println(line);
				stopwords.put(line, "");
			}
			in.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		;
	}
}
