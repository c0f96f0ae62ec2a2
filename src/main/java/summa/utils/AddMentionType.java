/*
 * Labels each Mention annotation in the document's default set with the type name of an annotation
 * of one of the chosen types found at its span. The types list names which annotation types to
 * look for. execute gathers all annotations of those types once. Then, for each mention, it
 * queries that set by the mention's offsets and, when anything comes back, writes that
 * annotation's type into the mention's "type" feature.
 */
package summa.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class AddMentionType extends AbstractLanguageAnalyser implements ProcessingResource,Serializable{
    
    /**
     * Must be set before execute, which reads it both directly and through getDocument.
     */
    protected Document document;
    
    /**
     * Annotation types whose name is copied to the "type" feature of the mentions they cover
     */
    public ArrayList types;
    
    
    public Document getDocument(){
        return document;
    }
            
    public void setDocument(Document doc){
        this.document = doc;
    }
    
    public ArrayList getTypes(){
        return types;
    }
            
    public void setTypes(ArrayList typeList){
        types = typeList;
    }
    
    public Resource init(){
        return this;
    }
    
    public void execute() throws ExecutionException{
        String dc = document.getContent().toString();
        Document doc = getDocument();
        AnnotationSet all = doc.getAnnotations();
        AnnotationSet mentions = all.get("Mention");
        
        // Collecting the names in a TreeSet drops duplicate type names before they are used as a
        // type filter.
        TreeSet mytypes = new TreeSet();
        
        ArrayList typeList = getTypes();
        
        for(int t=0;t<typeList.size();t++){
            mytypes.add((String)typeList.get(t));
        }
        
        AnnotationSet semtypes = all.get(mytypes);
        
        Iterator ite = mentions.iterator();
        while(ite.hasNext()){
            Annotation mention = (Annotation) ite.next();
            Long start = mention.getStartNode().getOffset();
            Long end = mention.getEndNode().getOffset();
            FeatureMap fm_mention = mention.getFeatures();
            // AnnotationSet.get(start, end) returns annotations overlapping the mention's span, so
            // a partial overlap is enough for a match.
            AnnotationSet aux= semtypes.get(start,end);
            Iterator aux_ite = aux.iterator();
            // Only the first annotation the iterator yields is used, so among several candidates
            // the pick is not by offset; a mention with no match keeps its existing features.
            if (aux_ite.hasNext()){
                Annotation aux_ann= (Annotation)aux_ite.next();
                fm_mention.put("type",aux_ann.getType());
            }
        }
    }
    
}
