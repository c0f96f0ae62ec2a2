/*
 * Adds classification features to each sentence of a structured abstract, grouping sentences by
 * the section markup that contains them. AnnotateMedlineAbstract first gathers lowercased content
 * words from the TITLE markup. It then walks the section markups inside the text span in offset
 * order, skipping ignored types. For each sentence it records the section, the position counted
 * from both ends of the text, word features filtered by an inverted frequency table, and flags for
 * title words, numbers and symbols. main loads the frequency table and a stored corpus, annotates
 * each document and writes it back.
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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import summa.resources.frequency.InvertedTable;

/**
 * Adds sentence features for Medline abstracts.
 */
public class AnnotateMedlineSentence {
    
    /**
     * Section markup types that are not treated as sentence classes; the constructor ignores TEXT
     * and DOC by default.
     */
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
        // Rebuilds the lookup set used during annotation, so a replaced list takes effect on the
        // next call.
        ignoreSet = new TreeSet(list);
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
    
    public AnnotateMedlineSentence() {
        setMarkupSet("Original markups");
        setTextSpan("TEXT");
        toIgnore = new ArrayList();
        toIgnore.add("TEXT");
        toIgnore.add("DOC");
        // The lookup set is filled here from the default list, and again by setToIgnore.
        // AnnotateMedlineAbstract reads only this set.
        ignoreSet = new TreeSet();
        ignoreSet.addAll(toIgnore);
    }
    
    /**
     * Requires a non-empty markup set and at least one textSpan markup, since the span bounds are
     * read from its first and last nodes. Features are added to existing Sentence annotations in
     * the default set and to the document itself; nothing is removed.
     */
    public void AnnotateMedlineAbstract(Document doc,InvertedTable itable){
        
        
        String dc = doc.getContent().toString();
        
        AnnotationSet all = doc.getAnnotations();
        
        AnnotationSet tokens = all.get("Token");
        AnnotationSet markups = doc.getAnnotations(getMarkupSet());
        if (markups.isEmpty()) {return;}
        
        // The title span runs from the first to the last TITLE node. Without a TITLE markup it is
        // empty, and no word is a title word.
        AnnotationSet title = markups.get("TITLE");
        Long startTitle = title.isEmpty() ? new Long(0) : title.firstNode().getOffset();
        Long endTitle = title.isEmpty() ? new Long(0) : title.lastNode().getOffset();
        AnnotationSet titleTokens = tokens.get(startTitle, endTitle);
        Iterator iteTitle = titleTokens.iterator();
        
        TreeSet titleSet = new TreeSet();
        
        while (iteTitle.hasNext()) {
            	Annotation aux = (Annotation) iteTitle.next();
            // Only proper nouns, adjectives, nouns and verbs, as judged by Filters, count as title
            // words.
            if (Filters.isNNP(aux) || Filters.isJJ(aux) ||
                    Filters.isNN(aux) || Filters.isVB(aux)) {
                String title_token = Filters.getWord(aux);
                title_token = title_token.toLowerCase();
                titleSet.add(title_token);
            }
        }
        
        AnnotationSet span = markups.get(getTextSpan());
        Long start = span.firstNode().getOffset();
        Long end = span.lastNode().getOffset();
        // Every markup overlapping the text span, including the span markup itself, which the
        // ignore list normally filters out below.
        AnnotationSet categorySet = markups.get(start, end);
        
        // Sentence count across the whole text span, used to measure each sentence's distance from
        // the end.
        int total_sents = all.get("Sentence",start,end).size();
        
        ArrayList catList = new ArrayList(categorySet);
        // Sorting by offset lets accumulated_total count the sentences of earlier sections, so
        // positions run on continuously across sections.
        Collections.sort(catList,new OffsetComparator());
        
        int accumulated_total = 0;
        
        for (int c=0;c<catList.size();c++){
            Annotation category = (Annotation) catList.get(c);
            Long startCat = category.getStartNode().getOffset();
            
            Long endCat = category.getEndNode().getOffset();
            
            String catName = category.getType();
            
            if (ignoreSet.contains(catName)) {
                continue;
            }
            
            AnnotationSet sentences = all.get("Sentence",startCat,endCat);
            
            ArrayList sentList = new ArrayList(sentences);
            Collections.sort(sentList,new OffsetComparator());
            
            int total = sentList.size();
            
            // Stores the section's sentence count as a document feature keyed by section name; a
            // repeated section name keeps the count of the later one.
            doc.getFeatures().put(catName,total + "");
                       
            for(int s=0;s<total;s++){
                Annotation sentence = (Annotation) sentList.get(s);
                Long startSent = sentence.getStartNode().getOffset();
                Long endSent = sentence.getEndNode().getOffset();
                
                FeatureMap sentfm = sentence.getFeatures();
                
                System.out.println(catName + " ( " + (accumulated_total + s) + ", " + ((total_sents - (accumulated_total + s))-1) + " = " + dc.substring(startSent.intValue(),endSent.intValue()));
                sentfm.put("class",catName);
                // Worked example: with 10 sentences in the span and a first section of 3, the
                // second sentence of the next section has accumulated_total 3 and s 1, giving
                // rel_pos_beg 4 and rel_pos_end 10 - 4 - 1 = 5.
                sentfm.put("rel_pos_beg",(accumulated_total + s) + "");
                sentfm.put("rel_pos_end",(total_sents - (accumulated_total + s))-1 + "");
                
                AnnotationSet sent_tokens = tokens.get(startSent,endSent);
                
                Iterator tokenIte = sent_tokens.iterator();
                while(tokenIte.hasNext()){
                    Annotation token = (Annotation) tokenIte.next();
                    if (Filters.isNNP(token) || Filters.isJJ(token) || Filters.isNN(token) || Filters.isVB(token)){
                        String str_feature = Filters.getWord(token);
                        str_feature = str_feature.toLowerCase();
                        // A word becomes a feature named after itself only when the table holds it
                        // with a value above 1; other content words add no feature.
                        if (itable.containsKey(str_feature)) {
                            long val = itable.getValue(str_feature);
                            if (val > 1) {
                                sentfm.put(str_feature, "1");
                            }
                        }
                        if (titleSet.contains(str_feature)) {
                            sentfm.put("has_title","1");
                        }
                    }
                    if (Filters.isNUMBER(token)) {
                        sentfm.put("has_number", "1");
                    }
                    if (Filters.isSymbol(token)) {
                        sentfm.put("has_symbol", "1");
                    }
                }
                // sent_size counts all tokens in the sentence, not only the content words.
                sentfm.put("sent_size",sent_tokens.size()+"");
            }
            
            // A sentence inside two overlapping sections is visited twice, and the later section's
            // values replace the earlier ones.
            accumulated_total += total;            
            
        }
    }
    
