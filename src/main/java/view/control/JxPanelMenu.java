/*
 * Builds a side panel of fixed size with two collapsible task panes: one holds five process-page
 * buttons driven by shared Action objects, the other holds labels showing the scan-interface host,
 * software release, scanner number and protocol, and the current session. A single instance is
 * created when the class loads, and it registers with Language and UserAdministration. Locale
 * events relabel the buttons through getButtonActions, and session events switch button visibility
 * per role. setInfoTask refreshes the labels by querying ScanController over RPC and reading
 * Preferences and DeviceData, and it can be called again at any time after construction. The
 * menuButtons map, keyed by the action-name constants, links construction, role handling and
 * getMenuButtons.
 */
package view.control;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import model.Language;
import model.Logging;
import model.Path;
import model.Preferences;
import model.Skin;
import model.UserAdministration;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;
import model.rpc.device.ScanControllerRpcFunctions;
import model.rpc.device.shared.IButton;
import model.utils.PainterModell;

import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * <h1>JxPanelMenu</h1> <p> extends JXPanel und startet die Prozessseiten Menuepunkte für Acceptance, SingleComponent,
 * MultiCompenent, ReplaceComponent und Reports mit den entsprechenden Aktionen und registriert sich 
 * als Listener, um geänderte Werte für Locale und UserAdmin zu bekommen. <p> 
 */
public class JxPanelMenu extends JXPanel implements PropertyChangeListener {

	/**
	 * Bundle for the current locale; propertyChange replaces it before relabelling, so
	 * getButtonActions always reads texts of the new language.
	 */
	private ResourceBundle resource;
	private static final long serialVersionUID = 1L;
	/**
	 * getButtonActions writes name, tooltips, description and icon into the Action objects held
	 * here, so any component bound to the same Action sees the new values as well.
	 */
	private HashMap<String, Action> actions;				// Action-Daten für Menuebuttons (MultiComponent, SingleComponent, Acceptance, Report)
	/**
	 * Filled in getMenuTaskPane and looked up again in propertyChange, so every key read there
	 * must have been put here first.
	 */
	private HashMap<String, JButton> menuButtons = new HashMap<String, JButton>();
	/**
	 * Info labels come in header/value pairs; they stay null until getInfoTaskPane assigns them,
	 * and setInfoTask writes into them.
	 */
	private JXLabel labelScanInterface = null;
	private JXLabel labelScanInterfaceValue = null;
	private JXLabel labelRelease = null;
	private JXLabel labelReleaseValue = null;
	private JXLabel labelSession = null;
	private JXLabel labelSessionValue = null;
	private JXLabel labelScanner = null;
	private JXLabel labelScannerRmValue = null;
	private JXLabel labelScannerProtocolValue = null;
	
	/**
	 * Resolves icon files on the classpath; url_img is a scratch field that each icon lookup
	 * overwrites before it is used.
	 */
	ClassLoader loader = this.getClass().getClassLoader();
	URL url_img = null;

	/**
	 * Built during class initialisation, so the actions from JxPanelMenuActions and the Language
	 * and UserAdministration singletons must already be usable at that point.
	 */
	private static final JxPanelMenu instance = new JxPanelMenu(
			JxPanelMenuActions.getInstance().getActions());

	/**
	 * Listeners are registered first; resource must be loaded before createMenuContainer because
	 * both task panes read their titles and button texts from it.
	 */
	public JxPanelMenu(HashMap<String, Action> actions) {
		super();
		Language.getInstance().addPropertyChangeListener(this);
		UserAdministration.getInstance().addPropertyChangeListener(this);
		resource = Language.getInstance().getBundle();
		this.actions = actions;
		setLayout(new BorderLayout());
		setAlpha(1.0f);
		add(createMenuContainer());
		// Preferred and maximum size are both 220 x 450 pixels, so layouts that honour maximum
		// size keep the menu at this width.
		setPreferredSize(new Dimension(220, 450));
		setMaximumSize(new Dimension(220, 450));
	}

	public static JxPanelMenu getInstance() {
		return instance;
	}

	/**
	 * Erzeugt den MenuContainer
	 * 
	 * @return JXTaskPaneContainer
	 */
	private JXTaskPaneContainer createMenuContainer() {
		// Menu pane first, info pane second; the order of add decides the top-to-bottom order in
		// the container.
		JXTaskPaneContainer container = new JXTaskPaneContainer();
		container.add(getMenuTaskPane());
		container.add(getInfoTaskPane());
		return container;
	}

