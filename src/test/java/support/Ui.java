/*
 * A daemon thread polls the open windows every 300 ms and answers each newly shown Dialog once. To
 * answer, it joins the dialog's title, message and label texts into one string and adds it to
 * seen. It runs every act whose key occurs in that string, picks a rule, and then types and clicks
 * on the event thread. Test threads share rules, acts and seen, so these are synchronized
 * collections and are iterated under their own locks.
 */
package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the program's dialogs as a user would: a rule matches a dialog by a part of its title
 * or text, types its text into the dialog's empty or selected text field and presses the button
 * with the rule's label (without a rule: the first button). Each dialog seen is logged.
 */
public class Ui
{
	/** part of title or text -> {text to type or null, button label or null} */
	public static final Map<String, String[]> rules = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	/** part of title or text -> what the user does on the device before answering (e.g. press a key) */
	public static final Map<String, Act> acts = Collections.synchronizedMap(new LinkedHashMap<String, Act>());
	/**
	 * Set once by start; a non-null value means the answering thread is already running.
	 */
	private static Thread thread;

	public interface Act
	{
		void on(String dialogText) throws Exception;
	}
	public static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Holds the dialogs already answered while they show. Weak keys let disposed windows drop out,
	 * and a dialog that hides is removed so that it is answered again when it shows again.
	 */
	private static final Set<Window> handled = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());

	public static synchronized void start()
	{
		if (thread != null)
		{
			return;
		}
		thread = new Thread(() -> {
			while (true)
			{
				try
				{
					Thread.sleep(300);
					for (Window w : Window.getWindows())
					{
						// handled.add returns false for a dialog that was already answered, so
						// each showing is answered only once.
						if (w instanceof Dialog && w.isShowing() && handled.add(w))
						{
							answer((Dialog) w);
						}
						else if (!w.isShowing())
						{
							handled.remove(w);
						}
					}
				}
				catch (Exception e)
				{
					// Any failure, including one thrown by an act, is printed and the polling goes
					// on.
					e.printStackTrace();
				}
			}
		}, "ui-answer");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Putting the same part again replaces the earlier rule but keeps its place in the insertion
	 * order.
	 */
	public static void rule(String part, String text, String button)
	{
		rules.put(part, new String[] {text, button});
	}

	public static boolean saw(String part)
	{
		synchronized (seen)
		{
			for (String s : seen)
			{
				if (s.contains(part))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static void answer(Dialog d) throws Exception
	{
		// Waits 200 ms before the dialog's components are read.
		Thread.sleep(200);
		// The text starts with the title and " |", so rule keys can match titles as well as
		// messages.
		StringBuilder text = new StringBuilder(d.getTitle() + " |");
		List<JTextComponent> fields = new ArrayList<JTextComponent>();
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		collect(d, text, fields, buttons);
		String all = text.toString();
		seen.add(all);
		System.out.println("UI dialog: " + all);
		// Every matching act runs here, on the answering thread, before any field is typed into or
		// any button clicked.
		synchronized (acts)
		{
			for (Map.Entry<String, Act> e : acts.entrySet())
			{
				if (all.contains(e.getKey()))
				{
					e.getValue().on(all);
				}
			}
		}
		String[] rule = null;
		synchronized (rules)
		{
			// Every entry is checked, and the match that comes last in insertion order wins.
			for (Map.Entry<String, String[]> e : rules.entrySet())
			{
				if (all.contains(e.getKey()))
				{
					rule = e.getValue();
				}
			}
		}
		final String type = rule == null ? null : rule[0];
		final String press = rule == null ? null : rule[1];
		// The rule text goes only into the first field that is editable and showing.
		SwingUtilities.invokeLater(() -> {
			if (type != null)
			{
				for (JTextComponent f : fields)
				{
					if (f.isEditable() && f.isShowing())
					{
						f.setText(type);
						break;
					}
				}
			}
			for (AbstractButton b : buttons)
			{
				// With no rule, or a null label, the first showing button is clicked. Any other
				// label has to equal a button's text. collect keeps only buttons with non-empty
				// text, so an empty label clicks nothing.
				if (press == null ? b.isShowing() : press.equals(b.getText()))
				{
					b.doClick();
					return;
				}
			}
		});
	}

	/**
	 * Walks the dialog depth first. Text fields are listed even when they are empty or not
	 * editable; the filtering happens when typing.
	 */
	private static void collect(Container c, StringBuilder text, List<JTextComponent> fields, List<AbstractButton> buttons)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JOptionPane && ((JOptionPane) k).getMessage() != null)
			{
				text.append(' ').append(((JOptionPane) k).getMessage());
			}
			if (k instanceof JLabel)
			{
				text.append(' ').append(((JLabel) k).getText());
			}
			if (k instanceof JTextComponent)
			{
				fields.add((JTextComponent) k);
			}
			if (k instanceof AbstractButton && ((AbstractButton) k).getText() != null && !((AbstractButton) k).getText().isEmpty())
			{
				buttons.add((AbstractButton) k);
			}
			if (k instanceof Container)
			{
				collect((Container) k, text, fields, buttons);
			}
		}
	}
}
