/*
 * Counts occurrences of one word with its tag and source label, starting from zero and rising by
 * one per increment call.
 */
package summa.utils;

public class WordPosition {
	/* class for Collection */
	String word;
	String pos;
	String from;
	double count;

	public WordPosition (String wrd, String tag, String sno) {
		word = wrd;
		pos = tag;
		from = sno;
		count = 0;
	}

	/* increase count */
	public void increment(){
		count++;
	}

	/* function to get word, tag, and count */
	public String getWord(){
		return word;
	}

	public String getTag(){
		return pos;
	}

	public String getFrom(){
		return from;
	}

	/**
	 * Builds the same slash-joined key as getKey from raw values, e.g. ("run","VB","3") gives
	 * "run/VB/3", so no object is needed to compute it.
	 */
	public static String genKey(String wrd, String tag, String loc){
		return wrd + "/" + tag + "/" + loc;
	}

	public String getKey(){
		return word + "/" + pos + "/" + from;
	}

	public double getCount(){
		return count;
	}

	public static void main(String[] args) {
	}
}
