/*
 * Entry point and shared static hub. main parses the command-line flags and builds the Problem.
 * Unless -novis is given, it then builds the Errors, Display, Runner and Controls in that order,
 * since each constructor takes earlier ones. Parameters live in the Problem fields named by
 * paramNames and are read and written through reflection, so the Controls text fields and the
 * -name arguments share one path. Messages, the executable path and the manual flag go through
 * static methods that fall back to the console or stored values when there is no GUI.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class Main
{
	static Object lock = new Object();
	static String [] paramNames = 
		new String [] {
			"seed",
			"W",
			"H",
			"D",
			"N",
			"speed"
		};

	static Controls c;
	static Display d;
	static Errors e;
	static Problem p;
	static Runner r;
	static boolean novis = false;

	static String process = "Enter your executable and its arguments here";
	/**
	 * Keeps process and, once Controls exists, its text field in step.
	 */
	static void setProcess(String s)
	{
		process = s;
		if (c != null)
			c.fileName.setText(s);
	}
	public static void main(String [] args)
	{
		Manual manual = new Manual();
		boolean goAfterLoad = false;
		boolean oneWindow = false;
		int initspeed = 80;
		p = new Problem();
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-exec"))
			{
				setProcess(args[i + 1]);
			}
			else if (args[i].equals("-go"))
			{
				goAfterLoad = true;
			}
			else if (args[i].equals("-novis"))
			{
				// -novis also turns on -go, so the run starts at once.
				novis = true;
				goAfterLoad = true;
			}
			else if (args[i].equals("-onewindow"))
			{
				oneWindow = true;
			}
			else if (args[i].equals("-simSpeed"))
			{
				// -simSpeed consumes its value, which becomes the slider's starting position.
				i++;
				initspeed = Integer.parseInt(args[i]);

			}
			else
			{
				//maybe parameter?
				for (int k = 0; k < paramNames.length; k++)
					if (args[i].equals("-" + paramNames[k]))
					{
						setParameter(k, args[i + 1]);
					}
			}
		}
		
		if (!novis)
		{
			e = new Errors();
			p.err = e;
			d = new Display(p);
			r = new Runner(p, d);
			c = new Controls(p, d, r, e, initspeed);
			// The Problem is generated after the command-line parameters have already been written
			// into it.
			p.generate(false, getSeed());
			if (oneWindow)
			{
				final JFrame f = new JFrame("Maxwell Demon");
				JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, d, e);
				right.setDividerLocation(300);
				f.getContentPane().setLayout(new GridBagLayout());
				GridBagConstraints c = new GridBagConstraints();
				f.addWindowListener(new Closer());
				c.weightx = 1;
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.weighty = 0;
				c.fill = GridBagConstraints.BOTH;
				c.gridy = 0;
				f.getContentPane().add(Main.c, c);
				c.gridy = 1;
				c.weighty = 1;
				f.getContentPane().add(right, c);
				f.setSize(600, 600);
				f.setVisible(true);
			}
			else
			{
				JFrame contFrame = new JFrame("Controls");
				final JFrame visFrame = new JFrame("Visualizer");
				JFrame messFrame = new JFrame("Messages");
				Closer closer = new Closer();
				contFrame.addWindowListener(closer);
				visFrame.addWindowListener(closer);
				messFrame.addWindowListener(closer);
				contFrame.add(Main.c);
				visFrame.add(Main.d);
				messFrame.add(Main.e);
				contFrame.setSize(600, 200);
				visFrame.setSize(600, 500);
				messFrame.setSize(600, 200);
				contFrame.setLocation(0, 0);
				visFrame.setLocation(0, 200);
				messFrame.setLocation(0, 700);
				contFrame.setVisible(true);
				visFrame.setVisible(true);
				messFrame.setVisible(true);
			}
			d.addKeyListener(manual); 
			d.requestFocus();
			// setParameter ran before Controls existed, so the text fields are refreshed from
			// Problem here.
			for (int i = 0; i < paramNames.length; i++)
				c.params[i].setText(Main.getParameter(Main.paramNames[i]).toString());
		}
		else //novis
		{
			r = new Runner(p, null);
			p.generate(false, getSeed());
		}
		if (goAfterLoad)
			r.start(true);
	}
	public static void setParameter(int i, String v)
	{
		String param = paramNames[i];
		try
		{
			Field f = p.getClass().getDeclaredField(param);
			// The text is converted by the field's primitive type. A field of any other type is
			// left unchanged, but its text box is still updated.
			if (f.getType().getName().equals("int"))
			{
				f.set(p, new Integer(v));
			}
			else if (f.getType().getName().equals("long"))
			{
				f.set(p, new Long(v));
			}
			else if (f.getType().getName().equals("double"))
			{
				f.set(p, new Double(v));
			}
			if (c != null)
				c.params[i].setText(v);
		}
		catch (Exception e)
		{
			// An unknown name or an unparsable value is only printed, and the field keeps its old
			// value.
			e.printStackTrace();
		}
	}
	public static Object getParameter(String n)
	{
		try 
		{
			Field f = p.getClass().getDeclaredField(n);
			return f.get(p);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Null means the lookup or the read failed.
		return null;
	}


	public static long getSeed()
	{
		return p.seed;
	}
	public static long newSeed()
	{
		return p.random.nextInt();
	}
	
	static class Closer implements WindowListener
	{
		public void windowActivated(WindowEvent e)
			{
			}
		public void windowDeactivated(WindowEvent e)
			{
			}
		public void windowOpened(WindowEvent e)
			{
			}
		public void windowClosing(WindowEvent e)
			{
				// Closing any of the windows stops the runner and ends the JVM.
				r.stop();
				System.exit(0);
			}
		public void windowClosed(WindowEvent e)
			{
			}
		public void windowIconified(WindowEvent e)
			{
			}
		public void windowDeiconified(WindowEvent e)
			{
			}
	}
	
	public static String getProcess()
	{
		// Prefers the live text field so edits made in the GUI are picked up.
		if (c != null)
			return c.fileName.getText();
		else
			return process;
	}

	/**
	 * Synchronized on the Main class, so concurrent callers hand off messages one at a time;
	 * without a GUI the messages go to standard output.
	 */
	static synchronized void addMessage(String s)
	{
		if (novis)
			System.out.print(s);
		else
		{
			e.addMessage(s);
			d.repaint();
		}
	}
	public static void addFatalError(String s)
	{
		addMessage(s + "\n");
	}
	public static boolean manual()
	{
		// Manual mode is off without a GUI, since there is no checkbox to read.
		if (novis) return false;
		return c.manual.isSelected();
	}
}
