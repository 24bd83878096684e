/*
 * Builds a preferences form with two titled sections. A "Color" section holds two rows, each with
 * a label, an "RGB" label, a text field and a button; a "Layout" section holds a label and a
 * two-entry combo box. The constructor runs initComponents once, which creates every child and
 * sizes it. It then nests the sections in their own GroupLayout and FlowLayout managers and places
 * them in this panel's GroupLayout. The values shown are fixed defaults written in code.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class PanelPreferencesSkin extends JPanel {

	/**
	 * Pinned so the serialized-class id stays the same when members change, instead of being
	 * computed from the class structure.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Konstruktor
	 */
	public PanelPreferencesSkin() {
		// All children are created, sized and laid out synchronously here, so the panel has no
		// layout until this call returns.
		initComponents();		
	}
		
	private void initComponents() 
	{
		// Every child is created up front because the section blocks below reference each one,
		// including those from other rows, when building their layout groups.
		panelColor = new JPanel();
		labelColorGrey = new JLabel();
		labelColorRed = new JLabel();
		labelColorGreyRgb = new JLabel();
		labelColorRedRgb = new JLabel();
		textfieldColorGrey = new JTextField();
		textfieldColorRed = new JTextField();
		buttonColorChooserGrey = new JButton();
		buttonColorChooserRed = new JButton();
		panelLayout = new JPanel();
		labelLookAndFeel = new JLabel();
		comboBoxLookAndFeel = new JComboBox();

		//======== panelColor ========
		{
			panelColor.setBorder(BorderFactory.createTitledBorder("Color"));
			// Only min and max are pinned to 300x125; the section's GroupLayout computes its
			// preferred size from the rows below.
			panelColor.setMaximumSize(new Dimension(300, 125));
			panelColor.setMinimumSize(new Dimension(300, 125));

			//---- labelColorGrey ----
			labelColorGrey.setText("Grau:");
			labelColorGrey.setMaximumSize(new Dimension(40, 20));
			labelColorGrey.setMinimumSize(new Dimension(40, 20));
			labelColorGrey.setPreferredSize(new Dimension(50, 20));

			//---- labelColorRed ----
			labelColorRed.setText("Rot:");
			labelColorRed.setMaximumSize(new Dimension(40, 20));
			labelColorRed.setMinimumSize(new Dimension(40, 20));
			labelColorRed.setPreferredSize(new Dimension(40, 20));

			//---- labelColorGreyRgb ----
			labelColorGreyRgb.setText("RGB");
			labelColorGreyRgb.setMaximumSize(new Dimension(30, 20));
			labelColorGreyRgb.setMinimumSize(new Dimension(30, 20));
			labelColorGreyRgb.setPreferredSize(new Dimension(30, 20));

			//---- labelColorRedRgb ----
			labelColorRedRgb.setText("RGB");
			labelColorRedRgb.setMaximumSize(new Dimension(30, 20));
			labelColorRedRgb.setMinimumSize(new Dimension(30, 20));
			labelColorRedRgb.setPreferredSize(new Dimension(30, 20));

			//---- textfieldColorGrey ----
			textfieldColorGrey.setBackground(new Color(204, 204, 204));
			// The default is written as three comma-separated components; it is only the initial
			// text and is not parsed here.
			textfieldColorGrey.setText("209,209,209");
			textfieldColorGrey.setMaximumSize(new Dimension(80, 22));
			textfieldColorGrey.setMinimumSize(new Dimension(80, 22));
			textfieldColorGrey.setPreferredSize(new Dimension(80, 22));

			//---- textfieldColorRed ----
			textfieldColorRed.setBackground(new Color(255, 51, 51));
			textfieldColorRed.setText("255,0,0");
			textfieldColorRed.setMaximumSize(new Dimension(80, 22));
			textfieldColorRed.setMinimumSize(new Dimension(80, 22));
			textfieldColorRed.setPreferredSize(new Dimension(80, 22));

			//---- buttonColorChooserGrey ----
			buttonColorChooserGrey.setText("color");
			// Two-pixel margins keep the "color" caption inside the fixed 60x25 button.
			buttonColorChooserGrey.setMargin(new Insets(2, 2, 2, 2));
			buttonColorChooserGrey.setMaximumSize(new Dimension(60, 25));
			buttonColorChooserGrey.setMinimumSize(new Dimension(60, 25));
			buttonColorChooserGrey.setPreferredSize(new Dimension(60, 25));

			//---- buttonColorChooserRed ----
			buttonColorChooserRed.setText("color");
			buttonColorChooserRed.setMargin(new Insets(2, 2, 2, 2));
			buttonColorChooserRed.setMaximumSize(new Dimension(60, 25));
			buttonColorChooserRed.setMinimumSize(new Dimension(60, 25));
			buttonColorChooserRed.setPreferredSize(new Dimension(60, 25));

			// A GroupLayout is bound to one container, so panelColor gets its own instance,
			// separate from the outer layout.
			GroupLayout panelColorLayout = new GroupLayout(panelColor);
			panelColor.setLayout(panelColorLayout);
			// Horizontally the two rows share three columns: the labels, the "RGB" labels, and
			// then the field-plus-button pairs, so the grey and red entries line up. Each
			// component is pinned to its preferred width because its min and max are both
			// PREFERRED_SIZE. The trailing container gap, preferred 28 and max Short.MAX_VALUE,
			// takes any extra width.
			panelColorLayout.setHorizontalGroup(
				panelColorLayout.createParallelGroup()
					.addGroup(panelColorLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(panelColorLayout.createParallelGroup()
							.addComponent(labelColorGrey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(labelColorRed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(panelColorLayout.createParallelGroup()
							.addComponent(labelColorGreyRgb, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
							.addComponent(labelColorRedRgb, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(panelColorLayout.createParallelGroup()
							.addGroup(panelColorLayout.createSequentialGroup()
								.addComponent(textfieldColorRed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(buttonColorChooserRed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addGroup(panelColorLayout.createSequentialGroup()
								.addComponent(textfieldColorGrey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(buttonColorChooserGrey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(28, Short.MAX_VALUE))
			);
			// Vertically the grey row sits above the red row with a fixed 18-pixel gap. BASELINE
			// alignment puts the label, field and button text of a row on one line. The trailing
			// gap, 20 preferred and unbounded, absorbs spare height so the rows stay at the top.
			panelColorLayout.setVerticalGroup(
				panelColorLayout.createParallelGroup()
					.addGroup(panelColorLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(panelColorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(labelColorGrey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(labelColorGreyRgb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(textfieldColorGrey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonColorChooserGrey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18)
						.addGroup(panelColorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(labelColorRed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(labelColorRedRgb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(textfieldColorRed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(buttonColorChooserRed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(20, Short.MAX_VALUE))
			);
		}

		//======== panelLayout ========
		{
			panelLayout.setBorder(BorderFactory.createTitledBorder("Layout"));
			// A width of 300, the same as panelColor, makes both sections equally wide in the
			// shared column.
			panelLayout.setMaximumSize(new Dimension(300, 90));
			panelLayout.setMinimumSize(new Dimension(300, 90));
			panelLayout.setPreferredSize(new Dimension(300, 90));
			// Center alignment uses 5-pixel horizontal and 15-pixel vertical gaps. The 80-pixel
			// label plus the 160-pixel combo box plus three 5-pixel gaps is 255, so both fit on
			// one row within the 300 width as long as the border insets leave that room.
			panelLayout.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 15));

			//---- labelLookAndFeel ----
			labelLookAndFeel.setText("Look and Feel: ");
			labelLookAndFeel.setMaximumSize(new Dimension(80, 20));
			labelLookAndFeel.setMinimumSize(new Dimension(80, 20));
			labelLookAndFeel.setPreferredSize(new Dimension(80, 20));
			panelLayout.add(labelLookAndFeel);

			//---- comboBoxLookAndFeel ----
			comboBoxLookAndFeel.setModel(new DefaultComboBoxModel(new String[] {
				"Windows",
				"Metal"
			}));
			// The DefaultComboBoxModel built from the two-entry array selects its first entry,
			// "Windows", at start. The combo box gets only a preferred size, which FlowLayout
			// uses.
			comboBoxLookAndFeel.setPreferredSize(new Dimension(160, 22));
			panelLayout.add(comboBoxLookAndFeel);
		}

		// The outer layout places the two sections in one column at the left.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The gap of 0..325..unbounded in the parallel group gives the panel a preferred width of
		// at least 325 while letting it shrink to zero. The sections follow a default container
		// gap and keep their preferred widths, with a trailing gap of preferred 15.
		layout.setHorizontalGroup(
			layout.createParallelGroup()
				.addGap(0, 325, Short.MAX_VALUE)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup()
						.addComponent(panelColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(panelLayout, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(15, Short.MAX_VALUE))
		);
		// Vertically the Layout section comes first even though it is built second. It is fixed at
		// height 90 because its min and max both take the 90 preferred value. An unrelated gap and
		// the Color section follow, and the 88-pixel trailing gap grows to push both sections up.
		layout.setVerticalGroup(
			layout.createParallelGroup()
				.addGap(0, 325, Short.MAX_VALUE)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panelLayout, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(panelColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(88, Short.MAX_VALUE))
		);
	}

	/**
	 * Assigned only in initComponents; every component field is null until the constructor has run
	 * it.
	 */
	private JPanel panelColor;
	private JLabel labelColorGrey;
	private JLabel labelColorRed;
	private JLabel labelColorGreyRgb;
	private JLabel labelColorRedRgb;
	private JTextField textfieldColorGrey;
	private JTextField textfieldColorRed;
	private JButton buttonColorChooserGrey;
	private JButton buttonColorChooserRed;
	private JPanel panelLayout;
	private JLabel labelLookAndFeel;
	private JComboBox comboBoxLookAndFeel;
}
