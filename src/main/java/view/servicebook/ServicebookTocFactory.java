/*
 * Builds a Swing tree for the servicebook's table of contents: a root labelled from the language
 * bundle, plus one leaf per testcase in the TestsuiteInfo order list, labelled with that
 * testcase's bundle text. A mouse press on a row maps the selected node back to a page key and
 * asks the parent dialog to show that page; the root opens "index". Every page key is the testcase
 * name with its first eight characters dropped, in lower case. getPage turns a key into a list
 * position, and setBackPage and setNextPage open the page next to a given position.
 */
package view.servicebook;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import model.Language;
import model.Logging;
import model.Path;
import model.Skin;

import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * <p>
 * Tree holding the table of contents for the servicebook
 * </p>
 * 
 */
public class ServicebookTocFactory extends JTree {
	private static final long				serialVersionUID	= 1L;

	/**
	 * Parent dialog that receives every setPage request made from this tree.
	 */
	private DialogServiceBook								servicebook;
	/**
	 * The click handler rebuilds labels from this bundle and compares them with node text, so
	 * labels must match those built in the constructor.
	 */
	private ResourceBundle									resource;

	private DefaultTreeCellRenderer	renderer					= null;

	private DefaultTreeModel				treeModel					= null;
	private DefaultMutableTreeNode	treeRoot					= null;

