/*
 * Runs a leave-one-out test of a GATE learning engine over a directory of XML documents and writes
 * each document's sentence accuracy to a tab-separated file. For each document, the engine is
 * trained on all the others using the Training annotation set, then applied to that one document
 * alone. Sentences that then carry a prob feature are taken as the engine's labels and matched by
 * span against sentences without it. One controller and one engine are reused, switched between
 * modes by parameter before each execute.
 */
package summa.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.SerialAnalyserController;
import gate.util.OffsetComparator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class TrainAndEvaluate {

	public static void main(String[] args) {

		String dir = "F:\\Summarization\\abstracts\\medline\\";
		String fname = "WRDS.txt";
		PrintWriter writer = null;
		try {
			File outFile = new File(dir + File.separator + fname);
			// Opening the writer creates or truncates the file; a failure here returns before any
			// GATE work.
			writer = new PrintWriter(outFile);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}

		URL ml_url = null;
		try {
			ml_url = new URL("file:///Z:\\nlpLearning\\learning\\test\\mytest_1\\engines-tokens-svm.xml");
		} catch (MalformedURLException murle) {
			murle.printStackTrace();
		}

		try {
			System.out.println(ml_url.toString());
			Gate.init();
			Corpus corpus = Factory.newCorpus("training");
			//All the corpus, to do leave-one-out

			Corpus testing = Factory.newCorpus("testing");
			//The corpus to test, sized 1

			URL corpus_url = new URL("file:///F:\\Summarization\\abstracts\\medline\\medline_corpus_train");
			corpus.populate(corpus_url, new MyFileFilter("xml"), "", false);
			System.out.println(corpus.size() + " documents loaded for the whole experiment");

			Gate.getCreoleRegister().registerDirectories(new URL(System.getProperty("MLcreole")));
			FeatureMap ml_fm = Factory.newFeatureMap();
			ml_fm.put("configFileURL", ml_url);

			ProcessingResource pr = (ProcessingResource) Factory.createResource("gate.learning.LearningAPIMain", ml_fm);

			SerialAnalyserController controller = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
			controller.add(pr);

			Corpus trainingC = Factory.newCorpus("trainig");
			Iterator iteC = corpus.iterator();
			while (iteC.hasNext()) {
				Document doc = (Document) iteC.next();
				// Together with the remove below, this leaves every document but the current one,
				// so n documents give n-1 to train on.
				trainingC.addAll(corpus);
				trainingC.remove(doc);

				testing.clear();
				testing.add(doc);

				System.out.println(trainingC.size() + " to lean!");
				System.out.println(testing.size() + " to test!");

				// The same engine alternates modes, so the mode must be reset before each execute.
				pr.setParameterValue("learningMode", "TRAINING");
				pr.setParameterValue("inputASName", "Training");
				System.out.println("Start training");
				controller.setCorpus(trainingC);

				controller.execute();
				System.out.println("...end!");

				// Emptied so the next pass's addAll starts from nothing rather than stacking onto
				// this pass's documents.
				trainingC.clear();

				pr.setParameterValue("learningMode", "APPLICATION");
				pr.setParameterValue("inputASName", "Training");
				controller.setCorpus(testing);

				controller.execute();
				Iterator ite = testing.iterator();
				while (ite.hasNext()) {
					Document doc1 = (Document) ite.next();
					String docname = doc1.getName();
					AnnotationSet training = doc1.getAnnotations("Training");
					AnnotationSet sentences = training.get("Sentence");
					ArrayList sentList = new ArrayList(sentences);
					Collections.sort(sentList, new OffsetComparator());
					Hashtable gold = new Hashtable();
					Hashtable system = new Hashtable();
					for (int s = 0; s < sentList.size(); s++) {
						Annotation sentence = (Annotation) sentList.get(s);
						FeatureMap fm = sentence.getFeatures();
						String classification = (String) fm.get("class");
						// A span key such as 120-245 pairs an engine label with the gold label of
						// the same offsets.
						String key = sentence.getStartNode().getOffset() + "-" + sentence.getEndNode().getOffset();
						if (fm.containsKey("prob")) {
							system.put(key, classification);
							// the classified sentence is dropped, so it is no training data later
							training.remove(sentence);
						} else
							gold.put(key, classification);
						System.out.println(sentence.getStartNode().getOffset() + " - " + sentence.getEndNode().getOffset() + " : " + fm.get("class"));
					}

					//check for agreement
					Enumeration enu = system.keys();
					// Only engine-labelled spans count toward total, and a span with no gold match
					// counts as wrong. Three labelled spans, two agreeing with gold, give 2 out of
					// 3.
					int accuracy = 0;
					int total = 0;
					while (enu.hasMoreElements()) {
						String key = (String) enu.nextElement();
						total++;
						if (system.get(key).equals(gold.get(key)))
							accuracy++;
					}
					System.out.println(accuracy + " out of " + total);
					writer.println(docname + "\t" + accuracy + "\t" + total);
					// Flushed per document so finished lines stay in the file if a later document
					// fails.
					writer.flush();
				}
			}

			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
			writer.close();
		}
	}
}
