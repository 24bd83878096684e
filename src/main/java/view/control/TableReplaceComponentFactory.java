package view.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import model.Logging;
import model.Skin;

import testsuite.rc3000.TestsuiteAdministration;
import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * Single-selection table of the filtered testcases; selecting a row makes that testcase the
 * selected one.
 */
public class TableReplaceComponentFactory extends JTable
{
	private static final long serialVersionUID = 1L;
	private static final Color evenColor = Skin.getGrey();
	
    private Vector<String> testcaseFilter = null;
	
	
	public TableReplaceComponentFactory(final Vector<String> testcaseFilter)
	{
		this.testcaseFilter = testcaseFilter;

		this.setModel(new TableReplaceComponentModel(this.testcaseFilter));
		this.setPreferredScrollableViewportSize(new Dimension(600, 600));
		this.setFillsViewportHeight(true);

		// Size columns
		this.getColumnModel().getColumn(0).setPreferredWidth(60);
		this.getColumnModel().getColumn(1).setPreferredWidth(390);
		this.getColumnModel().getColumn(2).setPreferredWidth(150);

		// Add the listeners
		this.getSelectionModel().addListSelectionListener(new RowListener());

		// configure the table structure
		this.setRowSelectionAllowed(true);
		this.setColumnSelectionAllowed(false);
		// Single selection, so getSelectedRow is the only selected row.
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setEnabled(true);
		this.setShowGrid(false);
		
		this.setRowHeight(30);
	}//constructor
	
	private void selectOneTestcase()
	{
		int selectedRow = this.getSelectedRow(); // Get the index of the
													// selected row
		TableModel model = this.getModel();

		// Unselect the old row, if a new row is selected
		for (int i = 0; i < model.getRowCount(); i++)
		{
			if (i == selectedRow) // if the row is the selected one
			{
				//Get the filtered subject (testcaseschedule order from the testcase filter
				int testcaseOrderValue = TestsuiteInfo.getInstance().getTestcaseOrderList(this.testcaseFilter).get(i);
				
				//Testcase ID without filtering (null)
				String testcaseID = TestsuiteInfo.getInstance().getTestcaseNameByOrder(testcaseOrderValue, null);
				
				TestsuiteAdministration.getInstance().setSelectedTestcase(testcaseID);
				
				//Logging
				Logging.getLogger().info("Testcase with ID: \"" + testcaseID + "\" choosed");
			}//if(i == selectedRow)
			else
				// unselect the other rows
			{
				// Column 0 holds status icons in this model; the instanceof check keeps
				// non-Boolean cells from being cast.
				if (model.getValueAt(i, 0) instanceof Boolean && (boolean)model.getValueAt(i, 0) == true)
				{
					model.setValueAt(new Boolean(false), i, 0);
				}//if ((boolean)getValueAt(i, 0) == true)
			}//else
		}//for(int i = 0; i < model.getRowCount(); i++)		
	}//selectOneTestcase
	
	  private class RowListener implements ListSelectionListener//rowSelectionListener
	    {
	    	public void valueChanged(final ListSelectionEvent event)
	    	{
	    		//Just one component should be selected.
	    		//return on a "valueIsAdjusting" on first execution
				if(event.getValueIsAdjusting())
				{
					return;
				}//if valueIsAdjusting
				
				//Go into the method
				selectOneTestcase();
	    	}//valueChanged
	    }//RowListener
	
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
	    Component c = super.prepareRenderer(renderer, row, column);
	    c.setForeground(getForeground()); 
	    // Even rows (0, 2, 4, ...) get the skin grey, odd rows the table background.
	    c.setBackground(row % 2 == 0 ? evenColor : getBackground());
	    return c;
	}//prepareRenderer
	

}//TableReplaceComponentFactory
