/*
 * Runs TextRankScoring on a three-node star graph, checking the first pass against hand-worked
 * numbers and the converged scores against the solved fixed point.
 */
package GraphScoring;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextRankScoringTest {

    /** A star: node 0 linked to nodes 1 and 2. */
    static double[][] star = {{0, 1, 1}, {1, 0, 0}, {1, 0, 0}};

    @Test
    public void firstPassMatchesHandComputation() {
        TextRankScoring scorer = new TextRankScoring();
        // Row sums are 2, 1, 1, so node 0 passes half its score to each leaf.
        scorer.initData(0.85, 3, star);
        assertFalse(scorer.hasConverged());
        scorer.iterate();
        double[] ws = scorer.getWeights();
        // WS0 = 0.15 + 0.85 * (1/1 + 1/1); WS1 = 0.15 + 0.85 * (1/2)
        assertEquals(1.85, ws[0], 1e-9);
        assertEquals(0.575, ws[1], 1e-9);
        assertEquals(0.575, ws[2], 1e-9);
        assertFalse(scorer.hasConverged());
    }

    @Test
    public void convergesToFixedPoint() {
        TextRankScoring scorer = new TextRankScoring();
        scorer.initData(0.85, 3, star);
        int passes = 0;
        // The cap ends the loop if no pass falls within the threshold, and the assertion below
        // then fails.
        while (!scorer.hasConverged() && passes < 500) {
            scorer.iterate();
            passes++;
        }
        assertTrue(scorer.hasConverged());
        // x0 = 0.15 + 1.7 x1 and x1 = 0.15 + 0.425 x0
        assertEquals(0.405 / 0.2775, scorer.getWeights()[0], 1e-3);
        assertEquals(0.15 + 0.425 * 0.405 / 0.2775, scorer.getWeights()[1], 1e-3);
    }
}
