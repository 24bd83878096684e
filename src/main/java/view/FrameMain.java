/*
 * Builds the application's main window and starts the program: a toolbar on top, a vertical split
 * in the middle and a status bar at the bottom. The top of the split holds a side menu beside a
 * card area, and the bottom holds a start/stop button row. main prepares the device connection,
 * logs in, sets the language and the look and feel, then creates the frame on the event dispatch
 * thread. The frame listens to three shared singletons. Menu events switch the visible card and
 * the buttons, test state events enable or disable start and stop, and session events update the
 * status bar and collapse or restore the side menu. The constructor must run initComponents before
 * the hint setup and the initial menu selection, because both use the components it creates.
 */
package view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import model.Language;
import model.Logging;
import model.Path;
import model.UserAdministration;
import model.rpc.device.ScanController;
import model.rpc.device.ScanControllerRpcFunctions;

import testsuite.rc3000.TestsuiteAdministration;

import view.control.ButtonStart;
import view.control.ButtonStop;
import view.control.JxPanelMenu;
import view.control.JxPanelMenuActions;
import view.control.MenuActions;
import view.control.MenuFactory;
import view.control.StatusBarHintManager;
import view.control.Statusbar;

public class FrameMain extends JFrame implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	
	// private class members
	private ResourceBundle resource;
	/**
	 * Builds the menu bar and toolbar from one set of actions, and later supplies their items and
	 * buttons so hints can be attached to them.
	 */
	private MenuFactory mf;
	private JxPanelMenu menu;
	/**
	 * Placed in the layout as panelStatusbar; its field 0 shows both menu hints and the logged-in
	 * text.
	 */
	private Statusbar statusBar;
	private StatusBarHintManager sbHintManager;
	/**
	 * Starts disabled; only a non-null session or the test states NOT_RUN, STOPPED or READY enable
	 * it.
	 */
	private ButtonStart btnStart;
	/**
	 * Enabled only by test state RUN, and every menu branch that selects the test suite card ends
	 * by hiding it.
	 */
	private ButtonStop btnStop;
	/**
	 * Read once at construction and used both for the divider position and as the frame's minimum
	 * size.
	 */
	private Dimension screenSize;
	
	/**
	 * Used to look up the window icon as a classpath resource.
	 */
	private ClassLoader loader = getClass().getClassLoader();
	
	/**
	 * Pixel offset of the main split's divider from the top, set as height − (200 + (int)((height
	 * − 768) × 0.234375)); at 768 this gives 568, at 1024 it gives 1024 − 260 = 764, and at 1080
	 * it gives 1080 − 273 = 807.
	 */
	private int deviderLocation;
	
	// panel types
	public static String PANEL_TESTSUITE = "PanelTestsuite";
	/**
	 * Card names: each one is the key used to add a panel to the CardLayout and to show it again
	 * through setMainPanel.
	 */
	public static String PANEL_REPORTS = "PanelReports";
	public static String PANEL_INFO = "PanelInfo";

	/**
	 * FrameMain standard constructor. Initialize all class members.
	 */
	public FrameMain() {
		// add observer
		JxPanelMenuActions.getInstance().addPropertyChangeListener(this);
		// The frame listens from here on, before any component exists, so propertyChange relies on
		// no event arriving until initComponents has run; test state events are matched by the
		// source's string form rather than by identity.
		TestsuiteAdministration.getInstance().addPropertyChangeListener(this);
		// Session events drive the start button, the status text and the side menu width.
		UserAdministration.getInstance().addPropertyChangeListener(this);
		
		// Read once; every text in the frame comes from this bundle, which is why main sets the
		// locale before the frame is built.
		resource = Language.getInstance().getBundle();

		// initialize menu factories
		mf = new MenuFactory(new MenuActions().getActions());
		
		// Both labels are filled from the bundle; initComponents places this same object as
		// panelStatusbar.
		statusBar = new Statusbar(new JLabel(resource.getString("FrameMain_toolbarTitle")),
										new JLabel(resource.getString("FrameMain_company")));

		// initialize side menu panel
		menu = JxPanelMenu.getInstance();
		
		// initialize start/stop field
		btnStart = new ButtonStart();
		// Added to the button row and disabled later in initComponents.
		btnStop 	= new ButtonStop();
		

		// get current screen size of the system
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		// initialize and scale divider location dependent on the current resolution
		deviderLocation = screenSize.height - (200 + (int)((screenSize.height - 768) * 0.234375F));
		
		// init all visible components
		initComponents();
		
		// add hint manager for menu elements to the statusbar
		addMenuActionsToStatusBar();
		
		// init current menu state in JxPanelMenuActions
		JxPanelMenuActions.getInstance().setCurrentMenu(JxPanelMenuActions.ACTION_NAME_REPORTS);
		
		// Checked after the initial menu selection, so with no device connection the info card
		// replaces whichever card that selection showed.
		if(ScanControllerRpcFunctions.getInstance().state.equals(ScanControllerRpcFunctions.State.NO_CONNECT)) {
			setMainPanel(PANEL_INFO);
		}
		
	}	
	
	/**
	 * Initialize all visible components.
	 */
	private void initComponents() {
		// All components are created before any layout refers to them; panelStatusbar is the
		// constructor's status bar, and the toolbar and menu bar come from the menu factory.
		panelToolbar = new JPanel();
		toolbar = mf.getToolBar();
		splitPaneMain = new JSplitPane();
		panelTreeMain = new JPanel();
		splitPaneTreeMain = new JSplitPane();
		panelTreeAndInfo = new JPanel();
		panelScrollPaneMain = new JPanel();
		panelButton = new JPanel();
		paneButtonSpacer = new JPanel();
		panelButtons = new JPanel();
		panelStatusbar = statusBar;
		menubar = mf.getMenuBar();
	
		// Requests a maximised window in both directions while keeping any other state bits
		// already set.
		setExtendedState(this.getExtendedState() | JFrame.MAXIMIZED_HORIZ | JFrame.MAXIMIZED_VERT);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle(resource.getString("FrameMain_title"));
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		URL iconURL = loader.getResource(
				Path.ICON_16x16.concat("logo16x16.jpg"));    
	    setIconImage(Toolkit.getDefaultToolkit().createImage(iconURL));
		// The minimum size equals the whole screen, so the window cannot be shrunk below
		// full-screen size.
		setMinimumSize(screenSize);

		panelToolbar.setBorder(BorderFactory.createEtchedBorder());
		// A fixed height of 58 leaves room for the 54-pixel toolbar inside the etched border.
		panelToolbar.setMaximumSize(new Dimension(32767, 58));
		panelToolbar.setMinimumSize(new Dimension(1024, 58));
		panelToolbar.setPreferredSize(new Dimension(1024, 58));

		toolbar.setRollover(true);
		toolbar.setMaximumSize(new Dimension(35536, 54));
		toolbar.setMinimumSize(new Dimension(1020, 54));
		toolbar.setPreferredSize(new Dimension(1020, 54));

		GroupLayout panelToolbarLayout = new GroupLayout(panelToolbar);
		panelToolbar.setLayout(panelToolbarLayout);
		panelToolbarLayout.setHorizontalGroup(
			panelToolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(toolbar, GroupLayout.DEFAULT_SIZE, 1020, Short.MAX_VALUE)
		);
		// The toolbar keeps its preferred height of 54, followed by a container gap.
		panelToolbarLayout.setVerticalGroup(
			panelToolbarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(panelToolbarLayout
					.createSequentialGroup()
					.addComponent(toolbar, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
					.addContainerGap()
				)
		);

		// Uses the screen-dependent position from the constructor; a resize weight of 0.5 splits
		// later height changes equally between the top and the bottom.
		splitPaneMain.setDividerLocation(deviderLocation);
		splitPaneMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPaneMain.setResizeWeight(0.5);
		splitPaneMain.setContinuousLayout(true);
		splitPaneMain.setMinimumSize(new Dimension(1004, 648));
		splitPaneMain.setPreferredSize(new Dimension(1004, 648));
		splitPaneMain.setRequestFocusEnabled(false);

		panelTreeMain.setMinimumSize(new Dimension(1002, 573));
		panelTreeMain.setPreferredSize(new Dimension(1002, 573));

		// 250 is the side menu width that propertyChange restores for non-guest sessions; a guest
		// session moves the divider to 0.
		splitPaneTreeMain.setDividerLocation(250);
		splitPaneTreeMain.setMinimumSize(new Dimension(1002, 573));
		splitPaneTreeMain.setOneTouchExpandable(true);
		splitPaneTreeMain.setPreferredSize(new Dimension(1002, 573));

		// Width is capped at 249 so the side menu fits left of the 250 divider; a minimum of 0
		// lets the divider collapse it completely.
		panelTreeAndInfo.setMaximumSize(new Dimension(249, 32767));
		panelTreeAndInfo.setMinimumSize(new Dimension(0,0));
		panelTreeAndInfo.setLayout(new BorderLayout());
		panelTreeAndInfo.add(menu);
		
		splitPaneTreeMain.setLeftComponent(panelTreeAndInfo);

		panelScrollPaneMain.setForeground(new Color(240, 240, 240));
		panelScrollPaneMain.setMinimumSize(new Dimension(746, 559));
		panelScrollPaneMain.setPreferredSize(new Dimension(746, 559));
		// CardLayout shows one panel at a time; the first card added, the test suite panel, stays
		// visible until setMainPanel picks another.
		panelScrollPaneMain.setLayout(new CardLayout());
		
		// The name each card is added under is the name that setMainPanel and propertyChange pass
		// to show it.
		panelScrollPaneMain.add(new PanelTestsuite(), PANEL_TESTSUITE);
		panelScrollPaneMain.add(new PanelReports(), PANEL_REPORTS);
		panelScrollPaneMain.add(new PanelInfo(), PANEL_INFO);
		
		splitPaneTreeMain.setRightComponent(panelScrollPaneMain);

		GroupLayout panelTreeMainLayout = new GroupLayout(panelTreeMain);
		panelTreeMain.setLayout(panelTreeMainLayout);
		panelTreeMainLayout.setHorizontalGroup(
			panelTreeMainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(splitPaneTreeMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		panelTreeMainLayout.setVerticalGroup(
			panelTreeMainLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(splitPaneTreeMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);

		// The top of the vertical split holds the side menu beside the cards.
		splitPaneMain.setTopComponent(panelTreeMain);

		panelButton.setMaximumSize(new Dimension(1002, 70));
		panelButton.setMinimumSize(new Dimension(1002, 70));
		panelButton.setPreferredSize(new Dimension(1002, 70));

		// The 249-pixel spacer matches the side menu width, so the buttons center under the card
		// area rather than under the whole window.
		paneButtonSpacer.setMaximumSize(new Dimension(249, 70));
		paneButtonSpacer.setMinimumSize(new Dimension(249, 70));
		paneButtonSpacer.setPreferredSize(new Dimension(249, 70));

		GroupLayout paneButtonSpacerLayout = new GroupLayout(paneButtonSpacer);
		paneButtonSpacer.setLayout(paneButtonSpacerLayout);
		paneButtonSpacerLayout.setHorizontalGroup(
			paneButtonSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 249, Short.MAX_VALUE)
		);
		paneButtonSpacerLayout.setVerticalGroup(
			paneButtonSpacerLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 70, Short.MAX_VALUE)
		);

		panelButtons.setMaximumSize(new Dimension(32767, 70));
		panelButtons.setMinimumSize(new Dimension(747, 70));
		panelButtons.setPreferredSize(new Dimension(747, 70));
		// Centers the buttons with a 5-pixel horizontal gap and no vertical gap.
		panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

		panelButtons.add(btnStart);
		panelButtons.add(btnStop);
		
		// Start stays disabled until a session or test state event enables it.
		btnStart.setEnabled(false);

		GroupLayout panelButtonLayout = new GroupLayout(panelButton);
		panelButton.setLayout(panelButtonLayout);
		panelButtonLayout.setHorizontalGroup(
			panelButtonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(panelButtonLayout
					.createSequentialGroup()
					.addComponent(paneButtonSpacer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 747, Short.MAX_VALUE)
				)
		);
		panelButtonLayout.setVerticalGroup(
			panelButtonLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(panelButtonLayout
					.createSequentialGroup()
					.addGroup(panelButtonLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
						.addComponent(panelButtons, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
						.addComponent(paneButtonSpacer, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				)
		);

		// On a vertical split the right component is the bottom one, so the button row sits below
		// the menu and cards.
		splitPaneMain.setRightComponent(panelButton);

		panelStatusbar.setMaximumSize(new Dimension(32767, 20));
		panelStatusbar.setMinimumSize(new Dimension(1024, 20));
		panelStatusbar.setPreferredSize(new Dimension(1024, 20));

		menubar.setMaximumSize(new Dimension(32769, 25));
		menubar.setMinimumSize(new Dimension(1024, 25));
		menubar.setPreferredSize(new Dimension(1024, 25));
		// The menu bar is installed on the frame itself rather than placed in the content layout.
		setJMenuBar(menubar);

		// Stacks the toolbar, split pane and status bar; the toolbar and status bar keep their
		// preferred heights while the split pane takes the remaining space.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(panelToolbar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(layout
					.createSequentialGroup()
					.addContainerGap()
					.addComponent(splitPaneMain, GroupLayout.DEFAULT_SIZE, 1004, Short.MAX_VALUE)
					.addContainerGap()
				)
				.addComponent(panelStatusbar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout
					.createSequentialGroup()
					.addComponent(panelToolbar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(splitPaneMain, GroupLayout.DEFAULT_SIZE, 653, Short.MAX_VALUE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(panelStatusbar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
		);
	}

	/**
	 * Main starting point of the programm.
	 * 
	 * @param args
	 */
    public static void main(String args[]) {
    	
    	// Connection setup runs before the frame exists; the constructor later reads
    	// ScanControllerRpcFunctions' state to decide whether to show the info card.
    	ScanControllerRpcFunctions.getInstance().init();
    	ScanControllerRpcFunctions.getInstance().getSessionID();
		ScanController.getInstance().getPath();
    	// auto-login as Factory
		UserAdministration.getInstance().login("Factory","factory");
		
		// set default language
		Language.getInstance().setLocale(Language.Languages.ENGLISH);
    	
        // Must run before any component is created so that the system look and feel applies; on
        // failure the error is logged and the default look and feel remains.
        try {
			UIManager.setLookAndFeel(
				    UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			Logging.getLogger().error(e.getMessage(), e);
		} catch (InstantiationException e) {
			Logging.getLogger().error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Logging.getLogger().error(e.getMessage(), e);
		} catch (UnsupportedLookAndFeelException e) {
			Logging.getLogger().error(e.getMessage(), e);
		}
        
        // Creates and shows the frame on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new FrameMain().setVisible(true);
            }
        });
    }
    
    /**
     * Set displaying panel.
     * @param panelName
     */
    private void setMainPanel(String panelName) {
    	((CardLayout) (panelScrollPaneMain.getLayout())).show(panelScrollPaneMain, panelName);
    }
    
    /**
     * Add description of menu actions to statusbar.
     */
    private void addMenuActionsToStatusBar(){
    	// statusbar hint manager
    	sbHintManager = new StatusBarHintManager(((Statusbar)panelStatusbar).getField(0) );
    	
    	// JMenu JMenuItem's
		Action a = null;
		// A hint is added only for items whose action has a "LongDescription" value, the key
		// behind Action.LONG_DESCRIPTION; items without an action or a description are skipped,
		// and hints are written to status bar field 0.
		for (JMenuItem item : mf.getMenuItems().values()) {
		    a = item.getAction();
		    if(a!=null){
				String localHint = (String)a.getValue("LongDescription");
		        if(localHint!=null)
		            sbHintManager.addComponentHint(item, localHint);
	        }
		}
		
		// ToolBar JButton's
		for (JButton button : mf.getToolBarButtons().values()) {
		    // Applies the same rule to the toolbar buttons.
		    a = button.getAction();
		    if(a!=null){
				String localHint = (String)a.getValue("LongDescription");
		        if(localHint!=null)
		            sbHintManager.addComponentHint(button, localHint);
	        }
		}
		
		// Menu JButton's
		for (JButton button : menu.getMenuButtons().values()) {
		    // Applies the same rule to the side menu buttons from JxPanelMenu.
		    a = button.getAction();
		    if(a!=null){
				String localHint = (String)a.getValue("LongDescription");
		        if(localHint!=null)
		            sbHintManager.addComponentHint(button, localHint);
	        }
		}
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent e) {
    	
		// Menu events switch the card and the button visibility; a menu name matching none of the
		// branches leaves everything unchanged.
		if(e.getSource().equals(JxPanelMenuActions.getInstance()) && e.getPropertyName().equals("menu")){
			String menu = JxPanelMenuActions.getInstance().getCurrentMenu();
			// Acceptance shows the test suite card with start visible and stop hidden and
			// disabled.
			if (menu.equals(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE)) {
				setMainPanel(PANEL_TESTSUITE);
				btnStop.setVisible(false);
				btnStart.setVisible(true);
				btnStop.setEnabled(false);
				btnStop.setVisible(false);
			} else if (menu.equals(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT)) {
				// The component menus make stop visible and then hide it again, so they end in the
				// same state as acceptance: start shown, stop hidden and disabled.
				setMainPanel(PANEL_TESTSUITE);
				btnStop.setVisible(true);
				btnStart.setVisible(true);
				btnStop.setEnabled(false);
				btnStop.setVisible(false);
			} else if (menu.equals(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT)) {
				setMainPanel(PANEL_TESTSUITE);
				btnStop.setVisible(true);
				btnStart.setVisible(true);
				btnStop.setEnabled(false);
				btnStop.setVisible(false);
			} else if (menu.equals(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT)) {
				setMainPanel(PANEL_TESTSUITE);
				btnStop.setVisible(true);
				btnStart.setVisible(true);
				btnStop.setEnabled(false);
				btnStop.setVisible(false);
			} else if (menu.equals(JxPanelMenuActions.ACTION_NAME_REPORTS)) {
				// Reports hides both buttons and leaves their enabled states as they were.
				setMainPanel(PANEL_REPORTS);	
				btnStop.setVisible(false);
				btnStart.setVisible(false);
			}
		} else if (e.getSource().toString().contains("TestsuiteAdministration")
				&& e.getPropertyName().equals("testState")) {
			// The state is read from the singleton rather than from the event's new value.
			TestsuiteAdministration.TestState testState = TestsuiteAdministration.getInstance().getTestState();
			switch (testState) {
				// RUN enables stop but also hides it and disables start; each other listed state
				// enables start and disables stop.
				case RUN:
					btnStop.setEnabled(true);
					btnStart.setEnabled(false);
					btnStop.setVisible(false);
					break;
				case NOT_RUN:
					btnStop.setEnabled(false);
					btnStart.setEnabled(true);
					break;
				case STOPPED:
					btnStop.setEnabled(false);
					btnStart.setEnabled(true);
					break;
				case READY:
					btnStop.setEnabled(false);
					btnStart.setEnabled(true);
					break;					
				// Any state not listed leaves both buttons as they are.
				default:
					break;
			}
		}
		else if (e.getSource().equals(UserAdministration.getInstance()) 
				&& e.getPropertyName().equals("session")) {
			
			// A null session disables start and any non-null session enables it; only the four
			// known role names change the status text and the side menu width.
			String session = UserAdministration.getInstance().getSession();
			
			if (session==null) {
				btnStart.setEnabled(false);
			} else {
				btnStart.setEnabled(true);
				if (session.equals("Guest")) {
					((Statusbar)panelStatusbar).getField(0).setText(
							resource.getString("FrameMain_statusBarText_loggedInAs")
							+"Guest");
					// A divider at 0 collapses the side menu, so a guest sees only the card area.
					splitPaneTreeMain.setDividerLocation(0);
				} else if (session.equals("Factory")) {
					((Statusbar)panelStatusbar).getField(0).setText(
							resource.getString("FrameMain_statusBarText_loggedInAs")
							+"Factory");
					// Non-guest roles restore the 250-pixel side menu.
					splitPaneTreeMain.setDividerLocation(250);
				} else if (session.equals("Service")) {
					((Statusbar)panelStatusbar).getField(0).setText(
							resource.getString("FrameMain_statusBarText_loggedInAs")
							+"Service");
					splitPaneTreeMain.setDividerLocation(250);
				} else if (session.equals("Admin")) {
					((Statusbar)panelStatusbar).getField(0).setText(
							resource.getString("FrameMain_statusBarText_loggedInAs")
							+"Admin");
					splitPaneTreeMain.setDividerLocation(250);
				}
			}
		}
	}

    // Variables declaration        
    private JMenuBar menubar;
    private JPanel paneButtonSpacer;
    private JPanel panelButton;
    private JPanel panelButtons;
    /**
     * Holds the three cards; setMainPanel casts its layout to CardLayout.
     */
    private JPanel panelScrollPaneMain;
    /**
     * Refers to the Statusbar object, which is why the casts to Statusbar in this class hold.
     */
    private JPanel panelStatusbar;
    private JPanel panelToolbar;
    private JPanel panelTreeAndInfo;
    private JPanel panelTreeMain;
    private JSplitPane splitPaneMain;
    /**
     * The divider between side menu and cards; propertyChange moves it on each session change.
     */
    private JSplitPane splitPaneTreeMain;
    private JToolBar toolbar;   
    // End of variables declaration   
}
