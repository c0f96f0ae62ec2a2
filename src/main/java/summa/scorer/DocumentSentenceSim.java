/*
 * For every "Sentence" annotation, takes the sentence's vector from a covered "sentence_vector"
 * annotation and compares it by Cosine.cosine with two vectors stored as document features. The
 * results are written back as String features. sentenceVector and similarity are static so other
 * scorers can reuse them; QuerySentenceSim calls sentenceVector.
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

/**
 * Each sentence gets "doc_sent_sim", the cosine of its "sentence_vector" with the document's
 * "doc_vector", and "lead_sent_sim", the same with "lead_vector"; 0.0 where a vector is missing.
 */
public class DocumentSentenceSim extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    /**
     * The features of the sentence_vector annotation over the sentence, or an empty map.
     */
    public static FeatureMap sentenceVector(AnnotationSet all, Annotation sentence) {
        // getContained keeps vector annotations lying within the sentence span; if several do,
        // whichever the iterator yields first is used.
        AnnotationSet vectors = all.get("sentence_vector").getContained(
                sentence.getStartNode().getOffset(), sentence.getEndNode().getOffset());
        if (vectors.isEmpty()) {
            // An empty map has norm 0, so Cosine.cosine returns 0.0 for a sentence with no vector.
            return Factory.newFeatureMap();
        }
        return vectors.iterator().next().getFeatures();
    }

    public static double similarity(FeatureMap vector, Object other) {
        if (other == null) {
            return 0.0;
        }
        // The document feature is cast, so it must hold a FeatureMap when present.
        return Cosine.cosine(vector, (FeatureMap) other);
    }

    public void execute() throws ExecutionException {
        AnnotationSet all = document.getAnnotations();
        FeatureMap docfm = document.getFeatures();
        Iterator ite = all.get("Sentence").iterator();
        while (ite.hasNext()) {
            Annotation sentence = (Annotation) ite.next();
            FeatureMap vector = sentenceVector(all, sentence);
            // Stored as a String, so readers parse it back, as Cosine.value does.
            sentence.getFeatures().put("doc_sent_sim", similarity(vector, docfm.get("doc_vector")) + "");
            sentence.getFeatures().put("lead_sent_sim", similarity(vector, docfm.get("lead_vector")) + "");
        }
    }
}
