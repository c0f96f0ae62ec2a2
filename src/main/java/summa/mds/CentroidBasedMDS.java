/*
 * Builds extractive summaries of a group of GATE documents by scoring each sentence against the
 * centroid of the documents' vectors, then picking high-scoring sentences that do not repeat one
 * another. An instance holds two GATE controllers: initMultiDocumentAnalyser builds them,
 * setCorpus binds both to one corpus, execute adds tokens, sentences and n-grams, and
 * executeScorer turns per-sentence features into a score. main loads documents and hands them to
 * Summariser, while Summariser, Summarize and SummarizeList each run the same order: analyse, run
 * DocumentFrequency per document, build the centroid, store each sentence's cosine to it, score,
 * then sort, drop near-duplicates within a size budget and return the chosen text. Documents are
 * identified throughout by their position in the corpus.
 */
package summa.mds;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.CreoleRegister;
import gate.Document;
import gate.DocumentContent;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.ResourceInstantiationException;
import gate.creole.SerialAnalyserController;
import gate.util.Err;
import gate.util.GateException;
import gate.util.InvalidOffsetException;
import gate.util.OffsetComparator;
import gate.util.Out;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import summa.centroid.Centroid;
import summa.resources.frequency.DocumentFrequency;
import summa.resources.text.SentenceDocRecord;
import summa.scorer.Cosine;
import summa.utils.EditSentence;

/**
 * 
 * Class that implements a Multi document summarizer based on a centroid of a
 * collection of documents.
 * 
 * 
 */
public class CentroidBasedMDS {

    /**
     * First pipeline: tokeniser, sentence splitter and n-gram builder, run once over the whole
     * corpus by execute(). A SerialAnalyserController runs its resources in the order they were
     * added, so that order is the order of the adds below. The field is null until
     * initMultiDocumentAnalyser runs, so setCorpus and execute must come after it.
     */
    private SerialAnalyserController documentAnalyser;

    /**
     * Second pipeline, run by executeScorer() only after every sentence carries a
     * sent_cluster_centroid_sim feature, because the combiner at its end names that feature among
     * the ones it weighs. Null until initMultiDocumentAnalyser finishes.
     */
    private SerialAnalyserController sentenceScorer;

    /**
     * Builds both controllers and must be called once before setCorpus, execute or executeScorer.
     * splitList must be a URL string for the splitter's gazetteerListsURL parameter. Any
     * GateException from Factory.createResource other than the combiner's leaves the method at
     * once, so a failure part-way can leave documentAnalyser with only some of its resources and
     * sentenceScorer still null.
     */
    public void initMultiDocumentAnalyser(String splitList) throws GateException {
        Out.prln("Initialization of the multi document summarizer...");
        // create a serial controller that wil automatically run a set of
        // processing resources done for each document
        this.documentAnalyser = (SerialAnalyserController) Factory.createResource(
                "gate.creole.SerialAnalyserController", Factory.newFeatureMap(), Factory
                        .newFeatureMap(), "Multi Document Analyser");
        // Create the Tokeniser compute tokens annotations
        ProcessingResource tokeniser = (ProcessingResource) Factory.createResource(
                "gate.creole.tokeniser.DefaultTokeniser", Factory.newFeatureMap());
        // Created with an empty parameter map, so the tokeniser runs with its CREOLE defaults.
        documentAnalyser.add(tokeniser);
        //Sentence splitting
        FeatureMap fm_split = Factory.newFeatureMap();
        // Only URL parsing is caught here; a ResourceInstantiationException from creating the
        // splitter is a GateException and passes straight out of the method.
        try {
            // If splitList is not a valid URL, the analyser is not made.
            fm_split.put( "gazetteerListsURL" , new java.net.URL( splitList ) );
            // Its parameters go in the first map (init-time parameters) while the second map is
            // left empty.
            ProcessingResource split = (ProcessingResource) Factory.createResource(
                "gate.creole.splitter.SentenceSplitter", fm_split, Factory.newFeatureMap());
        documentAnalyser.add(split);
        } catch (MalformedURLException murle){
                // The MalformedURLException is wrapped so callers deal with a single GateException
                // type; sentenceScorer is then never created.
                throw new GateException(murle);
        }
        // Here we must compute the Ngrams for sentences
        FeatureMap fm_ngram = Factory.newFeatureMap();
        // Number of n: we only compute uni, bi, tri and four grams
        fm_ngram.put("ngram","4");
        // Create the NgramInitiator that will compute units, bis, tri and four
        // grams for any set of word tokens.
        ProcessingResource ngram = (ProcessingResource) Factory.createResource(
                "summa.ngrams.ComputeNgrams", fm_ngram , Factory.newFeatureMap());
        // Summariser, Summarize and SummarizeList later read annotation types 1-gram to 4-gram
        // from the Ngrams set, so the ngram parameter above and those type names must stay in
        // step.
        documentAnalyser.add(ngram);
        // SERIAL CONTROLLER FOR COMPUTING SCORES.
        this.sentenceScorer = (SerialAnalyserController) Factory.createResource(
                "gate.creole.SerialAnalyserController", Factory.newFeatureMap(), Factory
                        .newFeatureMap(), "");
        // The position and document-sentence resources are added before the combiner, so whatever
        // features they set are present when the combiner reads position_score and lead_sent_sim;
        // the controller keeps insertion order.
        System.out.println("Loading position scorer...");
        FeatureMap fm_position = Factory.newFeatureMap();
        //Here we create a position-based scorer. 
        ProcessingResource position = (ProcessingResource) Factory.createResource(
                "summa.scorer.PositionScorer", fm_position, Factory.newFeatureMap());
        sentenceScorer.add(position);
        System.out.println("Loading document sentence similarity...");
        FeatureMap fm_doc_sent = Factory.newFeatureMap();
        // Here we create a sentence-document similarity scorer. 
        ProcessingResource doc_sent = (ProcessingResource) Factory.createResource(
                "summa.scorer.DocumentSentenceSim", fm_doc_sent, Factory.newFeatureMap());
        sentenceScorer.add(doc_sent);
        FeatureMap fm_combiner = Factory.newFeatureMap();
        // Combination of the features to score the sentences.
        ArrayList features = new ArrayList();
        features.add("sent_cluster_centroid_sim");
        features.add("lead_sent_sim");
        features.add("position_score");
        ArrayList weigths = new ArrayList();
        weigths.add(new String("1"));
        weigths.add(new String("0.50"));
        weigths.add(new String("0.50"));
        // The parameter names, including their spelling, must match those SimpleSummarizer
        // declares, or the values are not applied.
        fm_combiner.put("sumFeatures", features);
        fm_combiner.put("sumWeigths", weigths);
        fm_combiner.put("compression", new String("100"));
        fm_combiner.put("sentCompression", new Boolean( true ) );
        // Unlike the splitter, a failure to create the combiner is printed and swallowed here, so
        // the method returns normally with a scorer that holds only the position and similarity
        // resources.
        try {
             ProcessingResource combiner = (ProcessingResource) Factory.createResource(
                     "summa.SimpleSummarizer", fm_combiner, Factory.newFeatureMap());
             sentenceScorer.add(combiner);
         } catch (ResourceInstantiationException rie){
             rie.printStackTrace();
         }
    }
    
