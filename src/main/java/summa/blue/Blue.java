/*
 * Scores a system summary against a reference summary inside one GATE document, using gram
 * annotations already stored in the "Ngrams" set. execute counts the gram strings of orders
 * 1..ngram under each summary's "Summary" annotations via storeNgrams, combines clipped precisions
 * into a weighted geometric mean with a brevity penalty, and stores that and a pooled recall as
 * nested document features. ngram and both set names must be set first. The compute helpers build
 * count tables from token annotations directly, and show prints a table.
 */
package summa.blue;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.util.OffsetComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class Blue
        extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    /**
     * Must carry a "Token" set among its default annotations and annotations typed "1-gram",
     * "2-gram", ... in its "Ngrams" set.
     */
    protected Document document;
    //n gram order
    protected Integer ngram;
    //the reference and the system summaries
    protected String referenceSetName;
    /**
     * Names of annotation sets whose "Summary" annotations form the reference and system
     * summaries; both also go into the result key.
     */
    protected String systemSetName;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public Integer getNgram() { return ngram; }
    public void setNgram(Integer n) { ngram = n; }

    public String getReferenceSetName() { return referenceSetName; }
    public void setReferenceSetName(String s) { referenceSetName = s; }

    public String getSystemSetName() { return systemSetName; }
    public void setSystemSetName(String s) { systemSetName = s; }

    /**
     * Compares the "Summary" annotations of the system set with those of the reference set, as
     * BlueEvaluation compares a document with an ideal. Stores the result under the key
     * "reference#system#ngram" in the document features "IBMbleu" and "blue".
     */
    public void execute() throws ExecutionException {
        AnnotationSet tokens = document.getAnnotations().get("Token");
        AnnotationSet ngramAnnotationSet = document.getAnnotations("Ngrams");
        AnnotationSet referenceSummary = document.getAnnotations(referenceSetName).get("Summary");
        AnnotationSet systemSummary = document.getAnnotations(systemSetName).get("Summary");
        int sysSize = summarySize(systemSummary, tokens);
        int refSize = summarySize(referenceSummary, tokens);
        Hashtable reference = new Hashtable();
        Hashtable system = new Hashtable();
        double bleu = 0.0;
        // total is n(n+1)/2, so the weights i/total for i = 1..n sum to 1 and favour longer grams,
        // e.g. n = 2 gives 1/3 for unigrams and 2/3 for bigrams; the int product is exact since
        // n(n+1) is even.
        double total = (ngram.intValue() * (ngram.intValue() + 1) / 2);
        for (int i = 1; i <= ngram.intValue(); i++) {
            AnnotationSet ngramAnnotations = ngramAnnotationSet.get(i + "-" + "gram");
            Hashtable refGrams = new Hashtable();
            storeNgrams(refGrams, referenceSummary, ngramAnnotations);
            // putAll replaces counts for keys already present, so a string found at two orders
            // keeps the later order's count in the pooled tables used for recall.
            reference.putAll(refGrams);
            Hashtable sysGrams = new Hashtable();
            storeNgrams(sysGrams, systemSummary, ngramAnnotations);
            system.putAll(sysGrams);
            // Adds the weighted log of the clipped precision at order i, so Math.exp(bleu) later
            // is a weighted geometric mean; a precision of 0 makes the term negative infinity and
            // the exponential 0.
            bleu += (i / total) * (Math.log(ngramPrecision(refGrams, sysGrams)));
        }
        // brevity penalty
        double factor;
        // Brevity penalty: a system summary longer than the reference is not penalised; otherwise
        // factor is exp(1 - ref/sys), e.g. ref 100 and sys 50 tokens give exp(-1) ≈ 0.37, and
        // equal lengths give 1.
        if (sysSize > refSize) {
            factor = 1;
        } else {
            factor = Math.exp(1 - (double) refSize / sysSize);
        }
        // Different set pairs or orders get distinct keys such as "ref#sys#2" in the same nested
        // maps, which are created on first use and then reused, so earlier scores stay.
        String key = referenceSetName + "#" + systemSetName + "#" + ngram.toString();
        FeatureMap docfm = document.getFeatures();
        if (!docfm.containsKey(BlueConstants.ibmBleu)) {
            docfm.put(BlueConstants.ibmBleu, Factory.newFeatureMap());
        }
        ((FeatureMap) docfm.get(BlueConstants.ibmBleu)).put(key, new Double(factor * Math.exp(bleu)));
        if (!docfm.containsKey("blue")) {
            docfm.put("blue", Factory.newFeatureMap());
        }
        ((FeatureMap) docfm.get("blue")).put(key, new Double(ngramRecall1(reference, system)));
    }

    /**
     * Prints each key with its count; every value must be an Integer, as the counting methods
     * store.
     */
    public void show(Hashtable ht) {
        Enumeration enu = ht.keys();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement().toString();
            Integer val = (Integer) ht.get(key);
            System.out.println(key + " " + val.toString());
        }
    }

    /**
     * Sums, over every annotation in extract, the tokens that tokens.get returns for its offsets,
     * so tokens under two overlapping annotations count twice; an empty extract gives 0.
     */
    public int summarySize(AnnotationSet extract, AnnotationSet tokens) {
        int size = 0;
        Iterator ite;
        ite = extract.iterator();
        while (ite.hasNext()) {
            Annotation aux = (Annotation) ite.next();
            Long start = aux.getStartNode().getOffset();
            Long end = aux.getEndNode().getOffset();
            size += tokens.get(start, end).size();
        }
        return size;
    }

    /*
     * clipped counts of the system grams found in reference, over the system counts
     */
    public double ngramRecall(Hashtable reference, Hashtable system) {
        // Every system count adds to the denominator and, for grams also in reference, the smaller
        // of the two counts adds to the numerator, e.g. system {a:3, b:1} and reference {a:2} give
        // 2/4 = 0.5. An empty system table gives 0/0, which is NaN.
        Enumeration enu;
        double sysTotal = 0;
        double refTotal = 0;

        for (enu = system.keys(); enu.hasMoreElements();) {
            String key = enu.nextElement().toString();
            Integer sysVal = (Integer) system.get(key);
            if (reference.containsKey(key)) {
                Integer refVal = (Integer) reference.get(key);
                if (sysVal.compareTo(refVal) > 0) {
                    refTotal += refVal.intValue();
                } else {
                    refTotal += sysVal.intValue();
                }
            }
            sysTotal += sysVal.intValue();
        }
        return refTotal / sysTotal;
    }

    /*
     * clipped counts of the system grams found in reference, over the system counts
     */
    public double ngramPrecision(Hashtable reference, Hashtable system) {
        // Same clipped ratio as ngramRecall with the min written the other way; execute passes one
        // order's tables, making this the per-order precision, e.g. system {a:3}, reference {a:2}
        // gives 2/3.
        Enumeration enu;
        double sysTotal = 0;
        double refTotal = 0;

        for (enu = system.keys(); enu.hasMoreElements();) {
            String key = enu.nextElement().toString();
            Integer sysVal = (Integer) system.get(key);
            sysTotal += sysVal.intValue();
            if (reference.containsKey(key)) {
                Integer refVal = (Integer) reference.get(key);
                if (refVal.compareTo(sysVal) > 0) {
                    refTotal += sysVal.intValue();
                } else {
                    refTotal += refVal.intValue();
                }
            }
        }
        return refTotal / sysTotal;
    }

    /*
     * clipped counts of the reference grams found in system, over the reference counts
     */
    public double ngramRecall1(Hashtable reference, Hashtable system) {
        // Walks the reference table instead: each reference count adds to the denominator and the
        // smaller count for grams also in system to the numerator, e.g. reference {a:2, b:1} and
        // system {a:3} give 2/3; an empty reference gives NaN.
        Enumeration enu;
        double sysTotal = 0;
        double refTotal = 0;

        for (enu = reference.keys(); enu.hasMoreElements();) {
            String key = enu.nextElement().toString();
            Integer refVal = (Integer) reference.get(key);
            refTotal += refVal.intValue();
            if (system.containsKey(key)) {
                Integer sysVal = (Integer) system.get(key);
                if (sysVal.compareTo(refVal) > 0) {
                    sysTotal += refVal.intValue();
                } else {
                    sysTotal += sysVal.intValue();
                }
            }
        }
        return sysTotal / refTotal;
    }

    /*
     *  counts the token strings inside each annotation of extract
     */
    public void computeNgrams(Hashtable ht, AnnotationSet extract, AnnotationSet tokens, int ngram) {

        // Counts single token strings, case kept, inside each extract annotation; unlike
        // computeNgrams1 it never forms grams longer than one token.
        Comparator offsetComparator =
                new OffsetComparator();
        Iterator ite;
        Annotation aux;
        ite = extract.iterator();
        while (ite.hasNext()) {

            aux =
                    (Annotation) ite.next();
            /*real offsets*/
            Long start =
                    aux.getStartNode().getOffset();

            Long end =
                    aux.getEndNode().getOffset();

            AnnotationSet tempTokens =
                    tokens.get(start, end);

            ArrayList listTokens =
                    new ArrayList(tempTokens);
            /* order tokens*/

            Collections.sort(listTokens, offsetComparator);
            for (int i = 0; i < listTokens.size(); i++) {

                aux =
                        (Annotation) listTokens.get(i);
                String key = aux.getFeatures().get("string").toString();
                /*agrego lo al hash*/
                if (ht.containsKey(key)) {
                    Integer value = (Integer) ht.get(key);
                    ht.put(key, new Integer(value.intValue() + 1));
                } else {
                    ht.put(key, new Integer(1));
                }
            }
        }

    }
    /*
     *  counts all grams of length 1..ngram inside each annotation of extract
     */

    public void computeNgrams1(Hashtable ht, AnnotationSet extract, AnnotationSet tokens, int ngram) {

        // Counts every gram of 1..ngram consecutive tokens inside each extract annotation, so
        // grams never cross annotation boundaries; sorting by offset makes the windows follow text
        // order.
        Comparator offsetComparator =
                new OffsetComparator();
        Iterator ite;
        Annotation aux;
        ite = extract.iterator();
        while (ite.hasNext()) {

            aux =
                    (Annotation) ite.next();
            /*real offsets*/
            Long start =
                    aux.getStartNode().getOffset();

            Long end =
                    aux.getEndNode().getOffset();

            AnnotationSet tempTokens =
                    tokens.get(start, end);

            ArrayList listTokens =
                    new ArrayList(tempTokens);
            /* order tokens*/
            Collections.sort(listTokens, offsetComparator);
            /*correr la ventana de muchos y hacer los n-tuples*/
            for (int i = 0; i < listTokens.size(); i++) {

                //es posible que no llegemos a un view grande pero eso es no importa...
                for (int j = ngram - 1; j >= 0; j--) {
                    // k is the first token of a window ending at i with j + 1 tokens; windows
                    // starting before the list are skipped, e.g. tokens The, cat with ngram 2 give
                    // "the", "thecat", then "cat", lowercased and joined with no separator.
                    int k = i - j;
                    if (k >= 0) {
                        String grama = "";
                        //[k..i]
                        for (int l = k; l <= i; l++) {
                            aux =
                                    (Annotation) listTokens.get(l);
                            String key = aux.getFeatures().get("string").toString().toLowerCase();
                            grama = grama + key;
                        }
                        /*agrego lo al hash*/
                        if (ht.containsKey(grama)) {
                            Integer value = (Integer) ht.get(grama);
                            ht.put(grama, new Integer(value.intValue() + 1));
                        } else {
                            ht.put(grama, new Integer(1));
                        }
                    }//fin del grama
                }//fin de la ventana
            }//fin de recorrer los tokens
        }//fin de recorrer todos los sets de anotaciones
    }
    /*
     *  counts the "string" feature of the gram annotations inside each annotation of extract
     */

    public void storeNgrams(Hashtable ht, AnnotationSet extract, AnnotationSet tokens) {

        // Here the third argument holds gram annotations, not tokens: each one that tokens.get
        // returns for a summary annotation's offsets is counted by its "string" feature, case
        // kept. A missing feature gives a null key, which Hashtable rejects with a
        // NullPointerException.
        Comparator offsetComparator =
                new OffsetComparator();
        Iterator ite;
        Annotation aux;
        ite = extract.iterator();
        while (ite.hasNext()) {

            aux =
                    (Annotation) ite.next();
            /*real offsets*/
            Long start =
                    aux.getStartNode().getOffset();

            Long end =
                    aux.getEndNode().getOffset();

            AnnotationSet tempTokens =
                    tokens.get(start, end);

            ArrayList listTokens =
                    new ArrayList(tempTokens);
            for (int i = 0; i < listTokens.size(); i++) {
                aux = (Annotation) listTokens.get(i);
                String grama = (String) aux.getFeatures().get("string");
                /*agrego lo al hash*/
                if (ht.containsKey(grama)) {
                    Integer value = (Integer) ht.get(grama);
                    ht.put(grama, new Integer(value.intValue() + 1));
                } else {
                    ht.put(grama, new Integer(1));
                }
            }//fin de recorrer los grams
        }//fin de recorrer todos los sets de anotaciones
    }
    /* stores each distinct gram of exactly ngram tokens once */

    public void computeExactNgrams(Hashtable ht, AnnotationSet extract, AnnotationSet tokens, int ngram) {

        // Records each distinct gram of exactly ngram tokens once, lowercased with each token
        // preceded by a space, e.g. The, cat with ngram 2 give " the cat"; a key already present
        // keeps the value 1, so the table acts as a set.
        Comparator offsetComparator =
                new OffsetComparator();
        Iterator ite;
        Annotation aux;
        ite = extract.iterator();
        //para cada anotacion en el set
        while (ite.hasNext()) {
            aux =
                    (Annotation) ite.next();
            /*real offsets*/
            Long start =
                    aux.getStartNode().getOffset();
            Long end =
                    aux.getEndNode().getOffset();
            AnnotationSet tempTokens =
                    tokens.get(start, end);
            ArrayList listTokens =
                    new ArrayList(tempTokens);
            /* order tokens*/
            Collections.sort(listTokens, offsetComparator);
            //para cada token en el set
            for (int i = 0; i < listTokens.size(); i++) {
                // k is where the window of ngram tokens ending at i starts; it is negative for the
                // first ngram - 1 tokens, so an annotation with fewer tokens adds nothing.
                int k = i - ngram + 1;
                /* pick n token */
                if (k >= 0) {
                    String grama = "";
                    //[k..i]
                    for (int l = k; l <= i; l++) {
                        aux =
                                (Annotation) listTokens.get(l);
                        String key = aux.getFeatures().get("string").toString().toLowerCase();
                        grama = grama + " " + key;
                    }
                    /*agrego lo al hash*/
                    if (ht.containsKey(grama)) {
                        Integer value = (Integer) ht.get(grama);
                    } else {
                        ht.put(grama, new Integer(1));
                    }
                }//fin del grama
            }//fin de recorrer 
        }//fin de todas las anotaciones del set
    }
}
