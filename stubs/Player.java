// Stand-in for a user's solution: the executable that Main runs with -exec or from the command
// field. It reads the instance on stdin and answers with door moves on stdout. It sweeps the door
// between 0 and H-D at the instance's speed, stays open between sweeps for as long as the slowest
// ball takes to cross one half of the box, and closes before time 1000.
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Player {
    public static void main(String[] args) {
        Scanner in = new Scanner(System.in);
        int w = in.nextInt(), h = in.nextInt(), d = in.nextInt(), n = in.nextInt(), speed = in.nextInt();
        int red = 0, blue = 0;
        for (int i = 0; i < n; i++) {
            if (in.next().equals("R")) red++; else blue++;
            in.nextInt(); in.nextInt(); in.nextInt(); in.nextInt();
        }
        System.err.println("Player stand-in read W=" + w + " H=" + h + " D=" + d + " N=" + n
                + " speed=" + speed + ": " + red + " red, " + blue + " blue");

        double sweep = (double) (h - d) / speed;
        double stay = w;
        List<String> moves = new ArrayList<>();
        double t = 0;
        while (t + 2 * (sweep + stay) < 1000) {
            moves.add("DOWN " + sweep);
            moves.add("STAY " + stay);
            moves.add("UP " + sweep);
            moves.add("STAY " + stay);
            t += 2 * (sweep + stay);
        }
        moves.add("CLOSE");
        System.out.println(moves.size());
        for (String m : moves) System.out.println(m);
    }
}
