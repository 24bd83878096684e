package view.control;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import model.Language;
import model.Path;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;

/**
 * Six columns; the row count is fixed when the model is built.
 */
public class TableComponentsModel  extends AbstractTableModel
{
	  
	  private static final long serialVersionUID = 1L;
	  private ResourceBundle res;
	  private int columns = 6;
	  private String[] columnNames = new String[columns];
	  private Object[][] data = null;

	  public TableComponentsModel() 
	  {
		res = Language.getInstance().getBundle();
		// One row per component, as counted by DeviceData at construction.
		data = new Object[DeviceData.getInstance().getCountOfComp()][columns];
	    setColumnNames();
	    setCellValues();
	  }//TableModel

	  /**
	   * set the column-headers with the strings from the .properties-file
	   * Called by constructor.
	   */
	  private void setColumnNames()
	  {
		columnNames[0] = res.getString("TableComponent_Nr");
	    columnNames[1] = res.getString("TableComponent_Name");
	    columnNames[2] = res.getString("TableComponent_BT");
	    columnNames[3] = res.getString("TableComponent_Count");
	    columnNames[4] = res.getString("TableComponent_Status");
	    columnNames[5] = res.getString("TableComponent_Delete");
	  }//setColumnNames 
	  
	  /**
	   * set the cells with strings from the .properties-file or initializes it correspond to the columns.
	   * count the values from the device data
	   * icon this column is the "none" - icon
	   * boolean false on the whole check column
	   */
	  private void setCellValues()
	  {
		  ClassLoader loader = this.getClass().getClassLoader();
		  URL url_img = null;
		  
		  for(int i = 0; i < DeviceData.getInstance().getCountOfComp(); i++)
			{
			   for(int j = 0; j < columns; j++)
			   {
				   switch (j)
				   {
				   	 //Component Number
				   	 case 0:
				   		 // The row index is stored as an Integer, so numbering starts at 0.
				   		 data[i][j] = i;
				   		 break;
				   		 
					 //Name
					 case 1: 
						 // The name key depends on height adjustment and device type, with the row
						 // index as suffix, e.g. "Device_Component44Inch2" for row 2; the bundle
						 // needs such a key for every row, or getString throws
						 // MissingResourceException.
						 if (ScanController. getInstance().hasHighAdjustment())
						 {
							 if(ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60))	//60" device
							 {
								 data[i][j] = " " + res.getString("Device_Component_HeighAdjustment60Inch" + i);
							 }
							 else																				//44" device
							 {
								 data[i][j] = " " + res.getString("Device_Component_HeighAdjustment44Inch" + i);
							 }//else
						 }//if (ScanController. getInstance().hasHighAdjustment())	
						 else
						 {
							 if(ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60))		//60" device
							 {
								 data[i][j] = " " + res.getString("Device_Component60Inch" + i);
							 }
							 else																				//44" device
							 {
								 data[i][j] = " " + res.getString("Device_Component44Inch" + i);
							 }//else
						 }//else

						 break;
						 
					 //bt-number
					 case 2: 
						 data[i][j] = "";
						 break;
					 
					 //Count
					 case 3:
						 // DeviceData's component list needs at least as many entries as there are
						 // rows.
						 data[i][j] = DeviceData.getInstance().getComp().get(i);
						 break;
						 
					 //Status
					 case 4: 
						 //Load the .png file 
				    	 url_img = loader.getResource(Path.ICON_16x16.concat("icon_none_16x16.png"));
				    	 // Every row starts with the "none" status icon.
				    	 data[i][j] = new ImageIcon(url_img);
						 break;
						 
					 //Checkbox
					 case 5: 
						 data[i][j] = new Boolean(false);
						 break;
					
				   }//switch (j)
			   
			   }//for(int j = 0; j < columns; j++)
		    }//for(int i = 0; i < countOfComp; i++)
	
	  }//setCellValues
	 
	 /**
	  * return the count of columns on the table
	  */
	  public int getColumnCount() 
	  {
	    return columnNames.length;
	  }//getColumnCount
	
	 /**
	  * return the count of rows on the table
	  */
	  public int getRowCount() 
	  {
	    return data.length;
	  }//getRowCount
	 
	 /**
	  * return the column name on the column index
	  */
	  public String getColumnName(int col) 
	  {
	    return columnNames[col];
	  }//getColumnName
	
	  public Object getValueAt(int row, int col) 
	  {
	    return data[row][col];
	  }//getValueAt
	  
	 /**
	  * return the class-type on the column index
	  */
	  public Class<?> getColumnClass(int col) 
	  {
	    // The class is read from row 0, so the model needs at least one row when JTable asks for
	    // it.
	    return getValueAt(0, col).getClass();
	  }//getColumnClass
	  
	 /**
	  * does some cell should be editable?
	  * returns true/false
	  */
	  public boolean isCellEditable(int row, int col) 
	  {
	    // Only the check column is editable; toggling it goes through setValueAt.
	    if (col == 5) 
	    {
	      return true;
	    } else 
	    {
	      return false;
	    }//else
	  }//isCellEditable

	  /**
	   * Set the value in the cell and fire an event
	   */
	  public void setValueAt(Object value, int row, int col) 
	  {
	    data[row][col] = value;
	    // Fires an update so the view repaints just this cell.
	    fireTableCellUpdated(row, col);
	  }//setValueAt

}//TableModel
