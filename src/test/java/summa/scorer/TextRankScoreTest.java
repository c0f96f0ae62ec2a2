package summa.scorer;

import static org.junit.Assert.*;

import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import summa.GateTestSupport;
import summa.SentenceRanker;

public class TextRankScoreTest {

    @BeforeClass
    public static void start() throws Exception {
        GateTestSupport.init();
    }

    static Integer sentence(AnnotationSet set, long start, long end, String[] terms) throws Exception {
        Integer id = set.add(start, end, "Sentence", Factory.newFeatureMap());
        if (terms != null) {
            FeatureMap vec = Factory.newFeatureMap();
            for (int t = 0; t < terms.length; t++) {
                vec.put(terms[t], "1.0");
            }
            set.add(start, end, "Vector_Norm", vec);
        }
        return id;
    }

    @Test
    public void sentenceMostLikeTheOthersRanksFirst() throws Exception {
        Document doc = Factory.newDocument("Aaaa aa. Bbbb bb. Aaaa bbbb. Nothing.");
        AnnotationSet set = doc.getAnnotations("Analysis");
        Integer s0 = sentence(set, 0, 8, new String[] {"a"});
        Integer s1 = sentence(set, 9, 17, new String[] {"b"});
        Integer s2 = sentence(set, 18, 28, new String[] {"a", "b"});
        Integer s3 = sentence(set, 29, 37, null);
        FeatureMap params = Factory.newFeatureMap();
        params.put("sentAnnSet", "Analysis");
        params.put("fname", "tr");
        ProcessingResource pr = (ProcessingResource) Factory.createResource("summa.scorer.TextRankScore", params);
        pr.setParameterValue("document", doc);
        pr.execute();
        double best = score(set, s2);
        assertTrue(best > score(set, s0));
        assertTrue(best > score(set, s1));
        assertTrue(score(set, s3) > 0.0);
        assertTrue(score(set, s3) < score(set, s0));
        Factory.deleteResource(pr);
        Factory.deleteResource(doc);
    }

    static double score(AnnotationSet set, Integer id) {
        return Double.parseDouble((String) set.get(id).getFeatures().get("tr"));
    }

    @Test
    public void rankerPutsHighestFirstAndUnscoredLast() throws Exception {
        Document doc = Factory.newDocument("one two three four");
        AnnotationSet set = doc.getAnnotations();
        FeatureMap low = Factory.newFeatureMap();
        low.put("score", "0.5");
        FeatureMap high = Factory.newFeatureMap();
        high.put("score", new Double(0.9));
        Integer none = set.add(0L, 3L, "Sentence", Factory.newFeatureMap());
        Integer l = set.add(4L, 7L, "Sentence", low);
        Integer h = set.add(8L, 13L, "Sentence", high);
        List list = new java.util.ArrayList(set.get("Sentence"));
        Collections.sort(list, SentenceRanker.sentScoreComparator());
        assertEquals(h, ((gate.Annotation) list.get(0)).getId());
        assertEquals(l, ((gate.Annotation) list.get(1)).getId());
        assertEquals(none, ((gate.Annotation) list.get(2)).getId());
        Factory.deleteResource(doc);
    }
}
