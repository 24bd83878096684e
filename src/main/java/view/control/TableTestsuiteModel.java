package view.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import model.Language;
import model.Logging;
import model.Path;

import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * Table control model for displaying a list of testcases and their
 * properties.
 * 
 */
public class TableTestsuiteModel extends AbstractTableModel implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	
	private ResourceBundle resource;
	
	private String[] columnNames = new String[3];
	
	private Object[][] data = null;
	
	/** Filter for testcase selection. */
	private Vector<String> testcaseFilter = null;

	/**
	 * Constructor
	 */
	public TableTestsuiteModel(Vector<String> testcaseFilter) {
		super();
		Language.getInstance().addPropertyChangeListener(this);
		resource = Language.getInstance().getBundle();
		
		this.testcaseFilter = testcaseFilter;
		
		// The array is sized once from the filtered list, e.g. three matching testcases give a 3x3
		// array. Later locale changes refill it but never resize it.
		int size = TestsuiteInfo.getInstance().getTestcaseOrderList(this.testcaseFilter).size();
		Logging.getLogger().debug("Number of Testcases: " + size);
		data = new Object[size][3];
		
		setColumnNames();
		setCellValues();
	}
	
	/**
	 * Setter for column names.
	 */
	private void setColumnNames() {
		columnNames[0] = resource.getString("TableTestsuiteModel_state");
		columnNames[1] = resource.getString("TableTestsuiteModel_testcase");
		columnNames[2] = resource.getString("TableTestsuiteModel_time");
	}
	
	/**
	 * Setter for cell values.
	 */
	private void setCellValues() {
		ClassLoader cl = this.getClass().getClassLoader();
		URL url = null;
		
		String testcase = null;
		int order = 0;
		
		/** Set all values */
		List <Integer> toList = TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter);
		
		// The row index equals the position in the filtered order list; the factory relies on this
		// when mapping a running testcase to a row.
		for (int row = 0; row < toList.size(); row++) {
			
			order = toList.get(row).intValue();
			testcase = TestsuiteInfo.getInstance().getTestcaseNameByOrder(order, testcaseFilter);
			// A testcase with no name for its order leaves all three cells of that row null.
			if (testcase != null) {
				for (int col = 0; col < 3; col++) {
					
					switch (col) {
					// Refilling after a locale change resets every state cell to the cog icon,
					// replacing any result icons already shown.
					case 0:	url = cl.getResource(Path.ICON_16x16.concat("icon_cog_16x16.png")); data[row][col] = new ImageIcon(url);  break;
					case 1: try {
							data[row][col] = " " + resource.getString(testcase);
							break;
						} catch (MissingResourceException e) {
							Logging.getLogger().error("### MISSING TEXT: " + testcase);
							data[row][col] = "<MISSING TEXT>: " + testcase;
							break;
						}
					case 2: data[row][col] = " " + TestsuiteInfo.getInstance().getExectime(testcase) + resource.getString("TableTestsuiteModel_timeUnit"); break;
					default: break;
					}
				}
			}
		}
	}

	/**
	 * Getter for column count.
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Getter for row count.
	 */
	public int getRowCount() {
		return data.length;
	}

	/**
	 * Getter for column name.
	 * 
	 * @param col Column index.
	 */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Getter for cell value.
	 * 
	 * @param row Row index.
	 * @param col Column index.
	 */
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	/**
	 * Getter for column class.
	 * 
	 * @param col Column index.
	 */
	public Class<?> getColumnClass(int col) {
		// Taken from row 0, so the reported class follows whatever value currently sits in the
		// first row, or Object when that row or cell is missing.
		Object value = (data.length > 0) ? data[0][col] : null;
		return (value != null) ? value.getClass() : Object.class;
	}

	/**
	 * Sets the cells editable or not editable.
	 *
	 * @param row Row index.
	 * @param col Column index.
	 * @returns True=editable, false=not editable.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * Setter for cell value.
	 * 
	 * @param value Value to add in the cell.
	 * @param row Row index.
	 * @param col Column index.
	 */
	public void setValueAt(Object value, int row, int col) {
		data[row][col] = value;
		// Notifies listeners so the table repaints just this cell.
		fireTableCellUpdated(row, col);
	}
	
	/**
	 * Getter for property changes.
	 * 
	 * @param event Property change event.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getSource().equals(Language.getInstance()) && event.getPropertyName().equals("locale")) {
			resource = Language.getInstance().getBundle();
			setColumnNames();
			setCellValues();
		}
	}
}
