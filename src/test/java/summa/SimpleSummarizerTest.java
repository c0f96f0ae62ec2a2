/*
 * Checks the SimpleSummarizer resource on a hand-built document whose Token and Sentence
 * annotations are added directly, so every score and choice can be traced by hand. sample builds
 * that document, and summary runs the summarizer on it with fixed features and weights, then
 * returns the start offsets of the Summary annotations it wrote, sorted by offset. Each test calls
 * summary several times on one document, because each compression value writes to its own
 * annotation set.
 */
package summa;

import static org.junit.Assert.*;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import gate.util.OffsetComparator;

public class SimpleSummarizerTest {

    @BeforeClass
    public static void start() throws Exception {
        GateTestSupport.init();
    }

    /** Four sentences of 1, 1, 6 and 2 words; feature "f" = 0.1, 0.9, 0.5, 0.9. */
    static Document sample() throws Exception {
        String text = "Aa. Bb. Cc dd ee ff gg hh. Ii jj.";
        Document doc = Factory.newDocument(text);
        AnnotationSet set = doc.getAnnotations();
        String[] words = text.replace(".", "").split(" ");
        int from = 0;
        for (int w = 0; w < words.length; w++) {
            int start = text.indexOf(words[w], from);
            FeatureMap fm = Factory.newFeatureMap();
            fm.put("string", words[w]);
            fm.put("kind", "word");
            // Every word here has two letters, so each Token covers the two characters from the
            // position indexOf found.
            set.add((long) start, (long) start + 2, "Token", fm);
            // Searching on from the end of the previous token keeps each match after the last one.
            from = start + 2;
        }
        // Each span covers a sentence with its full stop, giving the start offsets 0, 4, 8 and 27
        // that the tests compare.
        long[][] spans = {{0, 3}, {4, 7}, {8, 26}, {27, 33}};
        String[] f = {"0.1", "0.9", "0.5", "0.9"};
        for (int s = 0; s < spans.length; s++) {
            FeatureMap fm = Factory.newFeatureMap();
            fm.put("f", f[s]);
            fm.put("g", "not a number");
            set.add(spans[s][0], spans[s][1], "Sentence", fm);
        }
        return doc;
    }

    static ArrayList summary(Document doc, Object compression, String sent) throws Exception {
        FeatureMap params = Factory.newFeatureMap();
        // The sample never gives g a numeric value and never sets a missing feature, and the
        // weights mix a Double with Strings.
        params.put("sumFeatures", new ArrayList(Arrays.asList("f", "g", "missing")));
        params.put("sumWeigths", new ArrayList(Arrays.asList(new Double(2), "1", "1")));
        params.put("compression", compression);
        params.put("sentCompression", sent);
        params.put("sumSetName", "Simple 1");
        ProcessingResource pr = (ProcessingResource) Factory.createResource("summa.SimpleSummarizer", params);
        pr.setParameterValue("document", doc);
        pr.execute();
        Factory.deleteResource(pr);
        ArrayList starts = new ArrayList();
        // The result set is named from sumSetName and the compression as given, so "25" and 25
        // name the same set.
        ArrayList list = new ArrayList(doc.getAnnotations("Simple 1 " + compression).get("Summary"));
        Collections.sort(list, new OffsetComparator());
        for (int a = 0; a < list.size(); a++) {
            starts.add(((Annotation) list.get(a)).getStartNode().getOffset());
        }
        return starts;
    }

    @Test
    public void sentenceShareTakesBestWithTiesInDocumentOrder() throws Exception {
        Document doc = sample();
        // round(25 * 4 / 100) = 1: the first of the two best
        assertEquals(Arrays.asList(4L), summary(doc, "25", "true"));
        // 2 * 0.9, the other features count 0
        assertEquals("1.8", doc.getAnnotations().get("Sentence", 4L, 5L).iterator().next().getFeatures().get("score"));
        // 1 % of 4 sentences still gives one
        assertEquals(Arrays.asList(4L), summary(doc, 1, "true"));
        // 75 % of 4 is 3 sentences: the two scored 1.8 and the one scored 2 * 0.5 = 1.0, at 4, 27
        // and 8, come back sorted by offset.
        assertEquals(Arrays.asList(4L, 8L, 27L), summary(doc, 75, "true"));
        Factory.deleteResource(doc);
    }

    @Test
    public void tokenShareKeepsTheSentenceThatCrosses() throws Exception {
        Document doc = sample();
        // 10 words: 30 % is 3 words; 1 + 2 words reach it
        assertEquals(Arrays.asList(4L, 27L), summary(doc, 30, "false"));
        // 40 % is 4 words: the 6-word sentence crosses and is kept
        assertEquals(Arrays.asList(4L, 8L, 27L), summary(doc, 40, "false"));
        Factory.deleteResource(doc);
    }
}
