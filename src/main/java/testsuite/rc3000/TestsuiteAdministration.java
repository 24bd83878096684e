/*
 * Coordinates test runs of the device: it starts a single selected testcase, a component
 * replacement test or a whole testsuite, and when a testcase reports back through finishedTestcase
 * it decides whether to write protocols, start the next testcase or finish. The start methods
 * prepare the device through ScanController calls, reset the shared Test result lists for a
 * configuration, create the testcase object by reflection and hand it to TestContext. The shared
 * testState, testCharacter and runningTestcase fields carry a run from its start method to
 * finishedTestcase, so a start method has to come before the completion callback. Each testState
 * change is fired to property change listeners, and this object is one of them and logs it.
 */
package testsuite.rc3000;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Path;
import model.Preferences;
import model.Tester;
import model.UserAdministration;
import model.protocol.Protocol;
import model.protocol.ProtocolAdministrator;
import model.protocol.ProtocolMailing;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;
import model.rpc.device.shared.Motor;
import model.utils.Beep;
import model.utils.Folder;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestInterface;
import testsuite.TestcaseThread;
import testsuite.rc3000.data.config.TestsuiteInfo;

import view.PanelPDFgenerate;

/**
 * The administration class for the testsuite.
 */
public class TestsuiteAdministration implements PropertyChangeListener {
	/**
	 * Lifecycle of a run; finishedTestcase returns early while STOPPED, and the start methods
	 * refuse a new start only while RUN.
	 */
	public enum TestState {
		/** First state, not run */
		NOT_RUN,
		/** Testrun is active */
		RUN,
		/** The running test has been stopped */
		STOPPED,
		/** Testrun was successfully finished or a new testcase/-suite can be selected */ 
		READY
	}

	/**
	 * Selects which branch of finishedTestcase handles a completed testcase; it is set by the
	 * start method that began the run.
	 */
	public enum TestCharacter {      
		/** A single component test, started singly (manually) */
		SINGLE_COMPONENT_TEST,
		/** A test consisting of several components, started automatically */
		MULTI_COMPONENT_TEST,
		/** A component replacement test */
		COMPONENT_REPLACEMENT
	}

	/**
	 * Prefix for the class names resolved by reflection in getTestByName and getErrorsByTestcase.
	 */
	private String packageName = "testsuite";

	/**
	 * Localized texts for dialogs, taken once from Language at construction.
	 */
	private ResourceBundle resource;
	private PropertyChangeSupport support;

	/**
	 * Only changed through setTestState so that every change is fired to listeners.
	 */
	private TestState testState;
	private TestCharacter testCharacter;

	/**
	 * runningTestcase is the name handed to the current testcase object; lastTestcase copies it
	 * when a testcase completes.
	 */
	private String runningTestcase, lastTestcase;
	/**
	 * Writes the acceptance, test, service and component replacement protocols at the end of a
	 * run.
	 */
	private ProtocolAdministrator protocol;
	private String selectedTestcase;

	/** The collected fault code during starting the testsuite or testcases */
	private int faultCode = 0;

	/** Starttime of the testcase or testsuite */
	private Timestamp startTimestamp;
	/** Endtime of the testcase or testsuite */
	private Timestamp endTimestamp;
	/** Time of the testcase or testsuite execution */
	private String testTime = "";

	/**
	 * Created eagerly on class load; the constructor is private, so getInstance is the only
	 * access.
	 */
	private static final TestsuiteAdministration instance = new TestsuiteAdministration();

	/**
	 * Default constructor.
	 */
	private TestsuiteAdministration() {
		// The support object must exist before the listener registration and the first
		// setTestState call, both of which use it.
		this.support = new PropertyChangeSupport(this);
		// Registers this object on its own events so that propertyChange can log each testState
		// change.
		addPropertyChangeListener(this);
		this.resource = Language.getInstance().getBundle();
		Language.getInstance().removePropertyChangeListener(protocol);
		this.protocol = new ProtocolAdministrator();
		// The previous state is null here, so this first call fires an event.
		setTestState(TestState.NOT_RUN);
	}