	/**
	 * Instantiates a new ServicebookTocFactory.
	 * 
	 * @param servicebook
	 *          - the parent dialog
	 */
	public ServicebookTocFactory(DialogServiceBook servicebook) {
		this.servicebook = servicebook;
		this.resource =  Language.getInstance().getBundle();

		setBackground(Color.WHITE);
		setForeground(Color.WHITE);

		try {
			// If this root key is missing, the exception jumps to the outer catch: it is logged
			// there and no testcase nodes are added.
			treeRoot = (new DefaultMutableTreeNode(resource.getString("ServicebookTocFactory_servicebook")));
			treeModel = new DefaultTreeModel(treeRoot);
			this.setModel(treeModel);
			
			// The loop index is both the child position under the root and the page index used by
			// getPage, setBackPage and setNextPage, so tree rows and page numbers stay aligned.
			for(int i=0;i<TestsuiteInfo.getInstance().getTestcaseOrderList(null).size();i++){
				int order = TestsuiteInfo.getInstance().getTestcaseOrderList(null).get(i);
				String testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(order, null);
				
				try {
					// When the bundle lacks the key, the placeholder label is used; the click
					// handler builds the same placeholder, so such leaves still resolve to a page.
					String testName = "<Missing text: " + testcaseName + ">";
					if (resource.containsKey(testcaseName)) {
						testName = resource.getString(testcaseName);
					}

					DefaultMutableTreeNode nodeTopic = new DefaultMutableTreeNode(testName);
					addNode(nodeTopic, i);
					
				} catch (MissingResourceException e) {
					DefaultMutableTreeNode nodeTopic = new DefaultMutableTreeNode(testcaseName);
					addNode(nodeTopic, i);
				}
			}
		} catch (MissingResourceException e) {
			Logging.getLogger().error(e.getMessage(), e);
		}

		renderer = new DefaultTreeCellRenderer();
		URL url = getClass().getClassLoader().getResource(Path.ICON_16x16.concat("icon_document_16x16.png"));
		ImageIcon icon = new ImageIcon(url);

		if (icon != null) {
			renderer.setLeafIcon(icon);
		}
		renderer.setBackground(Color.WHITE);
		renderer.setTextNonSelectionColor(Color.BLACK);
		renderer.setTextSelectionColor(Color.BLACK);
		renderer.setBackgroundNonSelectionColor(Color.WHITE);
		renderer.setBackgroundSelectionColor(Skin.getWhite());
		setCellRenderer(renderer);

		// Fixed at 150 by 400 pixels, because minimum, maximum and preferred sizes are all equal.
		setMaximumSize(new Dimension(150, 400));
		setMinimumSize(new Dimension(150, 400));
		setPreferredSize(new Dimension(150, 400));

		setRootVisible(true);
		setRowHeight(20);
		setVisibleRowCount(3000);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent event) {
				// Only presses that land on a row are handled, and the handler acts on the tree's
				// current selection rather than on the row under the pointer.
				if (getRowForLocation(event.getX(), event.getY()) != -1) {
					if (event.getClickCount() == 1) {

						DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
						if (node == null) {
							return;
						}

						if (!node.isLeaf()) {

							String path = null;

							// The root is recognised by comparing its text with the bundle label,
							// and it opens the "index" page.
							if (node.toString().equals(resource.getString("ServicebookTocFactory_servicebook"))) {
								path = "index";
							}

							if (path != null) {
								Logging.getLogger().info("Open: " + path);

								servicebook.setPage(path, null);
							}
						}

						if (node.isLeaf()) {
							
							String path = null;
							
							// Leaves store only text, so the testcase is found by rebuilding each
							// label and comparing it with the node; with duplicate labels the
							// first testcase in order wins.
							for(int i=0;i<TestsuiteInfo.getInstance().getTestcaseOrderList(null).size();i++){
								int order = TestsuiteInfo.getInstance().getTestcaseOrderList(null).get(i);
								String testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(order, null);
								
								String testName = "<Missing text: " + testcaseName + ">";
								if (resource.containsKey(testcaseName)) {
									testName = resource.getString(testcaseName);
								}
								
								if(testName.equals(node.toString())){
									// For example, a name "abcdefghXyz" gives the key "xyz"; names
									// shorter than eight characters make substring throw.
									path = testcaseName.substring(8).toLowerCase();
									break;
								}
							}
							
							if (path != null) {
								Logging.getLogger().info("Open: " + path);

								servicebook.setPage(path, null);
							}

							return;
						}

					}
				}
			}
		});
	}

	private void addNode(final DefaultMutableTreeNode child, final int nr) {
		treeModel.insertNodeInto(child, treeRoot, nr);
		scrollPathToVisible(new TreePath(child.getPath()));
	}

	/**
	 * Returns the order-list position whose derived key equals page, or -1 if no key matches.
	 */
	public int getPage(final String page) {
		int index = -1;
		
		for(int i=0;i<TestsuiteInfo.getInstance().getTestcaseOrderList(null).size();i++){
			int order = TestsuiteInfo.getInstance().getTestcaseOrderList(null).get(i);
			String testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(order, null);
			
			String path = testcaseName.substring(8).toLowerCase();
			if(page.equals(path)){
				index = i;
				break;
			}
		}
		
		return index;
	}

	public void setBackPage(final int index) {
		Logging.getLogger().info("page: " + index);

		// Position 0 has no previous page, so nothing opens; for index 3, the page at position 2
		// opens.
		if (index > 0) {

			int page = index - 1;
			
			int current = -1;
			
			for(int i=0;i<TestsuiteInfo.getInstance().getTestcaseOrderList(null).size();i++){
				int order = TestsuiteInfo.getInstance().getTestcaseOrderList(null).get(i);
				String testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(order, null);
				
				if(page == i){
					String path = null;

					path = testcaseName.substring(8).toLowerCase();

					if (path != null) {
						Logging.getLogger().info("Open: " + path);

						servicebook.setPage(path, null);
					}
				}
			}
		}
	}

	public void setNextPage(final int index) {
		if (index >= 0) {

			// There is no upper bound check: if index is the last position, no i equals page and
			// nothing opens.
			int page = index + 1;
			
			int current = -1;
			
			for(int i=0;i<TestsuiteInfo.getInstance().getTestcaseOrderList(null).size();i++){
				int order = TestsuiteInfo.getInstance().getTestcaseOrderList(null).get(i);
				String testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(order, null);
				
				if(page == i){
					String path = null;
					
					path = testcaseName.substring(8).toLowerCase();

					if (path != null) {
						servicebook.setPage(path, null);
					}
				}
			}
		}
	}

}
