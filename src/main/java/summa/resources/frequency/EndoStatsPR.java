/*
 * Acts as a GATE language analyser that hands its string parameters to a fresh EndoFrequency and
 * runs two passes over one annotation set of the current document. The parameter fields and the
 * document are the only state kept between calls. The chosen set is passed to TokenSentIDF first
 * and then to EndoTFIDF.
 */
package summa.resources.frequency;

import gate.AnnotationSet;
import gate.Document;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;

import java.io.Serializable;

/** A TF-IDF (Term frequency - inverse document frequency) model of statistics.
 * The computation is delegated to EndoFrequency, configured with the
 * parameters of this PR.
 */
public class EndoStatsPR extends AbstractLanguageAnalyser
           implements ProcessingResource, Serializable
{
  /**
   * These string parameters are not read by this class beyond passing each one unchanged to the
   * matching EndoFrequency setter in execute.
   */
  String docStat;
  String sentStat;
  String tokenAnn;
  String sentenceAnn;
  String tokenFeature;
  public String annSetName;
  String tokenCount;
  String tokenIDF;
  String tokenSent;
  public String ratioIDF;

  Document document;

  /*************************************************************************
   * Accessor methods
   ************************************************************************/
  public void setDocStat(String s){ docStat = s; }
  public String getDocStat(){ return docStat; }

  public void setSentStat(String s){ sentStat = s; }
  public String getSentStat(){ return sentStat; }

  public void setTokenAnn(String s){ tokenAnn = s; }
  public String getTokenAnn(){ return tokenAnn; }

  public String getSentenceAnn() { return sentenceAnn; }
  public void setSentenceAnn(String s) { sentenceAnn = s; }

  public void setTokenFeature(String s){ tokenFeature = s; }
  public String getTokenFeature(){ return tokenFeature; }

  public String getAnnSetName(){return annSetName;}
  public void setAnnSetName( String s){annSetName = s;   }

  public void setTokenCount(String s){ tokenCount = s; }
  public String getTokenCount(){ return tokenCount; }

  public void setTokenIDF(String s){ tokenIDF = s; }
  public String getTokenIDF(){ return tokenIDF; }

  public void setTokenSent(String s){ tokenSent = s; }
  public String getTokenSent(){ return tokenSent; }

  public void setRatioIDF(String s){ ratioIDF = s; }
  public String getRatioIDF() { return ratioIDF; }

  public void setDocument(Document doc) {
    document = doc;
  }

  public Document getDocument() {
    return document;
  }

  /**
   * Returns this instance without any setup; ReInit simply delegates here.
   */
  public Resource Init(){
    return this;
  }

  public Resource ReInit()
  {    return Init();
  }

  public void execute(){
    Document doc = getDocument();
    AnnotationSet all;

    // An empty annSetName selects the default annotation set and any other value a named set; a
    // null name throws NullPointerException because equals is called on it.
    if (getAnnSetName().equals(""))
      all = doc.getAnnotations();
    else
      all = doc.getAnnotations(getAnnSetName());

    // A new EndoFrequency is built on every execute call and receives all nine parameters before
    // either pass starts.
    EndoFrequency freq = new EndoFrequency();
    freq.setDocStat(getDocStat());
    freq.setSentStat(getSentStat());
    freq.setSentenceAnn(getSentenceAnn());
    freq.setTokenAnn(getTokenAnn());
    freq.setTokenCount(getTokenCount());
    freq.setTokenFeature(getTokenFeature());
    freq.setTokenIDF(getTokenIDF());
    freq.setTokenSent(getTokenSent());
    freq.setRatioIDF(getRatioIDF());

    // Both passes work on the same annotation set, always in this order.
    freq.TokenSentIDF(all);
    freq.EndoTFIDF(all);
  }
}
