/*
 * Tests sentence annotators that add features for summarizing: Medline abstract features,
 * predicate structure, first tokens and query similarity. Documents come from one of two sources.
 * Some come from XML run through the shared tokeniser, splitter and POS tagger pipeline. Others
 * come from filtered(), with hand-made Filtered annotations; throughDatastore() saves these into a
 * serial datastore, hands them to a program's main and loads them back. sentence() reads sentence
 * features by index in offset order. The word tables are small .idf files written to temporary
 * files.
 */
package summa.utils;

import static org.junit.Assert.*;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.DataStore;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.SerialAnalyserController;
import gate.util.OffsetComparator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import summa.GateTestSupport;
import summa.resources.frequency.InvertedTable;

public class AnnotatorsTest {

    /**
     * Built once in start(); analysedXml() gives it a new one-document corpus on each call.
     */
    static SerialAnalyserController analyser;

    @BeforeClass
    public static void start() throws Exception {
        GateTestSupport.init();
        analyser = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
        analyser.add((ProcessingResource) Factory.createResource("gate.creole.tokeniser.DefaultTokeniser"));
        analyser.add((ProcessingResource) Factory.createResource("gate.creole.splitter.SentenceSplitter"));
        analyser.add((ProcessingResource) Factory.createResource("gate.creole.POSTagger"));
    }

    static Document analysedXml(String xml) throws Exception {
        // Written to a temporary .xml file so GATE parses the markup the annotators look for.
        File file = File.createTempFile("doc", ".xml");
        Files.writeString(file.toPath(), xml);
        Document doc = Factory.newDocument(file.toURI().toURL());
        Corpus corpus = Factory.newCorpus("");
        corpus.add(doc);
        analyser.setCorpus(corpus);
        analyser.execute();
        return doc;
    }

    static List sorted(AnnotationSet set) {
        // Copies the set into a list sorted by start offset, so index 0 is the first sentence of
        // the text.
        List list = new ArrayList(set);
        Collections.sort(list, new OffsetComparator());
        return list;
    }

    static FeatureMap sentence(Document doc, String set, int index) {
        return ((Annotation) sorted(doc.getAnnotations(set).get("Sentence")).get(index)).getFeatures();
    }

    @Test
    public void medlineSentencesGetCategoryPositionAndWordFeatures() throws Exception {
        Document doc = analysedXml("<DOC><TITLE>Aspirin reduces heart attacks</TITLE>\n<TEXT>"
            + "<BACKGROUND>Heart attacks kill many people. Aspirin is cheap.</BACKGROUND>\n"
            + "<METHODS>We gave 200 patients aspirin. Doctors measured the pressure.</METHODS>\n"
            + "<RESULTS>Attacks fell by 30 %.</RESULTS></TEXT></DOC>");
        File table = File.createTempFile("table", ".idf");
        // Each table line is word, tab, value: aspirin has 5 and heart 1.
        Files.writeString(table.toPath(), "aspirin\t5\nheart\t1\n");
        FeatureMap fm = Factory.newFeatureMap();
        fm.put("tableLocation", table.toURI().toURL());
        InvertedTable itable = (InvertedTable) Factory.createResource("summa.resources.frequency.InvertedTable", fm);
        // Called directly rather than as a resource, with the document and the loaded table.
        new AnnotateMedlineSentence().AnnotateMedlineAbstract(doc, itable);
        // The expected "2" matches the two sentences of the METHODS section.
        assertEquals("2", doc.getFeatures().get("METHODS"));
        String[] classes = {"BACKGROUND", "BACKGROUND", "METHODS", "METHODS", "RESULTS"};
        // sentence 0 is the title
        for (int s = 0; s < 5; s++) {
            FeatureMap sent = sentence(doc, "", s + 1);
            assertEquals(classes[s], sent.get("class"));
            // numbering runs on across categories
            assertEquals(s + "", sent.get("rel_pos_beg"));
            // For the five body sentences, rel_pos_end counts down from 4 to 0 while rel_pos_beg
            // counts up.
            assertEquals((4 - s) + "", sent.get("rel_pos_end"));
        }
        assertEquals("1", sentence(doc, "", 1).get("has_title"));
        // has_title is set on the first body sentence and absent, rather than "0", on the fourth.
        assertNull(sentence(doc, "", 4).get("has_title"));
        // words over the table threshold become features, "heart" (1) does not
        assertEquals("1", sentence(doc, "", 2).get("aspirin"));
        assertNull(sentence(doc, "", 1).get("heart"));
        // Sentence 3 is the one holding "200".
        assertEquals("1", sentence(doc, "", 3).get("has_number"));
        assertEquals("6", sentence(doc, "", 5).get("sent_size"));
        Factory.deleteResource(doc);
    }

