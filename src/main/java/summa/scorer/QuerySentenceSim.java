/*
 * Scores each sentence against a free-text query. The FrequencyTable is loaded in init from
 * tableName, so init must run before execute. execute builds one query vector, summing an idf
 * weight per word occurrence. It then compares that vector by cosine with each sentence's vector,
 * found through DocumentSentenceSim.sentenceVector.
 */
package summa.scorer;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;

import java.io.Serializable;
import java.util.Iterator;

import summa.resources.frequency.DocumentFrequency;
import summa.resources.frequency.FrequencyTable;

/**
 * Each sentence gets "query_sent_sim", the cosine of its "sentence_vector" with the query's
 * vector: its lowercased words weighted count * idf (1.0 for a word the table lacks). With no
 * query given, the document feature "query" is used.
 */
public class QuerySentenceSim extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;
    protected String tableName;
    protected String query;
    protected FrequencyTable table;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public String getTableName() { return tableName; }
    public void setTableName(String t) { tableName = t; }

    public String getQuery() { return query; }
    public void setQuery(String q) { query = q; }

    public Resource init() {
        // tableName must be set before init; changing it afterwards has no effect until init runs
        // again.
        table = new FrequencyTable(tableName);
        table.inicTable();
        return this;
    }

    public void execute() throws ExecutionException {
        String text = query;
        // A query of only whitespace counts as none, so the document feature is tried.
        if (text == null || text.trim().equals("")) {
            Object docQuery = document.getFeatures().get("query");
            text = docQuery == null ? "" : docQuery.toString();
        }
        FeatureMap vector = Factory.newFeatureMap();
        // Runs of non-letters and non-digits split the text, so "Oil-price rise" gives "oil",
        // "price" and "rise"; a leading separator yields an empty first element.
        String[] words = text.toLowerCase().split("[^\\p{L}\\p{N}]+");
        for (int w = 0; w < words.length; w++) {
            if (words[w].equals("")) {
                continue;
            }
            // Repeated words accumulate, so "oil oil" weighs 2 × idf(oil).
            Double val = (Double) vector.get(words[w]);
            vector.put(words[w], new Double((val == null ? 0.0 : val.doubleValue())
                    + DocumentFrequency.idf(table, words[w])));
        }
        AnnotationSet all = document.getAnnotations();
        Iterator ite = all.get("Sentence").iterator();
        while (ite.hasNext()) {
            Annotation sentence = (Annotation) ite.next();
            FeatureMap sentVector = DocumentSentenceSim.sentenceVector(all, sentence);
            // An empty query gives an empty vector of norm 0, so every sentence gets 0.0.
            sentence.getFeatures().put("query_sent_sim", Cosine.cosine(sentVector, vector) + "");
        }
    }
}
