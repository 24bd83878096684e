/*
 * Builds the test-suite screen: an information header (headline, test state with a busy indicator,
 * execution-time labels, a results label and a report button) above a scrollable table whose
 * content is swapped at run time. The constructor subscribes the panel to four singletons and
 * reads the language bundle and icon URLs before building the components, because initComponents
 * reads those fields. All later changes arrive through propertyChange: locale events retranslate
 * texts, menu or session events rebuild the table and headline for the current menu, and testState
 * events switch the busy indicator, the result widgets and the table.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;

import model.Language;
import model.Path;
import model.Skin;
import model.UserAdministration;
import model.protocol.ProtocolAdministrator;
import model.utils.PainterModell;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXLabel;

import testsuite.Test;
import testsuite.rc3000.TestsuiteAdministration;
import testsuite.rc3000.data.config.TestsuiteInfo;

import view.control.JxPanelMenuActions;
import view.control.TableReplaceComponentFactory;
import view.control.TableResultFactory;
import view.control.TableResultGuestFactory;
import view.control.TableTestsuiteFactory;

/**
 * Panel that reacts to property changes from Language, JxPanelMenuActions, TestsuiteAdministration
 * and UserAdministration; this class never removes those registrations, so each instance stays
 * subscribed.
 */
public class PanelTestsuite extends JPanel implements PropertyChangeListener {

	// ##### Defines #####
	private static final long serialVersionUID = 1L;

	// ##### Properties #####
	// Bundle für Sprachen
	private ResourceBundle resource;
	/**
	 * Complete execution time from TestsuiteInfo, read in the constructor and read again on every
	 * menu or session event.
	 */
	private int allTestRunTime;

	/**
	 * Class loader used to resolve the classpath icons for the headline and the report button.
	 */
	private ClassLoader loader = this.getClass().getClassLoader(); 
	private URL url_img;
	private URL url_btn_img;

	/**
	 * Table of the acceptance and multi-component menus and of a running test; before this field
	 * is replaced, the old table is detached from Test, so only the current table gets test
	 * updates.
	 */
	private TableTestsuiteFactory tableTestsuiteFactory = null;
	/**
	 * Table of the single-component menu; replaced on each menu or session event without being
	 * detached from Test.
	 */
	private TableReplaceComponentFactory tableTestcaseFactory = null;
	/**
	 * Table of the replace-component menu; like tableTestcaseFactory it is overwritten without
	 * detaching.
	 */
	private TableReplaceComponentFactory tableReplaceComponentFactory = null;

	// ##### konstruktor #####
	public PanelTestsuite() {

		// Regestrieren als Observer
		Language.getInstance().addPropertyChangeListener(this);
		// Register before the first event can arrive, so that menu, test-state and login changes
		// all reach propertyChange.
		JxPanelMenuActions.getInstance().addPropertyChangeListener(this);
		TestsuiteAdministration.getInstance().addPropertyChangeListener(this);
		UserAdministration.getInstance().addPropertyChangeListener(this);

		// Must run before initComponents, which reads resource, url_img and url_btn_img to set
		// texts and icons.
		this.resource = Language.getInstance().getBundle();
		this.allTestRunTime = TestsuiteInfo.getInstance().getCompleteExectime();
		this.url_img = this.loader.getResource(Path.ICON_32x32.concat("icon_info_32x32.png"));
		this.url_btn_img = this.loader.getResource(Path.ICON_16x16.concat("icon_pdf_16x16.png"));

		// GUI initialisieren
		this.initComponents();
	}

