package testsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import model.DiagnosticSystem;
import model.Tester;
import model.UserAdministration;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanControllerRpcFunctions;
import support.Program;
import support.StandIn;
import support.Ui;
import support.User;
import testsuite.rc3000.TestsuiteAdministration;
import view.control.JxPanelMenuActions;

/**
 * J12: each of the 25 device test cases run through the program's single-test path (Factory) and
 * its component-replacement path (Service) against the stand-in, its dialogs answered and the
 * device acted on as a user does.
 */
public class TestcasesTest
{
	/**
	 * Written into DeviceData before checkSetType runs; ServicebookTest enters the same id in its
	 * device-id dialog.
	 */
	static final String RM = "RM30000250231000010000";
	/**
	 * Run in this order; run() prefixes each name with "Testcase" to give the name
	 * setSelectedTestcase takes, and these 24 plus ComponentReplacement make the 25 results
	 * counted below.
	 */
	static final String[] FACTORY = {"SightCheck", "PrepareAcceptance", "Interface", "Firmware", "Fpga", "Interconnection",
			"Keyboard", "Operability", "HighVoltagePowerSupply", "Cis", "CisResolution", "CisAngles", "Stitching", "Scaling",
			"Calibration", "CisColorHomogenity", "Icc", "CustomerChart", "DustDetection", "ImageMeasurement", "HighAdjustment",
			"Stiffness", "SensorsChart", "PrepareShipping"};
	/**
	 * Unbounded, so the listener's add never blocks the thread that fires the state change.
	 */
	static final BlockingQueue<Object> ENDS = new LinkedBlockingQueue<Object>();

	@BeforeClass
	public static void start() throws Exception
	{
		Program.start();
		// what the device-type and worker dialogs leave behind
		DeviceData.getInstance().setData(DeviceData.Component.DEVICEID, RM);
		DeviceData.getInstance().checkSetType();
		// A refused personal number fails the setup here, before any test starts.
		assertTrue(Tester.getInstance().setPersonalNumber("1001"));
		TestsuiteAdministration.getInstance().addPropertyChangeListener(e -> {
			// Only a change out of RUN counts, so the change into RUN when a case starts is never
			// taken as its end.
			if ("testState".equals(e.getPropertyName()) && e.getOldValue() == TestsuiteAdministration.TestState.RUN)
			{
				ENDS.add(e.getNewValue());
			}
		});
		User.answersTheTestcases();
	}

	@Test
	public void everyTestcaseRunsToItsEvaluation() throws Exception
	{
		User.device("motorBlocked", 1); // a jammed drive ends Stiffness in seconds (a turning one warms up for minutes)
		Map<String, String> results = new LinkedHashMap<String, String>();
		for (String t : FACTORY)
		{
			// Each factory case gets 150000 ms (150 s) for its end and its return to IDLE
			// together.
			results.put(t, run("Factory", "<FACTORY_PASSWORD>", "Testcase" + t, 150000));
		}
		User.device("motorBlocked", 0);
		results.put("ComponentReplacement", run("Service", "<SERVICE_PASSWORD>", "ComponentReplacement", 60000));
		System.out.println("J12 results " + results);
		// Keys are unique, so a name listed twice would leave fewer than 25 entries.
		assertEquals(25, results.size());
		for (Map.Entry<String, String> r : results.entrySet())
		{
			// the licence generator is not configured, so the licence steps of Fpga and PrepareShipping
			// (and with them the shipping label) are refused; the jammed drive fails Stiffness
			boolean fails = r.getKey().matches("Fpga|PrepareShipping|Stiffness");
			// The key is the failure message, so a wrong result names its case; a TIMEOUT result
			// equals neither OK nor ERROR and fails as well.
			assertEquals(r.getKey(), fails ? "ERROR" : "OK", r.getValue());
		}
	}

	@Test
	public void dustOnTheGlassPlateKeptByTheUserGradesDustDetectionError() throws Exception
	{
		User.device("dust", 1);
		try
		{
			// The device reports dust on the glass, and the case must end as ERROR within 30 s.
			assertEquals("ERROR", run("Service", "<SERVICE_PASSWORD>", "TestcaseDustDetection", 30000));
			assertTrue(Ui.saw("Staub erkannt"));
		}
		finally
		{
			// Set back in finally, so a failed assertion does not leave dust or an open cover for
			// later tests.
			User.device("dust", 0);
			User.device("sensors", User.map("OtOffen", 0));
		}
	}

