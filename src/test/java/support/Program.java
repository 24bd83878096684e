/*
 * Drives the whole program for the run tests. start launches DiagnosticSystem.main once, on a
 * daemon thread, and waits until the frame shows and the system is idle. run then logs in,
 * switches the side menu, clicks Start, and waits for the test state to enter RUN and leave it
 * again. Changes to the window go through EventQueue.invokeAndWait so they happen on the event
 * thread, while find, row and button search the component tree depth first.
 */
package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import model.DiagnosticSystem;
import model.UserAdministration;
import testsuite.rc3000.TestsuiteAdministration;
import view.control.ButtonStart;
import view.control.JxPanelMenuActions;

/**
 * Starts the program as a user does (model.DiagnosticSystem.main against the stand-in) and works
 * its window: log in, pick a side-menu entry, press Start, wait for the run.
 */
public class Program
{
	public static synchronized void start() throws Exception
	{
		// A non-null frame means the program already runs in this JVM, so later calls return at
		// once.
		if (DiagnosticSystem.frame != null)
		{
			return;
		}
		StandIn.start();
		// Ui is started before main so that dialogs shown during startup are answered.
		Ui.start();
		Thread main = new Thread(() -> DiagnosticSystem.main(new String[0]), "program");
		main.setDaemon(true);
		main.start();
		// Polls every 100 ms, with no time limit, until the frame shows and the state is IDLE.
		while (DiagnosticSystem.frame == null || !DiagnosticSystem.frame.isShowing()
				|| DiagnosticSystem.systemState != DiagnosticSystem.SystemStates.IDLE)
		{
			Thread.sleep(100);
		}
	}

	/** Logs in, picks the side-menu entry and presses Start; returns when the run is over. */
	public static void run(String user, String password, String menu, long timeoutMs) throws Exception
	{
		login(user, password);
		EventQueue.invokeAndWait(() -> JxPanelMenuActions.getInstance().setCurrentMenu(menu));
		// ran[0] records that RUN was seen, and ran[1] that a later change left RUN. A return to
		// RUN sets ran[1] back to false. The array lets the listener lambda write both values.
		final boolean[] ran = new boolean[2];
		PropertyChangeListener watch = e -> {
			if ("testState".equals(e.getPropertyName()))
			{
				boolean run = TestsuiteAdministration.getInstance().getTestState() == TestsuiteAdministration.TestState.RUN;
				ran[1] = ran[0] && !run;
				ran[0] |= run;
			}
		};
		// The listener is added before Start is clicked so the change into RUN is not missed.
		TestsuiteAdministration.getInstance().addPropertyChangeListener(watch);
		EventQueue.invokeAndWait(() -> find(DiagnosticSystem.frame, ButtonStart.class).doClick());
		long end = System.currentTimeMillis() + timeoutMs;
		try
		{
			while (System.currentTimeMillis() < end)
			{
				Thread.sleep(200);
				// Returns only when the state has left RUN and the system is IDLE. Otherwise it
				// polls every 200 ms until the timeout and then fails, listing the dialogs Ui has
				// seen.
				if (ran[1] && DiagnosticSystem.systemState == DiagnosticSystem.SystemStates.IDLE)
				{
					return;
				}
			}
		}
		finally
		{
			// Removed on every exit, so listeners from earlier runs do not pile up on the
			// singleton.
			TestsuiteAdministration.getInstance().removePropertyChangeListener(watch);
		}
		throw new AssertionError("run did not end; dialogs seen: " + Ui.seen);
	}

	public static void login(String user, String password) throws Exception
	{
		// Skips the login when the session already matches the user; the password is then not
		// checked.
		if (!user.equals(UserAdministration.getInstance().getSession()))
		{
			EventQueue.invokeAndWait(() -> UserAdministration.getInstance().login(user, password));
		}
	}

	/**
	 * Checks each component before its children and returns the first match, or null if there is
	 * none.
	 */
	public static <T> T find(Container c, Class<T> type)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k))
			{
				return type.cast(k);
			}
			T t = (k instanceof Container) ? find((Container) k, type) : null;
			if (t != null)
			{
				return t;
			}
		}
		return null;
	}

	/** The row of a table whose second column shows the given title. */
	public static int row(JTable table, String title)
	{
		for (int i = 0; i < table.getRowCount(); i++)
		{
			// The cell text is trimmed so that padded cells, such as those with the leading space
			// TableResultModel adds, still match.
			if (String.valueOf(table.getValueAt(i, 1)).trim().equals(title))
			{
				return i;
			}
		}
		throw new AssertionError(title);
	}

	/**
	 * Looks for an exact text match in the same order as find, and returns null if none is found.
	 */
	public static AbstractButton button(Container c, String text)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
			{
				return (AbstractButton) k;
			}
			AbstractButton b = (k instanceof Container) ? button((Container) k, text) : null;
			if (b != null)
			{
				return b;
			}
		}
		return null;
	}
}
