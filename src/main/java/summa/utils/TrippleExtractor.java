/*
 * Reads the qlf term lists from a document's semantics annotations and prints subject and object
 * relations between entities by predicate name. A first pass over all terms fills three tables:
 * subject pairs, object pairs and entity to predicate. Only after every term is seen does a second
 * pass print each pair through the predicate table, so a predicate may appear after the relation
 * that uses it.
 */
package summa.utils;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.util.OffsetComparator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrippleExtractor {

	public static Pattern lsubj1 = Pattern.compile("lsubj\\((e\\d+),\\((e\\d+)\\).*");
	/**
	 * matches needs the whole term; the greedy first group ends at the last comma, so lsubj(e1,e2)
	 * gives e1 and e2.
	 */
	public static Pattern lsubj = Pattern.compile("lsubj\\((.*),(.*)\\)");
	public static Pattern lobj = Pattern.compile("lobj\\((.*),(.*)\\)");
	/**
	 * Any term shaped name(args) matches, lsubj and lobj terms included, so see(e1) maps e1 to
	 * see.
	 */
	public static Pattern pred = Pattern.compile("(.*)\\((.*)\\)");

	public static void main(String args[]) {
		try {
			Gate.init();
			Document doc = Factory.newDocument(new URL("file:///z:\\temp\\cat.xml"));
			TuppleExtractor(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void TuppleExtractor(Document doc) {

		Hashtable lsubj_pairs = new Hashtable();
		Hashtable lobj_pairs = new Hashtable();
		Hashtable entities = new Hashtable();

		AnnotationSet all = doc.getAnnotations();
		AnnotationSet semantics = all.get("semantics");
		if (semantics != null && !semantics.isEmpty()) {
			ArrayList list = new ArrayList(semantics);
			Collections.sort(list, new OffsetComparator());

			for (int s = 0; s < list.size(); s++) {
				Annotation sem = (Annotation) list.get(s);
				FeatureMap fm = sem.getFeatures();
				// Each semantics annotation must carry a qlf feature holding an ArrayList; terms
				// are matched by their toString.
				ArrayList termlist = (ArrayList) fm.get("qlf");
				for (int t = 0; t < termlist.size(); t++) {
					String str = termlist.get(t).toString();
					Matcher matcher = lsubj.matcher(str);
					if (matcher.matches()) {
						String entity1 = matcher.group(1);
						String entity2 = matcher.group(2);
						// The table keeps one pair per first entity; a later term with the same
						// first entity replaces it.
						lsubj_pairs.put(entity1, entity2);
					}
					matcher = lobj.matcher(str);
					if (matcher.matches()) {
						String entity1 = matcher.group(1);
						String entity2 = matcher.group(2);
						lobj_pairs.put(entity1, entity2);
					}
					matcher = pred.matcher(str);
					if (matcher.matches()) {
						String predicate = matcher.group(1);
						String entity = matcher.group(2);
						entities.put(entity, predicate);
					}
				}
			}

			Enumeration enu = lsubj_pairs.keys();
			while (enu.hasMoreElements()) {
				String entity1 = (String) enu.nextElement();
				String entity2 = (String) lsubj_pairs.get(entity1);
				// With lsubj(e1,e2), see(e1) and cat(e2) this prints see lsubj cat; an entity with
				// no predicate prints as null.
				System.out.println(entities.get(entity1) + " lsubj " + entities.get(entity2));
			}

			enu = lobj_pairs.keys();
			while (enu.hasMoreElements()) {
				String entity1 = (String) enu.nextElement();
				String entity2 = (String) lobj_pairs.get(entity1);
				System.out.println(entities.get(entity1) + " lobj " + entities.get(entity2));
			}

		} else
			System.out.println("No Semantics found!");

	}

}
