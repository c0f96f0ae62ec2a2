package summa.blue;

/**
 * These are the constants used in the Blue Modules.
 *
 */
public class BlueConstants {
    /**
     * Name of the document feature holding the IBM BLEU scores
     */
    public static final String ibmBleu = "IBMbleu";
}
