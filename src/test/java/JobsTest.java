/*
 * Tests each job of the program in one of three ways: by starting Main in a separate JVM and
 * reading its output, by wiring the panels through TestRig and clicking their buttons, or by
 * running a Runner.Stepper directly on the test thread. All three depend on the static fields of
 * Main (p, e, d, r, c, novis, process), which every test except the last sets up again before use,
 * so the tests do not rely on running in any order. Waits on runs use TestRig.await with a timeout
 * instead of fixed sleeps, except where the test needs to show that nothing changes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JSlider;

import org.junit.Test;

/** One test for each job in ../shared/jobs.md (quitting by closing a window is checked by use). */
public class JobsTest {

    /**
     * Starts Main as a child JVM and returns everything it printed. Stderr is merged into stdout,
     * and both go to a temp file, so the child never blocks on an unread pipe. The test fails if
     * the child runs longer than 120 seconds.
     */
    private static String runMain(String... args) throws Exception {
        File out = File.createTempFile("main", ".out");
        out.deleteOnExit();
        List<String> command = new ArrayList<>(List.of(TestRig.JAVA, "-cp", TestRig.CLASSPATH, "Main"));
        command.addAll(Arrays.asList(args));
        Process main = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
        assertTrue("Main did not end by itself", main.waitFor(120, TimeUnit.SECONDS));
        return Files.readString(out.toPath());
    }

    @Test
    public void job1HeadlessRunPrintsThePlayersMessagesAndScoreThenEnds() throws Exception {
        // The stub player prints its parameters to stderr, and the merged stream lets the test see
        // that the player read the header that -W, -H, -D, -N and -speed set.
        String out = runMain("-novis", "-exec", "java stubs/Player.java",
                "-seed", "7", "-W", "20", "-H", "60", "-D", "12", "-N", "30", "-speed", "4");
        assertTrue(out, out.contains("read W=20 H=60 D=12 N=30 speed=4"));
        Matcher score = Pattern.compile("Your score is (\\S+)").matcher(out);
        assertTrue(out, score.find());
        double s = Double.parseDouble(score.group(1));
        assertTrue(out, s >= 0 && s <= 1);

        // A move word the program does not know ("JUMP") must be reported, not scored.
        out = runMain("-novis", "-exec", TestRig.answer("1 JUMP 3"));
        assertTrue(out, out.contains("Invalid output"));
    }

