/*
 * Builds the mail preferences page, with four label and text-field pairs for the mail server,
 * sender, recipient and CC address. Each field is prefilled from the Preferences singleton while
 * initComponents builds the form. The pairs flow inside a bordered panel of fixed width, which is
 * wrapped in an inner panel and then placed in this one through two group layouts. Callers read or
 * change the values through getters that return the live fields, and this panel writes nothing
 * back to Preferences.
 */
package view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import model.Language;
import model.Preferences;

/**
 *
 * @name 			PanelPreferencesMail
 * @description		The Preferences panel for the mail settings
 *
 */
public class PanelPreferencesMail extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;
	// resource bundle for messages
	private ResourceBundle resource = Language.getInstance().getBundle();
	// define the panel elements
	private JPanel jPanel1, panelPreferencesMail;
	/**
	 * Each label sits immediately before its text field in the flow order, which is what keeps a
	 * label on the same row as its field.
	 */
	private JLabel lblFromAddr, lblToAddr, lblCcAddr, lblSmtp;
	private JTextField txtFromAddr, txtToAddr, txtCcAddr, txtSmtp;

	/** Creates new form PanelPreferencesMail */
	public PanelPreferencesMail() {
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jPanel1 = new JPanel();
		panelPreferencesMail = new JPanel();
		lblSmtp = new JLabel();
		txtSmtp = new JTextField();
		lblFromAddr = new JLabel();
		txtFromAddr = new JTextField();
		lblToAddr = new JLabel();
		txtToAddr = new JTextField();
		lblCcAddr = new JLabel();
		txtCcAddr = new JTextField();

		// initialize preferences - mail
		panelPreferencesMail.setBorder(BorderFactory
				.createTitledBorder("Email Einstellungen"));
		// At 300 px wide with 5 px horizontal gaps, one pair needs 5 + 80 + 5 + 180 + 5 = 275 px,
		// while a pair plus the next label would need 355 px. Each label and field pair therefore
		// wraps onto its own row.
		panelPreferencesMail.setMaximumSize(new Dimension(300, 150));
		panelPreferencesMail.setMinimumSize(new Dimension(300, 150));
		panelPreferencesMail.setPreferredSize(new Dimension(300, 150));
		// Four rows of 22 px with a 15 px vertical gap above, between and below them need 5 × 15 +
		// 4 × 22 = 163 px plus the border insets. This fits the 200 px height the inner layout
		// gives the panel, but not the 150 px size hint set here.
		panelPreferencesMail.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 15));

		lblSmtp.setText("Mail-Server");
		lblSmtp.setMaximumSize(new Dimension(80, 20));
		lblSmtp.setMinimumSize(new Dimension(80, 20));
		lblSmtp.setPreferredSize(new Dimension(80, 20));
		panelPreferencesMail.add(lblSmtp);

		txtSmtp.setMaximumSize(new Dimension(180, 22));
		txtSmtp.setMinimumSize(new Dimension(180, 22));
		txtSmtp.setPreferredSize(new Dimension(180, 22));
		// Each field starts with the stored value of its matching mail option.
		txtSmtp.setText(Preferences.getInstance().getXmlOption(
				Preferences.Option.MailSmtp));
		panelPreferencesMail.add(txtSmtp);

		lblFromAddr.setText("Absender");
		lblFromAddr.setMaximumSize(new Dimension(80, 20));
		lblFromAddr.setMinimumSize(new Dimension(80, 20));
		lblFromAddr.setPreferredSize(new Dimension(80, 20));
		panelPreferencesMail.add(lblFromAddr);

		txtFromAddr.setMaximumSize(new Dimension(180, 22));
		txtFromAddr.setMinimumSize(new Dimension(180, 22));
		txtFromAddr.setPreferredSize(new Dimension(180, 22));
		txtFromAddr.setText(Preferences.getInstance().getXmlOption(
				Preferences.Option.MailFromAddr));
		panelPreferencesMail.add(txtFromAddr);

		// The Unicode escape keeps the source file pure ASCII while the label shows an umlaut.
		lblToAddr.setText("Empf\u00e4nger");
		lblToAddr.setMaximumSize(new Dimension(80, 20));
		lblToAddr.setMinimumSize(new Dimension(80, 20));
		lblToAddr.setPreferredSize(new Dimension(80, 20));
		panelPreferencesMail.add(lblToAddr);

		txtToAddr.setMaximumSize(new Dimension(180, 22));
		txtToAddr.setMinimumSize(new Dimension(180, 22));
		txtToAddr.setPreferredSize(new Dimension(180, 22));
		txtToAddr.setText(Preferences.getInstance().getXmlOption(
				Preferences.Option.MailToAddr));
		panelPreferencesMail.add(txtToAddr);

		lblCcAddr.setText("CC");
		lblCcAddr.setMaximumSize(new Dimension(80, 20));
		lblCcAddr.setMinimumSize(new Dimension(80, 20));
		lblCcAddr.setPreferredSize(new Dimension(80, 20));
		panelPreferencesMail.add(lblCcAddr);

		txtCcAddr.setMaximumSize(new Dimension(180, 22));
		txtCcAddr.setMinimumSize(new Dimension(180, 22));
		txtCcAddr.setPreferredSize(new Dimension(180, 22));
		txtCcAddr.setText(Preferences.getInstance().getXmlOption(
				Preferences.Option.MailCcAddr));
		panelPreferencesMail.add(txtCcAddr);

		// The inner panel puts the mail panel after a container gap, at its preferred 300 px
		// width, with at least 15 px of space to its right.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		this.jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				jPanel1Layout.createSequentialGroup().addContainerGap()
						.addComponent(panelPreferencesMail, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(15, Short.MAX_VALUE)));
		// Vertically, the mail panel is pinned to exactly 200 px, because its minimum and maximum
		// both equal the given preferred size. It is followed by a gap of at least 189 px.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				jPanel1Layout.createSequentialGroup().addContainerGap()
						.addComponent(panelPreferencesMail, GroupLayout.PREFERRED_SIZE,
								200, GroupLayout.PREFERRED_SIZE).addContainerGap(189, Short.MAX_VALUE)));

		// The outer layout holds the inner panel at its preferred size in both directions, so
		// resizing this panel does not stretch the form.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(jPanel1,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(jPanel1,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE));
	}// </editor-fold>//GEN-END:initComponents

	// <editor-fold defaultstate="collapsed" desc=" textfield Getter-Methods ">
	/**
	 * Getter Method for the mail server
	 * 
	 * @return the mail server text field
	 * 
	 */
	public JTextField getTextFieldSmtp() {
		// The getters return the live fields, so a caller sees the user's current edits, and any
		// text set through them shows up on screen at once.
		return txtSmtp;
	}

	public JTextField getTextFieldFromAddr() {
		return txtFromAddr;
	}

	public JTextField getTextFieldToAddr() {
		return txtToAddr;
	}

	public JTextField getTextFieldCcAddr() {
		return txtCcAddr;
	}

	// </editor-fold>

	public static void main(String[] args) {
		// Standalone preview that shows the panel in a 500x500 frame.
		JFrame test = new JFrame();
		test.add(new PanelPreferencesMail());
		test.setSize(500, 500);
		test.setVisible(true);
	}

}
