/*
 * Exercises the frequency and utility components on small hand-built documents and temporary score
 * files. words builds a five-token, two-sentence document shared by several tests; run creates a
 * processing resource from name/value pairs, binds the document and executes it; token reads back
 * the features of the token at an offset after a resource has written them. The statistical tests
 * feed SDiffTest, TestABS and TestIR files whose score differences are chosen to fall below,
 * between or above the cutoffs.
 */
package summa.utils;

import static org.junit.Assert.*;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import summa.GateTestSupport;
import summa.resources.frequency.FrequencyTable;

public class ToolsTest {

    @BeforeClass
    public static void start() throws Exception {
        GateTestSupport.init();
    }

    /** "a b a. c a." with word tokens and two sentences. */
    static Document words() throws Exception {
        Document doc = Factory.newDocument("a b a. c a.");
        AnnotationSet set = doc.getAnnotations();
        // Start offsets of "a", "b", "a", "c", "a"; each token is one character, and the two
        // sentences below cover 0 to 6 and 7 to 11, full stops included.
        long[] starts = {0, 2, 4, 7, 9};
        String[] strings = {"a", "b", "a", "c", "a"};
        for (int t = 0; t < starts.length; t++) {
            FeatureMap fm = Factory.newFeatureMap();
            fm.put("string", strings[t]);
            set.add(starts[t], starts[t] + 1, "Token", fm);
        }
        set.add(0L, 6L, "Sentence", Factory.newFeatureMap());
        set.add(7L, 11L, "Sentence", Factory.newFeatureMap());
        return doc;
    }

    static ProcessingResource run(String type, Document doc, String... params) throws Exception {
        FeatureMap fm = Factory.newFeatureMap();
        // Parameters come as name, value pairs; an odd count fails on the missing value.
        for (int p = 0; p < params.length; p += 2) {
            fm.put(params[p], params[p + 1]);
        }
        ProcessingResource pr = (ProcessingResource) Factory.createResource(type, fm);
        // The document is set after creation and the resource is executed directly, with no
        // controller around it.
        pr.setParameterValue("document", doc);
        pr.execute();
        return pr;
    }

    static FeatureMap token(Document doc, long start) {
        // Tokens are one character long and never adjacent, so the span start to start+1 holds
        // only the token there; next() throws when no token starts at that offset.
        return doc.getAnnotations().get("Token", start, start + 1).iterator().next().getFeatures();
    }

    @Test
    public void endoStatsTreatSentencesAsDocuments() throws Exception {
        Document doc = words();
        run("summa.resources.frequency.EndoStatsPR", doc, "annSetName", "", "tokenAnn", "Token",
            "sentenceAnn", "Sentence", "tokenFeature", "string", "tokenCount", "tc", "tokenIDF", "idf",
            "tokenSent", "ts", "ratioIDF", "ratio", "docStat", "ds", "sentStat", "ss");
        // With the two sentences taken as the documents, "a" is in both, so ts is 2, the ratio 2/2
        // and the idf ln(2/2) = 0.
        FeatureMap a = token(doc, 0);
        assertEquals("2", a.get("ts"));
        assertEquals("1.0", a.get("ratio"));
        assertEquals("0.0", a.get("idf"));
        // "b" is in one sentence of two, so its idf is ln(2/1), and occurring once it gets that
        // same value for the document and sentence statistics.
        FeatureMap b = token(doc, 2);
        assertEquals("1", b.get("tc"));
        // Values are stored as strings, so the expected text is Double.toString of the same
        // logarithm.
        assertEquals(Math.log(2) + "", b.get("idf"));
        assertEquals(Math.log(2) + "", b.get("ds"));
        assertEquals(Math.log(2) + "", b.get("ss"));
        // tc counts every occurrence in the document, so the third "a" shows 3.
        assertEquals("3", token(doc, 9).get("tc"));
        Factory.deleteResource(doc);
    }

    @Test
    public void filterZeroesValuesStrictlyUnderThresholdAndMissingOnes() throws Exception {
        Document doc = words();
        token(doc, 0).put("stat", "0.49");
        token(doc, 2).put("stat", "0.5");
        token(doc, 4).put("stat", "0.7");
        FeatureMap fm = Factory.newFeatureMap();
        fm.put("threshold", "0.5");
        run("summa.resources.frequency.FilterTermFrequency", doc, "annSetName", "", "statFeature", "stat",
            "threshold", "0.5", "wordAnn", "Token");
        // 0.49 is under the 0.5 threshold and becomes "0.0"; 0.5 equals it and stays.
        assertEquals("0.0", token(doc, 0).get("stat"));
        assertEquals("0.5", token(doc, 2).get("stat"));
        assertEquals("0.7", token(doc, 4).get("stat"));
        // Token "c" had no stat feature and still ends up with "0.0".
        assertEquals("0.0", token(doc, 7).get("stat"));
        Factory.deleteResource(doc);
    }