    @Test
    public void job2DisplayDrawsRedAndBlueBalls() {
        Problem p = new Problem();
        p.generate(false, 3);
        Display d = new Display(p);
        // setSize and doLayout give the inner vis component a size, so painting it into the image
        // draws something.
        d.setSize(600, 500);
        d.doLayout();
        BufferedImage image = new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB);
        d.vis.paint(image.getGraphics());
        int red = 0, blue = 0;
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 500; y++) {
                // Only pixels that exactly match the library's red and blue count, so colours that
                // are blended at edges are ignored.
                if (image.getRGB(x, y) == Color.red.getRGB()) red++;
                if (image.getRGB(x, y) == Color.blue.getRGB()) blue++;
            }
        assertTrue(red > 0 && blue > 0);
    }

    @Test
    public void job3InstanceFollowsTheSeedThePresetsAndTheFields() throws Exception {
        Problem a = new Problem(), b = new Problem(), preset = new Problem();
        a.generate(false, 5);
        b.generate(false, 5);
        // Equal seeds must give equal lines, and presets set before generate must survive it while
        // the other fields are drawn within their ranges.
        assertArrayEquals(a.lines, b.lines);
        preset.W = 20;
        preset.N = 15;
        preset.generate(false, 5);
        assertEquals(20, preset.W);
        assertEquals(15, preset.lines.length);
        assertTrue(preset.H >= 40 && preset.H <= 200 && preset.speed >= 1 && preset.speed <= 10);
        assertTrue(preset.D >= 10 && preset.D <= preset.H / 4);

        TestRig.wire();
        Main.c.params[0].setText("9");
        Main.c.params[1].setText("30");
        TestRig.click("Generate");
        assertEquals(9, Main.p.seed);
        assertEquals(30, Main.p.W);

        // After Generate with seed 9, the test expects New Parameters to load what generate(true,
        // 10) draws and to write that seed and W back into the fields.
        TestRig.click("New Parameters");
        Problem drawn = new Problem();
        drawn.generate(true, 10);
        assertEquals("10", Main.c.params[0].getText());
        assertArrayEquals(drawn.lines, Main.p.lines);
        assertEquals(String.valueOf(drawn.W), Main.c.params[1].getText());

        // A seed typed into the field is then used as it stands instead of being replaced.
        Main.c.params[0].setText("42");
        TestRig.click("New Parameters");
        assertEquals(42, Main.p.seed);
        assertEquals("42", Main.c.params[0].getText());
    }

    @Test
    public void job4SpeedStopPauseAndStepControlTheRun() throws Exception {
        TestRig.wire();
        JSlider slider = TestRig.find(Main.c, JSlider.class, null);
        // The expected slider-to-pause pairs are 100 to 0, 0 to 5000 and 80 to 20.
        slider.setValue(100);
        assertEquals(0, Main.r.pause);
        slider.setValue(0);
        assertEquals(5000, Main.r.pause);
        slider.setValue(80);
        assertEquals(20, Main.r.pause);

        Main.c.manual.setSelected(true);
        TestRig.click("Restart");
        TestRig.await(() -> Main.p.time > 1, "the run to start");
        TestRig.click("Stop");
        // A run counts as ended only once no Stepper thread is alive, and a time below 1000 shows
        // that Stop cut it short.
        TestRig.await(() -> !TestRig.stepping(), "the run to end");
        assertTrue(Main.p.time < 1000);
        assertTrue(TestRig.messages().contains("Your score is"));

        TestRig.click("Step");
        TestRig.await(() -> Main.p.time > 1, "one step");
        Thread.sleep(300);
        // One Step must advance time just past 1 and leave the runner running but paused; the 300
        // ms sleep gives a wrongly unpaused run time to move past 1.1.
        assertTrue(Main.r.running && Main.r.paused && Main.p.time < 1.1);
        TestRig.click("Pause");
        TestRig.await(() -> Main.p.time > 2, "the run to go on");
        TestRig.click("Pause");
        Thread.sleep(300);
        double pausedAt = Main.p.time;
        Thread.sleep(300);
        // While paused, time must not change at all between two readings.
        assertEquals(pausedAt, Main.p.time, 0);
        Main.r.stop();
        TestRig.await(() -> !TestRig.stepping(), "the run to end");
    }

    @Test
    public void job5ArrowKeysMoveTheDoorWithinTheBox() throws Exception {
        TestRig.wire();
        Main.p.H = 40;
        Main.p.D = 10;
        Main.p.speed = 10;
        Main.p.generate(false, 1);
        Main.c.manual.setSelected(true);
        Main.r.setPause(0);
        Manual.dir = 1;
        TestRig.simulate(1);
        // With speed 10, each time unit moves pos by 10 * 60. After 6 units the door would reach
        // 60 * 60 but stops at (H - D) * 60 = 30 * 60, and 5 units back up stop at 0.
        assertEquals(10 * 60, Main.p.pos, 0);
        TestRig.simulate(5);
        assertEquals(30 * 60, Main.p.pos, 0);
        Manual.dir = -1;
        TestRig.simulate(5);
        assertEquals(0, Main.p.pos, 0);

        Manual keys = new Manual();
        JPanel source = new JPanel();
        // Pressing UP gives -1. DOWN pressed while UP is still held, followed by releasing UP,
        // leaves 1, and releasing DOWN as well gives 0.
        keys.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        assertEquals(-1, Manual.dir);
        keys.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
        keys.keyReleased(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        assertEquals(1, Manual.dir);
        keys.keyReleased(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
        assertEquals(0, Manual.dir);
    }

    @Test
    public void job6RestartRunsTheCommandField() throws Exception {
        TestRig.wire();
        String command = TestRig.answer("1 CLOSE");
        Main.c.fileName.setText(command);
        assertEquals(command, Main.getProcess());
        TestRig.click("Restart");
        TestRig.await(() -> !TestRig.stepping() && !Main.r.running, "the run to end");
        // The TestRig player echoes the first line it reads, so this checks that the header starts
        // with W, H, D and N.
        String expected = "answer read " + Main.p.W + " " + Main.p.H + " " + Main.p.D + " " + Main.p.N;
        TestRig.await(() -> TestRig.messages().contains(expected), "the player's message");

        Main.c.fileName.setText("no-such-player");
        TestRig.click("Restart");
        // A command that cannot be started must leave the runner stopped and name the command in
        // the messages.
        assertTrue(!Main.r.running && TestRig.messages().contains("no-such-player"));
    }

    @Test
    public void job7MessagesAppendClearAndTakeThePickedFont() throws Exception {
        Main.e = new Errors();
        Main.e.addMessage("one\n");
        Main.e.addMessage("two\n");
        assertTrue(TestRig.messages().endsWith("one\ntwo\n"));
        Main.e.reset();
        assertEquals("", TestRig.messages());
        Main.e.size.setSelectedItem("20");
        assertEquals(20, Main.e.err.getFont().getSize());
        Main.e.font.setSelectedIndex(Main.e.font.getItemCount() - 1);
        assertEquals(Main.e.font.getSelectedItem(), Main.e.err.getFont().getName());
    }

    @Test
    public void job8MovesCloseWallsAndScore() throws Exception {
        Main.novis = true;
        Main.c = null;
        Problem p = Main.p = new Problem();
        p.W = 10;
        p.H = 40;
        p.D = 10;
        p.speed = 2;
        p.N = 3;
        p.generate(false, 1);
        Main.r = new Runner(p, null);
        // With speed 2, DOWN 5 takes pos to 10, STAY 2 holds it, and UP 2 brings it back to 6.
        // Time ends at 5 + 2 + 2 = 9 and pos at 6 * 60.
        Main.process = TestRig.answer("4 DOWN 5 STAY 2 UP 2 CLOSE");
        Main.r.start(true);
        TestRig.await(() -> !TestRig.stepping() && !Main.r.running, "the run to end");
        assertEquals(9.0, p.time, 1e-9);
        assertEquals(6 * 60, p.pos, 1e-9);

        // Door at [0, 10]: ball 0 meets the wall below it, ball 1 goes through it, ball 2 meets
        // the right wall and the top.
        p.pos = 0;
        // Positions are in sixtieths. Ball 0 at Y 660 is below the door span 0..600, and ball 1 at
        // Y 300 is inside it.
        p.X = new int[] {-60, -60, 570};
        p.Y = new int[] {660, 300, 30};
        p.DX = new int[] {1, 1, 1};
        p.DY = new int[] {0, 0, -1};
        TestRig.simulate(2);
        // Each ball moves 60 per unit, so ball 1 goes from -60 to 60. Ball 2 goes 570 to 600, the
        // right wall at W * 60, and back to 510, while its Y goes 30 to 0 and back to 90.
        assertArrayEquals(new int[] {-60, 60, 510}, p.X);
        assertArrayEquals(new int[] {-1, 1, -1}, p.DX);
        assertEquals(90, p.Y[2]);
        assertEquals(1, p.DY[2]);

        p.N = 4;
        p.X = new int[] {-60, -60, 60, 60};
        p.DX = new int[] {1, 1, 1, 1};
        // Negative X is one side of the middle and positive X the other. Each colour wholly on its
        // own side scores 1, and an even mix scores 0.
        p.color = new int[] {1, 1, -1, -1};
        assertEquals(1, p.score(), 1e-12);
        p.color = new int[] {1, -1, 1, -1};
        assertEquals(0, p.score(), 1e-12);
    }

    @Test
    public void job9MeansAreAveragedOverTheLengthOfRowZero() {
        // Row 0 has length 2, so row 1 averages only its first two entries: (2 + 4) / 2 = 3, and
        // the 9 is ignored.
        assertArrayEquals(new double[] {2, 3},
                new Problem().score(new double[][] {{1, 3}, {2, 4, 9}}), 1e-12);
    }
}
