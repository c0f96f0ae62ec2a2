/*
 * Runs a saved GATE summarization pipeline over a directory of files, configured entirely through
 * JVM system properties. main picks RunRandom when RANDOM reads true and RunSumma otherwise. Each
 * run method initializes GATE, registers plugin directories, loads a saved application from
 * SUMMA_HOME/gapps, and sets parameters on its last two processing resources, treating the
 * second-to-last as the scorer and the last as the exporter. loadDir then fills the static corpus,
 * which must already exist, before the application is bound to it and executed.
 */
package summa.applications;

import gate.Corpus;
import gate.CorpusController;
import gate.Document;
import gate.Factory;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.ResourceInstantiationException;
import gate.util.persistence.PersistenceManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import summa.utils.MyFileFilter;

public class SummaVanillaSummarizers {

    public static String leadBased = "SUMMA-LEAD.gapp";
    public static String leadOp = "lead";
    public static String randomBased = "SUMMA-RANDOM.gapp";
    public static String pos_first_freq = "SUMMA-POS-TF-FIRST.gapp";
    public static String pos_first_freq_doc_vec = "SUMMA-POS-TF-FIRST-DOCVEC.gapp";
    public static String pos_first_freq_doc_vec_esp = "SUMMA-SINGLE-SPANISH.gapp";
    public static String randomOp = "random";
    public static CorpusController application;
    public static ProcessingResource summarizer;
    public static Document document;
    /**
     * Shared with loadDir, which adds each loaded document to it, so the run methods create it
     * with Factory.newCorpus before calling loadDir.
     */
    public static Corpus corpus;

    public static void main(String[] args) {
        String random = System.getProperty("RANDOM");
        // new Boolean(String) is true only for "true" in any letter case, so a missing RANDOM
        // property (null) or any other text selects RunSumma.
        Boolean is_random = new Boolean(random);
        if (is_random) {
            RunRandom(args);
        } else {
            RunSumma(args);
        }
    }

