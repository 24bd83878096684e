/*
 * Runs the CIS angles test case as a state-machine thread. It resets the initiation flag, has the
 * operator insert a chart and moves the document when it is not at position 0. It then calls the
 * device's testCisAngles function and appends the fault text and return data to the testcase info.
 * A Beep sounds while the insert-chart dialog is open. In framework-only mode the constructor
 * starts at TEST_EVALUATION, and the device steps in INPUT_CHART and VERIFICATION are skipped.
 * After evaluation the operator can redo the case from START; END notifies the receiver and ends
 * the loop, and an exit without END is reported as aborted.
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
import model.rpc.device.ScanController;
import model.utils.Beep;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;
import testsuite.rc3000.TestsuiteAdministration;

public class TestcaseCisAnglesThread extends TestcaseThread implements Runnable {

	/**
	 * Error indices, renumbered consecutively from COUNT_OF_ERRORS in the constructor.
	 */
	private int ERROR_SYSTEM_ERROR				    		= 0x00;
	private int ERROR_RESET_FLAG   				     		= 0x00;
	private int ERROR_VERIFICATION   			   		 	= 0x00;
	private int ERROR_READ_IO_CONTROLLERSTATE 			 	= 0x00;
	private int ERROR_GOTO_POSITION       			   		= 0x00;
	private int ERROR_NO_STATE_REQUEST   				    = 0x00;
	private int ERROR_CANCEL          			   			= 0x00;
	
	
	// Instance data
	private String testcaseName						= null;
	private int faultCode							= 0;
	private int TIMEOUT								= 0;
	/**
	 * Replaced by a new Beep at each START, so every pass through the chart prompt uses a fresh
	 * instance.
	 */
	private Beep beep								= new Beep();


	private enum TestcaseStates {
		START, 
		RESET_FLAG, 
		INPUT_CHART, 
		VERIFICATION,
		TEST_EVALUATION, 
		SYSTEM_ERROR,
		END
	}

	private TestcaseStates 				state 					= TestcaseStates.START;
	/**
	 * Being volatile, a write from another thread is seen by the loop condition; END also sets it
	 * to true.
	 */
	private volatile boolean 			stopThread 				= false;
	private TestsuiteGetInterface 		receiver 				= null;
	private ResourceBundle 				resource;
	

	public TestcaseCisAnglesThread() {
		
		// Initialize error
		COUNT_OF_ERRORS   							  = 0;
		// Numbers the error kinds 0 to 6 in declaration order, leaving COUNT_OF_ERRORS at 7. For
		// example, ERROR_VERIFICATION is 2.
		ERROR_SYSTEM_ERROR   						  = COUNT_OF_ERRORS++;
		ERROR_RESET_FLAG   							  = COUNT_OF_ERRORS++;
		ERROR_VERIFICATION   			   			  = COUNT_OF_ERRORS++;
		ERROR_READ_IO_CONTROLLERSTATE 				  = COUNT_OF_ERRORS++;
		ERROR_GOTO_POSITION       			   		  = COUNT_OF_ERRORS++;
		ERROR_NO_STATE_REQUEST   					  = COUNT_OF_ERRORS++;
		ERROR_CANCEL          						  = COUNT_OF_ERRORS++;

	
		// Splitting "TestcaseCisAnglesThread" on "Thread" gives "TestcaseCisAngles".
		testcaseName				=  getClass().getSimpleName().split("Thread")[0];
	
		// Framework-only mode skips straight to the redo prompt and END.
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
			state = TestcaseStates.TEST_EVALUATION;
		}
	}

	@Override
	public void run() {
		// VERIFICATION uses this value; INPUT_CHART re-reads the option each time it is entered.
		String testFrameworkOnly = Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly);
		
		Thread.currentThread().setName(testcaseName);
		Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");
		receiver = TestsuiteGetImpl.getInstance();
		
		resource = Language.getInstance().getBundle();
		Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

		Vector<String> errorStrings = new Vector<String>();
		Vector<String> accessLevel   = new Vector<String>();
		
		// access levels allowed for the interface calls
		accessLevel.add("Factory");
		accessLevel.add("Service");
		accessLevel.add("Guest");
		
		while (!stopThread) {
			switch (state) {
			    case START: {
			    	// A new Beep is created here because the previous one was stopped with quit()
			    	// in INPUT_CHART.
			    	beep = new Beep();
					Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
					state = TestcaseStates.RESET_FLAG;
			    }
				break;
					
				case RESET_FLAG: {
					// A preset only; every branch below assigns the next state again.
					state = TestcaseStates.INPUT_CHART;
					
					Vector <Object> commandParameter = new Vector <Object> ();
					/*
					 * TAG:INTERFACE 
					 * NAME:SETINITIATIONFLAG
					 * PARA:DIODefaultEnabled(Bool)
					 * RETV:-
					 */
					commandParameter.addElement(false); // immer default
					// 0 is success, a negative value is a communication failure (system error),
					// and a positive value is a device fault whose text goes into the testcase
					// info.
					int returnSetInitiationFlag = ScanController
							.getInstance().interfaceCall("diagnostic", "setInitiationFlag",
									commandParameter, accessLevel, false);
					if (returnSetInitiationFlag != 0) {
						// Any communication error =>  SystemError
						if (returnSetInitiationFlag < 0) { 
							state = TestcaseStates.SYSTEM_ERROR;
						} else  // ..else: Deactivation of acceptance lock failed
						{
							Test.getInstance().setError(testcaseName, ERROR_RESET_FLAG);
							Test.getInstance().setTestcaseInfo(testcaseName, "Function: setInitiationFlag():"
									+ ScanController.getInstance().getFaultString() + "\n");
							Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
							state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
						}
					} else { // Call returned no error (normal case)
						Logging.getLogger().info("deactivate acceptance lock!");
						state = TestcaseStates.INPUT_CHART;
					}
				}
				break;	
				case INPUT_CHART: {
				
					testFrameworkOnly = Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly);
					
					// In framework-only mode the dialog and the status read are skipped, and
					// control falls through to VERIFICATION.
					if (!testFrameworkOnly.equals("1")) 
					{
					
						// Start the alarm!
						beep.start();
						
						Object[] options = { resource.getString("OptionPane_Next"),
										resource.getString("OptionPane_Cancel") };
						// The modal dialog blocks this thread, so the beep sounds exactly while
						// the operator is being asked. Index 0 is "Next"; anything else, including
						// closing the dialog, counts as cancel.
						int n = JOptionPane.showOptionDialog(null,
												resource.getString("OptionPane_InputChart"),
												resource.getString("OptionPane_InputChartHeadline"),
												JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
												null, options, options[0]);
							
						// Close the alarm!
						beep.quit();
						
						if (n == 0) { // Next pressed
							/**
							 * TAG:INTERFACE 
							 * NAME:GETMACHINSTATUS 
							 * DESC: This function is used for status request/information interface.
							 * PARA:displayFlag
							 */
							Vector <Object> commandParameter = new Vector <Object> ();
							commandParameter.add(new Integer(0)); // displayFlag 0
							int returnGetMachineStatus = ScanController.getInstance().interfaceCall("system", "getStatus",
									commandParameter, accessLevel, false);
							if (returnGetMachineStatus != 0) {
								// Any communication error =>  SystemError
								if (returnGetMachineStatus < 0) { 
									state = TestcaseStates.SYSTEM_ERROR;
								} else  // ..else: unknown error => Testcase error
								{
									Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
									state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
								}
								// Leaves the switch early so the chart check below does not
								// overwrite the error state set here.
								break;
							}
						} else {
							Test.getInstance().setError(testcaseName, ERROR_CANCEL);
							
							// Don't check the Chart, because it is not inserted!!
							Logging.getLogger().error("### TESTABBRUCH DURCH BENUTZER => CHART NICHT EINGELEGT!!");
							
							state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
							break;
						}
					}
					// Default next state; the chart check below may override it.
					state = TestcaseStates.VERIFICATION;
					if (!testFrameworkOnly.equals("1")) {
						int documentPosition = 0;
						int paperReady = 0;
						/*
						 *  Check the inserted chart
						 */
						HashMap<String,Object> retl = ScanController.getInstance().getReturnHashMap();
						Logging.getLogger().debug(retl);
						if (retl != null) {
							if (retl.containsKey("documentPosition") & (retl.containsKey("paperReady"))) {
								documentPosition = (Integer) retl.get("documentPosition");
								paperReady = (Integer) retl.get("paperReady");
							} 
						}
						  
						if (paperReady == 1 ) { // Paper ready only
					
							// Any nonzero position triggers a move to position 2000 at speed 0
							// before verification.
							if (documentPosition != 0) { // Document not at position 0 => move it
								Vector <Object> commandParameter3 = new Vector <Object> ();
								int position = 2000;
								int speed   = 0;
								commandParameter3.add(position);
								commandParameter3.add(speed);
								
								/*
								 * TAG:INTERFACE 
								 *NAME:GOTOPO
								 *PARA:Position, speed
								 *RETV:- 
								 */
								int returnGoToPosition = ScanController.getInstance().interfaceCall( "diagnostic", "goToPosition", commandParameter3, accessLevel, false);
								if (returnGoToPosition != 0) {
									if (returnGoToPosition < 0) { 
										state = TestcaseStates.SYSTEM_ERROR;
									} else  // ..else: testcase error
									{
										Test.getInstance().setError(testcaseName, ERROR_GOTO_POSITION);
										state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
									}
									break;
								} else { // Call returned no error (normal case)
									int currentPosition = 0;
									 
									Vector <Object> commandParameter4 = new Vector <Object> ();
									commandParameter4.add(new Integer(0)); // displayFlag 0
									// This status read only logs the new position. A successful
									// move continues to VERIFICATION whatever the value is.
									int returnSystemStatus = ScanController.getInstance().interfaceCall("system", "getStatus", commandParameter4, accessLevel, false);

									if (returnSystemStatus != 0) {
										if (returnSystemStatus < 0) { // communication error
											state = TestcaseStates.SYSTEM_ERROR;
										} else  // ..else: testcase error
										{
											Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
											state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
										}
										break;
									} else { // Call returned no error (normal case)
									
										// the returned document position
										HashMap<String,Object> retl2 = ScanController.getInstance().getReturnHashMap();
										Logging.getLogger().debug(retl2);
									  
										currentPosition = (Integer) retl2.get("documentPosition");

										Logging.getLogger().info("current document position:" + currentPosition);										
									}
								}
							}
							state = TestcaseStates.VERIFICATION;
						} else {  // Paper not inserted
							// Paper not ready: the operator is asked again, this time without a
							// beep. "Next" re-reads the status and goes to VERIFICATION if
							// paperReady is 1; otherwise it returns to INPUT_CHART, which beeps
							// and asks once more. Cancel records ERROR_CANCEL.
							Object[] options = { resource.getString("OptionPane_Next"),
										resource.getString("OptionPane_Cancel") };
							int n = JOptionPane.showOptionDialog(null,
												resource.getString("OptionPane_InputChart"),
												resource.getString("OptionPane_InputChartHeadline"),
												JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
												null, options, options[0]);
							if (n == 0) {	// Next pressed
								if (!testFrameworkOnly.equals("1")) {
									/**
									 * TAG:INTERFACE 
									 * NAME:GETMACHINSTATUS 
									 * DESC: This function is used for status request/information interface.
									 * PARA:displayFlag
									 */
									Vector <Object> commandParameter2 = new Vector <Object> ();
									commandParameter2.add(new Integer(0)); // displayFlag 0
									int returnGetMachineStatus = ScanController.getInstance().interfaceCall("system", "getStatus",
											commandParameter2, accessLevel, false);
									if (returnGetMachineStatus != 0) {
										// Any communication error =>  SystemError
										if (returnGetMachineStatus < 0) { 
											state = TestcaseStates.SYSTEM_ERROR;
										} else  // ..else: unknown error => Testcase error
										{
											Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
											state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
										}
									} else { // Call returned no error (normal case)
										// the returned status
										HashMap<String,Object> retl2 = ScanController.getInstance().getReturnHashMap();
										Logging.getLogger().debug(retl2);
									  
										
										int paperReady2 = (Integer) retl2.get("paperReady");
										if (      (paperReady2 == 1)   ) {
											// Paper ready  => skip to checking Image
											state = TestcaseStates.VERIFICATION;
										} else {
											state = TestcaseStates.INPUT_CHART;
										}
									}
								}
							} else {
								Test.getInstance().setError(testcaseName, ERROR_CANCEL);
								state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
							}
						}
					}
				}
				break;
				case VERIFICATION: {
					String errorString = "";
					String resultString = "";
					int cisAnglesFaultCode = 0;
					String verificationfaultString = "";
					String verifyReturnData = "";
					
					// In framework-only mode there is no device call. cisAnglesFaultCode stays 0
					// and the strings stay empty, so only a result line with no data is appended.
					if (!testFrameworkOnly.equals("1")) {
						
						Vector <Object> commandParameter = new Vector <Object> ();
						
						/*
						 * TAG:INTERFACE 
						 * NAME:TeSTCISANGLES
						 * DESC:This function is used for cis angles calibration.
						 * PARA:-
						 * RETV:FaultCode
						 */
						cisAnglesFaultCode = ScanController.getInstance().interfaceCall("diagnostic", "testCisAngles",
								commandParameter, accessLevel, false);
						verificationfaultString = ScanController.getInstance().getFaultString();
						verifyReturnData = ScanController.getInstance().getReturnData();
						Logging.getLogger().info(verifyReturnData);
						
					}
					// Any nonzero code, negative ones included, is recorded as a verification
					// error. Unlike the other states, a negative code here does not lead to
					// SYSTEM_ERROR.
					if (cisAnglesFaultCode != 0 ) 
					{
						if (cisAnglesFaultCode != 0) {
							errorString += "Function testCisAngles(): " + verificationfaultString + "\n";
						}
						Test.getInstance().setError(testcaseName, ERROR_VERIFICATION);
						Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
					}
					
					// The result line is appended on success and on failure alike, after the
					// existing testcase info and any error line.
					resultString =  "Function testCisAngles(): " + verifyReturnData + "\n";
					
				Test.getInstance().setTestcaseInfo(testcaseName, Test.getInstance().getTestcaseInfo().get(testcaseName) + "\n"
				+ errorString + resultString);
				
				
				state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
				}
					
				break;
				
			case TEST_EVALUATION: {
				// END is set first, so only YES restarts the case. When the operator moves on
				// here, the testcase info keeps the verification text written above.
				state = TestcaseStates.END;
				int usersChoice = TestsuiteAdministration.getInstance()
				.askUserRedoTestAfterError(testcaseName);
					
				if (usersChoice == JOptionPane.YES_OPTION) {
					// repeat the test
					state = TestcaseStates.START;
					Test.getInstance().resetErrorState(testcaseName);
				} 
			}
			break;
			case SYSTEM_ERROR: {
				// Any system error needs a new test start
				// testfinished must be send in state END!!!
				Logging.getLogger().trace("Testcase stopped, System error happening");

				// Records ERROR_SYSTEM_ERROR and the STOPPED state, then offers a redo. Moving on
				// replaces the testcase info with the last device return data.
				Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
				Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
				state = TestcaseStates.END;
				
				int usersChoice = TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName);
				if (usersChoice == JOptionPane.YES_OPTION) { // Try again
					state = TestcaseStates.START;
					Test.getInstance().resetErrorState(testcaseName);
				} 
				else // Next testcase
				{	
					Test.getInstance().setTestcaseInfo(testcaseName, "R\u00c3\u00bcckgabewerte: " + ScanController.getInstance().getReturnData());	
					Logging.getLogger().debug("Return Data: " +  ScanController.getInstance().getReturnData());
				}							
			}
			break;
		
			case END: {
				// End of testcase
				Logging.getLogger().trace("Testcase finished");
				
				// Marks the case finished, frees the shared test context, notifies the receiver,
				// and sets stopThread so the loop exits.
				Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
				// Inform waiting TestControl, that the testcase has finished
				TestContext.getInstance().setTestcaseInUse(false);
				receiver.testFinished(testcaseName);
				stopThread = true;
			}
			break;
			} // end switch(state)
		}
		// A normal exit leaves state at END, so this branch covers only stops that happened while
		// another state was current. The receiver is notified in that case as well.
		if (stopThread && (!state.equals(TestcaseStates.END))) {
			// Testabruch durch Anwender, SystemError nicht betrachtet.
			Logging.getLogger().trace("Testcase aborted by user! ");
			
			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
			receiver.testFinished(testcaseName);
		}
		Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
	}
 
}
