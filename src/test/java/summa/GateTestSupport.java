package summa;

import gate.Document;
import gate.Factory;
import gate.Gate;

import java.io.File;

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

    public static Document newDocument(String text) throws Exception {
        return Factory.newDocument(text);
    }
}
