/*
 * Tracks which panel menu the user has chosen, using a fixed set of Swing actions that each store
 * their own menu name as the current menu. The private constructor builds the actions once, and
 * getActions hands them out. Triggering an action calls setCurrentMenu on the single shared
 * instance, which fires "menu" property changes to registered listeners. The instance also listens
 * to itself and logs each change.
 */
package view.control;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;

import model.Logging;

public class JxPanelMenuActions implements PropertyChangeListener
{
	/**
	 * Keyed by the ACTION_NAME_ constants; getActions returns this same map object, so entries a
	 * caller changes are seen here too.
	 */
	private HashMap<String, Action> actions = new HashMap<String, Action>();
	private PropertyChangeSupport support;
	/**
	 * Null until the first setCurrentMenu call; the actions set it to one of the ACTION_NAME_
	 * values.
	 */
	private String currentMenu;

	public static String ACTION_NAME_ACCEPTANCE = "Acceptance";
	public static String ACTION_NAME_MULTICOMPONENT = "MultiComponent";
	public static String ACTION_NAME_SINGLECOMPONENT = "SingleComponent";
	public static String ACTION_NAME_REPLACECOMPONENT = "ReplaceComponent";
	public static String ACTION_NAME_REPORTS = "Reports";

	private static final JxPanelMenuActions instance = new JxPanelMenuActions();

	private JxPanelMenuActions()
	{
		actions.put(ACTION_NAME_ACCEPTANCE, new AcceptanceAction());
		actions.put(ACTION_NAME_MULTICOMPONENT, new MultiComponentAction());
		actions.put(ACTION_NAME_SINGLECOMPONENT, new SingleComponentAction());
		actions.put(ACTION_NAME_REPLACECOMPONENT, new ReplaceComponentAction());
		actions.put(ACTION_NAME_REPORTS, new ReportsAction());
		// support must exist before the next line, because addPropertyChangeListener delegates to
		// it.
		support = new PropertyChangeSupport(this);
		addPropertyChangeListener(this);
	}

	public static JxPanelMenuActions getInstance()
	{
		return instance;
	}

	public String getCurrentMenu()
	{
		return currentMenu;
	}

	public void setCurrentMenu(String currentMenu)
	{
		String oldCurrentMenu = this.currentMenu;
		
		this.currentMenu = currentMenu;
		// Firing old→null and then null→new makes PropertyChangeSupport deliver events even when
		// the same menu is picked again, since it drops an event only when old and new are equal
		// and non-null. Listeners therefore get two events per call, the first with null as its
		// new value.
		support.firePropertyChange("menu", oldCurrentMenu, null);
		support.firePropertyChange("menu", null, this.currentMenu);
	}

	public HashMap<String, Action> getActions()
	{
		return actions;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		support.removePropertyChangeListener(listener);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// currentMenu is already updated before either event fires, so both events of one
		// setCurrentMenu call log the new menu name.
		if (evt.getSource().equals(getInstance()) && evt.getPropertyName().equals("menu"))
		{
			Logging.getLogger().info("Set menu to " + getCurrentMenu());
		}
	}

	class AcceptanceAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The singleton is the only instance ever built, so getInstance is the same object as
			// this action's enclosing instance.
			getInstance().setCurrentMenu(ACTION_NAME_ACCEPTANCE);
		}
	}

	class MultiComponentAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			getInstance().setCurrentMenu(ACTION_NAME_MULTICOMPONENT);
		}
	}

	class SingleComponentAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Logging.getLogger().debug("SingleComponentAction");
			getInstance().setCurrentMenu(ACTION_NAME_SINGLECOMPONENT);
		}
	}

	class ReplaceComponentAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Logging.getLogger().debug("ReplaceComponentAction");
			getInstance().setCurrentMenu(ACTION_NAME_REPLACECOMPONENT);
		}
	}

	class ReportsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			getInstance().setCurrentMenu(ACTION_NAME_REPORTS);
		}
	}
}
