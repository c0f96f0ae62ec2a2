/*
 * Exercises SummaVanillaSummarizers and SummaryExporter on two five-sentence texts written to a
 * temporary directory. runMain starts main in a separate JVM configured only through system
 * properties and reads the .sum files it leaves in the output directory. runLoaded instead loads
 * the saved application, sets its last two processing resources through the class's static helpers
 * and runs it over the static corpus. The last test drives the exporter directly on one document
 * with hand-made annotations, and every check reads a summary file as one sentence per line.
 */
package summa.applications;

import static org.junit.Assert.*;

import gate.CorpusController;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.util.persistence.PersistenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import summa.GateTestSupport;

public class SummaVanillaSummarizersTest {

    static String[] textA = {"The council approved the new budget on Monday.", "The plan gives more money to schools.",
        "Critics said the taxes are far too high for families.", "The mayor will present details next week.",
        "Many residents welcomed it."};
    static String[] textB = {"The river flooded the old town after rain.", "Shops and houses were damaged.",
        "Rescue teams helped hundreds of families.", "The water started to go down on Friday.",
        "Officials expect the roads to open soon."};

    @BeforeClass
    public static void start() throws Exception {
        GateTestSupport.init();
    }

    static File inputs() throws Exception {
        File dir = Files.createTempDirectory("in").toFile();
        Files.writeString(new File(dir, "a.txt").toPath(), String.join(" ", textA) + "\n");
        Files.writeString(new File(dir, "b.txt").toPath(), String.join(" ", textB) + "\n");
        // skip.text does not end in .txt, and the first test checks that no summary file is made
        // for it.
        Files.writeString(new File(dir, "skip.text").toPath(), "Not a txt file.\n");
        return dir;
    }

