/*
 * Builds a static information card: an etched box with a headline label (info icon, localized
 * title, painted background) above a read-only text area holding a localized message. All texts
 * and sizes are fixed when the constructor runs, and the class offers no methods to change them
 * afterwards. FrameMain adds it as one of its cards and shows it when there is no device
 * connection.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;

import model.Language;
import model.Path;
import model.Skin;
import model.utils.PainterModell;

import org.jdesktop.swingx.JXLabel;

public class PanelInfo extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Taken from Language when the panel is created, so a later locale change does not update the
	 * texts already set.
	 */
	private ResourceBundle resource;
	/**
	 * Finds the info icon as a classpath resource.
	 */
	private ClassLoader loader = getClass().getClassLoader();

	/**
	 * Constructor, set language bundle and call init methode.
	 */
	public PanelInfo() {

		resource = Language.getInstance().getBundle();

		// Runs after resource is set, because initComponents reads every text from it.
		initComponents();
	}

	/**
	 * Create all components and set their values.
	 */
	private void initComponents() {
		panelInfoMessage = new JPanel();
		panelInfoHeadline = new JPanel();
		jXlabelTestSuite = new JXLabel();
		panelInfoValue = new JPanel();
		scrollPaneValue = new JScrollPane();
		textAreaValue = new JTextArea();

		panelInfoMessage.setBorder(BorderFactory.createEtchedBorder());
		panelInfoMessage.setMaximumSize(new Dimension(30000, 185));
		panelInfoMessage.setMinimumSize(new Dimension(726, 185));
		panelInfoMessage.setPreferredSize(new Dimension(726, 198));

		panelInfoHeadline.setBorder(BorderFactory.createEtchedBorder());
		panelInfoHeadline.setPreferredSize(new Dimension(706, 50));
		panelInfoHeadline.setLayout(new BorderLayout());

		// The icon file name is appended to the Path.ICON_32x32 prefix.
		URL iconURL = loader.getResource(
				Path.ICON_32x32.concat("icon_info_32x32.png"));
		jXlabelTestSuite.setIcon(new ImageIcon(iconURL));
		jXlabelTestSuite.setText(
				resource.getString("PanelInfo_headline"));
		// The background painter comes from PainterModell, called with 350, 50 and Skin's white
		// and grey colours.
		jXlabelTestSuite.setBackgroundPainter(
				new PainterModell().getPainter(350, 50, Skin.getWhite(), Skin.getGrey()));
		jXlabelTestSuite.setFont(Skin.getFontChapter());
		jXlabelTestSuite.setIconTextGap(10);
		jXlabelTestSuite.setMaximumSize(new Dimension(3000, 50));
		jXlabelTestSuite.setMinimumSize(new Dimension(702, 50));
		jXlabelTestSuite.setPreferredSize(new Dimension(702, 50));

		// BorderLayout.CENTER lets the label fill the whole headline panel.
		panelInfoHeadline.add(jXlabelTestSuite, BorderLayout.CENTER);

		panelInfoValue.setPreferredSize(new Dimension(706, 80));

		// No border and no scroll bars, so the scroll pane only frames the text area.
		scrollPaneValue.setBorder(null);
		scrollPaneValue.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneValue.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		textAreaValue.setBackground(new Color(212, 208, 200));
		textAreaValue.setColumns(1);
		textAreaValue.setEditable(false);
		textAreaValue.setFont(new Font("sansserif", 0, 12));
		// Line wrap is not turned on and both scroll bars are off, so text from PanelInfo_info
		// that does not fit three rows or the width is cut off; any line breaks must be in the
		// bundle string itself.
		textAreaValue.setRows(3);
		textAreaValue.setText(resource.getString("PanelInfo_info"));
		scrollPaneValue.setViewportView(textAreaValue);

		GroupLayout panelInfoValueLayout = new GroupLayout(panelInfoValue);
		panelInfoValue.setLayout(panelInfoValueLayout);
		// The scroll pane fills the value panel between container gaps, preferring 686 wide by 58
		// high.
		panelInfoValueLayout.setHorizontalGroup(
			panelInfoValueLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(panelInfoValueLayout
					.createSequentialGroup()
					.addContainerGap()
					.addComponent(
							scrollPaneValue, GroupLayout.DEFAULT_SIZE, 686, Short.MAX_VALUE
					)
					.addContainerGap()
			)
		);
		panelInfoValueLayout.setVerticalGroup(
			panelInfoValueLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(panelInfoValueLayout
					.createSequentialGroup()
					.addContainerGap()
					.addComponent(
							scrollPaneValue, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE
					)
					.addContainerGap()
			)
		);
		
		GroupLayout panelInfoMessageLayout = new GroupLayout(panelInfoMessage);
		panelInfoMessage.setLayout(panelInfoMessageLayout);
		panelInfoMessageLayout.setHorizontalGroup(
			panelInfoMessageLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(panelInfoMessageLayout
					.createSequentialGroup()
					.addContainerGap()
					.addGroup(panelInfoMessageLayout
							.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(
									panelInfoHeadline, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE
							)
							.addComponent(
									panelInfoValue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE
							)
					)
					.addContainerGap()
			)
		);
		// The headline and value panels keep their preferred heights with an unrelated gap between
		// them; the trailing gap absorbs any extra height.
		panelInfoMessageLayout.setVerticalGroup(
			panelInfoMessageLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(panelInfoMessageLayout
					.createSequentialGroup()
					.addContainerGap()
					.addComponent(
							panelInfoHeadline, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE
					)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(
							panelInfoValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE
					)
					.addContainerGap(
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE
					)
			)
		);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(
								panelInfoMessage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE
						)
						.addContainerGap()
				)
		);
		// The message box has a fixed height of 167 and the gap below it, at least 381, takes the
		// rest, so the box stays at the top of the card.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout
					.createSequentialGroup()
					.addContainerGap()
					.addComponent(
							panelInfoMessage, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE
					)
					.addContainerGap(
							381, Short.MAX_VALUE
					)
				)
		);
	}

	// Variables declaration
	private JPanel panelInfoHeadline;
	private JPanel panelInfoMessage;
	private JPanel panelInfoValue;
	private JScrollPane scrollPaneValue;
	private JTextArea textAreaValue;
	private JXLabel jXlabelTestSuite;
	// End of variables declaration
}