    /**
     * Associates a corpus with the controllers of processing resources used to
     * analyse text and generate summaries
     * @param corpus 
     */
    public void setCorpus(Corpus corpus){
        // Both controllers share one corpus, so the scorer sees the annotations and features that
        // the analyser and the static methods left on the same Document objects.
        this.documentAnalyser.setCorpus(corpus);
        this.sentenceScorer.setCorpus(corpus);
    }

    public void execute() throws GateException {
        Out.prln("Centroid-based Multi Documment Summarizer running...");
        Out.prln("Analysing documents...");
        // Adds the Token, Sentence and Ngrams annotations that the static methods read later; it
        // must run before DocumentFrequency and before any sentence is scored.
        this.documentAnalyser.execute();
        Out.prln("finished...");
    }

    public void executeScorer() throws GateException {
        Out.prln("Comparing sentences with cluster...");
        // Must run after sent_cluster_centroid_sim is stored on the sentences, as every static
        // entry point does, and before any sentence's score feature is read.
        this.sentenceScorer.execute();
        Out.prln("finished...");
    }
    
    /**
     * Command-line entry. args[0] is the document directory, args[1] a frequency-table file path,
     * args[2] a list file, args[3] the output file, args[4] the language code, args[5] the size
     * budget and args[6] the splitter list URL; the CREOLE directory URL comes from the system
     * property sum.creole.
     */
    public static void main(String[] args) {
        // Text size for summarization.
        int textsize = new Integer(args[5]).intValue();
        Corpus corpus = null;
        Corpus forcentroid = null;
        // learn the creole file from the properties file
        String sumcreole = null;
        // Without the property, sumcreole stays null and no CREOLE URL can be built, so main
        // reports the error and returns without summarising.
        if (System.getProperty("sum.creole") != null) {
            sumcreole = System.getProperty("sum.creole");
        }
        try {
            // GATE must be initialised before the CREOLE register or Factory is used.
            Gate.init();
            CreoleRegister reg = Gate.getCreoleRegister();
            URL mdsCreole = new URL(sumcreole);
            try {
                // A registration failure ends main here, before any corpus exists; Summarize and
                // SummarizeList instead log it and carry on.
                reg.registerDirectories(mdsCreole);
            }
            catch(GateException e) {
                Err.prln("Couldn't register CREOLE directory: " + mdsCreole);
                Err.prln(e);
                return;
            }
            /** Create the corpus that will contain all the documents */
            corpus = (Corpus) Factory.createResource("gate.corpora.CorpusImpl");
            forcentroid = (Corpus) Factory.createResource("gate.corpora.CorpusImpl");
            /** This file filter will be used to select only *.xml files */
            FileFilter filter = new FileFilter() {
                public boolean accept(File pathname) {
                    return (pathname.isFile()
                            & pathname.getName().indexOf(".xml") > 0);
                }
            };
            /** The location of the directory containg the documents */
            String docLoc = args[0];
            String langOption = args[4];
            String splitList = args[6];
            Hashtable fileLang = new Hashtable();
            // Each line of the list file is expected to hold a document name and a language
            // separated by whitespace; lines with any other token count are skipped.
            // try-with-resources closes the reader even when a document fails to load.
            try (BufferedReader in = new BufferedReader(new FileReader(args[2]))) {
                String line;
                while ((line = in.readLine()) != null) {
                    StringTokenizer tokeniser = new StringTokenizer(line);
                    if (tokeniser.countTokens() == 2) {
                        String docname = tokeniser.nextToken();
                        String language = tokeniser.nextToken();
                        Document doc = Factory.newDocument(new URL("file:///" + docLoc + File.separator + docname + ".txt.xml"));
                        // Exact, case-sensitive match: with args[4] "en", a line "d1 EN" leaves d1
                        // out of both corpora.
                        if (langOption.compareTo(language) == 0) {
                            corpus.add(doc);
                            forcentroid.add(doc);
                        }
                    }
                }
            } catch (IOException ioe) {
                // Read errors and malformed document URLs both land here, since
                // MalformedURLException is an IOException; main returns without summarising.
                ioe.printStackTrace();
                return;
            }
        } catch (GateException ge) {
            // A document or resource that fails to load ends main here, before any summarising.
            ge.printStackTrace();
            return;
        } catch (MalformedURLException murle) {
            murle.printStackTrace();
            return;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        }
        // The output file is opened before summarising; if that fails, osw stays null and the
        // summary is still computed but not written.
        OutputStreamWriter osw = null;
        try {
             File file = new File( args[3] );    
             FileOutputStream fos = new FileOutputStream( file );
             osw = new OutputStreamWriter( fos );
        } catch ( IOException ioe ) {
            ioe.printStackTrace();
        }
        // corpus and forcentroid hold the same documents here, so the centroid is taken over
        // exactly the set being summarised.
        StringBuffer summary = Summariser( args , corpus , forcentroid , textsize );
        // the output file may not have been opened
        if (osw != null) {
            try {
                // Written with the platform default charset, because the writer was built without
                // one.
                osw.write(summary.toString());
                osw.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }


    /**
     * Runs the whole pipeline on a corpus that is already loaded and returns the chosen sentences,
     * one per line. GATE must be initialised and the CREOLE directory registered first, as main
     * does. args[1] is read as a frequency-table file path and args[6] as the splitter list URL;
     * forcentroid supplies the document vectors for the centroid and may differ from corpus.
     * textsize is the budget that each accepted sentence's token size is taken from.
     */
    public static StringBuffer Summariser(String[] args,Corpus corpus,Corpus forcentroid,int textsize) {
        StringBuffer output = new StringBuffer();
        try {
            //printing out some info about what is being done:
            if (args.length < 2) {
                System.out.println("Wrong number of arguments");
                return output;
            }// go on to text initialise of additional stuff if needed
            String splitList = args[6];
            CentroidBasedMDS analyser = new CentroidBasedMDS();
            analyser.initMultiDocumentAnalyser( splitList );
            System.out.println("inic done");
            URL tableURL = new URL("file:///" + args[1]);
            analyser.setCorpus(corpus);
            analyser.execute();
            // Loading statistical resource for computing doc-frequency
            ProcessingResource statistics = new DocumentFrequency();
            statistics.setParameterValue("sourceTable", tableURL);
            statistics.setParameterValue("leadPercent", new Double(10.0));
            statistics.init();
            Iterator iteAux = corpus.iterator();
            while (iteAux.hasNext()) {
                System.out.print("Document...");
                Document docAux = (Document) iteAux.next();
                statistics.setParameterValue("document", docAux);
                System.out.println(docAux.getName());
                statistics.execute();
            }
            Iterator iteDoc = forcentroid.iterator();
            // Collects the doc_vector feature map of each forcentroid document that has one;
            // documents without it add nothing, and if none has it the centroid is built from an
            // empty set.
            Set supportSet = new HashSet();
            while (iteDoc.hasNext()) {
                Document auxDOC = (Document) iteDoc.next();
                FeatureMap docFM = auxDOC.getFeatures();
                if (docFM.containsKey("doc_vector")) {
                    FeatureMap docVector = (FeatureMap) docFM.get("doc_vector");
                    supportSet.add(docVector);
                }
            }
            // Here we compute the centroid based on the vectors of the
            // documents in the cluster:
            FeatureMap centroid = Centroid.Centroid(supportSet);
            iteDoc = corpus.iterator();
            // here we compute the similarity of the sentence vectors which
            // centroid.
            iteDoc = corpus.iterator();
            while (iteDoc.hasNext()) {
                Document auxDOC = (Document) iteDoc.next();
                FeatureMap docFM = auxDOC.getFeatures();
                AnnotationSet all = auxDOC.getAnnotations();
                AnnotationSet markups = auxDOC
                        .getAnnotations("Original markups");
                // access the specified TEXT annotations for processing -
                // the start and end offset of the TEXT annotation...
                AnnotationSet text = markups.get("TEXT");
                /**
                 * get the document content _within_ the TEXT annotation -
                 * if we add other annotations, these will now be ignored
                 */

                Long startText = text.firstNode().getOffset();
                Long endText = text.lastNode().getOffset();
                // Extract vector annotations for computing the
                // cosine similarity based on
                // specified centroid.
                AnnotationSet sentenceVectors = all.get("sentence_vector");
                AnnotationSet sentenceSet = all.get("Sentence");
                // get with two offsets returns the annotations that overlap the span, so a
                // sentence straddling a TEXT boundary is kept as well.
                sentenceSet = sentenceSet.get(startText, endText);
                Iterator iteSent = sentenceSet.iterator();
                while (iteSent.hasNext()) {
                    Annotation sentence = (Annotation) iteSent.next();
                    FeatureMap sentfm = sentence.getFeatures();
                    Long startSent = sentence.getStartNode().getOffset();
                    Long endSent = sentence.getEndNode().getOffset();
                    // Vectors overlapping this sentence; only the first one the iterator yields is
                    // compared with the centroid.
                    AnnotationSet auxVectors = sentenceVectors.get(startSent,
                            endSent);
                    Double val;
                    // The sentence vector exists.
                    if (auxVectors != null && !auxVectors.isEmpty()) {
                        Iterator iteVec = auxVectors.iterator();
                        if (iteVec.hasNext()) {
                            Annotation sentenceVector = (Annotation) iteVec
                                    .next();
                            FeatureMap vecfm = sentenceVector.getFeatures();
                            val = new Double(Cosine.cosine(vecfm, centroid));
                        } else {
                            val = new Double(0.0);
                        }
                    } else {
                        val = new Double(0.0);
                    }
                    // Stored as the Double's string form, so 0.25 becomes "0.25"; any earlier
                    // value on this sentence is replaced.
                    sentfm.put("sent_cluster_centroid_sim", val.toString());
                }
            }
            // Runs after the centroid loop for every document; by the time the loop below reads a
            // sentence's score feature it must be present.
            analyser.executeScorer();
            iteDoc = corpus.iterator();
            // docnum counts documents in iterator order, which for a Corpus list matches
            // corpus.get(index), so record.getDoc() can later find the sentence's document.
            int docnum = 0;
            ArrayList sentList = new ArrayList();
            while (iteDoc.hasNext()) {
                Document auxDOC = (Document) iteDoc.next();
                DocumentContent dc = auxDOC.getContent();
                FeatureMap docFM = auxDOC.getFeatures();
                AnnotationSet all = auxDOC.getAnnotations();
                // Must compute the annotations for the ngrams
                AnnotationSet allNgrams = auxDOC.getAnnotations("Ngrams");
                AnnotationSet uniGrams = allNgrams.get("1-gram");
                AnnotationSet biGrams = allNgrams.get("2-gram");
                AnnotationSet triGrams = allNgrams.get("3-gram");
                AnnotationSet fourGrams = allNgrams.get("4-gram");

                AnnotationSet sentenceSet = all.get("Sentence");
                // Get Annotation Set Token for computing size.
                AnnotationSet tokens = all.get("Token");
                AnnotationSet markups = auxDOC
                        .getAnnotations("Original markups");
                // access the specified TEXT annotations for processing -
                // the start and end offset of the TEXT annotation...
                AnnotationSet text = markups.get("TEXT");
                /**
                 * get the document content _within_ the TEXT annotation -
                 * if we add other annotations, these will now be ignored
                 */

                Long startText = text.firstNode().getOffset();
                Long endText = text.lastNode().getOffset();
                sentenceSet = sentenceSet.get(startText, endText);
                // Sentences are copied and sorted by offset so that sno is the sentence's position
                // inside the TEXT span: sno 0 is the earliest overlapping sentence.
                ArrayList sentToProcess = new ArrayList(sentenceSet);
                Collections.sort(sentToProcess, new OffsetComparator());
                for (int sno = 0; sno < sentToProcess.size(); sno++) {
                    Annotation sentence = (Annotation) sentToProcess.get(sno);
                    FeatureMap sentfm = sentence.getFeatures();
                    Long startSent = sentence.getStartNode().getOffset();
                    Long endSent = sentence.getEndNode().getOffset();
                    // Gets the annotation tokens for computing sentence
                    // size.
                    AnnotationSet sentTokens = tokens
                            .get(startSent, endSent);
                    // On a bad offset the exception is printed and the sentence text stays empty,
                    // but the record is still built from its offsets.
                    String sentcontent = "";
                    try {
                        sentcontent = dc.getContent(startSent, endSent)
                                .toString();
                    } catch (InvalidOffsetException ioe) {
                        ioe.printStackTrace();
                    }
                    int tokensize;
                    // A null token set counts as zero tokens, which the length test below then
                    // rejects.
                    if (sentTokens != null) {
                        tokensize = sentTokens.size();
                    } else {
                        tokensize = 0;
                    }
                    // Only sentences of more than ten tokens become candidates: a 10-token
                    // sentence is dropped and an 11-token one kept. sno still counts the dropped
                    // sentences, so the first kept record of a document may carry sno 3.
                    if (tokensize > 10) {
                        // The score feature is parsed from its string form; a missing feature
                        // throws NullPointerException and a non-numeric one NumberFormatException,
                        // neither of which the handlers below catch.
                        SentenceDocRecord record = new SentenceDocRecord(
                            docnum,
                            startSent,
                            endSent,
                            new Double( sentfm.get("score").toString() ));
                        record.setSno(sno);
                        record.setSentence(sentcontent);
                        // Different types of ngrams
                        AnnotationSet auxGrams = uniGrams.get(startSent,
                                endSent);
                        Set auxSet = new HashSet();
                        Iterator auxIte = auxGrams.iterator();
                        while (auxIte.hasNext()) {
                            Annotation grama = (Annotation) auxIte
                                    .next();
                            FeatureMap gramafm = grama.getFeatures();
                            String gramastr = (String) gramafm
                                    .get("string");
                            auxSet.add(gramastr);
                        }
                        record.setUni(auxSet);
                        auxGrams = biGrams.get(startSent, endSent);
                        auxSet = new HashSet();
                        auxIte = auxGrams.iterator();
                        while (auxIte.hasNext()) {
                            Annotation grama = (Annotation) auxIte
                                    .next();
                            FeatureMap gramafm = grama.getFeatures();
                            String gramastr = (String) gramafm
                                    .get("string");
                            auxSet.add(gramastr);
                        }
                        record.setBi(auxSet);
                        auxGrams = triGrams.get(startSent, endSent);
                        auxSet = new HashSet();
                        auxIte = auxGrams.iterator();
                        while (auxIte.hasNext()) {
                            Annotation grama = (Annotation) auxIte
                                    .next();
                            FeatureMap gramafm = grama.getFeatures();
                            String gramastr = (String) gramafm
                                    .get("string");
                            auxSet.add(gramastr);
                        }
                        record.setTri(auxSet);
                        auxGrams = fourGrams.get(startSent, endSent);
                        auxSet = new HashSet();
                        auxIte = auxGrams.iterator();
                        while (auxIte.hasNext()) {
                            Annotation grama = (Annotation) auxIte
                                    .next();
                            FeatureMap gramafm = grama.getFeatures();
                            String gramastr = (String) gramafm
                                    .get("string");
                            auxSet.add(gramastr);
                        }
                        record.setFour(auxSet);
                        sentList.add(record);
                    }
                }
                // Advanced even for documents that produced no record, keeping docnum equal to the
                // corpus index.
                docnum++;
            }
            // Here the sentences with best score have been computed. Now
            // must sort the list of sentences.
            Collections.sort(sentList, SentenceDocRecord
                    .SentenceDocRecordComparator());
            // After sentences sorting the documents must be ranked
            int rankedDocs[] = new int[corpus.size()];
            Hashtable docsRanked = new Hashtable();
            int nextRank = 0;
            for(int s = 0; s < sentList.size(); s++){
                SentenceDocRecord record = (SentenceDocRecord) sentList.get(s);
                int docid = record.getDoc();
                Integer docID = new Integer(docid);
                // The first record seen from a document fixes its rank; later records from the
                // same document reuse it.
                if (docsRanked.containsKey(docID)) {
                    Integer docRANK = (Integer) docsRanked.get(docID);
                    record.setRank(docRANK.intValue());
                } else {
                    Integer docRANK = new Integer(nextRank);
                    docsRanked.put(docID, docRANK);
                    rankedDocs[nextRank] = docid;
                    record.setRank(nextRank);
                    nextRank++;
                }
            }
            // Now: docs are ranked, the most important will be rank 0 and
            // the
            // next in rank 1 and so on... up to the last one.
            for(int d = 0; d < rankedDocs.length; d++){
                System.out.println("Rank " + d + " = " + rankedDocs[d]);
            }
            // Now the sentences are sorted in decreasing order and its
            // contents
            // should be checked for reducing redundancy.
            ArrayList contentCandidates = new ArrayList();
            // Greedy selection in sorted order while budget remains: with textsize 100, accepting
            // records of 60 and then 55 tokens leaves 40 and then -15, and the loop stops. The
            // last accepted sentence can therefore pass the budget.
            for(int s = 0 ; s < sentList.size() & textsize > 0; s++) {
                SentenceDocRecord record = (SentenceDocRecord) sentList.get(s);
                boolean similar = false;
                // Each candidate is compared with every record accepted so far, and the loop stops
                // at the first match because !similar becomes false.
                for(int c = 0 ; c < contentCandidates.size() & !similar; c++){
                    SentenceDocRecord auxiliar = (SentenceDocRecord) contentCandidates
                            .get(c);
                    double similarity = auxiliar.uniSimilarity(record);
                    // Strictly greater, so a similarity of exactly 0.08 still counts as different
                    // enough to keep.
                    if (similarity > 0.08) {
                        similar = true;
                    }
                }
                // Here the best sentence was found because not at least as
                // similar to any of the previous selected sentences
                if (!similar) {
                    contentCandidates.add(record);
                    Long startSent = record.getStart();
                    Long endSent = record.getEnd();
                    textsize = textsize - record.getTokenSize();
                } else {
                    System.out.println("TOO SIMILAR FOUND!!!\n");
                }
            }
            // before printing the selected sentences it should be sorted
            // according to the document rank.
            Collections.sort(contentCandidates, SentenceDocRecord
                    .RankSentenceByDocRank());
            System.out.println("---WITH DOCUMENT SORTING---");
            // Printing the selected sentences:
            for(int c = 0; c < contentCandidates.size(); c++){
                SentenceDocRecord record = (SentenceDocRecord) contentCandidates
                        .get(c);
                Long startSent = record.getStart();
                Long endSent = record.getEnd();
                // The docnum stored in the record indexes the corpus, which holds only while the
                // corpus is unchanged since the records were built.
                Document auxDOC = (Document) corpus.get(record.getDoc());
                String dname = (String) auxDOC.getFeatures().get( "gate.SourceURL" );
                AnnotationSet all = auxDOC.getAnnotations();
                DocumentContent dc = auxDOC.getContent();
                String cont = dc.getContent(record.getStart(),
                        record.getEnd()).toString();
                String content = cont;
                // sno 0 marks the first sentence of the TEXT span, which goes through
                // CutFirstSentence, while every other sentence goes through CutFixedExpression.
                // The output receives this edited text; the console line shows the stored,
                // unedited sentence.
                if (record.getSno() == 0) {
                    content = EditSentence.CutFirstSentence(cont);
                }  else {
                    content = EditSentence.CutFixedExpression(cont);
                }
                System.out.println("SENTENCE "
                        + record.getSentence());
                output.append(content + "\n");
            }
        } catch (GateException ge) {
            // Errors are printed and whatever was appended so far is returned, so a caller can
            // receive a partial or empty summary.
            ge.printStackTrace();
        } catch (MalformedURLException murle) {
            murle.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return(output);
    }


    /**
     * Arguments by index: 0 CREOLE directory URL, 1 document directory URL, 2 frequency table URL,
     * 3 markup type bounding the text, or "ALL", 4 split list URL. This method initialises GATE
     * itself.
     */
    public static StringBuffer Summarize(String[] args) {
        // Unlike Summariser, this variant loads every matching file from the directory itself,
        // builds the centroid from the same corpus it summarises, keeps sentences of any length
        // and fills a fixed budget of 700 characters of offset span.
        StringBuffer summary = new StringBuffer();
        try {
            //printing out some info about what is being done:
            if (args.length < 5) {
                System.out.println("Wrong number of arguments");
                return(summary);
            }// go on to text initialise of additional stuff if needed
             /** Initialize GATE */
            Gate.init();

            /** register the creole directory given in the arguments */
            CreoleRegister reg = Gate.getCreoleRegister();
            URL mdsCreole = new URL(args[0]);
            try {
                // A registration failure is logged and processing continues, so the resources
                // created below must already be known to GATE for the run to go on.
                reg.registerDirectories(mdsCreole);
            }
            catch(GateException e) {
                    Err.prln("Couldn't register CREOLE directory: " + mdsCreole);
                    Err.prln(e);
            }
            String splitList = args[4];
            CentroidBasedMDS analyser = new CentroidBasedMDS();
            analyser.initMultiDocumentAnalyser( splitList );
            System.out.println("inic done");
            /** Create the corpus that will contain all the documents */
            Corpus corpus = (Corpus) Factory
                    .createResource("gate.corpora.CorpusImpl");
            /** This file filter will be used to select only *.xml files */
            FileFilter filter = new FileFilter() {
                public boolean accept(File pathname) {
                    return (pathname.isFile()
                            & pathname.getName().indexOf(".xml") > 0);
                }
            };
            /** The location of the directory containg the documents */
            URL docLoc = new URL(args[1]);
            URL tableURL = new URL(args[2]);
            // Text to be extracted should be annotated as TEXT for
            // XML. Each may be different for HTML
            String textToExtract = args[3];
            // The false flag keeps files in subdirectories out. Documents enter the corpus in
            // listing order, which fixes the indices later stored in each record.
            corpus.populate(docLoc, filter, "", false);
            analyser.setCorpus(corpus);
            analyser.execute();
            // Loading statistical resource for computing doc-frequency

            ProcessingResource statistics = new DocumentFrequency();
            statistics.setParameterValue("sourceTable", tableURL);
            statistics.setParameterValue("leadPercent", new Double(10.0));
            statistics.init();
            Iterator iteAux = corpus.iterator();
            while (iteAux.hasNext()) {
                System.out.println("Document...");
                Document docAux = (Document) iteAux.next();
                statistics.setParameterValue("document", docAux);
                statistics.execute();
            }
            // Every corpus document with a doc_vector contributes to the centroid here, since no
            // separate corpus is passed in.
            Iterator iteDoc = corpus.iterator();
            Set supportSet = new HashSet();
            while (iteDoc.hasNext()) {
                Document auxDOC = (Document) iteDoc.next();
                FeatureMap docFM = auxDOC.getFeatures();
                if (docFM.containsKey("doc_vector")) {
                    FeatureMap docVector = (FeatureMap) docFM.get("doc_vector");
                    supportSet.add(docVector);
                }
            }
            // Here we compute the centroid based on the vectors of the
            // documents in the cluster:
            FeatureMap centroid = Centroid.Centroid(supportSet);
            iteDoc = corpus.iterator();
            iteDoc = corpus.iterator();
            while (iteDoc.hasNext()) {
                Document auxDOC = (Document) iteDoc.next();
                FeatureMap docFM = auxDOC.getFeatures();
                AnnotationSet all = auxDOC.getAnnotations();
                AnnotationSet markups = auxDOC.getAnnotations("Original markups");
                // access the specified TEXT annotations for processing -
                // the start and end offset of the TEXT annotation...
                Long startText;
                Long endText;
                // "ALL", matched exactly and case-sensitively, takes the span from the lowest to
                // the highest offset of any annotation in the default set; any other value names a
                // markup type in Original markups, which every document must then contain.
                if (textToExtract.compareTo("ALL") == 0){
                    startText = all.firstNode().getOffset();
                    endText = all.lastNode().getOffset();
                } else {
                    AnnotationSet text = markups.get(textToExtract);
                    startText = text.firstNode().getOffset();
                    endText = text.lastNode().getOffset();
                }
                System.out.println(startText + " to " + endText);
                // Extract vector annotations for computing the
                // cosine similarity based on
                // specified centroid.
                AnnotationSet sentenceVectors = all.get("sentence_vector");
                AnnotationSet auxSentSet = all.get("Sentence");
                AnnotationSet sentenceSet = auxSentSet.get(startText, endText);
                // Counts the sentences that overlap the chosen span, which is how many will
                // receive a centroid similarity.
                System.out.println("Only "+sentenceSet.size()+" to consider");
                Iterator iteSent = sentenceSet.iterator();
                while (iteSent.hasNext()) {
                    Annotation sentence = (Annotation) iteSent.next();
                    FeatureMap sentfm = sentence.getFeatures();
                    Long startSent = sentence.getStartNode().getOffset();
                    Long endSent = sentence.getEndNode().getOffset();
                    AnnotationSet auxVectors = sentenceVectors.get(startSent,
                            endSent);
                    Double val;
                    // The sentence vector exists.
                    if (auxVectors != null && !auxVectors.isEmpty()) {
                        Iterator iteVec = auxVectors.iterator();
                        if (iteVec.hasNext()) {
                            Annotation sentenceVector = (Annotation) iteVec.next();
                            FeatureMap vecfm = sentenceVector.getFeatures();
                            // Same rule as in Summariser: only the first overlapping vector is
                            // used, and no vector gives 0.0.
                            val = new Double(Cosine.cosine(vecfm, centroid));
                        } else {
                            val = new Double(0.0);
                        }
                    } else {
                        val = new Double(0.0);
                    }
                    sentfm.put("sent_cluster_centroid_sim", val.toString());
                }
            }
            // Must follow the centroid loop for every document, because the records built below
            // read each sentence's score feature.
            analyser.executeScorer();
            iteDoc = corpus.iterator();
            int docnum = 0;
            ArrayList sentList = new ArrayList();
            while (iteDoc.hasNext()) {
                Document auxDOC = (Document) iteDoc.next();
                FeatureMap docFM = auxDOC.getFeatures();
                AnnotationSet all = auxDOC.getAnnotations();
                AnnotationSet markups = auxDOC.getAnnotations("Original markups");
                // access the specified TEXT annotations for processing -
                // the start and end offset of the TEXT annotation...
                Long startText;
                Long endText;
                // The span is worked out again the same way as in the loop above, so both loops
                // cover the same sentences.
                if (textToExtract.compareTo("ALL") == 0){
                    startText = all.firstNode().getOffset();
                    endText = all.lastNode().getOffset();
                } else {
                    AnnotationSet text = markups.get(textToExtract);
                    startText = text.firstNode().getOffset();
                    endText = text.lastNode().getOffset();
                }
                all = auxDOC.getAnnotations();
                // Must compute the annotations for the ngrams
                AnnotationSet allNgrams = auxDOC.getAnnotations("Ngrams");
                AnnotationSet uniGrams = allNgrams.get("1-gram");
                AnnotationSet biGrams = allNgrams.get("2-gram");
                AnnotationSet triGrams = allNgrams.get("3-gram");
                AnnotationSet fourGrams = allNgrams.get("4-gram");
                AnnotationSet auxSentSet = all.get("Sentence");
                AnnotationSet sentenceSet = auxSentSet.get(startText, endText);
                // Here sentences are taken in the set's iteration order with no offset sort and no
                // length filter, so every sentence overlapping the span becomes a record.
                Iterator iteSent = sentenceSet.iterator();
                while (iteSent.hasNext()) {
                    Annotation sentence = (Annotation) iteSent.next();
                    FeatureMap sentfm = sentence.getFeatures();
                    Long startSent = sentence.getStartNode().getOffset();
                    Long endSent = sentence.getEndNode().getOffset();
                    // As in Summariser, the score feature must be present and numeric on every
                    // sentence, or the unchecked exception ends the run.
                    SentenceDocRecord record = new SentenceDocRecord(
                        docnum,
                        startSent,
                        endSent,
                        new Double( sentfm.get("score").toString() ));
                    // Different types of ngrams
                    AnnotationSet auxGrams = uniGrams.get(startSent, endSent);
                    Set auxSet = new HashSet();
                    Iterator auxIte = auxGrams.iterator();
                    while (auxIte.hasNext()) {
                        Annotation grama = (Annotation) auxIte.next();
                        FeatureMap gramafm = grama.getFeatures();
                        String gramastr = (String) gramafm.get("string");
                        auxSet.add(gramastr);
                    }
                    record.setUni(auxSet);
                    auxGrams = biGrams.get(startSent, endSent);
                    auxSet = new HashSet();
                    auxIte = auxGrams.iterator();
                    while (auxIte.hasNext()) {
                        Annotation grama = (Annotation) auxIte.next();
                        FeatureMap gramafm = grama.getFeatures();
                        String gramastr = (String) gramafm.get("string");
                        auxSet.add(gramastr);
                    }
                    record.setBi(auxSet);
                    auxGrams = triGrams.get(startSent, endSent);
                    auxSet = new HashSet();
                    auxIte = auxGrams.iterator();
                    while (auxIte.hasNext()) {
                        Annotation grama = (Annotation) auxIte.next();
                        FeatureMap gramafm = grama.getFeatures();
                        String gramastr = (String) gramafm.get("string");
                        auxSet.add(gramastr);
                    }
                    record.setTri(auxSet);
                    auxGrams = fourGrams.get(startSent, endSent);
                    auxSet = new HashSet();
                    auxIte = auxGrams.iterator();
                    while (auxIte.hasNext()) {
                        Annotation grama = (Annotation) auxIte.next();
                        FeatureMap gramafm = grama.getFeatures();
                        String gramastr = (String) gramafm.get("string");
                        auxSet.add(gramastr);
                    }
                    record.setFour(auxSet);
                    sentList.add(record);
                }
                // Advanced once per document, so it stays equal to the document's index in the
                // corpus.
                docnum++;
            }
            // Here the sentences with best score have been computed. Now
            // must sort the list of sentences.
            Collections.sort(sentList, SentenceDocRecord
                    .SentenceDocRecordComparator());
            ArrayList contentCandidates = new ArrayList();
            // The budget counts characters of offset span, not tokens: a sentence from offset 120
            // to 245 uses 125. The loop ends once the budget reaches zero or below, so the last
            // accepted sentence may take the total past 700.
            long textsize = 700;
            for(int s = 0 ; s < sentList.size() & textsize > 0; s++){
                SentenceDocRecord record = (SentenceDocRecord) sentList.get(s);
                boolean similar = false;
                for(int c = 0 ; c < contentCandidates.size() & !similar; c++){
                    SentenceDocRecord auxiliar = (SentenceDocRecord) contentCandidates
                            .get(c);
                    // Uses similarity rather than uniSimilarity, with a threshold of 0.10; a value
                    // of exactly 0.10 is still accepted.
                    double similarity = auxiliar.similarity(record);
                    // TODO:Similarity value should be optimized
                    if (similarity > 0.10){
                        similar = true;
                    }
                }
                // Here the best sentence was found because not at least as
                // similar to any of the previous selected sentences
                if (!similar) {
                    contentCandidates.add(record);
                    Long startSent = record.getStart();
                    Long endSent = record.getEnd();
                    textsize = textsize - (endSent.longValue() - startSent
                            .longValue());
                }
            }
            // before printing the selected sentences it should be sorted
            // according to the document rank.
            Collections.sort(contentCandidates, SentenceDocRecord
                    .RankSentenceByDocRank());
            // Printing the selected sentences:
            for(int c = 0; c < contentCandidates.size(); c++){
                SentenceDocRecord record = (SentenceDocRecord) contentCandidates
                        .get(c);
                Long startSent = record.getStart();
                Long endSent = record.getEnd();
                Document auxDOC = (Document) corpus.get(record.getDoc());                
                AnnotationSet all = auxDOC.getAnnotations();
                DocumentContent dc = auxDOC.getContent();
                String cont = dc.getContent(record.getStart(),
                        record.getEnd()).toString();
                String content = cont;
                // The console line shows the CutFirstSentence edit for sno 0, and no other
                // sentence is edited here.
                if (record.getSno() == 0) {
                    content = EditSentence.CutFirstSentence(cont);
                }
                System.out.println(record.getDoc() + ": " + content + " ("
                        + record.getSimilarity() + ")RANK "
                        + record.getRank());
                // The summary receives the unedited span text, read again from the document, one
                // line per sentence.
                summary.append(dc.getContent(record.getStart(),
                        record.getEnd()).toString()+"\n");
            }
        } catch (GateException ge) {
            // As in Summariser, errors are printed and whatever was appended so far is returned.
            ge.printStackTrace();
        } catch (MalformedURLException murle) {
            murle.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return(summary);
    }

    /**
     * Variant for documents that are already loaded: GATE must be initialised by the caller, since
     * only Gate.getCreoleRegister is used here. Every element of docs must be a gate.Document, or
     * the cast throws ClassCastException. textToExtract works as args[3] does in Summarize, and
     * textSize is a decimal string giving the character budget.
     */
    public static StringBuffer SummarizeList(String sumCreole, String idfTable,
        ArrayList docs, String textToExtract, String textSize, 
        String splitList)
    {
        StringBuffer summary = new StringBuffer();
        try {
            /** register the given creole directory */
            CreoleRegister reg = Gate.getCreoleRegister();
            // A malformed sumCreole goes to the MalformedURLException handler, and an empty
            // summary is returned.
            URL mdsCreole = new URL(sumCreole);
            try {
                reg.registerDirectories(mdsCreole);
            }
            catch(GateException e) {
                    Err.prln("Couldn't register CREOLE directory: " + mdsCreole);
                    Err.prln(e);
            }
            CentroidBasedMDS analyser = new CentroidBasedMDS();
            analyser.initMultiDocumentAnalyser(splitList);
            System.out.println("inic done");
            /** Create the corpus that will contain all the documents */
            Corpus corpus = (Corpus) Factory
                    .createResource("gate.corpora.CorpusImpl");
            /** This file filter will be used to select only *.xml files */
            FileFilter filter = new FileFilter() {
                public boolean accept(File pathname) {
                    return (pathname.isFile()
                            & pathname.getName().indexOf(".xml") > 0);
                }
            };
            URL tableURL = new URL(idfTable);
            // Added in list order to a new corpus, so the document index stored in each record
            // equals the document's index in docs as well.
            for (int d = 0; d < docs.size(); d++) {
                corpus.add((Document) docs.get(d));
            }
            analyser.setCorpus(corpus);
            analyser.execute();
            // Loading statistical resource for computing doc-frequency
            ProcessingResource statistics = new DocumentFrequency();
            statistics.setParameterValue("sourceTable", tableURL);
            statistics.setParameterValue("leadPercent", new Double(10.0));
            statistics.init();
            Iterator iteAux = corpus.iterator();
            while (iteAux.hasNext()) {
                System.out.println("Document...");
                Document docAux = (Document) iteAux.next();
                statistics.setParameterValue("document", docAux);
                statistics.execute();
            }
            // Every corpus document with a doc_vector feature contributes to the centroid, as in
            // Summarize.
            Iterator iteDoc = corpus.iterator();
            Set supportSet = new HashSet();
            while (iteDoc.hasNext()) {
                Document auxDOC = (Document) iteDoc.next();
                FeatureMap docFM = auxDOC.getFeatures();
                if (docFM.containsKey("doc_vector")) {
                    FeatureMap docVector = (FeatureMap) docFM.get("doc_vector");
                    supportSet.add(docVector);
                }
            }
            // Here we compute th centroid based on the vectors of the
            // documents in the cluster:
            FeatureMap centroid = Centroid.Centroid(supportSet);
            iteDoc = corpus.iterator();
            iteDoc = corpus.iterator();
            while (iteDoc.hasNext()) {
                Document auxDOC = (Document) iteDoc.next();
                FeatureMap docFM = auxDOC.getFeatures();
                AnnotationSet all = auxDOC.getAnnotations();
                AnnotationSet markups = auxDOC.getAnnotations("Original markups");
                // access the specified TEXT annotations for processing -
                // the start and end offset of the TEXT annotation...
                Long startText;
                Long endText;
                // Same span rule as in Summarize: "ALL" uses the whole annotated range of the
                // default set, any other value a markup type every document must have.
                if (textToExtract.compareTo("ALL") == 0){
                    startText = all.firstNode().getOffset();
                    endText = all.lastNode().getOffset();
                } else {
                    AnnotationSet text = markups.get(textToExtract);
                    startText = text.firstNode().getOffset();
                    endText = text.lastNode().getOffset();
                }
                System.out.println(startText + " to " + endText);
                // Extract vector annotations for computing the
                // cosine similarity based on
                // specified centroid.
                AnnotationSet sentenceVectors = all.get("sentence_vector");
                AnnotationSet auxSentSet = all.get("Sentence");
                AnnotationSet sentenceSet = auxSentSet.get(startText, endText);
                System.out.println("Only "+sentenceSet.size()+" to consider");
                Iterator iteSent = sentenceSet.iterator();
                while (iteSent.hasNext()) {
                    Annotation sentence = (Annotation) iteSent.next();
                    FeatureMap sentfm = sentence.getFeatures();
                    Long startSent = sentence.getStartNode().getOffset();
                    Long endSent = sentence.getEndNode().getOffset();
                    AnnotationSet auxVectors = sentenceVectors.get(startSent,
                            endSent);
                    Double val;
                    // The sentence vector exists.
                    if (auxVectors != null && !auxVectors.isEmpty()) {
                        Iterator iteVec = auxVectors.iterator();
                        if (iteVec.hasNext()) {
                            Annotation sentenceVector = (Annotation) iteVec
                                    .next();
                            FeatureMap vecfm = sentenceVector.getFeatures();
                            // As before, only the first overlapping sentence_vector is compared
                            // with the centroid; a sentence without one gets 0.0.
                            val = new Double(Cosine.cosine(vecfm, centroid));
                        } else {
                            val = new Double(0.0);
                        }
                    } else {
                        val = new Double(0.0);
                    }
                    sentfm.put("sent_cluster_centroid_sim", val.toString());
                }
            }
            // The score feature read for every record below must exist by the time this returns.
            analyser.executeScorer();
            iteDoc = corpus.iterator();
            int docnum = 0;
            ArrayList sentList = new ArrayList();
            while (iteDoc.hasNext()) {
                Document auxDOC = (Document) iteDoc.next();
                FeatureMap docFM = auxDOC.getFeatures();
                AnnotationSet all = auxDOC.getAnnotations();
                AnnotationSet markups = auxDOC.getAnnotations("Original markups");
                // access the specified TEXT annotations for processing -
                // the start and end offset of the TEXT annotation...
                Long startText;
                Long endText;
                // Recomputed with the same rule, so the record loop covers the same sentences the
                // similarity loop did.
                if (textToExtract.compareTo("ALL") == 0){
                    startText = all.firstNode().getOffset();
                    endText = all.lastNode().getOffset();
                } else {
                    AnnotationSet text = markups.get(textToExtract);
                    startText = text.firstNode().getOffset();
                    endText = text.lastNode().getOffset();
                }
                all = auxDOC.getAnnotations();
                // Must compute the annotations for the ngrams
                AnnotationSet allNgrams = auxDOC.getAnnotations("Ngrams");
                AnnotationSet uniGrams = allNgrams.get("1-gram");
                AnnotationSet biGrams = allNgrams.get("2-gram");
                AnnotationSet triGrams = allNgrams.get("3-gram");
                AnnotationSet fourGrams = allNgrams.get("4-gram");
                AnnotationSet auxSentSet = all.get("Sentence");
                AnnotationSet sentenceSet = auxSentSet.get(startText, endText);
                Iterator iteSent = sentenceSet.iterator();
                // Every overlapping sentence becomes a record, with no length filter, in the set's
                // iteration order.
                while(iteSent.hasNext()){
                    Annotation sentence = (Annotation) iteSent.next();
                    FeatureMap sentfm = sentence.getFeatures();
                    Long startSent = sentence.getStartNode().getOffset();
                    Long endSent = sentence.getEndNode().getOffset();
                    // The score feature must be present and numeric here, as in the other two
                    // entry points.
                    SentenceDocRecord record = new SentenceDocRecord(
                        docnum,
                        startSent,
                        endSent,
                        new Double( sentfm.get("score").toString() ));
                    // Different types of ngrams
                    AnnotationSet auxGrams = uniGrams.get(startSent, endSent);
                    Set auxSet = new HashSet();
                    Iterator auxIte = auxGrams.iterator();
                    while (auxIte.hasNext()) {
                        Annotation grama = (Annotation) auxIte.next();
                        FeatureMap gramafm = grama.getFeatures();
                        String gramastr = (String) gramafm.get("string");
                        auxSet.add(gramastr);
                    }
                    record.setUni(auxSet);
                    auxGrams = biGrams.get(startSent, endSent);
                    auxSet = new HashSet();
                    auxIte = auxGrams.iterator();
                    while (auxIte.hasNext()) {
                        Annotation grama = (Annotation) auxIte.next();
                        FeatureMap gramafm = grama.getFeatures();
                        String gramastr = (String) gramafm.get("string");
                        auxSet.add(gramastr);
                    }
                    record.setBi(auxSet);
                    auxGrams = triGrams.get(startSent, endSent);
                    auxSet = new HashSet();
                    auxIte = auxGrams.iterator();
                    while (auxIte.hasNext()) {
                        Annotation grama = (Annotation) auxIte.next();
                        FeatureMap gramafm = grama.getFeatures();
                        String gramastr = (String) gramafm.get("string");
                        auxSet.add(gramastr);
                    }
                    record.setTri(auxSet);
                    auxGrams = fourGrams.get(startSent, endSent);
                    auxSet = new HashSet();
                    auxIte = auxGrams.iterator();
                    while (auxIte.hasNext()) {
                        Annotation grama = (Annotation) auxIte.next();
                        FeatureMap gramafm = grama.getFeatures();
                        String gramastr = (String) gramafm.get("string");
                        auxSet.add(gramastr);
                    }
                    record.setFour(auxSet);
                    sentList.add(record);
                }
                // Keeps docnum equal to the corpus index even when a document's span holds no
                // sentence.
                docnum++;
            }
            // Here the sentences with best score have been computed. Now
            // must sort the list of sentences.
            Collections.sort(sentList,SentenceDocRecord
                    .SentenceDocRecordComparator());
            ArrayList contentCandidates = new ArrayList();
            // Parsed with Long: "700" gives a budget of 700, while "700 " or "seven" throws
            // NumberFormatException, which is unchecked and passes the handlers below.
            long textsize = new Long(textSize);

            // Same greedy selection as in Summarize: the budget is cut by each accepted sentence's
            // offset span, and the last accepted sentence may overshoot it.
            for(int s = 0 ; s < sentList.size() & textsize > 0; s++) {
                SentenceDocRecord record = (SentenceDocRecord) sentList.get(s);
                boolean similar = false;
                for(int c = 0 ; c < contentCandidates.size() & !similar; c++){
                    SentenceDocRecord auxiliar = (SentenceDocRecord) contentCandidates
                            .get(c);
                    // A candidate is dropped when its similarity to any accepted record is
                    // strictly above 0.10.
                    double similarity = auxiliar.similarity(record);
                    // TODO: THIS VALUE SHOULD BE OPTIMIZED....
                    if (similarity > 0.10){
                        similar = true;
                    }
                }
                // Here the best sentence was found because not at least as
                // similar to any of the previous selected sentences
                if (!similar) {
                    contentCandidates.add(record);
                    Long startSent = record.getStart();
                    Long endSent = record.getEnd();
                    textsize = textsize - (endSent.longValue() - startSent
                            .longValue());
                }
            }
            // before printing the selected sentences they are sorted
            // for generation.
            Collections.sort(contentCandidates,SentenceDocRecord
                    .GenerationSentenceDocRecordComparator());
            // Printing the selected sentences:
            for(int c = 0; c < contentCandidates.size(); c++){
                SentenceDocRecord record = (SentenceDocRecord) contentCandidates
                        .get(c);
                Document auxDOC = (Document) corpus.get(record.getDoc());
                AnnotationSet all = auxDOC.getAnnotations();
                DocumentContent dc = auxDOC.getContent();
                // The console line shows the document index, the span text and the record's
                // similarity value; the summary gets the same text unedited.
                System.out.println(record.getDoc() + ": " +
                        dc.getContent(record.getStart(), record.getEnd()).toString() +
                        " (" + record.getSimilarity() + ")");
                summary.append(dc.getContent(record.getStart(),
                    record.getEnd()).toString() + "\n");
            }
        } catch (GateException ge) {
            // Errors are printed and the partial summary built so far is returned.
            ge.printStackTrace();
        } catch (MalformedURLException murle) {
            murle.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return summary;
    }
}
