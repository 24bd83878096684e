package view.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URI;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import model.Logging;
import model.Skin;

import testsuite.rc3000.data.config.TestsuiteInfo;

import view.servicebook.DialogServiceBook;

/**
 * Result table; URI cells are shown as links that open the service book.
 */
public class TableResultFactory extends JTable
{
	private static final long serialVersionUID = 1L;
	private static final Color evenColor = Skin.getGrey();
	
    private Vector<String> testcaseFilter = null;
    
	public TableResultFactory(final Vector<String> testcaseFilter)
	{
		this.testcaseFilter = testcaseFilter;
		//Set the model
		this.setModel(new TableResultModel(this.testcaseFilter));
		this.setPreferredScrollableViewportSize(new Dimension(600, 600));
		this.setFillsViewportHeight(true);

		// Size column number
		this.getColumnModel().getColumn(0).setPreferredWidth(60);
		
		// Size column text
		this.getColumnModel().getColumn(1).setPreferredWidth(240);
		this.getColumnModel().getColumn(2).setPreferredWidth(150);
		this.getColumnModel().getColumn(3).setPreferredWidth(150);

		// configure the table structure
		this.setRowSelectionAllowed(false);
		this.setColumnSelectionAllowed(false);
		this.setEnabled(true);
		this.setShowGrid(false);
		//Initialize the defaultRenderer and insert the mouselistener 
		final UriRenderer renderer = new UriRenderer();
	    // The same renderer instance is registered as mouse listener, so the hover cell it tracks
	    // is the one it underlines.
	    this.setDefaultRenderer(URI.class, renderer);
	    this.addMouseListener(renderer);
	    this.addMouseMotionListener(renderer);
		
		this.setRowHeight(30);
	}//constructor

	@Override
	  public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	  {
	        Component c = super.prepareRenderer(renderer, row, column);
	        c.setForeground(getForeground());
	        c.setBackground(row % 2 == 0 ? evenColor : getBackground());
	     
	        return c;
	  }//prepareRenderer
	
	/**
	 * Renders URI cells as hyperlinks and opens the service book when one is clicked.
	 */
	class UriRenderer extends DefaultTableCellRenderer implements MouseListener, MouseMotionListener 
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Hovered cell, -1/-1 when the mouse is outside every cell.
		 */
		private int row = -1, col = -1;

		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column)
		{
			//The -> super(JTable, Object, boolean, boolean, int, int) is now already the renderer for the component
			//First view: (JTable, Object, boolean, boolean, int, int)
			// Last view: Component
			super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			
			// Get the value and set the text as value to show up. 
			String urlString = (value != null ? value.toString() : "");
			
			//Set the font and the underlying styles 
			if (!table.isEditing() && this.row == row && this.col == column)
			{
				setText("<html><u><font color='blue'>" + urlString + "</font></u></html>");
			}// if
			else if(hasFocus)
			{
				setText("<html><font color='blue'>" + urlString + "</font></u></html>");
			}//else if
			else
			{
				setText("<html><font color='blue'>" + urlString + "</font></u></html>");
			}// else
	
			return this;
		}// getTableCellRendererComponent
		
		
		public void mouseMoved(final MouseEvent event)
		{

			JTable t = (JTable) event.getSource();
			Point pt = event.getPoint();
			this.row = t.rowAtPoint(pt);
			this.col = t.columnAtPoint(pt);
	
			// Outside any cell both are reset so no cell is underlined.
			if (this.row < 0 || this.col < 0)
			{
				this.row = -1;
				this.col = -1;
			}// if
	
			// Repaint so the underline follows the mouse.
			t.repaint();
		}// mouseMoved
	

		public void mouseExited(final MouseEvent event)
		{
			JTable t = (JTable) event.getSource();
	
			this.row = -1;
			this.col = -1;
			t.repaint();
		}// mouseExited
		

		public void mouseClicked(final MouseEvent event)
		{
			JTable table = (JTable) event.getSource();
			Point p = event.getPoint();
			int row = table.rowAtPoint(p);
			int column = table.columnAtPoint(p);
			
			// For the table cell content with the class "URI"
			if (row >= 0 && column >= 0 && table.getColumnClass(column).equals(URI.class)) 
		    {
				final URI url = (URI) table.getValueAt(row, column);
				// The testcase name is looked up in the table's filtered order list at the clicked
				// row, minus its first 8 characters and lower-cased; substring(8) throws on names
				// shorter than 8 characters.
				String id = TestsuiteInfo.getInstance().getTestcaseNameByOrder(TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).get(row), testcaseFilter).substring(8);
				final String testcaseName = id.toLowerCase();
				Logging.getLogger().info(url + " row:" + row + " col: " + column + " testcase: " + testcaseName);
		        // Building the dialog is deferred with invokeLater, so the click handler returns
		        // first.
		        EventQueue.invokeLater(new Runnable() {
					public void run() 
					{
						DialogServiceBook serviceBook = new DialogServiceBook(new JFrame(), true, testcaseName, url.toString());
						// A null argument centers the dialog on the screen.
						serviceBook.setLocationRelativeTo(null);
						serviceBook.setVisible(true);
					}
				});
		    }
			
			table.repaint();
		}// mouseClicked

		
		//Dummy mouse listener code
		public void mouseDragged(final MouseEvent event)
		{
		}// mouseDragged
		public void mousePressed(final MouseEvent event)
		{
		}// mousePressed
		public void mouseReleased(final MouseEvent event)
		{
		}// mouseReleased
		public void mouseEntered(final MouseEvent event)
		{
		}// mouseEntered
	}//class UriRenderer
}//TableResultFactory
