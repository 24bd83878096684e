/*
 * A Swing stop button that halts a running test when clicked. It first asks the scan controller to
 * stop the motor test, and during a multi-component test it also sends resetLicense and
 * setInitiationFlag(true) with a "Factory" list. Then it logs the action and calls
 * TestsuiteAdministration.stopTest. Like the start button, it listens to Language and reloads its
 * text and tooltip on a locale change.
 */
package view.control;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import model.Language;
import model.Logging;
import model.Path;
import model.Skin;
import model.rpc.device.ScanController;

import testsuite.rc3000.TestsuiteAdministration;

public class ButtonStop extends JButton implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;

	private ResourceBundle resource;

	public ButtonStop()
	{
		/*
		 * initializing locale resource with the current selected locale
		 * add as propertyChangeListener to the Language to get informed of selecting another locale
		 */
		Language.getInstance().addPropertyChangeListener(this);
		resource = Language.getInstance().getBundle();

		setFont(Skin.getFontSubSection());
		setForeground(Color.WHITE);
		setBorderPainted(false);
		// With no content area or border painted, only the icon is visible.
		setContentAreaFilled(false);

		// button_stop_48x48.png
		ClassLoader cl = this.getClass().getClassLoader();
		// The blue image is the normal icon, and the grey image is used for both rollover and
		// pressed.
		URL url = cl.getResource(Path.ICON_48x48.concat("button_stop_blue_48x48.png"));
		setIcon(new ImageIcon(url));
		setRolloverEnabled(true);
		url = cl.getResource(Path.ICON_48x48.concat("button_stop_grey_48x48.png"));
		this.setRolloverIcon(new ImageIcon(url));
		url = cl.getResource(Path.ICON_48x48.concat("button_stop_grey_48x48.png"));
		this.setPressedIcon(new ImageIcon(url));

		setToolTipText(resource.getString("ButtonStop_tooltip"));
		setHorizontalTextPosition(JButton.CENTER);
		setMargin(new Insets(0, 0, 0, 0));
		setFocusPainted(false);

		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonStopActionPerformed(e);
			}
		});
	}

	/*
	 * method buttonStopActionPerformed is called when button "Stop" is pushed
	 */
	private void buttonStopActionPerformed(ActionEvent e)
	{
		// The motor stop is sent first, with an empty parameter list and null in place of a target
		// list, and on every click regardless of test type.
		Vector<Object> params = new Vector<Object>();

		// Stop the Motors of RC Steuerung:
		ScanController.getInstance().interfaceCall("diagnostic", "motor_test_stop", params, null, false);
		
		
		// The license and flag calls are made only when the test character is
		// MULTI_COMPONENT_TEST.
		if(TestsuiteAdministration.getInstance().getTestCharacter().equals(TestsuiteAdministration.TestCharacter.MULTI_COMPONENT_TEST)){
			// if the user pushes stop-button during multi component acceptance the license, has to be deleted.
			Vector<Object> _params = new Vector<Object>();
			Vector<String> _toFactory = new Vector<String>();
			_toFactory.add("Factory");
			// resetLicense takes no parameters. The same "Factory" vector is passed again to the
			// next call.
			ScanController.getInstance().interfaceCall("diagnostic", "resetLicense",_params,_toFactory,false);
			
			Vector<Object> loc_params = new Vector<Object>();
			// setInitiationFlag receives a single Boolean true.
			loc_params.addElement(true);
			ScanController.getInstance().interfaceCall("diagnostic", "setInitiationFlag",loc_params,_toFactory,false);
		
		}
		
		// Logging and stopping the test come after all controller calls have been issued.
		Logging.getLogger().info("Stop Button pushed");

		/*
		 * stop current test
		 */
		TestsuiteAdministration.getInstance().stopTest();
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		// EVENT: if language has changed
		if (pce.getSource().equals(Language.getInstance()) && pce.getPropertyName().equals("locale"))
		{
			// Only "locale" events from Language refresh the bundle, label and tooltip.
			resource = Language.getInstance().getBundle();

			setText(resource.getString("ButtonStop_text"));
			setToolTipText(resource.getString("ButtonStop_tooltip"));
		}

	}
}
