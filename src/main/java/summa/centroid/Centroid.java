package summa.centroid;

import gate.Factory;
import gate.FeatureMap;

import java.util.Iterator;
import java.util.Set;

import summa.scorer.Cosine;

/**
 * The centroid of a set of vectors held in feature maps.
 */
public class Centroid {

    /**
     * The mean of the vectors: each term summed over all of them and divided by their number. An
     * empty set gives an empty map.
     */
    public static FeatureMap Centroid(Set vectors) {
        FeatureMap centroid = Factory.newFeatureMap();
        Iterator iteVec = vectors.iterator();
        while (iteVec.hasNext()) {
            FeatureMap vector = (FeatureMap) iteVec.next();
            Iterator iteTerm = vector.keySet().iterator();
            while (iteTerm.hasNext()) {
                Object term = iteTerm.next();
                Double val = Cosine.value(vector.get(term));
                if (val != null) {
                    Double sum = (Double) centroid.get(term);
                    centroid.put(term, new Double((sum == null ? 0.0 : sum.doubleValue()) + val.doubleValue()));
                }
            }
        }
        Iterator iteTerm = centroid.keySet().iterator();
        while (iteTerm.hasNext()) {
            Object term = iteTerm.next();
            centroid.put(term, new Double(((Double) centroid.get(term)).doubleValue() / vectors.size()));
        }
        return centroid;
    }
}
