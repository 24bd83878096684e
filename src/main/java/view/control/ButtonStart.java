/*
 * A Swing start button that, when clicked, looks at the current action menu and the user session
 * and either opens a device-type dialog or switches the system into multi-test mode and wakes a
 * thread waiting on the scan controller's idle monitor. It registers itself with the Language
 * singleton, so a locale change reloads the bundle and resets its text and tooltip. The
 * constructor sets only the tooltip; the label text is applied when a locale event arrives.
 */
package view.control;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

import model.DiagnosticSystem;
import model.Language;
import model.Logging;
import model.Path;
import model.Skin;
import model.UserAdministration;
import model.rpc.device.ScanControllerRpcFunctions;

import view.DialogDeviceTyp;

public class ButtonStart extends JButton implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;

	private ResourceBundle resource;

	public ButtonStart()
	{
		/*
		 * initializing locale resource with the current selected locale
		 * add as propertyChangeListener to the Language to get informed of selecting another locale
		 */
		Language.getInstance().addPropertyChangeListener(this);
		// The bundle is read after registering, so later locale changes reach this button through
		// propertyChange.
		resource = Language.getInstance().getBundle();

		setFont(Skin.getFontSubSection());
		setForeground(Color.WHITE);
		setBorderPainted(false);

		// button_start_48x48.png
		ClassLoader cl = this.getClass().getClassLoader();
		// Icons are loaded through the class loader under the Path.ICON_48x48 prefix. The blue
		// image is the normal icon, and the grey image serves for both rollover and pressed.
		URL url = cl.getResource(Path.ICON_48x48.concat("button_start_blue_48x48.png"));
		// With the content area left unfilled and the border unpainted, only the icon shows.
		this.setContentAreaFilled(false);
		this.setIcon(new ImageIcon(url));
		this.setRolloverEnabled(true);

		url = cl.getResource(Path.ICON_48x48.concat("button_start_grey_48x48.png"));
		this.setRolloverIcon(new ImageIcon(url));
		url = cl.getResource(Path.ICON_48x48.concat("button_start_grey_48x48.png"));
		this.setPressedIcon(new ImageIcon(url));

		setToolTipText(resource.getString("ButtonStart_tooltip"));
		setHorizontalTextPosition(JButton.CENTER);
		setMargin(new Insets(0, 0, 0, 0));
		setFocusPainted(false);

		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonStartActionPerformed(e);
			}
		});

	}

	/*
	 * method buttonStartActionPerformed is called when button "Start" is pushed
	 */
	private void buttonStartActionPerformed(ActionEvent e)
	{
		String currentMenu;
		String session;

		Logging.getLogger().info("Start Button pushed");

		// The menu name picks the branch. A menu other than the four compared below does nothing
		// beyond the log line.
		currentMenu = JxPanelMenuActions.getInstance().getCurrentMenu();
		session = UserAdministration.getInstance().getSession();
		// In the acceptance menu, a session other than "Guest" opens the dialog. A "Guest" session
		// instead begins multi-test mode; the else-if below is the exact complement.
		if (currentMenu.equals(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE))
		{
			if (!session.equals("Guest"))
			{
				// The dialog is created on the event queue after this handler returns, owned by a
				// fresh JFrame and centred on screen.
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						DialogDeviceTyp dst = new DialogDeviceTyp(new JFrame(), true, false);
						dst.setLocationRelativeTo(null);
						dst.setVisible(true);
					}
				});
			}
			else if (session.equals("Guest"))
			{
				// The state is set before notify so that the thread woken from idleModeSync sees
				// BEGIN_MULTI_TEST_MODE. notify must run while holding that monitor, and it wakes
				// at most one waiter.
				DiagnosticSystem.systemState = DiagnosticSystem.SystemStates.BEGIN_MULTI_TEST_MODE;
				synchronized (ScanControllerRpcFunctions.idleModeSync)
				{
					ScanControllerRpcFunctions.idleModeSync.notify();
				}
			}

		}
		else if (currentMenu.equals(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT))
		{
			// The multi-component menu uses the same session mapping as acceptance: "Guest" starts
			// multi-test mode, any other session opens the dialog.
			if (session.equals("Guest"))
			{
				DiagnosticSystem.systemState = DiagnosticSystem.SystemStates.BEGIN_MULTI_TEST_MODE;
				synchronized (ScanControllerRpcFunctions.idleModeSync)
				{
					ScanControllerRpcFunctions.idleModeSync.notify();
				}
			}
			else
			{
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						DialogDeviceTyp dst = new DialogDeviceTyp(new JFrame(), true, false);
						dst.setLocationRelativeTo(null);
						dst.setVisible(true);
					}
				});
			}
		}

		else if (currentMenu.equals(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT))
		{
			// The single-component and replace-component menus open the dialog for every session,
			// including "Guest".
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					DialogDeviceTyp dst = new DialogDeviceTyp(new JFrame(), true, false);
					dst.setLocationRelativeTo(null);
					dst.setVisible(true);
				}
			});
		}
		else if (currentMenu.equals(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT))
		{
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					DialogDeviceTyp dst = new DialogDeviceTyp(new JFrame(), true, false);
					dst.setLocationRelativeTo(null);
					dst.setVisible(true);
				}
			});
		}
	}

	/**
	 * Reacts only to "locale" events from the Language singleton; all other events are ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		// EVENT: if language has changed
		if (pce.getSource().equals(Language.getInstance()) && pce.getPropertyName().equals("locale"))
		{
			resource = Language.getInstance().getBundle();

			setText(resource.getString("ButtonStart_text"));
			setToolTipText(resource.getString("ButtonStart_tooltip"));
		}

	}
}
