package summa.utils;

/**
 * Edits the sentences that go into a summary.
 */
public class EditSentence {

    /**
     * Connectives dropped from the start of a sentence.
     */
    public static String[] fixedExpressions = {"And ", "But ", "However, ", "Also, ", "Meanwhile, ", "In addition, "};

    /**
     * Drops a news dateline: the text up to and including the first " -- " or " _ ".
     * "WASHINGTON (AP) -- Officials said it." gives "Officials said it."
     */
    public static String CutFirstSentence(String sentence) {
        String text = sentence.trim();
        int dash = text.indexOf(" -- ");
        int under = text.indexOf(" _ ");
        if (dash >= 0 && (under < 0 || dash < under)) {
            return text.substring(dash + 4).trim();
        }
        if (under >= 0) {
            return text.substring(under + 3).trim();
        }
        return text;
    }

    /**
     * Drops one leading connective of the fixed list and capitalises what follows.
     */
    public static String CutFixedExpression(String sentence) {
        String text = sentence.trim();
        for (int e = 0; e < fixedExpressions.length; e++) {
            if (text.startsWith(fixedExpressions[e]) && text.length() > fixedExpressions[e].length()) {
                String rest = text.substring(fixedExpressions[e].length()).trim();
                return Character.toUpperCase(rest.charAt(0)) + rest.substring(1);
            }
        }
        return text;
    }
}
