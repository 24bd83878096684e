package view.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import model.Path;
import model.rpc.device.DeviceData;

/**
 * One row per component, columns 0 number, 1 name, 2 bt-number, 3 count, 4 status icon, 5 check
 * box; the column constants must match that order in TableComponentsModel.
 */
public class TableComponentsFactory extends JTable
{
	private static final long serialVersionUID = 1L;
	private static final int BT_COLUMN = 2;
	private static final int VALUE_COLUMN = 3;
	private static final int ICON_COLUMN = 4;
	private static final int CHECK_COLUMN = 5;
	/**
	 * Row index of the chosen component, -1 for none; set by the selection listener, read and
	 * reset by getSelectedComponent.
	 */
	private int selectedComponent;
	
	ClassLoader loader = this.getClass().getClassLoader();
	URL url_img = null;
	
	public  TableComponentsFactory() 
    {
    	 // The model must be set before the column sizing below, because getColumn(n) indexes the
    	 // model's six columns.
    	 setModel(new TableComponentsModel());
		 setPreferredScrollableViewportSize(new Dimension(600, 600));
		 setFillsViewportHeight(true);
		 
		 //Size column number
	     getColumnModel().getColumn(0).setMinWidth(25);
	     getColumnModel().getColumn(0).setPreferredWidth(25);
	     getColumnModel().getColumn(0).setMaxWidth(25);
	     
	     //Size column count
	     getColumnModel().getColumn(VALUE_COLUMN).setMinWidth(60);
	     getColumnModel().getColumn(VALUE_COLUMN).setPreferredWidth(60);
	     getColumnModel().getColumn(VALUE_COLUMN).setMaxWidth(60);
	     
	     //Size column icon
	     getColumnModel().getColumn(ICON_COLUMN).setMinWidth(60);
	     getColumnModel().getColumn(ICON_COLUMN).setPreferredWidth(60);
	     getColumnModel().getColumn(ICON_COLUMN).setMaxWidth(60);
	     
	     //Size column button
	     getColumnModel().getColumn(CHECK_COLUMN).setMinWidth(60);
	     getColumnModel().getColumn(CHECK_COLUMN).setPreferredWidth(60);
	     getColumnModel().getColumn(CHECK_COLUMN).setMaxWidth(60);
	     
	     //Add the listener
	     getSelectionModel().addListSelectionListener(new RowListener());
		 
		 //configure the table structure
	     setRowSelectionAllowed(false);
	     setColumnSelectionAllowed(false);
	     setEnabled(true);
	     setShowGrid(true);
	      
	     // JTable picks renderers by getColumnClass, so Integer, ImageIcon and Boolean columns
	     // keep the built-in renderers and only the String columns (name, bt-number) reach
	     // CellRenderer, which casts the value to String.
	     setDefaultRenderer(Object.class, new CellRenderer());
	     setRowHeight(30);
	     
	     // No component chosen yet.
	     selectedComponent = -1;

    }//constructor
    
    /**
     * Design the table cells
     * in the columns 0 (number) and 2 (bt-number), the text will be center adjusted
     *
     */
    public class CellRenderer extends JLabel implements TableCellRenderer 
    {
		private static final long serialVersionUID = 1L;
		Border unselectedBorder = null;
	    Border selectedBorder = null;
	    boolean isBordered = true;
	      
	    public CellRenderer() 
	    {
	        setOpaque(true);
	    }

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) 
		{
			// One renderer instance draws every cell, so border, icon, alignment and text are set
			// on each call to avoid carrying state over from the previous cell.
			setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			ClassLoader loader = this.getClass().getClassLoader();
			URL url_img = null;
			
			if(column == 0 || column == BT_COLUMN)   //number or bt column
			{
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			
			//if it is a icon - column
			if(((String)value).contains(".png"))
			{
		    	//Load the .png files 
		    	url_img = loader.getResource(Path.ICON_16x16.concat((String)value));
		    	setIcon(new ImageIcon(url_img));
		    	setHorizontalAlignment(SwingConstants.CENTER);
		    	setText("");
			}//if .png
			else if(((String)value).contains(".gif"))
			{
		    	//Load the .gif files 
		    	url_img = loader.getResource(Path.ICON_16x16.concat("icon_wait_16x16.gif"));
		    	setIcon(new ImageIcon(url_img));
		    	setHorizontalAlignment(SwingConstants.CENTER);
		    	setText("");
			}
			//if it has a String and it's a min.
			else if(((String)value).contains("min."))
			{
				setIcon(null);
		    	setHorizontalAlignment(SwingConstants.LEFT);
				setText((String)value);
			}
			else
			{
				setIcon(null);
		    	setHorizontalAlignment(SwingConstants.LEFT);
				setText((String)value);
			}
			
			//set background Color
			setForeground(table.getForeground());
	        // Background is always white, also for selected cells.
	        setBackground(new Color(255,255,255));
	         
	        return this;
		}//TableCellRenderer
    }//class CellRenderer

    
    /**
     * Looks for the selected component.
     * Write the component - number into the variable 'selectedComponent'.
     */
    private void selectOneComponent()
    {
    	// -1 when nothing is selected; then every check box is cleared and selectedComponent keeps
    	// its previous value.
    	int selectedRow = this.getSelectedRow();	//Get the index of the selected row
    	TableModel model = this.getModel();

    	//Unselect the old row, if a new row is selected
    	for(int i = 0; i < model.getRowCount(); i++)
		{
			if(i == selectedRow)	//if the row is the selected one
			{
				selectedComponent = selectedRow;
			}//if(i == selectedRow)
			else					//unselect the other rows
			{
				// The check column must hold a Boolean; the cast unboxes it.
				if ((boolean)model.getValueAt(i, CHECK_COLUMN) == true)
				{
					model.setValueAt(new Boolean(false), i, CHECK_COLUMN);
				}//if ((boolean)getValueAt(i, CHECK_COLUMN) == true)
			}//else
		}//for(int i = 0; i < model.getRowCount(); i++)
    }//selectOneComponent
   
