/*
 * Writes a uniformly drawn "random_score" String onto each "Sentence" annotation.
 */
package summa.scorer;

import gate.Annotation;
import gate.Document;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Random;

/**
 * Gives every sentence a "random_score" in [0, 1).
 */
public class RandomScorer extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;
    /**
     * One generator per instance, so successive sentences and documents draw successive values,
     * and each new instance starts from a fresh seed.
     */
    protected Random random = new Random();

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public void execute() throws ExecutionException {
        Iterator ite = document.getAnnotations().get("Sentence").iterator();
        while (ite.hasNext()) {
            ((Annotation) ite.next()).getFeatures().put("random_score", random.nextDouble() + "");
        }
    }
}
