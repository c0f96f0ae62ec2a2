/*
 * For each sentence, or the whole content when there are none, collects the word tokens inside the
 * span, sorts them by offset and slides windows of length 1 to ngram over them. Each window is
 * annotated from its first token's start to its last token's end. N-grams never cross a sentence
 * boundary, because each span is processed on its own. ngram must be set before execute; with
 * ngram 0 or less, nothing is added.
 */
package summa.ngrams;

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
import java.util.Iterator;

import summa.resources.frequency.DocumentFrequency;

/**
 * Annotates the n-grams of word tokens, 1 to ngram, inside each sentence (the whole document when
 * there is none). Annotations "1-gram", "2-gram"... go to the set "Ngrams", with feature
 * "string" holding the lowercased words joined by single spaces.
 */
public class ComputeNgrams extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;
    protected Integer ngram;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public Integer getNgram() { return ngram; }
    public void setNgram(Integer n) { ngram = n; }

    public void execute() throws ExecutionException {
        AnnotationSet all = document.getAnnotations();
        AnnotationSet ngrams = document.getAnnotations("Ngrams");
        AnnotationSet words = DocumentFrequency.words(all);
        ArrayList spans = new ArrayList(all.get("Sentence"));
        // With no Sentence annotations the whole content, from offset 0 to its size, is treated as
        // one span.
        if (spans.isEmpty()) {
            addNgrams(ngrams, words, 0L, document.getContent().size());
            return;
        }
        Iterator ite = spans.iterator();
        while (ite.hasNext()) {
            Annotation sentence = (Annotation) ite.next();
            addNgrams(ngrams, words, sentence.getStartNode().getOffset(), sentence.getEndNode().getOffset());
        }
    }

    protected void addNgrams(AnnotationSet ngrams, AnnotationSet words, Long start, Long end)
            throws ExecutionException {
        // getContained keeps only tokens lying wholly inside the span. The copy into a list allows
        // sorting and indexing.
        ArrayList tokens = new ArrayList(words.getContained(start, end));
        Collections.sort(tokens, new OffsetComparator());
        for (int k = 1; k <= ngram.intValue(); k++) {
            // A span of T tokens yields T-k+1 k-grams, and none when T < k. For example, 4 tokens
            // with ngram 2 give 4 unigrams and 3 bigrams.
            for (int i = 0; i + k <= tokens.size(); i++) {
                StringBuffer gram = new StringBuffer();
                for (int t = i; t < i + k; t++) {
                    Annotation token = (Annotation) tokens.get(t);
                    if (t > i) {
                        gram.append(" ");
                    }
                    // Every word token must carry a "string" feature. The lowercasing makes "The
                    // cat" and "the cat" the same n-gram string.
                    gram.append(token.getFeatures().get("string").toString().toLowerCase());
                }
                FeatureMap fm = Factory.newFeatureMap();
                fm.put("string", gram.toString());
                try {
                    // The type is built from k, as in "3-gram". Because the span runs from the
                    // first token's start to the last token's end, it also covers the text between
                    // the tokens.
                    ngrams.add(((Annotation) tokens.get(i)).getStartNode().getOffset(),
                            ((Annotation) tokens.get(i + k - 1)).getEndNode().getOffset(), k + "-gram", fm);
                } catch (InvalidOffsetException ioe) {
                    throw new ExecutionException(ioe);
                }
            }
        }
    }
}
