package view.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

import model.UserAdministration;
import support.StandIn;
import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * The result tables after a run: per test case the result icon, text and the link to its first
 * error; a Guest sees warnings as ok and no link column.
 */
public class TableResultTest
{
	/**
	 * Given to the models and to getTestcaseOrderList in assertRow's failure message.
	 */
	private static final Vector<String> FILTER = new Vector<String>(Arrays.asList("componentReplacement"));

	@BeforeClass
	public static void start() throws Exception
	{
		StandIn.start();
	}

	@Test
	public void rowsShowResultTextAndLinkToTheFirstError() throws Exception
	{
		UserAdministration.getInstance().login("Service", "<SERVICE_PASSWORD>");
		// Firmware has state 1 and codes 2 and 1, Interface has -1 and 3, and Cis has 0 with no
		// codes. Keyboard is absent, so the rows expected below are error with link #2, warning
		// with #3, ok with no link, and the cog with blank text.
		results("TestcaseFirmware", 1, 2, 1, "TestcaseInterface", -1, 3, "TestcaseCis", 0);
		TableResultModel model = new TableResultModel(FILTER);

		// Column 3 holds URI values, which is where the links live.
		assertEquals(URI.class, model.getColumnClass(3));
		assertRow(model, "Firmware update", "icon_error", " Failed", "#2");
		assertRow(model, "Host interface", "icon_warn", " Passed with warnings", "#3");
		assertRow(model, "CIS self test", "icon_ok", " Passed", "");
		assertRow(model, "Keyboard", "icon_cog", " ", "");
	}

	@Test
	public void guestSeesWarningsAsOkAndNoLinks() throws Exception
	{
		UserAdministration.getInstance().login("Guest", "<GUEST_PASSWORD>");
		results("TestcaseInterface", -1, 3);
		TableResultGuestFactory table = new TableResultGuestFactory(FILTER);

		// The guest table shows three columns, while its model still keeps the #3 link in column
		// 3.
		assertEquals(3, table.getColumnCount());
		assertRow((TableResultModel) table.getModel(), "Host interface", "icon_ok", " Passed", "#3");
	}

	/** name, state, codes..., name, state, ... as the error list of testsuite.Test holds them */
	private static void results(Object... values)
	{
		HashMap<String, List<Integer>> errors = new HashMap<String, List<Integer>>();
		List<Integer> current = null;
		for (Object v : values)
		{
			if (v instanceof String)
			{
				// Each name starts a new list, and the numbers that follow are added to it: the
				// first is the state, the rest are error codes.
				errors.put((String) v, current = new Vector<Integer>());
			}
			else
			{
				// The values must start with a name; a number before any name finds current null.
				current.add((Integer) v);
			}
		}
		testsuite.Test.getInstance().setErrorList(errors);
	}

	private static void assertRow(TableResultModel model, String title, String icon, String text, String link)
	{
		for (int i = 0; i < model.getRowCount(); i++)
		{
			// Titles sit in column 1 with a leading space.
			if (model.getValueAt(i, 1).equals(" " + title))
			{
				assertTrue(((ImageIcon) model.getValueAt(i, 0)).getDescription().contains(icon));
				assertEquals(text, model.getValueAt(i, 2));
				// An empty link string gives an empty URI, which is what a row without errors must
				// hold.
				assertEquals(URI.create(link), model.getValueAt(i, 3));
				return;
			}
		}
		throw new AssertionError(title + " not in " + TestsuiteInfo.getInstance().getTestcaseOrderList(FILTER));
	}
}
