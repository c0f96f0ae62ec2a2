/*
 * Exercises the centroid-based multi-document summarizer through three entry points: main with a
 * document list and a word budget, Summarize with a character budget, and SummarizeList with
 * in-memory documents. Each test writes or builds two short news stories, and lines() checks that
 * every returned line is text taken from them. root, the working directory as a URI, is the
 * resource location. splitList names the sentence splitter's gazetteer list inside the ANNIE jar
 * under target/lib.
 */
package summa.mds;

import static org.junit.Assert.*;

import gate.Document;
import gate.Factory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import summa.GateTestSupport;

public class CentroidBasedMDSTest {

    static String root = new File(".").getAbsoluteFile().toURI().toString();
    /**
     * A jar: URL that reaches into the archive through the "!/" separator.
     */
    static String splitList = "jar:file:" + new File("target/lib/annie-9.1.jar").getAbsolutePath()
            + "!/resources/sentenceSplitter/gazetteer/lists.def";
    static String table = new File("resources/english.idf").getAbsolutePath();

    /**
     * Both stories open with a dateline ending in " -- ", which the first test expects to be cut.
     */
    static String doc1 = "WASHINGTON (AP) -- The hurricane struck the southern coast of the island on Sunday morning with strong winds. "
            + "Thousands of residents left their homes before the storm arrived at the coast. "
            + "Officials said the heavy rains flooded several towns and damaged many roads near the river.";
    static String doc2 = "MIAMI (AP) -- Forecasters warned that the hurricane would bring dangerous floods to the southern coast this week. "
            + "But the storm weakened quickly after it crossed the mountains of the island on Monday. "
            + "Rescue teams found hundreds of people waiting on the roofs of flooded houses near the river.";

    @BeforeClass
    public static void start() throws Exception {
        GateTestSupport.init();
    }

    static File docs() throws Exception {
        File dir = Files.createTempDirectory("mds").toFile();
        // The list file given to main names these files by their d1 and d2 prefixes.
        Files.writeString(new File(dir, "d1.txt.xml").toPath(), "<DOC><TEXT>" + doc1 + "</TEXT></DOC>");
        Files.writeString(new File(dir, "d2.txt.xml").toPath(), "<DOC><TEXT>" + doc2 + "</TEXT></DOC>");
        return dir;
    }

    static String[] lines(String summary) {
        // Fails on an empty summary. Each line is lowercased and searched for in the two texts
        // joined, so a line must be copied from the input, not rewritten.
        assertFalse(summary.trim().isEmpty());
        String[] lines = summary.trim().split("\n");
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l].toLowerCase();
            assertTrue(line, (doc1 + doc2).toLowerCase().contains(line));
        }
        return lines;
    }

    @Test
    public void mainWritesWordBudgetSummary() throws Exception {
        File dir = docs();
        File list = new File(dir, "list.txt");
        Files.writeString(list.toPath(), "d1 en\nd2 en\n");
        File out = new File(dir, "summary.txt");
        // main takes the resource location from this system property rather than from an argument.
        System.setProperty("sum.creole", root);
        // Arguments in order: input folder, table, list file, output file, language, word budget
        // 25, split list.
        CentroidBasedMDS.main(new String[] {dir.getAbsolutePath(), table, list.getAbsolutePath(),
            out.getAbsolutePath(), "en", "25", splitList});
        String[] lines = lines(Files.readString(out.toPath()));
        // the budget is checked before a sentence is taken: all but the last fit in it
        int words = 0;
        // The last line is left out of the sum, since it may cross the budget.
        for (int l = 0; l < lines.length - 1; l++) {
            words += lines[l].trim().split("\\s+").length;
        }
        assertTrue(words < 25);
        // datelines are cut from first sentences
        assertFalse(String.join("\n", lines).contains(" -- "));
    }

    @Test
    public void summarizeTakesCharacterBudgetAndSplitListFromFifthArgument() throws Exception {
        File dir = docs();
        // Arguments in order: resource location, input folder, table URI, annotation name and,
        // fifth, the split list.
        StringBuffer summary = CentroidBasedMDS.Summarize(new String[] {root, dir.toURI().toString(),
            new File(table).toURI().toString(), "TEXT", splitList});
        String[] lines = lines(summary.toString());
        int chars = 0;
        for (int l = 0; l < lines.length - 1; l++) {
            chars += lines[l].length();
        }
        assertTrue(chars < 700);
        // Without the fifth argument the summary must come back empty.
        assertEquals(0, CentroidBasedMDS.Summarize(new String[] {root, dir.toURI().toString(),
            new File(table).toURI().toString(), "TEXT"}).length());
    }

    @Test
    public void summarizeListLeavesOutNearDuplicates() throws Exception {
        ArrayList docs = new ArrayList();
        Document d1 = Factory.newDocument(doc1);
        // the second document repeats the first one's sentences
        Document d2 = Factory.newDocument(doc1.replace("WASHINGTON (AP) -- ", ""));
        docs.add(d1);
        docs.add(d2);
        String summary = CentroidBasedMDS.SummarizeList(root, new File(table).toURI().toString(), docs,
                "ALL", "2000", splitList).toString();
        String[] lines = lines(summary);
        for (int l = 0; l < lines.length; l++) {
            for (int m = l + 1; m < lines.length; m++) {
                // The dateline is stripped before comparing, so a first sentence with and without
                // it still counts as a repeat.
                assertFalse(lines[l].contains(lines[m].replace("WASHINGTON (AP) -- ", "")));
                assertFalse(lines[m].contains(lines[l].replace("WASHINGTON (AP) -- ", "")));
            }
        }
        Factory.deleteResource(d1);
        Factory.deleteResource(d2);
    }
}
