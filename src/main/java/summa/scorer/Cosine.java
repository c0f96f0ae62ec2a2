package summa.scorer;

import gate.FeatureMap;

import java.util.Iterator;

/**
 * Cosine of two sparse vectors held in feature maps (term to number or numeric String).
 */
public class Cosine {

    /**
     * The value of a vector entry, or null when it is missing or not a number.
     */
    public static Double value(Object val) {
        if (val == null) {
            return null;
        }
        try {
            return new Double(val.toString());
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    public static double norm(FeatureMap vector) {
        double sum = 0.0;
        Iterator ite = vector.keySet().iterator();
        while (ite.hasNext()) {
            Double val = value(vector.get(ite.next()));
            if (val != null) {
                sum += val.doubleValue() * val.doubleValue();
            }
        }
        return Math.sqrt(sum);
    }

    public static double dot(FeatureMap a, FeatureMap b) {
        double sum = 0.0;
        Iterator ite = a.keySet().iterator();
        while (ite.hasNext()) {
            Object key = ite.next();
            Double va = value(a.get(key));
            Double vb = value(b.get(key));
            if (va != null && vb != null) {
                sum += va.doubleValue() * vb.doubleValue();
            }
        }
        return sum;
    }

    /**
     * 0.0 when either norm is 0.
     */
    public static double cosine(FeatureMap a, FeatureMap b) {
        double na = norm(a);
        double nb = norm(b);
        if (na == 0.0 || nb == 0.0) {
            return 0.0;
        }
        return dot(a, b) / (na * nb);
    }
}
