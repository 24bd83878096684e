package view.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import model.Language;
import model.Logging;
import model.Path;

import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * Three columns (status, testcase, time); rows follow the filtered testcase list and are rebuilt
 * on locale changes.
 */
public class TableReplaceComponentModel extends AbstractTableModel implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;
	private ResourceBundle res;
	private String[] columnNames = new String[3];
	private Object[][] data = null;
	private Vector<String>testcaseFilter = null;
	
	

	public TableReplaceComponentModel(final Vector<String> testcaseFilter)
	{
		//Add the PropertyChangeListener
		Language.getInstance().addPropertyChangeListener(this);

		this.res = Language.getInstance().getBundle();
		//Get and save the filter
		this.testcaseFilter = testcaseFilter;
		//Number of rows has to be like the filtered testcases count
		int rows = (TestsuiteInfo.getInstance().getTestcaseOrderList(this.testcaseFilter).size());
		
		//Logging
		Logging.getLogger().debug("Number of Testcases: " + rows);
		
		this.data = new Object[rows][3];
		this.setColumnNames();
		this.setCellValues();
	}//constructor


	  /**
	   * set the column-headers with the strings from the .properties-file
	   * Called by constructor.
	   */
	  private void setColumnNames()
	  {
		this.columnNames[0] = this.res.getString("TableTestsuiteModel_state");
		this.columnNames[1] = this.res.getString("TableTestsuiteModel_testcase");
		this.columnNames[2] = this.res.getString("TableTestsuiteModel_time");
	  }//setColumnNames 

	  private void setCellValues()
	  {
		  final ClassLoader loader = this.getClass().getClassLoader();
		  URL url_img = null;
		  String testcaseID = null;
		  
		  //Get the filtered subject (testcase schedule order list) from the testcase filter
		  List<Integer> testcases = TestsuiteInfo.getInstance().getTestcaseOrderList(this.testcaseFilter);
		  
		  int subject = 0;
		  for(int i = 0; i < testcases.size(); i++)
		  {
			  subject = testcases.get(i);
			  
			  //Get the name of the filtered testcase
			  testcaseID = TestsuiteInfo.getInstance().getTestcaseNameByOrder(subject, this.testcaseFilter);
			  // A row whose testcase name is null keeps all three cells null.
			  if(testcaseID != null)
			  {
				  for(int j = 0; j < 3; j++)
				  {
					  switch (j)
					  {
						  case 0: // status
							  // Load the .png file
							  url_img = loader.getResource(Path.ICON_16x16.concat("icon_cog_16x16.png"));
							  this.data[i][j] = new ImageIcon(url_img);
							  break;
	
						  case 1: // Testcase
							  // The testcase ID is itself the bundle key for the displayed name.
							  this.data[i][j] = " " + this.res.getString(testcaseID);
							  break;
	
						  case 2: // Execution time
							  // E.g. " " + execution time + the localized unit string.
							  this.data[i][j] = " " + TestsuiteInfo.getInstance().getExectime(testcaseID) + this.res.getString("TableTestsuiteModel_timeUnit");
							  break;
	
						  default:
							  break;
					  }// switch (j)
				  }// for(int j = 0; j < 3; j++)
			  }// if(testcaseID != null)
		  }//for(int i = 0; i < testcases.size(); i++)
	  }//setCellValues
	
	  public int getColumnCount() 
	  {
	    return this.columnNames.length;
	  }//getColumnCount
	
	  public int getRowCount() 
	  {
	    return this.data.length;
	  }//getRowCount
	
	  public String getColumnName(int col) 
	  {
	    return this.columnNames[col];
	  }//getColumnName
	
	  public Object getValueAt(int row, int col) 
	  {
	    return this.data[row][col];
	  }//getValueAt
	
	  public Class<?> getColumnClass(int col) 
	  {
	    // The class is read from row 0; Object when that row or its cell is missing.
	    Object value = (this.data.length > 0) ? this.data[0][col] : null;
	    return (value != null) ? value.getClass() : Object.class;
	  }//getColumnClass
	  
	  public boolean isCellEditable(int row, int col) 
	  {
	        // Never editable by the user; setValueAt is only called from code.
	        return false;
	  }//isCellEditable

	  /*
	   * Don't need to implement this method unless your table's data can
	   * change.
	   */
	  public void setValueAt(Object value, int row, int col) 
	  {
	    this.data[row][col] = value;
	    fireTableCellUpdated(row, col);
	  }//setValueAt
	  
		@Override
		public void propertyChange(final PropertyChangeEvent event)
		{
			// Events from other sources or properties are ignored.
			if (event.getSource().equals(Language.getInstance()))
			{
				if (event.getPropertyName().equals("locale"))
				{
					// update the language
					this.res = Language.getInstance().getBundle();

					// update the columnNames
					this.setColumnNames();

					// update testcases and show them
					this.setCellValues();
					this.fireTableRowsUpdated(0, this.getRowCount() - 1);
				}// if(event.getPropertyName().equals("locale"))
			}// (event.getSource().equals(Language.getInstance()))
		}//propertyChange

}//TableReplaceComponentModel
