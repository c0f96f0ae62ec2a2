package summa.utils;

public class WordHeadline {
	/* class for Collection */
	public String word, pos;
	public double count;

	/* constructor */
	public WordHeadline (String wrd, String tag) {
		word = wrd;
		pos = tag;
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

	public String getKey(){
		return word + "/" + pos;
	}

	/**
	 * Must match getKey so map lookups find the stored record, e.g. run and VB give run/VB.
	 */
	public static String genKey(String word, String pos){
		return word + "/" + pos;
	}

	public double getCount(){
		return count;
	}
}
