/*
 * Runs the calibration test case as a state machine on its own thread. Each loop pass handles the
 * current state, makes device calls through the ScanController singleton and picks the next state
 * from their return codes. The operator confirms chart insertion in a dialog. After evaluation or
 * a system error, the operator is asked whether to redo the case; a redo clears the recorded
 * errors and restarts at START. The loop ends at END, which reports completion to the receiver; if
 * it exits any other way, the case is reported as ABORTED.
 */
package testsuite.rc3000.testcases;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.rpc.device.ScanController;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.rc3000.TestsuiteAdministration;

public class TestcaseCalibrationThread extends TestcaseThread implements Runnable {

	/**
	 * Error indices. The initial zeros are replaced in the constructor by consecutive numbers
	 * taken from COUNT_OF_ERRORS.
	 */
	private int ERROR_SYSTEM_ERROR					= 0x00;
	private int ERROR_RESET_FLAG					= 0x00;
	private int ERROR_CALIBRATION					= 0x00;
	private int ERROR_READ_IO_CONTROLLERSTATE		= 0x00;
	private int ERROR_GOTO_POSITION					= 0x00;
	private int ERROR_NO_STATE_REQUEST				= 0x00;
	private int ERROR_CANCEL						= 0x00;
	private int TIMEOUT								= 0;
	
	private int faultCode					  		= 0;

	/**
	 * States of the machine; after construction, only run() changes the current state.
	 */
	private enum TestcaseStates {
		START, 
		RESET_FLAG,
		INPUT_CHART,
		CALIBRATION,
		TEST_EVALUATION, 
		SYSTEM_ERROR, 
		END
	}

	/**
	 * Starts at START unless the constructor jumps straight to TEST_EVALUATION.
	 */
	private TestcaseStates 				state 					 = TestcaseStates.START;
	
