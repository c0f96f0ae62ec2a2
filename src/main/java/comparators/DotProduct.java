package comparators;

import comparator.FeatureMapComparator;

import gate.FeatureMap;

import summa.scorer.Cosine;

/**
 * The dot product of two vectors, values read as in Cosine.
 */
public class DotProduct implements FeatureMapComparator {

    public double compare(FeatureMap a, FeatureMap b) {
        return Cosine.dot(a, b);
    }
}
