package comparator;

import gate.FeatureMap;

/**
 * A measure between two vectors held in feature maps.
 */
public interface FeatureMapComparator {

    public double compare(FeatureMap a, FeatureMap b);
}
