package testsuite.rc3000.testcases;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.UserAdministration;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;
import model.utils.Beep;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.rc3000.TestsuiteAdministration;

/**
 * Runs one testcase as a state machine on its own thread. It resets the initiation flag, has the
 * chart inserted, runs the CIS colour homogeneity check, then evaluates and stores the RGB
 * results.
 */
public class TestcaseCisColorHomogenityThread extends TestcaseThread implements Runnable {
	private int ERROR_SYSTEM_ERROR = 0;
	private int ERROR_RESET_FLAG = 0;
	private int ERROR_WRONG_CHART = 0;
	private int ERROR_CALIBRATION = 0;
	private int ERROR_HOMOGENITY = 0;
	private int ERROR_READ_IO_CONTROLLERSTATE = 0;
	private int ERROR_GOTO_POSITION = 0;
	private int ERROR_NO_STATE_REQUEST = 0;
	private int ERROR_CANCEL = 0;
	
	/**
	 * Each loop pass handles one state and sets the next one; only END leaves the loop.
	 */
	private enum TestcaseStates {
		START,
		RESET_FLAG,
		INPUT_SERVICE_CHART,
		CALIBRATION,
		INPUT_CHART,
		TEST_FUNC,
		TEST_EVALUATION,
		SYSTEM_ERROR,
		END
	}
	
	private TestcaseStates state = TestcaseStates.START;
	private Beep beep;
	private String calibrationResult="";

