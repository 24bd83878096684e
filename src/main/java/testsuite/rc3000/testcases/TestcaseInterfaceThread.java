/*
 * Runs the USB interface diagnostic test case as a finite state machine on its own thread. run()
 * loops over the TestcaseStates values: START builds the interface list, CHECK_CONNECTION reopens
 * each interface, reads its protocol and link version and calls the link test, TEST_EVALUATION
 * lets the user repeat the test, and END reports the result to the receiver and stops the loop.
 * Each device step goes through ScanController.interfaceCall; a negative fault code leads to
 * SYSTEM_ERROR and a positive one records a test error. The fields faultCode, protocol,
 * testFailed, errorCode and testcaseInfo carry results from one step to the next, so
 * evaluateLinkError depends on protocol having been set first in CHECK_CONNECTION.
 */
package testsuite.rc3000.testcases;

import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.UserAdministration;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;
import model.rpc.device.shared.Interface;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;
import testsuite.rc3000.TestsuiteAdministration;

public class TestcaseInterfaceThread extends TestcaseThread implements Runnable {

	/**
	 * Error codes are numbered in the constructor, so these zero initialisers are overwritten
	 * before any error is reported.
	 */
	private int ERROR_SYSTEM_ERROR = 0;
	private int ERROR_NO_USB_CONNECTION = 0;
	private int ERROR_NO_USB3_CONNECTION = 0;
	private int ERROR_CHANGE_INTERFACE_TO_USB = 0;
	private int ERROR_USER_ABORT = 0;
	
	private ResourceBundle resource;
	private String testcaseName = null;
	private int faultCode = 0;
	
	private boolean testFailed = false;
	private String testcaseInfo = "";
	private int errorCode = -1;
	private String protocol = null;
	/**
	 * Link protocol version from the device's getInterface reply; -1 until the first query.
	 */
	private int rltp_version = -1;

	private Vector<Interface> interfacesToTest = null;
	
	/**
	 * START always leads to CHECK_CONNECTION, which leaves via TEST_EVALUATION or SYSTEM_ERROR;
	 * both of those, and TEST_ABORTED, reach END, which ends the loop.
	 */
	private static enum TestcaseStates {START, CHECK_CONNECTION, CHANGE_INTERFACE,
										TEST_EVALUATION, TEST_ABORTED, SYSTEM_ERROR, END}
	private TestcaseStates state = TestcaseStates.START;
	/**
	 * Volatile so that a write from another thread is seen by the loop in run().
	 */
	private volatile boolean stopThread = false;
	private TestsuiteGetInterface receiver = null;