	public static TestsuiteAdministration getInstance(){
		return instance;
	}

	public TestState getTestState(){
		return testState;
	}

	/**
	 * PropertyChangeSupport does not fire when old and new values are equal and non-null, so
	 * setting the same state twice notifies listeners only once.
	 */
	private void setTestState(TestState testState){
		TestState oldValue = this.testState;
		this.testState = testState;
		this.support.firePropertyChange("testState",  oldValue, testState);
	}

	public TestCharacter getTestCharacter(){
		return testCharacter;
	}

	private void setTestCharacter(TestCharacter testCharacter){
		this.testCharacter = testCharacter;
	}

	public String getRunningTestcase(){
		return runningTestcase;
	}

	private void setRunningTestcase(String runningTestcase){
		this.runningTestcase = runningTestcase;
	}

	public String getLastTestcase() {
		return lastTestcase;
	}

	public void setLastTestcase(String lastTestcase) {
		this.lastTestcase = lastTestcase;
	}

	public String getSelectedTestcase(){
		return selectedTestcase;
	}

	public void setSelectedTestcase(String selectedTestcase){
		this.selectedTestcase = selectedTestcase;
	}

	/**
	 * Run the testcase which currently has been selected.
	 */
	public void runTestcase() {
		// The session value is read but no branch of this method depends on it.
		String session = UserAdministration.getInstance().getSession();

		// Taken before any checks, so a refused start still overwrites the start time of a run
		// that is in progress.
		startTimestamp = new Timestamp(Calendar.getInstance().getTime().getTime());

		String selectedTestcase = getSelectedTestcase();

		// A null or empty selection only shows an information dialog and changes no state.
		if (selectedTestcase != null && selectedTestcase.length() > 0){
			// While a run is active a new start is refused with a message; any other state,
			// including STOPPED, allows a start.
			if (!getTestState().equals(TestState.RUN)){
				setTestState(TestState.RUN);

				Logging.getLogger().info("Disable Diagmode");
				Vector<Object> diagModeParams = new Vector<Object>();
				diagModeParams.add(Motor.MotorMode.NORMAL.value());
				diagModeParams.add("on");
				// The return value of the diagnostic mode call is not checked; only the power save
				// call below can abort the start.
				ScanController.getInstance().interfaceCall(
						"diagnostic", "setMode", diagModeParams, null, false);

				faultCode = 0;

				Logging.getLogger().info("Disable Powersafe");
				Vector<Object> powersafeParams = new Vector<Object>();
				faultCode = ScanController.getInstance().interfaceCall(
						"system", "disablePowersafe", powersafeParams, null, false);
				// A non-zero code from the device aborts the start, leaving the state STOPPED and
				// nothing reset.
				if(faultCode != 0){
					setTestState(TestState.STOPPED);
					Logging.getLogger().error("# # # DISABLE POWERSAFE FAILED");
					JOptionPane.showMessageDialog(null, resource.getString("TestsuiteAdministration_DisablePowersafeErrorMessage"), resource.getString("TestsuiteAdministration_DisablePowersafeErrorHeadline"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Start single component test
				setTestCharacter(TestCharacter.SINGLE_COMPONENT_TEST);

				// Testcase runs in the configuration "componentReplacement"
				Vector<String> config = new Vector<String>();
				// Single testcases use the "componentReplacement" configuration, the same one
				// runTestsuite walks through.
				config.add("componentReplacement");
				// The running name is null while the shared result lists are reset and then set to
				// the selected testcase.
				setRunningTestcase(null);
				Test.getInstance().reset(config);
				Test.getInstance().initErrorlist(config);
				Test.getInstance().initTestcaseInfolist(config);
				
				setRunningTestcase(selectedTestcase);

				Object test = getTestByName(selectedTestcase);
				// On successful test startup the testState will be set by the finishedTestcase method after testuite interruption.
				if (test != null){
					// The state stays RUN until the testcase calls finishedTestcase.
					TestContext.getInstance().setContext((TestInterface) test);
					TestContext.getInstance().testStart();					
				}
				else {
					Logging.getLogger().error("Test: " + selectedTestcase + " couldn't start, because no class found!");
					// Without a testcase object no completion callback will come, so the state is
					// set to READY here.
					setTestState(TestState.READY);
				}
			}
			else {
				JOptionPane.showMessageDialog(null, resource.getString("TestsuiteAdministration_OptionPaneMessage"), resource.getString("TestsuiteAdministration_OptionPaneHeadline"), JOptionPane.CANCEL_OPTION);
			}
		}
		else {
			JOptionPane.showMessageDialog(null, resource.getString("TestsuiteAdministration_OptionPaneNoSelectedTestcaseMessage"), resource.getString("TestsuiteAdministration_OptionPaneNoSelectedTestcaseHeadline"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Start the component replacement test.
	 */
	public void runComponentReplacement(){
		startTimestamp = new Timestamp(Calendar.getInstance().getTime().getTime());
		String session = UserAdministration.getInstance().getSession();
		Logging.getLogger().debug("runComponentReplacement...");

		String componentReplacementName = "ComponentReplacement";

		// Unlike runTestcase, a power save failure here returns before the state is touched, so
		// the previous state remains.
		if (!getTestState().equals(TestState.RUN)){
			faultCode = 0;

			Logging.getLogger().info("Disable Powersafe");
			Vector<Object> powersafeParams = new Vector<Object>();
			faultCode = ScanController.getInstance().interfaceCall(
					"system", "disablePowersafe", powersafeParams, null, false);
			if(faultCode != 0){
				Logging.getLogger().error("# # # DISABLE POWERSAFE FAILED");
				JOptionPane.showMessageDialog(null, resource.getString("TestsuiteAdministration_DisablePowersafeErrorMessage"), resource.getString("TestsuiteAdministration_DisablePowersafeErrorHeadline"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Start component replacement test
			Logging.getLogger().debug("Set comp. replacem. to RUN...");
			setTestState(TestState.RUN);
			setTestCharacter(TestCharacter.COMPONENT_REPLACEMENT);

			// Testcase runs in the configuration "normal"
			Vector<String> config = new Vector<String>();
			// This test runs in the "normal" configuration, not in "componentReplacement".
			config.add("normal");
			setRunningTestcase(null);
			Test.getInstance().reset(config);
			Test.getInstance().initErrorlist(config);
			Test.getInstance().initTestcaseInfolist(config);

			Logging.getLogger().debug("Set running testcase: " + componentReplacementName);
			// The fixed name is passed to the testcase constructor and later copied into
			// lastTestcase by finishedTestcase.
			setRunningTestcase(componentReplacementName);

			Object test = getTestByName(componentReplacementName);
			// On successful test startup the testState will be set by the finishedTestcase method after testuite interruption.
			if (test != null){
				TestContext.getInstance().setContext((TestInterface) test);
				TestContext.getInstance().testStart();					
			}
			else {
				Logging.getLogger().error("Test: " + componentReplacementName + " couldn't start, because no class found!");
				setTestState(TestState.READY);
			}
		}
		else {
			JOptionPane.showMessageDialog(null, resource.getString("TestsuiteAdministration_OptionPaneMessage"), resource.getString("TestsuiteAdministration_OptionPaneHeadline"), JOptionPane.CANCEL_OPTION);
		}
	}

	/**
	 * Calculates the testing time from startTimestamp and endTimestamp.
	 */
	private void setTestingTime(){
		Logging.getLogger().debug("*** START TIME: " + startTimestamp);
		Logging.getLogger().debug("*** STOP TIME: " + endTimestamp);
		int mins = 0, secs = 0;
		// Milliseconds between the stored start and end of the run; both timestamps must be set
		// before this is called.
		long diff = ((endTimestamp.getTime() - startTimestamp.getTime()));
		// Math.rint rounds to the nearest second, ties to even; for example 125400 ms gives 125.4,
		// rounded to 125 seconds, which the next lines turn into "2 min. 5s.".
		secs = (int) Math.rint(diff / 1000.0);
		// Below one minute the minutes stay 0, so 42 seconds are shown as "0 min. 42s.".
		if (secs >= 60) {
			mins = secs / 60;
			secs = secs % 60;
		}
		testTime = mins + " min. " + secs + "s.";
		Logging.getLogger().debug("*** Test Time: " + testTime);
	}

	/**
	 * @return The past testing time
	 */
	public String getTestingTime(){
		return testTime;
	}

	/**
	 * Creates the protocol file and finishes the testsuite.
	 */
	private void finishTestsuite(){
		String session = UserAdministration.getInstance().getSession();
		boolean errors = testsuiteHasErrors();
		Logging.getLogger().debug("Testsuite finished. Errors occured: " + errors);

		Logging.getLogger().debug("Show PDF creation busy dialog...");
		// Both the show and the hide are posted to the event queue, which runs them in posting
		// order, so the dialog is hidden after it was shown even if the protocol writing finishes
		// first.
		final PanelPDFgenerate busyDialog = new PanelPDFgenerate(new JFrame(), true);
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run(){
				busyDialog.setLocationRelativeTo(null);
				busyDialog.setVisible(true);
			}
		});

		// Create protocols
		if(session.equals("Factory")){
			protocol.writeAcceptanceProtocol(false);
		}
		else if(session.equals("Guest")){
			protocol.writeTestProtocol(false);
		}
		else if(session.equals("Service")){
			protocol.writeServiceProtocol(false);
		}

		Logging.getLogger().debug("Remove PDF creation busy dialog.");
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run(){
				busyDialog.setVisible(false);
				busyDialog.dispose();
			}
		});
		Logging.getLogger().debug("setTestState => READY");
		setTestState(TestState.READY);
	}

	/**
	 * Is called by a testcase on completion.
	 */
	public void finishedTestcase(){
		String session = UserAdministration.getInstance().getSession();

		// The end time and the duration are updated before the STOPPED check, so getTestingTime
		// also reflects a stopped run.
		endTimestamp = new Timestamp(Calendar.getInstance().getTime().getTime());
		setTestingTime();

		// A stopped run keeps its STOPPED state; no protocol is written and no next testcase is
		// started.
		if (getTestState().equals(TestState.STOPPED)) return;

		// Check testcase results for errors, returns 'true' if error has occurred.
		boolean error = testsuiteHasErrors();

		// Single component testing
		if (getTestCharacter().equals(TestCharacter.SINGLE_COMPONENT_TEST)){
			setLastTestcase(getRunningTestcase());

			if(error && !session.equals("Guest")){
			}

			// Single testcases always write a service protocol, whatever the session and the error
			// result.
			protocol.writeServiceProtocol(true);
			setTestState(TestState.READY);
		}
		// Component replacement testing
		else if (getTestCharacter().equals(TestCharacter.COMPONENT_REPLACEMENT)){
			setLastTestcase(getRunningTestcase());

			// With errors no CSV file, protocol or mail is produced, but the state still becomes
			// READY below.
			if(!error){
				// Generate CSV file
				String csvFile = writeComponentReplacementCSV(DeviceData.getInstance().getComponentReplacementOldBT(), DeviceData.getInstance().getComponentReplacementNewBT());
				if(csvFile == null ){
					JOptionPane.showMessageDialog(null, "CSV-Datei " + csvFile + " konnte nicht geschrieben werden. Es wird kein Protokoll erstellt", "CSV-Datei", JOptionPane.ERROR_MESSAGE);
				}
				else{
					// The time is taken again so that the protocol includes the time spent writing
					// the CSV file.
					endTimestamp = new Timestamp(Calendar.getInstance().getTime().getTime());
					setTestingTime();

					// Generate protocol
					protocol.writeComponentReplacementProtocol();

					// Inform user about success
					String prot = Protocol.lastProtocolName;

					JOptionPane.showMessageDialog(null, 
							"CSV-Datei\n" + csvFile + "\nund " + 
									"Protokolldatei\n" + prot + "\n" + 
									"erfolgreich erstellt. Es wird versucht, " + 
									"die Dateien per Email an Musterfirma zu versenden. " + 
									"Sie sollten anschlie\u00c3\u0178end einen Scanner-Funktionstest durchf\u00c3\u00bchren.");	

					// Send protocol and CSV file via e-mail
					String[] protocols = {prot, csvFile};
					String deviceId = DeviceData.getInstance().getData(DeviceData.Component.DEVICEID);
					String subject = "Komponententausch an Ger\u00c3\u00a4t " + deviceId;
					String message = "Am Ger\u00c3\u00a4t vom Typ Scan600 mit der RM-Nummer " + deviceId + 
							" wurde eine Komponente ausgetauscht. Im Anhang befindet sich das " + 
							"Serviceprotokoll (PDF) und die CSV-Datei zum Import in die " + 
							"Navision-Maschinenakte.";
					// Repeat until the e-mail has been sent or saved as file
					boolean sent = false, saved;
					ProtocolMailing mailer = new ProtocolMailing();
					// The loop ends when sendMessage or downloadMessage succeeds, or when saving is
					// chosen while createMessage fails, since there is then nothing to send or save.
					do{
						saved = mailer.createMessage(subject, message, protocols);
						if(saved) sent = mailer.sendMessage();
						if(!sent){
							Object[] txt = { "Einstellungen anpassen", "Als Datei speichern" };
							String msg = 
									"Fehlermeldung: " + mailer.getLastError() + "\n" + 
											"Das Versenden oder Speichern der Email ist fehlgeschlagen. Sie k\u00c3\u00b6nnen die Email-Einstellungen nun anpassen und es " + 
											"erneut versuchen, oder die Email als Datei speichern und sp\u00c3\u00a4ter " + 
											"versenden.";
							// The options array replaces the standard buttons, so the result is
							// the chosen option's index: 0 for the settings option, 1 for saving,
							// and -1 when the dialog is closed.
							int result = JOptionPane.showOptionDialog(null, msg, "Senden fehlgeschlagen", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, txt , txt[0]);

							// YES_OPTION equals 0, the index of the first option, so only the
							// settings choice loops back to a new send attempt.
							if(result == JOptionPane.YES_OPTION){
								// Send settings
								mailer.changeSmtpSettings();
							}
							else{
								// Save to file
								if(saved) sent = mailer.downloadMessage();
								else break;
							}
						}
					}
					while(!sent);
				}
			}

			setTestState(TestState.READY);
		}	
		// Multi component test, find next testcase
		else if (getTestCharacter().equals(TestCharacter.MULTI_COMPONENT_TEST)){
			// Stays null unless a testcase that has not run yet is found, which the finish check
			// below relies on.
			String testcaseName = null;
			TestsuiteInfo testsuiteInfo;
			String config = "componentReplacement";

			boolean errorAlarm = testsuiteHasErrors();
			Logging.getLogger().debug("has errors:" + errorAlarm);

			Vector<String> testcaseParams = new Vector<String>();
			testcaseParams.add(config);

			Logging.getLogger().debug("Looking for next testcase");
			testsuiteInfo= TestsuiteInfo.getInstance();
			// Walks the suite in configured order and stops at the first testcase still NOT_RUN;
			// for example with orders 1, 2, 3 where 1 and 2 have run, the name for order 3 is
			// picked.
			for (int i = 0; i < testsuiteInfo.getTestcaseOrderList(testcaseParams).size(); i++){
				int order = testsuiteInfo.getTestcaseOrderList(testcaseParams).get(i);
				testcaseName = testsuiteInfo.getTestcaseNameByOrder(order, testcaseParams);
				if (Test.getInstance().getState(testcaseName).equals(Test.TestcaseState.NOT_RUN)){
					break;
				}
				// Cleared after every testcase that has already run, so a completed suite ends the
				// loop with null.
				testcaseName = null;
			}
			Logging.getLogger().debug("Next testcase: " + testcaseName);
			setLastTestcase(getRunningTestcase());

			// Retrieve on-error policy for this testsuite
			boolean onErrorContinue = Preferences.getInstance().getXmlOption(Preferences.Option.ContinueAcceptanceOnError).equals("1");
			// Finish testsuite when no testcase is left or on errors
			if(testcaseName == null || (errorAlarm && !onErrorContinue)){
				finishTestsuite();
				return;
			}
			// Continue with next testcase
			setRunningTestcase(testcaseName);
			Object test = getTestByName(testcaseName);
			// On successful test startup the test state will be set by the testcase after test finish
			if (test != null){
				TestContext.getInstance().setContext((TestInterface) test);
				TestContext.getInstance().testStart();
			}
			else {
				Logging.getLogger().error("Test: " + testcaseName + " couldn't start, because no class found!");
				setTestState(TestState.READY);
			}
		}
	}

	/**
	 * Run the testsuite "componentReplacement".
	 */
	public void runTestsuite(){
		String session = UserAdministration.getInstance().getSession();

		startTimestamp = new Timestamp(Calendar.getInstance().getTime().getTime());

		// Start testsuite only once!
		if (!getTestState().equals(TestState.RUN)){
			setTestState(TestState.RUN);
			setTestCharacter(TestCharacter.MULTI_COMPONENT_TEST);

			TestsuiteInfo testsuiteInfo = TestsuiteInfo.getInstance();

			Vector<String> testcaseParams = new Vector<String>();
			testcaseParams.add("componentReplacement");
			// Begins with the first entry of the order list, so the list for
			// "componentReplacement" must not be empty.
			int order = testsuiteInfo.getTestcaseOrderList(testcaseParams).get(0);
			String testcaseName = testsuiteInfo.getTestcaseNameByOrder(order, testcaseParams);

			TestsuiteAdministration.getInstance().setRunningTestcase(null);   

			// Only the reset receives the configuration; the error and info lists are initialized
			// with null.
			Test.getInstance().reset(testcaseParams);
			Test.getInstance().initErrorlist(null);
			Test.getInstance().initTestcaseInfolist(null);
			setRunningTestcase(testcaseName);
			// Get the test and start the testcase
			Object test = getTestByName(testcaseName);

			// On successful test startup the test state will be set by the testcase after test finish
			if (test != null){
				TestContext.getInstance().setContext((TestInterface) test);
				TestContext.getInstance().testStart();                
			}
			else {
				Logging.getLogger().error("Test: " + testcaseName + " couldn't start, because no class found!");
				setTestState(TestState.READY);
			}
		}
		// Stop testsuite on second click.
		else {
			// This only changes the state; unlike stopTest it does not call testStop, and the
			// running testcase's completion callback then returns early.
			setTestState(TestState.STOPPED);
		}
	}

	/**
	 * Stop the running test.
	 */
	public void stopTest(){
		// The testcase is stopped first, then the state is set so that its completion callback is
		// ignored.
		TestContext.getInstance().testStop();
		setTestState(TestState.STOPPED);
	}

	/**
	 * Creates a testcase object for the specified name.
	 * @param testcaseName
	 * @return The generated testcase
	 */
	private Object getTestByName(String testcaseName){
		// The class is the same for every name; the name only goes into the constructor of that
		// class.
		String className =  packageName + "." + "Testcase";
		Class test = null;
		Constructor test_const = null;

		try {
			test = Class.forName(className);
			test_const = test.getConstructor(String.class);          
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} 

		try {
			// Returns null when construction throws one of the reflection exceptions caught below.
			return test_const.newInstance(testcaseName);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Debug entry point that creates each configured testcase and logs its error count.
	 */
	public static void main(String[] args){
		for(String testcaseName : TestsuiteInfo.getInstance().testcaseNames) {
			Logging.getLogger().debug("Testcase: " + testcaseName);
			Object test = TestsuiteAdministration.getInstance().getTestByName(testcaseName);
			Logging.getLogger().debug(test.getClass());
			int numErrs = TestsuiteAdministration.getInstance().getErrorsByTestcase(testcaseName);
			Logging.getLogger().debug("NUMERRS: " + numErrs);
		}
	}

	// Determines the number of errors of the given testcase
	public int getErrorsByTestcase(String testcaseName) {
		int numErrs = -1;
		String stuffedThreadName = packageName + ".rc3000.testcases." + testcaseName;
		String threadName = stuffedThreadName + "Thread";
		TestcaseThread threadInstance = null;
		Class clazz = null;
		
		try {
			clazz = Class.forName(threadName);
			Class[] params = new Class[1];
			params[0] = String.class;
			threadInstance = (TestcaseThread) clazz.getConstructor().newInstance();
			numErrs = threadInstance.getCountOfErrors();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return numErrs;
	}

	/**
	 * Sums getErrorsByTestcase over the order list of the given configuration; each order key is
	 * turned into a name using the "componentReplacement" configuration, whatever configuration
	 * was passed.
	 */
	public int getErrorCount(Vector<String> config) {
		int sumErrs = 0;
		String testcaseName;
		int testcaseKey;
		
		for (int i = 0; i < TestsuiteInfo.getInstance().getTestcaseOrderList(config).size(); i++){
			testcaseKey = TestsuiteInfo.getInstance().getTestcaseOrderList(config).get(i);
			// Testcase names are looked up in the configuration "componentReplacement"
			Vector<String> nameConfig = new Vector<String>();
			nameConfig.add("componentReplacement");
			testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(testcaseKey, nameConfig);
			int numErrs = getErrorsByTestcase(testcaseName);
			sumErrs += numErrs;
		}
		return sumErrs;
	}

	/**
	 * Checks the testcases which currently have been run for errors.
	 * @return True if any testcase has a result code other than 0 and -2
	 */
	public boolean testsuiteHasErrors(){
		boolean error = false;

		HashMap<String, List<Integer>> errorList = Test.getInstance().getErrorList();
		// The loop walks a shallow copy, so entries added to or removed from the shared map while
		// checking do not disturb the iteration; the lists themselves are shared.
		HashMap<String, List<Integer>> errorListCopy = (HashMap<String, List<Integer>>) errorList.clone();

		Logging.getLogger().debug("check testsuite for error");
		for (Map.Entry<String, List<Integer>> testcase : errorListCopy.entrySet()) {
			List<Integer> errorcodeList = testcase.getValue();
			// Any result code other than 0 and -2 counts as error
			if (errorcodeList.get(0) != 0 && errorcodeList.get(0) != -2)
				error = true;
		}
		return error;
	}

	/**
	 * Ask the user to redo the last test after an error occured.
	 * @param testcase The testcase name
	 * @return The choosen option
	 */
	public int askUserRedoTestAfterError(String testcase){
		// The beep runs while the dialog is open and is stopped on both return paths.
		Beep beep = new Beep();
		beep.start();

		int numErrs = -1;
		String ans;
		// A testcase counts as failed only when its list holds more than one entry.
		boolean hasErrors = Test.getInstance().getErrorListByTestcase(testcase).size() > 1 ? true : false;

		if(hasErrors) {

			// The error count from the testcase thread class sets the upper limit of the error
			// codes looked up below.
			numErrs = TestsuiteAdministration.getInstance().getErrorsByTestcase(testcase);

			List<Integer> errors = Test.getInstance().getErrorListByTestcase(testcase);

			String error = "";

			try {
				error = "Der folgende Fehler trat beim Test \"" + resource.getString(testcase) + "\" auf:\n";
				} 
			catch (MissingResourceException e) {
				e.printStackTrace();
				}

			// Codes from 1 to numErrs minus 1 that appear in the list are translated; for example
			// code 3 of testcase "X" uses the key "Servicebook_X_err3", and missing keys are only
			// printed.
			for (int i = 1; i < numErrs; i++) {
				if (errors.contains(i)) {
					try {
						String src = "Servicebook_".concat(testcase).concat("_err").concat(Integer.toString(i));
						ans = resource.getString(src);
						error += "  - " + ans + "\n";
					} catch (MissingResourceException e) {
						e.printStackTrace();
					}
				}
			}
			String from = Test.getInstance().getTestcaseInfo().get(testcase);
			// Extra information recorded for the testcase is appended after a blank line when it
			// is not empty.
			if (!from.equals("")) {
				error += "\n";
				error += from + "\n";
			}
			error += resource.getString("askRedoTest");
			Logging.getLogger().debug("Testcase " + testcase + " FAILED with error: " + error);
			Logging.getLogger().debug("  => Ask user to repeat");
			Object[] options = { resource.getString("answerYes"), resource.getString("answerNo") };
			
			// Returns 0 for the yes option, 1 for no and -1 when the dialog is closed; -1 is also
			// returned when the testcase has no errors.
			int result = JOptionPane.showOptionDialog(null, error, resource.getString("commonErrorHeadline"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
			beep.quit();

			return result;
		}
		beep.quit();
		return -1;
	}

	/**
	 * Add a property change listener for all testsuite properties.
	 * @param l the listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener l){
		support.addPropertyChangeListener(l);
	}

	/**
	 * Remove specified property change listener.
	 * @param l the listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener l){
		support.removePropertyChangeListener(l);
	}

	/**
	 * Only this object's own testState events are logged; the source check uses the class name in
	 * the default toString.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt){
		// testState property changed
		if (evt.getSource().toString().contains("TestsuiteAdministration") && evt.getPropertyName().equals("testState"))
			Logging.getLogger().info("Set testState to " + getTestState());
	}

	private String writeComponentReplacementCSV(String oldBT, String newBT) {
		BufferedWriter csvFile = null;
		String forename = Tester.getInstance().getForename();
		String lastname = Tester.getInstance().getLastname();
		String personalNumber = Tester.getInstance().getPersonalNumber();
		String deviceId = DeviceData.getInstance().getData(DeviceData.Component.DEVICEID);
		// The protocol folder and the per-device subfolder are checked before the file is created
		// in that subfolder.
		Folder.checkDir(Path.PROTOCOL);
		String pdir = Path.PROTOCOL.concat("/").concat(deviceId);
		Folder.checkDir(pdir);
		pdir = pdir.concat("/");
		// The file name is "<deviceId>_component_replacement_<date time>.csv" inside the device
		// folder.
		String filename = pdir.concat(deviceId).concat("_component_replacement_").concat(Protocol.getDateTime()).concat(".csv");

		Logging.getLogger().debug("Comp-Repl. CSV-File: " + filename);

		try {
			// Writes with the platform default character encoding, since no charset is given.
			csvFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename)));
			// The file holds a single semicolon separated line: old value, new value, forename,
			// last name, personal number and the current date as dd.MM.yyyy.
			csvFile.write(oldBT + ";");
			csvFile.write(newBT + ";");
			csvFile.write(forename + ";");
			csvFile.write(lastname + ";");
			csvFile.write(personalNumber + ";");

			SimpleDateFormat s = new SimpleDateFormat("dd.MM.yyyy");
			s.setTimeZone(TimeZone.getDefault());
			csvFile.write(s.format(new Date()));

			csvFile.newLine();

		} catch (FileNotFoundException e) {
			// Any write or open failure makes the method return null, which finishedTestcase
			// reports to the user.
			filename = null;
			e.printStackTrace();
		} catch (IOException e) {
			filename = null;
			e.printStackTrace();
		} finally {
			try {
				if (csvFile != null) {
					csvFile.flush();
					csvFile.close();
				}
			} catch (IOException e) {
				// A failing flush or close also returns null, even when all writes succeeded.
				filename = null;
				e.printStackTrace();
			}
		}
		return filename;
	}

}
