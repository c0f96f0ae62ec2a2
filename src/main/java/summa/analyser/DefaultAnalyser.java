/*
 * Wraps a fixed pipeline of five processing resources that init builds once and execute runs in
 * array order on the same document. DocumentFrequency reads the Token and Sentence annotations, so
 * the tokeniser and splitter must come before it; PositionScorer and DocumentSentenceSim run after
 * it. tableName must be set before init, since init turns it into the file URL DocumentFrequency
 * loads. cleanup deletes the five child resources.
 */
package summa.analyser;

import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * Runs the ANNIE tokeniser and sentence splitter, DocumentFrequency (with the IDF table
 * tableName), PositionScorer and DocumentSentenceSim on the document.
 */
public class DefaultAnalyser extends AbstractLanguageAnalyser
        implements ProcessingResource, Serializable {

    protected Document document;
    protected String tableName;
    protected ProcessingResource[] prs;

    public Document getDocument() { return document; }
    public void setDocument(Document doc) { document = doc; }

    public String getTableName() { return tableName; }
    public void setTableName(String t) { tableName = t; }

    public Resource init() throws ResourceInstantiationException {
        FeatureMap hidden = Factory.newFeatureMap();
        // The children are created with the hidden attribute, so the GATE interface does not list
        // them as separate resources.
        Gate.setHiddenAttribute(hidden, true);
        FeatureMap fmDF = Factory.newFeatureMap();
        try {
            // tableName is a local file path; File.toURI resolves a relative path against the
            // working directory.
            fmDF.put("sourceTable", new File(tableName).toURI().toURL());
        } catch (MalformedURLException murle) {
            throw new ResourceInstantiationException(murle);
        }
        // The lead vector covers 10 percent of the sentences, rounded and at least one, through
        // SimpleSummarizer.numSentences.
        fmDF.put("leadPercent", new Double(10));
        prs = new ProcessingResource[] {
            (ProcessingResource) Factory.createResource("gate.creole.tokeniser.DefaultTokeniser", Factory.newFeatureMap(), hidden),
            (ProcessingResource) Factory.createResource("gate.creole.splitter.SentenceSplitter", Factory.newFeatureMap(), hidden),
            (ProcessingResource) Factory.createResource("summa.resources.frequency.DocumentFrequency", fmDF, hidden),
            (ProcessingResource) Factory.createResource("summa.scorer.PositionScorer", Factory.newFeatureMap(), hidden),
            (ProcessingResource) Factory.createResource("summa.scorer.DocumentSentenceSim", Factory.newFeatureMap(), hidden)};
        return this;
    }

    public void execute() throws ExecutionException {
        for (int p = 0; p < prs.length; p++) {
            try {
                // The document is set on every child on each run, so one analyser instance can
                // process document after document.
                prs[p].setParameterValue("document", document);
            } catch (ResourceInstantiationException rie) {
                throw new ExecutionException(rie);
            }
            prs[p].execute();
        }
    }

    public void cleanup() {
        for (int p = 0; p < prs.length; p++) {
            Factory.deleteResource(prs[p]);
        }
    }
}
