/*
 * Table model with one row per testcase of the filtered order list: a state icon, the localized
 * testcase name, a localized result text and a URI to the first error. Rows are built from the
 * TestsuiteInfo order list and the Test error list of each testcase. The model registers with
 * Language as soon as it is built, and a "locale" change rebuilds the column names and all cells
 * in place. The number of rows is fixed when the model is built.
 */
package view.control;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import model.Language;
import model.Path;
import model.UserAdministration;

import testsuite.Test;
import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * Four columns (result, testcase, result text, link); rows follow the filtered testcase list. The
 * link is the anchor of the first error on the testcase's service book page, empty without an
 * error.
 */
public class TableResultModel extends AbstractTableModel implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;
	private ResourceBundle res;
	private String[] columnNames = new String[4];
	private Object[][] data = null;
	private Vector<String> testcaseFilter = null;

	public TableResultModel(final Vector<String> testcaseFilter)
	{
		//Add the PropertyChangeListener
		Language.getInstance().addPropertyChangeListener(this);

		// The bundle has to be read before setColumnNames and setCellValues, because both look up
		// their keys in it.
		this.res = Language.getInstance().getBundle();
		this.testcaseFilter = testcaseFilter;
		// Sized from the same filtered order list that setCellValues walks, so order index i fills
		// row i.
		this.data = new Object[TestsuiteInfo.getInstance().getTestcaseOrderList(this.testcaseFilter).size()][4];
		this.setColumnNames();
		this.setCellValues();
	}//constructor

	private void setColumnNames()
	{
		this.columnNames[0] = this.res.getString("TableTestsuiteModel_state");
		this.columnNames[1] = this.res.getString("TableTestsuiteModel_testcase");
		this.columnNames[2] = this.res.getString("TableResultModel_result");
		this.columnNames[3] = this.res.getString("TableResultModel_link");
	}//setColumnNames

	private void setCellValues()
	{
		final ClassLoader loader = this.getClass().getClassLoader();
		List<Integer> testcases = TestsuiteInfo.getInstance().getTestcaseOrderList(this.testcaseFilter);

		for(int i = 0; i < testcases.size(); i++)
		{
			String testcaseID = TestsuiteInfo.getInstance().getTestcaseNameByOrder(testcases.get(i), this.testcaseFilter);
			// A null list means the testcase has no recorded result. Otherwise element 0 is the
			// state code and any further elements are the error codes; for example [1, 99, 1]
			// gives state 1 with first error 99.
			List<Integer> errors = Test.getInstance().getErrorListByTestcase(testcaseID);
			// State codes as in the protocol: -2 not executed, 0 ok, -1 warning, 1 error.
			int state = (errors == null) ? -2 : errors.get(0);
			// A Guest sees warnings as ok, as in the test-suite table.
			if (state == -1 && "Guest".equals(UserAdministration.getInstance().getSession()))
			{
				state = 0;
			}
			// The cog icon and empty text stay for any code not handled below, including -2 for a
			// testcase that was not executed.
			String icon = "icon_cog_16x16.png";
			String text = "";
			switch (state)
			{
				case 0:
					icon = "icon_ok_16x16.png";
					text = this.res.getString("Protocol_reportOk");
					break;
				case -1:
					icon = "icon_warn_16x16.png";
					text = this.res.getString("Protocol_reportOkWithWarn");
					break;
				case 1:
					icon = "icon_error_16x16.png";
					text = this.res.getString("Protocol_reportNotOk");
					break;
				default:
					break;
			}
			// Icons are loaded from the classpath under the 16x16 icon folder, and the resource
			// URL is passed straight to ImageIcon.
			URL url_img = loader.getResource(Path.ICON_16x16.concat(icon));
			this.data[i][0] = new ImageIcon(url_img);
			// The testcase ID is also the bundle key for its display name. The leading space pads
			// the cell, and Program.row trims it before matching titles.
			this.data[i][1] = " " + this.res.getString(testcaseID);
			// The result text is padded in the same way. The link cell set next gets "#" plus the
			// first error code, so [1, 99, 1] gives "#99"; a list holding only the state code, or
			// no list at all, gives an empty URI.
			this.data[i][2] = " " + text;
			// Index 1 holds the first recorded error code.
			this.data[i][3] = URI.create((errors != null && errors.size() > 1) ? "#" + errors.get(1) : "");
		}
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
		// Column 0 is typed ImageIcon so the table draws the icon, column 3 is typed URI, and
		// every other column is String.
		return (col == 0) ? ImageIcon.class : (col == 3) ? URI.class : String.class;
	}//getColumnClass

	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		// Only a "locale" change coming from the Language singleton rebuilds the names and cells,
		// and it writes into the existing row array.
		if (event.getSource().equals(Language.getInstance()) && event.getPropertyName().equals("locale"))
		{
			this.res = Language.getInstance().getBundle();
			this.setColumnNames();
			this.setCellValues();
		}
	}//propertyChange

}//TableResultModel
