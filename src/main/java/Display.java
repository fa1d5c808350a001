/*
 * Draws the simulation state held by a shared Problem: particles as dots, and a box box*W wide and
 * H tall, split by a middle wall with an opening. Above the box go text lines with side counts,
 * time and score. Display is a wrapper that takes focus on click. The inner Vis panel does all the
 * painting on each repaint and recomputes its scale from the current size.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.JPanel;

public class Display extends JPanel
{
	BufferedImage bi;
	Problem p;
	int size = 5;
	JPanel vis;
	Object lock = new Object();
	public Display(Problem p)
	{
		this.p = p;
		vis = new Vis();
		this.setLayout(new BorderLayout());
		this.add(vis, BorderLayout.CENTER);
		this.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				Display.this.requestFocus();
			}
		});
	}
	
	int SCALE = 99;
	int SHIFT = 5;
	DecimalFormat df = new DecimalFormat("0.000");
	public class Vis extends JPanel
	{
		public void paint(Graphics g)
		{
			Graphics2D g2 = (Graphics2D)g;
			Font font = new Font(g2.getFont().getName(),Font.PLAIN , 20);
			g2.setFont(font);
			FontMetrics fm = g2.getFontMetrics();
			int fontHeight = fm.getAscent();

			int gap = 1;
			int box = 2;
			// The cell size must fit both axes. With a 600x500 panel, W=10, H=10 and a 20-pixel
			// ascent, the width gives 600/22 = 27 and the height (500-40)/12 = 38, so blocksize is
			// 27 and centerx is (600-594)/2 = 3.
			int blocksize = Math.min(getWidth() / (box * p.W + gap * 2), 
															(getHeight() - fontHeight - fontHeight) / (p.H + gap * 2));
			int centerx = (getWidth() - (box * p.W + gap * 2) * blocksize) / 2;
			int centery = (getHeight() - (p.H + gap * 2) * blocksize) / 2 + fontHeight + fontHeight;

			
			g.setColor(Color.white);
			g.fillRect(0,0,getWidth(),getHeight());
			for (int i = 0; i < p.N; i++)
			{
				if (p.color[i] == 1) g.setColor(Color.red);
				else g.setColor(Color.blue);
				// Positions are stored scaled by p.LCM. The x offset ((2W-2)/2+1) equals W blocks,
				// so X = 0 lands on the middle wall and negative X is the left chamber.
				g.fillOval(
					centerx + (p.X[i] * blocksize) / p.LCM + ((box * p.W - 2) / 2 + gap) * blocksize - 2, 
					centery + (p.Y[i] * blocksize) / p.LCM - 2,
					7, 7);
			}
			g.setColor(Color.black);
			g.drawLine(centerx, centery, 
				centerx + p.W * box * blocksize + 2, centery);
			g.drawLine(centerx, centery + p.H * blocksize, 
				centerx + p.W * box * blocksize + 2, centery + p.H * blocksize);
			g.drawLine(centerx, centery, 
				centerx, centery + p.H * blocksize);
			g.drawLine(centerx + p.W * box * blocksize + 2, centery, 
				centerx + p.W * box * blocksize + 2, centery + p.H * blocksize);

			// The middle wall is two segments, from pos+D down to the bottom and from pos up to
			// the top, leaving an opening of height D that starts at pos.
			g.drawLine(centerx + p.W * blocksize, 
				centery + (int)(p.pos * blocksize / p.LCM + p.D * blocksize), 
				centerx + p.W * blocksize, centery + p.H * blocksize);
			g.drawLine(centerx + p.W * blocksize, 
				centery + (int)(p.pos * blocksize / p.LCM), 
				centerx + p.W * blocksize, centery);

			int lr = 0, lb = 0, rr = 0, rb = 0;
			// A particle on the wall (X = 0) is counted by its direction of motion. One with X = 0
			// and DX = 0, or with a color other than 1 or -1, is counted nowhere.
			for (int i = 0; i < p.N; i++)
			{
				if (p.color[i] == 1 && (p.X[i] < 0 || p.X[i] == 0 && p.DX[i] < 0))
					lr++;
				else if (p.color[i] == -1 && (p.X[i] < 0 || p.X[i] == 0 && p.DX[i] < 0))
					lb++;
				else if (p.color[i] == 1 && (p.X[i] > 0 || p.X[i] == 0 && p.DX[i] > 0))
					rr++;
				else if (p.color[i] == -1 && (p.X[i] > 0 || p.X[i] == 0 && p.DX[i] > 0))
					rb++; 	
			}
			String lstr = "LR=" + lr + ", LB=" + lb + ", RR=" + rr + ", RB=" + rb + ", time = " + df.format(p.time);
			String rstr = "Score = " + df.format(p.score());

			g2.setColor(Color.black);
			g2.drawString(lstr, 0, fontHeight);
			g2.drawString(rstr, 0, fontHeight * 2);
		}
	}
	/**
	 * The few flag is not read; the cached image is dropped and a repaint is queued.
	 */
	public void repaintSim(boolean few)
	{
		bi = null;
		vis.repaint();
	}
	Color [] colors = new Color [] 
	{ 
		Color.black,
		Color.white,
		Color.blue,
		Color.red,
		Color.green,
		Color.cyan,
		Color.magenta,
		Color.yellow,
		Color.orange,
		Color.pink,
		Color.darkGray,
		Color.lightGray
	};
}
