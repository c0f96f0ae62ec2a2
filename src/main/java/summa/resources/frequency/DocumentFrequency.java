/*
 * Builds TF-IDF vectors from word tokens, using an IDF table loaded once in init. execute stores
 * the whole document's vector as a feature, then visits the sentences in offset order. For each
 * sentence it adds a "sentence_vector" annotation whose features are that sentence's word weights
 * as Strings. On reaching the last lead sentence, it stores the vector of the span from the first
 * sentence's start to that sentence's end. The static words and idf helpers are also called from
 * SimpleSummarizer and ComputeNgrams. sourceTable must be set before init.
 */
package summa.resources.frequency;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.util.Files;
import gate.util.InvalidOffsetException;
import gate.util.OffsetComparator;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import summa.SimpleSummarizer;

/**
 * Term vectors weighted by TF-IDF: the document's ("doc_vector"), its lead's ("lead_vector")
 * and one "sentence_vector" annotation over each sentence. A word weighs its count in the span
 * times its IDF from the table, or 1.0 where the table lacks it.
 */
public class DocumentFrequency extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;
    protected URL sourceTable;
    protected Double leadPercent;
    protected FrequencyTable table;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public URL getSourceTable() { return sourceTable; }
    public void setSourceTable(URL u) { sourceTable = u; }

    public Double getLeadPercent() { return leadPercent; }
    public void setLeadPercent(Double p) { leadPercent = p; }

    public Resource init() throws ResourceInstantiationException {
        if (sourceTable == null) {
            throw new ResourceInstantiationException("No sourceTable given");
        }
        // The table is built and initialised once here; every later vector call reads this same
        // instance.
        table = new FrequencyTable(Files.fileFromURL(sourceTable).getAbsolutePath());
        table.inicTable();
        return this;
    }

    /**
     * The weighted vector of the word tokens of a span.
     */
    public FeatureMap vector(AnnotationSet words) {
        FeatureMap counts = Factory.newFeatureMap();
        Iterator ite = words.iterator();
        while (ite.hasNext()) {
            Annotation token = (Annotation) ite.next();
            // Words are lowercased, so "The" and "the" count as one term, and the IDF lookup uses
            // the lowercased form as well.
            String word = token.getFeatures().get("string").toString().toLowerCase();
            Integer count = (Integer) counts.get(word);
            counts.put(word, new Integer(count == null ? 1 : count.intValue() + 1));
        }
        FeatureMap vector = Factory.newFeatureMap();
        ite = counts.keySet().iterator();
        while (ite.hasNext()) {
            String word = (String) ite.next();
            // Example: a word seen 3 times with IDF 2.5 weighs 7.5, and an unlisted word seen 3
            // times weighs 3.0. These values are Doubles, whereas sentence_vector features are
            // Strings.
            vector.put(word, new Double(((Integer) counts.get(word)).intValue() * idf(table, word)));
        }
        return vector;
    }

    /**
     * The word's IDF from the table, or 1.0 where the table lacks it.
     */
    public static double idf(FrequencyTable table, String word) {
        double idf = table.getIDF(word).doubleValue();
        // Any other value, 0 included, is returned unchanged.
        return idf == -1 ? 1.0 : idf;
    }

    /**
     * The word tokens ("Token" of kind "word") of the set.
     */
    public static AnnotationSet words(AnnotationSet tokens) {
        FeatureMap constraint = Factory.newFeatureMap();
        constraint.put("kind", "word");
        // The argument must hold Token annotations. The constraint keeps only those whose "kind"
        // feature is "word" and drops every other kind.
        return tokens.get("Token", constraint);
    }

    public void execute() throws ExecutionException {
        AnnotationSet all = document.getAnnotations();
        AnnotationSet tokens = words(all.get("Token"));
        // A document with no word tokens gets no doc_vector feature, not an empty one.
        if (!tokens.isEmpty()) {
            document.getFeatures().put("doc_vector", vector(tokens));
        }
        ArrayList sentences = new ArrayList(all.get("Sentence"));
        Collections.sort(sentences, new OffsetComparator());
        // Example: leadPercent 10 with 25 sentences gives a lead of 3, so lead_vector covers
        // sentences 1 to 3. With no sentences the loop below never runs, and no lead_vector is
        // set.
        int lead = SimpleSummarizer.numSentences(leadPercent.doubleValue(), sentences.size());
        for (int s = 0; s < sentences.size(); s++) {
            Annotation sentence = (Annotation) sentences.get(s);
            FeatureMap sentVector = vector(tokens.getContained(sentence.getStartNode().getOffset(),
                    sentence.getEndNode().getOffset()));
            FeatureMap features = Factory.newFeatureMap();
            Iterator ite = sentVector.keySet().iterator();
            while (ite.hasNext()) {
                Object word = ite.next();
                // Each weight is stored through its toString, for example "7.5".
                features.put(word, sentVector.get(word).toString());
            }
            try {
                all.add(sentence.getStartNode().getOffset(), sentence.getEndNode().getOffset(),
                        "sentence_vector", features);
            } catch (InvalidOffsetException ioe) {
                throw new ExecutionException(ioe);
            }
            // This fires once, at index lead-1, whenever lead does not exceed the number of
            // sentences. That holds for any leadPercent up to 100.
            if (s == lead - 1) {
                // The lead span is measured from the first sentence's start, so word tokens lying
                // between sentences inside that range are counted as well.
                Long start = ((Annotation) sentences.get(0)).getStartNode().getOffset();
                document.getFeatures().put("lead_vector",
                        vector(tokens.getContained(start, sentence.getEndNode().getOffset())));
            }
        }
    }
}
