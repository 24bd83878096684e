/*
 * Shows a Swing dialog of preference tabs, picked by a TABS value, and on OK writes the fields of
 * the general, user and mail panels into the Preferences singleton, switching the Language locale
 * first when English or German is chosen. The constructor registers the dialog with
 * UserAdministration, fetches the bundle and tab titles, creates all five panels and only then
 * builds the window, since initComponents reads each of them. After that, a "session" property
 * event for Guest, Factory, Service or Admin removes the skin and testsuite panels from the tab
 * pane.
 */
package view;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

import model.Language;
import model.Logging;
import model.Path;
import model.Preferences;
import model.UserAdministration;
import model.database.DataEncrypten;

/**
 * Dialog for setting user specific preferences.
 */
public class DialogPreferences extends JDialog implements PropertyChangeListener
{

	private static final long serialVersionUID = 1L;
	/**
	 * Tab titles, set in the constructor: the general and user titles come from the language
	 * bundle, while the mail title is the fixed text "Email".
	 */
	private String PANEL_GENERAL = "";
	private String PANEL_USER = "";
	private String PANEL_MAIL = "";
	
	/**
	 * All five panels are created in the constructor whatever the tab selection. The OK handler
	 * can therefore read the general, user and mail panels even when their tabs are not shown. In
	 * this class the skin and testsuite panels appear only in the removals done by propertyChange.
	 */
	private PanelPreferencesGeneral panelGeneral = null;
	private PanelPreferencesTestsuite panelTestsuite = null;
	private PanelPreferencesMail panelMail = null;
	private PanelPreferencesUser panelUser = null; 
	private PanelPreferencesSkin panelSkin = null; 

	/**
	 * Used to look up the window icon as a classpath resource.
	 */
	private ClassLoader loader = this.getClass().getClassLoader();
	private ResourceBundle resource;
	
	/**
	 * GENERAL, USER or MAIL makes initComponents add that tab alone; ALL adds all three in the
	 * order general, user, mail.
	 */
	public enum TABS { GENERAL, USER, MAIL, ALL}
	/**
	 * Set once by the constructor and never changed. It must not be null, because initComponents
	 * and the OK handler call equals on it.
	 */
	private TABS tabs = null;

	private javax.swing.JButton buttonCancel;
	private javax.swing.JButton buttonOk;
	private javax.swing.JPanel panelButtons;
	private javax.swing.JTabbedPane tabbedPanePreferences;

	/**
	 * Registers this dialog as a property change listener on the UserAdministration singleton, so
	 * session changes reach propertyChange for as long as the registration stays.
	 */
	public DialogPreferences(java.awt.Frame parent, boolean modal, TABS dialogTabs)
	{
		super(parent, modal);
		
		tabs = dialogTabs;
		
    //register for session changes
    UserAdministration.getInstance().addPropertyChangeListener(this);
    
		this.resource = Language.getInstance().getBundle();  // set default language resource
		
		PANEL_GENERAL = this.resource.getString("PanelPreferencesGeneral_tabName");
		PANEL_USER = this.resource.getString("PanelPreferencesUser_tabName");
		PANEL_MAIL = "Email";
		
		panelGeneral = new PanelPreferencesGeneral();		
		panelTestsuite = new PanelPreferencesTestsuite();
		panelSkin = new PanelPreferencesSkin();
		panelUser = new PanelPreferencesUser();
		panelMail = new PanelPreferencesMail();		
    // Must come last: it reads the bundle, the tab titles, the tab selection and every panel set
    // above.
    initComponents();
	}
	
