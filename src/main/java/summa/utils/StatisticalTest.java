package summa.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Paired t-test on two systems' per-question scores: the mean difference is divided by its
 * standard error and compared with table cutoffs at 99% and then 95%.
 */
public class StatisticalTest {

	public static void main(String args[]) {
		// args[0] is the score file path. An empty line is printed if the test failed.
		System.out.println((SDiffTest(args[0])));
	}

	/**
	 * Any exception, including a malformed line, is printed and becomes an empty string.
	 */
	public static String SDiffTest(String file) {
		try {
			return TestABSDouble(file);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Integer scores only. Results go to standard output, along with which questions each system
	 * won.
	 */
	public static void TestABS(String file) throws Exception {

		// Two-sided cutoffs, as either sign of t counts. dfs, pp99 and pp95 must stay the same
		// length and in ascending df order, because getPercentagePoint takes the first row with
		// df <= dfs[i]. The last row covers every df above 30.
		int[] df =
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, Integer.MAX_VALUE };
		double[] pp99 =
			{
				63.65674, 9.92484, 5.84091, 4.60409, 4.03214, 3.70743,
				3.49948, 3.35539, 3.24984, 3.16927, 3.10581, 3.05454,
				3.01228, 2.97684, 2.94671, 2.92078, 2.89823, 2.87844,
				2.86093, 2.84534, 2.83136, 2.81876, 2.80734, 2.79694,
				2.78744, 2.77871, 2.77068, 2.76326, 2.75639, 2.75,
				2.57583 };

		double[] pp95 =
			{
				12.706205, 4.302653, 3.182446, 2.776445, 2.570582, 2.446912,
				2.364624, 2.306004, 2.262157, 2.228139, 2.200985, 2.178813,
				2.160369, 2.144787, 2.131450, 2.119905, 2.109816, 2.100922,
				2.093024, 2.085963, 2.079614, 2.073873, 2.068658, 2.063899,
				2.059539, 2.055529, 2.051831, 2.048407, 2.045230, 2.042272,
				1.959964 };
		Map E1 = new HashMap();
		Map E2 = new HashMap();

		// 
		// TOOL = given in the arguments
		//       one argument = file name
		//        reads relevant data from the file
		//        format is:
		//        <questionID> <results for query 1> <results for Query 2>
		//        E.g.
		//        TREC01Q01         0         1
		//
		//     If more than 2 queries are done, I will have to adjust
		//     this program
		// 
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				StringTokenizer tokenizer = new StringTokenizer(line);
				// Each line needs three whitespace-separated tokens. A blank or short line throws
				// NoSuchElementException, and a missing or unreadable file an IOException; either
				// ends the test. A repeated ID replaces the earlier line's scores.
				String id = tokenizer.nextToken();
				String alg1 = tokenizer.nextToken();
				String alg2 = tokenizer.nextToken();
				System.out.println("ID=" + id + "\n" + "ALG1=" + alg1 + "\nALG2=" + alg2);
				// new Integer rejects decimal scores with NumberFormatException.
				E1.put(id, new Integer(alg1));
				E2.put(id, new Integer(alg2));
			}
		}

		double NQ = E1.size();

		// df is one less than the question count. For example, 25 questions give df 24, with a 99%
		// cutoff of 2.79694 and a 95% cutoff of 2.063899.
		double p99 = (getPercentagePoint((int) NQ - 1, df, pp99));
		double p95 = (getPercentagePoint((int) NQ - 1, df, pp95));

		//
		//  S1 = sum of files that System 1 answered correctly...
		//
		double S1 = calcS(E1);
		double S2 = calcS(E2);

		//
		//      Y  =  (S1-S2)/NQ
		//
		double Y = (S1 - S2) / NQ;
		double C1 = (S1 / NQ * 100);
		double C2 = (S2 / NQ * 100);
		// Relative change of system 2 over system 1. For example, C1 40 and C2 50 give 25. If S1
		// is 0, this is infinite or NaN.
		double I1 = (((C2 - C1) / C1) * 100);
		System.out.println("There are " + NQ + " questions");
		System.out.println("System 1 answered " + S1 + " questions correctly (coverage = " + C1 + ")");
		System.out.println("System 2 answered " + S2 + " questions correctly (coverage = " + C2 + ")");
		System.out.println("Relative Improvement: " + I1);
		System.out.println("Hence Y = " + Y);

