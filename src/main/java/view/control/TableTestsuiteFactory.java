package view.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import model.Logging;
import model.Path;
import model.UserAdministration;

import testsuite.Test;
import testsuite.rc3000.TestsuiteAdministration;
import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * Control for displaying a list of testcases and their properties.
 * 
 */
public class TableTestsuiteFactory extends JTable implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	
	TableTestsuiteModel tableTestsuiteModel = null;
	
	/** Filter for testcase selection. */
	private Vector<String> testcaseFilter = null;
	
	public TableTestsuiteFactory(Vector<String> testcaseFilter) {
		this.testcaseFilter = testcaseFilter;
		Test.getInstance().addPropertyChangeListener(this);
		
		setModel(new TableTestsuiteModel(testcaseFilter));
		
        setPreferredScrollableViewportSize(new Dimension(600, 600));
        setFillsViewportHeight(true);
        // These widths assume the three columns the model provides: state, testcase and time.
        getColumnModel().getColumn(0).setPreferredWidth(60);
        getColumnModel().getColumn(1).setPreferredWidth(380);
        getColumnModel().getColumn(2).setPreferredWidth(150);
        
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        // Disabling the table and turning off selection keeps it display-only; the model also
        // reports no cell as editable.
        setEnabled(false);
        setShowGrid(true);
        
        setRowHeight(30);
	}

	/**
	 * Sets an image into a cell of a given JTable. This image is observed to draw
	 * like an animation (e.g. animated gif).
	 * 
	 * @param table JTable where the image will be placed.
	 */
	private void setImageObserver(JTable table) {
	     TableModel model = table.getModel();
	     
	     int column = 0;
	     int rows = model.getRowCount();
	     // The column class is taken from row 0, so the loop runs only while the first row holds
	     // an ImageIcon.
	     if ( ImageIcon.class == model.getColumnClass(column) ) {
	    	 for (int i = 0; i < rows; ++i) {
	    		 ImageIcon icon = (ImageIcon)model.getValueAt(i, column);
	        	 
	        	 // Important only if icon is not null, otherwise a NullPointerException could be thrown.
	        	 if (icon != null) {
	        		 icon.setImageObserver(new CellImageObserver(table, i, column));
	        	 }
	    	 }
	     }
	}
	
	/**
	 * Observer for animating image(s).
	 * 
	 */
	class CellImageObserver implements ImageObserver {
		JTable table;
		int row;
		int col;
	
		CellImageObserver(JTable table, int row, int col) {
			this.table = table;
			this.row = row;
			this.col = col;
		}

		/**
		 * Checks if an animation is performed and repaints the cell if necessary.
		 *
		 * @param image Image (e.g. animated gif) which is checked.
		 * @param infoflags Information flags about the image state.
		 * @param x X of image point (not used here).
		 * @param y Y of image point (not used here).
		 * @param width Width of image (not used here).
		 * @param height Height of image (not used here).
		 * @return True=further updates are needed, false=image is completely loaded or loading was aborted.
		 */
		public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
			// Repaints only this one cell on each new frame or full load, not the whole table.
			if ((infoflags & (FRAMEBITS | ALLBITS)) != 0) {
				// We have to call table.repaint here to guarantee the animation.
				Rectangle rect = table.getCellRect(row, col, false /*includeSpacing*/);
				table.repaint(rect);
			}
			// Returning false once the image is complete or aborted tells AWT to stop sending
			// updates. An animated GIF keeps reporting frames, so it keeps repainting.
			return (infoflags & (ALLBITS | ABORT)) == 0;
		}
	}
	
	/**
	 * Cell renderer for this table.
	 * 
	 */
	public class CellRenderer extends JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		Border unselectedBorder = null;
		Border selectedBorder = null;
		boolean isBordered = true;
		
		/**
		 * Constructor
		 */
		public CellRenderer() {
			super();
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1)); /* Hide borders */
			
			ClassLoader cl = this.getClass().getClassLoader();
			
			URL url = null;
			// The value is cast to String, so this renderer fits only text cells. Any value
			// containing .gif is shown with the wait icon, whatever the name.
			if ( ((String)value).contains(".png") ) {
				url = cl.getResource(Path.ICON_16x16.concat((String)value));
				setIcon(new ImageIcon(url));
				setHorizontalAlignment(JLabel.CENTER);  /* Alternative: SwingConstants.CENTER */
				setText("");
			}
			else if ( ((String)value).contains(".gif") ) {
				url = cl.getResource(Path.ICON_16x16.concat("icon_wait_16x16.gif"));
				setIcon(new ImageIcon(url));
				setHorizontalAlignment(JLabel.CENTER);  /* Alternative: SwingConstants.CENTER */
				setText("");
			}
			else if ( ((String)value).contains("min.") ) {
				setIcon(null);
				setHorizontalAlignment(JLabel.LEFT);
				setText((String)value);
			}
			else {
				setIcon(null);
				setHorizontalAlignment(JLabel.LEFT);
				setText((String)value);
			}
			
			setForeground(table.getForeground());
			
			// The background is fixed to white so selection never changes the cell colour.
			setBackground(new Color(0xff, 0xff, 0xff)); /* Always show unselected color */
			
			return this;
		}
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		ClassLoader cl = this.getClass().getClassLoader();
		URL url = null;
		if (event.getSource().equals(Test.getInstance()) && event.getPropertyName().equals("testcaseState")) {
			
			
			Test.TestcaseState state = Test.getInstance().getTestcaseState();
			if (state != null) {
				
				String testcase = TestsuiteAdministration.getInstance().getRunningTestcase();
				int order = TestsuiteInfo.getInstance().getOrder(testcase);
				
				UserAdministration.getInstance().getSession();
				Logging.getLogger().debug("Testcases: " + TestsuiteInfo.getInstance().listTestcases(TestsuiteInfo.Sort.ASC));
				
				
				// The row is the index of the running testcase's order in the same filtered order
				// list the model built its rows from, so both must receive the same filter for
				// icons to land on the right row.
				int rowNumber = TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).indexOf(order);
				Logging.getLogger().debug("Running Testcase: " + testcase + " => Table row " + rowNumber);
				
				TableModel model = this.getModel();
				
				switch (state) {
				// NOT_RUN falls through and shows the same cog icon as READY.
				case NOT_RUN:
					
				case READY:
					url = cl.getResource(Path.ICON_16x16.concat("icon_cog_16x16.png"));
					model.setValueAt(new ImageIcon(url), rowNumber, 0);
					break;
					
				case RUN:
					url = cl.getResource(Path.ICON_16x16.concat("icon_wait_16x16.gif"));
					model.setValueAt(new ImageIcon(url), rowNumber, 0);
					break;
					
				case ABORTED:
					url = cl.getResource(Path.ICON_16x16.concat("icon_warn_16x16.png"));
					model.setValueAt(new ImageIcon(url), rowNumber, 0);
					break;
					
				// STOPPED falls through and is drawn from the testcase result just like FINISHED.
				case STOPPED:
					
				case FINISHED:
					
					Test.Result testcaseResult = Test.getInstance().getTestcaseResult(testcase);
					Logging.getLogger().debug("# # # TESTCASE RESULT: " + testcaseResult); //$NON-NLS-1$
					switch (testcaseResult) {
					
					case OK:
						url = cl.getResource(Path.ICON_16x16.concat("icon_ok_16x16.png"));
						model.setValueAt(new ImageIcon(url), rowNumber, 0);
						break;
						
					case WARN:
						// A Guest session sees warnings as the OK icon; every other session sees
						// the warning icon.
						if (UserAdministration.getInstance().getSession().equals("Guest")){
							url = cl.getResource(Path.ICON_16x16.concat("icon_ok_16x16.png"));
							model.setValueAt(new ImageIcon(url), rowNumber, 0);
						} else {
							url = cl.getResource(Path.ICON_16x16.concat("icon_warn_16x16.png"));
							model.setValueAt(new ImageIcon(url), rowNumber, 0);
						}
						break;
						
					case ERROR:
					case NOT_EVAL:
						url = cl.getResource(Path.ICON_16x16.concat("icon_error_16x16.png"));
						model.setValueAt(new ImageIcon(url), rowNumber, 0);
						break;
						
					default:
						break;
					}
					break;
					
				default:
					break;
				}
				// Observers are reattached after every state change because each update stores a
				// new ImageIcon in column 0. An animated GIF in a cell only repaints through such
				// an observer, since the rendered label is not part of the visible component tree.
				setImageObserver(this);
			}
		}
	}
}
