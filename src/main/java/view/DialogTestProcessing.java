/*
 * Shows a non-modal progress dialog with a centred multiline label and one cancel button, visible
 * as soon as it is constructed. A click on the button sets buttonPressed and disposes the dialog,
 * for callers to poll through isButtonPressed. quit closes it from code and leaves the flag false.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import model.DiagnosticSystem;
import model.Logging;

public class DialogTestProcessing implements ActionListener {

	private JDialog dialog;
	private JLabel label;
	private JButton closeButton;
	/**
	 * False until the cancel button is clicked, and never reset afterwards.
	 */
	private boolean buttonPressed;
	
	public DialogTestProcessing(String titleBar, String labelText) {
		
		initCancelDialog(titleBar, labelText);
	}


	private void initCancelDialog(String titleBar, String labelText) {
		
		this.buttonPressed 	= false;
		// This JDialog constructor gives a non-modal dialog, so the constructor returns while the
		// dialog stays open.
		dialog 				= new JDialog(DiagnosticSystem.frame, titleBar);
		
		JLabelMultilineString multiline = new JLabelMultilineString(labelText); 
		
		label  = new JLabel( multiline.getStr() );
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.getFont();
		label.setFont(label.getFont().deriveFont(Font.PLAIN,14.0f));

		// A fixed button caption, not taken from a bundle.
		closeButton = new JButton("Abbrechen");
		closeButton.addActionListener(this);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(closeButton);
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));

		
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(label, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		
		contentPane.setOpaque(true);
		dialog.setContentPane(contentPane);

		Logging.getLogger().info(multiline.getLines());
		
		
		// The width is fixed at 300 and the height grows 27 per line of text; 3 lines give 70 + 81
		// = 151.
		Dimension dim = new Dimension(300, 70 +(multiline.getLines() * 27) );
		
		dialog.setSize(dim);
		// With no reference component, the dialog is centred on the screen.
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		
	}
	

	/**
	 * Closes the dialog from code, so buttonPressed stays false and a caller can tell this apart
	 * from a user cancel.
	 */
	public void quit() {
		
		Logging.getLogger().debug("quit dialog");
		this.dialog.setVisible(false);
		this.dialog.dispose();
	}
	
	/**
	 * Demo launch with a long sample text, to see how the dialog wraps and sizes it.
	 */
	public static void main(String[] args) {

		new DialogTestProcessing("Test Sensor DRUCKHUB", "Der Pr\u00c3\u00a4sident versucht den Befreiungsschlag: Christian Wulff zeigt sich im Fernsehen ein bisschen reum\u00c3\u00bctig und stilisiert sich zugleich zum Opfer einer Kampagne. Das ist dreist, aber auch geschickt. Gut m\u00c3\u00b6glich, dass er damit durchkommt. Ein Kommentar von Erika Muster");
		
		Logging.getLogger().trace("exit");
	}


	/**
	 * Only closeButton is registered, so any event here is a cancel click: the flag is set before
	 * the dialog is closed.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		this.buttonPressed = true;
		this.dialog.setVisible(false);
		this.dialog.dispose();
	}


	public boolean isButtonPressed() {
		return this.buttonPressed;
	}
	
	public JButton getCloseButton() {
		return this.closeButton;
	}
}
