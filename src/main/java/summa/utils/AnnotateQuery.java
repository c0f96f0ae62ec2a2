/*
 * Marks an entire document as a query by adding one annotation of a configurable type, placed in a
 * configurable annotation set. The annotation runs from offset 0 to the end of the content and
 * carries an empty feature map.
 */
package summa.utils;

import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.util.InvalidOffsetException;

import java.io.Serializable;

public class AnnotateQuery extends AbstractLanguageAnalyser implements ProcessingResource,Serializable{
	/**
	 * The document to be annotated.
	 */
	protected Document document;
    
    // Type of annotation set that will be used, for instance Test/Key
    public String annSet;
    
    /**
     * Annotation type given to the whole-document span; set it before execute.
     */
    public String queryAnn;
	
	public Document getDocument(){
		return document;
	}
	
	public void setDocument(Document doc){
		this.document = doc;
	}
    
    public String getAnnSet(){
        return annSet;
    }
	
	public void setAnnSet(String annSetName){
		this.annSet = annSetName;
	}
    
    public String getQueryAnn(){
        return queryAnn;
    }
	
	public void setQueryAnn(String queryAnnType){
		this.queryAnn = queryAnnType;
	}
	
	public Resource init(){
		return this;
	}
	
	public void execute(){
        Document doc = getDocument();
        
        Long end = new Long(doc.getContent().size());
        
        Long start = new Long(0);
        
        AnnotationSet querySet;
        // annSet must be non-null here, since equals is called on it.
        if (getAnnSet().equals("")) 
            querySet = doc.getAnnotations(getAnnSet());
        else
            querySet = doc.getAnnotations(getAnnSet());
        
        // Annotate the whole document content with the query annotation type
        try {
            // If the offsets are rejected, the stack trace is printed and no annotation is added.
            querySet.add(start,end,getQueryAnn(), Factory.newFeatureMap());
        }catch(InvalidOffsetException ioe) {
            ioe.printStackTrace();
        }
    }
}
