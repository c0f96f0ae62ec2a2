package summa.resources.frequency;

import gate.Annotation;
import gate.AnnotationSet;
import gate.FeatureMap;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * TF-IDF statistics from inside one document: its sentences take the place of documents. The
 * names of the features and annotation types are set by the caller; values are written as
 * Strings.
 */
public class EndoFrequency {

    String docStat;
    String sentStat;
    String sentenceAnn;
    String tokenAnn;
    String tokenCount;
    String tokenFeature;
    String tokenIDF;
    String tokenSent;
    String ratioIDF;

    public void setDocStat(String s) { docStat = s; }
    public void setSentStat(String s) { sentStat = s; }
    public void setSentenceAnn(String s) { sentenceAnn = s; }
    public void setTokenAnn(String s) { tokenAnn = s; }
    public void setTokenCount(String s) { tokenCount = s; }
    public void setTokenFeature(String s) { tokenFeature = s; }
    public void setTokenIDF(String s) { tokenIDF = s; }
    public void setTokenSent(String s) { tokenSent = s; }
    public void setRatioIDF(String s) { ratioIDF = s; }

    String word(Annotation token) {
        Object value = token.getFeatures().get(tokenFeature);
        return value == null ? "" : value.toString().toLowerCase();
    }

    /**
     * Counts the words of the token annotations; with once, each word counts at most once.
     */
    Hashtable count(AnnotationSet tokens, boolean once) {
        Hashtable counts = new Hashtable();
        Set seen = new HashSet();
        Iterator ite = tokens.iterator();
        while (ite.hasNext()) {
            String w = word((Annotation) ite.next());
            if (once && !seen.add(w)) {
                continue;
            }
            Integer c = (Integer) counts.get(w);
            counts.put(w, new Integer(c == null ? 1 : c.intValue() + 1));
        }
        return counts;
    }

    int get(Hashtable counts, String w) {
        Integer c = (Integer) counts.get(w);
        return c == null ? 0 : c.intValue();
    }

    /**
     * On every token: tokenSent = number of sentences holding its word, ratioIDF = that number
     * over the number of sentences, tokenIDF = log(sentences / that number), 0 for a word in no
     * sentence.
     */
    public void TokenSentIDF(AnnotationSet all) {
        AnnotationSet sentences = all.get(sentenceAnn);
        AnnotationSet tokens = all.get(tokenAnn);
        int numSent = sentences.size();
        Hashtable sentCounts = new Hashtable();
        Iterator ite = sentences.iterator();
        while (ite.hasNext()) {
            Annotation sentence = (Annotation) ite.next();
            Hashtable inSent = count(tokens.getContained(sentence.getStartNode().getOffset(),
                    sentence.getEndNode().getOffset()), true);
            Iterator iteWord = inSent.keySet().iterator();
            while (iteWord.hasNext()) {
                String w = (String) iteWord.next();
                sentCounts.put(w, new Integer(get(sentCounts, w) + 1));
            }
        }
        ite = tokens.iterator();
        while (ite.hasNext()) {
            Annotation token = (Annotation) ite.next();
            FeatureMap fm = token.getFeatures();
            int n = get(sentCounts, word(token));
            fm.put(tokenSent, n + "");
            fm.put(ratioIDF, (numSent == 0 ? 0.0 : (double) n / numSent) + "");
            fm.put(tokenIDF, (n == 0 ? 0.0 : Math.log((double) numSent / n)) + "");
        }
    }

    /**
     * On every token: tokenCount = the word's count in the set, docStat = tokenCount * tokenIDF,
     * sentStat = the word's count in the token's own sentence * tokenIDF.
     */
    public void EndoTFIDF(AnnotationSet all) {
        AnnotationSet tokens = all.get(tokenAnn);
        AnnotationSet sentences = all.get(sentenceAnn);
        Hashtable docCounts = count(tokens, false);
        // word counts of each sentence, computed once per sentence
        Hashtable sentCounts = new Hashtable();
        Iterator ite = tokens.iterator();
        while (ite.hasNext()) {
            Annotation token = (Annotation) ite.next();
            FeatureMap fm = token.getFeatures();
            String w = word(token);
            double idf = new Double(fm.get(tokenIDF).toString()).doubleValue();
            int tc = get(docCounts, w);
            fm.put(tokenCount, tc + "");
            fm.put(docStat, (tc * idf) + "");
            int sc = 0;
            AnnotationSet own = sentences.getCovering(sentenceAnn, token.getStartNode().getOffset(),
                    token.getEndNode().getOffset());
            if (!own.isEmpty()) {
                Annotation sentence = own.iterator().next();
                if (!sentCounts.containsKey(sentence.getId())) {
                    sentCounts.put(sentence.getId(), count(tokens.getContained(
                            sentence.getStartNode().getOffset(), sentence.getEndNode().getOffset()), false));
                }
                sc = get((Hashtable) sentCounts.get(sentence.getId()), w);
            }
            fm.put(sentStat, (sc * idf) + "");
        }
    }
}