    /** Runs main in a JVM of its own: GATE home can be set once per JVM. */
    static File runMain(File in, String... props) throws Exception {
        File out = Files.createTempDirectory("out").toFile();
        String root = new File(".").getAbsolutePath();
        // GATE_HOME and SUMMA_HOME are built from the working directory, so the tests must run
        // from the project root, and the child JVM gets the test's own class path.
        List cmd = new java.util.ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-DGATE_HOME=" + root + "/stubs/gate-home", "-DSUMMA_HOME=" + root,
            "-DINDIR=" + in.getAbsolutePath(), "-DOUTDIR=" + out.getAbsolutePath()));
        cmd.addAll(Arrays.asList(props));
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), SummaVanillaSummarizers.class.getName()));
        // The child's output goes to a log file beside the .sum files, and a non-zero exit fails
        // the test.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(out, "log")).start();
        assertEquals(0, p.waitFor());
        return out;
    }

    static List lines(File out, String name) throws Exception {
        return Files.readAllLines(new File(out, name + ".sum").toPath());
    }

    @Test
    public void englishApplicationSummarizesEveryTextFile() throws Exception {
        // 40 % of five sentences is two, so each file should get two lines, each an original
        // sentence.
        File out = runMain(inputs(), "-DCOMPRESSION=40", "-DSENT=true", "-DFEATURES=position_score;doc_sent_sim",
            "-DWEIGHTS=1;0.5", "-DLANG=EN");
        List a = lines(out, "a.txt");
        List b = lines(out, "b.txt");
        assertEquals(2, a.size());
        assertEquals(2, b.size());
        assertTrue(Arrays.asList(textA).containsAll(a));
        assertTrue(Arrays.asList(textB).containsAll(b));
        assertFalse(new File(out, "skip.text.sum").exists());
    }

    @Test
    public void randomApplicationTakesTheShareOfSentences() throws Exception {
        // 20 % of five sentences is one.
        File out = runMain(inputs(), "-DRANDOM=true", "-DCOMPRESSION=20", "-DSENT=true");
        List a = lines(out, "a.txt");
        assertEquals(1, a.size());
        assertTrue(Arrays.asList(textA).containsAll(a));
        assertEquals(1, lines(out, "b.txt").size());
    }

    static File runLoaded(boolean lead) throws Exception {
        CorpusController application = (CorpusController) PersistenceManager.loadObjectFromFile(
                new File("gapps/" + SummaVanillaSummarizers.pos_first_freq_doc_vec));
        Object[] prs = application.getPRs().toArray();
        // The scorer is taken as the next-to-last resource and the exporter as the last, so this
        // depends on the order saved in the application file.
        ProcessingResource scorer = (ProcessingResource) prs[prs.length - 2];
        if (lead) {
            SummaVanillaSummarizers.setLeadParameters(scorer, 40);
        } else {
            SummaVanillaSummarizers.setSummParameters(scorer, 30, "false", "1", "doc_sent_sim");
        }
        File out = Files.createTempDirectory("out").toFile();
        SummaVanillaSummarizers.setExporterParameters((ProcessingResource) prs[prs.length - 1], out.getAbsolutePath());
        // A fresh corpus goes into the static field before loadDir reads the input directory, and
        // the application then runs over that same corpus.
        SummaVanillaSummarizers.corpus = Factory.newCorpus("");
        SummaVanillaSummarizers.loadDir(inputs().getAbsolutePath());
        application.setCorpus(SummaVanillaSummarizers.corpus);
        application.execute();
        Factory.deleteResource(application);
        return out;
    }

    @Test
    public void leadParametersGiveTheFirstSentences() throws Exception {
        File out = runLoaded(true);
        assertEquals(Arrays.asList(textA[0], textA[1]), lines(out, "a.txt"));
        assertEquals(Arrays.asList(textB[0], textB[1]), lines(out, "b.txt"));
    }

    @Test
    public void tokenCompressionTakesAShareOfTheWords() throws Exception {
        File out = runLoaded(false);
        List a = lines(out, "a.txt");
        // textA has 8 + 7 + 10 + 7 + 4 = 36 words, so with 30 % the chosen sentences must hold at
        // least 10.8 words, yet be fewer than all five.
        int total = String.join(" ", textA).split(" ").length;
        int words = 0;
        for (int l = 0; l < a.size(); l++) {
            assertTrue(Arrays.asList(textA).contains(a.get(l)));
            int size = ((String) a.get(l)).split(" ").length;
            words += size;
        }
        assertTrue(words >= 0.3 * total);
        assertTrue(a.size() < textA.length);
    }

    @Test
    public void exporterWritesChosenSetsInDocumentOrder() throws Exception {
        File dir = inputs();
        Document doc = Factory.newDocument(new File(dir, "a.txt").toURI().toURL());
        // second = 46 + 1 = 47 and third = 47 + 37 + 1 = 85 are the starts of the second and third
        // sentences, so the edit swaps the space at 84 for a newline.
        long second = textA[0].length() + 1;
        long third = second + textA[1].length() + 1;
        // a line break inside an exported sentence is written as a space
        doc.edit(third - 1, third, new gate.corpora.DocumentContentImpl("\n"));
        doc.getAnnotations("Extract 10").add(second, third + textA[2].length(), "Summary", Factory.newFeatureMap());
        doc.getAnnotations("Extract 20").add(0L, (long) textA[0].length(), "Summary", Factory.newFeatureMap());
        doc.getAnnotations("Other 10").add(third, third + 10, "Summary", Factory.newFeatureMap());
        doc.getAnnotations("Extract 10").add(third, third + 10, "Sentence", Factory.newFeatureMap());
        FeatureMap params = Factory.newFeatureMap();
        // lines reads a.txt.sum from this same directory, so the exporter is expected to write its
        // file into dirName.
        params.put("dirName", dir.getAbsolutePath());
        ProcessingResource exporter = (ProcessingResource) Factory.createResource("summa.SummaryExporter", params);
        exporter.setParameterValue("document", doc);
        exporter.execute();
        // Only the two Summary annotations in the Extract sets appear, and the first sentence
        // comes first although its set was added later; the Other set and the Sentence type are
        // left out.
        assertEquals(Arrays.asList(textA[0], textA[1] + " " + textA[2]), lines(dir, "a.txt"));
        Factory.deleteResource(exporter);
        Factory.deleteResource(doc);
    }
}