    /** An abstract with a title markup and a "Filtered" set of tokens and predicate sentences. */
    static Document filtered() throws Exception {
        // The title takes offsets 0 to 15, and the body starts at 16, after the newline.
        String text = "Cats chase mice\nCats run fast. Mice hide well. Dogs bark. Birds sing.";
        Document doc = Factory.newDocument(text);
        doc.getAnnotations("Original markups").add(0L, 15L, "title", Factory.newFeatureMap());
        FeatureMap cats = Factory.newFeatureMap();
        cats.put("string", "Cats");
        cats.put("category", "NNS");
        // This token lies only in the title, outside every Filtered sentence.
        doc.getAnnotations().add(0L, 4L, "Token", cats);
        AnnotationSet filtered = doc.getAnnotations("Filtered");
        String[] predicates = {"A", "B", "C", "D"};
        int from = 16;
        for (int s = 0; s < predicates.length; s++) {
            // Each sentence runs from `from` to its full stop. For example, the first is 16 to 30,
            // "Cats run fast.", and the next starts at end + 2 = 31, past the stop and the space.
            int end = text.indexOf('.', from);
            FeatureMap fm = Factory.newFeatureMap();
            fm.put("predicate", predicates[s]);
            filtered.add((long) from, (long) end + 1, "Sentence", fm);
            String[] words = text.substring(from, end).split(" ");
            int at = from;
            for (int w = 0; w < words.length; w++) {
                FeatureMap tok = Factory.newFeatureMap();
                tok.put("string", words[w]);
                // The first word of each sentence is tagged NNS, the rest VBP.
                tok.put("category", w == 0 ? "NNS" : "VBP");
                tok.put("kind", "word");
                filtered.add((long) at, (long) at + words[w].length(), "Token", tok);
                // The same feature map object is passed to both sets.
                doc.getAnnotations().add((long) at, (long) at + words[w].length(), "Token", tok);
                at += words[w].length() + 1;
            }
            from = end + 2;
        }
        return doc;
    }

    /** Saves the document in a new serial datastore, runs the program's main on it, reads it back. */
    static Document throughDatastore(Document doc, boolean predicates) throws Exception {
        File dir = Files.createTempDirectory("ds").toFile();
        DataStore ds = Factory.createDataStore("gate.persist.SerialDataStore", dir.toURI().toURL().toString());
        Corpus corpus = Factory.newCorpus("abstracts");
        corpus.add(doc);
        // adopt() gives the persistent corpus, which sync() writes out; closing the store lets
        // main open the folder itself.
        ds.sync(ds.adopt(corpus));
        ds.close();
        if (predicates) {
            AnnotatePredicateStructureAbstracts.main(new String[] {dir.getAbsolutePath()});
        } else {
            AnnotateWithFirstTokens.main(new String[] {dir.getAbsolutePath()});
        }
        ds = Factory.openDataStore("gate.persist.SerialDataStore", dir.toURI().toURL().toString());
        FeatureMap fm = Factory.newFeatureMap();
        fm.put("DataStore", ds);
        // Loads the first stored corpus, the only one this helper saves.
        fm.put("LRPersistenceId", ds.getLrIds("gate.corpora.SerialCorpusImpl").get(0));
        Corpus saved = (Corpus) Factory.createResource("gate.corpora.SerialCorpusImpl", fm);
        return (Document) saved.get(0);
    }

    @Test
    public void predicateStructureShiftsThePreviousPredicates() throws Exception {
        Document doc = throughDatastore(filtered(), true);
        // predicate_1 must be the previous sentence's predicate and predicate_2 the one before it,
        // with NULL where none exists.
        String[][] expected = {{"NULL", "NULL"}, {"A", "NULL"}, {"B", "A"}, {"C", "B"}};
        for (int s = 0; s < 4; s++) {
            FeatureMap sent = sentence(doc, "Filtered", s);
            assertEquals(expected[s][0], sent.get("predicate_1"));
            assertEquals(expected[s][1], sent.get("predicate_2"));
            assertEquals(s + "", sent.get("rel_pos_beg"));
            // There are four Filtered sentences, so rel_pos_end runs from 3 down to 0.
            assertEquals((3 - s) + "", sent.get("rel_pos_end"));
        }
        assertEquals("1", sentence(doc, "Filtered", 0).get("has_title"));
        assertNull(sentence(doc, "Filtered", 2).get("has_title"));
    }

    @Test
    public void firstTokensAreStoredInOrder() throws Exception {
        Document doc = throughDatastore(filtered(), false);
        FeatureMap sent = sentence(doc, "Filtered", 0);
        assertEquals("Cats", sent.get("tok_0"));
        assertEquals("run", sent.get("tok_1"));
        assertEquals("fast", sent.get("tok_2"));
        // "Dogs bark." has only two tokens, so there is no tok_2.
        assertNull(sentence(doc, "Filtered", 2).get("tok_2"));
    }

    @Test
    public void queryBasedFeatureScoresSentencesAgainstTheQuery() throws Exception {
        // The query "aspirin heart" sits on DOCSENT. The first sentence holds both words, the
        // second neither, and the third only aspirin.
        Document doc = analysedXml("<DOCSENT QUERY=\"aspirin heart\"><S>Aspirin protects the heart.</S>\n"
            + "<S>Doctors like coffee.</S>\n<S>Aspirin is cheap.</S></DOCSENT>");
        File table = File.createTempFile("table", ".idf");
        Files.writeString(table.toPath(), "aspirin\t4\nthe\t0\n");
        FeatureMap fm = Factory.newFeatureMap();
        fm.put("tableLocation", table.toURI().toURL());
        // StringQuery instances are counted before the call, for the check after it.
        int scorers = Gate.getCreoleRegister().get("summa.scorer.StringQuery").getInstantiations().size();
        new AnnotateQueryBasedFeature().Annotate(doc,
            (InvertedTable) Factory.createResource("summa.resources.frequency.InvertedTable", fm));
        // the scorer made for the document is deleted
        assertEquals(scorers, Gate.getCreoleRegister().get("summa.scorer.StringQuery").getInstantiations().size());
        // Similarities come back as String features.
        double first = Double.parseDouble((String) sentence(doc, "", 0).get("query_sent_sim"));
        double second = Double.parseDouble((String) sentence(doc, "", 1).get("query_sent_sim"));
        double third = Double.parseDouble((String) sentence(doc, "", 2).get("query_sent_sim"));
        assertEquals(0.0, second, 1e-9);
        assertTrue(first > third);
        assertTrue(third > 0.0);
        Factory.deleteResource(doc);
    }
}
