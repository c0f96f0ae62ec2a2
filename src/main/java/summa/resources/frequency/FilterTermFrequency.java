package summa.resources.frequency;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.FeatureMap;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Simple selection of statistics on basis of a threshold value.
 * Sets all values under the threshold to 0.0.
 * Words without the statistic feature also get 0.0.
 */
public class FilterTermFrequency extends AbstractLanguageAnalyser
                   implements ProcessingResource, Serializable {


  protected Document document;
  public String statFeature;
  public Double threshold;
  public String annSetName;
  public String sentAnn;
  public String wordAnn;


  /*************************************************************************
   * Function that returns the document to process
   *************************************************************************/
  public Document getDocument() {
    return document;
  }

  /*************************************************************************
   * Function that sets the document to process
   *************************************************************************/
  public void setDocument(Document doc) {
    document = doc;
  }

  /*************************************************************************
   * Accessor methods for the statFeature parameter
   ************************************************************************/
  public void setStatFeature(String f){ statFeature = f; }
  public String getStatFeature(){ return statFeature; }


  /*************************************************************************
   * Accessor methods for the threshold parameter
   ************************************************************************/
  public void setThreshold(Double t){ threshold = t; }
  public Double getThreshold(){ return threshold; }


  /*************************************************************************
   * Accessor methods for the annotation set name
   ************************************************************************/
  public String getAnnSetName(){return annSetName;}
  public void setAnnSetName( String s){annSetName = s; }


  /*************************************************************************
   * Accessor methods for the sentence annotation
   ************************************************************************/
  public String getSentAnn(){ return sentAnn; }
  public void setSentAnn(String s) { sentAnn = s; }


  /*************************************************************************
   * Accessor methods for the word annotation
   ************************************************************************/
  public String getWordAnn(){ return wordAnn; }
  public void setWordAnn(String s) { wordAnn = s; }




  /*************************************************************************
   * Function that executes this resource
   ************************************************************************/
  public void execute() throws ExecutionException {
    Document doc = getDocument();
    AnnotationSet all;
    // An empty set name selects the document's default annotation set; any other name selects the
    // set with that name.
    if (getAnnSetName().equals(""))
      all = doc.getAnnotations();
    else
      all = doc.getAnnotations(getAnnSetName());

      // Only annotations of the word type are visited; after the loop each of them carries the
      // statistic feature.
      AnnotationSet tokens = all.get(getWordAnn());
      Iterator ite1 = tokens.iterator();
      while (ite1.hasNext()) {
        Annotation word = (Annotation) ite1.next();
        FeatureMap fm = word.getFeatures();
        if (fm.containsKey(getStatFeature())) {
          // The feature value must be a String holding a number; other value types throw
          // ClassCastException, and unparsable text throws NumberFormatException.
          Double d = new Double((String) fm.get(getStatFeature()));
          // Only values strictly below the threshold are zeroed. With a threshold of 0.5, "0.49"
          // becomes "0.0" and "0.5" is kept.
          if (d.compareTo(getThreshold()) < 0)
            fm.put(getStatFeature(), "0.0");
        }
        else
          fm.put(getStatFeature(), "0.0");
      }


  }
}
