/*
 * Builds the help dialog's menu bar and toolbar from the classpath file servicebook_menu.xml,
 * whose root holds "menu" elements with "submenu" children. Each submenu's name selects an action
 * from the map passed to the constructor. configAction then writes a label, mnemonic, accelerator,
 * icon and descriptions onto that action, so an entry's menu item and toolbar button share one
 * Action and its state. Display strings come from the language bundle under keys prefixed
 * "ServicebookMenuFactory_". Both getMenuBar and getToolBar iterate the menuList parsed by the
 * constructor.
 */
package view.servicebook;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import model.Language;
import model.Logging;
import model.Path;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Menueerzeugung für Servicebook
 * 
 * Diese Klasse beinhaltet das Schema des Menues.
 * Sie wird vom DialogServiceBook aufgerufen.
 */ 
public class ServicebookMenuFactory
{
  private ResourceBundle 				resource;
  private JMenuBar 						JmenuBar 		= null;
  private JToolBar 						toolBar 		= null;
  /**
   * Bundle-key prefixes. A menu's mnemonic key is CLASS_NAME + MNEMONIC_NAME + its "mnemonic"
   * attribute, and a submenu's is CLASS_NAME + MNEMINIC_NAME + its "mneminic" child text.
   */
  private static final String 			CLASS_NAME	 	= "ServicebookMenuFactory_";
  private static final String 			MNEMONIC_NAME	= "MNEMO_";
  private static final String 			MNEMINIC_NAME	= "MNEMI_";
  private static final String 			FILENAME      	= "servicebook_menu.xml";
  
  /**
   * Keyed by submenu name, so a later entry with the same name replaces the earlier one.
   */
  private HashMap <String,JMenuItem>	menuItems		= new HashMap<String, JMenuItem>();
  private HashMap<String,JButton>		toolBarButtons	= new HashMap<String, JButton>();
  
  private Document 						file 			= null;
  private Element 						menubar 		= null;
  private List<?> 						menuList 		= null;
  private HashMap<String, Action> 		actions 		= null;

  /**
   * Konstruktor der aktuellen Klasse
   * Resourcen und xml-Datei einbinden
   * 
   * @param actions Aktionen, die mit den Menueeintragungen verbunden werden
   */
  public 
  ServicebookMenuFactory(HashMap<String, 
  										   Action> 
  						  actions) 
  {
	resource = Language.getInstance().getBundle();
    this.actions = actions;
    try  
    {
      // Auslesen der XML-Datei 
      URL path = this.getClass().getClassLoader().getResource(Path.SERVICEBOOK.concat(FILENAME));
      file = new SAXBuilder().build(path);
      menubar = file.getRootElement();
      menuList = menubar.getChildren("menu");
    }
    catch (JDOMException e) 
    {
      // After a parse or read error, menuList stays null.
      Logging.getLogger().error("Error while reading XML-File", e);
    }
    catch (IOException e) 
    {
      Logging.getLogger().error("Wrong XML-File", e);
    }
  }
  
  /**
   * Erstellt ein Menue
   * 
   * @return JMenuBar - Menuebar fuer Hauptfenster
   */
  public JMenuBar 
  getMenuBar() 
  {
    if (JmenuBar == null) 
    {
      JmenuBar = new JMenuBar();
    }
    try 
    {
      for (Object menu : menuList) 
      {
    	  // Only menus whose "visible" attribute is exactly "true" are added.
    	  if (((Element)menu).getAttributeValue("visible").equals("true")) 
    	  {
    		  JMenu jmenu = createMenu(menu);
    		  if (jmenu != null) 
    			  JmenuBar.add(jmenu);
    	  }
      }
    }
    catch (MissingResourceException e) 
    {
      Logging.getLogger().error (e.getMessage(), e);
    }
    return JmenuBar;
  }

