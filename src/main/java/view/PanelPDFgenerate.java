/*
 * Shows a dialog with a painted headline above a spinning busy indicator and a localized message,
 * displayed while a PDF is being produced. The constructor loads the language bundle, builds and
 * sizes the components through initComponents, then starts the indicator's animation. The bundle
 * must be set before initComponents runs, because initComponents reads its strings. The icon URLs
 * come from field initializers, which run before the constructor body, so they are ready when
 * initComponents uses them.
 */
package view;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import model.Language;
import model.Path;
import model.Skin;
import model.utils.PainterModell;

import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXLabel;

/**
 *
 * @name 			PanelPDFgenerate
 * @description		This Dialog panel is displayed while PDF generate actually
 * 
 * 
 */
public class PanelPDFgenerate extends JDialog {

	private static final long serialVersionUID = 1L;
	// resource object 
	private ResourceBundle resource;
	// class loader 
	private ClassLoader loader = this.getClass().getClassLoader();
	// define url for logo icon
	private URL url_img = loader.getResource(Path.ICON_32x32
			.concat("logo_32x32.png"));
	// define url for info icon
	private URL img = loader.getResource(Path.ICON_16x16
			.concat("icon_info_16x16.png"));
	//the infinite progress bar
	private JXBusyLabel jXBusyLabel1;
	//the headline
	private JXLabel jXlabelTestSuite;
	//the content panel
	private JPanel panelContent;

	/**
	 * Creates new form PanelPDFgenerate
	 * 
	 * @param parent
	 * @param modal
	 */
	public PanelPDFgenerate(Frame parent, boolean modal) {
		super(parent, modal);
		resource = Language.getInstance().getBundle();
		initComponents();
		// The animation starts here rather than at show time, so the indicator is already spinning
		// the moment a caller makes the dialog visible.
		this.jXBusyLabel1.setBusy(true);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		panelContent = new JPanel();
		jXBusyLabel1 = new JXBusyLabel();
		jXlabelTestSuite = new JXLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(" ");
		// The small info icon, not the logo, becomes the window icon, and the title is a single
		// space.
		setIconImage(Toolkit.getDefaultToolkit().createImage(img));

		// A vertical gap of 60 px pushes the busy label that far below the top of the content
		// area.
		panelContent.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 60));

		jXBusyLabel1.setText(resource.getString("PanelPDFgenerate_Message"));
		// Style 1 is Font.BOLD.
		jXBusyLabel1.setFont(new Font("Arial", 1, 14));
		jXBusyLabel1.setPreferredSize(new Dimension(200, 45));
		panelContent.add(jXBusyLabel1);

		jXlabelTestSuite.setBorder(BorderFactory.createEtchedBorder());
		jXlabelTestSuite.setIcon(new ImageIcon(url_img));
		jXlabelTestSuite.setText(resource
				.getString("PanelPDFgenerate_Headline"));
		jXlabelTestSuite.setBackgroundPainter(new PainterModell().getPainter(
				300, 50, Skin.getGrey(), Skin.getWhite()));
		jXlabelTestSuite.setFont(Skin.getFontChapter());
		jXlabelTestSuite.setIconTextGap(10);
		// These size hints do not decide the header's size in this dialog, because the group
		// layout below pins it to 400 px wide and 46 px high.
		jXlabelTestSuite.setMaximumSize(new Dimension(3000, 50));
		jXlabelTestSuite.setMinimumSize(new Dimension(702, 50));
		jXlabelTestSuite.setPreferredSize(new Dimension(702, 50));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The header is fixed at 400 px wide, while the content panel has a preferred width of 400
		// px and may stretch without limit when the dialog is widened.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(jXlabelTestSuite, GroupLayout.PREFERRED_SIZE,
						400, GroupLayout.PREFERRED_SIZE)
				.addComponent(panelContent, GroupLayout.DEFAULT_SIZE, 400,
						Short.MAX_VALUE));
		// From top to bottom: the 46 px header, an unrelated-component gap, then the content panel
		// at a preferred 193 px that can grow.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addComponent(jXlabelTestSuite,
								GroupLayout.PREFERRED_SIZE, 46,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(panelContent, GroupLayout.DEFAULT_SIZE,
								193, Short.MAX_VALUE)));

		// Sizes the dialog to these preferences: about 400 px wide and 46 px plus the gap plus 193
		// px tall, before window decorations.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Standalone launcher that builds the dialog on the event dispatch thread, with a
		// throwaway frame as its owner. Closing the window ends the JVM, and because the dialog is
		// modal, setVisible does not return until the dialog closes.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				PanelPDFgenerate dialog = new PanelPDFgenerate(
						new JFrame(), true);
				dialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

}
