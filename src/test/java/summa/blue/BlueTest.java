/*
 * Tests the Blue scorers and their helpers through GATE. A shared pipeline of tokeniser, sentence
 * splitter and n-gram builder prepares texts made from the five fixed sentences, and summary()
 * marks chosen sentences as Summary annotations in named sets. Scores are read back in one of two
 * ways: from the document's "IBMbleu" and "blue" feature maps, keyed reference#system#ngram, or
 * from the tab-separated files StandAloneBlue writes. judged() builds an XML document whose
 * Sentence elements carry judge scores A and B. That document feeds the stand-alone scorers, the
 * judge-based reference builder and AddClusterQuery. start() must run before any helper that uses
 * the controller.
 */
package summa.blue;

import static org.junit.Assert.*;

import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.creole.SerialAnalyserController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import summa.GateTestSupport;

public class BlueTest {

    /**
     * Built once in start(); analysed() points it at a fresh one-document corpus on each call.
     */
    static SerialAnalyserController analyser;

    /**
     * Joined with single spaces, these form the analysed text, and summary() depends on that exact
     * joining to find offsets.
     */
    static String[] sentences = {"The hurricane struck the southern coast on Sunday.",
        "Thousands of residents left their homes.", "Heavy rains flooded several towns near the coast.",
        "Schools will stay closed this week.", "The army sent doctors to the island."};

    @BeforeClass
    public static void start() throws Exception {
        GateTestSupport.init();
        analyser = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
        // Order matters: the n-gram step works on the tokens and sentences that the first two
        // resources add.
        analyser.add((ProcessingResource) Factory.createResource("gate.creole.tokeniser.DefaultTokeniser"));
        analyser.add((ProcessingResource) Factory.createResource("gate.creole.splitter.SentenceSplitter"));
        FeatureMap fm = Factory.newFeatureMap();
        // A size of 2 gives unigrams as well as bigrams, which the unigram BlueEvaluation run
        // below also needs.
        fm.put("ngram", 2);
        analyser.add((ProcessingResource) Factory.createResource("summa.ngrams.ComputeNgrams", fm));
    }

    /**
     * A new corpus is made per call because the controller processes whatever corpus it was last
     * given.
     */
    static Document analysed(String text) throws Exception {
        Document doc = Factory.newDocument(text);
        Corpus corpus = Factory.newCorpus("");
        corpus.add(doc);
        analyser.setCorpus(corpus);
        analyser.execute();
        return doc;
    }

    static void summary(Document doc, String set, int sentence) throws Exception {
        // The start offset is found by searching the joined text, so this is only right for
        // documents built from String.join(" ", sentences). For example, sentence 1 starts at the
        // length of sentence 0 plus one.
        long start = String.join(" ", sentences).indexOf(sentences[sentence]);
        doc.getAnnotations(set).add(start, start + sentences[sentence].length(), "Summary", Factory.newFeatureMap());
    }

    /**
     * Each call creates, runs and deletes its own Blue resource for one reference/system pair. The
     * scores are left in the document's features, and the method returns the document's own
     * feature map.
     */
    static FeatureMap runBlue(Document doc, String reference, String system) throws Exception {
        FeatureMap fm = Factory.newFeatureMap();
        fm.put("ngram", "2");
        fm.put("referenceSetName", reference);
        fm.put("systemSetName", system);
        ProcessingResource blue = (ProcessingResource) Factory.createResource("summa.blue.Blue", fm);
        blue.setParameterValue("document", doc);
        blue.execute();
        Factory.deleteResource(blue);
        return doc.getFeatures();
    }

    @Test
    public void blueIsOneForIdenticalSetsAndZeroForDisjointOnes() throws Exception {
        Document doc = analysed(String.join(" ", sentences));
        // R and S hold the same two sentences added in opposite order, so matching must not depend
        // on annotation order; T holds a sentence found in neither.
        summary(doc, "R", 0);
        summary(doc, "R", 2);
        summary(doc, "S", 2);
        summary(doc, "S", 0);
        summary(doc, "T", 3);
        FeatureMap docfm = runBlue(doc, "R", "S");
        runBlue(doc, "R", "T");
        // Both maps are read after the second run, and they must hold the R#S and R#T entries
        // together.
        FeatureMap ibm = (FeatureMap) docfm.get("IBMbleu");
        FeatureMap blue = (FeatureMap) docfm.get("blue");
        assertEquals(1.0, (Double) ibm.get("R#S#2"), 1e-9);
        assertEquals(1.0, (Double) blue.get("R#S#2"), 1e-9);
        assertEquals(0.0, (Double) ibm.get("R#T#2"), 1e-9);
        assertEquals(0.0, (Double) blue.get("R#T#2"), 1e-9);
        Factory.deleteResource(doc);
    }

