package summa;

import gate.Annotation;

import java.util.Comparator;

import summa.scorer.Cosine;

/**
 * Orders sentences by their "score" feature.
 */
public class SentenceRanker {

    /**
     * Highest score first; a sentence without a score comes last.
     */
    public static Comparator sentScoreComparator() {
        return new Comparator() {
            public int compare(Object o1, Object o2) {
                Double s1 = Cosine.value(((Annotation) o1).getFeatures().get("score"));
                Double s2 = Cosine.value(((Annotation) o2).getFeatures().get("score"));
                if (s1 == null || s2 == null) {
                    return (s1 == null ? 1 : 0) - (s2 == null ? 1 : 0);
                }
                return s2.compareTo(s1);
            }
        };
    }
}