	// ##### Hilfsmethoden #####
	private void initComponents() {
		// The component fields are declared below this method; each one is created here before any
		// layout refers to it.
		this.panelTestsuiteInfo = new JPanel();
		this.panelTestsuiteHeadline = new JPanel();
		this.jXlabelTestSuite = new JXLabel();
		this.panelMultiValues = new JPanel();
		this.labelExecTimeValue = new JLabel();
		this.labelExecTime = new JLabel();
		this.labelMultiState = new JLabel();
		this.labelResults = new JLabel();
		this.buttonLastReport = new JButton();
		this.labelSpacer = new JLabel();
		this.busyLabel = new JXBusyLabel();
		this.panelTestsuiteTable = new JPanel();
		this.ScrollPaneTableTestsuite = new JScrollPane();
		GroupLayout layout;


		//======== this ========
		this.setMinimumSize(new Dimension(729, 559));
		// The preferred width (746) is larger than the minimum width (729), so the panel can
		// shrink a little before content gets clipped.
		this.setPreferredSize(new Dimension(746, 559));

		//======== panelTestsuiteInfo ========
		this.panelTestsuiteInfo.setBorder(BorderFactory.createEtchedBorder());
		// A huge maximum width with equal minimum, preferred and maximum heights lets the info
		// block stretch sideways while staying 185 pixels high.
		this.panelTestsuiteInfo.setMaximumSize(new Dimension(30000, 185));
		this.panelTestsuiteInfo.setMinimumSize(new Dimension(726, 185));
		this.panelTestsuiteInfo.setPreferredSize(new Dimension(726, 185));

		//======== panelTestsuiteHeadline ========
		this.panelTestsuiteHeadline.setBorder(BorderFactory.createEtchedBorder());
		this.panelTestsuiteHeadline.setPreferredSize(new Dimension(702, 50));
		this.panelTestsuiteHeadline.setLayout(new BorderLayout());

		//---- jXlabelTestSuite ----
		this.jXlabelTestSuite.setIcon(new ImageIcon(this.url_img));
		// Default headline; propertyChange replaces it for the chosen menu and session.
		this.jXlabelTestSuite.setText(this.resource.getString("PanelTestsuite_infoHeadline"));
		// Background painter from PainterModell for a 350 by 50 area using the skin's white and
		// grey.
		this.jXlabelTestSuite.setBackgroundPainter(new PainterModell().getPainter(350, 50, Skin.getWhite(), Skin.getGrey()));
		this.jXlabelTestSuite.setFont(Skin.getFontChapter());
		this.jXlabelTestSuite.setIconTextGap(10);
		this.jXlabelTestSuite.setMaximumSize(new Dimension(3000, 50));
		this.jXlabelTestSuite.setMinimumSize(new Dimension(702, 50));
		this.jXlabelTestSuite.setPreferredSize(new Dimension(702, 50));
		this.panelTestsuiteHeadline.add(this.jXlabelTestSuite, BorderLayout.CENTER);

		//======== panelMultiValues ========

		//---- labelMultiState ----
		this.labelMultiState.setText(this.resource.getString("PanelTestsuite_infoState"));
		this.labelMultiState.setMaximumSize(new Dimension(100, 20));
		this.labelMultiState.setMinimumSize(new Dimension(100, 20));
		this.labelMultiState.setPreferredSize(new Dimension(100, 20));

		//---- labelResults ----
		this.labelResults.setText(this.resource.getString("PanelTestsuite_infoResults"));
		this.labelResults.setMaximumSize(new Dimension(100, 20));
		this.labelResults.setMinimumSize(new Dimension(100, 20));
		this.labelResults.setPreferredSize(new Dimension(100, 20));
		// Results caption stays hidden until the test state becomes READY.
		this.labelResults.setVisible(false);

		//---- buttonLastReport ----
		this.buttonLastReport.setIcon(new ImageIcon(this.url_btn_img));
		this.buttonLastReport.setText(this.resource.getString("PanelTestsuite_infoBtnReport"));
		this.buttonLastReport.setMargin(new Insets(2, 2, 2, 2));
		this.buttonLastReport.setPreferredSize(new Dimension(120, 25));
		// Anonymous listener only forwards the click to buttonLastReportActionPerformed.
		this.buttonLastReport.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonLastReportActionPerformed(e);
					}
				});
		// Hidden like labelResults; only the READY state shows it, and RUN or STOPPED hide it
		// again.
		this.buttonLastReport.setVisible(false);

		//---- labelSpacer ----
		this.labelSpacer.setText("    ");
		this.labelSpacer.setMaximumSize(new Dimension(100, 25));
		this.labelSpacer.setMinimumSize(new Dimension(100, 25));
		this.labelSpacer.setPreferredSize(new Dimension(100, 25));

		//---- busyLabel ----
		this.busyLabel.setText(this.resource.getString("PanelTestsuite_infoStateValue"));
		this.busyLabel.setIconTextGap(10);
		this.busyLabel.setMaximumSize(new Dimension(150, 26));
		this.busyLabel.setMinimumSize(new Dimension(150, 26));
		this.busyLabel.setPreferredSize(new Dimension(150, 26));

		// Two-column grid: captions on the left (state, execution time, results) and values on the
		// right (busy label, time value, report button).
		layout = new GroupLayout(this.panelMultiValues);
		this.panelMultiValues.setLayout(layout);
		// Horizontally: caption column, an 18-pixel gap, value column, a 156-pixel gap, the
		// spacer, then a trailing gap of at least 172 pixels that takes up any extra width.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(this.labelMultiState, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.labelExecTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.labelResults, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18, 18, 18)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(this.buttonLastReport, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.labelExecTimeValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.busyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(156, 156, 156)
					.addComponent(this.labelSpacer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(172, Short.MAX_VALUE))
		);
		// Three rows aligned on the text baseline, the last row after a fixed 9-pixel gap; the
		// bottom gap may grow, so extra height ends up below the rows.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.labelMultiState, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.busyLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.labelExecTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.labelExecTimeValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(9, 9, 9)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(this.labelResults, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.buttonLastReport, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.labelSpacer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Stacks the headline panel above the value grid, both stretching to the full width of the
		// info panel.
		layout = new GroupLayout(this.panelTestsuiteInfo);
		this.panelTestsuiteInfo.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(this.panelMultiValues, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(this.panelTestsuiteHeadline, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 706, Short.MAX_VALUE))
					.addContainerGap())
		);
		// The top gap starts at 12 pixels and may grow, so any extra height goes above the
		// headline rather than between headline and values.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap(12, Short.MAX_VALUE)
					.addComponent(this.panelTestsuiteHeadline, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(this.panelMultiValues, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		//======== panelTestsuiteTable ========
		this.panelTestsuiteTable.setBorder(BorderFactory.createEtchedBorder());
		this.panelTestsuiteTable.setMaximumSize(new Dimension(30000, 30000));
		this.panelTestsuiteTable.setMinimumSize(new Dimension(726, 336));
		this.panelTestsuiteTable.setPreferredSize(new Dimension(726, 336));
		this.panelTestsuiteTable.setLayout(new BorderLayout());

		//======== ScrollPaneTableTestsuite ========
		this.ScrollPaneTableTestsuite.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Width limits of 600 pixels in every size, but the BorderLayout CENTER slot of
		// panelTestsuiteTable sizes the scroll pane to the whole panel.
		this.ScrollPaneTableTestsuite.setMaximumSize(new Dimension(600, 32767));
		this.ScrollPaneTableTestsuite.setMinimumSize(new Dimension(600, 280));
		this.ScrollPaneTableTestsuite.setPreferredSize(new Dimension(600, 280));
		this.panelTestsuiteTable.add(this.ScrollPaneTableTestsuite, BorderLayout.CENTER);

		// Outer layout: the info panel keeps its preferred height and the table panel (preferred
		// height 341) takes all the remaining vertical space.
		layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(this.panelTestsuiteTable, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(this.panelTestsuiteInfo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(this.panelTestsuiteInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(this.panelTestsuiteTable, GroupLayout.DEFAULT_SIZE, 341, Short.MAX_VALUE)
					.addContainerGap())
		);
	}

	private JPanel panelTestsuiteInfo;
	private JPanel panelTestsuiteHeadline;
	private JXLabel jXlabelTestSuite;
	private JPanel panelMultiValues;
	private JLabel labelExecTimeValue;
	private JLabel labelExecTime;
	private JLabel labelMultiState;
	private JLabel labelResults;
	private JButton buttonLastReport;
	private JLabel labelSpacer;
	private JXBusyLabel busyLabel;
	private JPanel panelTestsuiteTable;
	private JScrollPane ScrollPaneTableTestsuite;

	// ############ ActionEvent ###########
	private void buttonLastReportActionPerformed(ActionEvent arg0) {
		ProtocolAdministrator protocolAdministrator = new ProtocolAdministrator();
		protocolAdministrator.openLastCreatedProtocol();
	}

	// ########################################### Observer ############################################
	public void propertyChange(PropertyChangeEvent evt) {

		String currentMenu = JxPanelMenuActions.getInstance().getCurrentMenu();

		//!-------- spracheinstellungen verändert
		if(evt.getSource().equals(Language.getInstance()) && evt.getPropertyName().equals("locale")) {

			// The bundle is refreshed before the headline methods run, because they read
			// this.resource.
			this.resource = Language.getInstance().getBundle();

			//currentMenu
			if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE)) {
				this.setMultiTestHeadline();
			}
			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT)) {
				this.setMultiTestHeadline();
			}
			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT)) {
				this.setSingleTestHeadline();
			}
			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT)) {
				this.setReplaceComponentHeadline();
			}
			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_REPORTS)) {
			}
			// Retranslates the captions set in initComponents; the busy label falls back to its
			// idle text even while a test is running.
			this.labelMultiState.setText(this.resource.getString("PanelTestsuite_infoState"));
			this.busyLabel.setText(this.resource.getString("PanelTestsuite_infoStateValue"));
			this.labelResults.setText(this.resource.getString("PanelTestsuite_infoResults"));
			this.buttonLastReport.setText(this.resource.getString("PanelTestsuite_infoBtnReport"));
		}
		//!-------- currentMenu
		else if((evt.getSource().equals(JxPanelMenuActions.getInstance()) && evt.getPropertyName().equals("menu"))
				// Wurde das Login durchgezogen, sollen entsprechende Seiten gegebanenfalls neue Tables erzeugen
				|| (evt.getSource().equals(UserAdministration.getInstance()) && evt.getPropertyName().equals("session"))) {

			//Laufzeit neu setzen
			this.allTestRunTime = TestsuiteInfo.getInstance().getCompleteExectime();

			//currentMenu
			if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE)) {
				// Acceptance and multi-component use the same setup: a view list holding
				// "componentReplacement" is passed to a new TableTestsuiteFactory, after the old
				// one is detached from Test.
				Vector<String> tableResultView = new Vector<String>();
				//ABFNAHMETEST
				tableResultView.add("componentReplacement");
				Test.getInstance().removePropertyChangeListener(this.tableTestsuiteFactory);
				this.tableTestsuiteFactory = new TableTestsuiteFactory(tableResultView);
				this.ScrollPaneTableTestsuite.setViewportView(this.tableTestsuiteFactory);

				this.setMultiTestHeadline();
			}
			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT)) {
				Vector<String> tableResultView = new Vector<String>();
				tableResultView.add("componentReplacement");
				Test.getInstance().removePropertyChangeListener(this.tableTestsuiteFactory);
				this.tableTestsuiteFactory = new TableTestsuiteFactory(tableResultView);
				this.ScrollPaneTableTestsuite.setViewportView(this.tableTestsuiteFactory);

				this.setMultiTestHeadline();
			}
			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT)) {
				// Single-component uses the replace-component table with the
				// "componentReplacement" view.
				Vector<String> tableResultView = new Vector<String>();
				tableResultView.add("componentReplacement");
				this.tableTestcaseFactory = new TableReplaceComponentFactory(tableResultView);
				this.ScrollPaneTableTestsuite.setViewportView(this.tableTestcaseFactory);

				this.setSingleTestHeadline();
			}
			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT)) {
				Vector<String> tableResultView = new Vector<String>();
				// Only the replace-component menu uses the "normal" view.
				tableResultView.add("normal");
				this.tableReplaceComponentFactory = new TableReplaceComponentFactory(tableResultView);
				this.ScrollPaneTableTestsuite.setViewportView(this.tableReplaceComponentFactory);

				this.setReplaceComponentHeadline();
			}
			else if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_REPORTS)) {
			}
		}
		//!-------- TestsuiteAdministration meldet Änderung des TestStates
		else if(evt.getSource().toString().contains("TestsuiteAdministration") && evt.getPropertyName().equals("testState")) {

			// View mode shared by the RUN and READY cases: "normal" in the replace-component menu,
			// "componentReplacement" in any other menu.
			Vector<String> tableResultView = new Vector<String>();
			if(currentMenu.equals(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT)) {
				tableResultView.add("normal");

			} else {
				tableResultView.add("componentReplacement");

			}

			TestsuiteAdministration.TestState testState = TestsuiteAdministration.getInstance().getTestState();
			switch (testState) {
			case NOT_RUN:
				this.busyLabel.setBusy(false);
				this.busyLabel.setText(this.resource.getString("PanelTestsuite_infoStateValue"));
				break;
			case RUN:
				this.buttonLastReport.setVisible(false);
				this.labelResults.setVisible(false);
				// A new run always gets a new TableTestsuiteFactory, even in the replace-component
				// menu; the previous one is detached from Test first.
				Test.getInstance().removePropertyChangeListener(this.tableTestsuiteFactory);
				this.tableTestsuiteFactory = new TableTestsuiteFactory(tableResultView);
				this.ScrollPaneTableTestsuite.setViewportView(this.tableTestsuiteFactory);

				this.busyLabel.setBusy(true);
				this.busyLabel.setText(this.resource.getString("PanelTestsuite_infoStateValueRun"));
				break;
			case STOPPED:
				this.buttonLastReport.setVisible(false);
				this.labelResults.setVisible(false);
				this.busyLabel.setBusy(false);
				this.busyLabel.setText(this.resource.getString("PanelTestsuite_infoStateStopped"));
				break;
			case READY:
				// READY shows the result caption and the report button and puts a result table in
				// the viewport.
				this.buttonLastReport.setVisible(true);
				this.labelResults.setVisible(true);
				this.busyLabel.setBusy(false);
				this.busyLabel.setText(this.resource.getString("PanelTestsuite_infoStateReady"));

				// Example: session "Guest" shows TableResultGuestFactory, and "Service" or any
				// other non-null session shows TableResultFactory; with a null session the
				// running-test table stays.
				String session = UserAdministration.getInstance().getSession();
				if(session != null) {
					if(session.equals("Guest")){
						this.ScrollPaneTableTestsuite.setViewportView(new TableResultGuestFactory(tableResultView));						
					}
					else if(session.equals("Service"))  {
						this.ScrollPaneTableTestsuite.setViewportView(new TableResultFactory(tableResultView));						

					}
					else {
						this.ScrollPaneTableTestsuite.setViewportView(new TableResultFactory(tableResultView));						
					}
				}
				break;
			// Any other state leaves the display unchanged.
			default:
				break;
			}
		}
	}

	/**
	 * Example: sessions "Guest" and "Service" get the guest headline, while "Factory", "Admin" and
	 * null get the default headline; any other session name leaves the current text unchanged.
	 */
	private void setMultiTestHeadline() {
		String session = UserAdministration.getInstance().getSession();
		if(session != null){
			if(session.equals("Guest")) {
				this.jXlabelTestSuite.setText(this.resource.getString("PanelTestsuite_infoHeadlineGuest"));
			}
			else if(session.equals("Factory")) {
				this.jXlabelTestSuite.setText(this.resource.getString("PanelTestsuite_infoHeadline"));
			}
			else if(session.equals("Service")) {
				this.jXlabelTestSuite.setText(this.resource.getString("PanelTestsuite_infoHeadlineGuest"));
			}
			else if(session.equals("Admin")) {
				this.jXlabelTestSuite.setText(this.resource.getString("PanelTestsuite_infoHeadline"));
			}
		}
		else this.jXlabelTestSuite.setText(this.resource.getString("PanelTestsuite_infoHeadline"));		
	}

	/**
	 * The single-test headline does not depend on the session.
	 */
	private void setSingleTestHeadline() {
		this.jXlabelTestSuite.setText(this.resource.getString("PanelTestsuite_infoHeadlineSingleTest"));
	}
	/**
	 * Uses a key with the PanelReplaceComponent prefix, so the shared bundle must contain it.
	 */
	private void setReplaceComponentHeadline() {
		this.jXlabelTestSuite.setText(this.resource.getString("PanelReplaceComponent_infoHeadlineReplaceComponent"));
	}

}
