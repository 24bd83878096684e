/*
 * Builds a tree of diagnostic report names under one root, grouped in three category nodes for
 * acceptance, service and test protocols, and opens a leaf's protocol on a double-click. The
 * constructor creates all nodes. buildDefaultTree inserts the categories through addNode, fills
 * them through setLeafs, and then detaches the categories the current session may not see.
 * propertyChange inserts and detaches categories again when the session changes. The category
 * nodes are kept in fields, so a detached category keeps its leaves and can be inserted again.
 * countItems, raised for each node created at startup, fixes the tree's size.
 */
package view.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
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
import model.UserAdministration;
import model.protocol.ProtocolAdministrator;

/**
 * Tree factory for protocols.
 * 
 */
public class TreeProtocolFactory extends JTree implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Counts the root, the three categories and each non-null protocol leaf, but not the
	 * placeholder leaf; it is read once, to size the tree at 20 pixels per row.
	 */
	private int countItems = 0;
	private ResourceBundle resource;
	
	/**
	 * Child index of each category under the root; addNode inserts each category at this index.
	 */
	private enum TreePositions {
		POS_ACCEPTANCE, POS_SERVICE, POS_TEST;
	
		public int value() {
			switch(this) {
			case POS_ACCEPTANCE: return 0;
			case POS_SERVICE:    return 1;
			case POS_TEST:       return 2;
			default:             return -1;
			}
		}
	};
	
	/**
	 * File name of the icon drawn for every leaf; it is resolved under Path.ICON_16x16 through the
	 * class loader.
	 */
	private String image = "icon_pdf_16x16.png";
	private DefaultTreeCellRenderer renderer = null;
	private DefaultTreeModel treeModel = null;
	private DefaultMutableTreeNode treeRootProtocols = null;
	
	private DefaultMutableTreeNode treeNodeProtocolAcceptance = null;
	private DefaultMutableTreeNode treeNodeProtocolService = null;
	private DefaultMutableTreeNode treeNodeProtocolTest = null;
	
	/**
	 * Constructor
	 */
	public TreeProtocolFactory() {
		Language.getInstance().addPropertyChangeListener(this);
		UserAdministration.getInstance().addPropertyChangeListener(this);
		resource = Language.getInstance().getBundle();
		
		setBackground(Color.WHITE);
		setForeground(Color.WHITE);
		
		treeRootProtocols = new DefaultMutableTreeNode(resource.getString("TreeProtocolFactory_diagnosticReports"));
		countItems++;
		treeNodeProtocolAcceptance = new DefaultMutableTreeNode(resource.getString("TreeProtocolFactory_acceptanceProtocols"));
		treeNodeProtocolService = new DefaultMutableTreeNode(resource.getString("TreeProtocolFactory_serviceProtocols"));
		treeNodeProtocolTest = new DefaultMutableTreeNode(resource.getString("TreeProtocolFactory_testProtocols"));
		
		// The model must be set before buildDefaultTree, because addNode, addLeaf and removeNode
		// all work through treeModel.
		treeModel = new DefaultTreeModel(treeRootProtocols);
		setModel(treeModel);
		
		buildDefaultTree();
		
		URL url = this.getClass().getClassLoader().getResource(Path.ICON_16x16.concat(image));
		ImageIcon icon = new ImageIcon(url);
    	if (icon != null) {
    		renderer = new DefaultTreeCellRenderer();
    		renderer.setLeafIcon(icon);
    		
    		renderer.setBackground(Color.WHITE);  /* Farbe der Behälter nur außerhalb des Item-Labels! Wenn Label gerendert ist, bleibt Farbe weiß */
    		renderer.setTextNonSelectionColor(Color.BLACK);
    		renderer.setTextSelectionColor(Color.BLACK);
    		renderer.setBackgroundNonSelectionColor(Color.WHITE);
    		renderer.setBackgroundSelectionColor(Skin.getWhite());
    		
    		setCellRenderer(renderer);
    	}
    	
    	// Example: the root, three categories and four protocol leaves give countItems 8, so the
    	// tree is 550 by 160 pixels. Categories removed afterwards for the session are still
    	// counted.
    	setMinimumSize(new Dimension(550, countItems * 20));
    	setPreferredSize(new Dimension(550, countItems * 20));
		
		setRootVisible(true);
		setRowHeight(20);  /* Pixel height */
		setVisibleRowCount(3000);  /* Number of visible rows */
    	
    	addMouseListener(new MouseAdapter() {
    		public void mousePressed(MouseEvent event) {
    			// getRowForLocation returns -1 when the press is not on a row. The node is taken
    			// from the selection, which the first click of the double-click has already set.
    			int row = getRowForLocation(event.getX(), event.getY());
    			if ((row != -1) && (event.getClickCount() == 2)) {
    				DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
    				if (node == null) {
    					//Nothing is selected.
    					return;
    				} else {
    					//Leaves are at the last level
    					if (node.isLeaf()) {
    						// A category always gets at least the placeholder leaf, so it is never
    						// a leaf itself. The node text is passed as the protocol name.
    						Logging.getLogger().info("Open: " + node.toString());
    						new ProtocolAdministrator().openProtocol(node.toString());
    					}
    				}
    			}
    		}
    	});
	}
	
	/**
	 * Sets default protocols.
	 */
	private void buildDefaultTree() {
		// Order matters, because each category's index assumes the categories before it are
		// already attached.
		addNode(treeNodeProtocolAcceptance, TreePositions.POS_ACCEPTANCE);
    	countItems++;
    	addNode(treeNodeProtocolService, TreePositions.POS_SERVICE);
    	countItems++;
    	addNode(treeNodeProtocolTest, TreePositions.POS_TEST);
    	countItems++;
		
		setLeafs(treeNodeProtocolAcceptance, ProtocolAdministrator.getAcceptanceProtocols());
		setLeafs(treeNodeProtocolService, ProtocolAdministrator.getServiceProtocols());
		setLeafs(treeNodeProtocolTest, ProtocolAdministrator.getTestProtocols());
		
		// A null session hides all three categories, Guest keeps only test protocols, Service
		// hides acceptance protocols, and any other session keeps all three.
		String session = UserAdministration.getInstance().getSession();
		
		if (session == null) {
			removeNode(treeNodeProtocolAcceptance);
			removeNode(treeNodeProtocolService);
			removeNode(treeNodeProtocolTest);
			
		} else {
			if (session.equals("Guest")) {
				removeNode(treeNodeProtocolAcceptance);
				removeNode(treeNodeProtocolService);
				
			} else if (session.equals("Service")) {
				removeNode(treeNodeProtocolAcceptance);
			}
		}
	}
	
	/**
	 * Setter for protocol leafs to tree.
	 * 
	 * @param node Node.
	 * @param protocols Protocol information list.
	 */
	private void setLeafs(DefaultMutableTreeNode node, String[] protocols) {
		// No protocols => show a placeholder leaf
		if (protocols == null || protocols.length <= 0) {
			// The placeholder takes index 0 and is not counted in countItems.
			addLeaf(new DefaultMutableTreeNode(resource.getString("TreeProtocolFactory_NoProtocols")), node, 0);
			return;
		}
		
		for (int i = 0; i < protocols.length; i++) {
			String str = protocols[i];
			if (str != null) {
				// Appended after the leaves already added, as null entries are skipped.
				addLeaf(new DefaultMutableTreeNode(str), node, node.getChildCount());
				countItems++;
			}
		}
	}
	
	/**
	 * Remove node(s).
	 * 
	 * @param node Node to remove.
	 */
	private boolean removeNode(DefaultMutableTreeNode node) {
		// Removal is not necessary
		if (node == null || node.getParent() == null) {
			return false;
		}
		
		// removeNodeFromParent fires the removal event. The node keeps its children, so inserting
		// it again restores its leaves.
		treeModel.removeNodeFromParent(node);
		return true;
	}
	
	/**
	 * Add node(s).
	 * 
	 * @param node Node to add.
	 * @param position Position of the node (root element with position 0 is irrelevant here).
	 */
	private void addNode(DefaultMutableTreeNode node, TreePositions position) {
		// The guard skips categories that are already attached. Detached categories are always the
		// leading ones: none, acceptance, acceptance and service, or all three. Calling addNode
		// for all three in order therefore re-inserts only the missing ones at their indices.
		// Example: with only test attached, acceptance goes to index 0 and service to index 1, and
		// the test call then sees three children and does nothing.
		if (treeRootProtocols.getChildCount() < 3) {
			// Add item if it doesn't exist
			treeModel.insertNodeInto(node, treeRootProtocols, position.value());
			// scrollPathToVisible expands the ancestors, so the new node is shown.
			scrollPathToVisible(new TreePath(node.getPath()));
		}
	}
	
	/**
	 * Add node(s).
	 * 
	 * @param node Node to add.
	 * @param parent Parent node.
	 * @param position Position of the node (root element with position 0 is irrelevant here).
	 */
	private void addLeaf(DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int position) {
		treeModel.insertNodeInto(node, parent, position);
		scrollPathToVisible(new TreePath(node.getPath()));
	}
	
	/**
	 * Property change event listener.
	 * 
	 * @param event Event.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getSource().equals(Language.getInstance()) && event.getPropertyName().equals("locale")) {
			// Only the bundle is replaced. Node labels are read from the bundle when the
			// constructor creates the nodes.
			resource = Language.getInstance().getBundle();
		}
		if (event.getSource().equals(UserAdministration.getInstance()) && event.getPropertyName().equals("session")) {
			String session = UserAdministration.getInstance().getSession();
			
			// Each branch first re-inserts all categories and then detaches the ones the session
			// may not see, which gives the same result as buildDefaultTree. A session matching no
			// branch leaves the tree unchanged.
			if (session.equals("Guest")) {
				addNode(treeNodeProtocolAcceptance, TreePositions.POS_ACCEPTANCE);
				addNode(treeNodeProtocolService, TreePositions.POS_SERVICE);
				addNode(treeNodeProtocolTest, TreePositions.POS_TEST);
				removeNode(treeNodeProtocolAcceptance);
				removeNode(treeNodeProtocolService);
			} else if (session.equals("Factory")) {
				addNode(treeNodeProtocolAcceptance, TreePositions.POS_ACCEPTANCE);
				addNode(treeNodeProtocolService, TreePositions.POS_SERVICE);
				addNode(treeNodeProtocolTest, TreePositions.POS_TEST);
				
			} else if (session.equals("Service")) {
				addNode(treeNodeProtocolAcceptance, TreePositions.POS_ACCEPTANCE);
				addNode(treeNodeProtocolService, TreePositions.POS_SERVICE);
				addNode(treeNodeProtocolTest, TreePositions.POS_TEST);
				removeNode(treeNodeProtocolAcceptance);
				
			} else if (session.equals("Admin")) {
				addNode(treeNodeProtocolAcceptance, TreePositions.POS_ACCEPTANCE);
				addNode(treeNodeProtocolService, TreePositions.POS_SERVICE);
				addNode(treeNodeProtocolTest, TreePositions.POS_TEST);
			}
		}
	}
}
