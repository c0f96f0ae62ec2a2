/*
 * Builds a judge's reference summary from per-sentence judge scores carried as features on the
 * source "Sentence" markups. The sentences are sorted by offset and then stably by the judge's
 * score, highest first. The first numSentences(compression, N) of them are copied as "Summary"
 * spans into a set named for the judge and compression. Each judge and compression pair therefore
 * gets its own set, so several judges can be stored side by side on one document.
 */
package summa.jhu;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.util.InvalidOffsetException;
import gate.util.OffsetComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import summa.SimpleSummarizer;
import summa.scorer.Cosine;

/**
 * A judge's reference summary: the best round(compression * N / 100) sentences (at least one) of
 * the "Sentence" markups by the feature named after the judge (ties in document order, a missing
 * score counts 0), as "Summary" annotations in the set "Reference <judge> <compression>".
 */
public class JudgeSummary extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;
    protected String judge;
    protected Integer compression;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public String getJudge() { return judge; }
    public void setJudge(String j) { judge = j; }

    public Integer getCompression() { return compression; }
    public void setCompression(Integer c) { compression = c; }

    double score(Object sentence) {
        Double val = Cosine.value(((Annotation) sentence).getFeatures().get(judge));
        return val == null ? 0.0 : val.doubleValue();
    }

    public void execute() throws ExecutionException {
        ArrayList sentences = new ArrayList(document.getAnnotations("Original markups").get("Sentence"));
        // The offset sort must come first, so that the stable score sort below leaves ties in
        // document order.
        Collections.sort(sentences, new OffsetComparator());
        // stable sort: ties keep document order
        Collections.sort(sentences, new Comparator() {
            public int compare(Object o1, Object o2) {
                // The arguments are swapped to sort in descending order. Double.compare also gives
                // a consistent order where plain subtraction could not.
                return Double.compare(score(o2), score(o1));
            }
        });
        // Example: compression 10 over 32 sentences gives round(3.2) = 3 sentences.
        int numSent = SimpleSummarizer.numSentences(compression.doubleValue(), sentences.size());
        AnnotationSet summary = document.getAnnotations("Reference " + judge + " " + compression);
        // The second bound matters when there are no sentences: numSentences still returns 1, and
        // the loop then adds nothing.
        for (int s = 0; s < numSent && s < sentences.size(); s++) {
            Annotation sentence = (Annotation) sentences.get(s);
            try {
                summary.add(sentence.getStartNode().getOffset(), sentence.getEndNode().getOffset(),
                        "Summary", Factory.newFeatureMap());
            } catch (InvalidOffsetException ioe) {
                throw new ExecutionException(ioe);
            }
        }
    }
}
