package summa;

import gate.Gate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;

/**
 * Starts GATE once per test JVM and registers the project root as a CREOLE directory, as the
 * programs do.
 */
public class GateTestSupport {

    static boolean started = false;

    public static synchronized void init() throws Exception {
        if (!started) {
            Gate.init();
            Gate.getCreoleRegister().registerDirectories(new File(".").getAbsoluteFile().toURI().toURL());
            started = true;
        }
    }

    /** What the call prints on standard output. */
    public static String printed(Callable call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            call.call();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }
}