    /**
     * Batch driver: registers the plugin directory, builds the InvertedTable from its idf file,
     * then annotates each document of the single corpus in a serial datastore.
     */
    public static void main(String[] args) {
        AnnotateMedlineSentence annotator = new AnnotateMedlineSentence();
        try {
            Gate.init();
            // Backslashes are percent-encoded so the Windows path string parses as a file URL.
            Gate.getCreoleRegister().registerDirectories(new URL("file:///z:\\summa".replace("\\", "%5C")));
            FeatureMap fm_tbl = Factory.newFeatureMap();
            try{
                fm_tbl.put("tableLocation",new URL("file:///f:\\Summarization\\abstracts\\medline\\medline_norm.idf"));
            }catch(MalformedURLException e){
                e.printStackTrace();
            }
            
            InvertedTable itable = (InvertedTable) Factory.createResource("summa.resources.frequency.InvertedTable", fm_tbl);
            
            SerialDataStore ds = (SerialDataStore)Factory.openDataStore("gate.persist.SerialDataStore", "file:///F:\\Summarization\\abstracts\\medline\\medline_ds_1".replace("\\", "%5C"));
            
            List lrs = ds.getLrIds("gate.corpora.SerialCorpusImpl");
            // Only a datastore holding exactly one corpus is processed; otherwise it is closed
            // with nothing annotated.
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
                    
                    annotator.AnnotateMedlineAbstract(doc,itable);
                    
                    // Each document is synced back to the datastore before being unloaded from the
                    // corpus and deleted, so its new features persist.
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
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
