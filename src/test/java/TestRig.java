import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helpers: wires the panels as Main does with windows (without frames), finds controls, waits
 * on runs, and as a program answers an instance with the moves given as its arguments.
 */
public class TestRig {
    static final String JAVA = System.getProperty("java.home") + "/bin/java";
    static final String CLASSPATH = System.getProperty("java.class.path");

    static void wire() {
        Main.novis = false;
        Main.p = new Problem();
        Main.e = new Errors();
        Main.p.err = Main.e;
        Main.d = new Display(Main.p);
        Main.r = new Runner(Main.p, Main.d);
        Main.c = new Controls(Main.p, Main.d, Main.r, Main.e, 80);
    }

    static <T extends Component> T find(Container in, Class<T> type, String text) {
        for (Component child : in.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(String text) {
        find(Main.c, AbstractButton.class, text).doClick();
    }

    static String messages() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        return Main.e.err.getText();
    }

    static boolean stepping() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof Runner.Stepper);
    }

    static void await(Callable<Boolean> condition, String what) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !condition.call(); Thread.sleep(20))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs one stepper in this thread for the given number of time units, with no moves. */
    static void simulate(int units) {
        Runner.Stepper st = Main.r.new Stepper();
        st.dir = new int[0];
        st.end = new double[0];
        st.stop = units * Main.p.LCM;
        Main.r.running = true;
        st.run();
    }

    /** The command of a player that answers with the given words. */
    static String answer(String words) {
        return JAVA + " -cp " + CLASSPATH + " TestRig " + words;
    }

    public static void main(String[] args) throws Exception {
        String header = new BufferedReader(new InputStreamReader(System.in)).readLine();
        System.err.println("answer read " + header);
        System.out.println(String.join("\n", args));
    }
}
