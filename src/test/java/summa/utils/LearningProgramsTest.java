/*
 * Builds a tiny corpus at the fixed paths the learning programs expect, runs TrainAndEvaluate and
 * TestML against the learning PR from the stubs folder, and removes what it made. start writes two
 * configuration files and four training and four test documents whose Sentence annotations carry
 * class, cue and first features. The first test reads the per-document result rows; the second
 * must train a model through a controller before TestML can load it.
 */
package summa.utils;

import static org.junit.Assert.*;

import gate.AnnotationSet;
import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.SerialAnalyserController;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import summa.GateTestSupport;

/**
 * The programs' fixed Windows paths name files and folders at the root (or in the working
 * directory) on Linux: the tests make them and remove them afterwards.
 */
public class LearningProgramsTest {

    /**
     * On Linux a backslash is an ordinary name character, so each of these paths is one entry
     * whose name holds the backslashes, not a chain of folders.
     */
    static File config = new File("/Z:\\nlpLearning\\learning\\test\\mytest_1\\engines-svm.xml");
    static File tokensConfig = new File("/Z:\\nlpLearning\\learning\\test\\mytest_1\\engines-tokens-svm.xml");
    static File train = new File("/F:\\Summarization\\abstracts\\medline\\medline_corpus_train");
    static File test = new File("/F:\\Summarization\\abstracts\\medline\\evaluate_medline_basic\\clean");
    static File results = new File("F:\\Summarization\\abstracts\\medline\\");
    /**
     * The ".model" names are where the PR's init places a trained model, beside its configuration
     * file, so they are removed too.
     */
    static File[] made = {config, tokensConfig, new File(config + ".model"), new File(tokensConfig + ".model"),
        train, test, results};

    @BeforeClass
    public static void start() throws Exception {
        GateTestSupport.init();
        System.setProperty("MLcreole", new File("stubs/learning").getAbsoluteFile().toURI().toString());
        Files.writeString(config.toPath(), "<config/>");
        Files.writeString(tokensConfig.toPath(), "<config/>");
        train.mkdir();
        test.mkdir();
        results.mkdir();
        for (int d = 0; d < 4; d++) {
            write(train, "d" + d + ".xml", d == 3);
            write(test, "t" + d + ".xml", false);
        }
    }

    /** Sentences whose "cue" predicts their "class"; optionally one with a misleading cue. */
    static void write(File dir, String name, boolean misleading) throws Exception {
        Document doc = Factory.newDocument("We study cells. We used mice. Cells grew fast. Mice died.");
        AnnotationSet set = doc.getAnnotations("Training");
        // Each span covers one sentence and skips the space between them: "We study cells." is 15
        // characters, so it runs from 0 to 15 and the next starts at 16.
        long[][] spans = {{0, 15}, {16, 29}, {30, 46}, {47, 57}};
        String[] classes = {"AIM", "METHOD", "RESULT", "RESULT"};
        String[] cues = {"study", "used", "grew", "died"};
        for (int s = 0; s < spans.length; s++) {
            FeatureMap fm = Factory.newFeatureMap();
            fm.put("class", classes[s]);
            // Only in d3 does the last RESULT sentence get the cue "used", which in the other
            // documents marks the METHOD sentence.
            fm.put("cue", misleading && s == 3 ? "used" : cues[s]);
            fm.put("first", s == 0 ? "yes" : "no");
            set.add(spans[s][0], spans[s][1], "Sentence", fm);
        }
        // toXml writes GATE's XML format, so the Training annotations and their features come back
        // when the programs load these files.
        Files.writeString(new File(dir, name).toPath(), doc.toXml());
        Factory.deleteResource(doc);
    }

    @AfterClass
    public static void clean() throws Exception {
        // Children go first because File.delete does not remove a folder that still has entries;
        // listFiles gives null for plain files and missing paths, so the inner loop is skipped.
        for (int f = 0; f < made.length; f++) {
            File[] files = made[f].listFiles();
            for (int c = 0; files != null && c < files.length; c++) {
                files[c].delete();
            }
            made[f].delete();
        }
    }

    @Test
    public void trainAndEvaluateWritesLeaveOneOutRows() throws Exception {
        TrainAndEvaluate.main(new String[0]);
        List rows = Files.readAllLines(new File(results, "WRDS.txt").toPath());
        assertEquals(4, rows.size());
        // every sentence of d0 is right; d3's last sentence has a cue of another class
        assertTrue(rows.toString(), ((String) rows.get(0)).matches("d0\\.xml_\\w+\t4\t4"));
        // Trained on d0 to d2, the model sees d3's last sentence (cue=used, first=no) as METHOD
        // with 3/12 × 4/12 × 4/12 ≈ 0.028 against RESULT's 6/12 × 1/18 × 7/18 ≈ 0.011, so that row
        // reads 3 of 4.
        assertTrue(rows.toString(), ((String) rows.get(3)).matches("d3\\.xml_\\w+\t3\t4"));
        // the classified sentences are not left in the training documents
        Iterator docs = Gate.getCreoleRegister().getLrInstances("gate.corpora.DocumentImpl").iterator();
        while (docs.hasNext()) {
            Document doc = (Document) docs.next();
            // Only documents loaded from the training files are checked; their names are the file
            // name plus an underscore and a suffix.
            if (doc.getName().matches("d\\d\\.xml_\\w+")) {
                assertEquals(4, doc.getAnnotations("Training").get("Sentence").size());
            }
        }
    }

    @Test
    public void testMLClassifiesWithATrainedModel() throws Exception {
        FeatureMap fm = Factory.newFeatureMap();
        // The configuration URL is a creation parameter, since init needs it to find the file and
        // the model path.
        fm.put("configFileURL", config.toURI().toURL());
        ProcessingResource pr = (ProcessingResource) Factory.createResource("gate.learning.LearningAPIMain", fm);
        SerialAnalyserController controller = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
        controller.add(pr);
        Corpus corpus = Factory.newCorpus("training");
        corpus.populate(train.toURI().toURL(), new MyFileFilter("xml"), "", false);
        pr.setParameterValue("learningMode", "TRAINING");
        pr.setParameterValue("inputASName", "Training");
        controller.setCorpus(corpus);
        // Running the controller collects the instances and writes the model file when it
        // finishes, which TestML then loads, so this must come first.
        controller.execute();
        String text = GateTestSupport.printed(() -> { TestML.main(new String[0]); return null; });
        assertTrue(text.contains("4 documents loaded for test"));
        // each sentence printed twice: the gold one and the classified one
        assertEquals(8, text.split("30 - 46 : RESULT", -1).length - 1);
        assertEquals(8, text.split("16 - 29 : METHOD", -1).length - 1);
    }
}
