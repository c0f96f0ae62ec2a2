/*
 * Scores each sentence of a GATE document with a graph ranking built from the similarity of the
 * vectors attached to the sentences. The parameters come in through setters, init() creates the
 * offset comparator and the ranking engine, and execute() reads the configured annotation set and
 * writes one score feature per sentence. The execute step works in four stages: it matches
 * sentences to vectors by offset, fills a similarity matrix with a comparator loaded by class
 * name, smooths that matrix, and then iterates the ranking until it converges or reaches the cap.
 * The static main-style methods batch this over directories of XML documents, in some cases once
 * per section, and write the annotated XML back out. The remaining static helpers return fixed
 * sample texts or join an extract into a summary string.
 */
package summa.scorer;

import GraphScoring.TextRankScoring;

import comparator.FeatureMapComparator;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ResourceInstantiationException;
import gate.persist.PersistenceException;
import gate.util.GateException;
import gate.util.OffsetComparator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import summa.SentenceRanker;

/**
 * A GATE processing resource whose runtime parameters are plain bean properties; init() must run
 * before execute(), because execute() uses the comparator and scorer that init() creates.
 */
public class TextRankScore extends AbstractLanguageAnalyser 
					implements ProcessingResource, java.io.Serializable{

	/**
	 * The document being processed; it must be set before each execute() call, and the batch
	 * methods reset it for every file.
	 */
	protected Document document;
	/**
	 * Name of the annotation set to read; an empty string selects the document's default set, and
	 * a null value makes execute() fail on the equals call.
	 */
	public String sentAnnSet;
	/**
	 * Annotation type of the sentences to score; each one receives the score feature.
	 */
	public String sentAnn;
	/**
	 * Annotation type of the vectors; execute() reads the features of these annotations as the
	 * sparse vectors to compare.
	 */
	public String vecAnn;
	/**
	 * Feature name under which each sentence's score is stored, as a string.
	 */
	public String fname;
	/**
	 * Constant added to every similarity cell before ranking; it must be non-null, because
	 * execute() unboxes it.
	 */
	public Double smooth;

	/**
	 * Orders annotations by start offset, so that sentence index s means the same sentence in the
	 * matrix and in the weight array.
	 */
	OffsetComparator comparator;
	/**
	 * Ranking engine; execute() reinitialises it through initData with fresh data on each call, so
	 * one instance can serve many documents.
	 */
	TextRankScoring scorer;
        
	public Document getDocument() {
		return document;
	}

	public void setDocument(Document doc) {
		this.document = doc;
	}
	
	public String getSentAnnSet() {
		return sentAnnSet;
	}

	public void setSentAnnSet(String sentAnnSet) {
		this.sentAnnSet = sentAnnSet;
	}	

	public String getSentAnn() {
		return sentAnn;
	}

	public void setSentAnn(String sentAnn) {
		this.sentAnn = sentAnn;
	}


	public String getVecAnn() {
		return vecAnn;
	}

	public void setVecAnn(String vecAnn) {
		this.vecAnn = vecAnn;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public Double getSmooth() {
		return smooth;
	}

	public void setSmooth(Double smooth) {
		this.smooth = smooth;
	}


	/**
	 * Creates fresh helper objects; calling it again, as the per-section methods do, discards the
	 * earlier scorer state.
	 */
	public Resource init() {
		this.comparator = new OffsetComparator();
		this.scorer = new TextRankScoring();
		return this;
	}

	public void execute() {
		try {
			AnnotationSet all;
			// An empty set name falls back to the default annotation set rather than a set
			// literally named "".
			if (this.sentAnnSet.equals("")) {
				all = this.document.getAnnotations();
			}
			else {
				all = this.document.getAnnotations(this.sentAnnSet);
			}

			AnnotationSet sentences = all.get(this.sentAnn);
			AnnotationSet vectors = all.get(this.vecAnn);


			// Copies the sentences into a list and sorts them by offset, which fixes the index
			// order shared by vecs, similarities and the final scores.
			ArrayList<Annotation> sentList = new ArrayList(sentences);
			Collections.sort(sentList, this.comparator);
			int numSent = sentList.size();
			
			// An empty sentence set gives numSent 0, zero-sized arrays and loops that never run,
			// so no features are written.
			FeatureMap[] vecs = new FeatureMap[numSent];
			Annotation[] vecAnns = new Annotation[numSent];
			double[][]similarities = new double[numSent][numSent];
			for (int s=0; s<numSent; s++) {
				Annotation sentence = sentList.get(s);
				Integer id = sentence.getId();

				Long startS = sentence.getStartNode().getOffset();
				Long endS = sentence.getEndNode().getOffset();

				// GATE's offset query returns the vector annotations that overlap the sentence
				// span, not only the ones nested inside it.
				AnnotationSet auxVecs = vectors.get(startS, endS);
				// Only a single overlapping vector is trusted; with zero or two or more matches,
				// for example when a vector spans two sentences, the sentence gets an empty
				// feature map.
				if (auxVecs.size()==1) {
					Annotation vector = auxVecs.iterator().next();
					vecs[s] = vector.getFeatures();
				}
				else {
					vecs[s] = Factory.newFeatureMap();
				}

			}
			
			// The comparator is loaded by class name at run time; a missing class or a failed
			// instantiation lands in the catch blocks below, and then no sentence is scored.
			String clase = "comparators.DotProduct";
			FeatureMapComparator cc = (FeatureMapComparator)Class.forName(clase).newInstance();
			
			// The full matrix is filled, diagonal included, and each ordered pair is compared
			// separately, so an asymmetric comparator would give an asymmetric matrix.
			for (int s1 = 0; s1 < numSent; s1++) {
				FeatureMap vec1 = vecs[s1];
				for (int s2 = 0; s2 < numSent; s2++) {
					FeatureMap vec2 = vecs[s2];
					similarities[s1][s2]=cc.compare(vec1, vec2);
				}
			}

			// Smoothing shifts every cell by the same amount; with smooth 0.001, a pair compared
			// as 0.0 becomes 0.001, so that value is added to every pair, including those whose
			// vectors share no features.
			for (int s1 = 0; s1 < numSent; s1++) {
				for (int s2 = 0; s2 < numSent; s2++) {
					similarities[s1][s2] += this.smooth;
				}
			}

			// 0.85 goes in as the first argument to initData, together with the sentence count and
			// the smoothed matrix, which replaces any data from an earlier document.
			this.scorer.initData(0.85, numSent, similarities);
			// Convergence is checked before each step, so the loop runs at most 50 iterate() calls
			// and none at all if the data start out converged; each step prints its index and the
			// engine's state to standard output.
			for (int k=0; k<50; k++) {
				if (this.scorer.hasConverged()) {
					break;
				}
				else {
					System.out.println("ITE-" + k);
					this.scorer.iterate();
					this.scorer.showWS();
				}
			}

			// The weights are read in matrix order, so scores[s] belongs to sentList.get(s); a
			// weight of 0.25, for example, is stored as the string "0.25".
			double[] scores = this.scorer.getWeights();
			for (int s=0; s<numSent; s++) {
				Annotation sentence=sentList.get(s);
				FeatureMap fm = sentence.getFeatures();
				fm.put(this.fname, scores[s]+"");
			}

		} catch (ClassNotFoundException ex) {
			Logger.getLogger(TextRankScore.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(TextRankScore.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(TextRankScore.class.getName()).log(Level.SEVERE, null, ex);
		}

	}



	/**
	 * Batch runner that scores every .xml file in the input directory three times, once per vector
	 * annotation type, and writes each file under the same name into the output directory.
	 */
	public static void main(String[] args) {
		String summaPluginDir = "/home/user/work/software/GATE-8.4.1/plugins/summa_plugin";
		try {
			Gate.init();

			System.out.println(Gate.getGateHome());

			File inDir = new File("/home/user/work/SciSUM-2016/TEST-2017-VECTORS-2");
			System.out.println(inDir.getAbsolutePath());
			File[] inFiles = inDir.listFiles();

			File outDir = new File("/home/user/work/SciSUM-2016/TEST-FEATURES-1");

			// Each of the three scorers reads the same sentence set but a different vector type
			// and writes its own feature name, so the sentences end up carrying three separate
			// scores.
			TextRankScore scorerSumma = new TextRankScore();
			String annSetName = "Analysis";
				scorerSumma.setSentAnnSet(annSetName);
				scorerSumma.setSentAnn("Sentence");
				scorerSumma.setVecAnn("Vector_Norm");
				scorerSumma.setFname("textrank_score"); 
				scorerSumma.setSmooth(new Double(0.001));
				scorerSumma.init();
			TextRankScore scorerGoogle = new TextRankScore();
				scorerGoogle.setSentAnnSet(annSetName);
				scorerGoogle.setSentAnn("Sentence");
				scorerGoogle.setVecAnn("googleSentVec");
				scorerGoogle.setFname("textrank_score_google"); 
				scorerGoogle.setSmooth(new Double(0.001));
				scorerGoogle.init();
			TextRankScore scorerACL = new TextRankScore();
				scorerACL.setSentAnnSet(annSetName);
				scorerACL.setSentAnn("Sentence");
				scorerACL.setVecAnn("aclSentVec");
				scorerACL.setFname("textrank_score_acl"); 
				scorerACL.setSmooth(new Double(0.001));
				scorerACL.init();

			for (int f=0; f<inFiles.length; f++) {
				File file = inFiles[f];
				String floc = file.getAbsolutePath();
				String fname = file.getName();
				// Only names ending in .xml are processed; other entries in the directory are
				// skipped.
				if (fname.endsWith(".xml")) {
					System.out.println(fname);
					Document doc = Factory.newDocument(new URL("file:///" + floc), "UTF-8");

					// All three scorers share the same loaded document, so their features
					// accumulate on the same sentence annotations before the file is serialised.
					scorerSumma.setDocument(doc);
					scorerSumma.execute();
					scorerGoogle.setDocument(doc);
					scorerGoogle.execute();
					scorerACL.setDocument(doc);
					scorerACL.execute();

					PrintWriter pw = new PrintWriter(outDir + File.separator + fname);
					pw.println(doc.toXml());
					pw.flush();
					pw.close();
					// Frees the GATE resource after writing, so documents do not pile up across
					// the loop.
					Factory.deleteResource(doc);
				}
			}//for files
		} catch (PersistenceException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ResourceInstantiationException ex) {
			ex.printStackTrace();
		} catch (GateException ge) {
			ge.printStackTrace();
		}
	}

	/**
	 * Scores sentences within each section separately, in the default annotation set, and rewrites
	 * each file in place because the input and output directories are the same.
	 */
	public static void mainSECS(String[] args) {
		String summaPluginDir = "/home/user/work/programs/gate-8.0/plugins/summa_plugin";
		try {
			Gate.init();

			System.out.println(Gate.getGateHome());

			File inDir = new File("/home/user/temp/SciSUM-2016/devel/gold_scores_features");
			System.out.println(inDir.getAbsolutePath());
			File[] inFiles = inDir.listFiles();

			File outDir = new File("/home/user/temp/SciSUM-2016/devel/gold_scores_features");

			TextRankScore scorer = new TextRankScore();
			String annSetName = "";

			for (int f=0; f<inFiles.length; f++) {
				File file = inFiles[f];
				String floc = file.getAbsolutePath();
				String fname = file.getName();
				if (fname.endsWith(".xml")) {
					System.out.println(fname);
					Document doc = Factory.newDocument(new URL("file:///" + floc), "UTF-8");
					AnnotationSet all = doc.getAnnotations(annSetName);
					AnnotationSet sentences = all.get("Sentence");
					AnnotationSet vectors = all.get("BabelVec_Norm");
					AnnotationSet sections = all.get("Section");
					int numSec = sections.size();
					int count = 0;
					// For each section, the sentences and vectors that overlap it are copied into
					// a temporary set named SECTION_n, so the ranking graph only connects
					// sentences of that section.
					for (Annotation section : sections) {
						Long startS = section.getStartNode().getOffset();
						Long endS = section.getEndNode().getOffset();
						count++;
						// The counter numbers the sections in iteration order, which need not be
						// offset order; it only serves to give each temporary set a unique name.
						AnnotationSet currSec = doc.getAnnotations("SECTION_" + count);
						currSec.addAll(sentences.get(startS, endS));
						currSec.addAll(vectors.get(startS, endS));
						scorer.setSentAnnSet("SECTION_" + count);
						scorer.setSentAnn("Sentence");
						scorer.setVecAnn("BabelVec_Norm");
						scorer.setFname("tr_enti_sec_score");
						scorer.setSmooth(0.001);
						// init() runs again for every section, giving each section a fresh
						// comparator and scoring engine.
						scorer.init();
						scorer.setDocument(doc);
						scorer.execute();
						// The temporary set is removed after scoring, so it does not appear in the
						// XML written below.
						doc.removeAnnotationSet("SECTION_" + count);
					}//section
					PrintWriter pw = new PrintWriter(outDir + File.separator + fname);
					pw.println(doc.toXml());
					pw.flush();
					pw.close();
					Factory.deleteResource(doc);
				}
			}//for files
		} catch (PersistenceException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ResourceInstantiationException ex) {
			ex.printStackTrace();
		} catch (GateException ge) {
			ge.printStackTrace();
		}
	}

	/**
	 * Same per-section scoring as mainSECS, but it reads from the Analysis set and skips any input
	 * whose output file already exists, so an interrupted run can resume.
	 */
	public static void mainDIV(String[] args) {
		String summaPluginDir = "/home/user/work/programs/gate-8.0/plugins/summa_plugin";
		try {
			Gate.init();

			System.out.println(Gate.getGateHome());

			File inDir = new File("/home/user/temp/test_div_9");
			System.out.println(inDir.getAbsolutePath());
			File[] inFiles = inDir.listFiles();

			File outDir = new File("/home/user/temp/test_div_10");

			TextRankScore scorer = new TextRankScore();
			String annSetName = "Analysis";

			for (int f=0; f<inFiles.length; f++) {
				File file = inFiles[f];
				String floc = file.getAbsolutePath();
				String fname = file.getName();
				// Existence of the output file is checked before loading, so files that are
				// already done cost no parsing.
				if (fname.endsWith(".xml") && (!(new File(outDir + File.separator + fname)).exists())) {
					System.out.println(fname);
					Document doc = Factory.newDocument(new URL("file:///" + floc), "UTF-8");
					AnnotationSet all = doc.getAnnotations(annSetName);
					AnnotationSet sentences = all.get("Sentence");
					AnnotationSet vectors = all.get("BabelVec_Norm");
					AnnotationSet sections = all.get("Section");
					int numSec = sections.size();
					int count = 0;
					for (Annotation section : sections) {
						Long startS = section.getStartNode().getOffset();
						Long endS = section.getEndNode().getOffset();
						count++;
						AnnotationSet currSec = doc.getAnnotations("SECTION_" + count);
						currSec.addAll(sentences.get(startS, endS));
						currSec.addAll(vectors.get(startS, endS));
						scorer.setSentAnnSet("SECTION_" + count);
						scorer.setSentAnn("Sentence");
						scorer.setVecAnn("BabelVec_Norm");
						scorer.setFname("tr_enti_sec_score");
						scorer.setSmooth(0.001);
						scorer.init();
						scorer.setDocument(doc);
						scorer.execute();
						doc.removeAnnotationSet("SECTION_" + count);
					}//section
					PrintWriter pw = new PrintWriter(outDir + File.separator + fname);
					pw.println(doc.toXml());
					pw.flush();
					pw.close();
					Factory.deleteResource(doc);
				}
			}//for files
		} catch (PersistenceException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ResourceInstantiationException ex) {
			ex.printStackTrace();
		} catch (GateException ge) {
			ge.printStackTrace();
		}
	}


	/**
	 * Scores whole documents with one scorer configured once, and like mainDIV it skips inputs
	 * that already have an output file.
	 */
	public static void main2(String[] args) {
		String summaPluginDir = "/home/user/work/programs/gate-8.0/plugins/summa_plugin";
		try {
			Gate.init();

			System.out.println(Gate.getGateHome());

			File inDir = new File("/home/user/temp/test_div_3");
			System.out.println(inDir.getAbsolutePath());
			File[] inFiles = inDir.listFiles();

			File outDir = new File("/home/user/temp/test_div_4");

			TextRankScore scorer = new TextRankScore();
			String annSetName = "Analysis";
			scorer.setSentAnnSet(annSetName);
			scorer.setSentAnn("Sentence");
			scorer.setVecAnn("Vector_Norm");
			scorer.setFname("textrank_score");
			scorer.setSmooth(new Double(0.001));
			scorer.init();

			for (int f=0; f<inFiles.length; f++) {
				File file = inFiles[f];
				String floc = file.getAbsolutePath();
				String fname = file.getName();
				if (fname.endsWith(".xml") && (!(new File(outDir + File.separator + fname)).exists())) {
					System.out.println(fname);
					Document doc = Factory.newDocument(new URL("file:///" + floc), "UTF-8");

					scorer.setDocument(doc);
					scorer.execute();

					PrintWriter pw = new PrintWriter(outDir + File.separator + fname);
					pw.println(doc.toXml());
					pw.flush();
					pw.close();
					Factory.deleteResource(doc);
				}
			}//for files
		} catch (PersistenceException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ResourceInstantiationException ex) {
			ex.printStackTrace();
		} catch (GateException ge) {
			ge.printStackTrace();
		}
	}

	/**
	 * Scores every .xml file in the input directory with one scorer and writes the result to the
	 * output directory.
	 */
	public static void main1(String[] args) {
		String summaPluginDir = "C:\\work\\programs\\GATE-8.0\\plugins\\summa_plugin\\";
		try {
			Gate.init();
			
			System.out.println(Gate.getGateHome());

			File inDir = new File("C:\\work\\TALN\\DrInventorNew\\experiments\\summarization\\repair");
			System.out.println(inDir.getAbsolutePath());
			File[] inFiles = inDir.listFiles();


			File outDir = new File("C:\\work\\TALN\\DrInventorNew\\experiments\\summarization\\gold_review_features");

			TextRankScore scorer = new TextRankScore();
			String annSetName = "Analysis";
				scorer.setSentAnnSet(annSetName);
				scorer.setSentAnn("Sentence");
				scorer.setVecAnn("Vector_Norm");
				scorer.setFname("textrank_score"); 
				scorer.setSmooth(new Double(0.001));
				scorer.init();


			for (int f=0; f<inFiles.length; f++) {
				File file = inFiles[f];
				String floc = file.getAbsolutePath();
				String fname = file.getName();
				if (fname.endsWith(".xml")) {
					System.out.println(fname);
					Document doc = Factory.newDocument(new URL("file:///" + floc), "UTF-8");


					// Gathers the names of the annotation sets whose names start with GOLD_SUMMARY
					// into goldList; the scoring step below does not read that list.
					Set<String> annSetNames = doc.getAnnotationSetNames();
					Iterator<String> iteSet = annSetNames.iterator();
					ArrayList<String> goldList = new ArrayList();
					while (iteSet.hasNext()) {
						String setName = iteSet.next();
						if (setName.startsWith("GOLD_SUMMARY")) {
							goldList.add(setName);
						}
					}

					scorer.setDocument(doc);
					scorer.execute();

					PrintWriter pw = new PrintWriter(outDir + File.separator + fname);
					pw.println(doc.toXml());
					pw.flush();
					pw.close();
					Factory.deleteResource(doc);
				}
			}//for files
		} catch (PersistenceException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ResourceInstantiationException ex) {
			ex.printStackTrace();
		} catch (GateException ge) {
			ge.printStackTrace();
		}
	}

	/**
	 * Scores a single file, prints up to four sentences per section chosen by the ranker's score
	 * ordering, and marks those sentences and the gold sentences in separate annotation sets.
	 */
	public static void mainBack(String[] args) {
		String summaPluginDir = "C:\\work\\programs\\GATE-8.0\\plugins\\summa_plugin\\";
		try {
			Gate.init();
			
			System.out.println(Gate.getGateHome());
			
			Document doc = Factory.newDocument(new URL("file:///C:\\work\\TALN\\DrInventorNew\\experiments\\summarization\\testing\\test_3.xml"), "UTF-8");
			PrintWriter pw = new PrintWriter(new FileWriter("C:\\work\\TALN\\DrInventorNew\\experiments\\summarization\\testing\\test_3_out.xml"));

			TextRankScore scorer = new TextRankScore();
			String annSetName = "Analysis";
				scorer.setSentAnnSet(annSetName);
				scorer.setSentAnn("Sentence");
				scorer.setVecAnn("Vector_Norm");
				scorer.setFname("score"); 
				scorer.setSmooth(new Double(0.001));
				scorer.init();
			scorer.setDocument(doc);
			scorer.execute();
			
			AnnotationSet all = doc.getAnnotations(annSetName);
			AnnotationSet sentences = all.get("Sentence");
			ArrayList<Annotation> list = new ArrayList(sentences);
			// Orders the sentences with the ranker's comparator on the score feature; the loop
			// below rebuilds this list for each section.
			Collections.sort(list, SentenceRanker.sentScoreComparator());
			String dc = doc.getContent().toString();
			
			AnnotationSet sections = all.get("Section");
			ArrayList<Annotation> secList = new ArrayList(sections);
			Collections.sort(secList, new OffsetComparator());
			
			// The bound secList.size()-1 visits every section except the last one in offset order.
			for (int sec=0; sec<(secList.size()-1); sec++) {
				Annotation section = secList.get(sec);
				Long startS = section.getStartNode().getOffset();
				Long endS = section.getEndNode().getOffset();
				// Takes the sentences that overlap the current section and orders them with the
				// score comparator.
				AnnotationSet sectionSents = sentences.get(startS, endS);
				list = new ArrayList(sectionSents);
				Collections.sort(list, SentenceRanker.sentScoreComparator());
				ArrayList<Annotation> summary = new ArrayList();
				// Takes the first four sentences in the comparator's order, or fewer if the
				// section has fewer; the loop uses a non-short-circuit &, which is harmless here
				// because both tests are plain comparisons.
				for (int s=0; (s<list.size())&(s<4); s++) {
					Annotation sent = list.get(s);
					summary.add(sent);
				}
				System.out.println("Section " + sec);
				// Re-sorts the chosen sentences by offset, so they are printed and annotated in
				// reading order rather than by score.
				Collections.sort(summary, new OffsetComparator());
				for (int s=0; s<summary.size(); s++) {
					Annotation sent = summary.get(s);
					Long start = sent.getStartNode().getOffset();
					Long end = sent.getEndNode().getOffset();
					System.out.println(sent.getFeatures().get("score"));
					System.out.println(dc.substring(start.intValue(), end.intValue()));
					// Adds a new Sentence annotation over the same span, with empty features, to
					// the TEXTRANK set, so the extract can be viewed apart from the analysis set.
					doc.getAnnotations("TEXTRANK").add(start, end, "Sentence", Factory.newFeatureMap());
				}
			}
					
			AnnotationSet gold = doc.getAnnotations("GoldStandard_SUMMARY");
			AnnotationSet summ_sent = gold.get("SUMM_SENTENCE");
			Iterator ite = summ_sent.iterator();
			while (ite.hasNext()) {
				Annotation gold_sent = (Annotation) ite.next();
				Long startG = gold_sent.getStartNode().getOffset();
				Long endG = gold_sent.getEndNode().getOffset();
				FeatureMap gf = gold_sent.getFeatures();
				// The gs feature must be a numeric string; for example "4" parses to 4.0 and is
				// kept, while "2" is dropped. A missing or non-numeric value throws an unchecked
				// exception that the catch blocks below do not cover.
				double gv = new Double((String)gf.get("gs"));
				if (gv >= 3) {
					// Gold sentences with a value of at least 3 are copied, with empty features,
					// into the GOLD set for side-by-side comparison.
					doc.getAnnotations("GOLD").add(startG, endG, "Sentence", Factory.newFeatureMap());
				}
			}
			
			pw.println(doc.toXml());
			pw.flush();
			pw.close();
		} catch (PersistenceException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ResourceInstantiationException ex) {
			ex.printStackTrace();
		} catch (GateException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Returns a fixed multi-paragraph Spanish news text whose paragraphs are separated by blank
	 * lines; no code in this class reads it.
	 */
	public static String getTextElPais() {
		String document = "El golpe policial asestado ayer contra los Pujol parte de una premisa: la familia del expresidente catal\u00e1n ha operado durante d\u00e9cadas como una \u201ctrama delictiva\u201d. Los Pujol, seg\u00fan la tesis de los investigadores, han acumulado fondos de origen il\u00edcito en cuentas en el extranjero \u2014sobre todo, en Andorra\u2014 que han sido repartidos entre algunos de los siete hermanos. El director de orquesta de esa \u201ccaja \u00fanica\u201d fue Jordi Pujol Ferrusola. Los agentes registraron el domicilio del primog\u00e9nito y de sus hermanos Pere y Josep, que fueron imputados por blanqueo de capitales.\n"
		+"\n"
		+"El mazazo policial m\u00e1s contundente a los Pujol comenz\u00f3 a las ocho de la ma\u00f1ana y tuvo como escenario principal la casa del expresidente Jordi Pujol y su esposa, Marta Ferrusola. Los agentes no ten\u00edan previsto registrarla. Pero lo hicieron tras comprobar que Jordi Pujol Ferrusola, J\u00fanior, estaba pasando all\u00ed unos d\u00edas: acaba de ser operado de una lesi\u00f3n en el hombro provocada por un accidente de esqu\u00ed y se recupera en el hogar que le vio crecer."
		+ "\nm\u00e1s informaci\u00f3n" + "\n"
		+"\n"
		+"Despu\u00e9s de tres horas de registro, J\u00fanior acompa\u00f1\u00f3 a los agentes de la Unidad de Delincuencia Econ\u00f3mica y Fiscal (UDEF) a su casa de Bolvir, en el Pirineo. Antes hab\u00eda sido registrada la sede de las empresas que, presuntamente, us\u00f3 para canalizar fondos que podr\u00edan ser comisiones il\u00edcitas, informa Alfonso L. Congostrina. Los 15 registros fueron ordenados por el titular del Juzgado Central de Instrucci\u00f3n n\u00famero 5 de la Audiencia Nacional, Jos\u00e9 de la Mata, e incluyeron las viviendas y empresas de Pere Pujol (Blau Consultor\u00eda) y Josep Pujol (MT Tahat). Este era el \u00fanico de los Pujol que, hasta ahora, no estaba imputado. Ambos declarar\u00e1n ante el juez el 13 de noviembre."
		+"\n\n"
		+"La operaci\u00f3n se enmarca en la causa abierta contra Jordi Pujol Ferrusola por blanqueo de capitales y fraude fiscal. El caso vio la luz con la denuncia de su exnovia Victoria \u00c1lvarez. La mujer explic\u00f3 que J\u00fanior tra\u00eda a Espa\u00f1a \u201cbolsas con billetes de 500 euros\u201d desde Andorra. Las indagaciones posteriores revelaron que el primog\u00e9nito hab\u00eda recibido hasta ocho millones de euros entre 2004 y 2008 por supuestos trabajos de asesoramiento. Los investigadores consideran que esas asesor\u00edas no existieron y que se trata, en realidad, de comisiones ilegales a cambio de la adjudicaci\u00f3n de obra p\u00fablica. Para probar esos pagos, la polic\u00eda tambi\u00e9n practic\u00f3 registros en casas de los empresarios Carles Sumarroca, Carles Vilarrub\u00ed, Jaume Ferrer y Luis Delso."
		+"\n\n"
		+"La comisi\u00f3n rogatoria que Andorra accedi\u00f3 a recibir de la Audiencia Nacional (despu\u00e9s de poner algunas trabas) es el elemento clave de la operaci\u00f3n de ayer y, de hecho, lo ha cambiado todo. La polic\u00eda ha examinado las cuentas y movimientos bancarios de Jordi Pujol Ferrusola desde 1991 en dos entidades: Andbank y Banca Privada de Andorra. Y ha encontrado un tesoro. Los investigadores concluyen que J\u00fanior ha ingresado cantidades millonarias en cuentas a su nombre en Andorra cuyo origen se desconoce. El primog\u00e9nito ejerc\u00eda de coordinador de los intereses econ\u00f3micos de la familia: enviaba fondos a sociedades en para\u00edsos fiscales y repart\u00eda parte del capital entre sus hermanos. Por lo menos Josep y Pere \u2014y tambi\u00e9n Oleguer, imputado en otra causa por blanqueo\u2014 participaban activamente en la trama, seg\u00fan fuentes del caso.";
		
		return document;
	}

	/**
	 * Returns a fixed English news text with tokens separated by spaces, built by joining string
	 * literals.
	 */
	public static String getHillbert() {
		String document = " By RUDDY GONZALEZ .Hurricane Gilbert Heads Toward Dominican Coast . Associated Press Writer . SANTO DOMINGO , Dominican Republic ( AP ) . " +
			"Hurricane Gilbert swept toward the Dominican Republic Sunday , and the Civil  Defense  alerted its heavily   populated south coast to prepare for high winds , heavy rains and high seas .  " +
			" The storm was approaching from the southeast with sustained  winds of 75 mph gusting to 92 mph .  \"There is no need for alarm , \" Civil Defense Director Eugenio Cabral said in  a televisi" +
			"on  alert shortly before  midnight Saturday . " +
			" Cabral said residents of the province of Barahona should closely  follow Gilbert 's movement . " +
			" An estimated 100,000 people live in the province , including 70,000 in the city of Barahona , about 125 miles " +
			" west of Santo Domingo . " +
			" Tropical Storm Gilbert formed in the eastern Caribbean and strengthened into a hurricane Saturday night " +
			" The National Hurricane Center in Miami reported its position at 2a.m. Sunday at latitude 16.1 " +
			" north ,  longitude 67.5 west , about 140 miles south of Ponce , Puerto Rico , and 200 miles southeast of Santo Domingo . " +
			" The National Weather Service in San Juan , Puerto Rico , said Gilbert was  moving westward at 15 mph with " +
			" a \" broad area of cloudiness and heavy " +
			" weather \" rotating around the center of the storm . " +
			" The weather service issued a flash flood watch for Puerto Rico and the Virgin Islands until at least 6p.m. Sunday .  " +
			" Strong winds associated with the Gilbert brought coastal flooding , strong southeast winds and up " +
			" to 12 feet  to Puerto Rico 's south coast .  There were no reports of casualties . " +
			" San Juan , on the north coast , had heavy rains and gusts Saturday , but they subsided during the night .  On Saturday , Hurricane Florence was downgraded to a tropical storm and its remnants pushed inland from the U.S. Gulf Coast .  " +
			"Residents returned home , happy to find little damage from 80 mph winds and sheets of rain .  Florence , the sixth named storm " +
			"of the 1988 Atlantic storm season , was the  second hurricane .  The first , Debby , reached minimal hurricane strength briefly before hitting the Mexican coast last month ";

		return document;
	}

	/**
	 * Returns a fixed English news text with one newline-terminated line per sentence or
	 * paragraph.
	 */
	public static String getInputText() {
		String document ="Cuba has officially agreed to talks with the European Union on  restoring bilateral relations with the bloc.\n" +
"Foreign minister Bruno Rodriguez said Cuba accepted the EU invitation"+
"made last month \"with satisfaction\".\n" +
"The negotiations are expected to boost trade and  investments in the communist-run island, but will be linked to progress on human rights.\n" +
"The EU restricted its ties with Cuba in 1996 to bolster dialogue on the issue and multi-party democracy. The bloc is already Cuba's second-biggest\n" +
" economic partner after Venezuela, and many member " +
" states have bilateral agreements with the island.\n" +
"'Unilateral policies' It also represents a major source of tourism revenue,  with hundreds of thousands of European tourists visiting Cuba every year.\n" +
"Cuba welcomes with satisfaction the 10 February proposal of the high official, which will put an end to the unilateral EU policies towards Cuba and accept the start of the negotiations,\" Mr Rodriguez told reporters in the Cuban capital, Havana.\n" +
" EU ambassador to Havana, Herman Portocarero, at a press conference in  Havana (10 February 2014) In February, the EU ambassador to Havana,  Herman Portocarero, said the talks should support change  The minister was referring to EU foreign policy chief Catherine Ashton who, at the time, said she hoped Cuba would take up the offer. \n A timeframe for the negotiations has not yet been agreed  " +
" but EU negotiators have already said that they aim to sign  a new bilateral agreement by the end of 2015.\n The announcement comes with Cuba engaged in an economic and social reform process launched by President Raul Castro. It indicates the most important diplomatic  shift since the EU lifted sanctions against Cuba in 2008.\n The communist government has also already  expressed willingness to engage in talks with the US.\n After a meeting with an EU official last month,  Mr Rodriguez said he hoped President Barack Obama would follow Europe's example.\n The US imposed an economic embargo on Cuba over its economic policies and human rights records in 1962.\n";

		return document;
	}

	/**
	 * Builds a plain-text summary from the Sentence annotations of the EXTRACT set, taken in
	 * offset order.
	 */
	public static String getSummary(Document doc) {
		String summary = "";
		String dc = doc.getContent().toString();
		// If the document has no such annotations, the list is empty and the method returns an
		// empty string.
		AnnotationSet sentences = doc.getAnnotations("EXTRACT").get("Sentence");
		ArrayList<Annotation> sentList = new ArrayList(sentences);
		Collections.sort(sentList, new OffsetComparator());
		for (int s=0; s<sentList.size(); s++) {
			Annotation sentence = sentList.get(s);
			Long start = sentence.getStartNode().getOffset();
			Long end = sentence.getEndNode().getOffset();
			// Each sentence's covered text is cut from the document content by its offsets and
			// followed by a newline; for example, two sentences give "first\nsecond\n".
			summary += dc.substring(start.intValue(), end.intValue()) + "\n";
		}
		return summary;
	}
}
