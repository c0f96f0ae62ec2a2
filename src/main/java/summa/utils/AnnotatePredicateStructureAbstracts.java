/*
 * Adds features to each sentence of an abstract for learning its predicate class from the
 * sentences before it. AnnotateAbstract drops the "abstract" annotation set and collects
 * lowercased content words of the "title" markup. It then walks the Sentence annotations of the
 * set named by textSpan in offset order, recording relative position, title-word and number flags,
 * sentence size, and the predicate features of the previous two sentences. main opens a serial
 * datastore given as the first argument and runs this over each document of its single corpus,
 * syncing each back.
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
 * Annotate abstracts based on the posteriori predicate structure.
 */

public class AnnotatePredicateStructureAbstracts {
    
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
    
    public AnnotatePredicateStructureAbstracts() {
        setMarkupSet("Original markups");
        setTextSpan("Filtered");
        toIgnore = new ArrayList();
        toIgnore.add("TEXT");
        toIgnore.add("DOC");
        ignoreSet = new TreeSet();
        ignoreSet.addAll(toIgnore);
    }
    
    /**
     * Needs a non-empty markup set, a lowercase "title" markup and at least one annotation in the
     * textSpan set, whose first and last nodes bound the counted sentences.
     */
    public void AnnotateAbstract(Document doc){
        
        String dc = doc.getContent().toString();
        
        // Removed first, so even a document that returns early below loses any earlier "abstract"
        // set.
        doc.removeAnnotationSet("abstract");
        
        AnnotationSet all = doc.getAnnotations();
        AnnotationSet tokens = all.get("Token");
        AnnotationSet markups = doc.getAnnotations(getMarkupSet());
        if (markups.isEmpty()) {return;}
        
        AnnotationSet title = markups.get("title");
        Long startTitle = title.firstNode().getOffset();
        Long endTitle = title.lastNode().getOffset();
        // Title words come from the default set's tokens, while sentence tokens below come from
        // the textSpan set.
        AnnotationSet titleTokens = tokens.get(startTitle, endTitle);
        Iterator iteTitle = titleTokens.iterator();
        
        TreeSet titleSet = new TreeSet();
        
        while (iteTitle.hasNext()) {
            Annotation aux = (Annotation) iteTitle.next();
            if (Filters.isNNP(aux) || Filters.isJJ(aux) ||
                    Filters.isNN(aux) || Filters.isVB(aux)) {
                String title_token = Filters.getWord(aux);
                title_token = title_token.toLowerCase();
                titleSet.add(title_token);
            }
        }
        
        // Here textSpan names an annotation set rather than a markup type, and the span runs from
        // its first to its last node over all its annotations.
        AnnotationSet span = doc.getAnnotations(getTextSpan());
        Long start = span.firstNode().getOffset();
        Long end = span.lastNode().getOffset();
        
        AnnotationSet all_abs = doc.getAnnotations(getTextSpan());
        int total_sents = all_abs.get("Sentence",start,end).size();
        
        AnnotationSet tokens_abs = all_abs.get("Token");
        
        int accumulated_total = 0;
        
        AnnotationSet sentences = all_abs.get("Sentence");
        
        ArrayList sentList = new ArrayList(sentences);
        // Sorting by offset makes s the sentence's index from the start, which the predicate
        // history depends on.
        Collections.sort(sentList,new OffsetComparator());
        
        int total = sentList.size();
        
        String pclass = null;
        String pclass_1 = "NULL";
        String pclass_2 = "NULL";
        
        for(int s=0;s<total;s++){
            Annotation sentence = (Annotation) sentList.get(s);
            Long startSent = sentence.getStartNode().getOffset();
            Long endSent = sentence.getEndNode().getOffset();
            
            FeatureMap sentfm = sentence.getFeatures();
            
            // The predicate feature must already be on the sentence; a missing one is read as null
            // and later passed on as null.
            pclass = (String)sentfm.get("predicate");
            
            sentfm.put("rel_pos_beg",(s)+"");
            // With 5 sentences in the span, the third (s = 2) gets rel_pos_beg 2 and rel_pos_end 5
            // - 2 - 1 = 2.
            sentfm.put("rel_pos_end",(total_sents-s-1)+"");
            
            AnnotationSet sent_tokens = tokens_abs.get(startSent,endSent);
            
            Iterator tokenIte = sent_tokens.iterator();
            while(tokenIte.hasNext()){
                Annotation token = (Annotation) tokenIte.next();
                if (Filters.isNNP(token) || Filters.isJJ(token) || Filters.isNN(token) || Filters.isVB(token)){
                    String str_feature = Filters.getWord(token);
                    str_feature = str_feature.toLowerCase();
                    if (titleSet.contains(str_feature)) {
                        sentfm.put("has_title","1");
                    }
                }
                if (Filters.isNUMBER(token)) {
                    sentfm.put("has_number", "1");
                }
                
            }
            sentfm.put("sent_size",sent_tokens.size()+"");
            
            
            // Written before the history shifts, so these hold the predicates of the two preceding
            // sentences, with "NULL" where none exist.
            sentfm.put("predicate_1", pclass_1);
            sentfm.put("predicate_2", pclass_2);
            
            // Trace with predicates A, B, C: sentence 0 gets NULL, NULL and sets pclass_1 to A;
            // sentence 1 gets A, NULL, then pclass_2 becomes A and pclass_1 B; sentence 2 gets B,
            // A.
            if (s == 0) {
                pclass_1 = pclass;
            }else if (s>0) {
                pclass_2 = pclass_1;
                pclass_1 = pclass;
            }
        }
    }
    
    
    
    public static void main(String[] args) {
        AnnotatePredicateStructureAbstracts annotator = new AnnotatePredicateStructureAbstracts();
        try {
            Gate.init();
            
            SerialDataStore ds = (SerialDataStore)Factory.openDataStore("gate.persist.SerialDataStore", "file:///" + args[0]);
            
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