	public TestcaseCisColorHomogenityThread() {
		// Define error names
		COUNT_OF_ERRORS=0;
		// Indices follow the order of these assignments, not the field declarations: system error
		// 0, reset flag 1, homogeneity 2, IO state 3, go-to-position 4, no state request 5, cancel
		// 6, calibration 7. That leaves COUNT_OF_ERRORS at 8. Inserting a line shifts every later
		// index.
		ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
		ERROR_RESET_FLAG = COUNT_OF_ERRORS++;
		ERROR_HOMOGENITY = COUNT_OF_ERRORS++;
		ERROR_READ_IO_CONTROLLERSTATE = COUNT_OF_ERRORS++;
		ERROR_GOTO_POSITION = COUNT_OF_ERRORS++;
		ERROR_NO_STATE_REQUEST = COUNT_OF_ERRORS++;
		ERROR_CANCEL = COUNT_OF_ERRORS++;
		ERROR_CALIBRATION = COUNT_OF_ERRORS++;		
	
		// Keeps the class name up to "Thread": "TestcaseCisColorHomogenityThread" becomes
		// "TestcaseCisColorHomogenity".
		testcaseName = getClass().getSimpleName().split("Thread")[0];
		// In framework-only mode the device steps are skipped on the first pass. A redo from the
		// evaluation still starts at START and runs them.
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
			state = TestcaseStates.TEST_EVALUATION; // test framework only: skip to evaluation
		}
	}

	public void run() {
		// Get User Session of testsuite
		UserAdministration.getInstance().getSession();
		Thread.currentThread().setName(testcaseName);
		Logging.getLogger().info("Testcase: Thread for "+testcaseName+" started");

		receiver = TestsuiteGetImpl.getInstance();
		resource = Language.getInstance().getBundle();
		// READY is set once here. START switches to RUN and creates a new Beep on the first pass
		// and on every redo.
		Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);
		
		Vector params = new Vector();
		// The same user-level list is handed to every interface call below.
		Vector userLevels = new Vector();
		userLevels.add("Factory");
		userLevels.add("Service");
		userLevels.add("Guest");
		
		// Define local parameters here
		int interfaceCall = 0;
		// the chart dialogs are always shown before continuing
		boolean inputRequested=true;
		boolean serviceInputRequested=true;
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
			inputRequested=true;
			serviceInputRequested=true;
		}
		
		while (stopThread == false) {
			switch(state) {
			case START:
				// Do pre test operations like reading Preferences
				// Set Testcase running
				beep = new Beep();
				Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
				// start with next state;
				state = TestcaseStates.RESET_FLAG;
				break;
				
			case RESET_FLAG:

				// perform action an evaluate result
				params = new Vector();
				params.addElement(new Boolean(false));
				interfaceCall = ScanController.getInstance().interfaceCall("diagnostic", "setInitiationFlag", params, userLevels, false);
				// Interface calls return 0 on success and a negative value for a system error. A
				// positive value means the function itself reported a fault, whose text
				// getFaultString supplies.
				if (interfaceCall != 0) {
					if (interfaceCall < 0)  {
						// System error. Should never happen! 
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						// Function call detected an error: step not OK
						Test.getInstance().setError(testcaseName, ERROR_RESET_FLAG);
						Test.getInstance().setTestcaseInfo(testcaseName, ScanController.getInstance().getFaultString());
						Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
						state = TestcaseStates.TEST_EVALUATION;
					}
				} else {
					// initiation flag reset successfully
					Logging.getLogger().info("Initiation Flag resetted successfully.");

					state = TestcaseStates.INPUT_CHART;
				}
				break;

			case INPUT_SERVICE_CHART:
				params = new Vector();
				params.add(new Integer(0));
				interfaceCall = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevels, false);
				if (interfaceCall != 0) {
					if (interfaceCall < 0)  {
						// System error. Should never happen! 
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						// Function call detected an error: step not OK
						Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
						state = TestcaseStates.TEST_EVALUATION;
					}
				} else {
					// read IO ControllerStatus successfully
					HashMap returnHashMap = ScanController.getInstance().getReturnHashMap();
					Logging.getLogger().debug(returnHashMap);
					int paperReady=0;
					int documentPosition=0;
					if (returnHashMap.containsKey("paperReady")) paperReady = ((Integer)returnHashMap.get("paperReady")).intValue();
					if (returnHashMap.containsKey("documentPosition")) documentPosition = ((Integer)returnHashMap.get("documentPosition")).intValue();
					
					if (paperReady==1 && !serviceInputRequested) {
						// load successfully, goto next state
						if (documentPosition!=0) {
							params = new Vector();
							params.add(new Integer(2000));
							params.add(new Integer(0));
							interfaceCall = ScanController.getInstance().interfaceCall("diagnostic", "goToPosition", params, userLevels, false);
							if (interfaceCall != 0) {
								if (interfaceCall < 0)  {
									// System error. Should never happen! 
									state = TestcaseStates.SYSTEM_ERROR;
									break;
								} else {
									// Function call detected an error: step not OK
									Test.getInstance().setError(testcaseName, ERROR_GOTO_POSITION);
									state = TestcaseStates.TEST_EVALUATION;
									break;
								}
							} else {
								// move RSADF to position successful
								params = new Vector();
								params.add(new Integer(0));
								interfaceCall = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevels, false);
								if (interfaceCall != 0) {
									if (interfaceCall < 0)  {
										// System error. Should never happen! 
										state = TestcaseStates.SYSTEM_ERROR;
										break;
									} else {
										// Function call detected an error: step not OK
										Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
										state = TestcaseStates.TEST_EVALUATION;
										break;
									}
								} else {
									// read the current document position
									HashMap returnHashMap2 = ScanController.getInstance().getReturnHashMap();
									Logging.getLogger().debug(returnHashMap2);
									int documentPosition2=0;
									if (returnHashMap2.containsKey("documentPosition")) documentPosition2 = ((Integer)returnHashMap2.get("documentPosition")).intValue();
									Logging.getLogger().info("current document position:"+documentPosition2);
								}
							}
						}
						
						
						state = TestcaseStates.CALIBRATION;
					} else {
						if (!beep.isActive()) beep.start();
						Object[] options = {resource.getString("OptionPane_Next"), resource.getString("OptionPane_Cancel")};

						int result = JOptionPane.showOptionDialog(null,
								resource.getString("OptionPane_InputServiceIccChart"),
								resource.getString("OptionPane_InputServiceIccChartHeadline"),
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE,
								null,
								options,
								options[0]);
						beep.quit();
						if (result == JOptionPane.OK_OPTION) { // NEXT
							// read IO state
							params = new Vector();
							params.add(new Integer(0));
							interfaceCall = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevels, false);
							if (interfaceCall != 0) {
								if (interfaceCall < 0)  {
									// System error. Should never happen! 
									state = TestcaseStates.SYSTEM_ERROR;
								} else {
									// Function call detected an error: step not OK
									Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
									state = TestcaseStates.TEST_EVALUATION;
								}
							} else {
								// read IO ControllerStatus successfully
								HashMap returnHashMap2 = ScanController.getInstance().getReturnHashMap();
								Logging.getLogger().debug(returnHashMap2);
								int paperReady2=0;
								if (returnHashMap2.containsKey("paperReady")) paperReady2 = ((Integer)returnHashMap2.get("paperReady")).intValue();
								
								if (paperReady2==1) {
									// load successfully, goto next state
									state = TestcaseStates.CALIBRATION;
								} else {
									state = TestcaseStates.INPUT_SERVICE_CHART;
								}
							}
	
						} else { // Abort	
							Test.getInstance().setError(testcaseName, ERROR_CANCEL);
							state = TestcaseStates.TEST_EVALUATION;
						}
					}
				}
				break;

			case CALIBRATION:
				// perform action and evaluate result
				params = new Vector();
				params.add(Boolean.valueOf(true));
				params.add("service");
				interfaceCall = ScanController.getInstance().interfaceCall("system", "calibrateScannerICC", params, userLevels, false);
				if (interfaceCall != 0) {
					if (interfaceCall < 0)  {
						// System error. Should never happen! 
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						// Function call detected an error: step not OK
						Test.getInstance().setError(testcaseName, ERROR_CALIBRATION);
						Test.getInstance().setTestcaseInfo(testcaseName, ScanController.getInstance().getFaultString());
						Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
						state = TestcaseStates.TEST_EVALUATION;
					}
				} else {
					// Calibration successfully 
					state = TestcaseStates.INPUT_CHART;
				}
				calibrationResult=ScanController.getInstance().getReturnData();
				Logging.getLogger().debug(calibrationResult);
				break;

			case INPUT_CHART:
				params = new Vector();
				params.add(new Integer(0));
				interfaceCall = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevels, false);
				if (interfaceCall != 0) {
					if (interfaceCall < 0)  {
						// System error. Should never happen! 
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						// Function call detected an error: step not OK
						Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
						state = TestcaseStates.TEST_EVALUATION;
					}
				} else {
					// read IO ControllerStatus successfully
					HashMap returnHashMap = ScanController.getInstance().getReturnHashMap();
					Logging.getLogger().debug(returnHashMap);
					int paperReady=0;
					int documentPosition=0;
					// A missing key leaves the value at 0, so an incomplete status reply counts as
					// no paper loaded.
					if (returnHashMap.containsKey("paperReady")) paperReady = ((Integer)returnHashMap.get("paperReady")).intValue();
					if (returnHashMap.containsKey("documentPosition")) documentPosition = ((Integer)returnHashMap.get("documentPosition")).intValue();
					
					// inputRequested is always true, so the chart dialog is shown even when paper
					// is already reported ready.
					if (paperReady==1 && !inputRequested) {
						// load successfully, goto next state
						if (documentPosition!=0) {
							params = new Vector();
							params.add(new Integer(2000));
							params.add(new Integer(0));
							interfaceCall = ScanController.getInstance().interfaceCall("diagnostic", "goToPosition", params, userLevels, false);
							if (interfaceCall != 0) {
								if (interfaceCall < 0)  {
									// System error. Should never happen! 
									state = TestcaseStates.SYSTEM_ERROR;
									break;
								} else {
									// Function call detected an error: step not OK
									Test.getInstance().setError(testcaseName, ERROR_GOTO_POSITION);
									state = TestcaseStates.TEST_EVALUATION;
									break;
								}
							} else {
								// move RSADF to position successful
								params = new Vector();
								params.add(new Integer(0));
								interfaceCall = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevels, false);
								if (interfaceCall != 0) {
									if (interfaceCall < 0)  {
										// System error. Should never happen! 
										state = TestcaseStates.SYSTEM_ERROR;
										break;
									} else {
										// Function call detected an error: step not OK
										Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
										state = TestcaseStates.TEST_EVALUATION;
										break;
									}
								} else {
									// read the current document position
									HashMap returnHashMap2 = ScanController.getInstance().getReturnHashMap();
									Logging.getLogger().debug(returnHashMap2);
									int documentPosition2=0;
									if (returnHashMap2.containsKey("documentPosition")) documentPosition2 = ((Integer)returnHashMap2.get("documentPosition")).intValue();
									Logging.getLogger().info("current document position:"+documentPosition2);
								}
							}
						}
						
						
						state = TestcaseStates.TEST_FUNC;
					} else {
						// The beep is started only if it is not already sounding. It is stopped as
						// soon as the dialog returns, whichever button was chosen.
						if (!beep.isActive()) beep.start();
						Object[] options = {resource.getString("OptionPane_Next"), resource.getString("OptionPane_Cancel")};

						int result = JOptionPane.showOptionDialog(null,
								resource.getString("OptionPane_InputYellowChart"),
								resource.getString("OptionPane_InputChartHeadline"),
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE,
								null,
								options,
								options[0]);
						beep.quit();
						// OK_OPTION equals 0, the index of the first option "Next". Choosing
						// "Cancel" or closing the dialog both land in the abort branch.
						if (result == JOptionPane.OK_OPTION) { // NEXT
							// read IO state
							params = new Vector();
							params.add(new Integer(0));
							interfaceCall = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevels, false);
							if (interfaceCall != 0) {
								if (interfaceCall < 0)  {
									// System error. Should never happen! 
									state = TestcaseStates.SYSTEM_ERROR;
								} else {
									// Function call detected an error: step not OK
									Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
									state = TestcaseStates.TEST_EVALUATION;
								}
							} else {
								// read IO ControllerStatus successfully
								HashMap returnHashMap2 = ScanController.getInstance().getReturnHashMap();
								Logging.getLogger().debug(returnHashMap2);
								int paperReady2=0;
								if (returnHashMap2.containsKey("paperReady")) paperReady2 = ((Integer)returnHashMap2.get("paperReady")).intValue();
								
								if (paperReady2==1) {
									// load successfully, goto next state
									state = TestcaseStates.TEST_FUNC;
								} else {
									// If paper is still not ready, this state is entered again,
									// which reads the status and asks again. The loop repeats
									// until paper is reported or the user cancels.
									state = TestcaseStates.INPUT_CHART;
								}
							}
	
						} else { // Abort	
							Test.getInstance().setError(testcaseName, ERROR_CANCEL);
							state = TestcaseStates.TEST_EVALUATION;
						}
					}
				}
				break;

				
			case TEST_FUNC:
				// perform action an evaluate result
				params = new Vector();
				String[] cisGroup = DeviceData.getInstance().getCisGroup();
				if (cisGroup.length>=DeviceData.NUM_CIS_44) { // the CIS group is only passed when it has at least 6 entries
					params.add(cisGroup);
				}
				interfaceCall = ScanController.getInstance().interfaceCall("diagnostic", "checkCisColorHomogenity", params, userLevels, false);
				if (interfaceCall != 0) {
					if (interfaceCall < 0)  {
						// System error. Should never happen! 
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						// Function call detected an error: step not OK
						Test.getInstance().setError(testcaseName, ERROR_HOMOGENITY);
						Test.getInstance().setTestcaseInfo(testcaseName, ScanController.getInstance().getFaultString());
						Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
						state = TestcaseStates.TEST_EVALUATION;
					}
				} else {
					// Check successful
					state = TestcaseStates.TEST_EVALUATION;
				}
				break;

			case TEST_EVALUATION:
				// END is set first so that every answer from the redo prompt except 0 finishes the
				// testcase; 0 restarts at START with the errors cleared.
				state = TestcaseStates.END;
				// Let user decide if he wants to redo step because of an error	
				if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName)==0) {
					// try again
					state = TestcaseStates.START;
					// Clear Error for the case another error may occur
					Test.getInstance().resetErrorState(testcaseName);
				} else {
					// get RGB-Values from HashMap and store in Devicedata class
					HashMap returnHashMap = ScanController.getInstance().getReturnHashMap();
					Logging.getLogger().debug("Return HashMap: "+returnHashMap);
					
					// This reads whatever the most recent ScanController call returned. After a
					// successful check that is the homogeneity result, but after an earlier error,
					// or in framework-only mode, it is that earlier reply. Without a "colors" key
					// the device data is not touched.
					if (returnHashMap.containsKey("colors")) {
					    HashMap colorsMap = (HashMap)returnHashMap.get("colors");
					    Iterator iterator = colorsMap.keySet().iterator();  
					    HashMap rgbValuesMap = new HashMap();
					    HashMap errorEvaluationMap = new HashMap();
					    while (iterator.hasNext()) {
					    	String s = (String) iterator.next();
					    	// get values for every available color sensor
					    	HashMap colorData = (HashMap)colorsMap.get(s);
					    	// A sensor lacking either key is simply absent from the matching map.
					    	// Both maps are keyed by the sensor name taken from "colors".
					    	if (colorData.containsKey("rgbValues")) {
					    		Logging.getLogger().debug(s+": RGB-Values: "+colorData.get("rgbValues"));
					    		HashMap rgbValues = (HashMap)colorData.get("rgbValues");
					    		rgbValuesMap.put(s, rgbValues);
					    		Logging.getLogger().debug("RGB-Values "+s+": "+rgbValues);
					    	}
					    	if (colorData.containsKey("ErrorEvaluation")) {
					    		HashMap errorEvaluation = (HashMap)colorData.get("ErrorEvaluation");
					    		errorEvaluationMap.put(s, errorEvaluation);
					    		Logging.getLogger().debug("## RGB-Errors "+s+": "+errorEvaluation);
					    	}
					    }
					    // Both maps are passed on even when no sensor supplied data and they are
					    // empty.
					    DeviceData.getInstance().setCisRgbValues(rgbValuesMap);
					    DeviceData.getInstance().setCisRgbErrors(errorEvaluationMap);
						Logging.getLogger().debug("RGB-Values: "+rgbValuesMap);

					}
					
					
				}
				break;

			case SYSTEM_ERROR:
				// Trace System error, not necessarily a testcase error!
				Logging.getLogger().trace("Testcase stopped, " + "System error happening");
				// Records error index 0 and marks the testcase STOPPED before the redo prompt.
				// Declining leads to END, which then reports FINISHED.
				Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
				Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
				state = TestcaseStates.END;
				// Let user decide if he wants to redo step because of an error	
				if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName)==0) {
					// try again
					state = TestcaseStates.START;
					// Clear Error for the case another error may occur
					Test.getInstance().resetErrorState(testcaseName);
				}
				break;
				
			case END:
				Logging.getLogger().trace("Testcase finished: " + testcaseName);
				Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
				TestContext.getInstance().setTestcaseInUse(false);
				receiver.testFinished(this.testcaseName);
				// Setting stopThread here ends the loop with state END, so the aborted branch
				// after the loop does not run.
				stopThread = true;
				break;

				
			
			}
		}
			
		// stopThread is only read at the top of the loop, so a stop set from outside takes effect
		// only after the current step, including any open dialog or device call, has returned.
		// Leaving the loop in any state other than END marks the testcase ABORTED.
		if (stopThread && !state.equals(TestcaseStates.END) ) {
			// Testcase aborted by user!
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
			receiver.testFinished(this.testcaseName);
		}
		Logging.getLogger().debug("### FSM END: stopThread: "+stopThread+"Testcase state: "+state);
	}

}
