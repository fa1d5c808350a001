/*
 * Runs one simulation, either under manual control or driven by an external process. In process
 * mode, start writes the instance to the process's stdin. It reads back a list of paddle moves and
 * turns their durations into cumulative end times in sub-steps. The Stepper thread then advances
 * paddle and balls one sub-step at a time and reports the score when done. Pausing and
 * single-stepping hand control back and forth through wait/notify on plock. ErrorReader forwards
 * the process's stderr as messages.
 */
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Scanner;

public class Runner {
    boolean paused = false;
    boolean running = false;
    Process p;
    Scanner in;
    InputStream errin;
    DataOutputStream out;
    Problem prob;
    Display dis;
    int pause;
    /**
     * Monitor for the pause handshake between the stepper and the pause, step and stop calls.
     */
    Object plock = new Object();
    ErrorReader er;
    
    public Runner(Problem prob, Display dis) {
        this.prob = prob;
        this.dis = dis;
    }
    
    public void start(boolean go) {
        running = true;
        paused = !go;
        Stepper st = new Stepper();
        try {
            if (Main.manual()) {
                st.dir = new int[0];
                st.end = new double[0];
            } else {
                p = Runtime.getRuntime().exec(Main.getProcess());
                in = new Scanner(p.getInputStream());
                errin = p.getErrorStream();
                out = new DataOutputStream(p.getOutputStream());
                er = new ErrorReader();
                er.start();
            
                // First line: W H D N speed, then one line per ball from Problem.lines.
                out.write((prob.W + " " + prob.H + " " + prob.D + " " + prob.N + " " + prob.speed + "\n").getBytes());
                for (int i = 0; i < prob.N; i++) {
                    out.write((prob.lines[i]+"\n").getBytes());
                }
                out.flush();
                // Reply format: a count, then that many moves, each UP, DOWN or STAY plus a
                // duration, or a bare CLOSE.
                try {
                    int move = in.nextInt();
                    st.dir = new int[move];
                    st.end = new double[move];
                    for (int i = 0; i < move; i++) {
                        String dir = in.next();
                        if (dir.equals("UP")) st.dir[i] = -1;
                        else if (dir.equals("DOWN")) st.dir[i] = 1;
                        else if (dir.equals("STAY")) st.dir[i] = 0;
                        else if (dir.equals("CLOSE")) ;
                        else {
                            Main.addFatalError("Invalid output");
                            stop();
                            return;
                        }
                        // CLOSE ends the run at the previous move's end time, or at 0 if it comes
                        // first; its own dir and end stay 0 before accumulation.
                        if (!dir.equals("CLOSE")) st.end[i] = in.nextDouble() * prob.LCM;
                        else if (i == 0) st.stop = 0; else st.stop = st.end[i-1];
                        // Ends are cumulative. With LCM 60, "UP 1.5" then "DOWN 2" gives end =
                        // [90, 210] and dir = [-1, 1].
                        if (i > 0) st.end[i] += st.end[i-1]; 
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Main.addFatalError("Invalid output");
                    stop();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Main.addFatalError(e.getMessage());
            stop();
            return;
        }
        
        st.start();
    }
    
    class Stepper extends Thread {
        int[] X, Y, DX, DY, dir;
        /**
         * Without CLOSE the run lasts 1000 time units of sub-steps.
         */
        double stop = 1000 * prob.LCM;
        double end[];
        int W, H, D, N;
        int ptr;
        
        @Override
        public void run() {
            // These are array references, so the moves below change the Problem's own arrays that
            // score() reads.
            X = prob.X;
            Y = prob.Y;
            DX = prob.DX;
            DY = prob.DY;
            W = prob.W2;
            H = prob.H2;
            D = prob.D2;
            N = prob.N;
            
            for (int i = 0; i < stop && running; i++) {
                prob.time = (double) (i+1) / prob.LCM;
                
                // While paused, the stepper wakes any waiting step() helper, then blocks until
                // pause(), step() or stop() notifies it.
                synchronized (plock) {
                    if (paused) {
                        plock.notify();
                        try {
                            plock.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                step(i);
                if (!Main.novis) {
                    dis.repaintSim(true);
                    try {
                        // Delays above 100 sleep a tenth of the delay every sub-step; smaller
                        // nonzero delays sleep the full delay every tenth sub-step.
                        if (Runner.this.pause != 0 && Runner.this.pause > 100) 
                            Thread.sleep(Runner.this.pause / 10);
                        else if (Runner.this.pause != 0 && i % 10 == 0)
                            Thread.sleep(Runner.this.pause);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
            }
            
            // The score is reported as a fatal error message, which ends the run.
            Main.addFatalError("Your score is " + prob.score());
            Runner.this.stop();
        }
        
        
        /**
         * Advances sub-step i to i+1: first the paddle along the move list, then every ball.
         */
        void step(int i) {
            double cur = i;
            // Applies each move that finishes by i+1 from the current time up to its end. With
            // speed 2 and end[0] = 90, dir -1, step 89 moves the paddle by -2 and then switches to
            // the next move.
            while (ptr < end.length && i+1 >= end[ptr]) {
                prob.pos += (end[ptr] - cur) * dir[ptr] * prob.speed;
                cur = end[ptr];
                ptr++;
                
                if (prob.pos < 0) prob.pos = 0;
                if (prob.pos > H - D) prob.pos = H - D;
            } 
            // The move still in progress covers the rest of the sub-step up to i+1.
            if (ptr < end.length && end[ptr] >= i+1) {
                prob.pos += (i+1 - cur) * dir[ptr] * prob.speed;
                
                if (prob.pos < 0) prob.pos = 0;
                if (prob.pos > H - D) prob.pos = H - D;               
            }
            // In manual mode the paddle also moves by the key direction times speed each sub-step,
            // clamped the same way.
            if (Main.manual()) {
                prob.pos += Manual.dir * prob.speed;
                if (prob.pos < 0) prob.pos = 0;
                if (prob.pos > H - D) prob.pos = H - D;               
            }
            
            for (int j = 0; j < N; j++) {
                X[j] += DX[j];
                Y[j] += DY[j];
                
                // Walls at x = ±W and y = 0, H reflect by mirroring the overshoot and reversing
                // that velocity component.
                if (X[j] > W) {
                    X[j] = 2 * W - X[j];
                    DX[j] = -DX[j];
                }
                if (X[j] < -W) {
                    X[j] = -X[j] - 2 * W;
                    DX[j] = -DX[j];
                }
                if (Y[j] < 0) {
                    Y[j] = -Y[j];
                    DY[j] = -DY[j];
                }
                if (Y[j] > H) {
                    Y[j] = 2 * H - Y[j];
                    DY[j] = -DY[j];
                }
                // A ball landing exactly on x = 0 outside the paddle span [pos, pos + D] has its
                // horizontal direction reversed.
                if (X[j] == 0 && (Y[j] < prob.pos || Y[j] > prob.pos + D))
                    DX[j] = -DX[j];
            }
        }
    }
    
    /**
     * Clearing running ends the stepper and ErrorReader loops; the notify releases a stepper
     * blocked while paused.
     */
    public void stop() {
        running = false;
        if (p != null) {
            p.destroy();
            p = null;
        }
        synchronized (plock) {
            plock.notify();
        }
    }
    
    long tt = 0;
    
    /**
     * Copies stderr chunks to the message area until end of stream or until the run stops.
     */
    public class ErrorReader extends Thread {
        @Override
        public void run() {
            try {
                byte[] buf = new byte[50000];
                int i;
                while ((i = errin.read(buf)) > 0 && running) {
                    Main.addMessage(new String(buf, 0, i));
                }
                Main.addMessage("\n");
            } catch (Exception e) {
            }
        }
    }
    
    public void setPause(int p) {
        pause = p;
    }
    
    /**
     * Toggles pause; resuming notifies the stepper, which is waiting on plock.
     */
    public void pause() {
        if (!paused) paused = true;
        else {
            paused = false;
            synchronized(plock) {
                plock.notify();
            }
            dis.requestFocus();
        }
    }
    
    /**
     * Pauses the stepper and lets a helper thread release it for one time unit; returns whether
     * the run is still going.
     */
    public boolean step() {
        dis.requestFocus();
        if (!running) return false;
        paused = true;
        new Thread() {
            @Override
            public void run() {
                // Each round trip lets the stepper take one step and pause again; LCM steps are one
                // time unit.
                for (int i = 0; i < prob.LCM; i++)
                    try {
                        synchronized(plock) {
                            plock.notify();
                            plock.wait();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }.start();
        return running;
    }
}