	@Test
	public void deviceFaultsEndTheirTestcaseWithAnError() throws Exception
	{
		// a device-side fault in the height adjustment's evaluation, a system fault in the interface check
		StandIn.call("stub.setFault", "diagnostic.setMode", 1, "mode refused");
		StandIn.call("stub.setFault", "diagnostic.reOpenConnection", -5, "connection lost");
		try
		{
			assertEquals("ERROR", run("Factory", "<FACTORY_PASSWORD>", "TestcaseHighAdjustment", 30000));
			assertEquals("ERROR", run("Factory", "<FACTORY_PASSWORD>", "TestcaseInterface", 30000));
		}
		finally
		{
			// Code 0 with an empty message is the same call form the other tests use to take a
			// fault away again.
			StandIn.call("stub.setFault", "diagnostic.setMode", 0, "");
			StandIn.call("stub.setFault", "diagnostic.reOpenConnection", 0, "");
			Thread.sleep(1000); // the user's answer to the height adjustment's sensor dialog opens the cover
			User.device("sensors", User.map("OtOffen", 0));
		}
	}

	/** Runs one test case the way the program's single-test (or component replacement) path does; returns its result. */
	static String run(String user, String password, String name, long timeoutMs) throws Exception
	{
		Program.login(user, password);
		// A refused login fails here, rather than running the case in the previous user's session.
		assertEquals(user, UserAdministration.getInstance().getSession());
		// Only this exact name takes the replacement menu and the replacement begin state; every
		// other name takes the single-test path.
		boolean replacement = name.equals("ComponentReplacement");
		// invokeAndWait makes the menu change on the event thread and waits for it, so it is done
		// before the test case is selected.
		EventQueue.invokeAndWait(() -> JxPanelMenuActions.getInstance().setCurrentMenu(
				replacement ? JxPanelMenuActions.ACTION_NAME_REPLACECOMPONENT : JxPanelMenuActions.ACTION_NAME_SINGLECOMPONENT));
		TestsuiteAdministration.getInstance().setSelectedTestcase(name);
		// Cleared before the begin state is set, so only an end of this start can be polled.
		ENDS.clear();
		// what the worker dialog's OK starts
		DiagnosticSystem.systemState = replacement ? DiagnosticSystem.SystemStates.BEGIN_COMPONENT_REPLACEMENT_MODE
				: DiagnosticSystem.SystemStates.BEGIN_SINGLE_TEST_MODE;
		// notify needs the monitor held, or it throws IllegalMonitorStateException. It wakes one
		// thread waiting on idleModeSync after systemState already holds the begin state.
		synchronized (ScanControllerRpcFunctions.idleModeSync)
		{
			ScanControllerRpcFunctions.idleModeSync.notify();
		}
		long t0 = System.currentTimeMillis();
		// null after timeoutMs means the suite never left RUN in time.
		Object end = ENDS.poll(timeoutMs, TimeUnit.MILLISECONDS);
		// The IDLE wait shares the deadline with the poll. A case that ends after 140 s of 150 s
		// leaves 10 s for IDLE, and the result is read even if IDLE never comes.
		while (end != null && DiagnosticSystem.systemState != DiagnosticSystem.SystemStates.IDLE && System.currentTimeMillis() - t0 < timeoutMs)
		{
			Thread.sleep(100);
		}
		// String.valueOf turns a null result into the text "null" instead of throwing.
		String result = end == null ? "TIMEOUT" : String.valueOf(testsuite.Test.getInstance().getTestcaseResult(name));
		System.out.println("J12 " + name + " " + result + " after " + (System.currentTimeMillis() - t0) + " ms, errors "
				+ testsuite.Test.getInstance().getErrorListByTestcase(name) + ", info " + testsuite.Test.getInstance().getTestcaseInfo().get(name));
		if (end == null)
		{
			// Only after a timeout: the case still running is stopped before the next run selects
			// another.
			TestsuiteAdministration.getInstance().stopTest();
		}
		return result;
	}
}