		//
		//  Yi   =  E1i-E2i,  -1, for example
		//  var  =  sum( (yi-y)^2 )/(NQ-1)
		//

		double var = 0;
		String qID;
		// Keys come from E1 only. Both maps are filled from the same lines, so every key is also
		// in E2.
		Iterator it = E1.keySet().iterator();
		while (it.hasNext()) {
			qID = (String) it.next();

			Integer V1 = (Integer) E1.get(qID);
			Integer V2 = (Integer) E2.get(qID);
			double Yi = V1.doubleValue() - V2.doubleValue();
			// "-" marks a question where system 1 scored higher and "+" one where system 2 did.
			// Ties print nothing.
			if (V1.doubleValue() > V2.doubleValue()) {
				System.out.println("-" + qID);
			} else if (V2.doubleValue() > V1.doubleValue()) {
				System.out.println("+" + qID);
			}
			Yi = Yi - Y;
			var += Yi * Yi;
		}
		// Sample variance of the differences. It needs at least two questions: with one question
		// this is 0/0, which is NaN.
		var = var / (NQ - 1);
		System.out.println("Variance = " + var);

		//
		//    t  = Y / Sqrt(var/NQ)
		//
		double t = Y / Math.sqrt(var / NQ);

		// Worked case: differences 1,1,0,0 give Y 0.5, var 1/3 and t = 0.5/sqrt(1/12) ≈ 1.732.
		// That is below the df 3 cutoff of 3.182446 at 95%.
		System.out.println("t = " + t);
		System.out.println("99% Cutoff value is " + p99);
		System.out.println("95% Cutoff value is " + p95);