    @Test
    public void mentionTypeAndQueryAnnotation() throws Exception {
        Document doc = words();
        AnnotationSet set = doc.getAnnotations();
        Integer m1 = set.add(0L, 3L, "Mention", Factory.newFeatureMap());
        Integer m2 = set.add(7L, 8L, "Mention", Factory.newFeatureMap());
        set.add(2L, 5L, "Drug", Factory.newFeatureMap());
        set.add(7L, 8L, "Other", Factory.newFeatureMap());
        FeatureMap fm = Factory.newFeatureMap();
        fm.put("types", new ArrayList(Arrays.asList("Drug", "Disease")));
        ProcessingResource pr = (ProcessingResource) Factory.createResource("summa.utils.AddMentionType", fm);
        pr.setParameterValue("document", doc);
        pr.execute();
        // m1 (0 to 3) overlaps the Drug at 2 to 5 and gets "Drug"; m2 is covered only by "Other",
        // which is not in the list, so it gets no type.
        assertEquals("Drug", set.get(m1).getFeatures().get("type"));
        assertNull(set.get(m2).getFeatures().get("type"));
        run("summa.utils.AnnotateQuery", doc, "annSet", "Q", "queryAnn", "Query");
        // AnnotateQuery adds one Query to set Q spanning the whole document, 0 to its length of
        // 11.
        Annotation query = doc.getAnnotations("Q").get("Query").iterator().next();
        assertEquals(0L, query.getStartNode().getOffset().longValue());
        assertEquals(11L, query.getEndNode().getOffset().longValue());
        Factory.deleteResource(doc);
    }

    @Test
    public void triplesPairSubjectsAndObjectsWithTheirPredicates() throws Exception {
        Document doc = Factory.newDocument("The cat chased the mouse.");
        FeatureMap fm = Factory.newFeatureMap();
        // Event ids tie relations to words: lsubj(e2,e1) links chase to cat and lobj(e2,e3) links
        // chase to mouse, printed in the order the relations appear.
        fm.put("qlf", new ArrayList(Arrays.asList("cat(e1)", "chase(e2)", "mouse(e3)", "lsubj(e2,e1)", "lobj(e2,e3)")));
        doc.getAnnotations().add(0L, 25L, "semantics", fm);
        String out = GateTestSupport.printed(() -> { TrippleExtractor.TuppleExtractor(doc); return null; });
        assertEquals("chase lsubj cat\nchase lobj mouse\n", out);
        // With the semantics annotation gone, the extractor prints a message instead of triples.
        doc.getAnnotations().clear();
        out = GateTestSupport.printed(() -> { TrippleExtractor.TuppleExtractor(doc); return null; });
        assertEquals("No Semantics found!\n", out);
        Factory.deleteResource(doc);
    }

    static File scores(String... lines) throws Exception {
        File file = File.createTempFile("scores", ".txt");
        // Lines are joined with newlines and one more is added, so the last line is complete; with
        // no lines the file holds just a newline.
        Files.writeString(file.toPath(), String.join("\n", lines) + "\n");
        return file;
    }

    @Test
    public void tTestBranches() throws Exception {
        // differences 1,1,0,0: t = 1.732 under the df 3 cutoff
        String none = StatisticalTest.SDiffTest(scores("q1 1 0", "q2 1 0", "q3 0 0", "q4 0 0").getPath());
        assertTrue(none.contains("95% Cutoff value is 3.182446"));
        assertTrue(none.endsWith("Results are not significantly different\n"));
        // differences 1,1,1,0.5,0.75: t = 7.48, over 4.6041 (df 4)
        String at99 = StatisticalTest.SDiffTest(scores("q1 1 0", "q2 1 0", "q3 1 0", "q4 0.5 0", "q5 0.75 0").getPath());
        assertTrue(at99.endsWith("significantly different at confidence of 99%\n"));
        // four differences of 1 among 11: t = 2.39, between 2.228139 and 3.16927 (df 10)
        String at95 = StatisticalTest.SDiffTest(scores("a 1 0", "b 1 0", "c 1 0", "d 0 0", "e 0 0", "f 0 0",
            "g 1 0", "h 0 0", "i 0 0", "j 0 0", "k 0 0").getPath());
        assertTrue(at95.endsWith("significantly different at confidence of 95%\n"));
        // three among 11: t = 1.94, under the two-sided cutoff as t may take either sign
        String two = StatisticalTest.SDiffTest(scores("a 1 0", "b 1 0", "c 1 0", "d 0 0", "e 0 0", "f 0 0",
            "g 0 0", "h 0 0", "i 0 0", "j 0 0", "k 0 0").getPath());
        assertTrue(two.endsWith("Results are not significantly different\n"));
        // A file that does not exist and a line with only two fields both give an empty string,
        // not an exception.
        assertEquals("", StatisticalTest.SDiffTest(new File(scores().getParent(), "missing-scores").getPath()));
        assertEquals("", StatisticalTest.SDiffTest(scores("q1 1").getPath()));
    }

