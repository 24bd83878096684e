/*
 * Checks the program start. Once StandIn and Init(false).setup() have run for the class, the paths
 * lie in the application directory, the service book index exists, and the main window opens with
 * the default Guest session. A later Service login is then checked through the side-menu buttons
 * and the status bar. The second test opens the info pane and gathers every JLabel text of the
 * side-menu panel to look for the device values.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Program;
import support.StandIn;
import view.FrameMain;
import view.control.JxPanelMenu;
import view.control.Statusbar;

/**
 * J1 start (and the window following a log-in) and J4 device info, as model.DiagnosticSystem joins them, against the stand-in.
 */
public class StartTest
{
	/**
	 * Runs once before both tests, and both depend on the shared singletons it sets up.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		StandIn.start();
		new Init(false).setup();
	}

	@Test
	public void setupSwitchesPathsWritesServicebookAndOpensMainWindow()
	{
		// This is the parent of the working directory, and the protocol path has to resolve below
		// it.
		File appDir = new File(".").getAbsoluteFile().getParentFile();
		assertTrue(Path.scanInterfacePaths);
		assertTrue(Path.PROTOCOL, new File(Path.PROTOCOL).getAbsolutePath().startsWith(appDir.getPath()));
		assertTrue(new File(Path.SERVICEBOOK_HTML, "index.html").isFile());

		FrameMain frame = new FrameMain();
		// The default login has to give the Guest session, under which the single-component entry
		// of the side menu is hidden.
		UserAdministration.getInstance().loginDefaultUser();
		assertEquals("Guest", UserAdministration.getInstance().getSession());
		assertEquals(4, frame.getJMenuBar().getMenuCount());
		assertFalse(JxPanelMenu.getInstance().getMenuButtons().get("SingleComponent").isVisible());

		// J2: a log-in makes the side menu and the status bar follow the role
		assertTrue(UserAdministration.getInstance().login("Service", "<SERVICE_PASSWORD>"));
		assertTrue(JxPanelMenu.getInstance().getMenuButtons().get("SingleComponent").isVisible());
		assertFalse(JxPanelMenu.getInstance().getMenuButtons().get("Acceptance").isVisible());
		assertEquals("Logged in as: Service", Program.find(frame, Statusbar.class).getField(0).getText());
		frame.dispose();
	}

	@Test
	public void infoPaneShowsDeviceValuesOfTheScanController()
	{
		JxPanelMenu.getInstance().setInfoTask();
		List<String> texts = new ArrayList<String>();
		collect(JxPanelMenu.getInstance(), texts);
		// The whole list is passed as the message, so a failure shows every label text that was
		// found.
		assertTrue(texts.toString(), texts.contains("localhost"));
		assertTrue(texts.toString(), texts.contains("2.1.0"));
		assertTrue(texts.toString(), texts.contains("RM30000250231000010000"));
		assertTrue(texts.toString(), texts.contains("USB 3.0"));
	}

	/**
	 * Walks the component tree depth first and adds each label's text. Every Component that is a
	 * Container, labels included, is searched as well.
	 */
	private static void collect(Container c, List<String> texts)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JLabel)
			{
				texts.add(((JLabel) k).getText());
			}
			if (k instanceof Container)
			{
				collect((Container) k, texts);
			}
		}
	}
}