    @Test
    public void blueEvaluationScoresSummaryAgainstEachIdeal() throws Exception {
        Document doc = analysed(String.join(" ", sentences));
        // The system summary is sentences 0 and 2. The first ideal is exactly those two sentences,
        // and the second shares only a few words with them.
        summary(doc, "Sys", 0);
        summary(doc, "Sys", 2);
        Corpus ideal = Factory.newCorpus("ideal");
        ideal.add(analysed(sentences[0] + " " + sentences[2]));
        ideal.add(analysed("Schools will stay closed. Nobody left."));
        ProcessingResource pr = (ProcessingResource) Factory.createResource("summa.blue.BlueEvaluation");
        pr.setParameterValue("document", doc);
        pr.setParameterValue("ngram", "2");
        pr.setParameterValue("systemSetName", "Sys");
        pr.setParameterValue("isExtract", "true");
        pr.setParameterValue("ideal", ideal);
        // printed() captures what execute() prints; the run must give eight lines, the fourth
        // ending with an IBMBleu of 1.0.
        String[] lines = GateTestSupport.printed(() -> { pr.execute(); return null; }).trim().split("\n");
        assertEquals(8, lines.length);
        assertTrue(lines[3].endsWith("\tIBMBleu\t1.0"));
        FeatureMap ibm = (FeatureMap) doc.getFeatures().get("IBMbleu");
        FeatureMap blue = (FeatureMap) doc.getFeatures().get("blue");
        // Each map must hold one entry per ideal document.
        assertEquals(2, ibm.size());
        assertEquals(2, blue.size());
        // unigrams against an ideal that also holds bigrams: only its unigrams count
        pr.setParameterValue("ngram", "1");
        GateTestSupport.printed(() -> { pr.execute(); return null; });
        // Keys use the ideal document's name as the reference name.
        assertEquals(1.0, (Double) blue.get(((Document) ideal.get(0)).getName() + "#Sys#1"), 1e-9);
        Factory.deleteResource(pr);
    }

    static Document judged(File dir, boolean cluster) throws Exception {
        // The cluster and query attributes on DOC appear only when cluster is true; the
        // AddClusterQuery test uses both cases.
        StringBuffer xml = new StringBuffer(cluster ? "<DOC cluster=\"d061\" query=\"hurricane coast\">" : "<DOC>");
        // Judge scores per sentence: A ranks sentence 0 highest with 8, while B ties sentences 1
        // and 3 at 9.
        String[] a = {"8", "3", "5", "1", "2"};
        String[] b = {"2", "9", "2", "9", "1"};
        for (int s = 0; s < sentences.length; s++) {
            xml.append("<Sentence A=\"" + a[s] + "\" B=\"" + b[s] + "\">" + sentences[s] + "</Sentence>\n");
        }
        xml.append("</DOC>");
        File file = new File(dir, "doc.xml");
        Files.writeString(file.toPath(), xml.toString());
        // Loaded from the file URL so GATE reads the .xml markup into the document.
        return Factory.newDocument(file.toURI().toURL());
    }

    @Test
    public void standAloneBlueWritesRecallAndBlueRows() throws Exception {
        File dir = Files.createTempDirectory("blue").toFile();
        Document doc = judged(dir, true);
        FeatureMap fm = Factory.newFeatureMap();
        // Two judges times two compressions gives the four groups that the row counts below
        // multiply by.
        fm.put("judgeList", new ArrayList(Arrays.asList("A", "B")));
        fm.put("compressionList", new ArrayList(Arrays.asList("20", "40")));
        // Relative path, resolved against the working directory.
        fm.put("tableName", new File("resources/english.idf").getAbsolutePath());
        fm.put("queryBased", "true");
        fm.put("ngram", "2");
        ProcessingResource pr = (ProcessingResource) Factory.createResource("summa.blue.StandAloneBlue", fm);
        String[] names = {"recall.txt", "blue.txt", "ibm.txt"};
        String[] params = {"outputFileRecall", "outputFileBlue", "outputFileIBMBlue"};
        for (int f = 0; f < names.length; f++) {
            // All three output files go into the same temporary folder, each passed as a URL.
            pr.setParameterValue(params[f], new File(dir, names[f]).toURI().toURL());
        }
        pr.setParameterValue("document", doc);
        pr.execute();
        List recall = Files.readAllLines(new File(dir, "recall.txt").toPath());
        // per judge and compression: Simple 1-3, then Query-based
        assertEquals(2 * 2 * 4, recall.size());
        // Rows begin with the cluster id taken from the DOC markup.
        assertTrue(((String) recall.get(0)).startsWith("d061\t"));
        assertTrue(((String) recall.get(3)).contains("\tReference A\tQuery-based\t"));
        List blue = Files.readAllLines(new File(dir, "blue.txt").toPath());
        List ibm = Files.readAllLines(new File(dir, "ibm.txt").toPath());
        // per judge and compression: Simple 1-3, both judges and Query-based
        assertEquals(2 * 2 * 6, blue.size());
        assertEquals(blue.size(), ibm.size());
        // Scoring a judge's reference against itself must give 1.0.
        assertTrue(blue.contains("d061\t" + doc.getName() + "\t20\tReference A\tReference A\t1.0\t2"));
        assertTrue(ibm.contains("d061\t" + doc.getName() + "\t40\tReference B\tReference B\t1.0\t2"));
        Factory.deleteResource(pr);
        Factory.deleteResource(doc);
    }

