/*
 * Builds the reports screen, a fixed-height information block with an icon headline and a short
 * read-only text above a scrollable report tree that takes the remaining height. The panel listens
 * to the language singleton and the menu-actions singleton, and the menu events make it swap in a
 * freshly built tree when the reports menu becomes current. Texts come from the resource bundle
 * read once in the constructor, and initComponents must run before any menu event reaches
 * propertyChange, because that handler uses the tree's scroll pane.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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

import view.control.JxPanelMenuActions;
import view.control.TreeProtocolFactory;

public class PanelReports extends JPanel implements PropertyChangeListener{
	
	private static final long serialVersionUID = 1L;
	private ResourceBundle resource;
	/**
	 * Resolves the headline icon from the classpath root, so the resource path must not start with
	 * a slash.
	 */
	private ClassLoader loader = getClass().getClassLoader();
	
	private JXLabel jXlabelTestSuite;
	private JPanel panelReportHeadline;
	private JPanel panelReportInfo;
	private JPanel panelReportTree;
	private JPanel panelReportValue;
	private JScrollPane scrollPaneReportTree;
	private JScrollPane scrollPaneValue;
	private JTextArea textAreaValue;
	
	public PanelReports(){
		
		// Registration happens before the components exist, so propertyChange relies on
		// scrollPaneReportTree, which is only assigned inside initComponents.
		Language.getInstance().addPropertyChangeListener(this);
		JxPanelMenuActions.getInstance().addPropertyChangeListener(this);
		// The bundle is taken once here; getString throws MissingResourceException for any key it
		// lacks, which aborts construction.
		resource = Language.getInstance().getBundle();
		
		initComponents();
	
	}
	private void initComponents() {

		panelReportTree 				 = new JPanel();
		scrollPaneReportTree 			 = new JScrollPane();
		panelReportInfo 				 = new JPanel();
		panelReportHeadline 			 = new JPanel();
		jXlabelTestSuite 			 	 = new JXLabel();
		panelReportValue 				 = new JPanel();
		scrollPaneValue 				 = new JScrollPane();
		textAreaValue 					 = new JTextArea();

		setMinimumSize(new Dimension(746, 559));

		panelReportTree.setBorder(BorderFactory.createEtchedBorder());
		// A 30000 pixel maximum works as "no limit", letting the outer GroupLayout stretch the
		// tree panel in both directions.
		panelReportTree.setMaximumSize(new Dimension(30000, 30000));
		panelReportTree.setMinimumSize(new Dimension(726, 406));
		panelReportTree.setPreferredSize(new Dimension(726, 406));
		panelReportTree.setLayout(new BorderLayout());

		// An always-visible vertical bar keeps the viewport width constant when the tree grows
		// past the visible height.
		scrollPaneReportTree.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// The initial tree is built at construction; propertyChange replaces it later with a new
		// instance rather than updating this one.
		scrollPaneReportTree.setViewportView(new TreeProtocolFactory());

		panelReportTree.add(scrollPaneReportTree, BorderLayout.CENTER);

		panelReportInfo.setBorder(BorderFactory.createEtchedBorder());
		panelReportInfo.setMaximumSize(new Dimension(30000, 185));
		panelReportInfo.setMinimumSize(new Dimension(726, 185));
		panelReportInfo.setPreferredSize(new Dimension(726, 198));

		panelReportHeadline.setBorder(BorderFactory.createEtchedBorder());
		panelReportHeadline.setPreferredSize(new Dimension(706, 50));
		panelReportHeadline.setLayout(new BorderLayout());

		// The icon path is the Path prefix followed directly by the file name, so the prefix has
		// to carry its own trailing separator.
		URL url = loader.getResource(Path.ICON_32x32.concat("icon_info_32x32.png"));
		jXlabelTestSuite.setIcon(new ImageIcon(url));
		jXlabelTestSuite.setText(resource.getString("PanelReports_infoHeadline"));
		jXlabelTestSuite.setBackgroundPainter(new PainterModell().getPainter(350, 50, Skin.getWhite(), Skin.getGrey()));
		jXlabelTestSuite.setFont(Skin.getFontChapter());
		jXlabelTestSuite.setIconTextGap(10);
		jXlabelTestSuite.setMaximumSize(new Dimension(3000, 50));
		jXlabelTestSuite.setMinimumSize(new Dimension(702, 50));
		jXlabelTestSuite.setPreferredSize(new Dimension(702, 50));
		panelReportHeadline.add(jXlabelTestSuite, BorderLayout.CENTER);

		panelReportValue.setPreferredSize(new Dimension(706, 80));

		// With both scroll bars disabled and line wrap left off, text past three rows or wider
		// than the area is cut off rather than scrollable.
		scrollPaneValue.setBorder(null);
		scrollPaneValue.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneValue.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		// Copying the panel background makes the read-only text area look like a plain label.
		textAreaValue.setBackground(panelReportValue.getBackground());
		textAreaValue.setColumns(1);
		textAreaValue.setEditable(false);
		textAreaValue.setFont(new Font("sansserif", 0, 12)); // NOI18N
		textAreaValue.setRows(3);
		textAreaValue.setText(resource.getString("PanelReports_infoText"));
		scrollPaneValue.setViewportView(textAreaValue);

		GroupLayout panelReportValueLayout = new GroupLayout(panelReportValue);
		panelReportValue.setLayout(panelReportValueLayout);
		// Horizontally the scroll pane sits between two container gaps with a preferred width of
		// 686 and no upper limit, so it widens with the panel.
		panelReportValueLayout.setHorizontalGroup(panelReportValueLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				panelReportValueLayout.createSequentialGroup().addContainerGap().addComponent(scrollPaneValue,
						GroupLayout.DEFAULT_SIZE, 686, Short.MAX_VALUE).addContainerGap()));
		// Vertically the scroll pane prefers 58 pixels inside container gaps, within the panel's
		// 80-pixel preferred height.
		panelReportValueLayout
				.setVerticalGroup(panelReportValueLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						panelReportValueLayout.createSequentialGroup().addContainerGap().addComponent(scrollPaneValue,
								GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE).addContainerGap()));

		GroupLayout panelReportInfoLayout = new GroupLayout(panelReportInfo);
		panelReportInfo.setLayout(panelReportInfoLayout);
		panelReportInfoLayout.setHorizontalGroup(panelReportInfoLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				panelReportInfoLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								panelReportInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(panelReportHeadline, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE).addComponent(panelReportValue, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		// Headline and value are pinned to their preferred heights; the trailing gap with
		// Short.MAX_VALUE absorbs any extra height, so neither block stretches.
		panelReportInfoLayout.setVerticalGroup(panelReportInfoLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				panelReportInfoLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(panelReportHeadline, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(panelReportValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panelReportTree,
								GroupLayout.DEFAULT_SIZE, 726, Short.MAX_VALUE).addComponent(panelReportInfo,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		// The info panel is fixed at 167 pixels here, overriding its own preferred height of 198,
		// while the tree starts at 359 with an unbounded maximum and therefore receives all extra
		// vertical space.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(panelReportInfo, GroupLayout.PREFERRED_SIZE,
						167, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(panelReportTree, GroupLayout.PREFERRED_SIZE, 359, Short.MAX_VALUE).addContainerGap()));
	       
	}
	
	
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		
		if(pce.getSource().equals(Language.getInstance()) && pce.getPropertyName().equals("locale")) {
			
		}			
		
		if(pce.getSource().equals(JxPanelMenuActions.getInstance()) && pce.getPropertyName().equals("menu")) {
			
			// The branch runs only when the current menu equals ACTION_NAME_REPORTS and differs
			// from each of the four component and acceptance action names.
			String currentMenu = JxPanelMenuActions.getInstance().getCurrentMenu();
			
			// rebuild the report tree whenever the reports menu is opened
			if(!currentMenu.equals(JxPanelMenuActions.ACTION_NAME_ACCEPTANCE) && 
					!currentMenu.equals(JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT) &&
					!currentMenu.equals(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT) &&
					!currentMenu.equals(JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT) &&
					currentMenu.equals(JxPanelMenuActions.ACTION_NAME_REPORTS)) {
				// Setting a new viewport view drops the previous tree component, so any expansion
				// or selection state in it is not carried over.
				scrollPaneReportTree.setViewportView(new TreeProtocolFactory());
			}
		}
			
	}


}
