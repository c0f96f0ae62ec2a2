package summa.resources.frequency;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Provides basic methods for managing a word frequency list, used for term
 * frequency/inverse document frequency (TF-IDF) calculations.
 * The table is read from a file with one tab-separated word and value per line.
 */
public class FrequencyTable {

  public String tableName;
  public Hashtable frequencyTable;
  public long size;


  public FrequencyTable(String file) {
    this.tableName = file;
  }


  public String getTableName() {
    return tableName;
  }


  public void inicTable() {
    frequencyTable = new Hashtable();

    /* Open the file */
    try (BufferedReader in = new BufferedReader(new FileReader(getTableName()))) {

      String line;
      while ((line = in.readLine()) != null) {
        // only lines with exactly two fields are taken
        StringTokenizer tokenizer = new StringTokenizer(line, "\t");
        // Lines with more or fewer fields are skipped. Runs of tabs count as one separator, so
        // "a\t\tb" still gives two fields. A repeated word keeps its last value.
        if (tokenizer.countTokens() == 2) {
          String word = tokenizer.nextToken();
          String count = tokenizer.nextToken();

          frequencyTable.put(word, count);
        }
      }
    } catch(IOException ioe) {
      // A missing or unreadable table fails the caller.
      throw new UncheckedIOException(ioe);
    }

  }

  /**
   * Returns value for word.
   * If the word is not in the table, a default value of -1 is given.
   */
  public Double getIDF(String word) {
    // Requires inicTable to have run. Values are parsed only here, so a non-numeric entry fails on
    // lookup, not on load.
    if (frequencyTable.containsKey(word))
      return new Double(frequencyTable.get(word).toString());
    else
      return new Double(-1);
  }


  public static void main(String[] args) {
    String file = args[0];

    FrequencyTable frequencies = new FrequencyTable(file);
    frequencies.inicTable();

  }
}
