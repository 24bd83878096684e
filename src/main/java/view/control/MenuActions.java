/*
 * Builds the main window's menu actions and stores them in a map by name. MenuFactory reads this
 * map to bind each menu item and toolbar button to its action through the submenu's name
 * attribute. Each action logs the press; the dialog actions then open their dialog later on the
 * event queue, and the exit action ends the process.
 */
package view.control;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;

import model.Logging;

import view.DialogAbout;
import view.DialogLogin;
import view.DialogPreferences;
import view.servicebook.DialogServiceBook;

public class MenuActions
{
	private HashMap<String, Action> actions = new HashMap<String, Action>();

	public static final String SERVICEBOOK = "servicebook.pdf";

	public MenuActions()
	{
		// Keys must match the name attributes in menu.xml, because MenuFactory.configAction looks
		// actions up by them; "HelpHelp" and "HelpServicebook" are also MenuFactory constants used
		// to switch visibility by session.
		actions.put("FileLogin", new FileLoginAction());
		actions.put("FileExit", new FileExitAction());
		actions.put("EditPreferences", new EditPreferencesAction());
		actions.put("ViewExpert", new ViewExpertAction());
		actions.put("HelpHelp", new HelpHelpAction());
		actions.put("HelpServicebook", new HelpServicebookAction());
		actions.put("HelpAbout", new HelpAboutAction());

		// Swing components built from an Action follow its enabled state, so every menu item or
		// button later bound to this action starts disabled.
		actions.get("ViewExpert").setEnabled(false);
	}

	public HashMap<String, Action> getActions()
	{
		return actions;
	}

	class FileLoginAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Logging.getLogger().info("Push login button");

			// invokeLater queues the work, so actionPerformed returns at once and the dialog is
			// built on the event dispatch thread after the current event finishes.
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					// A new, never-shown JFrame is passed as owner; setLocationRelativeTo(null)
					// centers the dialog on the screen.
					DialogLogin login = new DialogLogin(new JFrame(), true);
					login.setLocationRelativeTo(null);
					login.setVisible(true);
				}
			});
		}
	}

	class FileExitAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Logging.getLogger().info("Push exit button");
			// Ends the JVM right away with status 0; nothing else in this class runs first.
			System.exit(0);
		}
	}

	class EditPreferencesAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Logging.getLogger().info("Push preferences button");

			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					DialogPreferences preferences = new DialogPreferences(new JFrame(), true,
							DialogPreferences.TABS.ALL);
					preferences.setLocationRelativeTo(null);
					preferences.setVisible(true);
				}
			});
		}
	}

	class ViewExpertAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Only logs; the constructor disables this action, so components bound to it cannot
			// trigger it until it is enabled.
			Logging.getLogger().info("ViewExpertAction");
		}
	}

	class HelpHelpAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Only logs; no help window is opened here.
			Logging.getLogger().info("HelpHelpAction");
		}
	}

	class HelpServicebookAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Logging.getLogger().info("HelpServicebookAction");

			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					DialogServiceBook book = new DialogServiceBook(new JFrame(), true, null, null);
					book.setLocationRelativeTo(null);
					book.setVisible(true);
				}
			});
		}
	}

	class HelpAboutAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Logging.getLogger().info("Push about button");

			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					DialogAbout about = new DialogAbout(new JFrame(), true);
					about.setLocationRelativeTo(null);
					about.setVisible(true);
				}
			});
		}
	}

}
