/*
 * Runs a GATE learning engine in application mode over a directory of XML documents and prints
 * each sentence's offsets and class feature for each document. GATE is initialised first. Then the
 * learning plugin directory is registered from the MLcreole system property, and the engine is
 * built from a fixed config URL and wrapped in a serial controller. Only after that is the corpus
 * run and read back.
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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class TestML {

	public static void main(String[] args) {

		URL ml_url = null;
		try {
			// If this were malformed, ml_url would stay null and the toString call below would
			// throw into the catch.
			ml_url = new URL("file:///Z:\\nlpLearning\\learning\\test\\mytest_1\\engines-svm.xml");
		} catch (MalformedURLException murle) {
			murle.printStackTrace();
		}

		try {
			System.out.println(ml_url.toString());
			Gate.init();
			Factory.newCorpus("training");

			Corpus testing = Factory.newCorpus("testing");

			URL corpus_training_url = new URL("file:///F:\\Summarization\\abstracts\\medline\\medline_corpus_train");

			URL corpus_testing_url = new URL("file:///F:\\Summarization\\abstracts\\medline\\evaluate_medline_basic\\clean");
			testing.populate(corpus_testing_url, new MyFileFilter("xml"), "", false);
			System.out.println(testing.size() + " documents loaded for test");

			// MLcreole must hold a directory URL; if the property is unset the URL constructor
			// fails and the run ends in the catch.
			Gate.getCreoleRegister().registerDirectories(new URL(System.getProperty("MLcreole")));
			FeatureMap ml_fm = Factory.newFeatureMap();
			ml_fm.put("configFileURL", ml_url);

			ProcessingResource pr = (ProcessingResource) Factory.createResource("gate.learning.LearningAPIMain", ml_fm);

			SerialAnalyserController controller = (SerialAnalyserController) Factory.createResource("gate.creole.SerialAnalyserController");
			controller.add(pr);

			// Both parameters are set before execute; Training names the annotation set the engine
			// reads.
			pr.setParameterValue("learningMode", "APPLICATION");
			pr.setParameterValue("inputASName", "Training");
			controller.setCorpus(testing);
			controller.execute();

			Iterator ite = testing.iterator();
			while (ite.hasNext()) {
				Document doc = (Document) ite.next();
				AnnotationSet training = doc.getAnnotations("Training");
				AnnotationSet sentences = training.get("Sentence");
				// Annotation sets have no order, so sentences are copied and sorted by offset to
				// print in document order.
				ArrayList sentList = new ArrayList(sentences);
				Collections.sort(sentList, new OffsetComparator());
				for (int s = 0; s < sentList.size(); s++) {
					Annotation sentence = (Annotation) sentList.get(s);
					FeatureMap fm = sentence.getFeatures();
					System.out.println(sentence.getStartNode().getOffset() + " - " + sentence.getEndNode().getOffset() + " : " + fm.get("class"));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
