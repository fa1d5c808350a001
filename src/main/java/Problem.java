/*
 * Builds a random instance of a paddle-and-balls simulation from a seed and scores where the balls
 * end up. init draws the field size, paddle length, paddle speed, ball count and each ball's
 * position, velocity and color. It records each ball as a text line, then multiplies positions and
 * sizes by LCM so the stepper can move in whole sub-steps. generate guards init with Main.lock.
 * score() rates how well red and blue balls are separated on either side of x = 0.
 */
import java.security.SecureRandom;
import java.util.Random;

public class Problem {
    /**
     * Number of simulation sub-steps per time unit; positions and sizes are multiplied by it so
     * per-sub-step integer moves stay exact.
     */
    int LCM = 60; // default value
    
    int W; // horizontal dimension
    int H; // vertical dimension
    int D;
    int speed; // paddle speed
    
    /**
     * Scaled copies of D, H and W (times LCM) used by the stepper.
     */
    int W2, H2, D2;
    
    int N; // number of balls
    
    /**
     * One line per ball, with the unscaled values, in the form sent to the external process.
     */
    String[] lines;
    
    int[] X, Y;   // coordinates of balls
    int[] DX, DY; // velocities of balls
    int[] color;  // -1 (blue) or 1 (red)
    
    double pos;  // position of paddle
    double time; // current time
    
    Random random;
    Errors err;
    
    void init(int seed) {
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(seed);
            
            // The else branches still draw, so the ball values below come from the same random
            // sequence whether or not a size was preset.
            if (W == 0) W = random.nextInt(91) + 10; else random.nextInt(91);
            if (H == 0) H = random.nextInt(161) + 40; else random.nextInt(161);
            // D ranges over 10..H/4; for H = 40 the bound is 1, so D is exactly 10.
            if (D == 0) D = random.nextInt(H/4-9) + 10; else random.nextInt(H/4-9);
            if (speed == 0) speed = random.nextInt(10) + 1; else random.nextInt(10);
            if (N == 0) N = random.nextInt(191) + 10; else random.nextInt(191);

            pos = 0;
            
            X = new int[N];
            Y = new int[N];
            DX = new int[N];
            DY = new int[N];
            
            color = new int[N];
            
            lines = new String[N];
            
            for (int i = 0; i < N; i++) {
                // For W = 10, nextInt(18) - 9 gives -9..8, and the shift below turns 0..8 into
                // 1..9, so a ball never starts on x = 0.
                X[i] = random.nextInt(2*W-2) - W + 1;
                if (X[i] >= 0) X[i]++;
                Y[i] = random.nextInt(H-1) + 1;
                // -5..4 with non-negatives shifted up gives -5..-1 or 1..5, so a ball never starts
                // with zero horizontal speed.
                DX[i] = random.nextInt(10)-5;
                if (DX[i] >= 0) DX[i]++;
                DY[i] = random.nextInt(11)-5;
                color[i] = random.nextInt(2)*2-1;
                
                lines[i] = (color[i] == 1 ? "R " : "B ") + X[i] + " "+ Y[i] + " " + DX[i] + " " + DY[i];
            }
            // Scaling happens after the lines are built, so the lines keep the unscaled
            // coordinates.
            for (int i = 0; i < N; i++) {
                X[i] *= LCM;
                Y[i] *= LCM;
            }
            D2 = D * LCM;
            H2 = H * LCM;
            W2 = W * LCM;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Averages each row of means over the column count of the first row.
     */
    public double[] score(double[][] means) {
        double[] res = new double[means.length];
        for (int i = 0; i < means.length; i++) {
            res[i] = 0;
            for (int j = 0; j < means[0].length; j++) {
                res[i] += means[i][j];
            }
            res[i] /= means[0].length;
        }
        return res;
    }
    
    long seed = 1;
    
    void generate(boolean first, long seed) {
        this.seed = seed;
        synchronized (Main.lock) {
            if (first) {
                // Zeroing the sizes on the first call makes init draw every one of them.
                speed = N = D = W = H = 0;    
            }
            init((int) seed);
        }    
    }

    double score() {
        int lr = 0, lb = 0, rr = 0, rb = 0;
        
        // A ball sitting exactly on x = 0 counts on the side its DX points toward.
        for (int i = 0; i < N; i++)
            if (color[i] == 1 && (X[i] < 0 || X[i] == 0 && DX[i] < 0)) 
                lr++;
            else if (color[i] == -1 && (X[i] < 0 || X[i] == 0 && DX[i] < 0)) 
                lb++;
            else if (color[i] == 1 && (X[i] > 0 || X[i] == 0 && DX[i] > 0)) 
                rr++;
            else if (color[i] == -1 && (X[i] > 0 || X[i] == 0 && DX[i] > 0)) 
                rb++;
                
        int l = lr + lb;
        int r = rr + rb;
        
        // p1 and p2 are the red fractions on the left and right; skipped terms are 0 * log 0.
        double p1 = (double) lr / l;
        double p2 = (double) rr / r;
        double h = 0;
        if (p1 > 0) h += l * (p1 * Math.log(p1));
        if (p1 < 1) h += l * ((1-p1) * Math.log(1-p1));
        if (p2 > 0) h += r * (p2 * Math.log(p2));
        if (p2 < 1) h += r * ((1-p2) * Math.log(1-p2));
        
        // h is minus the size-weighted binary entropy in nats, so this is 1 minus the mean entropy
        // in bits. All red left and all blue right gives h = 0 and a score of 1; half-and-half on
        // both sides gives h = -N ln 2 and a score of 0.
        return 1 - h / ((-Math.log(2)) * N);
    }
}