  /**
   * Erstellt ein characteristisches Top-Menue (File, Help, ...)
   * 
   * @param menuO ein einzelnes Top-Menue
   * @return JMenu - Ergebnis
   */
  protected JMenu 
  createMenu(Object menuO) 
  {
    JMenu menu = null;
    try  
    {
      // A menu named "File" is titled from key "ServicebookMenuFactory_File". If that key is
      // missing, the outer catch logs it and null is returned, which getMenuBar skips.
      menu = new JMenu(resource.getString(CLASS_NAME.concat(((Element) menuO).getAttributeValue("name"))));
      String mnemo = null;
      try  
      {
        // A missing mnemonic key is allowed and just leaves the menu without one.
        mnemo = resource.getString(CLASS_NAME.concat(MNEMONIC_NAME).concat(((Element) menuO).getAttributeValue("mnemonic")));
      }
      catch (MissingResourceException e) 
      {
    	//Mnemonic Key nicht gesetzt
      }
      if (mnemo != null)
        menu.setMnemonic(mnemo.codePointAt(0));
      
      List<?> submenuList = ((Element) menuO).getChildren("submenu");

      for (Object submenu : submenuList) 
      {
    	// A submenu named "-" stands for a separator line.
    	if(((Element)submenu).getAttributeValue("name").equals("-")) 
    	{
    		menu.addSeparator();
    	}
    	else 
    	{
    		menu.add(createSubmenuItem(submenu));
    	}
      }
    }
    catch (MissingResourceException e) 
    {
      Logging.getLogger().error (e.getMessage(), e);
    }
    return menu;
  }
  
  /**
   * Erzeugt ein Unterpunkt (neu, exportieren, ...)
   * 
   * @param submenuO ein einzelnes Untermenue (Defaultsubmenu)
   * @return JMenuItem - Menuitem zum anhaengen
   */
  protected JMenuItem 
  createSubmenuItem(Object submenuO) 
  {
	JMenuItem menuItem = new JMenuItem();
	menuItem.setAction(configAction(submenuO));
	// Keeps the item so callers can reach it by submenu name through getMenuItems.
	menuItems.put(((Element)submenuO).getAttributeValue("name"), menuItem);
	return menuItem;
  }
  
  /**
   * Erzeugt die Toolbar
   *  
   * @return JToolBar - Toolbar fuer Hauptfenster
   */
  public JToolBar 
  getToolBar()  
  {
    if (toolBar == null) 
    {
      toolBar = new JToolBar();
    }
    // Adds a button only for submenus marked toolbar="true", skipping separators. After each menu
    // that added at least one button, a vertical separator is placed between 5-pixel struts. Exit
    // in one menu and Back and Next in another give "[Exit] | [Back][Next] |".
    Iterator<?> it = menuList.iterator();
    
    // Solange es noch Menueelemente gibt
    while(it.hasNext()) 
    {
      Element tmp = (Element) it.next();
      
      List<?> tmpListSub = tmp.getChildren("submenu");
      Iterator<?> subIt = tmpListSub.iterator();
      
      boolean add = false;
      while(subIt.hasNext()) 
      {
        Object subMO;
        if (!((Element) (subMO = subIt.next())).getAttributeValue("name").equals("-") 
            && ((Element) subMO).getAttributeValue("toolbar").equals("true")) 
        {
          JButton button = createToolBarButton(subMO);
          if (button != null) 
          {
        	toolBar.add(button);
        	add = true;
          }
        }
      }
      if (add)  
      {
        toolBar.add(Box.createHorizontalStrut(5));
        // Orientation 1 is SwingConstants.VERTICAL. The 2-pixel maximum width keeps the separator
        // from stretching.
        JSeparator sep = new JSeparator(1);
        sep.setMaximumSize(new Dimension(2, 200));
        toolBar.add(sep);
        toolBar.add(Box.createHorizontalStrut(5));
      }
     }
    return toolBar;
  }
  
  /**
   * Erzeugt einen Button der Toolbar
   * 
   * @param subMO ein einzelner Button
   * @return JButton - Button zum anhaengen
   */
  protected JButton
  createToolBarButton(Object subMO) 
  {
	String title = null;
    Action action = configAction(subMO);
    JButton button = new JButton(action);

    // Clearing the text hides the action's name, so the button shows the action's large icon.
    button.setText(title);
    button.setFocusPainted(false);
    toolBarButtons.put(((Element)subMO).getAttributeValue("name"), button);
    return button;
  }
  