    public static void RunSumma(String[] args) {

        //dirs
        String gate_home = System.getProperty("GATE_HOME");
        System.out.println("GATE_HOME " + gate_home);
        String summa_home = System.getProperty("SUMMA_HOME");
        System.out.println("SUMMA_HOME " + summa_home);
        String inDir = System.getProperty("INDIR");
        System.out.println(inDir);
        String outDir = System.getProperty("OUTDIR");
        System.out.println(outDir);
        //params
        String compression = System.getProperty("COMPRESSION");
        System.out.println("COMPRESSION " + compression);
        // parseInt throws NumberFormatException for a missing or non-numeric COMPRESSION; this
        // happens before the try block, so it escapes RunSumma and stops the run before GATE is
        // initialised.
        int comp = Integer.parseInt(compression);
        String features = System.getProperty("FEATURES");
        System.out.println("FEATURES " + features);
        String weights = System.getProperty("WEIGHTS");
        System.out.println("WEIGHTS " + weights);

        String sentComp = System.getProperty("SENT");
        System.out.println("SENT COMP " + sentComp);


        //el lenguaje
        String language = null;
        language = System.getProperty("LANG");
        // Only EN and ES pass; a missing LANG prints a message, while any other value returns
        // silently without initialising GATE.
        if (language == null) {
            System.out.println("NO LANGUAGE SPECIFIED...");
            return;
        } else if (!(language.equals("EN") || language.equals("ES"))) {
            return;
        }

        File gate_home_f = new File(gate_home);
        Gate.setGateHome(new File(gate_home));
        Gate.setPluginsHome(new File(gate_home + File.separator + "plugins"));
        Gate.setUserConfigFile(new File(gate_home_f, "user-gate.xml"));

        try {
            Gate.init();

            //registering gapps + necesito anie
            Gate.getCreoleRegister().registerDirectories(new URL("file://" + summa_home));
            // ANNIE is registered alongside SUMMA_HOME before the saved application is loaded, so
            // the resources it refers to are known when it is restored.
            Gate.getCreoleRegister().registerDirectories(new URL("file://" + gate_home + File.separator + "plugins" + File.separator + "ANNIE"));

            if (language.equals("EN")) {
                application = (CorpusController) PersistenceManager.loadObjectFromFile(new File(summa_home + File.separator + "gapps" + File.separator + pos_first_freq_doc_vec));
            } else {
                application = (CorpusController) PersistenceManager.loadObjectFromFile(new File(summa_home + File.separator + "gapps" + File.separator + pos_first_freq_doc_vec_esp));
            }
            //set the params in the controler
            Object[] prs = application.getPRs().toArray();
            // Setup relies on position: with N processing resources, index N-2 is the scorer and
            // N-1 the exporter, e.g. indices 3 and 4 for five PRs. With fewer than two PRs the
            // index goes negative and the exception is caught and printed below.
            int top = prs.length;
            //penultimo scorer
            ProcessingResource scorer = (ProcessingResource) prs[top - 2];
            setSummParameters(scorer, comp, sentComp, weights, features);
            //ultimo exporter
            ProcessingResource extractor = (ProcessingResource) prs[top - 1];
            setExporterParameters(extractor, outDir);

            //cargar el corpus
            corpus = Factory.newCorpus("");
            // The corpus is filled first and attached only afterwards, so execute runs the
            // application over every document loaded here.
            loadDir(inDir);
            application.setCorpus(corpus);
            application.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as RunSumma but with no language check and no FEATURES or WEIGHTS: it loads
     * randomBased and passes only compression and the sentence flag.
     */
    public static void RunRandom(String[] args) {

        //dirs
        String gate_home = System.getProperty("GATE_HOME");
        System.out.println("GATE_HOME " + gate_home);
        String summa_home = System.getProperty("SUMMA_HOME");
        System.out.println("SUMMA_HOME " + summa_home);
        String inDir = System.getProperty("INDIR");
        System.out.println(inDir);
        String outDir = System.getProperty("OUTDIR");
        System.out.println(outDir);
        //params
        String compression = System.getProperty("COMPRESSION");
        System.out.println("COMPRESSION " + compression);
        int comp = Integer.parseInt(compression);

        String sentComp = System.getProperty("SENT");

        File gate_home_f = new File(gate_home);
        Gate.setGateHome(new File(gate_home));
        Gate.setPluginsHome(new File(gate_home + File.separator + "plugins"));
        Gate.setUserConfigFile(new File(gate_home_f, "user-gate.xml"));

        try {
            Gate.init();

            //registering gapps + necesito anie
            Gate.getCreoleRegister().registerDirectories(new URL("file://" + gate_home + File.separator + "plugins" + File.separator + "ANNIE"));
            Gate.getCreoleRegister().registerDirectories(new URL("file://" + summa_home));

            application = (CorpusController) PersistenceManager.loadObjectFromFile(new File(summa_home + File.separator + "gapps" + File.separator + randomBased));

            //set the params in the controler
            Object[] prs = application.getPRs().toArray();
            int top = prs.length;
            //penultimo scorer
            ProcessingResource scorer = (ProcessingResource) prs[top - 2];
            setRandomParameters(scorer, comp, sentComp);
            //ultimo exporter
            ProcessingResource extractor = (ProcessingResource) prs[top - 1];
            setExporterParameters(extractor, outDir);

            //cargar el corpus
            corpus = Factory.newCorpus("");
            loadDir(inDir);
            application.setCorpus(corpus);
            application.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits both lists on ';', e.g. WEIGHTS "0.5;1" becomes [0.5, 1.0] and FEATURES
     * "position_score;tf" two names; empty tokens are dropped. A null string or a weight that is
     * not a number throws before the try block and reaches the caller's catch.
     */
    public static void setSummParameters(ProcessingResource scorer, int comp, String sentComp, String weights, String features) {

        ArrayList ws = new ArrayList();
        //weights
        StringTokenizer tokenizer = new StringTokenizer(weights, ";");
        while (tokenizer.hasMoreTokens()) {
            String weight = tokenizer.nextToken();
            ws.add(new Double(weight));
        }
        ArrayList fs = new ArrayList();
        //features
        tokenizer = new StringTokenizer(features, ";");
        while (tokenizer.hasMoreTokens()) {
            String f = tokenizer.nextToken();
            fs.add(f);
        }

        // Parameters are set in order and the first ResourceInstantiationException skips the rest;
        // it is logged, not rethrown, so the run continues with whatever was set.
        try {
            scorer.setParameterValue("sumFeatures", fs);
            scorer.setParameterValue("sumWeigths", ws);
            scorer.setParameterValue("newDocument", new Boolean(false));
            scorer.setParameterValue("compression", new Integer(comp));
            // new Boolean(sentComp) is true only for "true" in any case; a null or any other SENT
            // value turns sentence compression off.
            scorer.setParameterValue("sentCompression", new Boolean(sentComp));
        } catch (ResourceInstantiationException ex) {
            Logger.getLogger(SummaVanillaSummarizers.class.getName()).log(Level.SEVERE, null, ex);

        }
    }

    public static void setRandomParameters(ProcessingResource scorer, int comp, String sentComp) {

        try {
            scorer.setParameterValue("newDocument", new Boolean(false));
            scorer.setParameterValue("compression", new Integer(comp));
            scorer.setParameterValue("sentCompression", new Boolean(sentComp));
        } catch (ResourceInstantiationException ex) {
            Logger.getLogger(SummaVanillaSummarizers.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void setExporterParameters(ProcessingResource exporter, String dn) {
        try {
            exporter.setParameterValue("dirName", dn);
        } catch (ResourceInstantiationException ex) {
            Logger.getLogger(SummaVanillaSummarizers.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Configures a scorer weighting position_score alone; unlike setSummParameters the weight is
     * stored as the String "1" rather than a Double, and sentCompression is left as it was.
     */
    public static void setLeadParameters(ProcessingResource scorer, int comp) {

        ArrayList ws = new ArrayList();
        ws.add("1");

        ArrayList fs = new ArrayList();
        fs.add("position_score");

        try {
            scorer.setParameterValue("sumFeatures", fs);
            scorer.setParameterValue("sumWeigths", ws);
            scorer.setParameterValue("newDocument", new Boolean(false));
            scorer.setParameterValue("compression", new Integer(comp));
        } catch (ResourceInstantiationException ex) {
            Logger.getLogger(SummaVanillaSummarizers.class.getName()).log(Level.SEVERE, null, ex);

        }
    }

    /**
     * Creates one GATE document per file in inDir accepted by MyFileFilter for "txt". If inDir
     * cannot be listed, listFiles returns null and the loop throws a NullPointerException to the
     * caller.
     */
    public static void loadDir(String inDir) {
        File inDirF = new File(inDir);
        File[] flist = inDirF.listFiles(new MyFileFilter("txt"));
        Document doc;
        for (int f = 0; f < flist.length; f++) {
            try {
                try {
                    // A file whose URL or document cannot be created is reported and skipped, so
                    // the rest still load; corpus order follows whatever order listFiles returns.
                    doc = Factory.newDocument(new URL("file:///" + flist[f].getAbsolutePath()));
                    corpus.add(doc);
                } catch (ResourceInstantiationException ex) {
                    System.out.println("Problems creating GATE document for " + flist[f]);
                    ex.printStackTrace();
                }
            } catch (MalformedURLException ex) {
                System.out.println("Problems creating URL for " + flist[f]);
                ex.printStackTrace();
            }
        }
    }
}
