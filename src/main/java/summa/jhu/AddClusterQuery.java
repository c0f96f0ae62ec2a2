/*
 * Lifts the "cluster" and "query" attributes of the source markup into document-level features,
 * where later resources can read them without scanning annotations. When several markup
 * annotations carry the same key, the one iterated last wins, and values are copied as they are,
 * without conversion.
 */
package summa.jhu;

import gate.Annotation;
import gate.Document;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Copies the "cluster" and "query" features of the document's original markups (e.g.
 * <DOC cluster="d061" query="...">) to the document features.
 */
public class AddClusterQuery extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public void execute() throws ExecutionException {
        FeatureMap docfm = document.getFeatures();
        Iterator ite = document.getAnnotations("Original markups").iterator();
        while (ite.hasNext()) {
            FeatureMap fm = ((Annotation) ite.next()).getFeatures();
            // A key absent from every markup annotation leaves any existing document feature of
            // that name untouched.
            if (fm.containsKey("cluster")) {
                docfm.put("cluster", fm.get("cluster"));
            }
            if (fm.containsKey("query")) {
                docfm.put("query", fm.get("query"));
            }
        }
    }
}