  /**
   * Holt die zum Untermenueeintrag gehoerende Action und versieht sie mit Text, Tastenkuerzeln,
   * Symbol und Beschreibungen aus der XML-Datei.
   * 
   * @param submenuO Einzelner Untermenueeintrag
   * @return Action des Eintrages
   */
  protected Action
  configAction(Object submenuO) 
  {
	Action action = null;
    try 
    {
      String name = ((Element) submenuO).getAttributeValue("name");
      // The label is looked up before the action. If its key is missing, the outer catch logs it
      // and null is returned.
      String label = resource.getString(CLASS_NAME.concat(((Element) submenuO).getChildText("label"))); 
      action = actions.get(name);
      // These string keys are the standard Action keys: "Name" for the text, and further down
      // "MnemonicKey", "AcceleratorKey", "SwingLargeIconKey" for the button icon,
      // "ShortDescription" for the tooltip and "LongDescription".
      action.putValue("Name", label);
      String mnemi = null;
      try  
      {
        mnemi = resource.getString(CLASS_NAME.concat(MNEMINIC_NAME).concat(((Element) submenuO).getChildText("mneminic")));
      }
      catch (MissingResourceException e) 
      {
    	//Mnemonic Key nicht gesetzt
      }
      if (mnemi != null)
        action.putValue("MnemonicKey", mnemi.codePointAt(0));
      String accel = null;
      try  
      {
        accel = ((Element) submenuO).getChildText("accelerator");
      }
      catch (MissingResourceException e) 
      {
    	//Accelerator Key nicht gesetzt
      }
      if (accel != null) 
      {
        KeyStroke earmarkedAccelerator = null;
        // For "STRG+S" the last character 'S' (83) is used as the key code VK_S, and modifier 2 is
        // CTRL_MASK. The tests below are not exclusive, so a later match replaces an earlier one.
        if (accel.contains("STRG")) 
        {
          earmarkedAccelerator = KeyStroke.getKeyStroke(accel.charAt(accel.length() - 1), 2);
          action.putValue("AcceleratorKey", earmarkedAccelerator);
        }
        if (accel.contains("ALT") && accel.contains("F4")) 
        {
          // 115 is VK_F4 and 8 is ALT_MASK.
          earmarkedAccelerator = KeyStroke.getKeyStroke(115, 8);
          action.putValue("AcceleratorKey", earmarkedAccelerator);
        }
        if (accel.contains("F1")) 
        {
          // 112 is VK_F1 and 113 is VK_F2, both with no modifier.
          earmarkedAccelerator = KeyStroke.getKeyStroke(112, 0);
          action.putValue("AcceleratorKey", earmarkedAccelerator);
        }
        if (accel.contains("F2")) 
        {
          earmarkedAccelerator = KeyStroke.getKeyStroke(113, 0);
          action.putValue("AcceleratorKey", earmarkedAccelerator);
        }
      }
      String symbol = null;
      try  
      {
        symbol = ((Element) submenuO).getChildText("symbol");
      }
      catch (MissingResourceException e)
      {
    	//Icon nicht gesetzt
      }
      if (symbol != null) 
      {
        ImageIcon icon = null;
        // Symbol "exit" loads ICON_48x48 + "exit_48x48.png" from the classpath.
        URL path_il = this.getClass().getClassLoader().getResource(Path.ICON_48x48.concat(symbol).concat("_48x48.png"));
        icon = new ImageIcon(path_il);
        if (icon != null) 
        {
          action.putValue("SwingLargeIconKey", icon);
        }
      }
      String tooltip = null;

      try  
      {
        // A tooltip key that is missing is allowed and just leaves the action without a tooltip.
        // The same holds for the long description below.
        tooltip = resource.getString(CLASS_NAME.concat(((Element) submenuO).getChildText("tooltip")));
      }
      catch (MissingResourceException e) 
      {
    	//Tooltip nicht gesetzt
      }
      if (tooltip != null)
      {
        action.putValue("ShortDescription", tooltip);
      }
      String descri = null;
      try  
      {
        descri = resource.getString(CLASS_NAME.concat(((Element) submenuO).getChildText("description")));
      }
      catch (MissingResourceException e) 
      {
    	//Longdescription nicht gesetzt
      }
      if (descri != null) 
      {
        action.putValue("LongDescription", descri);
      }
    }
    catch (MissingResourceException e) 
    {
      Logging.getLogger().error (e.getMessage(), e);
    }
    return action;
  }
  
  /**
   * Gibt die MenueItems auf Anfrage zurueck
   * 
   * @return HashMap - Liste der Menueeintraege
   */
  public HashMap<String, JMenuItem> 
  getMenuItems() 
  {
    // Returns the live map, filled while the menu bar is built.
    return menuItems;
  }
  
  /**
   * Gibt die ToolbarButtons auf Anfrage zurueck
   * 
   * @return HashMap - Liste der Toolbarbuttons
   */
  public HashMap<String, JButton> 
  getToolBarButtons() 
  {
    // Returns the live map, filled while the toolbar is built.
    return toolBarButtons;
  }
}
