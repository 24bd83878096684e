/*
 * Shows a hint in a shared status-bar label while the mouse is over a registered component, and
 * clears the label when the mouse leaves.
 */
package view.control;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.WeakHashMap;

import javax.swing.JLabel;

public class StatusBarHintManager extends MouseAdapter
{

	private JLabel statusBarField;
	/**
	 * Weak keys let a component be garbage-collected once nothing else refers to it, which also
	 * drops its hint.
	 */
	private WeakHashMap<Component, String> hintMap = new WeakHashMap<Component, String>();

	public StatusBarHintManager(JLabel parentStatusBarField)
	{
		statusBarField = parentStatusBarField;
	}

	public void addComponentHint(Component component, String hint)
	{
		hintMap.put(component, hint);
		component.addMouseListener(this);
	}

	public void mouseEntered(MouseEvent mouseEvent)
	{
		Component c = (Component) mouseEvent.getSource();
		String hint = hintMap.get(c);
		if (hint != null)
		{
			statusBarField.setText(hint);
		}
	}

	public void mouseExited(MouseEvent mouseEvent)
	{
		// Resets the label to a single space on any exit, even for components without a hint.
		statusBarField.setText(" ");
	}

}