    @Test(expected = ResourceInstantiationException.class)
    public void standAloneBlueFailsOnABadCompression() throws Exception {
        FeatureMap fm = Factory.newFeatureMap();
        fm.put("judgeList", new ArrayList(Arrays.asList("A")));
        // 20.5 is a Double rather than a whole number, and creating the resource itself must fail.
        fm.put("compressionList", new ArrayList(Arrays.asList(20.5)));
        fm.put("tableName", new File("resources/english.idf").getAbsolutePath());
        fm.put("queryBased", "false");
        fm.put("ngram", "2");
        Factory.createResource("summa.blue.StandAloneBlue", fm);
    }

    @Test
    public void standAloneBlue1MakesOneReferencePerJudgeAndCompression() throws Exception {
        Document doc = judged(Files.createTempDirectory("blue").toFile(), true);
        // Counting JudgeSummary instances before and after shows whether runs delete the
        // summarizers they create.
        int judgeSummaries = Gate.getCreoleRegister().get("summa.jhu.JudgeSummary").getInstantiations().size();
        ProcessingResource pr = (ProcessingResource) Factory.createResource("summa.blue.StandAloneBlue1");
        pr.setParameterValue("document", doc);
        pr.setParameterValue("judgeList", new ArrayList(Arrays.asList("A", "B")));
        pr.setParameterValue("compressionList", new ArrayList(Arrays.asList(20, 60)));
        pr.execute();
        // With five sentences, 20 % keeps one and 60 % keeps three.
        assertEquals(1, doc.getAnnotations("Reference A 20").get("Summary").size());
        assertEquals(3, doc.getAnnotations("Reference A 60").get("Summary").size());
        assertEquals(1, doc.getAnnotations("Reference B 20").get("Summary").size());
        // B: 9, 9 (ties in document order), then 2, 2
        long second = sentences[0].length() + 1;
        assertEquals(second, doc.getAnnotations("Reference B 20").get("Summary").firstNode().getOffset().longValue());
        assertEquals(3, doc.getAnnotations("Reference B 60").get("Summary").size());
        // At 60 % the third pick is the first of the two 2s, sentence 0, so the set starts at
        // offset 0.
        assertEquals(0L, doc.getAnnotations("Reference B 60").get("Summary").firstNode().getOffset().longValue());
        // the judges' summarizers are deleted after each run, and a bad compression fails the run
        assertEquals(judgeSummaries, Gate.getCreoleRegister().get("summa.jhu.JudgeSummary").getInstantiations().size());
        // Mixing a good and a bad value checks that the summarizers are also deleted when the run
        // fails.
        pr.setParameterValue("compressionList", new ArrayList(Arrays.asList(20, 20.5)));
        try {
            pr.execute();
            fail();
        } catch (ExecutionException expected) {
        }
        assertEquals(judgeSummaries, Gate.getCreoleRegister().get("summa.jhu.JudgeSummary").getInstantiations().size());
        Factory.deleteResource(pr);
        Factory.deleteResource(doc);
    }

    @Test
    public void addClusterQueryCopiesMarkupFeaturesOnly() throws Exception {
        ProcessingResource pr = (ProcessingResource) Factory.createResource("summa.jhu.AddClusterQuery");
        Document with = judged(Files.createTempDirectory("blue").toFile(), true);
        pr.setParameterValue("document", with);
        pr.execute();
        assertEquals("d061", with.getFeatures().get("cluster"));
        assertEquals("hurricane coast", with.getFeatures().get("query"));
        Document without = judged(Files.createTempDirectory("blue").toFile(), false);
        pr.setParameterValue("document", without);
        pr.execute();
        // Without the attributes, the keys must be absent altogether.
        assertFalse(without.getFeatures().containsKey("cluster"));
        assertFalse(without.getFeatures().containsKey("query"));
        Factory.deleteResource(pr);
    }
}
