/*
 * Counts occurrences of one word under one tag, starting from zero.
 */
package summa.utils;

public class WordRecord {
	/* class for Collection */
	String word;
	String pos;
	double count;

	public WordRecord (String wrd, String tag) {
		word = wrd;
		pos = tag;
		count = 0;
	}

	public void increment(){
		count++;
	}

	public String getWord(){
		return word;
	}

	public String getTag(){
		return pos;
	}

	/**
	 * Gives the same key as getKey without an object, e.g. ("dog","NN") gives "dog/NN".
	 */
	public static String genKey(String wrd, String tag){
		return wrd + "/" + tag;
	}

	public String getKey(){
		return word + "/" + pos;
	}

	public double getCount(){
		return count;
	}

	public static void main(String[] args) {
	}
}
