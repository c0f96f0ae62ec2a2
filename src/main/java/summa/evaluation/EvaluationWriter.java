package summa.evaluation;

/**
 * Reports evaluation results on standard output.
 */
public class EvaluationWriter {

    /**
     * One line: document, ideal, measure and value, tab-separated.
     */
    public static void EvaluationResult(String document, String ideal, String measure, double value) {
        System.out.println(document + "\t" + ideal + "\t" + measure + "\t" + value);
    }
}
