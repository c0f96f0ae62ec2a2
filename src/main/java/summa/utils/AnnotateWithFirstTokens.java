/*
 * Records the opening words of each sentence as features, so a sentence's first words can signal
 * its role. AnnotateAbstract drops the "abstract" annotation set. Then, for each Sentence
 * annotation in the set named by textSpan, it sorts that set's tokens inside the sentence by
 * offset and stores up to three of their words as tok_0, tok_1 and tok_2. main applies this to
 * each document of the single corpus in a serial datastore named by the first argument and syncs
 * each document back.
 */
package summa.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.persist.SerialDataStore;
import gate.util.GateException;
import gate.util.OffsetComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Annotate sentences based on the first tokens in the sentence.
 */

public class AnnotateWithFirstTokens {
    
    public List toIgnore;
    
    private Set ignoreSet;
    
    /*
     * Name of the markup set
     */
    public String markupSet;
    
    /**
     * Markup name used to create a span to calculate relative position, the
     * span can come or not from the markup set.
     */
    public String textSpan;
    
    
    public void setToIgnore(ArrayList list) {
        toIgnore = list;
    }
    
    public List getToIgnore() {
        return toIgnore;
    }
    
    public String getMarkupSet() {
        return markupSet;
    }
    
    public void setMarkupSet(String markup) {
        markupSet = markup;
    }
    
    public String getTextSpan() {
        return textSpan;
    }
    
    public void setTextSpan(String spanName) {
        textSpan = spanName;
    }
    
    public AnnotateWithFirstTokens() {
        setMarkupSet("Original markups");
        setTextSpan("Filtered");
        toIgnore = new ArrayList();
        toIgnore.add("TEXT");
        toIgnore.add("DOC");
        ignoreSet = new TreeSet();
        ignoreSet.addAll(toIgnore);
    }
    
    /**
     * Runs only when the markup set is non-empty, though its contents are not otherwise read; the
     * textSpan set must hold at least one annotation, since its first and last nodes are read.
     */
    public void AnnotateAbstract(Document doc){
        
        String dc = doc.getContent().toString();
        
        // Removal comes before the markup check, so documents that return early still lose their
        // "abstract" set.
        doc.removeAnnotationSet("abstract");
        
        AnnotationSet all = doc.getAnnotations();
        AnnotationSet tokens = all.get("Token");
        AnnotationSet markups = doc.getAnnotations(getMarkupSet());
        if (markups.isEmpty()) {return;}
        
        // textSpan names an annotation set here, by default "Filtered"; sentences and tokens both
        // come from it, not from the default set.
        AnnotationSet span = doc.getAnnotations(getTextSpan());
        Long start = span.firstNode().getOffset();
        Long end = span.lastNode().getOffset();
        
        AnnotationSet all_abs = doc.getAnnotations(getTextSpan());
        int total_sents = all_abs.get("Sentence",start,end).size();
        
        AnnotationSet tokens_abs = all_abs.get("Token");
        
        int accumulated_total = 0;
        
        AnnotationSet sentences = all_abs.get("Sentence");
        
        ArrayList sentList = new ArrayList(sentences);
        Collections.sort(sentList,new OffsetComparator());
        
        int total = sentList.size();
                
        for(int s=0;s<total;s++){
            Annotation sentence = (Annotation) sentList.get(s);
            Long startSent = sentence.getStartNode().getOffset();
            Long endSent = sentence.getEndNode().getOffset();
            
            FeatureMap sentfm = sentence.getFeatures();
            
             // get(start, end) also returns tokens that only overlap the sentence, so a token
             // straddling a sentence boundary can appear among its first words.
             AnnotationSet sent_tokens = tokens_abs.get(startSent,endSent);
            
            ArrayList tokenList = new ArrayList(sent_tokens);
           
            // The set's iteration order is not by position, so sorting is needed for tok_0 to be
            // the earliest token.
            Collections.sort(tokenList,new OffsetComparator());
       
            // Store the first three tokens of the sentence as tok_0..tok_2
            for(int t=0;t<tokenList.size() && t<3;t++) {
                Annotation token = (Annotation) tokenList.get(t);
                String tok = Filters.getWord(token);
                sentfm.put("tok_"+t,tok);
            }
            
            
        }
    }
    
    
    
    public static void main(String[] args) {
        AnnotateWithFirstTokens annotator = new AnnotateWithFirstTokens();
        try {
            Gate.init();
            
            SerialDataStore ds = (SerialDataStore)Factory.openDataStore("gate.persist.SerialDataStore", "file:///"+args[0]);
            
            List lrs = ds.getLrIds("gate.corpora.SerialCorpusImpl");
            // Only a datastore holding exactly one corpus is processed; each document is synced
            // back, then unloaded and deleted.
            if(lrs.size() == 1){
                FeatureMap fm = Factory.newFeatureMap();
                fm.put("DataStore", ds);
                fm.put("LRPersistenceId", lrs.get(0));
                Corpus c = (Corpus)Factory.createResource("gate.corpora.SerialCorpusImpl", fm);
                ds.sync(c);
                Document[] docs = new Document[c.size()];
                
                Iterator ite = c.iterator();
                int i=0;
                while(ite.hasNext()){
                    Document doc = (Document) ite.next();
                    System.out.println(doc.getFeatures());
                    
                    annotator.AnnotateAbstract(doc);
                    
                    ds.sync(doc);
                    i++;
                    c.unloadDocument(doc);
                    Factory.deleteResource(doc);
                }
            }
            ds.close();
            
          }
        catch (GateException ge) {
            ge.printStackTrace();
        }
    }
}
