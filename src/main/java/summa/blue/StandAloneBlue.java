/*
 * Builds and runs an evaluation pipeline that compares automatic extractive summaries of one
 * document against judge reference summaries. init assembles a hidden GATE SerialController in a
 * fixed order: shared analysers first, then per compression rate three single-feature
 * SimpleSummarizers and an optional query-based one, then one JudgeSummary per judge and rate, and
 * last the Blue PRs pairing each reference set with the other sets. execute runs those PRs in
 * order on the current document and computes recall with AnnotationDiffer, storing it under the
 * document's "recall" feature. It then appends tab-separated recall, Blue and IBM Blue rows to
 * three output files. The controller is fixed at init, while execute reads the judge, compression
 * and ngram parameters again, so these must not change between the two calls or the set names and
 * keys will not line up.
 */
package summa.blue;

import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.AnnotationSchema;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.creole.SerialController;
import gate.util.AnnotationDiffer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The PRs built in init are held in the controller field and reused on every execute; the
 * parameters below are set through these bean-style accessors before init and execute are called.
 */
public class StandAloneBlue extends AbstractLanguageAnalyser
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

  //----QUERY------
  protected String query;

  /**
   * The query text is passed only to the QuerySentenceSim PR, and only when queryBased is true at
   * init.
   */
  public void setQuery(String qry){
    this.query = qry;
  }

  public String getQuery(){
    return this.query;
  }

  //----TABLENAME------
  protected String tableName;

  /**
   * The table name goes to DefaultAnalyser and, if queryBased, to QuerySentenceSim at init;
   * execute never reads it.
   */
  public void setTableName(String t){
    this.tableName = t;
  }

  public String getTableName(){
    return this.tableName;
  }

  //----QUERYBASED------
  protected Boolean queryBased;

  /**
   * init unboxes this to a primitive boolean, so it must be non-null whenever judges and
   * compressions are both non-empty. execute does not read it and always reports the query-based
   * pair.
   */
  public void setQueryBased(Boolean qb){
    this.queryBased = qb;
  }

  public Boolean getQueryBased(){
    return this.queryBased;
  }

  //----JUDGES------
  protected List judgeList = new ArrayList(10);   
  
  public List getJudgeList(){
         return judgeList;         
  }
  
  /**
   * Judges are joined into set names by their string form, e.g. judge "2" at rate "10" gives
   * "Reference 2 10", so init and execute must see the same list.
   */
  public void setJudgeList(List l){
         judgeList = l;    
  }

  //----COMPRESSIONS------
  protected List  compressionList = new ArrayList(10);   
  
  public List getCompressionList(){
         return compressionList;         
  }
  
  /**
   * Each compression is passed as-is to the summarizer PRs and also appears by its string form in
   * set names and in the first data column of every output row.
   */
  public void setCompressionList(List l){
         compressionList = l;    
  }

  //----OUTPUTFILEBLUE------
  public java.net.URL outputFileBlue;

  /**
   * Blue rows are appended to the path returned by getFile() on this URL, so it has to name a
   * local file.
   */
  public void setOutputFileBlue(java.net.URL f){
    outputFileBlue = f;
  }

  public java.net.URL getOutputFileBlue(){
    return outputFileBlue;
  }


  //----OUTPUTFILEIBMBLUE------
  public java.net.URL outputFileIBMBlue;

  /**
   * Same as the Blue output, but for the scores read from the IBM Blue feature map.
   */
  public void setOutputFileIBMBlue(java.net.URL f){
    outputFileIBMBlue = f;
  }

  public java.net.URL getOutputFileIBMBlue(){
    return outputFileIBMBlue;
  }

  //----OUTPUTFILERECALL------
  public java.net.URL outputFileRecall;

  /**
   * One recall row per reference/system pair is appended here on each execute.
   */
  public void setOutputFileRecall(java.net.URL f){
    outputFileRecall = f;
  }

  public java.net.URL getOutputFileRecall(){
    return outputFileRecall;
  }
  
  //----------NGRAM-----------
  public Integer ngram;
  
  /**
   * Passed to ComputeNgrams and to every Blue PR at init, and appended as the last part of each
   * key execute looks up, e.g. "Reference 1 10#Simple 2 10#2" for ngram 2.
   */
  public void setNgram(Integer n){
          ngram = n;
  }
  
  public Integer getNgram(){
          return ngram;
  }

  /**
   * Built once in init; its PR list, in order of addition, is the whole pipeline that execute
   * walks.
   */
  public SerialController controller;
  public Collection annotDiffs;


  //--------INIT-----------
  public Resource init() throws ResourceInstantiationException {
    
    // Set hidden attribute
    FeatureMap fm1 = Factory.newFeatureMap();
    // The controller and every PR created below receive fm1 as their features, so all of them are
    // marked hidden.
    Gate.setHiddenAttribute(fm1, true);

    try {	      
      // Create one SerialController
	controller = (SerialController) Factory.createResource("gate.creole.SerialController", Factory.newFeatureMap(), fm1, "StandAlone Summarizer for Blue Evaluation");
    } catch(Exception e) {
      e.printStackTrace();
      // If the controller cannot be created, init fails.
      throw new ResourceInstantiationException(e);
    }	

    //initialise params
    List judges = this.getJudgeList();
    List compressions = this.getCompressionList();

    // With no judges or no compressions the controller stays empty, so execute runs no PR and
    // writes no rows.
    if (judges.size()==0 || compressions.size()==0)
	return this;
    
     //Create cluster query resource
     ProcessingResource add_cluster_query;
       try{
	 // PRs run in the order they are added, so the cluster query, analyser, optional query
	 // similarity and ngram PRs run before every summarizer and Blue PR.
	 add_cluster_query =(ProcessingResource) Factory.createResource("summa.jhu.AddClusterQuery", Factory.newFeatureMap(), fm1);
        controller.add(add_cluster_query);
       }catch (ResourceInstantiationException rie) {
	 rie.printStackTrace();
	 throw rie;
       }
      
      //Create default analyser
      System.out.println("Loading document analyser...");
      try{
	FeatureMap fmAN = Factory.newFeatureMap();
	fmAN.put("tableName",this.getTableName());
        ProcessingResource analyser =(ProcessingResource) Factory.createResource("summa.analyser.DefaultAnalyser", fmAN, fm1);
        controller.add(analyser);
       }catch (ResourceInstantiationException rie) {
	 rie.printStackTrace();
	 throw rie;
       }

      //Create query-based score for each sentence (if it is query-based eval)
      if (this.getQueryBased())
	{
	  try{
	    FeatureMap qbFM = Factory.newFeatureMap();
	    qbFM.put("tableName",this.getTableName());
	    qbFM.put("query",this.getQuery());
	    ProcessingResource qb_analyser =(ProcessingResource) Factory.createResource("summa.scorer.QuerySentenceSim", qbFM, fm1);
	    controller.add(qb_analyser);
	  }catch (ResourceInstantiationException rie) {
	    rie.printStackTrace();
	    throw rie;
	  }
	}
      
	//create ngrams
	System.out.println("Loading ngram computation...");
	FeatureMap ngramFM = Factory.newFeatureMap(); 
	ngramFM.put("ngram",this.getNgram());

	try{   
	  ProcessingResource ngrams =(ProcessingResource) Factory.createResource("summa.ngrams.ComputeNgrams", ngramFM , fm1);
	  controller.add(ngrams);
	}catch (ResourceInstantiationException rie) {
	  rie.printStackTrace();
	  throw rie;
	}
		
	// For each rate, adds three SimpleSummarizers that each weight exactly one feature, with
	// weights matched to features by index: "Simple 1" uses doc_sent_sim, "Simple 2"
	// position_score and "Simple 3" paragraph_score. With rates [10, 20] this adds six PRs, or
	// eight with queryBased.
	int compression=0;	   
	while (compression <compressions.size()){ 
	  //-----create feature combination & extractor 1-----
	  System.out.println("Loading feature combination & extractor 1...");
	  try{   
	    FeatureMap fm_scorer = Factory.newFeatureMap(); 
	    List features = new ArrayList(10);
	    features.add("position_score");
	    features.add("paragraph_score");
	    features.add("doc_sent_sim");
	    
	    List weights = new ArrayList(10);
	    weights.add(new Double(0));
	    weights.add(new Double(0));
	    weights.add(new Double(1));
	    
	    fm_scorer.put("sumSetName","Simple 1");
	    fm_scorer.put("sumFeatures",features);
	    fm_scorer.put("sumWeigths",weights);
	    fm_scorer.put("compression",compressions.get(compression));
	    fm_scorer.put("sentCompression","true");

	    ProcessingResource scorer =(ProcessingResource) Factory.createResource("summa.SimpleSummarizer", fm_scorer , fm1);
	    controller.add(scorer);
	  }catch (ResourceInstantiationException rie) {
	    rie.printStackTrace();
	    throw rie;
	  }      
	  
	  //-----create feature combination & extractor 2-----
	  System.out.println("Loading feature combination & extractor 2...");
	  try{   
	    FeatureMap fm_scorer = Factory.newFeatureMap(); 
	    List features = new ArrayList(10);
	    features.add("position_score");
	    features.add("paragraph_score");
	    features.add("doc_sent_sim");
	    
	    List weights = new ArrayList(10);
	    weights.add(new Double(1));
	    weights.add(new Double(0));
	    weights.add(new Double(0));
	    
	    fm_scorer.put("sumSetName","Simple 2");
	    fm_scorer.put("sumFeatures",features);
	    fm_scorer.put("sumWeigths",weights);
	    fm_scorer.put("compression",compressions.get(compression));
	    fm_scorer.put("sentCompression","true");

	    ProcessingResource scorer =(ProcessingResource) Factory.createResource("summa.SimpleSummarizer", fm_scorer , fm1);
	    controller.add(scorer);
	  }catch (ResourceInstantiationException rie) {
	    rie.printStackTrace();
	    throw rie;
	  }      

	  //-----create feature combination & extractor 3-----
	  System.out.println("Loading feature combination & extractor 3...");
	  try{   
	    FeatureMap fm_scorer = Factory.newFeatureMap(); 
	    List features = new ArrayList(10);
	    features.add("position_score");
	    features.add("paragraph_score");
	    features.add("doc_sent_sim");
	    
	    List weights = new ArrayList(10);
	    weights.add(new Double(0));
	    weights.add(new Double(1));
	    weights.add(new Double(0));
	    
	    fm_scorer.put("sumSetName","Simple 3");
	    fm_scorer.put("sumFeatures",features);
	    fm_scorer.put("sumWeigths",weights);
	    fm_scorer.put("compression",compressions.get(compression));
	    fm_scorer.put("sentCompression","true");

	    ProcessingResource scorer =(ProcessingResource) Factory.createResource("summa.SimpleSummarizer", fm_scorer , fm1);
	    controller.add(scorer);
	  }catch (ResourceInstantiationException rie) {
	    rie.printStackTrace();
	    throw rie;
	  }      

	  //-----create query-based summarizer-----
	  if(this.getQueryBased()){
	    System.out.println("Loading QB-summarizer...");
	    try{   
	      FeatureMap fm_scorer = Factory.newFeatureMap(); 
	      List features = new ArrayList(10);
	      features.add("position_score");
	      features.add("paragraph_score");
	      features.add("doc_sent_sim");
	      features.add("query_sent_sim");
	      
	      List weights = new ArrayList(10);
	      weights.add(new Double(0));
	      weights.add(new Double(0));
	      weights.add(new Double(0));
	      weights.add(new Double(1));
	      
	      fm_scorer.put("sumSetName","Query-based");
	      fm_scorer.put("sumFeatures",features);
	      fm_scorer.put("sumWeigths",weights);
	      fm_scorer.put("compression",compressions.get(compression));
	      fm_scorer.put("sentCompression","true");
	      
	      ProcessingResource scorer =(ProcessingResource) Factory.createResource("summa.SimpleSummarizer", fm_scorer , fm1);
	      controller.add(scorer);
	    }catch (ResourceInstantiationException rie) {
	      rie.printStackTrace();
	      throw rie;
	    }
	  }
	  compression++;	 
	}

	   
	//-----create judges summarizers-----
	int model=0;
	while (model <judges.size()){
	  
	  // compression is shared with the loop above, so it must be reset for each judge.
	  compression=0;
	  while (compression<compressions.size()){	 	    
	    
	    FeatureMap fm = Factory.newFeatureMap();
	    fm.put("judge",judges.get(model));
	    fm.put("compression",compressions.get(compression));
	    
	    try{
            
	      ProcessingResource summarizer =(ProcessingResource) Factory.createResource("summa.jhu.JudgeSummary", fm, fm1);
	      controller.add(summarizer);

	    }catch (ResourceInstantiationException rie) {
	      rie.printStackTrace();
	      throw rie;
	    }

	    //----------add up-----------
	    try{
	      FeatureMap fm_scorer = Factory.newFeatureMap(); 
	      List features = new ArrayList(10);
	      features.add("position_score");
	      features.add("paragraph_score");
	      features.add("doc_sent_sim");
	      
	      List weights = new ArrayList(10);
	      weights.add(new Double(0));
	      weights.add(new Double(1));
	      weights.add(new Double(0));
	      
	      fm_scorer.put("sumSetName","Simple 3");
	      fm_scorer.put("sumFeatures",features);
	      fm_scorer.put("sumWeigths",weights);
	      fm_scorer.put("compression",compressions.get(compression));
	      fm_scorer.put("sentCompression","true");

	      ProcessingResource scorer =(ProcessingResource) Factory.createResource("summa.SimpleSummarizer", fm_scorer , fm1);
	      controller.add(scorer);
	      // compression advances only after a successful add; any failure ends init first.
	      compression++;
	    }catch (ResourceInstantiationException rie) {
	      rie.printStackTrace();
	      throw rie;
	    }      

	  }
	  model++;
	}

	// Blue PRs come last so they run after all summaries. For each reference judge and rate, one
	// is added against the query-based set (if queryBased), one against each judge's reference set
	// including its own, and one for each of Simple 1 to 3. With 2 judges, 2 rates and queryBased,
	// that is 2×2×(1+2+3) = 24, and the controller holds 4 + 8 + 8 + 24 = 44 PRs.
	int reference=0;
	while (reference <judges.size()){
	
	  compression=0;  	
	  while (compression<compressions.size()){	    
	          
	    if(this.getQueryBased()){
		///////////////
		// Blue qb
		//////////////
		try{
			FeatureMap fm_blue = Factory.newFeatureMap();
			fm_blue.put("ngram",this.getNgram());
			fm_blue.put("referenceSetName","Reference "+judges.get(reference)+" "+compressions.get(compression));
			fm_blue.put("systemSetName","Query-based "+compressions.get(compression));

			ProcessingResource blue =(ProcessingResource) Factory.createResource("summa.blue.Blue", fm_blue, fm1);
			controller.add(blue);

		}catch (ResourceInstantiationException rie) {
		  rie.printStackTrace();
		  throw rie;
		}
	    }

	    /////////////////////////////////
	    //Judges (human) blue eval
	    ////////////////////////////////

	      //between references
	      model=0;
	      while (model<judges.size()){	    	
		  
		try{
		    FeatureMap fm_blue = Factory.newFeatureMap();
		    fm_blue.put("ngram",this.getNgram());
		    fm_blue.put("referenceSetName","Reference "+judges.get(reference)+" "+compressions.get(compression));
		    fm_blue.put("systemSetName","Reference "+judges.get(model)+" "+compressions.get(compression));
	  	    
		ProcessingResource blue =(ProcessingResource) Factory.createResource("summa.blue.Blue", fm_blue, fm1);
		controller.add(blue);		    
		model++;

		}catch (ResourceInstantiationException rie) {
		  rie.printStackTrace();
		  throw rie;
		}
	      }
	      
	      
	      //with simple systems
	      int summarizer=1;
	      // The system names are the sumSetName values above followed by the rate, e.g. "Simple 3
	      // 10".
	      while (summarizer<=3){	 	  	    	
	  	  
		try{
		    FeatureMap fm_blue = Factory.newFeatureMap();
		    fm_blue.put("ngram",this.getNgram());
		    fm_blue.put("referenceSetName","Reference "+judges.get(reference)+" "+compressions.get(compression));
		    fm_blue.put("systemSetName","Simple "+summarizer+" "+compressions.get(compression));

		    ProcessingResource blue =(ProcessingResource) Factory.createResource("summa.blue.Blue", fm_blue, fm1);
		    controller.add(blue);
		    
		    summarizer++;

		}catch (ResourceInstantiationException rie) {
		  rie.printStackTrace();
		  throw rie;
		}
	      }

	      compression++;
	    }
	    
	  	
	  reference++;
	}

 
      return this;
  }

  //-------EXECUTE------------- 
  public void execute() throws ExecutionException {
    
    // Read before the PRs run; the name becomes the second column of every row.
    String docName = document.getName();

    PrintWriter outRecall = null;
    // Each file is opened in append mode with an autoflushing PrintWriter, so successive executes
    // keep adding rows.
    File  fileRecall = new File(this.getOutputFileRecall().getFile()); 
    try{
      FileWriter fileWriterRecall = new FileWriter(this.getOutputFileRecall().getFile(), true);
      outRecall = new PrintWriter(fileWriterRecall, true);
    }catch (IOException ioe) {
      ioe.printStackTrace();
      // A file that cannot be opened ends execute without an error and before any PR runs; the
      // writers opened earlier are closed first.
      return;
    }

    PrintWriter outBlue = null;
    File  fileBlue = new File(this.getOutputFileBlue().getFile()); 
    try{
      FileWriter fileWriterBlue = new FileWriter(this.getOutputFileBlue().getFile(), true);
      outBlue = new PrintWriter(fileWriterBlue, true);
    }catch (IOException ioe) {
      ioe.printStackTrace();
      outRecall.close();
      return;
    }

    PrintWriter outIBMBlue = null;
    File  fileIBMBlue = new File(this.getOutputFileIBMBlue().getFile()); 
    try{
      FileWriter fileWriterIBMBlue = new FileWriter(this.getOutputFileIBMBlue().getFile(), true);
      outIBMBlue = new PrintWriter(fileWriterIBMBlue, true);
    }catch (IOException ioe) {
      ioe.printStackTrace();
      outRecall.close();
      outBlue.close();
      return;
    }

    //initialise params
    List judges = this.getJudgeList();
    List compressions = this.getCompressionList();

  //execute controller
    Collection c = controller.getPRs();
    
    // Each PR in the controller gets this document set as its parameter and runs in init order,
    // and its name is printed after it succeeds.
    for ( Iterator ite=c.iterator(); ite.hasNext();) {
      ProcessingResource pr = (ProcessingResource) ite.next();
      try {
	pr.setParameterValue("document",this.getDocument());		    
	pr.execute();
      } catch(ResourceInstantiationException rie) {
	// A parameter failure closes all three files and returns quietly; an ExecutionException from a
	// PR also closes them but is rethrown.
	rie.printStackTrace();
	outRecall.close();
	outBlue.close();
	outIBMBlue.close();
	return;
      }
      catch(ExecutionException ee) {
	outRecall.close();
	outBlue.close();
	outIBMBlue.close();
	throw ee;
      }
      System.out.println(pr.getName());	    
    }
   
   AnnotationSchema as = new AnnotationSchema();
   as.setAnnotationName("Summary");  
 
   //-----doc---
   FeatureMap docfm  = document.getFeatures();

   // The document must carry a "cluster" feature; its string form is the first column of every
   // row.
   String cluster = docfm.get("cluster").toString();

   //----------------------
   // Compute the recall
   //----------------------   

   FeatureMap recallfm;

   // Reuses an existing "recall" map, so scores from earlier runs stay and same-named pairs are
   // overwritten.
   if (docfm.containsKey("recall")){
     recallfm  = (FeatureMap) docfm.get("recall");
   }
   else 
     recallfm = Factory.newFeatureMap();

   // For every judge and rate, compares Simple 1 to 3 and the query-based summary against that
   // judge's reference set. The query-based row is written whether or not queryBased was set. With
   // judge "1" and rate "10", one row reads cluster, name, "10", "Reference 1", "Simple 2" and the
   // recall, stored under "Reference 1 10#Simple 2 10".
   for (int judge=0; judge<judges.size(); judge++){
     for(int compression=0; compression<compressions.size(); compression++){
       for(int summarizer=1; summarizer<=3; summarizer++){

	 AnnotationDiffer ad = new AnnotationDiffer();  
	 
	 String reference = "Reference "+judges.get(judge)+" "+compressions.get(compression);
	 String refOut = "Reference "+judges.get(judge);
	 String compOut = compressions.get(compression).toString();

	 String system = "Simple "+summarizer+" "+compressions.get(compression);
	 String sysOut = "Simple "+summarizer;

	 // An empty significant-feature set makes the differ match Summary annotations by type and
	 // span only. The reference set is the key, so getRecallAverage is the mean of strict and
	 // lenient recall of the reference summary.
	 ad.setSignificantFeaturesSet(new TreeSet());	  
	 ad.calculateDiff(getDocument().getAnnotations(reference).get("Summary"),getDocument().getAnnotations(system).get("Summary"));

	 outRecall.println(cluster+"\t"+docName+"\t"+compOut+"\t"+refOut+"\t"+sysOut+"\t"+ad.getRecallAverage()); 

	 recallfm.put(reference+"#"+system,new Double(ad.getRecallAverage())); 
       }

       AnnotationDiffer ad = new AnnotationDiffer();  
       
       String reference = "Reference "+judges.get(judge)+" "+compressions.get(compression);
       String refOut = "Reference "+judges.get(judge);

       String system = "Query-based "+compressions.get(compression);
       String sysOut = "Query-based";
       String compOut = compressions.get(compression).toString();

       ad.setSignificantFeaturesSet(new TreeSet());	  
	
       ad.calculateDiff(getDocument().getAnnotations(reference).get("Summary"),getDocument().getAnnotations(system).get("Summary"));
       outRecall.println(cluster+"\t"+docName+"\t"+compOut+"\t"+refOut+"\t"+sysOut+"\t"+ad.getRecallAverage());     	 
       
       recallfm.put(reference+"#"+system,new Double(ad.getRecallAverage())); 

     }
   }
   
   outRecall.flush();
   outRecall.close();

   // Putting the map back on the document lets a later run on the same document add to it.
   docfm.put("recall",recallfm);   
   
   //----------------------
   // Print Blue stats
   //----------------------
   		       
   FeatureMap fmBlue = (FeatureMap)docfm.get("blue");
   // Expects a "blue" map on the document whenever there are judges and rates. Keys are
   // reference#system#ngram, and a pair with no stored score gets no row.
   for (int judge=0; judge<judges.size(); judge++){
     for(int compression=0; compression<compressions.size(); compression++){
       for(int summarizer=1; summarizer<=3; summarizer++){	 
	
	 String reference = "Reference "+judges.get(judge)+" "+compressions.get(compression);
	 String refOut = "Reference "+judges.get(judge);
	 
	 String system = "Simple "+summarizer+" "+compressions.get(compression);
	 String sysOut = "Simple "+summarizer;
	 
	 String compOut = compressions.get(compression).toString();

	 String key = reference+"#"+system+"#"+getNgram();
	 
	 if (fmBlue.containsKey(key)){
	      Double val = (Double)fmBlue.get(key);
	      
	      outBlue.println(cluster+"\t"+docName+"\t"+compOut+"\t"+refOut+"\t"+sysOut+"\t"+val+"\t"+getNgram()); 	 
	 }	    

	}

       // between references
       for (int judge1=0; judge1<judges.size(); judge1++){
	 // Covers every judge's reference set against this judge's, the pair with itself included,
	 // matching the pairs init created.
	 String reference = "Reference "+judges.get(judge)+" "+compressions.get(compression);
	 String refOut = "Reference "+judges.get(judge);
	 
	 String system = "Reference "+judges.get(judge1)+" "+compressions.get(compression);
	 String sysOut = "Reference "+judges.get(judge1);
	 
	 String compOut = compressions.get(compression).toString();

	 String key = reference+"#"+system+"#"+getNgram();
	 
	 if (fmBlue.containsKey(key)){
	      Double val = (Double)fmBlue.get(key);
	      
	      outBlue.println(cluster+"\t"+docName+"\t"+compOut+"\t"+refOut+"\t"+sysOut+"\t"+val+"\t"+getNgram()); 	 
	 }
       }

       // qb summary
       String reference = "Reference "+judges.get(judge)+" "+compressions.get(compression);
       // The query-based row is looked up whether or not queryBased was set; without a stored
       // score it is skipped.
       String refOut = "Reference "+judges.get(judge);

       String system = "Query-based "+compressions.get(compression);
       String sysOut = "Query-based";
       String compOut = compressions.get(compression).toString();

       String key = reference+"#"+system+"#"+getNgram();
	 
	if (fmBlue.containsKey(key)){
	      Double val = (Double)fmBlue.get(key);
	      
	      outBlue.println(cluster+"\t"+docName+"\t"+compOut+"\t"+refOut+"\t"+sysOut+"\t"+val+"\t"+getNgram()); 	 
	 }
     }
   }
       
   outBlue.flush();
   outBlue.close();

   //----------------------
   // Print IBMBlue stats
   //----------------------

   FeatureMap fmIBMBlue = (FeatureMap)docfm.get(BlueConstants.ibmBleu);
   // Same rows and keys as the Blue block, read from the document feature named by
   // BlueConstants.ibmBleu and written to the IBM Blue file.
   for (int judge=0; judge<judges.size(); judge++){
     for(int compression=0; compression<compressions.size(); compression++){
       for(int summarizer=1; summarizer<=3; summarizer++){	 
	
	 String reference = "Reference "+judges.get(judge)+" "+compressions.get(compression); 
	 String refOut = "Reference "+judges.get(judge);
	 
	 String system = "Simple "+summarizer+" "+compressions.get(compression); 
	 String sysOut = "Simple "+summarizer;
	 
	 String compOut = compressions.get(compression).toString();

	 String key = reference+"#"+system+"#"+getNgram();
	 
	 if (fmIBMBlue.containsKey(key)){
	      Double val = (Double)fmIBMBlue.get(key);
	      
	      outIBMBlue.println(cluster+"\t"+docName+"\t"+compOut+"\t"+refOut+"\t"+sysOut+"\t"+val+"\t"+getNgram()); 	 
	 }	    

	}

       // between references
      for (int judge1=0; judge1<judges.size(); judge1++){
	 String reference = "Reference "+judges.get(judge)+" "+compressions.get(compression);
	 String refOut = "Reference "+judges.get(judge);
	
         String system = "Reference "+judges.get(judge1)+" "+compressions.get(compression);
	 String sysOut = "Reference "+judges.get(judge1);
 
	 String compOut = compressions.get(compression).toString();

	 String key = reference+"#"+system+"#"+getNgram();
	 
	 if (fmIBMBlue.containsKey(key)){
	      Double val = (Double)fmIBMBlue.get(key);
	      
	      outIBMBlue.println(cluster+"\t"+docName+"\t"+compOut+"\t"+refOut+"\t"+sysOut+"\t"+val+"\t"+getNgram()); 	 
	 }
       }

       // qb summary
       String reference = "Reference "+judges.get(judge)+" "+compressions.get(compression);
       String refOut = "Reference "+judges.get(judge);

       String system = "Query-based "+compressions.get(compression);
       String sysOut = "Query-based";
       String compOut = compressions.get(compression).toString();

       String key = reference+"#"+system+"#"+getNgram();
	 
       	if (fmIBMBlue.containsKey(key)){
	      Double val = (Double)fmIBMBlue.get(key);
	      
	      outIBMBlue.println(cluster+"\t"+docName+"\t"+compOut+"\t"+refOut+"\t"+sysOut+"\t"+val+"\t"+getNgram()); 	 
	 }
     }
   }

   outIBMBlue.flush();
   outIBMBlue.close();



  }

}
