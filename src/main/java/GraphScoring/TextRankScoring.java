package GraphScoring;

/**
 * Weighted PageRank over a sentence similarity matrix:
 * WS(i) = (1 - d) + d * sum_j [w(j,i) / sum_k w(j,k)] * WS(j).
 */
public class TextRankScoring {

    protected double damping;
    protected int n;
    protected double[][] weights;
    // sum_k w(j,k) of each row j; the weights do not change between passes
    protected double[] out;
    protected double[] ws;
    protected boolean converged;

    /**
     * Every score starts at 1.0.
     */
    public void initData(double damping, int n, double[][] weights) {
        this.damping = damping;
        this.n = n;
        this.weights = weights;
        this.ws = new double[n];
        this.out = new double[n];
        for (int i = 0; i < n; i++) {
            ws[i] = 1.0;
            for (int k = 0; k < n; k++) {
                out[i] += weights[i][k];
            }
        }
        this.converged = false;
    }

    /**
     * One pass from the previous pass's scores. Converged when no score moved by more than
     * 0.0001.
     */
    public void iterate() {
        double[] next = new double[n];
        boolean moved = false;
        for (int i = 0; i < n; i++) {
            double sum = 0.0;
            for (int j = 0; j < n; j++) {
                if (out[j] != 0.0) {
                    sum += weights[j][i] / out[j] * ws[j];
                }
            }
            next[i] = (1 - damping) + damping * sum;
            if (Math.abs(next[i] - ws[i]) > 0.0001) {
                moved = true;
            }
        }
        ws = next;
        converged = !moved;
    }

    public boolean hasConverged() {
        return converged;
    }

    public double[] getWeights() {
        return ws;
    }

    public void showWS() {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < n; i++) {
            line.append(ws[i] + " ");
        }
        System.out.println(line.toString().trim());
    }
}