		// Either sign can be significant. With var 0, a nonzero Y makes t infinite and passes at
		// 99%. A zero Y makes t NaN, which fails both tests.
		if (t > p99 || t < (-1.0 * p99)) {
			System.out.println("Results are significantly different at confidence of 99%");
		} else if (t > p95 || t < (-1.0 * p95)) {
			System.out.println("Results are significantly different at confidence of 95%");
		} else {
			System.out.println("Results are not significantly different");
		}

	}

	/**
	 * Same test as TestABS, but it accepts decimal scores and returns the report instead of
	 * printing it.
	 */
	public static String TestABSDouble(String file) throws Exception {

		int[] df =
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, Integer.MAX_VALUE };
		double[] pp99 =
			{
				63.65674, 9.92484, 5.84091, 4.60409, 4.03214, 3.70743,
				3.49948, 3.35539, 3.24984, 3.16927, 3.10581, 3.05454,
				3.01228, 2.97684, 2.94671, 2.92078, 2.89823, 2.87844,
				2.86093, 2.84534, 2.83136, 2.81876, 2.80734, 2.79694,
				2.78744, 2.77871, 2.77068, 2.76326, 2.75639, 2.75,
				2.57583 };

		double[] pp95 =
			{
				12.706205, 4.302653, 3.182446, 2.776445, 2.570582, 2.446912,
				2.364624, 2.306004, 2.262157, 2.228139, 2.200985, 2.178813,
				2.160369, 2.144787, 2.131450, 2.119905, 2.109816, 2.100922,
				2.093024, 2.085963, 2.079614, 2.073873, 2.068658, 2.063899,
				2.059539, 2.055529, 2.051831, 2.048407, 2.045230, 2.042272,
				1.959964 };
		Map E1 = new HashMap();
		Map E2 = new HashMap();

		// 
		// TOOL = given in the arguments
		//       one argument = file name
		//        reads relevant data from the file
		//        format is:
		//        <questionID> <results for query 1> <results for Query 2>
		//        E.g.
		//        TREC01Q01         0         1
		//
		//     If more than 2 queries are done, I will have to adjust
		//     this program
		// 
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				StringTokenizer tokenizer = new StringTokenizer(line);
				String id = tokenizer.nextToken();
				String alg1 = tokenizer.nextToken();
				String alg2 = tokenizer.nextToken();

				E1.put(id, new Double(alg1));
				E2.put(id, new Double(alg2));
			}
		}

		double NQ = E1.size();

		double p99 = (getPercentagePoint((int) NQ - 1, df, pp99));
		double p95 = (getPercentagePoint((int) NQ - 1, df, pp95));

		//
		//  S1 = sum of files that System 1 answered correctly...
		//
		double S1 = calcS(E1);
		double S2 = calcS(E2);

		//
		//      Y  =  (S1-S2)/NQ
		//
		double Y = (S1 - S2) / NQ;
		double C1 = (S1 / NQ * 100);
		double C2 = (S2 / NQ * 100);
		double I1 = (((C2 - C1) / C1) * 100);
		StringBuffer response = new StringBuffer();
		response.append("System 1 " + S1 + "  correct (coverage = " + C1 + ")\n");
		response.append("System 2  " + S2 + " correct (coverage = " + C2 + ")\n");
		//
		//  Yi   =  E1i-E2i,  -1, for example
		//  var  =  sum( (yi-y)^2 )/(NQ-1)
		//
		double var = 0;
		String qID;
		Iterator it = E1.keySet().iterator();
		while (it.hasNext()) {
			qID = (String) it.next();

			Double V1 = (Double) E1.get(qID);
			Double V2 = (Double) E2.get(qID);
			double Yi = V1.doubleValue() - V2.doubleValue();
			Yi = Yi - Y;
			var += Yi * Yi;
		}
		var = var / (NQ - 1);
		response.append("Variance = " + var + "\n");

		//
		//    t  = Y / Math.sqrt(var/NQ)
		//
		double t = Y / Math.sqrt(var / NQ);

		response.append("t = " + t + "\n");
		response.append("99% Cutoff value is " + p99 + "\n");
		response.append("95% Cutoff value is " + p95 + "\n");

		if (t > p99 || t < (-1.0 * p99)) {
			response.append("Results are significantly different at confidence of 99%\n");
		} else if (t > p95 || t < (-1.0 * p95)) {
			response.append("Results are significantly different at confidence of 95%\n");
		} else {
			response.append("Results are not significantly different\n");
		}

		return response.toString();

	}

	/**
	 * args[0] is the rank cutoff, and args[1] and args[2] are the result directories of systems 1
	 * and 2. Each question scores 0 or 1.
	 */
	public static void TestIR(String args[]) throws Exception {

		int[] df =
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, Integer.MAX_VALUE };
		double[] pp99 =
			{
				63.65674, 9.92484, 5.84091, 4.60409, 4.03214, 3.70743,
				3.49948, 3.35539, 3.24984, 3.16927, 3.10581, 3.05454,
				3.01228, 2.97684, 2.94671, 2.92078, 2.89823, 2.87844,
				2.86093, 2.84534, 2.83136, 2.81876, 2.80734, 2.79694,
				2.78744, 2.77871, 2.77068, 2.76326, 2.75639, 2.75,
				2.57583 };

		double[] pp95 =
			{
				12.706205, 4.302653, 3.182446, 2.776445, 2.570582, 2.446912,
				2.364624, 2.306004, 2.262157, 2.228139, 2.200985, 2.178813,
				2.160369, 2.144787, 2.131450, 2.119905, 2.109816, 2.100922,
				2.093024, 2.085963, 2.079614, 2.073873, 2.068658, 2.063899,
				2.059539, 2.055529, 2.051831, 2.048407, 2.045230, 2.042272,
				1.959964 };
		Map E1 = getResults(new File(args[1]), Integer.parseInt(args[0]));
		System.out.println();
		Map E2 = getResults(new File(args[2]), Integer.parseInt(args[0]));

		double NQ = E1.size();

		double p99 = (getPercentagePoint((int) NQ - 1, df, pp99));
		double p95 = (getPercentagePoint((int) NQ - 1, df, pp95));

		//
		//  S1 = sum of files that System 1 answered correctly...
		//
		double S1 = calcS(E1);
		double S2 = calcS(E2);

		//
		//      Y  =  (S1-S2)/NQ
		//
		double Y = (S1 - S2) / NQ;
		double C1 = (S1 / NQ * 100);
		double C2 = (S2 / NQ * 100);
		double I1 = (((C2 - C1) / C1) * 100);
		System.out.println("There are " + NQ + " questions");
		System.out.println("System 1 answered " + S1 + " questions correctly (coverage = " + C1 + ")");
		System.out.println("System 2 answered " + S2 + " questions correctly (coverage = " + C2 + ")");
		System.out.println("Relative Improvement: " + I1);
		System.out.println("Hence Y = " + Y);

		//
		//  Yi   =  E1i-E2i,  -1, for example
		//  var  =  sum( (yi-y)^2 )/(NQ-1)
		//

		double var = 0;
		String qID;
		// Every question in the first directory must also be in the second. A missing E2 entry
		// gives null, which fails when unboxed.
		Iterator it = E1.keySet().iterator();
		while (it.hasNext()) {
			qID = (String) it.next();

			Integer V1 = (Integer) E1.get(qID);
			Integer V2 = (Integer) E2.get(qID);
			double Yi = V1.doubleValue() - V2.doubleValue();
			if (V1.doubleValue() > V2.doubleValue()) {
				System.out.println("-" + qID);
			} else if (V2.doubleValue() > V1.doubleValue()) {
				System.out.println("+" + qID);
			}
			Yi = Yi - Y;
			var += Yi * Yi;
		}
		var = var / (NQ - 1);
		System.out.println("Variance = " + var);

		//
		//    t  = Y / Math.sqrt(var/NQ)
		//
		double t = Y / Math.sqrt(var / NQ);

		System.out.println("t = " + t);
		System.out.println("99% Cutoff value is " + p99);
		System.out.println("95% Cutoff value is " + p95);

		if (t > p99 || t < (-1.0 * p99)) {
			System.out.println("Results are significantly different at confidence of 99%");
		} else if (t > p95 || t < (-1.0 * p95)) {
			System.out.println("Results are significantly different at confidence of 95%");
		} else {
			System.out.println("Results are not significantly different");
		}

	}

	/**
	 * Returns the row for the first dfs entry >= df. A df of 0 or below, from one or no questions,
	 * uses the first row, and df 40 uses the last. Setting i to dfs.length ends the loop after the
	 * first match.
	 */
	private static double getPercentagePoint(int df, int[] dfs, double[] pps) {
		double pp = pps[pps.length - 1];
		for (int i = 0; i < dfs.length; i++) {
			if (df <= dfs[i]) {
				pp = pps[i];
				// stop at the first table row covering df
				i = dfs.length;
			}
		}
		return pp;
	}

	/**
	 * Reads values as Number, so it serves both Integer and Double maps. An empty map gives 0.
	 */
	private static double calcS(Map data) {
		double S = 0;
		Iterator it = data.keySet().iterator();
		while (it.hasNext()) {
			S += ((Number) data.get(it.next())).doubleValue();
		}
		return S;
	}

	/**
	 * root must be a directory. The ID is the text after the first dot, e.g. "results.Q7.txt"
	 * gives "Q7.txt". A name with no dot throws ArrayIndexOutOfBoundsException.
	 */
	private static Map getResults(File root, int rank) throws Exception {

		Map results = new HashMap();

		File[] dirs = root.listFiles();
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i].getName().startsWith("results")) {
				System.out.println(dirs[i].getName());
				String qNum = dirs[i].getName().split("\\.", 2)[1];
				System.out.println(qNum);
				results.put(qNum, getValue(dirs[i], rank));
			}
		}
		return results;
	}

	/**
	 * Looks at most at the first rank lines. Returns 1 if one of them ends with "R\tM", otherwise
	 * 0. A rank of 0 or less always gives 0.
	 */
	private static Integer getValue(File f, int rank) throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(f));
		String line = in.readLine();
		for (int i = 0; line != null && i < rank; i++, line = in.readLine()) {
			line = line.trim();
			// trim strips only the ends, so the inner tab must still match.
			if (line.endsWith("R\tM")) {
				in.close();
				return new Integer(1);
			}
		}
		in.close();
		return new Integer(0);
	}
}
