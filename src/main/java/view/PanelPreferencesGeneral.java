/*
 * Builds the general preferences page, with a language choice and the scan-controller connection
 * settings (host, port, user, password). Every input is prefilled from the Preferences singleton
 * while initComponents builds the form. The constructor then sets the language selection, after
 * the combo box and its model exist. The panel writes nothing back to Preferences. The getters
 * hand out the live components themselves, so whoever owns the panel reads the current selection
 * and text from them and decides what to store.
 */
package view;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import model.Language;
import model.Preferences;

/**
 * @name PanelPreferencesGeneral
 * @description the General panel{@link PanelPreferencesGeneral}
 */
public class PanelPreferencesGeneral extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * The bundle is fetched by a field initializer, before the constructor body runs, so all label
	 * and border texts use the language that is active when the panel is created.
	 */
	private ResourceBundle resource = Language.getInstance().getBundle();
	/**
	 * Holds the two entries whose order, set in initComponents, decides what index 0 and index 1
	 * mean.
	 */
	private JComboBox comboBoxLanguage;
	private JLabel labelLanguage, labelScanControllerPort,
			labelScanControllerPwd, labelScanControllerUrl,
			labelScanControllerUser;
	private JPanel panelGeneralScanController, panelGeneralSystem;
	private JPasswordField passwordFieldScanController;
	private JTextField textfieldScanControllerPort,
			textfieldScanControllerUrl, textfieldScanControllerUser;

	/** Creates new form PanelPreferencesGeneral */
	public PanelPreferencesGeneral() {
		initComponents();
		// if the stored language is english
		// then set the selection to english
		if (Preferences.getInstance()
				.getXmlOption(Preferences.Option.Language).equals("English")) {
			// Index 0 is the ENGLISH entry, because of the model order set in initComponents.
			comboBoxLanguage.setSelectedIndex(0);
		} else {
			// Index 1 is the GERMAN entry.
			comboBoxLanguage.setSelectedIndex(1);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		panelGeneralSystem = new JPanel();
		labelLanguage = new JLabel();
		comboBoxLanguage = new JComboBox();
		panelGeneralScanController = new JPanel();
		labelScanControllerUrl = new JLabel();
		labelScanControllerPort = new JLabel();
		labelScanControllerUser = new JLabel();
		labelScanControllerPwd = new JLabel();
		textfieldScanControllerUrl = new JTextField();
		textfieldScanControllerPort = new JTextField();
		textfieldScanControllerUser = new JTextField();
		passwordFieldScanController = new JPasswordField();

		// The system panel is fixed at 300x90 and uses a centered FlowLayout with a 15 px vertical
		// gap, so its single row sits 15 px below the border's top inset.
		panelGeneralSystem.setBorder(BorderFactory
				.createTitledBorder(resource
						.getString("PanelPreferencesGeneral_system")));
		panelGeneralSystem.setMaximumSize(new Dimension(300, 90));
		panelGeneralSystem.setMinimumSize(new Dimension(300, 90));
		panelGeneralSystem.setPreferredSize(new Dimension(300, 90));
		// With a 5 px horizontal gap, the row needs 5 + 60 + 5 + 200 + 5 = 275 px. Label and combo
		// box stay on one line as long as the border's side insets together take no more than the
		// remaining 25 px.
		panelGeneralSystem.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 15));

		labelLanguage.setText(resource
				.getString("PanelPreferencesGeneral_language"));
		labelLanguage.setMaximumSize(new Dimension(60, 20));
		labelLanguage.setMinimumSize(new Dimension(60, 20));
		labelLanguage.setPreferredSize(new Dimension(60, 20));
		panelGeneralSystem.add(labelLanguage);

		// Entry order is significant: the constructor maps the stored language to index 0 for
		// ENGLISH and index 1 for GERMAN, so reordering this array changes which language is
		// preselected.
		comboBoxLanguage.setModel(new DefaultComboBoxModel(new String[] {
				Language.Languages.ENGLISH.string(),
				Language.Languages.GERMAN.string() }));
		comboBoxLanguage.setMaximumSize(new Dimension(200, 22));
		comboBoxLanguage.setMinimumSize(new Dimension(200, 22));
		comboBoxLanguage.setPreferredSize(new Dimension(200, 22));
		// A JComboBox fires action events when its selection is set in code as well as by the
		// user, so this listener also receives the constructor's setSelectedIndex call.
		comboBoxLanguage.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				comboBoxLanguageActionPerformed(evt);
			}
		});
		panelGeneralSystem.add(comboBoxLanguage);

		// This panel has no fixed size; its group layout below sizes it from the labels and fields
		// it contains.
		panelGeneralScanController.setBorder(BorderFactory.createTitledBorder(
				resource.getString("PanelPreferencesGeneral_scancontroller")));

		// All four labels get the same 60x20 size, so the field column to their right starts at
		// one x position whatever the translated texts are.
		labelScanControllerUrl.setText(resource
				.getString("PanelPreferencesGeneral_url"));
		labelScanControllerUrl.setMaximumSize(new Dimension(60, 20));
		labelScanControllerUrl.setMinimumSize(new Dimension(60, 20));
		labelScanControllerUrl.setPreferredSize(new Dimension(60, 20));

		labelScanControllerPort.setText(resource
				.getString("PanelPreferencesGeneral_port"));
		labelScanControllerPort.setMaximumSize(new Dimension(60, 20));
		labelScanControllerPort.setMinimumSize(new Dimension(60, 20));
		labelScanControllerPort.setPreferredSize(new Dimension(60, 20));

		labelScanControllerUser.setText(resource
				.getString("PanelPreferencesGeneral_user"));
		labelScanControllerUser.setMaximumSize(new Dimension(60, 20));
		labelScanControllerUser.setMinimumSize(new Dimension(60, 20));
		labelScanControllerUser.setPreferredSize(new Dimension(60, 20));

		labelScanControllerPwd.setText(resource
				.getString("PanelPreferencesGeneral_pwd"));
		labelScanControllerPwd.setMaximumSize(new Dimension(60, 20));
		labelScanControllerPwd.setMinimumSize(new Dimension(60, 20));
		labelScanControllerPwd.setPreferredSize(new Dimension(60, 20));

		// Prefilled with the stored host. The user's edits stay in the field until a caller reads
		// them through the getters.
		textfieldScanControllerUrl.setText(Preferences.getInstance()
				.getXmlOption(Preferences.Option.ScanInterfaceHost));
		textfieldScanControllerUrl.setMaximumSize(new Dimension(200, 22));
		textfieldScanControllerUrl.setMinimumSize(new Dimension(200, 22));
		textfieldScanControllerUrl.setPreferredSize(new Dimension(200, 22));

		// The port is kept as plain text in a 40 px field. This panel reads no number from it.
		textfieldScanControllerPort.setText(Preferences.getInstance()
				.getXmlOption(Preferences.Option.ScanInterfacePort));
		textfieldScanControllerPort.setMaximumSize(new Dimension(40, 22));
		textfieldScanControllerPort.setMinimumSize(new Dimension(40, 22));
		textfieldScanControllerPort.setPreferredSize(new Dimension(40, 22));
		// A JTextField fires its action event when Enter is pressed in it.
		textfieldScanControllerPort.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				textfieldScanControllerPortActionPerformed(evt);
			}
		});

		textfieldScanControllerUser.setText(Preferences.getInstance()
				.getXmlOption(Preferences.Option.ScanInterfaceUser));
		textfieldScanControllerUser.setMaximumSize(new Dimension(200, 22));
		textfieldScanControllerUser.setMinimumSize(new Dimension(200, 22));
		textfieldScanControllerUser.setPreferredSize(new Dimension(200, 22));

		// The stored password is put into the password field as text, so it is masked on screen
		// but can be read back through getPassword on the field that the getter returns.
		passwordFieldScanController.setText(Preferences.getInstance()
				.getXmlOption(Preferences.Option.ScanInterfacePassword));
		passwordFieldScanController.setMaximumSize(new Dimension(200, 22));
		passwordFieldScanController.setMinimumSize(new Dimension(200, 22));
		passwordFieldScanController.setPreferredSize(new Dimension(200, 22));

		// Lays the scan-controller panel out in two columns, with the labels on the left and the
		// matching fields on the right.
		GroupLayout panelGeneralScanControllerLayout = new GroupLayout(
				panelGeneralScanController);
		panelGeneralScanController
				.setLayout(panelGeneralScanControllerLayout);
		// Horizontally: a container gap, the label column, a related gap, then the field column.
		// Each component stays at its preferred width, and a trailing gap of at least 16 px
		// absorbs any extra width.
		panelGeneralScanControllerLayout
				.setHorizontalGroup(panelGeneralScanControllerLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								panelGeneralScanControllerLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												panelGeneralScanControllerLayout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(
																labelScanControllerUrl,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																labelScanControllerPort,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																labelScanControllerUser,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																labelScanControllerPwd,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												panelGeneralScanControllerLayout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(
																textfieldScanControllerUrl,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																textfieldScanControllerPort,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																textfieldScanControllerUser,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																passwordFieldScanController,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(16, Short.MAX_VALUE)));
		// Vertically, the field stack and the label stack are two separate sequences joined only
		// at their top. Fields are 22 px and labels 20 px tall with the same gaps between rows, so
		// each label's top sits 2 px higher per row than its field's. At the password row that is
		// 3 × 2 = 6 px.
		panelGeneralScanControllerLayout
				.setVerticalGroup(panelGeneralScanControllerLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								panelGeneralScanControllerLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												panelGeneralScanControllerLayout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																panelGeneralScanControllerLayout
																		.createSequentialGroup()
																		.addComponent(
																				textfieldScanControllerUrl,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				textfieldScanControllerPort,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				textfieldScanControllerUser,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				passwordFieldScanController,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																panelGeneralScanControllerLayout
																		.createSequentialGroup()
																		.addComponent(
																				labelScanControllerUrl,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				labelScanControllerPort,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				labelScanControllerUser,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				labelScanControllerPwd,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)))
										.addContainerGap(
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));

		// Both inner panels share one left edge. The scan-controller panel may stretch to the full
		// width, while the system panel stays at its preferred 300 px. At least 13 px remain on
		// the right.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.TRAILING)
										.addComponent(
												panelGeneralScanController,
												GroupLayout.Alignment.LEADING,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(panelGeneralSystem,
												GroupLayout.Alignment.LEADING,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
						.addContainerGap(13, Short.MAX_VALUE)));
		// The system panel comes first, then an unrelated gap, then the scan-controller panel,
		// both at preferred height. A bottom gap of at least 44 px takes up any extra height.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(panelGeneralSystem,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(panelGeneralScanController,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addContainerGap(44, Short.MAX_VALUE)));
	}// </editor-fold>//GEN-END:initComponents

	private void comboBoxLanguageActionPerformed(ActionEvent evt) {
	}

	private void textfieldScanControllerPortActionPerformed(ActionEvent evt) {
	}

	// <editor-fold defaultstate="collapsed"
	// desc=" Generated Getter-Methods ">

	/**
	 * Getter Method for language
	 * 
	 * @return the language combo box
	 * 
	 */
	public JComboBox getLanguageOption() {
		// Returns the live combo box, so its selected index, 0 or 1 in the order set in
		// initComponents, tells the caller which language was chosen.
		return comboBoxLanguage;
	}

	/**
	 * Getter Method for url
	 * 
	 * @return the url text field
	 * 
	 */
	public JTextField getTextFieldUrl() {
		// Returns the live field, whose text is the stored host until the user edits it.
		return textfieldScanControllerUrl;
	}

	/**
	 * Getter Method for portnumber
	 * 
	 * @return the port text field
	 * 
	 */
	public JTextField getTextFieldPort() {
		// Returns the live port field, whose content is still a string.
		return textfieldScanControllerPort;
	}

	/**
	 * Getter Method for username
	 * 
	 * @return the username text field
	 * 
	 */
	public JTextField getTextFieldUser() {
		return textfieldScanControllerUser;
	}

	/**
	 * Getter Method for the password
	 * 
	 * @return the password field
	 * 
	 */
	public JPasswordField getPasswordFieldPwd() {
		// Returns the live password field; a caller reads the entered password as a char array
		// through getPassword.
		return passwordFieldScanController;
	}
	// </editor-fold>

}