	/**
	 * Erzeugt Menu-Buttons
	 * 
	 * @return Taskpane content
	 */
	private JXTaskPane getMenuTaskPane() {
		JXTaskPane pane = new JXTaskPane();
		pane.setTitle(resource.getString("JxPanelMenu_taskpaneMenuTitle"));
		
		// All five buttons get the same look: 150 x 50, left aligned, no border and no filled
		// background, so only icon and text show.
		JButton button = new JButton(getButtonActions(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE));
		button.setPreferredSize(new Dimension(150, 50));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setContentAreaFilled(false);				// Zeichnet den Button ohne Hintergrund
		button.setBorder(null);
		pane.add(button);
		// Stored under its action name so later lookups with the same constant find this button.
		menuButtons.put(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE, button);

		button = new JButton(getButtonActions(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT));
		button.setPreferredSize(new Dimension(150, 50));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setContentAreaFilled(false);
		button.setBorder(null);
		pane.add(button);
		menuButtons.put(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT, button);

		button = new JButton(getButtonActions(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT));
		button.setPreferredSize(new Dimension(150, 50));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setContentAreaFilled(false);
		button.setBorder(null);
		pane.add(button);
		menuButtons.put(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT, button);
		
		button = new JButton(getButtonActions(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT));
		button.setPreferredSize(new Dimension(150, 50));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setContentAreaFilled(false);
		button.setBorder(null);
		pane.add(button);
		menuButtons.put(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT, button);

		button = new JButton(getButtonActions(JxPanelMenuActions.ACTION_NAME_REPORTS));
		button.setPreferredSize(new Dimension(150, 50));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setContentAreaFilled(false);
		button.setBorder(null);
		pane.add(button);	
		menuButtons.put(JxPanelMenuActions.ACTION_NAME_REPORTS, button);


		/**
		 * Anpassen Menubuttons, wenn keine Session vorhanden
		 */
		if(UserAdministration.getInstance().getSession() == null){
			// Without a session only Reports stays visible; when a session already exists at build
			// time, all five stay visible until propertyChange receives a session event.
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE).setVisible(false);
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT).setVisible(false);
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT).setVisible(false);
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT).setVisible(false);
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPORTS).setVisible(true);
		}
		
		return pane;
	}

	/**
	 * Parametrise Action für Buttons
	 * 
	 * @param actionName
	 * @return Action
	 */
	private Action getButtonActions(String actionName) {
		// Fetches the shared Action for the name and overwrites its NAME, SHORT_DESCRIPTION,
		// LONG_DESCRIPTION and SMALL_ICON from the current bundle and the 48x48 icon folder. An
		// unknown name matches no branch and returns null. Because the same Action objects are
		// changed on each call, calling it again after a locale switch relabels them in place.
		Action action = null;

		if (actionName.equals(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE)) {
			action = actions.get(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE);
			action.putValue(Action.NAME, resource
			                .getString("JxPanelMenu_acceptance"));
			action
			.putValue(
					Action.SHORT_DESCRIPTION,
					resource
					        .getString("JxPanelMenu_acceptance_tooltip"));
			action.putValue(
					Action.LONG_DESCRIPTION,
					resource
					        .getString("JxPanelMenu_acceptance_description"));
			url_img = loader.getResource(Path.ICON_48x48.concat("icon_acceptance_48x48.png"));
			action.putValue(Action.SMALL_ICON, new ImageIcon(url_img));
		} else if (actionName
		           .equals(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT)) {
			action = actions.get(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT);
			action.putValue(Action.NAME, resource
			                .getString("JxPanelMenu_multiComponent"));
			action
			.putValue(
					Action.SHORT_DESCRIPTION,
					resource
					        .getString("JxPanelMenu_multiComponent_tooltip"));
			action.putValue(
					Action.LONG_DESCRIPTION,
					resource
					        .getString("JxPanelMenu_multiComponent_description"));
			// Same icon file as Acceptance, so both buttons show the same picture.
			url_img = loader.getResource(Path.ICON_48x48.concat("icon_acceptance_48x48.png"));
			action.putValue(Action.SMALL_ICON, new ImageIcon(url_img));
		} else if (actionName
		           .equals(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT)) {
			action = actions.get(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT);
			action.putValue(Action.NAME, resource
			                .getString("JxPanelMenu_singleComponent"));
			action
			.putValue(
					Action.SHORT_DESCRIPTION,
					resource
					        .getString("JxPanelMenu_singleComponent_tooltip"));
			action.putValue(
					Action.LONG_DESCRIPTION,
					resource
					        .getString("JxPanelMenu_singleComponent_description"));
			url_img = loader.getResource(Path.ICON_48x48.concat("icon_run_48x48.png"));
			action.putValue(Action.SMALL_ICON, new ImageIcon(url_img));
		} else if (actionName
		           .equals(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT)) {
			action = actions.get(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT);
			action.putValue(Action.NAME, resource
			                .getString("JxPanelMenu_replaceComponent"));
			action
			.putValue(
					Action.SHORT_DESCRIPTION,
					resource
					        .getString("JxPanelMenu_replaceComponent_tooltip"));
			action.putValue(
					Action.LONG_DESCRIPTION,
					resource
					        .getString("JxPanelMenu_replaceComponent_description"));
			// Same run icon as SingleComponent.
			url_img = loader.getResource(Path.ICON_48x48.concat("icon_run_48x48.png"));
			action.putValue(Action.SMALL_ICON, new ImageIcon(url_img));
		} else if (actionName.equals(JxPanelMenuActions.ACTION_NAME_REPORTS)) {
			action = actions.get(JxPanelMenuActions.ACTION_NAME_REPORTS);
			action.putValue(Action.NAME, resource
			                .getString("JxPanelMenu_reports"));
			action.putValue(Action.SHORT_DESCRIPTION, resource
			                .getString("JxPanelMenu_reports_tooltip"));
			action.putValue(Action.LONG_DESCRIPTION, resource
			                .getString("JxPanelMenu_reports_description"));
			url_img = loader.getResource(Path.ICON_48x48.concat("icon_result_48x48.png"));
			action.putValue(Action.SMALL_ICON, new ImageIcon(url_img));
		}
		return action;
	}

	/**
	 * Erzeugt Info Taskpane mit Scaninterface, Software-Release, Scanner SerialNumber und Interface, Session
	 * 
	 * @return Taskpane content
	 */
	private JXTaskPane getInfoTaskPane() {

		// Header labels get the section font and a grey-to-white background painter; value labels
		// keep the default font. The first pair goes to index 0 and 1, and index -1 appends, so
		// the order is interface, release, scanner number and protocol, then session.
		JXTaskPane pane = new JXTaskPane();
		pane.setTitle(resource.getString("JxPanelMenu_taskpaneInfoTitle"));
	
		/**
		 * Scaninterface label
		 */
		labelScanInterface = new JXLabel();
		labelScanInterface.setFont(Skin.getFontSection());
		labelScanInterface.setHorizontalAlignment(SwingConstants.LEFT);
		labelScanInterface.setBackgroundPainter(new PainterModell().getPainter(200, 100, Skin.getGrey(), Skin.getWhite()));
		pane.add(labelScanInterface, 0);
		/**
		 * Scaninterface value
		 */
		labelScanInterfaceValue = new JXLabel();
		labelScanInterfaceValue.setHorizontalAlignment(SwingConstants.LEFT);
		pane.add(labelScanInterfaceValue, 1);
		
		/**
		 * Release label
		 */
		labelRelease = new JXLabel();
		labelRelease.setFont(Skin.getFontSection());
		labelRelease.setHorizontalAlignment(SwingConstants.LEFT);
		labelRelease.setBackgroundPainter(new PainterModell().getPainter(200, 100, Skin.getGrey(), Skin.getWhite()));
		pane.add(labelRelease, -1);
		/**
		 * Release value
		 */
		labelReleaseValue = new JXLabel();
		labelReleaseValue.setHorizontalAlignment(SwingConstants.LEFT);
		pane.add(labelReleaseValue, -1);
		
		/**
		 * Scanner label
		 */
		labelScanner = new JXLabel();
		labelScanner.setFont(Skin.getFontSection());
		labelScanner.setHorizontalAlignment(SwingConstants.LEFT);
		labelScanner.setBackgroundPainter(new PainterModell().getPainter(200, 100, Skin.getGrey(), Skin.getWhite()));
		pane.add(labelScanner, -1);
		/**
		 * Scanner SerialNumber value
		 */
		labelScannerRmValue = new JXLabel();
		labelScannerRmValue.setHorizontalAlignment(SwingConstants.LEFT);
		pane.add(labelScannerRmValue, -1);
		/**
		 * Scanner Protokoll value
		 */
		labelScannerProtocolValue = new JXLabel();
		labelScannerProtocolValue.setHorizontalAlignment(SwingConstants.LEFT);
		pane.add(labelScannerProtocolValue, -1);
		
		/**
		 * Session label
		 */
		labelSession = new JXLabel();
		labelSession.setFont(Skin.getFontSection());
		labelSession.setHorizontalAlignment(SwingConstants.LEFT);
		labelSession.setBackgroundPainter(new PainterModell().getPainter(200, 100, Skin.getGrey(), Skin.getWhite()));
		pane.add(labelSession, -1);
		/**
		 * Session value
		 */
		labelSessionValue = new JXLabel();
		labelSessionValue.setHorizontalAlignment(SwingConstants.LEFT);
		pane.add(labelSessionValue, -1);
		
		// Fills the labels right away; this needs every label field assigned above, since
		// setInfoTask writes into all of them.
		setInfoTask();
		return pane;
	}

	/**
	 * RPC-Call Interface
	 * @return Type des Scaninterfaces
	 */
	private String getInterface()
	{
		// Maps the protocol reported by the interface to a display name: a reply with "usb3" gives
		// "USB 3.0" and "usb" gives "USB 2.0". A non-zero status, a null reply or any other
		// protocol leaves the empty string, which setInfoTask reads as no interface connection.
		String scanInterface = "";
		HashMap returnHashMap;
		Vector<Object> arguments = new Vector<Object>();
		if (ScanController.getInstance().interfaceCall("diagnostic", "getInterface", arguments, null,true) == 0)
		{
			// The reply is fetched from the controller after interfaceCall returns 0, not returned
			// by interfaceCall itself.
			returnHashMap = ScanController.getInstance().getReturnHashMap();
			Logging.getLogger().debug(returnHashMap);
			if (returnHashMap != null)
			{
				String protocol = (String)returnHashMap.get("protocol");
				int rltp_version = (Integer)returnHashMap.get("rltp_version");
				if( protocol.equals("usb3") )
					scanInterface = "USB 3.0";
				else if( protocol.equals("usb") )
					scanInterface = "USB 2.0";
			}
		}		
		return scanInterface;
	}
	
	/**
	 * @return Release des Scaninterfaces
	 */
	private String getSoftwareRelease()
	{
		// The release string is used only when the status is 0 and the reply contains a "release"
		// key; in every other case the empty string is returned and shown as an empty value.
		String scanSoftwareRelease = "";
		HashMap returnHashMap;
		Vector<Object> arguments = new Vector<Object>();
		int statusCode = ScanController.getInstance().interfaceCall("system", "getVersion", arguments, null, true);
		returnHashMap = ScanController.getInstance().getReturnHashMap();
		Logging.getLogger().debug(returnHashMap);
		if( statusCode == 0 && returnHashMap != null && returnHashMap.containsKey("release") )
			scanSoftwareRelease = (String) returnHashMap.get("release");
		return scanSoftwareRelease;
	}
	
	/**
	 * @return Rm-Nummer des Scanners
	 */
	private String getDeviceId()
	{
		String deviceId = "";
		// The id held in DeviceData is used first; the scanner is queried only when that value is
		// empty.
		deviceId = DeviceData.getInstance().getData(DeviceData.Component.DEVICEID);
		if (deviceId.equals(""))
		{
			
			// Requests the iButton page given by RM_NR; the reply's "data" array is decoded to a
			// string and the RM number is extracted from it. A non-zero status, a missing reply or
			// a missing data array leaves the empty string.
			int pgNumber = IButton.Page.RM_NR.value();
			Vector<Object> args = new Vector<Object>();
			args.add(pgNumber);
			int statusCode = ScanController.getInstance().interfaceCall("diagnostic", "getIButtonData", args, null, false);	
			
			if (statusCode == 0)
			{
				HashMap returnHashMap = ScanController.getInstance().getReturnHashMap();
				if (returnHashMap != null)
				{
					Object arr[] = (Object[]) returnHashMap.get("data");
					if (arr != null)
					{
						String decodeString = ScanController.getInstance().decodeIButtonData(arr);
						deviceId = ScanController.getInstance().getRmNumFromIButtonData(decodeString);
					}
				}
			}
		}
		return deviceId;
	}	

	/**
	 * Aktualisiere den Taskpane Content
	 */
	public void setInfoTask() {
		
		/*Status von Variablen*/
		String sessionId = ScanControllerRpcFunctions.getInstance().getSessionID();
		// Two checks run apart: the scan interface counts as connected when
		// ScanControllerRpcFunctions has a non-null session id, the scanner when getInterface
		// returns a known protocol. So one header can show connected while the other shows an
		// error.
		String host = Preferences.getInstance().getXmlOption(Preferences.Option.ScanInterfaceHost);
		boolean bIsConnectedScan = sessionId != null;
		// getInterface makes an RPC call on every refresh, even when there is no session id.
		String scanInterface = getInterface();
		boolean bIsConnectedInterface = !scanInterface.equals("");
		
		/*Anzeige wird gesetzt wenn Verbindung besteht und nach der Verbindung aktualisiert*/
		
		if( bIsConnectedScan )
		{
			/*Softwarestand ermitteln*/
			String scanSoftwareRelease = getSoftwareRelease();
			// Connected: the value under the headline shows the configured host, and
			// getSoftwareRelease is called only in this branch.
			labelScanInterface.setText(resource.getString("JxPanelMenu_infoLabel_headline"));
			url_img = loader.getResource(Path.ICON_16x16.concat("icon_ok_16x16.png"));
			labelScanInterfaceValue.setText(host);
			labelRelease.setText("Scan 600 Software Release");
			url_img = loader.getResource(Path.ICON_16x16.concat("icon_ok_16x16.png"));
			labelReleaseValue.setText(scanSoftwareRelease);
		}
		else
		{
			// Not connected: both headers get the error icon and both values are cleared; host is
			// set to empty so the release value is blanked as well.
			labelScanInterface.setText(resource.getString("JxPanelMenu_infoLabel_notConnected"));
			url_img = loader.getResource(Path.ICON_16x16.concat("icon_error_16x16.png"));
			labelScanInterface.setIcon(new ImageIcon(url_img));
			labelScanInterfaceValue.setText("");
			host = "";
			labelRelease.setText("Scan 600 Software Release");
			url_img = loader.getResource(Path.ICON_16x16.concat("icon_error_16x16.png"));
			labelRelease.setIcon(new ImageIcon(url_img));
			labelReleaseValue.setText(host);
		}
	
		/*Interface des Scannes ermitteln*/
		if( bIsConnectedInterface )
		{
			/*Rm-Nummer des Scanners ermitteln*/
			String scannerSerialNumber = getDeviceId();
			/*Interface des Scannes ermitteln*/
			String scanProtocol = scanInterface;
			// Scanner number comes from getDeviceId, and the protocol line shows the interface
			// name, for example "USB 3.0".
			labelScanner.setText("Scanner");
			url_img = loader.getResource(Path.ICON_16x16.concat("icon_ok_16x16.png"));
			labelScannerRmValue.setText(scannerSerialNumber);
			labelScannerProtocolValue.setText(scanProtocol);
		} else {
			// When the TestFrameworkOnly option is "1", a missing interface is shown as test mode
			// instead of an error; otherwise the scanner header gets the error icon and a
			// no-connection text. getDeviceId runs in both cases, so an id held in DeviceData can
			// still appear.
			if(Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")){
				/*Rm-Nummer des Scanners ermitteln*/
				String scannerSerialNumber = getDeviceId();
				/*Interface des Scannes ermitteln*/
				String scanProtocol = scanInterface;
				labelScanner.setText("Scanner");
				url_img = loader.getResource(Path.ICON_16x16.concat("icon_ok_16x16.png"));
				labelScannerRmValue.setText(scannerSerialNumber);
				labelScannerProtocolValue.setText("Testmodus");
			} else {
				/*Rm-Nummer des Scanners ermitteln*/
				String scannerSerialNumber = getDeviceId();
				labelScanner.setText("Scanner");
				url_img = loader.getResource(Path.ICON_16x16.concat("icon_error_16x16.png"));
				labelScanner.setIcon(new ImageIcon(url_img));
				labelScannerRmValue.setText(scannerSerialNumber);
				labelScannerProtocolValue.setText("keine Verbindung!");
			
			}
		}
		
		/*SessionId ermitteln*/
		String sessionTxt = UserAdministration.getInstance().getSession();
		// The session header always gets the ok icon; the value is what UserAdministration
		// reports, which is null before any session exists, and the label then shows no text.
		labelSession.setText("Session");
		url_img = loader.getResource(Path.ICON_16x16.concat("icon_ok_16x16.png"));
		labelSession.setIcon(new ImageIcon(url_img));
		labelSessionValue.setText(sessionTxt);
	}

	/**
	 * @return the MenuButtons
	 */
	public HashMap<String, JButton> getMenuButtons() {
		// Returns the map the panel itself uses, so callers see the same buttons whose visibility
		// this class switches.
		return menuButtons;
	}

	/**
	 * Change UI detail elements for component JXTaskPane and JXTaskPaneContainer
	 */
	private static void changeUIdefaults() {
		// Writes look-and-feel keys into UIManager: no gradient and a grey background for the
		// container, a bold Verdana 16 title font, and a white-to-light-blue title gradient for
		// each task pane. UI delegates read these values when a component installs its UI.
		UIManager.put("TaskPaneContainer.useGradient", Boolean.FALSE);
		UIManager.put("TaskPaneContainer.background", Skin.getGrey());

		UIManager.put("TaskPane.font", new FontUIResource(new Font("Verdana",
				Font.BOLD, 16)));
		UIManager.put("TaskPane.titleBackgroundGradientStart", Skin.getWhite());
		UIManager.put("TaskPane.titleBackgroundGradientEnd", Skin
				.getLightBlue());
	}

	/**
	 * main
	 * @param args
	 */
	public static void main(String[] args) {
		// Standalone start: initialises the RPC layer, fetches a session id, logs in as Service
		// and switches to English before the frame is built on the Swing event thread.
		ScanControllerRpcFunctions.getInstance().init();
		ScanControllerRpcFunctions.getInstance().getSessionID();
		ScanController.getInstance().getPath();
		UserAdministration.getInstance().login("Service", "<password>");
		Language.getInstance().setLocale(Language.Languages.ENGLISH);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				changeUIdefaults();
				JFrame frame = new JFrame("TaskPane Example 1");
				frame.add(JxPanelMenu.getInstance());
				// Refreshes the info labels again once the panel is in the frame, after the login
				// done above.
				JxPanelMenu.getInstance().setInfoTask();

				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setLocationRelativeTo(null);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Two separate checks, one per event source: a "locale" event from Language reloads the bundle
	 * and relabels the buttons, and a "session" event from UserAdministration sets button
	 * visibility per role.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		/**
		 * Justiere die Buttontexte bei einem Sprachwechsel
		 */
		if (pce.getSource().equals(Language.getInstance()) 
				&& pce.getPropertyName().equals("locale")) {
			// The bundle is reloaded first because getButtonActions reads every text from
			// resource; setAction then copies the updated name, tooltip and icon of the Action
			// into the button.
			resource = Language.getInstance().getBundle();
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE)
					.setAction(getButtonActions(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE));
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT)
					.setAction(getButtonActions(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT));
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT)
					.setAction(getButtonActions(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT));
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT)
					.setAction(getButtonActions(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT));
			menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPORTS)
					.setAction(getButtonActions(JxPanelMenuActions.ACTION_NAME_REPORTS));
		}
		/**
		 * Aktiviere Prozessseiten, je nach Nutzerrechte
		 */
		if (pce.getSource().equals(UserAdministration.getInstance())
				&& pce.getPropertyName().equals("session")) {
			// Role table: Guest sees MultiComponent and Reports, Factory sees Acceptance and
			// Reports, Service sees all but Acceptance, Admin sees all but ReplaceComponent. Any
			// other session value leaves the current visibility unchanged.
			String session = UserAdministration.getInstance().getSession();
	
			if(session.equals("Guest")){
				/**
				 * Nutzer: Guest
				 */
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE).setVisible(false);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT).setVisible(true);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT).setVisible(false);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT).setVisible(false);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPORTS).setVisible(true);				
			} else if(session.equals("Factory")){
				/**
				 * Nutzer: Factory
				 */
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE).setVisible(true);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT).setVisible(false);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT).setVisible(false);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT).setVisible(false);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPORTS).setVisible(true);						
			} else if(session.equals("Service")){
				/**
				 * Nutzer: Service
				 */
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE).setVisible(false);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT).setVisible(true);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT).setVisible(true);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT).setVisible(true);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPORTS).setVisible(true);		
			} else if(session.equals("Admin")){
				/**
				 * Nutzer: Admin
				 */
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE).setVisible(true);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT).setVisible(true);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT).setVisible(true);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT).setVisible(false);
				menuButtons.get(JxPanelMenuActions.ACTION_NAME_REPORTS).setVisible(true);				
			}
		}		
	}
}
