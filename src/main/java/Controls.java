/*
 * Builds the control panel that drives a Runner, Problem, Display and Errors shared with the rest
 * of the program. A speed slider sets the runner's pause. Text fields mirror Problem's parameters
 * by name through Main's reflection helpers. Buttons stop, regenerate, restart, pause or
 * single-step the run. Each regenerating action first stops the runner, then writes or reads the
 * parameters, calls generate with the seed from the first field, and repaints the display.
 */
import java.awt.Component;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Controls extends JPanel
{
	Runner r;
	Display d;
	Problem p;
	Errors e;
	JTextField fileName;
	JTextField [] params;
	JCheckBox manual;
	int initspeed = 100;
    public Controls(Problem p, Display d, Runner r, Errors e, int initspeed)
    {
		this.initspeed = initspeed;
		this.e = e;
		this.p = p;
		this.d = d;
		this.r = r;
		final JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 100, initspeed);
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// From 80 up the pause is 100 minus the value, so 80 gives 20 and 100 gives 0;
				// below 80 it falls geometrically from 5000 at value 0, with each step multiplying
				// it by the same factor.
				if (source.getValue() >= 80)	
					r.setPause(100 - source.getValue());
				else
					r.setPause((int)(5000 * Math.pow(0.9333096363135965, source.getValue())));
            }
        });
        slider.setMajorTickSpacing(20);
        slider.setMinorTickSpacing(5);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        slider.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
		// The listener fires only on later changes, so the starting pause is set here with the
		// same mapping.
		if (slider.getValue() >= 80)	
			r.setPause(100 - slider.getValue());
		else
			r.setPause((int)(5000 * Math.pow(0.9333096363135965, slider.getValue())));

		JPanel speed = new JPanel();
		speed.setLayout(new BoxLayout(speed, BoxLayout.PAGE_AXIS));
		JLabel lab = new JLabel("Speed");
		lab.setAlignmentX(Component.CENTER_ALIGNMENT);
		speed.add(lab);
		speed.add(slider);

		JPanel right = new JPanel();
		right.setLayout(new BoxLayout(right, BoxLayout.LINE_AXIS));

		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.LINE_AXIS));

		// There is one field per entry in Main.paramNames, in the same order, so index 0 is the
		// seed field that the button handlers parse.
		params = new JTextField [Main.paramNames.length];
		for (int i = 0; i < Main.paramNames.length; i++)
		{
			params[i] = new JTextField(Main.getParameter(Main.paramNames[i]).toString());
			// With more than four parameters the later ones move to a second row: for six,
			// params.length / 2 is 3, so indices 4 and 5 go right and 0 to 3 stay left.
			if (i > params.length / 2 && params.length>4)
			{
				right.add(new Label(Main.paramNames[i] + ": "));
				right.add(params[i]);
			}
			else
			{
				left.add(new Label(Main.paramNames[i] + ": "));
				left.add(params[i]);
			}
		}
		left.setAlignmentX(Component.CENTER_ALIGNMENT);
		right.setAlignmentX(Component.CENTER_ALIGNMENT);
	
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));

		JButton generate = new JButton("Generate");
		JButton newparams = new JButton("New Parameters");
		JButton restart = new JButton("Restart");
		JButton stop = new JButton("Stop");
		JButton pause = new JButton("Pause");
		JButton step = new JButton("Step");
		manual = new JCheckBox("Manual");

		// Main.manual() reads this checkbox to decide whether arrow keys steer the run.
		right.add(manual);
		buttons.add(generate);
		buttons.add(newparams);
		buttons.add(restart);
		buttons.add(stop);
		buttons.add(pause);
		buttons.add(step);

		generate.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) 
				{
					r.stop();
					// Every field is pushed into Problem before generating, so edits typed into
					// the boxes take effect.
					for (int i = 0; i < params.length; i++)
					{
						Main.setParameter(i, params[i].getText());
					}
					p.generate(false, Integer.parseInt(params[0].getText()));
					d.repaintSim(false);
				}
			}
		);
		newparams.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) 
				{
					r.stop();
					// If the seed field still holds the current seed, it is bumped by one so each
					// press gives a new layout; a seed the user typed is used as is.
					if (Main.getSeed() == Integer.parseInt(params[0].getText()))
					{
						params[0].setText(String.valueOf(Main.getSeed() + 1));
						p.generate(true, Integer.parseInt(params[0].getText()));
					}
					else
					{
						p.generate(true, Integer.parseInt(params[0].getText()));
					}
					// generate(true, ...) may change the other parameters, so fields 1 onward are
					// reloaded from Problem rather than written into it.
					for (int i = 1; i < params.length; i++)
					{
						params[i].setText(Main.getParameter(Main.paramNames[i]).toString());
					}
					d.repaintSim(false);
				}
			}
		);
		restart.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) 
				{
					r.stop();
					// Waits 20 ms between stopping and regenerating; an interruption is only
					// printed.
					try{Thread.sleep(20);}catch(Exception exc){exc.printStackTrace();}
					for (int i = 0; i < params.length; i++)
					{
						Main.setParameter(i, params[i].getText());
					}
					p.generate(false, Integer.parseInt(params[0].getText()));
					d.repaintSim(false);
					// Controls.this is needed because the event parameter e shadows the Errors
					// field.
					Controls.this.e.reset();
					// Focus goes to the display, where Main attaches the Manual key listener, so
					// the arrow keys reach it.
					d.requestFocus();
					r.start(true);
				}
			}
		);
		stop.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) 
				{
					r.stop();

				}
			}
		);
		pause.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) 
				{
					r.pause();
				}
			}
		);
		step.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) 
				{
					// Any exception from stepping or regenerating is reported as a fatal message
					// instead of reaching Swing.
					try
					{
						if (!r.step()) //finished a run, regenerate and re-pause
						{
							p.generate(false, Integer.parseInt(params[0].getText()));
							d.repaintSim(false);
							Controls.this.e.reset();
							// The runner is restarted with false, unlike the true that Restart
							// passes, and then advanced one step.
							r.start(false);
							r.step();
						}
					}
					catch (Exception exc)
					{
						Main.addFatalError(exc.getMessage());
					}
				}
			}
		);
		
		JPanel file = new JPanel();
		JButton select = new JButton("Select Executable");
		// Starts with Main.process; Main.getProcess reads this field back, so later edits here
		// choose the executable.
		fileName = new JTextField(Main.process);
		file.add(select);
		file.add(fileName);
		file.setLayout(new BoxLayout(file, BoxLayout.LINE_AXIS));
		select.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e)	
				{
					JFileChooser chooser = new JFileChooser();
					int returnVal = chooser.showOpenDialog(Controls.this);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						fileName.setText(chooser.getSelectedFile().getPath());
					}
				}
			}
		);
		JPanel box = new JPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.PAGE_AXIS));
		box.add(left);
		// The right row is shown only when the loop above can have placed fields in it.
		if (params.length > 4) box.add(right);
		box.add(buttons);
		box.add(file);
		
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.add(speed);
		this.add(box);
    }
}
