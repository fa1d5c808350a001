/*
 * Builds the message pane: a read-only text area in a scroll pane, above a row of font family and
 * size pickers. reset and addMessage post their changes with SwingUtilities.invokeLater, so they
 * run in order on the event thread even when called from other threads. setFont applies whatever
 * the two combo boxes currently show.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Errors extends JPanel
{
	JScrollPane scroll;
	JTextArea err;
	int position;
	JComboBox font;
	JComboBox style;
	JComboBox size;
    public Errors()
    {
		err = new JTextArea("Standard Error from your program, as well as other messages will appear here\n");
		err.setEditable(false);
		scroll = new JScrollPane(err);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gbl);
        // Row 0 takes all extra space (weighty 1) while the picker row at row 1 gets weighty 0, so
        // only the text area grows.
        gbc.weightx = 1;
		gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(scroll, gbc);
    	this.add(scroll);
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		String [] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		font = new JComboBox(fonts);
		// Selects the first family whose name contains courier in any case; if none does, the
		// combo box keeps its first entry.
		for (int i = 0; i < fonts.length; i++)
			if (fonts[i].toLowerCase().indexOf("courier") != -1) 
			{ font.setSelectedIndex(i); break; }
		buttons.add(font);
		ActionListener a = new ActionListener()
            { public void actionPerformed(ActionEvent e) 
                {
               			setFont();		
                }
            }
		;
		String [] sizes = new String [] { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "32", "36", "72" };
		size = new JComboBox(sizes);
		// Index 4 is the 12-point entry.
		size.setSelectedIndex(4);
		size.setPreferredSize(new Dimension(40, 30));
		buttons.add(size);
		font.addActionListener(a);
		size.addActionListener(a);
		// Called once directly because the listeners fire only on later changes.
		setFont();
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbl.setConstraints(buttons, gbc);
		this.add(buttons);
    }
	void reset()
	{
		// The scroll bar is looked up now, but the text is cleared and scrolled to the top later,
		// on the event thread.
		final JScrollBar bar = scroll.getVerticalScrollBar();
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					err.setText("");
					bar.setValue(0);
				}
			}
		);
	}
	void setFont()
	{
		String f = font.getSelectedObjects()[0].toString();
		int s = Integer.parseInt(size.getSelectedObjects()[0].toString());
		err.setFont(new Font(f, Font.PLAIN, s));
	}

	void addMessage(final String s)
	{
		final JScrollBar bar = scroll.getVerticalScrollBar();
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					err.append(s); 
					// Scrolling to the maximum keeps the newest text in view.
					bar.setValue(bar.getMaximum());
				}
			}
		);
	}
}
