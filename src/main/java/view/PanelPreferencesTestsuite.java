/*
 * Builds a preferences form with one titled "Hardware" section holding two rows, RAM and EEPROM.
 * Each row has a label, a text field with a default number and a unit label. The constructor calls
 * initComponents once, which creates the children and lays them out inside the section with one
 * GroupLayout. A second GroupLayout then places the section at the top left of this panel. The
 * numbers shown are fixed initial texts.
 */
package view;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class PanelPreferencesTestsuite extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	public PanelPreferencesTestsuite() {	
		initComponents();
	}

	private void initComponents() {
		panelTestsuiteHw = new JPanel();
		labelRam = new JLabel();
		labelEeprom = new JLabel();
		textfieldRam = new JTextField();
		textfieldEeprom = new JTextField();
		labelRamUnit = new JLabel();
		labelEepromUnit = new JLabel();

		//======== panelTestsuiteHw ========
		{
			panelTestsuiteHw.setBorder(BorderFactory.createTitledBorder("Hardware"));
			// Only min and max are pinned to 300x105; the preferred size comes from the inner
			// GroupLayout.
			panelTestsuiteHw.setMaximumSize(new Dimension(300, 105));
			panelTestsuiteHw.setMinimumSize(new Dimension(300, 105));

			//---- labelRam ----
			labelRam.setText("RAM:");
			// Both labels are pinned to 60 pixels, so the two text fields start at the same x
			// position in their rows.
			labelRam.setMaximumSize(new Dimension(60, 20));
			labelRam.setMinimumSize(new Dimension(60, 20));
			labelRam.setPreferredSize(new Dimension(60, 20));

			//---- labelEeprom ----
			labelEeprom.setText("EEPROM:");
			labelEeprom.setMaximumSize(new Dimension(60, 20));
			labelEeprom.setMinimumSize(new Dimension(60, 20));
			labelEeprom.setPreferredSize(new Dimension(60, 20));

			//---- textfieldRam ----
			textfieldRam.setText("512");
			// The field is pinned at 40x22, room for a few digits; its entry is plain text.
			textfieldRam.setMaximumSize(new Dimension(40, 22));
			textfieldRam.setMinimumSize(new Dimension(40, 22));
			textfieldRam.setPreferredSize(new Dimension(40, 22));

			//---- textfieldEeprom ----
			textfieldEeprom.setText("2");
			textfieldEeprom.setMaximumSize(new Dimension(40, 22));
			textfieldEeprom.setMinimumSize(new Dimension(40, 22));
			textfieldEeprom.setPreferredSize(new Dimension(40, 22));

			//---- labelRamUnit ----
			labelRamUnit.setText("MB");

			//---- labelEepromUnit ----
			labelEepromUnit.setText("MB");

			// The unit labels have no explicit size, and components added without size arguments
			// use their own min, preferred and max, so they are sized from their text.
			GroupLayout panelTestsuiteHwLayout = new GroupLayout(panelTestsuiteHw);
			panelTestsuiteHw.setLayout(panelTestsuiteHwLayout);
			// Horizontally each row is a sequence of label, unrelated gap, field, smaller related
			// gap and unit. The two rows are parallel, so matching label widths align the columns.
			// The trailing gap, preferred 150 and unbounded, takes any leftover width.
			panelTestsuiteHwLayout.setHorizontalGroup(
				panelTestsuiteHwLayout.createParallelGroup()
					.addGroup(panelTestsuiteHwLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(panelTestsuiteHwLayout.createParallelGroup()
							.addGroup(panelTestsuiteHwLayout.createSequentialGroup()
								.addComponent(labelEeprom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(textfieldEeprom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(labelEepromUnit))
							.addGroup(panelTestsuiteHwLayout.createSequentialGroup()
								.addComponent(labelRam, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(textfieldRam, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(labelRamUnit)))
						.addContainerGap(150, Short.MAX_VALUE))
			);
			// Vertically RAM sits above EEPROM even though the horizontal group lists EEPROM
			// first; order inside a parallel group does not set vertical position. Baseline
			// alignment keeps each row's texts on one line, and the 13-pixel trailing gap grows to
			// hold the rows at the top.
			panelTestsuiteHwLayout.setVerticalGroup(
				panelTestsuiteHwLayout.createParallelGroup()
					.addGroup(panelTestsuiteHwLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(panelTestsuiteHwLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(labelRam, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(textfieldRam, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(labelRamUnit))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(panelTestsuiteHwLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(labelEeprom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(textfieldEeprom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(labelEepromUnit))
						.addContainerGap(13, Short.MAX_VALUE))
			);
		}

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The gap of 0..325..unbounded sets a preferred width of at least 325. The section keeps
		// its preferred width after a default container gap, with a trailing gap of preferred 15.
		layout.setHorizontalGroup(
			layout.createParallelGroup()
				.addGap(0, 325, Short.MAX_VALUE)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panelTestsuiteHw, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(15, Short.MAX_VALUE))
		);
		// The 209-pixel trailing gap grows without bound, keeping the section at the top when the
		// panel is taller.
		layout.setVerticalGroup(
			layout.createParallelGroup()
				.addGap(0, 325, Short.MAX_VALUE)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(panelTestsuiteHw, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(209, Short.MAX_VALUE))
		);
	}

	/**
	 * Assigned only in initComponents, so every field is null until the constructor has run.
	 */
	private JPanel panelTestsuiteHw;
	private JLabel labelRam;
	private JLabel labelEeprom;
	private JTextField textfieldRam;
	private JTextField textfieldEeprom;
	private JLabel labelRamUnit;
	private JLabel labelEepromUnit;
}
