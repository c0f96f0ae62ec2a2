/*
 * Checks that the n-gram builder, given hand-made Token and Sentence annotations, writes
 * lowercased 1- to n-gram annotations into the "Ngrams" set. sample() places tokens at fixed
 * offsets so the expected windows can be traced by hand, and strings() gathers the string features
 * of a set for comparison.
 */
package summa.ngrams;

import static org.junit.Assert.*;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import summa.GateTestSupport;

public class ComputeNgramsTest {

    @BeforeClass
    public static void start() throws Exception {
        GateTestSupport.init();
    }

    static void token(AnnotationSet set, long start, long end, String string, String kind) throws Exception {
        FeatureMap fm = Factory.newFeatureMap();
        fm.put("string", string);
        fm.put("kind", kind);
        // Only string and kind are set; kind separates words from punctuation.
        set.add(start, end, "Token", fm);
    }

    /** "Hello, big world. New day." with hand-made tokens and two sentences. */
    public static Document sample() throws Exception {
        Document doc = Factory.newDocument("Hello, big world. New day.");
        AnnotationSet set = doc.getAnnotations();
        token(set, 0, 5, "Hello", "word");
        token(set, 5, 6, ",", "punctuation");
        token(set, 7, 10, "big", "word");
        token(set, 11, 16, "world", "word");
        token(set, 16, 17, ".", "punctuation");
        token(set, 18, 21, "New", "word");
        token(set, 22, 25, "day", "word");
        token(set, 25, 26, ".", "punctuation");
        // The sentences end on their full stops at 17 and 26, leaving the space at 17 to 18
        // outside both.
        set.add(0L, 17L, "Sentence", Factory.newFeatureMap());
        set.add(18L, 26L, "Sentence", Factory.newFeatureMap());
        return doc;
    }

    static Set strings(AnnotationSet set) {
        Set strings = new HashSet();
        Iterator ite = set.iterator();
        while (ite.hasNext()) {
            strings.add(((Annotation) ite.next()).getFeatures().get("string"));
        }
        return strings;
    }

    @Test
    public void windowsStayInsideSentencesAndCountWordsOnly() throws Exception {
        Document doc = sample();
        FeatureMap params = Factory.newFeatureMap();
        // The size is given as a String; 3 asks for 1-, 2- and 3-grams.
        params.put("ngram", "3");
        ProcessingResource pr = (ProcessingResource) Factory.createResource("summa.ngrams.ComputeNgrams", params);
        pr.setParameterValue("document", doc);
        pr.execute();
        AnnotationSet ngrams = doc.getAnnotations("Ngrams");
        assertEquals(Set.of("hello", "big", "world", "new", "day"), strings(ngrams.get("1-gram")));
        // There is no "world new": windows do not cross from the first sentence into the second,
        // and punctuation tokens are skipped.
        assertEquals(Set.of("hello big", "big world", "new day"), strings(ngrams.get("2-gram")));
        assertEquals(Set.of("hello big world"), strings(ngrams.get("3-gram")));
        Annotation tri = ngrams.get("3-gram").iterator().next();
        // The trigram runs from "Hello" to "world", 0 to 16, spanning the skipped comma but
        // stopping before the full stop.
        assertEquals(0L, tri.getStartNode().getOffset().longValue());
        assertEquals(16L, tri.getEndNode().getOffset().longValue());
        Factory.deleteResource(pr);
        Factory.deleteResource(doc);
    }
}
