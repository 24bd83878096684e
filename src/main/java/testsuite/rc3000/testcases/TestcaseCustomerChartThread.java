/*
 * Runs a scanner calibration testcase as a state machine on its own thread. It clears the
 * initiation flag and waits until the system status reports paper ready, asking the user to insert
 * the chart while it is not. It then calls calibrateScannerICC and, when the user declines a
 * restart, stores the call's return data as DeltaE info. run loops over state until END sets
 * stopThread. Fault code 0 passes; in every call but calibrateScannerICC a negative code routes to
 * SYSTEM_ERROR, and a positive one records a testcase error and jumps to TEST_EVALUATION. In
 * framework-only mode (option value "1"), the constructor starts the machine at TEST_EVALUATION.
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

public class TestcaseCustomerChartThread extends TestcaseThread implements Runnable
{
	/**
	 * Replaced in the constructor by consecutive indices 0 to 4 in declaration order, leaving
	 * COUNT_OF_ERRORS at 5.
	 */
	private int ERROR_SYSTEM_ERROR					= 0;
	private int ERROR_RESET_FLAG					= 0;
	private int ERROR_INTERFACE						= 0;
	private int ERROR_READ_IO_CONTROLLERSTATE		= 0;
	private int ERROR_CANCEL						= 0;
	
	private enum TestcaseStates {START,
									RESET_FLAG,
									INPUT_CHART,
									INTERFACE_CALL,
									TEST_EVALUATION, 
									SYSTEM_ERROR,
									END};
	/**
	 * Initial state, which the constructor may move to TEST_EVALUATION; after that, each case sets
	 * the next one.
	 */
	private TestcaseStates state = TestcaseStates.START;
	
	/**
	 * Numbers the errors through the inherited COUNT_OF_ERRORS counter and names the testcase by
	 * cutting the class name at "Thread", so TestcaseCustomerChartThread gives
	 * TestcaseCustomerChart.
	 */
	public TestcaseCustomerChartThread()
	{
		super();
		
		this.COUNT_OF_ERRORS = 0;
		this.ERROR_SYSTEM_ERROR = this.COUNT_OF_ERRORS++;
		this.ERROR_RESET_FLAG = this.COUNT_OF_ERRORS++;
		this.ERROR_INTERFACE = this.COUNT_OF_ERRORS++;
		this.ERROR_READ_IO_CONTROLLERSTATE = this.COUNT_OF_ERRORS++;
		this.ERROR_CANCEL = this.COUNT_OF_ERRORS++;
		this.testcaseName = this.getClass().getSimpleName().split("Thread")[0];
		
		/*
		 * for use without scanner to test FSM with call function:
		 * the testcase starts directly with the evaluation
		 */
		String mode = Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly);
		// In this mode the first pass skips every scanner call and goes straight to the redo
		// question; choosing a restart then runs from START with the scanner calls.
		if(mode.equals("1")) state = TestcaseStates.TEST_EVALUATION;
	}
	
	public void run() 
	{
		Thread.currentThread().setName(this.testcaseName);
		Logging.getLogger().info("Testcase: Thread for "+ testcaseName + " started");
		
		/*                        **** INITIALIZATIONS ****                        */
		
		this.receiver = TestsuiteGetImpl.getInstance();
		this.resource = Language.getInstance().getBundle();
		// READY is set once per run; START sets RUN on each pass, including restarts.
		Test.getInstance().setState(this.testcaseName,Test.TestcaseState.READY);
		
		//for calling scanController.interfaceCall()
		Vector params = new Vector();
		// The same user-level list is passed with every scanner call of this testcase.
		Vector userLevel = new Vector();
		userLevel.add("Factory");
		userLevel.add("Service");
		userLevel.add("Guest");
		
		while (!stopThread)
		{
			switch (state)
			{
				case START:
				
						Test.getInstance().setState(this.testcaseName, Test.TestcaseState.RUN);
						state = TestcaseStates.RESET_FLAG;
						break;
			
				case RESET_FLAG:
						//reset initiation flag
						params = new Vector();
						params.addElement(new Boolean(false));
						
						// setInitiationFlag is called with false; only a zero result moves on to
						// INPUT_CHART, while a positive one stores the fault string as info and
						// skips to evaluation.
						int faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setInitiationFlag", params, userLevel, false);
						if (faultCode != 0) 
						{
							if (faultCode < 0)
							{
								state = TestcaseStates.SYSTEM_ERROR;
								break;
							}
							else
							{
								Test.getInstance().setError(this.testcaseName, this.ERROR_RESET_FLAG);
								Test.getInstance().setTestcaseInfo(this.testcaseName, ScanController.getInstance().getFaultString());
								Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(this.testcaseName));
								state = TestcaseStates.TEST_EVALUATION;
							}
						}
						else
						{
							Logging.getLogger().info("Initiation Flag resetted successfully.");
							state = TestcaseStates.INPUT_CHART;
						}
						break;
					
				case INPUT_CHART:
						//display dialog "please input chart" with options next and cancel
						
						//check if paperDetected in system status
						params = new Vector();
						params.add(new Integer(0));
						// The status is checked before any dialog, so a chart already in place
						// skips the user prompt.
						faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevel, false);
						
						if (faultCode != 0)
						{
							if (faultCode < 0)
							{
								state = TestcaseStates.SYSTEM_ERROR;
								break;
							}
							else
							{
								Test.getInstance().setError(this.testcaseName, this.ERROR_READ_IO_CONTROLLERSTATE);
								state = TestcaseStates.TEST_EVALUATION;
								break;
							}
						}
						
						HashMap returnHashMap = ScanController.getInstance().getReturnHashMap();
						Logging.getLogger().debug(returnHashMap);
						
						// Defaults of 0 cover a missing key, so an absent paperReady counts as not
						// ready.
						int paperDetected = 0;
						int documentPosition = 0;
						
						if (returnHashMap.containsKey("paperReady"))
							paperDetected = (Integer)returnHashMap.get("paperReady");
						if (returnHashMap.containsKey("documentPosition"))
							documentPosition = (Integer)returnHashMap.get("documentPosition");
						// Only the value 1 counts as paper ready.
						if (paperDetected == 1){
							state = TestcaseStates.INTERFACE_CALL;
						}else{
							//user interaction, loop
						    Object[] options = {resource.getString("OptionPane_Next"),
						            		    resource.getString("OptionPane_Cancel")};
						    // Blocks until the user answers. Next returns index 0, which equals
						    // YES_OPTION; Cancel (1) and closing the dialog (CLOSED_OPTION, -1)
						    // both take the cancel branch.
						    int n = JOptionPane.showOptionDialog(null,
						    		resource.getString("OptionPane_InputChart"),
						    		resource.getString("OptionPane_InputChartHeadline"),
						    		JOptionPane.OK_CANCEL_OPTION,
						            JOptionPane.INFORMATION_MESSAGE,
						            null,
						            options,
						            options[0]);
							if (n == JOptionPane.YES_OPTION)
					    	{
					    		//check if paperDetected in system status again
								params = new Vector();
								params.add(new Integer(0));
								// A second status query after the user confirms, with the same
								// fault-code handling as the first.
								faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevel, false);
								
								if (faultCode != 0)
								{
									if (faultCode < 0)
									{
										state = TestcaseStates.SYSTEM_ERROR;
										break;
									}
									else
									{
										Test.getInstance().setError(this.testcaseName, this.ERROR_READ_IO_CONTROLLERSTATE);
										state = TestcaseStates.TEST_EVALUATION;
										break;
									}
								}
								
								returnHashMap = ScanController.getInstance().getReturnHashMap();
								Logging.getLogger().debug(returnHashMap);
								paperDetected = 0;
								
								if (returnHashMap.containsKey("paperReady"))
								{
									paperDetected = (Integer)returnHashMap.get("paperReady");
								}
				    			
								if (paperDetected == 1)
								{
									state = TestcaseStates.INTERFACE_CALL;	
				    			}else{
				    				// Paper is not ready yet: the next pass repeats the status
				    				// query and, if paper is still missing, the dialog, until
				    				// paper is ready or the user cancels.
				    				state = TestcaseStates.INPUT_CHART;
				    			}	 
					    	}
							else 
							{
								// Cancelling records error index 4 and goes to evaluation without
								// calibrating.
								Test.getInstance().setError(this.testcaseName, this.ERROR_CANCEL);
								state = TestcaseStates.TEST_EVALUATION;
							}
						}
						break;
				
				case INTERFACE_CALL:
					
						params = new Vector();
						params.add(new Boolean(true));
						params.add("user");
						params.add("true");
						
						// calibrateScannerICC gets three parameters: Boolean true, then the
						// strings "user" and "true". Its return data is read later in
						// TEST_EVALUATION.
						faultCode = ScanController.getInstance().interfaceCall("system", "calibrateScannerICC", params, userLevel, false);
						
						if(faultCode != 0)
						{
							// negative fault codes are not handled as system error here
							Test.getInstance().setError(this.testcaseName, this.ERROR_INTERFACE);
							Test.getInstance().setTestcaseInfo(this.testcaseName, ScanController.getInstance().getFaultString());
							Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(this.testcaseName));
							state = TestcaseStates.TEST_EVALUATION;
						}
						else
						{
							// Success also goes to evaluation, and the result is read there only
							// if no restart is chosen.
							state = TestcaseStates.TEST_EVALUATION;
						}
						break;
				case TEST_EVALUATION:
						
						//last state
						state = TestcaseStates.END;
						if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(this.testcaseName) == JOptionPane.YES_OPTION)
						{
							state = TestcaseStates.START;
							Test.getInstance().resetErrorState(this.testcaseName);
						}
						else
						{
							// Reads the return data of the most recent scanner call and replaces
							// the testcase info with it, prefixed by "DeltaE: ".
							Test.getInstance().setTestcaseInfo(this.testcaseName, "DeltaE: " +ScanController.getInstance().getReturnData());
							Logging.getLogger().debug("Return Data: " + ScanController.getInstance().getReturnData());
						}
						break;
				
				case SYSTEM_ERROR: 
						
						Logging.getLogger().trace("Testcase stopped, System error happening");
						Test.getInstance().setError(this.testcaseName, this.ERROR_SYSTEM_ERROR);
						// Marks the testcase STOPPED before asking; only YES restarts and clears
						// the recorded errors.
						Test.getInstance().setState(this.testcaseName, Test.TestcaseState.STOPPED);
						state = TestcaseStates.END;
						if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(this.testcaseName) == JOptionPane.YES_OPTION)
						{
							state = TestcaseStates.START;
							Test.getInstance().resetErrorState(this.testcaseName);
						}
						break;

				case END:
						// Sets FINISHED, frees the testcase slot and notifies the receiver; state
						// stays END, so the abort check after the loop does not fire.
						Logging.getLogger().trace("Testcase finished: " + this.testcaseName);
						Test.getInstance().setState(this.testcaseName, Test.TestcaseState.FINISHED);
						TestContext.getInstance().setTestcaseInUse(false);
						receiver.testFinished(this.testcaseName);
						stopThread = true;
						break;
					
				default:
						break;
			}
		}
		// Reports ABORTED only when the loop stopped without reaching END.
		if (stopThread && (!state.equals(TestcaseStates.END)))
		{
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(this.testcaseName, Test.TestcaseState.ABORTED);
			receiver.testFinished(this.testcaseName);
		}
		Logging.getLogger().debug("### FSM END: stopThread: " + stopThread +"Testcase state: " + state);
	}
}
