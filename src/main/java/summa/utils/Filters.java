/*
 * getFeature turns a missing feature into "", and "" matches no prefix or equality test below, so
 * a token without the feature fails every test. getWord reads the "string" feature directly,
 * without that fallback.
 */
package summa.utils;

import gate.Annotation;

/**
 * Tests on Token annotations: part of speech from the "category" feature, kind from the "kind"
 * feature. A token without the feature fails every test.
 */
public class Filters {

    public static String getFeature(Annotation token, String name) {
        Object value = token.getFeatures().get(name);
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    public static boolean isNNP(Annotation token) {
        // The prefix also matches NNPS.
        return getFeature(token, "category").startsWith("NNP");
    }

    public static boolean isNN(Annotation token) {
        String category = getFeature(token, "category");
        // Exact matches, so proper-noun tags such as NNP are excluded here.
        return category.equals("NN") || category.equals("NNS");
    }

    public static boolean isJJ(Annotation token) {
        return getFeature(token, "category").startsWith("JJ");
    }

    public static boolean isVB(Annotation token) {
        // The prefix covers every verb tag, such as VBD or VBZ.
        return getFeature(token, "category").startsWith("VB");
    }

    public static boolean isNUMBER(Annotation token) {
        return getFeature(token, "kind").equals("number");
    }

    public static boolean isSymbol(Annotation token) {
        return getFeature(token, "kind").equals("symbol");
    }

    public static String getWord(Annotation token) {
        // Returns null when the feature is missing; a non-String value fails the cast.
        return (String) token.getFeatures().get("string");
    }
}
