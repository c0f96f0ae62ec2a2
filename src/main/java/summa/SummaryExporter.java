/*
 * Collects "Summary" annotations from every annotation set whose name begins with sumSetName, so
 * summaries stored at several compressions (such as "Extract 10" and "Extract 20") are merged into
 * one output. The annotations are sorted by offset, and the text each covers is written as one
 * line. The output file name is derived from the document's gate.SourceURL feature.
 */
package summa;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.ProcessingResource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.util.OffsetComparator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Writes the summary of a document to dirName/<source file name>.sum: the text of the "Summary"
 * annotations of the sets whose name starts with sumSetName, in document order, one a line (line
 * breaks inside a sentence become spaces).
 */
public class SummaryExporter extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;
    protected String dirName;
    protected String sumSetName = "Extract";

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public String getDirName() { return dirName; }
    public void setDirName(String d) { dirName = d; }

    public String getSumSetName() { return sumSetName; }
    public void setSumSetName(String s) { sumSetName = s; }

    public void execute() throws ExecutionException {
        ArrayList summary = new ArrayList();
        Iterator ite = document.getAnnotationSetNames().iterator();
        while (ite.hasNext()) {
            String name = (String) ite.next();
            // The default annotation set has a null name, and the null check skips it.
            if (name != null && name.startsWith(sumSetName)) {
                summary.addAll(document.getAnnotations(name).get("Summary"));
            }
        }
        // A sentence marked in two matching sets is written once for each set.
        Collections.sort(summary, new OffsetComparator());
        String content = document.getContent().toString();
        try {
            // Only the last path segment of the source URL is kept. For example,
            // file:/data/d061.txt yields d061.txt, and the output goes to dirName/d061.txt.sum. A
            // value that is not a valid URL raises MalformedURLException, which is an IOException
            // and so is wrapped below.
            String source = new File(new URL(document.getFeatures().get("gate.SourceURL").toString()).getPath()).getName();
            PrintWriter pw = new PrintWriter(new File(dirName, source + ".sum"), "UTF-8");
            for (int s = 0; s < summary.size(); s++) {
                Annotation ann = (Annotation) summary.get(s);
                // Offsets are narrowed to int for substring. The regex turns each CRLF, CR or LF
                // into a single space, so every annotation stays on one output line.
                pw.println(content.substring(ann.getStartNode().getOffset().intValue(),
                        ann.getEndNode().getOffset().intValue()).replaceAll("\\r\\n|\\r|\\n", " "));
            }
            pw.close();
        } catch (IOException ioe) {
            throw new ExecutionException(ioe);
        }
    }
}
