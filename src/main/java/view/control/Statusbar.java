package view.control;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class Statusbar extends JPanel
{
	private static final long serialVersionUID = 1L;

	private ArrayList<JLabel> fields = new ArrayList<JLabel>();

	public Statusbar()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(1, 5, 0, 5)));

		// Height is fixed at 20. Width is limited only by Short.MAX_VALUE.
		setMaximumSize(new Dimension(Short.MAX_VALUE, 20));
		setMinimumSize(new Dimension(1024, 20));
		setPreferredSize(new Dimension(1024, 20));

		JLabel b = new JLabel(" bla ");
		b.setPreferredSize(new Dimension(1024, 16));
		b.setMinimumSize(new Dimension(800, 16));

		fields.add(b);

		add(b);

		// add some glue to keep the message label to the left
		add(Box.createHorizontalGlue());
	}

	/**
	 * Fields keep argument order for getField. With no arguments the bar is empty and every
	 * getField call throws.
	 */
	public Statusbar(JLabel... parentFields)
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(1, 5, 0, 5)));

		for (int i = 0; i < parentFields.length; i++)
		{
			fields.add(parentFields[i]);

			add(parentFields[i]);

			// we need a spacer between two fields
			add(Box.createHorizontalStrut(5));

			// we want the first field almost filling the complete statusbar
			if (i == 0)
			{
				// Glue only after the first field puts all spare width there and pushes the other
				// fields to the right edge.
				add(Box.createHorizontalGlue());
			}

			// a vertical separator after each field
			JSeparator jSeparator = new JSeparator(SwingConstants.VERTICAL);
			jSeparator.setMaximumSize(new Dimension(2, 200));
			add(jSeparator);

			// we need a spacer between two fields
			add(Box.createHorizontalStrut(5));
		}
	}

	public JLabel getField(int index)
	{
		if (index < 0 || index >= fields.size())
		{
			// Out-of-range indices raise IllegalArgumentException, not IndexOutOfBoundsException.
			throw new IllegalArgumentException();
		}
		else
		{
			return fields.get(index);
		}
	}
}
