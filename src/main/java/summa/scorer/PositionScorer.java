package summa.scorer;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.util.OffsetComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Scores each sentence by its position: "position_score" = 1 - i/N in the document and
 * "paragraph_score" = 1 - j/M in its paragraph (the "paragraph" markups; with none, the document
 * is one paragraph). The first sentence gets 1.0.
 */
public class PositionScorer extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public void execute() throws ExecutionException {
        ArrayList sentences = new ArrayList(document.getAnnotations().get("Sentence"));
        Collections.sort(sentences, new OffsetComparator());
        AnnotationSet paragraphs = document.getAnnotations("Original markups").get("paragraph");
        // sentences of each paragraph in document order, keyed by the paragraph's id (-1: none)
        Hashtable byParagraph = new Hashtable();
        int numSent = sentences.size();
        for (int i = 0; i < numSent; i++) {
            Annotation sentence = (Annotation) sentences.get(i);
            Long start = sentence.getStartNode().getOffset();
            sentence.getFeatures().put("position_score", (1.0 - (double) i / numSent) + "");
            // the paragraph holding the sentence's first character
            AnnotationSet holding = paragraphs.getCovering("paragraph", start, start + 1);
            Integer key = holding.isEmpty() ? new Integer(-1) : holding.iterator().next().getId();
            if (!byParagraph.containsKey(key)) {
                byParagraph.put(key, new ArrayList());
            }
            ((ArrayList) byParagraph.get(key)).add(sentence);
        }
        Iterator ite = byParagraph.values().iterator();
        while (ite.hasNext()) {
            ArrayList inParagraph = (ArrayList) ite.next();
            for (int j = 0; j < inParagraph.size(); j++) {
                FeatureMap fm = ((Annotation) inParagraph.get(j)).getFeatures();
                fm.put("paragraph_score", (1.0 - (double) j / inParagraph.size()) + "");
            }
        }
    }
}