	/**
	 * Builds the window: title, icon, a right-aligned row with OK and Cancel, and a tab pane
	 * filled according to tabs. It then lays the 325x325 tab pane above the 50-high button row and
	 * packs the dialog to those sizes.
	 */
	private void initComponents() 
	{                          

		panelButtons = new javax.swing.JPanel();
		buttonOk = new javax.swing.JButton();
		buttonCancel = new javax.swing.JButton();
		tabbedPanePreferences = new javax.swing.JTabbedPane();

		// Closing from the window frame disposes the dialog without writing anything, the same as
		// Cancel.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(this.resource.getString("DialogPreferences_headline"));
		// The icon path is the Path.ICON_16x16 prefix with the file name appended.
		URL iconURL = this.loader.getResource(Path.ICON_16x16.concat("icon_preferences_16x16.png"));
		setIconImage(Toolkit.getDefaultToolkit().createImage(iconURL));

		panelButtons.setMaximumSize(new java.awt.Dimension(280, 50));
		panelButtons.setMinimumSize(new java.awt.Dimension(280, 50));
		panelButtons.setPreferredSize(new java.awt.Dimension(280, 50));
		panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 12));

		buttonOk.setMnemonic('O');
		buttonOk.setText(this.resource.getString("DialogPreferences_buttonOk"));
		buttonOk.setMargin(new java.awt.Insets(2, 2, 2, 2));
		buttonOk.setMaximumSize(new java.awt.Dimension(80, 25));
		buttonOk.setMinimumSize(new java.awt.Dimension(80, 25));
		buttonOk.setPreferredSize(new java.awt.Dimension(80, 25));
		buttonOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				buttonOkActionPerformed(evt);
			}
		});
		panelButtons.add(buttonOk);

		buttonCancel.setMnemonic('A');
		buttonCancel.setText(this.resource.getString("DialogPreferences_buttonCancel"));
		buttonCancel.setMargin(new java.awt.Insets(2, 2, 2, 2));
		buttonCancel.setMaximumSize(new java.awt.Dimension(80, 25));
		buttonCancel.setMinimumSize(new java.awt.Dimension(80, 25));
		buttonCancel.setPreferredSize(new java.awt.Dimension(80, 25));
		buttonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				buttonCancelActionPerformed(evt);
			}
		});
		panelButtons.add(buttonCancel);

		tabbedPanePreferences.setMaximumSize(new java.awt.Dimension(325, 325));
		tabbedPanePreferences.setPreferredSize(new java.awt.Dimension(325, 325));
		
		//create tabs dependent on selection
		
		if(this.tabs.equals(TABS.ALL) || this.tabs.equals(TABS.GENERAL))
			tabbedPanePreferences.add(panelGeneral, PANEL_GENERAL);
		
		// Each check stands alone, so ALL passes all three and adds every tab, while a single
		// value adds only its own tab.
		if(this.tabs.equals(TABS.ALL) || this.tabs.equals(TABS.USER))
			tabbedPanePreferences.add(panelUser, PANEL_USER);
		
		if(this.tabs.equals(TABS.ALL) || this.tabs.equals(TABS.MAIL))
			tabbedPanePreferences.add(panelMail, PANEL_MAIL);

		// Horizontally the tab pane keeps its 325 preferred width, with a stretchable gap to its
		// right, and the button row spans the full width, trailing-aligned. Vertically the tab
		// pane sits above the 50-high button row, separated by a related gap.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(tabbedPanePreferences, javax.swing.GroupLayout.PREFERRED_SIZE, 325, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
			.addComponent(panelButtons, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE)
			);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(tabbedPanePreferences, javax.swing.GroupLayout.PREFERRED_SIZE, 325, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
			);

		pack();
	}

	/**
	 * Writes the settings in a fixed order: language, scan interface, domain user, then mail. An
	 * IOException from any write skips every write after it; it is logged, and the dialog still
	 * closes.
	 */
	private void buttonOkActionPerformed(java.awt.event.ActionEvent evt)
	{                                         
		
		Logging.getLogger().info(panelGeneral.getLanguageOption().getSelectedItem().toString());
		
		String language = panelGeneral.getLanguageOption().getSelectedItem().toString();
		try
		{
			// Only the English and German entries change the locale and the stored language. Any
			// other selected text leaves both as they were.
			if(language.equals(Language.Languages.ENGLISH.string()))
			{
				//first switch language to the new one
				Language.getInstance().setLocale(Language.Languages.ENGLISH);				
				Preferences.getInstance().setXmlOption(Preferences.Option.Language, language);
			}
			else if(language.equals(Language.Languages.GERMAN.string()))
			{
				//first switch language to the new one
				Language.getInstance().setLocale(Language.Languages.GERMAN);				
				Preferences.getInstance().setXmlOption(Preferences.Option.Language, language);
			}
						
			// Host, port, user and password of the scan interface are stored as the raw field
			// text. The port stays a string and is not parsed or checked.
			String text = panelGeneral.getTextFieldUrl().getText();
			Preferences.getInstance().setXmlOption(Preferences.Option.ScanInterfaceHost, text);
			
			String port = panelGeneral.getTextFieldPort().getText();
			Preferences.getInstance().setXmlOption(Preferences.Option.ScanInterfacePort, port);
			
			String scanUser = panelGeneral.getTextFieldUser().getText();
			Preferences.getInstance().setXmlOption(Preferences.Option.ScanInterfaceUser, scanUser);
			String scanPassword = new String(panelGeneral.getPasswordFieldPwd().getPassword());
			Preferences.getInstance().setXmlOption(Preferences.Option.ScanInterfacePassword, scanPassword);
			
			// The user and mail panels are read even when their tabs are hidden, so whatever those
			// panels hold is stored.
			String domainUser = panelUser.getTextFieldUser().getText();
			Preferences.getInstance().setXmlOption(Preferences.Option.DomainUserName, domainUser);
			
			String domainPassword = new String(panelUser.getTextFieldPwd().getPassword());
			// Only the domain password is encoded before storing. If encodePassword throws, the
			// trace is printed and the initial empty value is saved in its place.
			DataEncrypten encrypten = new DataEncrypten();
			String encodedPassword = "";
			try 
			{
				encodedPassword = encrypten.encodePassword(domainPassword);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Preferences.getInstance().setXmlOption(Preferences.Option.DomainPassword, encodedPassword);
			
			// The SMTP host and the from, to and cc addresses are each copied into a new String
			// and stored without validation.
			String smtp = new String(panelMail.getTextFieldSmtp().getText());
			Preferences.getInstance().setXmlOption(Preferences.Option.MailSmtp, smtp);

			String fromAddr = new String(panelMail.getTextFieldFromAddr().getText());
			Preferences.getInstance().setXmlOption(Preferences.Option.MailFromAddr, fromAddr);

			String toAddr = new String(panelMail.getTextFieldToAddr().getText());
			Preferences.getInstance().setXmlOption(Preferences.Option.MailToAddr, toAddr);

			String ccAddr = new String(panelMail.getTextFieldCcAddr().getText());
			Preferences.getInstance().setXmlOption(Preferences.Option.MailCcAddr, ccAddr);
		}
		catch(IOException ioe)
		{
			Logging.getLogger().error(ioe.getMessage(), ioe);
		}

		
		// The dialog is disposed before the notice, so the notice appears after the preferences
		// window is gone. This runs whether or not the writes succeeded.
		this.dispose();
		
		//show note only if general tab opened or if all tabs are opened
		if(this.tabs.equals(TABS.ALL) || this.tabs.equals(TABS.GENERAL))
			JOptionPane.showMessageDialog( null,
		          this.resource.getString("DialogPreferences_dialogText"), this.resource.getString("DialogPreferences_dialogHeadline"), JOptionPane.INFORMATION_MESSAGE );
		
	}
	
	/**
	 * Returns the tab selection given to the constructor.
	 */
	public TABS getTabs()
	{
		return tabs;
	}

	/**
	 * Closes without touching Preferences or the locale.
	 */
	private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt)
	{                                            
		this.dispose();
	}                                           

	/**
	 * @param args
	 *          the command line arguments
	 */
	public static void main(String args[])
	{
		// Standalone launch on the event dispatch thread. The dialog shows every tab, is owned by
		// a new JFrame that is never made visible, and ends the JVM when its window is closed.
		java.awt.EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				final DialogPreferences preferencesDialog = new DialogPreferences(new javax.swing.JFrame(), true, TABS.ALL);
				preferencesDialog.addWindowListener(new java.awt.event.WindowAdapter()
				{
					public void windowClosing(java.awt.event.WindowEvent e)
					{
						System.exit(0);
					}
				});
				preferencesDialog.setVisible(true);
			}
		});
	}

	/**
	 * Reacts to property events from the Language and UserAdministration singletons. Only the
	 * "session" property of UserAdministration leads to any action here.
	 */
	public void propertyChange(PropertyChangeEvent event) 
  {
		
    if (event.getSource().equals(Language.getInstance()) && event.getPropertyName().equals("locale")) 
    {
    }
    
    if (event.getSource().equals(UserAdministration.getInstance()) && event.getPropertyName().equals("session")) 
    {
    	String session = UserAdministration.getInstance().getSession();
    	// Guest, Factory, Service and Admin all take the same action, and any other session name
    	// changes nothing. A ClassCastException during removal is logged, and the remaining tabs
    	// stay as they are.
    	if(session.equals("Guest"))
    	{
    		try
        {
    			tabbedPanePreferences.remove(panelSkin);
    			tabbedPanePreferences.remove(panelTestsuite);
        } 
    		catch (ClassCastException cce)
        {
    			Logging.getLogger().error("###### CLASS CAST EXCEPTION CAUGHT #####");
        }
    	}
    	else if(session.equals("Factory"))
    	{
    		try
        {
    			tabbedPanePreferences.remove(panelSkin);
    			tabbedPanePreferences.remove(panelTestsuite);
        } 
    		catch (ClassCastException cce)
        {
    			Logging.getLogger().error("###### CLASS CAST EXCEPTION CAUGHT #####");
        }
    	}
    	else if(session.equals("Service"))
    	{
    		try
        {
    			tabbedPanePreferences.remove(panelSkin);
    			tabbedPanePreferences.remove(panelTestsuite);
        } 
    		catch (ClassCastException cce)
        {
    			Logging.getLogger().error("###### CLASS CAST EXCEPTION CAUGHT #####");
        }
    	}
    	
    	else if(session.equals("Admin"))
    	{
    		try
        {
    			tabbedPanePreferences.remove(panelSkin);
    			tabbedPanePreferences.remove(panelTestsuite);
        } 
    		catch (ClassCastException cce)
        {
    			Logging.getLogger().error("###### CLASS CAST EXCEPTION CAUGHT #####");
        }
    	}
    		
    }
	}
	
}
