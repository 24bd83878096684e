package testsuite.rc3000.testcases;

import java.util.Vector;

import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.rpc.device.ScanController;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;
import testsuite.rc3000.TestsuiteAdministration;

/**
 * Updates the scan controller firmware and then the IO controller firmware as a state machine. A
 * failed scan controller update skips the IO update.
 */
public class TestcaseFirmwareThread extends TestcaseThread implements Runnable {

	private int ERROR_SYSTEM_ERROR 				= 0;
	private int ERROR_UPDATE_SCANCONTROLLER 		= 0;
	private int ERROR_UPDATE_IOCONTROLLER 			= 0;	

	private String testcaseName = null;
	private int faultCode = 0;
	

	private enum TestcaseStates {
		START							, // Initialised				
		UPDATE_SCANCONTROLLER			, // Testcase running
		UPDATE_IOCONTROLLER			   	,
		TEST_EVALUATION					,
		SYSTEM_ERROR					,
		END								, // Testcase is finished

	}

	private TestcaseStates state = TestcaseStates.START;

	private volatile boolean stopThread = false;
	private TestsuiteGetInterface receiver = null;

	public TestcaseFirmwareThread(){

		// Global error codes
		COUNT_OF_ERRORS 		= 0;
		// Post-incrementing from 0 gives ERROR_SYSTEM_ERROR 0, ERROR_UPDATE_SCANCONTROLLER 1 and
		// ERROR_UPDATE_IOCONTROLLER 2.
		ERROR_SYSTEM_ERROR		= COUNT_OF_ERRORS++;

		// TC Individual error codes  		
		ERROR_UPDATE_SCANCONTROLLER		= COUNT_OF_ERRORS++;
		ERROR_UPDATE_IOCONTROLLER		= COUNT_OF_ERRORS++;

		// Yields "TestcaseFirmware", the key for all Test and receiver calls.
		testcaseName = this.getClass().getSimpleName().split("Thread")[0];

		//Check, if developer settings are available
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")){
			// Skips both updates and the RUN signal, so the run starts at the redo prompt.
			state = TestcaseStates.TEST_EVALUATION;
		}	
	}

	@Override
	public void run() {

		Thread.currentThread().setName(testcaseName);
		Logging.getLogger().info("Testcase: Thread for "+testcaseName+" started");
		receiver = TestsuiteGetImpl.getInstance();

		// Testcase created => signal, that testcase is ready
		Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

		Vector<Object> params = new Vector<Object>();
		Vector<String> userLevels = new Vector<String>();
		userLevels.add("Factory");
		userLevels.add("Service");		
		userLevels.add("Guest");

		while(stopThread == false){

			switch (state){

			case START:
				// Testcase started => signal, that testcase is running
				Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);				
			
				// Load the firmware of the scan controller before the firmware of the IOs.
				state = TestcaseStates.UPDATE_SCANCONTROLLER;
				break;


			case UPDATE_SCANCONTROLLER:
				params = new Vector<Object>(); // Function call has no parameters.

				faultCode = ScanController.getInstance().interfaceCall("system", "scanControllerUpdate", params, userLevels, false);
				// Negative codes are system errors. A positive code records
				// ERROR_UPDATE_SCANCONTROLLER with the fault string, then goes to evaluation
				// without touching the IO controller.
				if (faultCode != 0) {
					if (faultCode < 0){
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						Test.getInstance().setError(testcaseName, ERROR_UPDATE_SCANCONTROLLER);
						Test.getInstance().setTestcaseInfo(testcaseName, "Function: updateScanController():" + ScanController.getInstance().getFaultString()+"\n");
						state = TestcaseStates.TEST_EVALUATION;
					}
					break;
				}
				// Load the firmware of the IOs.			
				state = TestcaseStates.UPDATE_IOCONTROLLER;
				break;

			case UPDATE_IOCONTROLLER:
				Logging.getLogger().info("***** UPDATE IO CONTROLLER");
				
				params = new Vector<Object>(); // Function call has no parameters.

				faultCode = ScanController.getInstance().interfaceCall("system", "ioControllerUpdate", params, userLevels, false);
				// Same split as the scan controller step, recorded as ERROR_UPDATE_IOCONTROLLER.
				if (faultCode != 0) {
					if (faultCode < 0){
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						Test.getInstance().setError(testcaseName, ERROR_UPDATE_IOCONTROLLER);
						Test.getInstance().setTestcaseInfo(testcaseName, "Function: updateIOController():" + ScanController.getInstance().getFaultString()+"\n");
						state = TestcaseStates.TEST_EVALUATION;
					}
					break;
				}
				// otherwise, get to the test evaluation.
				state = TestcaseStates.TEST_EVALUATION;
				break;
					
			case TEST_EVALUATION:

				// An answer of 0 restarts both updates from START with errors cleared. Any other
				// value marks FINISHED here, because END in this class signals no state.
				if(TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == 0) { 
					// redo is selected by user => try again!!
					state = TestcaseStates.START;
					Test.getInstance().resetErrorState(testcaseName);
				} else {					
					Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
					Logging.getLogger().trace("Testcase finished");
					state = TestcaseStates.END;
				}
				break;

			// Records ERROR_SYSTEM_ERROR and sets STOPPED. If the user declines a redo, END sets
			// no FINISHED state, so STOPPED remains the reported state.
			case SYSTEM_ERROR:
				Logging.getLogger().trace("Testcase stopped, System error happening");
				Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
				// Signal, that testcase stopped unplanned
				Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);

				// Finish test after error
				state = TestcaseStates.END;

				// User must decide, if another iteration should be done
				if(TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == 0) {					
					state = TestcaseStates.START;
					Test.getInstance().resetErrorState(testcaseName);
				} 
				break;	

			case END: 				
				// Signaling, that the testcase has finished
				TestContext.getInstance().setTestcaseInUse(false);

				// inform the receiver, that the testcase has finished
				receiver.testFinished(testcaseName);

				// State is END here, so the abort branch after the loop is skipped and
				// testFinished runs once.
				stopThread = true;
				break;

			default:
				break;
			}
		}

		// Thread is stopped forced
		if (stopThread && (state.equals(TestcaseStates.END) == false)){
			// Reached only if the loop ended outside END. Reports ABORTED and still notifies the
			// receiver.
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
			// inform the receiver, that the testcase has finished
			receiver.testFinished(testcaseName);
		}	
		Logging.getLogger().debug("### FSM END: stopThread: " + stopThread+ "Testcase state: " + state );
	}
}