	public TestcaseInterfaceThread() {
		
		// Set error codes
		COUNT_OF_ERRORS = 0;
		// Codes are handed out in order from the inherited COUNT_OF_ERRORS: system error 0, no USB
		// 1, no USB 3 2, change interface 3, user abort 4, which leaves COUNT_OF_ERRORS at 5.
		ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
		ERROR_NO_USB_CONNECTION = COUNT_OF_ERRORS++;
		ERROR_NO_USB3_CONNECTION = COUNT_OF_ERRORS++;
		ERROR_CHANGE_INTERFACE_TO_USB = COUNT_OF_ERRORS++;
		ERROR_USER_ABORT = COUNT_OF_ERRORS++;


		// Takes the text before the first "Thread" in the class name, so TestcaseInterfaceThread
		// becomes "TestcaseInterface"; this name keys every Test and receiver call.
		testcaseName = this.getClass().getSimpleName().split("Thread")[0];
										
		// If only the test framework is tested then go directly to evaluation
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
			// This skips START, so interfacesToTest stays null until the user chooses to repeat
			// and START runs.
			state = TestcaseStates.TEST_EVALUATION;
		}
	}

	@Override
	public void run() {
		Thread.currentThread().setName(testcaseName);
		Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");
		
		// The receiver and the resource bundle are fetched here on the worker thread, so END and
		// the dialog texts rely on run() having started.
		receiver = TestsuiteGetImpl.getInstance();
		resource = Language.getInstance().getBundle();
		
		Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);
		
		Vector<String> sessions = new Vector<String>();
		sessions.add("Factory");
		sessions.add("Service");
		sessions.add("Guest");
		
		String usb2Only = Preferences.getInstance().getXmlOption(Preferences.Option.Usb2OnlyOk);
		
		int dialogCount = 0;

		while (!stopThread) {
    		
    		switch (state) {
    		
    			case START:
    				Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
    
    				setInterfacesToTest();
    				
    				state = TestcaseStates.CHECK_CONNECTION;
    				break;
    				
    			case CHECK_CONNECTION:
    				testFailed = false;
    				errorCode = -1;
    				testcaseInfo = "";
    				
    				// A break inside this loop leaves the for loop, not the switch, so the first
    				// failing interface stops the remaining ones. The code after the loop then
    				// moves to TEST_EVALUATION unless SYSTEM_ERROR was set.
    				for (Interface iFace : interfacesToTest) {
    					Logging.getLogger().debug("Do speed test with interface: " + iFace);
    					
    					Vector<Object> reOpenParams = new Vector<Object>();
    					reOpenParams.add(iFace.value());
    					// Reopens the connection on the given interface before its protocol is
    					// queried.
    					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "reOpenConnection",
    											reOpenParams, sessions, false);
    					if (faultCode != 0) {
    						if (faultCode < 0) {
    							state = TestcaseStates.SYSTEM_ERROR;
    						} else {
        						// Change Interface failed
        						Logging.getLogger().error("Change Interface to " + iFace.value() + " failed!!!");
        						Test.getInstance().setError(testcaseName, ERROR_CHANGE_INTERFACE_TO_USB);
        						state = TestcaseStates.TEST_EVALUATION;    							
    						}
    						break;
    					}
    					
    					// Query the current interface to check whether USB 2 or USB 3 is used
    					Vector<Object> interfaceParams = new Vector<Object>();
    					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "getInterface",
    							interfaceParams, sessions, false);
    					if (faultCode != 0) {
    						if (faultCode < 0) {
    							state = TestcaseStates.SYSTEM_ERROR;
    						} else {
		    					// getInterface failed
		    					Logging.getLogger().error("Get Interface failed!!!");
								Test.getInstance().setError(testcaseName, ERROR_NO_USB_CONNECTION);
								state = TestcaseStates.TEST_EVALUATION;	
    						}
							break;
    					}

						// The map holds the reply to the getInterface call just made; the casts
						// below expect "protocol" as a String and "rltp_version" as an Integer.
						HashMap returnHashMap = ScanController.getInstance().getReturnHashMap();		
						Logging.getLogger().debug(returnHashMap);

						// If the call is OK check the protocol
						protocol = (String) returnHashMap.get("protocol");
						rltp_version = (Integer) returnHashMap.get("rltp_version");
						
						// A scanner of USB type 3 passes only with rltp_version 2 and protocol
						// "usb3"; any other scanner accepts "usb" or "usb3".
						if (DeviceData.getInstance().getScannerUsbType() == 3) {
						// If the scanner supports USB 3 (USB type == 3) then check for version 2
							if (rltp_version != 2 || !protocol.equals("usb3")) {
								
								// In the Factory session a USB 3 scanner that is not on a USB 3
								// link is failed straight away, with no dialog.
								if (UserAdministration.getInstance().getSession().equals("Factory") && dialogCount == 0) {
									Logging.getLogger().error("SET TESTCASE ERROR TO: " + ERROR_NO_USB3_CONNECTION);
									Test.getInstance().setError(testcaseName, ERROR_NO_USB3_CONNECTION);
									state = TestcaseStates.TEST_EVALUATION;
									break;
								}
								
								// if in other session than Factory ask user if only usb2 is Ok!
								if (dialogCount == 0) {
									Object[] answers = { resource.getString("answerYes"), 
											resource.getString("answerNo") };
									
									// With custom options the dialog returns the index of the
									// chosen button, so "answerNo" at index 1 matches NO_OPTION.
									// Closing the dialog returns CLOSED_OPTION (-1), which is
									// treated like "answerYes", and the test goes on to the link
									// test.
									if (JOptionPane.showOptionDialog(null, 
											resource.getString("askOnlyUsb2Ok"), 
											resource.getString("onlyUsb2"), JOptionPane.OK_CANCEL_OPTION, 
											JOptionPane.WARNING_MESSAGE, null, answers, answers[0]) == JOptionPane.NO_OPTION) {
										Logging.getLogger().error("### SET TESTCASE ERROR TO: " + ERROR_NO_USB3_CONNECTION);
										Test.getInstance().setError(testcaseName, ERROR_NO_USB3_CONNECTION);
										
										state = TestcaseStates.TEST_EVALUATION;
										break;
									}
								}

							}							
						} else {
							if (!protocol.equals("usb") && !protocol.equals("usb3")) {
		    					Test.getInstance().setError(testcaseName, ERROR_NO_USB_CONNECTION);
	    						state = TestcaseStates.TEST_EVALUATION;
	    						break;
							}
						}
    					
    					// A zero result moves to the next interface. With the single USB entry,
    					// that ends the loop and leads to TEST_EVALUATION.
    					faultCode = linkTest(iFace, sessions);
    					
    					if (faultCode == 0) {
	    					continue;
	    				} 

	    				if (faultCode < 0) {
							state = TestcaseStates.SYSTEM_ERROR;
						} else {
							Logging.getLogger().error("ERROR: no connection with interface " + iFace.value());
	    					state = TestcaseStates.TEST_EVALUATION;

	    					// Fills testFailed, errorCode and testcaseInfo, which are reset at the
	    					// start of each CHECK_CONNECTION pass.
	    					evaluateLinkError(iFace);
							if (testFailed) {
								Test.getInstance().setError(testcaseName, errorCode);
								Test.getInstance().setTestcaseInfo(testcaseName, testcaseInfo);
								state = TestcaseStates.TEST_EVALUATION;
	    					}
						}
    					break;
    				}
    				if (state != TestcaseStates.SYSTEM_ERROR) {
    					state = TestcaseStates.TEST_EVALUATION;
    				}
    				break;
    				
        		case TEST_EVALUATION:    			
    				state = TestcaseStates.END;				

    				// Ask user if Testcase should run again?
    				if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == 0) {
    					state = TestcaseStates.START;
    					Test.getInstance().resetErrorState(testcaseName);
    				}
    			
    				break;

        		case TEST_ABORTED:
        			Logging.getLogger().trace("Testcase aborted! ");

        			Test.getInstance().setError(testcaseName, ERROR_USER_ABORT);
        			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);    			
        			state = TestcaseStates.END;
        			break;

        		case SYSTEM_ERROR:
        			Logging.getLogger().trace("Testcase stopped, System error happening");

        			Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
        			Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);    			
        			state = TestcaseStates.END;
        			break;

    			case END:
    				Logging.getLogger().trace("Testcase finished after testing all needed interfaces");
    				Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
    				
    				// Set testcase to unused
    				TestContext.getInstance().setTestcaseInUse(false);
    				receiver.testFinished(testcaseName);
    				// This is the only assignment to stopThread in this class; the state stays
    				// END, so the abort handling after the loop does not run on this path.
    				stopThread = true;
    				break;
    		}
		}

		// When user aborts the test
		if (stopThread && !state.equals(TestcaseStates.END)) {
			Logging.getLogger().trace("Testcase aborted by user! ");

			Test.getInstance().setError(testcaseName, ERROR_USER_ABORT);
			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
			receiver.testFinished(testcaseName);
		}

		Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
	}

	/**
	 * Called on each START, so a repeated run begins with a fresh list; at present the list holds
	 * USB only.
	 */
	private void setInterfacesToTest() {
	
		interfacesToTest = new Vector<Interface>();
		interfacesToTest.add(Interface.USB);
	}
	
	
	private int linkTest(Interface iFace, Vector<String> sessions) {
		
		Logging.getLogger().debug("Call link test with interface " + iFace);
		Vector<Object> linkParams = new Vector<Object>();
		// The result is also stored in the faultCode field, which run() overwrites with the same
		// value.
		faultCode = ScanController.getInstance().interfaceCall("diagnostic", "linkTest", linkParams, sessions, false);
		return faultCode;
	}
	
	
	/**
	 * Both branches set the same error code and info, made from the fault string plus the return
	 * data of the last ScanController call. They differ only in the log text, which depends on
	 * whether the earlier getInterface reply named a USB protocol.
	 */
	private void evaluateLinkError(Interface iFace) {
		
		// now check if connected via USB2/3
		if (!protocol.equals("usb") && !protocol.equals("usb3")) {
			Logging.getLogger().error("ERROR: No connection over USB => TEST FAILED!");
			testFailed = true;
			errorCode = ERROR_NO_USB_CONNECTION;
			testcaseInfo = ScanController.getInstance().getFaultString() + ScanController.getInstance().getReturnData();

		} else {
			// else: via USB, error not recognized.
			Logging.getLogger().error("ERROR: No connection over USB");
			testFailed = true;
			errorCode = ERROR_NO_USB_CONNECTION;
			testcaseInfo = ScanController.getInstance().getFaultString() + ScanController.getInstance().getReturnData();
		}						
	}
	
}
