/*
 * Builds a menu bar and a toolbar from menu.xml on the classpath. Each submenu entry is bound to
 * the Action stored under its name, and its label, mnemonic, accelerator, icons, tooltip and
 * description are filled from the current language bundle. Menu items and toolbar buttons are kept
 * in maps by entry name so their visibility can be switched later. Locale changes from Language
 * relabel the menu titles, and session changes from UserAdministration show or hide the help and
 * service-book entries by role. getToolBar must run before getMenuBar, because getMenuBar hides
 * toolbar components when there is no session.
 */
package view.control;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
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
import javax.swing.SwingConstants;

import model.Language;
import model.Logging;
import model.Path;
import model.UserAdministration;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MenuFactory implements PropertyChangeListener
{
	private ResourceBundle		resource;
	private JMenuBar			JmenuBar		= null;
	private JToolBar			toolBar			= null;

	/**
	 * Prefix of every bundle key read here; for example, a menu named "File" is labelled by the
	 * key "MenuFactory_File".
	 */
	private static final String	CLASS_NAME		= "MenuFactory_";
	private static final String	MNEMONIC_NAME	= "MNEMO_";
	/**
	 * Prefix for item mnemonics taken from the "mneminic" child element, while MNEMONIC_NAME is
	 * used for menu mnemonics taken from the "mnemonic" attribute.
	 */
	private static final String	MNEMINIC_NAME	= "MNEMI_";

	public static final String	SUBMENU_NAME_HELP				= "HelpHelp";
	public static final String	SUBMENU_NAME_SERVICEBOOK		= "HelpServicebook";
	/**
	 * Index of a toolbar component that is cast to JSeparator and shown or hidden together with
	 * the service-book entries; getToolBar explains how indices arise.
	 */
	public static final int		SUBMENU_SEPARATOR_SERVICEBOOK	= 11;

	private static final String	PATH			= Path.MENU;
	private static final String	FILENAME		= "menu.xml";

	private HashMap<String, JMenuItem>	menuItems		= new HashMap<String, JMenuItem>();
	private HashMap<String, JButton>	toolBarButtons	= new HashMap<String, JButton>();
	private Document					file			= null;
	private Element						menubar			= null;

	/**
	 * The root's <menu> children in document order; it stays null if loading fails.
	 */
	private List<?>						menuList		= null;

	private HashMap<String, Action>		actions			= null;

	public MenuFactory(HashMap<String, Action> actions)
	{
		Language.getInstance().addPropertyChangeListener(this);
		UserAdministration.getInstance().addPropertyChangeListener(this);
		resource = Language.getInstance().getBundle();

		this.actions = actions;

		try
		{
			ClassLoader classLoader = getClass().getClassLoader();
			// The file is resolved through the class loader, so it is read from the classpath
			// rather than the working directory.
			URL url = classLoader.getResource(PATH.concat(FILENAME));
			file = new SAXBuilder().build(url);
			menubar = file.getRootElement();

			// Parse errors are logged, and FileNotFoundException is ignored; in every caught case
			// menuList keeps its null value.
			menuList = menubar.getChildren("menu");
		}
		catch (FileNotFoundException e)
		{
			// nothing to do here
		}
		catch (JDOMException e)
		{
			Logging.getLogger().error("Error while reading XML-File", e);
		}
		catch (IOException e)
		{
			Logging.getLogger().error("Wrong XML-File", e);
		}
	}

	public JMenuBar getMenuBar()
	{
		// The bar is created on the first call and reused after that; each call appends the
		// visible menus to it.
		if (JmenuBar == null)
		{
			JmenuBar = new JMenuBar();
		}

		try
		{
			Iterator<?> iterator = menuList.iterator();

			while (iterator.hasNext())
			{
				Object object = iterator.next();
				// Only the exact value "true" makes a menu visible; any other value skips it.
				boolean boolVisible = (((Element) object).getAttributeValue("visible").equals("true")) ? true
						: false;

				if (boolVisible)
				{
					JMenu jMenu = createMenu(object);

					// createMenu returns null if the menu name is missing in
					// the resource bundle
					if (jMenu != null)
					{
						JmenuBar.add(jMenu);
					}
				}
			}

		}
		catch (MissingResourceException mre)
		{
			Logging.getLogger().error(mre.getMessage(), mre);
		}

		// With no session, the help item and all service-book entries start hidden. This reads
		// toolBar and toolBarButtons, which are filled only by getToolBar.
		if (UserAdministration.getInstance().getSession() == null)
		{
			menuItems.get(SUBMENU_NAME_HELP).setVisible(false);
			menuItems.get(SUBMENU_NAME_SERVICEBOOK).setVisible(false);
			toolBarButtons.get(SUBMENU_NAME_SERVICEBOOK).setVisible(false);
			((JSeparator) toolBar.getComponent(SUBMENU_SEPARATOR_SERVICEBOOK)).setVisible(false);
		}
		return JmenuBar;
	}

	protected JMenu createMenu(Object a)
	{
		JMenu jMenu = null;

		try
		{
			// The bundle key is "MenuFactory_" plus the name attribute. If that key is missing,
			// the outer catch logs it and null is returned, because jMenu was never assigned.
			jMenu = new JMenu(resource.getString(CLASS_NAME.concat(((Element) a).getAttributeValue("name"))));

			String menuMnemonic = null;

			try
			{
				// The menu mnemonic key adds "MNEMO_" and the mnemonic attribute; a missing key
				// leaves menuMnemonic null, so the menu gets no mnemonic.
				menuMnemonic = resource.getString(CLASS_NAME.concat(MNEMONIC_NAME).concat(
						((Element) a).getAttributeValue("mnemonic")));
			}
			catch (MissingResourceException mre)
			{
				// sometimes we've no mnemonic
			}

			if (menuMnemonic != null)
			{
				// Uses the first code point of the bundle text; for example, "D" gives 68, which
				// is VK_D.
				jMenu.setMnemonic(menuMnemonic.codePointAt(0));
			}

			Iterator<?> iterator = ((Element) a).getChildren("submenu").iterator();

			while (iterator.hasNext())
			{
				Object o = iterator.next();

				// A submenu named "-" stands for a separator, not an item.
				if (((Element) o).getAttributeValue("name").equals("-"))
				{
					jMenu.addSeparator();
				}
				else
				{
					jMenu.add(createSubmenuItem(o));
				}
			}

		}
		catch (MissingResourceException mre)
		{
			Logging.getLogger().error(mre.getMessage(), mre);
		}

		return jMenu;

	}

	protected JMenuItem createSubmenuItem(Object o)
	{
		JMenuItem jmi = new JMenuItem();
		jmi.setAction(configAction(o));
		// Items are keyed by entry name, so a later entry with the same name replaces the earlier
		// one in the map.
		menuItems.put(((Element) o).getAttributeValue("name"), jmi);
		return jmi;
	}

	public JToolBar getToolBar()
	{
		if (toolBar == null)
		{
			toolBar = new JToolBar();
		}

		// Each menu with n buttons adds n + 3 components: the buttons, a strut, a separator and a
		// strut. For example, menus giving 2 and 5 buttons place their separators at indices 3 and
		// 11.
		Iterator<?> iterator = menuList.iterator();
		while (iterator.hasNext())
		{
			// since we have to add a separator between the menus but not if
			// no button was created, we have to note this here.
			boolean flag = false;

			Iterator<?> iterator2 = ((Element) iterator.next()).getChildren("submenu").iterator();
			while (iterator2.hasNext())
			{
				Object o = iterator2.next();

				// The "-" test comes first, so the toolbar attribute of separator entries is never
				// read.
				if (!((Element) o).getAttributeValue("name").equals("-")
						&& ((Element) o).getAttributeValue("toolbar").equals("true"))
				{
					JButton jMenu = createToolBarButton(o);
					if (jMenu != null)
					{
						toolBar.add(jMenu);
						flag = true;
					}
				}
			}

			// only if at least one button was created we add the separator
			if (flag)
			{
				toolBar.add(Box.createHorizontalStrut(5));
				JSeparator js = new JSeparator(SwingConstants.VERTICAL);
				// The width is capped at 2 pixels so the toolbar's layout does not stretch the
				// separator wide.
				js.setMaximumSize(new Dimension(2, 200));
				toolBar.add(js);
				toolBar.add(Box.createHorizontalStrut(5));
			}
		}

		return toolBar;
	}

	protected JButton createToolBarButton(Object o)
	{
		JButton jMenu = null;

		// configAction runs again on the same Action that createSubmenuItem already set up,
		// writing the same values. Because the menu item and the button share that Action,
		// enabling or relabelling it changes both.
		Action action = configAction(o);
		jMenu = new JButton(action);
		// Clearing the text makes the button show only its icon, while the name stays on the
		// action for the menu item.
		jMenu.setText(null);
		jMenu.setFocusPainted(false);
		toolBarButtons.put(((Element) o).getAttributeValue("name"), jMenu);

		return jMenu;
	}

	protected Action configAction(Object o)
	{
		Action action = null;

		try
		{
			String name = ((Element) o).getAttributeValue("name");
			// The action is fetched only after the label lookup, so a missing label key leaves
			// action null, and the outer catch makes the method return null.
			String label = resource.getString(CLASS_NAME.concat(((Element) o).getChildText("label")));

			action = actions.get(name);
			action.putValue(Action.NAME, label);

			String mnemonic = null;
			try
			{
				mnemonic = resource.getString(CLASS_NAME.concat(MNEMINIC_NAME).concat(
						((Element) o).getChildText("mneminic")));
			}
			catch (MissingResourceException mre)
			{
				// sometimes we've no mnemonic
			}

			if (mnemonic != null)
			{
				// MNEMONIC_KEY stores the first code point of the bundle text, boxed as an
				// Integer.
				action.putValue(Action.MNEMONIC_KEY, mnemonic.codePointAt(0));
			}

			String accelerator = null;
			try
			{
				accelerator = ((Element) o).getChildText("accelerator");
			}
			catch (MissingResourceException mre)
			{
				// sometimes we've no accelerator
			}

			if (accelerator != null)
			{
				// The checks below are not exclusive, so when several match, the last keystroke
				// stored wins; a text containing both "STRG" and "F2" ends with plain F2.
				KeyStroke ks = null;

				// accelerators STRG - ...
				if (accelerator.contains("STRG"))
				{
					// since the accelerators are not multilangual (since they
					// are bound to the operating system) we do not need to
					// read them from ressource bundle
					ks = KeyStroke.getKeyStroke(accelerator.charAt(accelerator.length() - 1),
							java.awt.event.KeyEvent.CTRL_MASK);
					// The last character is a char, which widens to the int key-code overload; for
					// "STRG+S" that gives 'S' = 83 = VK_S, with Ctrl.
					action.putValue(Action.ACCELERATOR_KEY, ks);
				}

				// accelerators ALT - ...
				if (accelerator.contains("ALT") && accelerator.contains("F4"))
				{
					// since the accelerators are not multilangual (since they
					// are bound to the operating system) we do not need to
					// read them from ressource bundle
					ks = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.KeyEvent.ALT_MASK);
					action.putValue(Action.ACCELERATOR_KEY, ks);
				}

				// accelerators F1 or F2
				if (accelerator.contains("F1"))
				{
					// since the accelerators are not multilangual (since they
					// are bound to the operating system) we do not need to
					// read them from ressource bundle
					ks = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0);
					action.putValue(Action.ACCELERATOR_KEY, ks);
				}
				if (accelerator.contains("F2"))
				{
					// since the accelerators are not multilangual (since they
					// are bound to the operating system) we do not need to
					// read them from ressource bundle
					ks = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F2, 0);
					action.putValue(Action.ACCELERATOR_KEY, ks);
				}
			}

			String symbol = null;
			try
			{
				symbol = ((Element) o).getChildText("symbol");
			}
			catch (MissingResourceException mre)
			{
				// sometimes we've no symbol
			}

			if (symbol != null)
			{
				ImageIcon icon = null;
				ClassLoader classLoader = getClass().getClassLoader();

				// A JButton shows LARGE_ICON_KEY when it is set, and a menu item uses SMALL_ICON.
				// File names are the symbol plus a size suffix; for example, "open" gives
				// "open_48x48.png".
				URL url48 = classLoader.getResource(Path.ICON_48x48.concat(symbol).concat("_48x48.png"));
				icon = new ImageIcon(url48);
				if (icon != null)
				{
					action.putValue(Action.LARGE_ICON_KEY, icon);
				}

				URL url16 = classLoader.getResource(Path.ICON_16x16.concat(symbol).concat("_16x16.png"));
				icon = new ImageIcon(url16);
				if (icon != null)
				{
					action.putValue(Action.SMALL_ICON, icon);
				}
			}

			String tooltip = null;
			try
			{
				// Tooltip and description are optional; a missing bundle key leaves that value
				// unset on the action.
				tooltip = resource.getString(CLASS_NAME.concat(((Element) o).getChildText("tooltip")));
			}
			catch (MissingResourceException mre)
			{
				// sometimes we've no tooltip
			}
			if (tooltip != null)
			{
				action.putValue(Action.SHORT_DESCRIPTION, tooltip);
			}

			String description = null;
			try
			{
				description = resource.getString(CLASS_NAME.concat(((Element) o).getChildText("description")));
			}
			catch (MissingResourceException mre)
			{
				// sometimes we've no description
			}
			if (description != null)
			{
				action.putValue(Action.LONG_DESCRIPTION, description);
			}
		}
		catch (MissingResourceException mre)
		{
			Logging.getLogger().error(mre.getMessage(), mre);
		}

		// Null when the label key is missing; otherwise the shared action with whichever optional
		// values were found.
		return action;
	}

	public HashMap<String, JMenuItem> getMenuItems()
	{
		return menuItems;
	}

	public HashMap<String, JButton> getToolBarButtons()
	{
		return toolBarButtons;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getSource().equals(Language.getInstance()) && evt.getPropertyName().equals("locale"))
		{
			// The bundle is refreshed first so the title lookups below use the new locale.
			resource = Language.getInstance().getBundle();

			// set the menu titles in the new language
			for (int i = 0; i < JmenuBar.getMenuCount(); i++)
			{
				// Menu i of the bar is matched with element i of menuList; these line up only
				// while each menu element produced exactly one menu, in order.
				JmenuBar.getMenu(i).setText(
						resource.getString(CLASS_NAME.concat(((Element) menuList.get(i)).getAttributeValue("name"))));
			}

		}

		// we have to take care of what menu to show based on the current user
		// session

		if (evt.getSource().equals(UserAdministration.getInstance()) && evt.getPropertyName().equals("session"))
		{
			// "Guest" hides help and the service book, "Factory" and "Service" show the service
			// book but hide help, and "Admin" shows both; any other value changes nothing.
			String session = UserAdministration.getInstance().getSession();

			if (session.equals("Guest"))
			{
				menuItems.get(SUBMENU_NAME_HELP).setVisible(false);
				menuItems.get(SUBMENU_NAME_SERVICEBOOK).setVisible(false);
				toolBarButtons.get(SUBMENU_NAME_SERVICEBOOK).setVisible(false);
				((JSeparator) toolBar.getComponent(SUBMENU_SEPARATOR_SERVICEBOOK)).setVisible(false);
			}

			if (session.equals("Factory"))
			{
				menuItems.get(SUBMENU_NAME_HELP).setVisible(false);
				menuItems.get(SUBMENU_NAME_SERVICEBOOK).setVisible(true);
				toolBarButtons.get(SUBMENU_NAME_SERVICEBOOK).setVisible(true);
				((JSeparator) toolBar.getComponent(SUBMENU_SEPARATOR_SERVICEBOOK)).setVisible(true);
			}

			if (session.equals("Service"))
			{
				menuItems.get(SUBMENU_NAME_HELP).setVisible(false);
				menuItems.get(SUBMENU_NAME_SERVICEBOOK).setVisible(true);
				toolBarButtons.get(SUBMENU_NAME_SERVICEBOOK).setVisible(true);
				((JSeparator) toolBar.getComponent(SUBMENU_SEPARATOR_SERVICEBOOK)).setVisible(true);
			}

			if (session.equals("Admin"))
			{
				menuItems.get(SUBMENU_NAME_HELP).setVisible(true);
				menuItems.get(SUBMENU_NAME_SERVICEBOOK).setVisible(true);
				toolBarButtons.get(SUBMENU_NAME_SERVICEBOOK).setVisible(true);
				((JSeparator) toolBar.getComponent(SUBMENU_SEPARATOR_SERVICEBOOK)).setVisible(true);
			}

		}

	}
}