	public TestcaseCalibrationThread() {

		// Initialize error
		COUNT_OF_ERRORS   							  = 0;
		// Numbers the error kinds 0 to 6 in this order, leaving COUNT_OF_ERRORS at 7. For example,
		// ERROR_SYSTEM_ERROR is 0 and ERROR_CANCEL is 6. Reordering these lines changes the
		// indices passed to Test.setError.
		ERROR_SYSTEM_ERROR   						  = COUNT_OF_ERRORS++;
		ERROR_RESET_FLAG   							  = COUNT_OF_ERRORS++;
		ERROR_CALIBRATION   			   		 	  = COUNT_OF_ERRORS++;
		ERROR_READ_IO_CONTROLLERSTATE 				  = COUNT_OF_ERRORS++;
		ERROR_GOTO_POSITION       			   		  = COUNT_OF_ERRORS++;
		ERROR_NO_STATE_REQUEST   					  = COUNT_OF_ERRORS++;
		ERROR_CANCEL          						  = COUNT_OF_ERRORS++;

	
		// Splitting "TestcaseCalibrationThread" on "Thread" gives "TestcaseCalibration". That name
		// is the key for every Test and receiver call.
		testcaseName				=  getClass().getSimpleName().split("Thread")[0];
	
		// In framework-only mode all device steps are skipped, so a run only goes through the redo
		// prompt and END.
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
			state = TestcaseStates.TEST_EVALUATION;
		}
	}

	@Override
	public void run() {
		Thread.currentThread().setName(testcaseName);
		Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");
		
		// The receiver and resource bundle must be set before the loop: END and the abort path
		// call receiver.testFinished, and INPUT_CHART reads its dialog texts from resource.
		receiver = TestsuiteGetImpl.getInstance();
		
		resource = Language.getInstance().getBundle();

		Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);
		Vector<String> errorStrings = new Vector<String>();
		Vector<String> accessLevel   = new Vector<String>();
		
		// access levels allowed for the interface calls
		accessLevel.add("Factory");
		accessLevel.add("Service");
		accessLevel.add("Guest");
		
		// Read once per run; when it is "1", the calibration call gets an extra false argument.
		boolean withoutChart = Preferences.getInstance().getXmlOption(Preferences.Option.WhiteBalanceWithoutChart).equals("1");
		// Set only in END, so the check after the loop can tell normal completion apart from an
		// exit caused by stopThread alone.
		boolean endDone = false;
		
		while (!stopThread) {
			switch (state) {
			    case START:
				{
					// START is also the re-entry point after the operator chooses to redo the
					// case.
					Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
					state = TestcaseStates.RESET_FLAG;
				}
				break;
					
				case RESET_FLAG:
				{
					Vector <Object> commandParameter = new Vector <Object> ();
				
					/*
					 * TAG:INTERFACE 
					 * NAME:SETINITIATIONFLAG
					 * PARA:DIODefaultEnabled(Bool)
					 * RETV:-
					 */
					commandParameter.addElement(false); // immer default
					// Return code convention used by every interfaceCall here: 0 is success, a
					// negative value is a communication failure (system error), and a positive
					// value is a device fault whose text comes from getFaultString().
					int returnSetInitiationFlag = ScanController.getInstance().interfaceCall("diagnostic", "setInitiationFlag", commandParameter,accessLevel, false);
					if (returnSetInitiationFlag != 0) {
						// Any communication error =>  SystemError
						if (returnSetInitiationFlag < 0) { 
							state = TestcaseStates.SYSTEM_ERROR;
						} else  // ..else: unknown error => Testcase error
						{
							Test.getInstance().setError(testcaseName, ERROR_RESET_FLAG);
							Test.getInstance().setTestcaseInfo(testcaseName, ScanController.getInstance().getFaultString());
							Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
							state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
						}
					} else { // Flag resetted
						Logging.getLogger().info("Initiation Flag resetted successfully.");
						state = TestcaseStates.INPUT_CHART;
					}
				}
				break;
		
				case INPUT_CHART:
				{
					int documentPosition = 0;
					int paperReady = 0;
					
					/**
					 * TAG:INTERFACE 
					 * NAME:GETMACHINSTATUS 
					 * DESC: This function is used for status request/information interface.
					 * PARA:displayFlag
					 */
					Vector <Object> commandParameter = new Vector <Object> ();
					commandParameter.add(new Integer(0)); // displayFlag 0
					// This first status result is only logged; the decision whether to calibrate
					// is taken on a second status read made after the operator confirms the
					// dialog.
					int returnGetMachineStatus = ScanController.getInstance().interfaceCall("system", "getStatus", commandParameter, accessLevel, false);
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
						HashMap<String,Object> retl = ScanController.getInstance().getReturnHashMap();
						Logging.getLogger().debug(retl);
		  
						if (retl.containsKey("paperReady")) {
							paperReady = (Integer) retl.get("paperReady");
						} 
						if (retl.containsKey("documentPosition")) { 
							documentPosition = (Integer) retl.get("documentPosition");
						}
			    
						Object[] options = { resource.getString("OptionPane_Next"), resource.getString("OptionPane_Cancel") };
						// Index 0 is "Next". Any other result, including closing the dialog, which
						// returns -1, is treated as cancel.
						int n = JOptionPane.showOptionDialog(null, resource.getString("OptionPane_InputChart"), resource.getString("OptionPane_InputChartHeadline"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
						if (n == 0) { // Next pressed
					 
							// ask one more time for paper status
							Vector <Object> commandParameter2 = new Vector <Object> ();
							commandParameter2.add(new Integer(0)); // displayFlag 0
							// The status is read again after confirmation, so the paper state
							// reflects the chart the operator has just inserted.
							int returnGetMachineStatus2 = ScanController.getInstance().interfaceCall("system", "getStatus", commandParameter2, accessLevel, false);
							if (returnGetMachineStatus2 != 0) {
								// Any communication error =>  SystemError
								if (returnGetMachineStatus2 < 0) { 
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
					
								int paperReady2 = 0;
								// paperReady2 stays 0 when the key is absent, which sends the flow
								// back to INPUT_CHART. Only a value of exactly 1 starts the
								// calibration.
								if (retl2.containsKey("paperReady")) {
									paperReady2 = (Integer) retl2.get("paperReady");
								} 
								if (      (paperReady2 == 1)  ) {
									// Paper ready  => no error => Run the calibration
									state = TestcaseStates.CALIBRATION;
								} else {	// Paper not ready => Ask one more time for paper status
									// There is no retry limit; the prompt repeats until the paper
									// is ready or the operator cancels.
									state = TestcaseStates.INPUT_CHART;
								}
							}
							
						} else {
							Test.getInstance().setError(testcaseName, ERROR_CANCEL);
							state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
						}
					}
				}
				break;
				case CALIBRATION:
				{
					int faultCode = 0;
					
					Vector <Object> commandParameter = new Vector <Object> ();
					
					/*
					 * TAG:INTERFACE 
					 *  NAME:CALIBRATION
					 * DESC:Calibration
					 * PARA:optional: BOOL - 
					 * RETV:faultCode
					 */
					if (withoutChart) {
						// Without the chart option, a single false argument is passed; otherwise
						// the calibration call has no parameters.
						commandParameter.add(false);
					}
					int returnCalibration = ScanController.getInstance().interfaceCall("system", "calibration", commandParameter, accessLevel, false);					
					
					if (returnCalibration != 0) {
						// Any communication error =>  SystemError
						if (returnCalibration < 0) { 
							state = TestcaseStates.SYSTEM_ERROR;
							// Negating the return value gives a positive fault code. For example,
							// -1 becomes 1 and stays a system error. A return of -5 becomes 5,
							// which records a calibration error with the fault string and goes to
							// TEST_EVALUATION instead.
							faultCode = -1* returnCalibration;
							
							switch (faultCode) {
							case 1:
								// stays a system error
								break;
							default: 
								Test.getInstance().setError(testcaseName, ERROR_CALIBRATION);
								Test.getInstance().setTestcaseInfo(testcaseName, ScanController.getInstance().getFaultString());
								Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
								state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
								break;
							}
							
						} else  // ..else: unknown error => Testcase error
						{
							Test.getInstance().setError(testcaseName, ERROR_CALIBRATION);
							Test.getInstance().setTestcaseInfo(testcaseName, ScanController.getInstance().getFaultString());
							Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
							state = TestcaseStates.TEST_EVALUATION; // Testfehler => Weiter in Auswertung
						}
					} else { // Call returned no error (normal case)
						state = TestcaseStates.TEST_EVALUATION;
					}						
				}
				break;	
				case TEST_EVALUATION: {
					// END is set before asking, so any answer other than YES finishes the case.
					state = TestcaseStates.END;
					int usersChoice = TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName);				
					
					// YES clears the recorded errors and restarts at START, which runs RESET_FLAG
					// and the chart prompt again.
					if (usersChoice == JOptionPane.YES_OPTION ) 
					{ // Try again
						state = TestcaseStates.START;
						Test.getInstance().resetErrorState(testcaseName);
					}
					else // Next testcase
					{	
						// When the operator moves on, the last device return data replaces the
						// testcase info.
						Test.getInstance().setTestcaseInfo(testcaseName, "R\u00c3\u00bcckgabewerte: " + ScanController.getInstance().getReturnData());	
						Logging.getLogger().debug("Return Data: " +  ScanController.getInstance().getReturnData());
					}
				}
				break;
				case SYSTEM_ERROR: {
						// Any system error needs a new test start
						// testfinished must be send in state END!!!
					Logging.getLogger().trace("Testcase stopped, System error happening");

					// Records ERROR_SYSTEM_ERROR and the STOPPED state, then offers the same redo
					// prompt as TEST_EVALUATION.
					Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
					Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
					state = TestcaseStates.END;
					
					int usersChoice = TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName);

					if (usersChoice == JOptionPane.YES_OPTION ) 
					{ // Try again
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
					Logging.getLogger().trace("Testcase finished: " + testcaseName);
			
					// Marks the case finished, frees the shared test context for the next case,
					// notifies the receiver, and sets stopThread so the loop exits.
					Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
					// Inform waiting TestControl, that the testcase has finished
					TestContext.getInstance().setTestcaseInUse(false);
					receiver.testFinished(testcaseName);
					endDone = true;
					stopThread = true;
				}
				break;
			} // end switch(state)
		}
		// Reached only when the loop stopped without passing END. The case is reported ABORTED,
		// and the receiver is still notified through testFinished.
		if (stopThread && !endDone) {
			// Testabruch durch Anwender, SystemError nicht betrachtet.
			Logging.getLogger().trace("Testcase aborted by user! ");
			
			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
			receiver.testFinished(testcaseName);
		}
		Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
	}
 
}
