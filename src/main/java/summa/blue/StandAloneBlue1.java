package summa.blue;

import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.creole.SerialController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * On each execute, builds a new controller holding one JudgeSummary per judge and compression,
 * runs it once and deletes it.
 */
public class StandAloneBlue1 extends AbstractLanguageAnalyser
                      implements ProcessingResource, Serializable{


  //-----PARAMETERS----- 

  //----DOCUMENT------
  protected Document document;


  public Document getDocument(){
    return this.document;
  }

  public void setDocument(Document doc){
       this.document = doc;
  }


  //----JUDGES------
  protected List judgeList = new ArrayList(10);   
  
  public List getJudgeList(){
         return judgeList;         
  }
  
  public void setJudgeList(List l){
         judgeList = l;    
  }

  //----COMPRESSIONS------
  protected List  compressionList = new ArrayList(10);   
  
  public List getCompressionList(){
         return compressionList;         
  }
  
  public void setCompressionList(List l){
         compressionList = l;    
  }


  //--------EXECUTE------------- 
  public void execute() throws ExecutionException {
  
   // Set hidden attribute
    FeatureMap fm1 = Factory.newFeatureMap();
    Gate.setHiddenAttribute(fm1, true);

    SerialController controller;

    try {
      // Create one SerialController
      controller = (SerialController) Factory.createResource("gate.creole.SerialController", Factory.newFeatureMap(), fm1, "StandAlone Summarizer for Blue Evaluation");
    } catch(Exception e) {
      // If the controller cannot be created, execute fails without running anything.
      throw new ExecutionException(e);
    }

    //initialise params
    List judges = this.getJudgeList();
    List compressions = this.getCompressionList();

    // With no judges or no compressions, nothing is run.
    if (judges.size()==0 || compressions.size()==0){
	Factory.deleteResource(controller);
	return;
    }

    int model=0;
    while (model <judges.size()){
	  
      int compression=0;
      while (compression<compressions.size()){	 	    
	    
	    FeatureMap fm = Factory.newFeatureMap();
	    fm.put("judge",judges.get(model));
	    fm.put("compression",compressions.get(compression));
	    // The document is passed as a creation parameter, so each JudgeSummary is bound to the
	    // document current at this call.
	    fm.put("document",this.getDocument());
	    
	    try{
            
	      ProcessingResource summarizer =(ProcessingResource) Factory.createResource("summa.jhu.JudgeSummary", fm, fm1);
	      controller.add(summarizer);
	      
	      // Advances only after the PR was added; a failure ends execute before this.
	      compression++;

	    }catch (ResourceInstantiationException rie) {
	      // deletes the controller with the PRs added so far
	      Factory.deleteResource(controller);
	      throw new ExecutionException(rie);
	    }
	  }
	    
	  
	  
	  model++;
      }
      
      // Runs the JudgeSummary PRs in the order added: by judge, then by compression, then deletes
      // the controller with its PRs.
      try{
        controller.execute();
      }finally{
        Factory.deleteResource(controller);
      }
      return;
 
 
  }
}