    @Test
    public void dfTableEdges() throws Exception {
        String[] lines = new String[32];
        for (int q = 0; q < 32; q++) {
            lines[q] = "q" + q + " " + (q % 2) + " 0";
        }
        // Alternating 0 and 1 differences: 32 questions give df 31, which takes the large-sample
        // cutoff 1.959964, while 31 questions give df 30 and its own 2.042272.
        String df31 = StatisticalTest.SDiffTest(scores(lines).getPath());
        assertTrue(df31.contains("95% Cutoff value is 1.959964"));
        String df30 = StatisticalTest.SDiffTest(scores(Arrays.copyOf(lines, 31)).getPath());
        assertTrue(df30.contains("95% Cutoff value is 2.042272"));
        // integer scores through TestABS: a question won by system 2 is marked "+"
        String out = GateTestSupport.printed(() -> { StatisticalTest.TestABS(scores("q1 0 1", "q2 0 1", "q3 0 0").getPath()); return null; });
        assertTrue(out.contains("+q1\n"));
        assertTrue(out.contains("99% Cutoff value is 9.92484"));
    }

    @Test
    public void irTestCountsAnswersWithinTheRank() throws Exception {
        File root = Files.createTempDirectory("ir").toFile();
        File[] systems = {new File(root, "s1"), new File(root, "s2")};
        for (int s = 0; s < 2; s++) {
            systems[s].mkdir();
            for (int q = 0; q < 4; q++) {
                // Each answer file has a first line marked N; the second is marked R for every
                // question of system 1 but only for Q0 of system 2.
                String hit = (s == 0 || q == 0) ? "x\tR\tM" : "x\tN\tM";
                Files.writeString(new File(systems[s], "results.Q" + q).toPath(), "y\tN\tM\n" + hit + "\n");
            }
        }
        // The first argument is the rank limit: with 2 the second line counts, giving 4 and 1
        // answered questions, printed as doubles.
        String out = GateTestSupport.printed(() -> { StatisticalTest.TestIR(new String[] {"2", systems[0].getPath(), systems[1].getPath()}); return null; });
        assertTrue(out.contains("System 1 answered 4.0 questions"));
        assertTrue(out.contains("System 2 answered 1.0 questions"));
        // With rank 1 only the first line, marked N, is looked at, so no question is answered.
        String rank1 = GateTestSupport.printed(() -> { StatisticalTest.TestIR(new String[] {"1", systems[0].getPath(), systems[1].getPath()}); return null; });
        assertTrue(rank1.contains("System 1 answered 0.0 questions"));
    }

    @Test
    public void frequencyTableAndStopWords() throws Exception {
        // The doubled tab still yields 2.0 for "cat", and the line with no tab causes no error.
        File file = scores("the\t0.5", "cat\t\t2.0", "bad line here", "one\ttwo\tthree");
        FrequencyTable table = new FrequencyTable(file.getPath());
        table.inicTable();
        assertEquals(0.5, table.getIDF("the"), 1e-9);
        assertEquals(2.0, table.getIDF("cat"), 1e-9);
        // "one", whose second field is not a number, gives -1.0.
        assertEquals(-1.0, table.getIDF("one"), 1e-9);
        StopWords stop = new StopWords(scores("the", "a").getPath());
        assertTrue(stop.hasKey("the"));
        assertFalse(stop.hasKey("cat"));
        // A stop list path that does not exist gives an empty list rather than an exception.
        assertFalse(new StopWords(new File(file.getParent(), "missing-stop-list").getPath()).hasKey("the"));
    }
}
