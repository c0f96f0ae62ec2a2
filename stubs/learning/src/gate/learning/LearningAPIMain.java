/*
 * Stands in for GATE's Batch Learning PR with a small naive Bayes learner whose instances are kept
 * in memory during one controller run. The configuration file is only checked for existence and
 * never read, and the instance type, label and attributes are fixed in the code, whereas GATE's PR
 * takes its learning engine, instance type and features from that XML file.
 */
package gate.learning;

/*
 * Stand-in for GATE's Batch Learning PR (no version of that plugin is served here), written from
 * its callers TestML and TrainAndEvaluate. Instances are the "Sentence" annotations of
 * inputASName without a "prob" feature; the label is their "class" feature and every other
 * feature, as name=value, is an attribute. TRAINING collects the instances of each document and,
 * when the controller has run over the corpus, trains a multinomial naive Bayes model (Laplace
 * smoothing) saved beside the configuration file. APPLICATION adds to the same set a "Sentence"
 * over each instance with the predicted "class" and its probability "prob".
 */

import gate.Annotation;
import gate.Controller;
import gate.Factory;
import gate.FeatureMap;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ControllerAwarePR;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.util.Files;
import gate.util.InvalidOffsetException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LearningAPIMain extends AbstractLanguageAnalyser implements ControllerAwarePR {

    protected URL configFileURL;
    protected String learningMode = "TRAINING";
    protected String inputASName;
    protected File modelFile;
    /** training instances: label, then attributes */
    protected List instances = new ArrayList();

    public URL getConfigFileURL() { return configFileURL; }
    public void setConfigFileURL(URL u) { configFileURL = u; }

    public String getLearningMode() { return learningMode; }
    public void setLearningMode(String m) { learningMode = m; }

    public String getInputASName() { return inputASName; }
    public void setInputASName(String s) { inputASName = s; }

    public Resource init() throws ResourceInstantiationException {
        File config = Files.fileFromURL(configFileURL);
        if (!config.isFile()) {
            throw new ResourceInstantiationException("No configuration file " + config);
        }
        modelFile = new File(config.getParentFile(), config.getName() + ".model");
        return this;
    }

    protected List sentences() {
        List list = new ArrayList();
        Iterator ite = document.getAnnotations(inputASName).get("Sentence").iterator();
        while (ite.hasNext()) {
            Annotation sentence = (Annotation) ite.next();
            if (!sentence.getFeatures().containsKey("prob")) {
                list.add(sentence);
            }
        }
        return list;
    }

    protected static List attributes(Annotation sentence) {
        List attributes = new ArrayList();
        Iterator ite = sentence.getFeatures().keySet().iterator();
        while (ite.hasNext()) {
            Object name = ite.next();
            if (!name.equals("class")) {
                attributes.add(name + "=" + sentence.getFeatures().get(name));
            }
        }
        return attributes;
    }

    public void execute() throws ExecutionException {
        List sentences = sentences();
        if (learningMode.equals("TRAINING")) {
            for (int s = 0; s < sentences.size(); s++) {
                Annotation sentence = (Annotation) sentences.get(s);
                List instance = attributes(sentence);
                instance.add(0, String.valueOf(sentence.getFeatures().get("class")));
                instances.add(instance);
            }
            return;
        }
        Hashtable model = load();
        for (int s = 0; s < sentences.size(); s++) {
            Annotation sentence = (Annotation) sentences.get(s);
            Object[] best = classify(model, attributes(sentence));
            FeatureMap fm = Factory.newFeatureMap();
            fm.put("class", best[0]);
            fm.put("prob", best[1]);
            try {
                document.getAnnotations(inputASName).add(sentence.getStartNode().getOffset(),
                        sentence.getEndNode().getOffset(), "Sentence", fm);
            } catch (InvalidOffsetException ioe) {
                throw new ExecutionException(ioe);
            }
        }
    }

    /**
     * The model: "classes" label to instance count, "counts" label to (attribute to count),
     * "totals" label to attribute total, "vocabulary" the set of attributes.
     */
    protected Hashtable train() {
        Hashtable classes = new Hashtable();
        Hashtable counts = new Hashtable();
        Hashtable totals = new Hashtable();
        Set vocabulary = new HashSet();
        for (int i = 0; i < instances.size(); i++) {
            List instance = (List) instances.get(i);
            String label = (String) instance.get(0);
            classes.put(label, new Integer(get(classes, label) + 1));
            if (!counts.containsKey(label)) {
                counts.put(label, new Hashtable());
            }
            Hashtable labelCounts = (Hashtable) counts.get(label);
            for (int a = 1; a < instance.size(); a++) {
                labelCounts.put(instance.get(a), new Integer(get(labelCounts, instance.get(a)) + 1));
                totals.put(label, new Integer(get(totals, label) + 1));
                vocabulary.add(instance.get(a));
            }
        }
        Hashtable model = new Hashtable();
        model.put("classes", classes);
        model.put("counts", counts);
        model.put("totals", totals);
        model.put("vocabulary", vocabulary);
        return model;
    }

    protected static int get(Hashtable table, Object key) {
        Integer val = (Integer) table.get(key);
        return val == null ? 0 : val.intValue();
    }

    /**
     * The most probable label and its posterior probability.
     */
    protected static Object[] classify(Hashtable model, List attributes) {
        Hashtable classes = (Hashtable) model.get("classes");
        Hashtable counts = (Hashtable) model.get("counts");
        Hashtable totals = (Hashtable) model.get("totals");
        Set vocabulary = (Set) model.get("vocabulary");
        int numInstances = 0;
        Iterator ite = classes.values().iterator();
        while (ite.hasNext()) {
            numInstances += ((Integer) ite.next()).intValue();
        }
        List labels = new ArrayList(classes.keySet());
        double[] logs = new double[labels.size()];
        int best = 0;
        for (int l = 0; l < labels.size(); l++) {
            Object label = labels.get(l);
            Hashtable labelCounts = (Hashtable) counts.get(label);
            logs[l] = Math.log((double) get(classes, label) / numInstances);
            for (int a = 0; a < attributes.size(); a++) {
                if (vocabulary.contains(attributes.get(a))) {
                    logs[l] += Math.log((get(labelCounts, attributes.get(a)) + 1.0)
                            / (get(totals, label) + vocabulary.size()));
                }
            }
            if (logs[l] > logs[best]) {
                best = l;
            }
        }
        double sum = 0.0;
        for (int l = 0; l < logs.length; l++) {
            sum += Math.exp(logs[l] - logs[best]);
        }
        return new Object[] {labels.get(best), new Double(1.0 / sum)};
    }

    protected Hashtable load() throws ExecutionException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(modelFile))) {
            return (Hashtable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new ExecutionException("No trained model in " + modelFile, e);
        }
    }

    public void controllerExecutionStarted(Controller c) {
        instances.clear();
    }

    public void controllerExecutionFinished(Controller c) throws ExecutionException {
        if (!learningMode.equals("TRAINING")) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(modelFile))) {
            out.writeObject(train());
        } catch (IOException ioe) {
            throw new ExecutionException(ioe);
        }
    }

    public void controllerExecutionAborted(Controller c, Throwable t) {
        instances.clear();
    }
}
