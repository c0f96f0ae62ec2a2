/*
 * Loads, once in init, a map from word to count out of a tab-separated text resource, and answers
 * membership and count lookups. Lines that do not split into exactly two tab-separated fields are
 * skipped, and a later line for the same word replaces the earlier count. containsKey and getValue
 * need init to have run.
 */
package summa.resources.frequency;

import gate.LanguageResource;
import gate.Resource;
import gate.creole.AbstractLanguageResource;
import gate.creole.ResourceInstantiationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A table of "word<TAB>count" lines: the number of documents holding each word.
 */
public class InvertedTable extends AbstractLanguageResource implements LanguageResource {

    protected URL tableLocation;
    protected Hashtable table;

    public URL getTableLocation() { return tableLocation; }
    public void setTableLocation(URL u) { tableLocation = u; }

    /**
     * Reads the table; with no location the table is empty.
     */
    public Resource init() throws ResourceInstantiationException {
        table = new Hashtable();
        if (tableLocation == null) {
            return this;
        }
        // The resource is read as UTF-8, and try-with-resources closes the reader even when
        // reading fails.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(tableLocation.openStream(), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line, "\t");
                // StringTokenizer merges consecutive tabs, so "word\t\t5" still yields two fields,
                // while blank lines and space-separated lines do not.
                if (tokenizer.countTokens() == 2) {
                    String word = tokenizer.nextToken();
                    // Only the count is trimmed; the word keeps any surrounding spaces, so a
                    // lookup must match it exactly. A count that is not a number throws
                    // NumberFormatException, which is not caught here.
                    table.put(word, new Long(tokenizer.nextToken().trim()));
                }
            }
        } catch (IOException ioe) {
            throw new ResourceInstantiationException(ioe);
        }
        return this;
    }

    public boolean containsKey(String word) {
        return table.containsKey(word);
    }

    /**
     * 0 for a missing word.
     */
    public long getValue(String word) {
        Long val = (Long) table.get(word);
        // A missing word and a word listed with count 0 both return 0; containsKey tells them
        // apart.
        return val == null ? 0 : val.longValue();
    }
}
