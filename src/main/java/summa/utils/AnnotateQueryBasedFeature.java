/*
 * Scores each document of a stored corpus against the query carried in its DOCSENT markup.
 * Annotate reads the QUERY feature from the first DOCSENT annotation in the "Original markups"
 * set. It then hands the document, the query and a frequency table to a newly created
 * summa.scorer.StringQuery resource, which does the scoring. main opens the datastore given as the
 * first argument, builds one InvertedTable shared by all documents, and syncs each document back
 * after scoring.
 */
package summa.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.LanguageResource;
import gate.ProcessingResource;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.persist.SerialDataStore;
import gate.util.GateException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class AnnotateQueryBasedFeature {
    
    public AnnotateQueryBasedFeature() {}
    
    /**
     * Requires at least one DOCSENT markup, since iterator().next() throws on an empty set; with
     * several, the iterator's first is used and the rest are ignored.
     */
    public void Annotate(Document doc,LanguageResource table){
        
        AnnotationSet markups = doc.getAnnotations("Original markups");
        AnnotationSet docsent = markups.get("DOCSENT");
        Annotation ann = docsent.iterator().next();
        FeatureMap fm = ann.getFeatures();
        // A missing QUERY feature yields null, which is still passed on as the query parameter.
        String query = (String)fm.get("QUERY");
        System.out.println(query);
        
        // Score the document against the query taken from the DOCSENT markup
        try {
            // A new scorer resource is created on every call and deleted after it runs.
            ProcessingResource pr = (ProcessingResource)
                    Factory.createResource("summa.scorer.StringQuery");
            
            pr.setParameterValue("document",doc);
            pr.setParameterValue("query",query);
            pr.setParameterValue("table",table);
            try {
                pr.execute();
            }catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Reached even when execution fails, so the scorer is released either way; if creation
            // fails, nothing is scored and the document is left as it was.
            Factory.deleteResource(pr);
        }catch (ResourceInstantiationException e) {
            e.printStackTrace();
        }
    }
    
    
    public static void main(String[] args) {
        AnnotateQueryBasedFeature annotator = new AnnotateQueryBasedFeature();
        try {
            Gate.init();
            
            try {
                Gate.getCreoleRegister().registerDirectories(new URL("file:///myprograms//summa-test"));
            }catch (MalformedURLException e) {
                e.printStackTrace();
            }
            
            // Created with default parameters and reused for every document in the loop below.
            LanguageResource table = (LanguageResource) Factory.createResource("summa.resources.frequency.InvertedTable");
            
            SerialDataStore ds = (SerialDataStore)Factory.openDataStore("gate.persist.SerialDataStore", "file:///" + args[0]);
            List lrs = ds.getLrIds("gate.corpora.SerialCorpusImpl");
            
            // Only a datastore with exactly one corpus is processed.
            if(lrs.size() == 1){
                FeatureMap fm = Factory.newFeatureMap();
                fm.put("DataStore", ds);
                fm.put("LRPersistenceId", lrs.get(0));
                Corpus c = (Corpus)Factory.createResource("gate.corpora.SerialCorpusImpl",fm);
                ds.sync(c);
                Document[] docs = new Document[c.size()];
                
                Iterator ite = c.iterator();
                int i=0;
                while(ite.hasNext()){
                    Document doc = (Document) ite.next();
                    System.out.println(doc.getName());
                    annotator.Annotate(doc,table);
                    
                    // Syncing persists whatever the scorer added before the document is unloaded
                    // and deleted.
                    ds.sync(doc);
                    i++;
                    c.unloadDocument(doc);
                    Factory.deleteResource(doc);
                }
            }
            ds.close();
        }catch (GateException ge) {
            ge.printStackTrace();
        }
    }
    
}
