/*
 * Checks the service-book dialog in the running program. start() boots it and gives Ui the title,
 * value or null, and button for the dialogs the program opens during the tests. The first test
 * checks which page files exist per role, then opens the dialog and turns pages. The second runs
 * Firmware update with an injected update fault, clicks the result link and checks that the book
 * opens at the error's anchor. Pages load in the background, so shown() and the window search poll
 * rather than read once.
 */
package view.servicebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.tree.TreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import model.DiagnosticSystem;
import model.Path;
import model.Preferences;
import support.Program;
import support.StandIn;
import support.Ui;
import view.control.JxPanelMenuActions;
import view.control.TableReplaceComponentFactory;
import view.control.TableResultFactory;

/**
 * J10 service book: pages and contents per role, back and next, and the error page a result link
 * opens.
 */
public class ServicebookTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Program.start();
		Ui.rule("Servicebook |", null, "-");
		Ui.rule("Device id (RM number):", "RM30000250231000010000", "OK");
		Ui.rule("Personal number:", "1001", "OK");
		Ui.rule("Test failed", null, "No");
	}

	@Test
	public void pagesAndContentsFollowTheRoleAndTurn() throws Exception
	{
		Program.login("Guest", "<GUEST_PASSWORD>");
		// list() gives the file names in the folder; the assertion message prints them all.
		List<String> guest = Arrays.asList(new File(Path.SERVICEBOOK_HTML).list());
		assertTrue(guest.toString(), guest.contains("index.html") && guest.contains("keyboard.html"));
		Program.login("Factory", "<FACTORY_PASSWORD>");
		// Checked only after the Factory login, which must leave prepareshipping.html in the
		// folder.
		assertTrue(new File(Path.SERVICEBOOK_HTML, "prepareshipping.html").isFile());

		// the scan interface given by its address: the pages are local files all the same
		String host = Preferences.getInstance().getXmlOption(Preferences.Option.ScanInterfaceHost);
		// Restored right after the constructor, so only the building of the dialog sees the
		// address.
		Preferences.getInstance().setXmlOption(Preferences.Option.ScanInterfaceHost, "127.0.0.1");
		DialogServiceBook book = new DialogServiceBook(new JFrame(), false, null, null);
		Preferences.getInstance().setXmlOption(Preferences.Option.ScanInterfaceHost, host);
		TreeNode root = (TreeNode) Program.find(book, ServicebookTocFactory.class).getModel().getRoot();
		// The table-of-contents root must have 24 entries.
		assertEquals(24, root.getChildCount());
		JEditorPane editor = Program.find(book, JEditorPane.class);
		// The editor shows .tmp copies of the pages, not the HTML files themselves.
		assertEquals("index.html.tmp", shown(editor, "index.html.tmp"));
		book.setNextPage();
		// Next from index shows prepareacceptance, and Back from there shows sightcheck, not
		// index.
		assertEquals("prepareacceptance.html.tmp", shown(editor, "prepareacceptance.html.tmp"));
		book.setBackPage();
		assertEquals("sightcheck.html.tmp", shown(editor, "sightcheck.html.tmp"));
		book.dispose();
	}

	@Test
	public void resultLinkOpensTheErrorOnItsTestcasePage() throws Exception
	{
		// Code 1 makes the scan controller update fail with "flash failed", so Firmware update
		// ends with an error; it is cleared once the run returns.
		StandIn.call("stub.setFault", "system.scanControllerUpdate", 1, "flash failed");
		Program.login("Service", "<SERVICE_PASSWORD>");
		EventQueue.invokeAndWait(() -> JxPanelMenuActions.getInstance().setCurrentMenu(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT));
		JTable choice = Program.find(DiagnosticSystem.frame, TableReplaceComponentFactory.class);
		int row = Program.row(choice, "Firmware update");
		// The row is found by its title and selected on the event thread before the run starts.
		EventQueue.invokeAndWait(() -> choice.setRowSelectionInterval(row, row));
		Program.run("Service", "<SERVICE_PASSWORD>", JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT, 60000);
		StandIn.call("stub.setFault", "system.scanControllerUpdate", 0, "");

		JTable result = Program.find(DiagnosticSystem.frame, TableResultFactory.class);
		int line = Program.row(result, "Firmware update");
		// The Firmware row's link column must hold #1.
		assertEquals(URI.create("#1"), result.getValueAt(line, 3));
		// A click 5 px inside the cell's top-left corner lands in column 3 of that row.
		Rectangle cell = result.getCellRect(line, 3, true);
		EventQueue.invokeAndWait(() -> result.dispatchEvent(new MouseEvent(result, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false)));
		DialogServiceBook book = null;
		// Looks up to 50 times, 200 ms apart (about 10 s), for a showing DialogServiceBook. The
		// last one found wins, and book stays null if none appears.
		for (int i = 0; i < 50 && book == null; i++)
		{
			Thread.sleep(200);
			for (Window w : Window.getWindows())
			{
				book = (w instanceof DialogServiceBook && w.isShowing()) ? (DialogServiceBook) w : book;
			}
		}
		JEditorPane editor = Program.find(book, JEditorPane.class);
		assertEquals("firmware.html.tmp", shown(editor, "firmware.html.tmp"));
		// The page's fragment must be 1, the anchor the #1 link names.
		assertEquals("1", editor.getPage().getRef());
		final DialogServiceBook shown = book;
		// Disposed later on the event thread; the test does not wait for it.
		EventQueue.invokeLater(shown::dispose);
	}

	/** The file name of the page the editor shows, once it shows the expected one (it loads in the background). */
	private static String shown(JEditorPane editor, String expected) throws InterruptedException
	{
		String name = null;
		// Up to 50 tries 100 ms apart (about 5 s). The last name seen is returned even if it is
		// not the expected one, so the assertion shows the page actually loaded.
		for (int i = 0; i < 50 && !expected.equals(name); i++)
		{
			Thread.sleep(100);
			name = editor.getPage() == null ? null : new File(editor.getPage().getPath()).getName();
		}
		return name;
	}
}
