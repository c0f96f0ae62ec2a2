/*
 * Checks both sentence editors on fixed inputs: CutFirstSentence drops a dateline ending in "--"
 * or "_" and trims the spaces around the rest, while CutFixedExpression drops one leading
 * connective and capitalises the word after it.
 */
package summa.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class EditSentenceTest {

    @Test
    public void cutFirstSentenceDropsDateline() {
        assertEquals("Officials said it.", EditSentence.CutFirstSentence("WASHINGTON (AP) -- Officials said it."));
        // A lone hyphen later in the sentence is not taken for the end of a dateline.
        assertEquals("Rain fell - again.", EditSentence.CutFirstSentence(" LIMA _ Rain fell - again. "));
        assertEquals("No dateline here.", EditSentence.CutFirstSentence(" No dateline here. "));
    }

    @Test
    public void cutFixedExpressionDropsOneConnective() {
        assertEquals("The storm weakened.", EditSentence.CutFixedExpression("But the storm weakened."));
        assertEquals("Prices rose.", EditSentence.CutFixedExpression("In addition, prices rose. "));
        assertEquals("Andrew left.", EditSentence.CutFixedExpression("Andrew left."));
    }
}
