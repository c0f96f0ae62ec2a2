/*
 * Tests TextRank sentence scoring over term vectors: first on one annotation set, then per Section
 * through mainSECS. It also checks the comparator that orders scored sentences. sentence() lays a
 * Sentence and, when terms are given, a vector annotation over the same span whose features map
 * each term to "1.0". The tests expect a sentence that shares terms with both of its neighbours to
 * score highest. Scores come back as String features, and score() parses them.
 */
package summa.scorer;

import static org.junit.Assert.*;

import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;

import java.io.File;
import java.nio.file.Files;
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
        // Vector type the plain scorer is given by default.
        return sentence(set, start, end, terms, "Vector_Norm");
    }

    static Integer sentence(AnnotationSet set, long start, long end, String[] terms, String vecType) throws Exception {
        Integer id = set.add(start, end, "Sentence", Factory.newFeatureMap());
        if (terms != null) {
            FeatureMap vec = Factory.newFeatureMap();
            for (int t = 0; t < terms.length; t++) {
                // Every weight is the String "1.0", so sentences differ only in which terms
                // overlap.
                vec.put(terms[t], "1.0");
            }
            set.add(start, end, vecType, vec);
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
        // s3 gets no vector annotation.
        Integer s3 = sentence(set, 29, 37, null);
        FeatureMap params = Factory.newFeatureMap();
        params.put("sentAnnSet", "Analysis");
        // fname names the feature the scores are written to, which score() reads back.
        params.put("fname", "tr");
        ProcessingResource pr = (ProcessingResource) Factory.createResource("summa.scorer.TextRankScore", params);
        pr.setParameterValue("document", doc);
        pr.execute();
        double best = score(set, s2);
        assertTrue(best > score(set, s0));
        assertTrue(best > score(set, s1));
        // Even without a vector, s3 must get a score above zero, yet below s0.
        assertTrue(score(set, s3) > 0.0);
        assertTrue(score(set, s3) < score(set, s0));
        Factory.deleteResource(pr);
        Factory.deleteResource(doc);
    }

    static double score(AnnotationSet set, Integer id) {
        return Double.parseDouble((String) set.get(id).getFeatures().get("tr"));
    }

    /** mainSECS scores each Section of the documents of its fixed folder on its own. */
    @Test
    public void sectionsAreScoredApart() throws Exception {
        // mainSECS takes no arguments and reads this fixed folder, so the test must create it.
        File dir = new File("/home/user/temp/SciSUM-2016/devel/gold_scores_features");
        File made = dir;
        // made climbs to the highest folder on the path whose parent already exists, and the
        // finally block deletes everything under it.
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        dir.mkdirs();
        try {
            Document doc = Factory.newDocument("Aaaa aa. Bbbb bb. Aaaa bbbb.\nCccc cc. Dddd dd. Cccc dddd. Eeee.");
            AnnotationSet set = doc.getAnnotations();
            String[][] terms = {{"a"}, {"b"}, {"a", "b"}, {"c"}, {"d"}, {"c", "d"}, {"e"}};
            // Offsets follow the text: "Aaaa aa." is 0 to 8, the newline at 28 divides the two
            // sections, and "Eeee." is 58 to 63.
            long[] starts = {0, 9, 18, 29, 38, 47, 58};
            long[] ends = {8, 17, 28, 37, 46, 57, 63};
            for (int s = 0; s < starts.length; s++) {
                sentence(set, starts[s], ends[s], terms[s], "BabelVec_Norm");
            }
            set.add(0L, 28L, "Section", Factory.newFeatureMap());
            set.add(29L, 63L, "Section", Factory.newFeatureMap());
            // The document is saved as XML and deleted, so mainSECS works from disk; the scores
            // are then reloaded from the same file.
            Files.writeString(new File(dir, "d.xml").toPath(), doc.toXml());
            Factory.deleteResource(doc);
            TextRankScore.mainSECS(new String[0]);
            doc = Factory.newDocument(new File(dir, "d.xml").toURI().toURL(), "UTF-8");
            List sentences = new java.util.ArrayList(doc.getAnnotations().get("Sentence"));
            // Sorted by offset so that scores[s] belongs to the s-th sentence.
            Collections.sort(sentences, new gate.util.OffsetComparator());
            double[] scores = new double[sentences.size()];
            for (int s = 0; s < scores.length; s++) {
                scores[s] = Double.parseDouble((String) ((gate.Annotation) sentences.get(s)).getFeatures().get("tr_enti_sec_score"));
            }
            assertTrue(scores[2] > scores[0] && scores[2] > scores[1]);
            // Within each section, the sentence sharing terms with two others must beat the rest
            // of its own section.
            assertTrue(scores[5] > scores[3] && scores[5] > scores[4] && scores[5] > scores[6]);
            Factory.deleteResource(doc);
        } finally {
            Files.walk(made.toPath()).sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    public void rankerPutsHighestFirstAndUnscoredLast() throws Exception {
        Document doc = Factory.newDocument("one two three four");
        AnnotationSet set = doc.getAnnotations();
        FeatureMap low = Factory.newFeatureMap();
        low.put("score", "0.5");
        FeatureMap high = Factory.newFeatureMap();
        // One score is a String and the other a Double, and the comparator must order both.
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
