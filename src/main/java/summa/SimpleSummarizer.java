/*
 * Ranks the document's "Sentence" annotations by a weighted feature sum and marks the best of them
 * as a summary. execute first stores each sentence's score as a String "score" feature. It then
 * sorts the sentences by offset and stably by that score, highest first. Finally it walks the
 * ranked list, adding "Summary" annotations until either a sentence count (sentCompression true)
 * or a word budget is reached. sumFeatures and sumWeigths are parallel lists: the weight at index
 * f applies to the feature named at index f. numSentences is shared with DocumentFrequency and
 * JudgeSummary.
 */
package summa;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.util.InvalidOffsetException;
import gate.util.OffsetComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import summa.resources.frequency.DocumentFrequency;
import summa.scorer.Cosine;

/**
 * Scores each sentence with a weighted sum of its features ("score") and extracts the best ones,
 * up to the compression share, as "Summary" annotations in the set
 * sumSetName + " " + compression.
 */
public class SimpleSummarizer extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;
    protected List sumFeatures;
    protected List sumWeigths;
    protected Integer compression;
    protected Boolean sentCompression;
    protected String sumSetName = "Extract";
    protected Boolean newDocument = Boolean.FALSE;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public List getSumFeatures() { return sumFeatures; }
    public void setSumFeatures(List l) { sumFeatures = l; }

    public List getSumWeigths() { return sumWeigths; }
    public void setSumWeigths(List l) { sumWeigths = l; }

    public Integer getCompression() { return compression; }
    public void setCompression(Integer c) { compression = c; }

    public Boolean getSentCompression() { return sentCompression; }
    public void setSentCompression(Boolean b) { sentCompression = b; }

    public String getSumSetName() { return sumSetName; }
    public void setSumSetName(String s) { sumSetName = s; }

    public Boolean getNewDocument() { return newDocument; }
    public void setNewDocument(Boolean b) { newDocument = b; }

    /**
     * The weighted sum of the features; a missing or non-numeric value counts 0.
     */
    public double score(FeatureMap fm) {
        double score = 0.0;
        // sumWeigths needs at least as many entries as sumFeatures. Each weight is read through
        // its toString, so an Integer 2 and a String "0.5" both work, but the entry must print as
        // a number.
        for (int f = 0; f < sumFeatures.size(); f++) {
            Double val = Cosine.value(fm.get(sumFeatures.get(f)));
            if (val != null) {
                score += new Double(sumWeigths.get(f).toString()).doubleValue() * val.doubleValue();
            }
        }
        return score;
    }

    /**
     * round(percent * numSent / 100), at least one.
     */
    public static int numSentences(double percent, int numSent) {
        // Math.round returns a long, hence the cast. Example: percent 10 over 25 sentences gives
        // round(2.5) = 3; percent 10 over 4 sentences gives round(0.4) = 0, raised to 1. Zero
        // sentences also gives 1, so callers that index the list must bound their loops by its
        // size.
        return Math.max(1, (int) Math.round(percent * numSent / 100));
    }

    public void execute() throws ExecutionException {
        AnnotationSet all = document.getAnnotations();
        ArrayList sentences = new ArrayList(all.get("Sentence"));
        // Sorting by offset first is what lets the stable score sort below keep equal scores in
        // document order.
        Collections.sort(sentences, new OffsetComparator());
        for (int s = 0; s < sentences.size(); s++) {
            FeatureMap fm = ((Annotation) sentences.get(s)).getFeatures();
            // The score is stored as a String, and the comparator below parses it back with new
            // Double.
            fm.put("score", score(fm) + "");
        }
        // stable sort: ties keep document order
        Collections.sort(sentences, new Comparator() {
            public int compare(Object o1, Object o2) {
                Double s1 = new Double(((Annotation) o1).getFeatures().get("score").toString());
                Double s2 = new Double(((Annotation) o2).getFeatures().get("score").toString());
                return s2.compareTo(s1);
            }
        });
        AnnotationSet words = DocumentFrequency.words(all);
        AnnotationSet summary = document.getAnnotations(sumSetName + " " + compression);
        // Summary annotations from an earlier run with the same set name and compression are
        // cleared here, so rerunning does not add a second copy of each span.
        summary.removeAll(summary.get("Summary"));
        int numSent = numSentences(compression.doubleValue(), sentences.size());
        // The budget is in word tokens. For example, compression 20 over 150 words gives 30.0.
        double budget = compression.doubleValue() * words.size() / 100;
        int taken = 0;
        for (int s = 0; s < sentences.size(); s++) {
            // The test runs before a sentence is added, so in word mode the sentence that crosses
            // the budget is still taken. With a budget of 30 and ranked sentences of 20 and 15
            // words, both are kept, for 35 words. In sentence mode exactly numSent sentences are
            // taken, or all of them if there are fewer.
            if (sentCompression.booleanValue() ? s >= numSent : taken >= budget) {
                break;
            }
            Annotation sentence = (Annotation) sentences.get(s);
            Long start = sentence.getStartNode().getOffset();
            Long end = sentence.getEndNode().getOffset();
            // Only word tokens lying wholly inside the sentence span count towards the budget.
            taken += words.getContained(start, end).size();
            try {
                summary.add(start, end, "Summary", Factory.newFeatureMap());
            } catch (InvalidOffsetException ioe) {
                throw new ExecutionException(ioe);
            }
        }
    }
}
