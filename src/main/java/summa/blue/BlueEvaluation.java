package summa.blue;

import gate.AnnotationSet;
import gate.Corpus;
import gate.Document;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.util.OffsetComparator;
import gate.util.SimpleFeatureMapImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;

import summa.evaluation.EvaluationWriter;

/*
 * a gram is considered to be a set of words
 *  
 * O(T1(n+1))+}O(T2(n+1)) -> T1 es el numero de sentencias  del sumario n
 * contar los ngrams annotados n 
 * 
 * un hash(gram,1...n)
 * un corpus q se compara contra counting n-grams (= size(corpus) - n + 1 <=T1)
 * un summary que se compara contra q (= size(summary) - n + 1  <=T2)
 * 
 * BLEU(n) = exp(PESO.sum(1...n,log(p_n)))
 * 
 * p_n = ABC/CD
 * A = ngrams en extract y gold.
 * B = de alguna forma se clipsea el count en A con gold
 * C = PESO. sum_g{Gold)(count(g))
 * D = PESO.sum_g{extract)(count(g))
 * PESO = some weighing function
 * */
public class BlueEvaluation extends AbstractLanguageAnalyser implements ProcessingResource, Serializable {

    /**
     * The PR's input document. Parameters ngram, isExtract and ideal must be set before execute,
     * since a null one throws NullPointerException there.
     */
    protected Document document;
    //n gram order
    protected Integer ngram;
    //target set
    protected String systemSetName;
    //stores the referecne gram
    Hashtable reference;
    /**
     * Like reference, holds the counts of all orders for the current ideal only. Where orders
     * share a key, the higher order's count stays.
     */
    Hashtable system;
    ArrayList n_gram_tables;
    protected Boolean isExtract;
    protected Corpus ideal;

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document doc) {
        this.document = doc;
    }

    public Integer getNgram() {
        return ngram;
    }

    public void setNgram(Integer n) {
        this.ngram = n;
    }

    public void setSystemSetName(String ss) {
        this.systemSetName = ss;
    }

    public String getSystemSetName() {
        return systemSetName;
    }

    public Boolean getIsExtract() {
        return isExtract;
    }

    public void setIsExtract(Boolean e) {
        this.isExtract = e;
    }

    public Corpus getIdeal() {
        return ideal;
    }

    public void setIdeal(Corpus c) {
        this.ideal = c;
    }

    public Resource init()
            throws ResourceInstantiationException {
        //init references
        reference = new Hashtable();
        system = new Hashtable();
        return this;

    }

    public void execute()
            throws ExecutionException {

        //printig to file
        String docname = document.getName();

        Blue blue = new Blue();
        //init the state
        try {

            // init only resets the two tables. A failure ends execute with no output.
            init();

        } catch (Exception e) {
            /*nothing to do here*/
            return;
        }

        Comparator offsetComparator =
                new OffsetComparator();

        AnnotationSet all =
                document.getAnnotations();

        AnnotationSet tokens =
                all.get("Token");

        AnnotationSet ngramAnnotationSet =
                document.getAnnotations("Ngrams");

        AnnotationSet systemAnnotationSet;
        AnnotationSet systemSummary;

        // Summary annotations from the named set when true. Otherwise every Sentence in the
        // default set counts as the summary.
        if (getIsExtract()) {
            systemAnnotationSet = document.getAnnotations(
                    getSystemSetName());

            systemSummary = systemAnnotationSet.get("Summary");
        } else {
            //generic set
            systemAnnotationSet =
                    document.getAnnotations();
            //how many Sentences
            systemSummary =
                    systemAnnotationSet.get("Sentence");
        }
        //cuantos tok hay en el systemSummary?
        int sysSize = blue.summarySize(systemSummary, tokens);
        //referencias
        Iterator iteCorpus =
                getIdeal().iterator();

        //para cada una de las referecnas
        while (iteCorpus.hasNext()) {

            // Tables are rebuilt for each ideal document, so each score compares against one
            // reference. sysSize is shared because the system side does not change.
            reference = new Hashtable();
            system = new Hashtable();
            //for each idela
            Document idealDoc =
                    ((Document) iteCorpus.next());
            String idealname = idealDoc.getName();
            AnnotationSet allRef =
                    idealDoc.getAnnotations();
            AnnotationSet ideal_tokens =
                    allRef.get("Token");

            AnnotationSet sentences =
                    allRef.get("Sentence");
            /*cuantos tok hay en el systemSummary? la verdad*/
            int refSize = blue.summarySize(sentences, ideal_tokens);

            //reference
            String refSetName =
                    idealDoc.getName();
            //all reference ngrams are here
            AnnotationSet idealNgramSet =
                    idealDoc.getAnnotations("Ngrams");
            //bleu
            double bleu = 0.0;
            double bleuNew = 0.0;
            //sum ngramx
            double total = (getNgram().intValue() * (getNgram().intValue() + 1) / 2);
            //to the gram
            for (int i = 1; i <= getNgram().intValue(); i++) {
                // Order i gets weight i / total, with total = n(n+1)/2. n(n+1) is always even, so
                // the integer division is exact. For n = 3 the weights are 1/6, 2/6 and 3/6, which
                // sum to 1.
                Hashtable refGrams = new Hashtable();
                //the system i-grams
                AnnotationSet ngramAnnotations = ngramAnnotationSet.get(i + "-" + "gram");
                // the ideal's i-grams alone
                blue.storeNgrams(refGrams, sentences, idealNgramSet.get(i + "-" + "gram"));
                reference.putAll(refGrams);
                /*the system set*/
                Hashtable sysGrams = new Hashtable();
                // System counts take only annotations of type i-gram, for example "2-gram" when i
                // is 2, lying inside the summary annotations.
                blue.storeNgrams(sysGrams, systemSummary, ngramAnnotations);
                system.putAll(sysGrams);
                //precision                        
                double gramPrecision = blue.ngramPrecision(refGrams, sysGrams);
                // A zero precision adds log 0 = -Infinity, which makes finalBleu 0. A NaN
                // precision makes it NaN.
                bleu += (i / total) * (Math.log(gramPrecision));
            }

            //WRITE BLUE compute a brevity penalty
            //total size system and ideal
            //length_candidate_system / reference
            double factor;
            // Brevity penalty: 1 for a longer system, else exp(1 - ref/sys). For ref 20 and sys 10
            // that is exp(-1), about 0.37, and equal sizes give 1. sysSize 0 with refSize above 0
            // divides to Infinity, so factor is 0.
            if (sysSize > refSize) {
                factor = 1;
            } else {
                /*DOUBLE DIVISION*/
                factor = Math.exp(1 - (double) refSize / sysSize);
            }

            double finalBleu = factor * Math.exp(bleu);

            /*acumulo en la tabla*/
            String ibmBleu =
                    BlueConstants.ibmBleu;

            FeatureMap IBMbleuFM;
            // The map builds up across ideals and runs. Its key is "ideal#systemSet#n", so running
            // the same pair again overwrites its value.
            if (document.getFeatures().containsKey(ibmBleu)) {
                IBMbleuFM = (FeatureMap) document.getFeatures().get(ibmBleu);
            } else {
                IBMbleuFM =
                        new SimpleFeatureMapImpl();
            }
            /* goldset-predictionset-n*/
            String IBMbleuKey =
                    refSetName + "#"
                    + getSystemSetName() + "#"
                    + getNgram().toString();

            /*the new value*/
            IBMbleuFM.put(IBMbleuKey, new Double(finalBleu));
            document.getFeatures().put(ibmBleu, IBMbleuFM);
            //BLUE
            FeatureMap blueFM;
            if (document.getFeatures().containsKey("blue")) {
                blueFM = (FeatureMap) document.getFeatures().get("blue");
            } else {
                blueFM =
                        new SimpleFeatureMapImpl();
            }
            /* goldset-predictionset-n*/
            String blueKey =
                    refSetName + "#"
                    + getSystemSetName() + "#"
                    + getNgram().toString();

            // Clipped reference counts over the reference total, across all orders merged.
            double blueVal = blue.ngramRecall1(reference, system);

            double recall = blue.ngramRecall1(reference, system);
            double precision = blue.ngramPrecision(reference, system);
            // A recall and precision of both 0 give 0/0, which is NaN.
            double fscore = 2 * recall * precision / (recall + precision);

            blueFM.put(blueKey, new Double(blueVal));
            document.getFeatures().put("blue", blueFM);

            //printind the BLEU n gram
            EvaluationWriter.EvaluationResult(docname, idealname, "precision", precision);
            EvaluationWriter.EvaluationResult(docname, idealname, "recall", recall);
            EvaluationWriter.EvaluationResult(docname, idealname, "fscore", fscore);
            EvaluationWriter.EvaluationResult(docname, idealname, "IBMBleu", finalBleu);

        }//fin de las ideal sets
    }//end
}
