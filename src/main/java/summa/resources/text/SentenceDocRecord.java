/*
 * Holds one candidate sentence's document index, offset span, score, text and four n-gram sets.
 * The similarity methods compare two records by Jaccard overlap of those sets. The three
 * comparators order records by score, by document rank then start offset, or by document index
 * then start offset. Setters fill the text and n-gram sets after construction; until then the sets
 * are empty.
 */
package summa.resources.text;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * One candidate sentence of the multi-document summarizer: its document, span, score, text and
 * n-gram sets.
 */
public class SentenceDocRecord {

    /**
     * Document index that GenerationSentenceDocRecordComparator orders on first.
     */
    protected int doc;
    protected Long start;
    protected Long end;
    /**
     * Returned by getSimilarity and compared by SentenceDocRecordComparator, which needs it
     * non-null on both records.
     */
    protected Double score;
    protected int sno;
    /**
     * Stays 0 until setRank, so unranked records tie in RankSentenceByDocRank and fall back to
     * start offset.
     */
    protected int rank;
    protected String sentence;
    /**
     * An unset set stays empty, so it contributes only the other record's members to the union;
     * two unset sets overlap 0.
     */
    protected Set uni = new HashSet();
    protected Set bi = new HashSet();
    protected Set tri = new HashSet();
    protected Set four = new HashSet();

    public SentenceDocRecord(int doc, Long start, Long end, Double score) {
        this.doc = doc;
        this.start = start;
        this.end = end;
        this.score = score;
    }

    public int getDoc() { return doc; }
    public Long getStart() { return start; }
    public Long getEnd() { return end; }
    public Double getSimilarity() { return score; }

    public void setSno(int s) { sno = s; }
    public int getSno() { return sno; }

    public void setRank(int r) { rank = r; }
    public int getRank() { return rank; }

    public void setSentence(String s) { sentence = s; }
    public String getSentence() { return sentence; }

    public void setUni(Set s) { uni = s; }
    public void setBi(Set s) { bi = s; }
    public void setTri(Set s) { tri = s; }
    public void setFour(Set s) { four = s; }

    /**
     * Number of whitespace-separated words of the sentence text, 0 with none set.
     */
    public int getTokenSize() {
        if (sentence == null) {
            return 0;
        }
        return new StringTokenizer(sentence).countTokens();
    }

    /**
     * Jaccard overlap |A and B| / |A or B|, 0 when both are empty.
     */
    public static double overlap(Set a, Set b) {
        // Both sets are copied, so addAll and retainAll leave a and b unchanged; for example,
        // {x,y} against {y,z} gives union 3 and common 1, so 1/3.
        Set union = new HashSet(a);
        union.addAll(b);
        if (union.isEmpty()) {
            return 0.0;
        }
        Set common = new HashSet(a);
        common.retainAll(b);
        return (double) common.size() / union.size();
    }

    public double uniSimilarity(SentenceDocRecord other) {
        return overlap(uni, other.uni);
    }

    /**
     * Mean of the uni-, bi-, tri- and four-gram overlaps.
     */
    public double similarity(SentenceDocRecord other) {
        // Each overlap is in [0,1], so the mean is too; two identical one-word sentences with
        // empty bi-, tri- and four-gram sets score (1+0+0+0)/4 = 0.25, not 1.
        return (overlap(uni, other.uni) + overlap(bi, other.bi)
                + overlap(tri, other.tri) + overlap(four, other.four)) / 4;
    }

    /**
     * Higher score first.
     */
    public static Comparator SentenceDocRecordComparator() {
        return new Comparator() {
            public int compare(Object o1, Object o2) {
                // Comparing o2 to o1 reverses Double's ascending order, giving descending score.
                return ((SentenceDocRecord) o2).score.compareTo(((SentenceDocRecord) o1).score);
            }
        };
    }

    /**
     * Lower document rank first, then start offset.
     */
    public static Comparator RankSentenceByDocRank() {
        return new Comparator() {
            public int compare(Object o1, Object o2) {
                SentenceDocRecord r1 = (SentenceDocRecord) o1;
                SentenceDocRecord r2 = (SentenceDocRecord) o2;
                // Only equal ranks reach the start-offset tie-break, which needs non-null starts.
                if (r1.rank != r2.rank) {
                    return r1.rank < r2.rank ? -1 : 1;
                }
                return r1.start.compareTo(r2.start);
            }
        };
    }

    /**
     * Document index, then start offset.
     */
    public static Comparator GenerationSentenceDocRecordComparator() {
        return new Comparator() {
            public int compare(Object o1, Object o2) {
                SentenceDocRecord r1 = (SentenceDocRecord) o1;
                SentenceDocRecord r2 = (SentenceDocRecord) o2;
                // Equal document indexes fall to start offset, giving reading order within each
                // document.
                if (r1.doc != r2.doc) {
                    return r1.doc < r2.doc ? -1 : 1;
                }
                return r1.start.compareTo(r2.start);
            }
        };
    }
}
