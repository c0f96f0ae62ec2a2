/*
 * Compares a query string with each sentence. Both vectors are built by add from the InvertedTable
 * given through setTable, which must be set before execute. Sentence words come from the tokens
 * DocumentFrequency.words picks out that lie inside the sentence, each read from its "string"
 * feature.
 */
package summa.scorer;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;

import java.io.Serializable;
import java.util.Iterator;

import summa.resources.frequency.DocumentFrequency;
import summa.resources.frequency.InvertedTable;

/**
 * Each sentence gets "query_sent_sim", the cosine of the query's vector with the sentence's. A
 * lowercased word weighs its count * 1 / (its value in the table), or its count where the table
 * lacks it or holds 0.
 */
public class StringQuery extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;
    protected String query;
    protected InvertedTable table;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public String getQuery() { return query; }
    public void setQuery(String q) { query = q; }

    public InvertedTable getTable() { return table; }
    public void setTable(InvertedTable t) { table = t; }

    void add(FeatureMap vector, String word) {
        // The weight is per occurrence: a table value of 4 adds 0.25 each time, so two occurrences
        // weigh 0.5; a value of 0 adds 1.0.
        long value = table.getValue(word);
        double weight = value == 0 ? 1.0 : 1.0 / value;
        Double val = (Double) vector.get(word);
        vector.put(word, new Double((val == null ? 0.0 : val.doubleValue()) + weight));
    }

    public void execute() throws ExecutionException {
        FeatureMap queryVector = Factory.newFeatureMap();
        // query must be non-null here, unlike in QuerySentenceSim, which has a fallback.
        String[] words = query.toLowerCase().split("[^\\p{L}\\p{N}]+");
        for (int w = 0; w < words.length; w++) {
            if (!words[w].equals("")) {
                add(queryVector, words[w]);
            }
        }
        AnnotationSet all = document.getAnnotations();
        AnnotationSet tokens = DocumentFrequency.words(all);
        Iterator ite = all.get("Sentence").iterator();
        while (ite.hasNext()) {
            Annotation sentence = (Annotation) ite.next();
            FeatureMap sentVector = Factory.newFeatureMap();
            Iterator iteTok = tokens.getContained(sentence.getStartNode().getOffset(),
                    sentence.getEndNode().getOffset()).iterator();
            while (iteTok.hasNext()) {
                // Token strings are not split as the query is, so a token "U.S." stays one key
                // "u.s." while the query text gives "u" and "s"; each token needs a "string"
                // feature.
                add(sentVector, ((Annotation) iteTok.next()).getFeatures().get("string").toString().toLowerCase());
            }
            // A sentence containing no tokens has an empty vector and gets 0.0.
            sentence.getFeatures().put("query_sent_sim", Cosine.cosine(queryVector, sentVector) + "");
        }
    }
}