    private class RowListener implements ListSelectionListener//rowSelectionListener
    {
    	public void valueChanged(ListSelectionEvent event)
    	{
    		//Just one component should be selected.
    		//return on a valueIsAdjusting on first execution
			if(event.getValueIsAdjusting())
			{
				return;
			}//if valueIsAdjusting
			
			//Go into the method
			selectOneComponent();
    	}//valueChanged
    }//RowListener
    
    
    /**
     * Cross-out the selected's component icon
     * @param row integer value, which component number.
     */
    private void completeComp(int row)
    {
    	TableModel model = this.getModel();
		// Stored as an ImageIcon so the column keeps the icon renderer.
		url_img = loader.getResource(Path.ICON_16x16.concat("icon_ok_16x16.png"));
		model.setValueAt(new ImageIcon(url_img), row, ICON_COLUMN);
    }//completeComp
    
    /**
     * Decross-out the selected's component icon
     * @param row integer value, which component number.
     */
    private void uncompleteComp(int row)
    {
    	TableModel model = this.getModel();
		url_img = loader.getResource(Path.ICON_16x16.concat("icon_none_16x16.png"));
		model.setValueAt(new ImageIcon(url_img), row, ICON_COLUMN);
    }//uncompleteComp
    
    /**
     * Count the selected components "countOfComp" down.
     * @param row
     */
    public void decrementComp(int row)
    {
    	TableModel model = this.getModel();
    	
    	//Ignore components wih count == 0    		
		int countOfComp = ((int)model.getValueAt(row, VALUE_COLUMN));
		
		//Put the value -1 to the table
		if(countOfComp > 0)
		{
			//Last device, cross out the icon
			if(countOfComp == 1)
			{
				completeComp(row);
			}
			model.setValueAt(countOfComp-1, row, VALUE_COLUMN);
		}//if(countOfComp[i] > 0)
    }//decrementComp


    /**
     * Count the selected components "countOfComp" up.
     * @param row
     */
    public void incrementComp(int row)
    {
    	//Count up the first device
		uncompleteComp(row);
    	TableModel model = this.getModel();
		model.setValueAt(1, row, VALUE_COLUMN);
    }//incrementComp


    /**
     * set bt-number in the table
     * @param row number of the row
     * @param str bt-number
     */
    public void setBtNr(int row, String str)
    {
    	TableModel model = this.getModel();
		// The leading space is stored, so getBtNr returns it as well.
		model.setValueAt(" " + str, row, BT_COLUMN);
    }
    
    /**
     * Return the bt-Number as string, which is selected by row number into the table
     * @param row number of the row
     * @return String bt-number
     */
    public String getBtNr(int row)
    {
    	// get the value of the specified cell
    	TableModel model = this.getModel();
    	// Column 2 is BT_COLUMN; returns "" until setBtNr is called, afterwards the number with a
    	// leading space.
    	return ((String) model.getValueAt(row, BT_COLUMN));
    }
    
    /**
     * checks if the counter of components is zero.
     * Called by different classes.
     * @return true = zero; false = not zero
     */
    public boolean checkCountOfComp(boolean reset)
    {
    	// compares the values into the column-array with zero
    	TableModel model = this.getModel();
		// Loops over DeviceData's component count, the same count the model used for its rows.
		for(int i = 0; i < DeviceData.getInstance().getCountOfComp(); i++)
        {
        	if(((int)model.getValueAt(i, VALUE_COLUMN)) != 0)
        	{
        		return false;
        	}
        }//for
		// Flags are only reset when every count is 0; a nonzero count returns false before this
		// point.
		if(reset)
		{
			//reset the component values
			DeviceData.getInstance().resetFlags();
		}//if(reset)
        return true;
    }//checkCountOfComp
    
    /**
     * returns the selected components and unselect the table.
     * Called by different classes.
     * @return the value of the selected component
     */
    public int getSelectedComponent()
    {
    	//get the value of the selected Component
    	int selectedComp = selectedComponent;
    	
    	//reset the selected Component
    	selectedComponent = -1;
    	// so that picking the same row again selects it anew
    	this.clearSelection();
    	
    	//unselect all components
    	TableModel model = this.getModel();
    	for(int i = 0; i < model.getRowCount(); i++)
        {
    		// Column 5 is CHECK_COLUMN; all check boxes are cleared.
    		if((boolean)model.getValueAt(i, CHECK_COLUMN) == true)
        	{
        		model.setValueAt(new Boolean(false), i, CHECK_COLUMN);
        	}//if((boolean)model.getValueAt(i, 5) == true)
        }//for
    	
    	return selectedComp;
    }//getSelectedComponent

}//TableComponentFactory
