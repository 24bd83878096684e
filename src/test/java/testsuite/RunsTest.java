/*
 * Drives the program's window end to end for the acceptance, guest, service, single test case,
 * component replacement and reports runs, each through Program.run with a user name and menu
 * action. NAME_ASCENDING order makes the methods run j5, j6Guest, j6Service, j7, j8, j9, and later
 * ones lean on earlier state. Protocol.lastProtocolName is read after each run to find the
 * protocol it wrote, and serviceProtocol carries j7's protocol path into j9. start() sets, once,
 * the answers for the device id, personal number and failed-test prompts that every run meets.
 */
package testsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import model.DiagnosticSystem;
import model.Path;
import model.protocol.Protocol;
import support.Program;
import support.StandIn;
import support.Ui;
import support.User;
import testsuite.rc3000.TestsuiteAdministration;
import testsuite.rc3000.data.config.TestsuiteInfo;
import view.DialogTestsuiteComponents;
import view.control.JxPanelMenuActions;
import view.control.TableComponentsFactory;
import view.control.TableReplaceComponentFactory;
import view.control.TableResultFactory;
import view.control.TableResultGuestFactory;
import view.control.TreeProtocolFactory;

/**
 * J5 to J9 as a user runs them in the window, against the stand-in: acceptance, single test case,
 * component replacement with mail, reports.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RunsTest
{
	private static final String RM = "RM30000250231000010000";
	private static final Vector<String> SUITE = new Vector<String>(Arrays.asList("componentReplacement"));
	/**
	 * Set by j7 and read by j9; it stays "(none)" if j7 has not run, so j9's tree check cannot
	 * match a real protocol by accident.
	 */
	private static String serviceProtocol = "(none)";

	@BeforeClass
	public static void start() throws Exception
	{
		Program.start();
		// Each Ui.rule call pairs a prompt text with the input and the button to use; a null input
		// only presses the button.
		Ui.rule("Device id (RM number):", RM, "OK");
		Ui.rule("Personal number:", "1001", "OK");
		Ui.rule("Test failed", null, "No");
	}

	@Test
	public void j5FactoryAcceptanceWritesProtocolAndCsv() throws Exception
	{
		// Clears this device's protocol folder first, so the csv read after the run can only come
		// from this run.
		StandIn.delete(new File(Path.ACCEPTANCE_PROTOCOL, RM));
		new File(Path.ACCEPTANCE_PROTOCOL).mkdirs();
		Ui.rule("CCC-Aufkleber", "CCC0001", "OK");
		Ui.rule("BT number:", null, "-");
		// The components dialog only appears while Program.run is busy on the test thread, so a
		// second thread waits for it and fills it in.
		Thread components = new Thread(() -> {
			try
			{
				DialogTestsuiteComponents d = null;
				while (d == null)
				{
					// Polls every 200 ms; of all showing DialogTestsuiteComponents windows, the
					// last one listed by Window.getWindows() wins.
					Thread.sleep(200);
					for (Window w : Window.getWindows())
					{
						d = (w instanceof DialogTestsuiteComponents && w.isShowing()) ? (DialogTestsuiteComponents) w : d;
					}
				}
				final DialogTestsuiteComponents dialog = d;
				// Eleven entries, ten BT numbers and one RM-prefixed number, each typed and
				// confirmed with OK.
				for (String bt : new String[] {"BT51300R1046000001", "BT33295R1046000001", "BT33295R1046000002",
						"BT33295R1046000003", "BT33295R1046000004", "BT33295R1046000005", "BT33295R1046000006",
						"BT51341R1046000001", "BT51303R1046000001", "BT51325R1046000001", "RM300001001R00010000000"})
				{
					// invokeAndWait runs each entry on the event thread and waits for it, so the
					// entries reach the table one after another.
					EventQueue.invokeAndWait(() -> {
						Program.find(dialog, JTextField.class).setText(bt);
						Program.button(dialog, "OK").doClick();
					});
				}
				// the same row picked again after a Delete and a new entry is deleted again
				TableComponentsFactory table = Program.find(dialog, TableComponentsFactory.class);
				// Searches the table from row 0 for the row that holds BT51341R1046000001.
				int bt = 0;
				while (!table.getBtNr(bt).trim().equals("BT51341R1046000001"))
				{
					bt++;
				}
				final int row = bt;
				for (int k = 0; k < 2; k++)
				{
					EventQueue.invokeAndWait(() -> {
						table.changeSelection(row, 0, false, false);
						Program.button(dialog, "Delete").doClick();
						assertEquals("", table.getBtNr(row).trim());
						Program.find(dialog, JTextField.class).setText("BT51341R1046000001");
						Program.button(dialog, "OK").doClick();
					});
				}
				// Fertig closes the dialog so the acceptance run can go on.
				EventQueue.invokeAndWait(() -> Program.button(dialog, "Fertig").doClick());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		// A daemon thread cannot keep the JVM alive if the dialog never shows and the polling loop
		// never ends.
		components.setDaemon(true);
		components.start();
		// Waits up to 120000 ms, that is two minutes, for the acceptance run.
		Program.run("Factory", "<FACTORY_PASSWORD>", JxPanelMenuActions.ACTION_NAME_ACCEPTANCE, 120000);

		File dir = new File(Path.ACCEPTANCE_PROTOCOL, RM);
		String csv = new String(Files.readAllBytes(new File(dir, RM + ".csv").toPath()), "UTF-8");
		// The number deleted and entered again twice must still be in the csv.
		assertTrue(csv, csv.contains("BT51341R1046000001"));
		assertTrue(Protocol.lastProtocolName, Protocol.lastProtocolName.contains(RM + "_acceptance_"));
		assertTrue(new File(Protocol.lastProtocolName).isFile());
	}

	@Test
	public void j6GuestRunsTheVisibleTestcasesInOrderAndGetsTheTestProtocol() throws Exception
	{
		User.answersTheTestcases();
		List<String> ran = new ArrayList<String>();
		// Records the running testcase each time a testcase's state turns to RUN, which gives the
		// order in which they actually ran.
		PropertyChangeListener running = e -> {
			if (e.getNewValue() == testsuite.Test.TestcaseState.RUN)
			{
				ran.add(TestsuiteAdministration.getInstance().getRunningTestcase());
			}
		};
		testsuite.Test.getInstance().addPropertyChangeListener(running);
		Program.run("Guest", "<GUEST_PASSWORD>", JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT, 120000);
		// Removed so later runs do not add to this test's list.
		testsuite.Test.getInstance().removePropertyChangeListener(running);

		List<String> visible = new ArrayList<String>();
		// Builds the expected order from the suite's order list; the run must match it exactly,
		// nine testcases long.
		for (int order : TestsuiteInfo.getInstance().getTestcaseOrderList(SUITE))
		{
			visible.add(TestsuiteInfo.getInstance().getTestcaseNameByOrder(order, SUITE));
		}
		assertEquals(9, visible.size());
		assertEquals(visible, ran);
		assertTrue(Protocol.lastProtocolName, Protocol.lastProtocolName.contains(RM + "/test__"));
		// The guest's result table has three columns.
		assertEquals(3, Program.find(DiagnosticSystem.frame, TableResultGuestFactory.class).getColumnCount());
	}

	@Test
	public void j6ServiceSuiteStopsAtTheFirstErrorAndGetsTheServiceProtocol() throws Exception
	{
		// Arms a fault for diagnostic.linkTest; the finally block disarms it even when the run
		// throws, so later tests run without it.
		StandIn.call("stub.setFault", "diagnostic.linkTest", 1, "no link");
		try
		{
			Program.run("Service", "<SERVICE_PASSWORD>", JxPanelMenuActions.ACTION_NAME_MULTICOMPONENT, 60000);
		}
		finally
		{
			StandIn.call("stub.setFault", "diagnostic.linkTest", 0, "");
		}
		// The interface testcase fails and the firmware testcase never starts, which shows the
		// suite stopped at the first error.
		assertEquals(testsuite.Test.Result.ERROR, testsuite.Test.getInstance().getTestcaseResult("TestcaseInterface"));
		assertEquals(testsuite.Test.TestcaseState.NOT_RUN, testsuite.Test.getInstance().getState("TestcaseFirmware"));
		assertTrue(Protocol.lastProtocolName, Protocol.lastProtocolName.contains(RM + "_service_"));
		// The first result row's fourth column starts with "#".
		assertTrue(Program.find(DiagnosticSystem.frame, TableResultFactory.class).getValueAt(0, 3).toString().startsWith("#"));
	}

	@Test
	public void j7ServiceRunsTheSelectedTestcase() throws Exception
	{
		Program.login("Service", "<SERVICE_PASSWORD>");
		EventQueue.invokeAndWait(() -> JxPanelMenuActions.getInstance().setCurrentMenu(JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT));
		TableReplaceComponentFactory table = Program.find(DiagnosticSystem.frame, TableReplaceComponentFactory.class);
		// Program.row finds the row whose text is "Firmware update"; selecting it makes
		// TestcaseFirmware the selected testcase.
		int row = Program.row(table, "Firmware update");
		EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		assertEquals("TestcaseFirmware", TestsuiteAdministration.getInstance().getSelectedTestcase());

		Program.run("Service", "<SERVICE_PASSWORD>", JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT, 60000);
		assertEquals(testsuite.Test.TestcaseState.FINISHED, testsuite.Test.getInstance().getState("TestcaseFirmware"));
		assertTrue(Protocol.lastProtocolName, Protocol.lastProtocolName.contains(RM + "_service_"));
		assertTrue(new File(Protocol.lastProtocolName).isFile());
		// Kept so j9 can look for this protocol in the reports tree.
		serviceProtocol = Protocol.lastProtocolName;
	}

	@Test
	public void j8ServiceReplacesAComponentAndMailsTheProtocol() throws Exception
	{
		int port;
		// Binding port 0 lets the system pick a free port, which is freed again and handed to the
		// SMTP server.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		File mail = new File("smtp.txt");
		// A local debugging SMTP server started through python3; its output, errors included, goes
		// to smtp.txt for the check at the end.
		Process smtp = new ProcessBuilder("python3", "-m", "smtpd", "-n", "-c", "DebuggingServer", "127.0.0.1:" + port)
				.redirectOutput(mail).redirectErrorStream(true).start();
		// Sets the JavaMail SMTP port property to the port the server listens on.
		System.setProperty("mail.smtp.port", "" + port);
		// One second for the server to start listening before any mail is sent.
		Thread.sleep(1000);
		Ui.rule("Zu ersetzendes Bauteil", "BT51987", "OK");
		Ui.rule("Neues Bauteil", "BT51987R1021000123", "OK");
		Ui.rule("Ausgebautes Bauteil", "BT51987R1021000999", "OK");
		Program.run("Service", "<SERVICE_PASSWORD>", JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT, 60000);
		// Half a second for the server to write the mail before it is stopped.
		Thread.sleep(500);
		smtp.destroy();

		assertTrue(Protocol.lastProtocolName, Protocol.lastProtocolName.contains(RM + "_component_replacement_"));
		// The csv sits beside the pdf protocol under the same base name.
		File csv = new File(Protocol.lastProtocolName.replace(".pdf", ".csv"));
		// The csv line starts with the removed part, then the new part, then user fields that end
		// with personal number 1001 from start().
		assertTrue(new String(Files.readAllBytes(csv.toPath()), "UTF-8").startsWith("BT51987R1021000999;BT51987R1021000123;Anna;Berger;1001;"));
		String sent = new String(Files.readAllBytes(mail.toPath()), "UTF-8");
		assertTrue(sent, sent.contains("To: service@localhost") && sent.contains(csv.getName()));
	}

	@Test
	public void j9ReportsListTheProtocolsAndOpenTheLastOne() throws Exception
	{
		EventQueue.invokeAndWait(() -> JxPanelMenuActions.getInstance().setCurrentMenu(JxPanelMenuActions.ACTION_NAME_REPORTS));
		TreeProtocolFactory tree = Program.find(DiagnosticSystem.frame, TreeProtocolFactory.class);
		String all = "";
		// A depth-first walk over every node, each node's text on its own line.
		for (Object node : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration()))
		{
			all += node + "\n";
		}
		assertTrue(all, all.contains(serviceProtocol));

		// invokeLater does not wait for the click, so the test sleeps 1.5 s and then reads the
		// log.
		EventQueue.invokeLater(() -> Program.button(DiagnosticSystem.frame, "Open last report").doClick());
		Thread.sleep(1500);
		String log = new String(Files.readAllBytes(new File("data/log/diagnostic.log").toPath()), "UTF-8");
		// The log must show the open command together with the last protocol's file name.
		assertTrue(log.contains("OPEN CMD: kfmclient exec") && log.contains(new File(Protocol.lastProtocolName).getName()));
	}
}
