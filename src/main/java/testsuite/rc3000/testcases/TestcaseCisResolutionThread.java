/*
 * Runs a scanner test as a state machine on its own thread. It clears the initiation flag, asks
 * the user with a beeping dialog to insert the service chart and checks that the system status
 * reports paper ready. It then calls the diagnostic testCisResolution and stores its return data
 * as testcase info. Each case of the switch sets the next state, and the while loop in run
 * dispatches on it until END sets stopThread. Scanner calls return a fault code: 0 is success, a
 * negative value leads to SYSTEM_ERROR, and a positive value records a testcase error and jumps to
 * TEST_EVALUATION, from where the user may restart at START.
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

/**
 * Testcase that asks the user to insert the service chart and then calls
 * the diagnostic function testCisResolution on the scanner.
 */
public class TestcaseCisResolutionThread extends TestcaseThread implements Runnable{
	
	/*
	 * private Declarations
	 */
	private int ERROR_SYSTEM_ERROR 			= 0;		//0
	private int ERROR_RESET_FLAG 			= 0;		//1
	private int ERROR_VERIFICATION 			= 0;		//2
	private int ERROR_READ_IO_CONTROLLERSTATE = 0;		//3
	private int ERROR_CANCEL = 0; 						//4
	
	
	/**
	 * Derived from the class name in the constructor and used as the key for the Test state, error
	 * and info calls and for the finish notification.
	 */
	private String testcaseName = null;
	
	private enum TestcaseStates {START, RESET_FLAG, INPUT_CHART, VERIFICATION, TEST_EVALUATION, SYSTEM_ERROR, END};
	/**
	 * Current state of the machine; run reads it once per loop pass and each case assigns the next
	 * one.
	 */
	private TestcaseStates state = TestcaseStates.START;
	/**
	 * Volatile so a write is visible to the loop thread; END sets it to leave the loop.
	 */
	private volatile boolean stopThread = false;
	
	private TestsuiteGetInterface receiver = null;
	private ResourceBundle resource;
	/**
	 * Created anew in START, started only while the insert-chart dialog is shown and quit as soon
	 * as the dialog returns.
	 */
	private Beep beep; //this has to be stoped manually
	
	
	/**
	 * Numbers the error kinds consecutively through the inherited COUNT_OF_ERRORS counter and
	 * derives the testcase name from the class name.
	 */
	public TestcaseCisResolutionThread(){
		super();
		
		/*
		 * initializieren der  Error
		 */
		this.COUNT_OF_ERRORS = 0;
		// Post-increment hands out the current count and then advances it: ERROR_SYSTEM_ERROR gets
		// 0, ERROR_RESET_FLAG 1, and so on up to ERROR_CANCEL 4, leaving COUNT_OF_ERRORS at 5.
		this.ERROR_SYSTEM_ERROR = this.COUNT_OF_ERRORS++;
		this.ERROR_RESET_FLAG = this.COUNT_OF_ERRORS++;
		this.ERROR_VERIFICATION =  this.COUNT_OF_ERRORS++;
		this.ERROR_READ_IO_CONTROLLERSTATE = this.COUNT_OF_ERRORS++;
		this.ERROR_CANCEL = this.COUNT_OF_ERRORS++;
		/*
		 * Get the testcase name
		 * Don't hardcode it!
		 */
		this.testcaseName = this.getClass().getSimpleName().split("Thread")[0];
	
		/* Get mode from preferences */
		Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly);
		
	}
	
	/**
	 * Runs the testcase loop on the calling thread until stopThread is set.
	 */
	public void run(){
		
		/* Get mode from preferences */
		String mode = Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly);
		
		
		/*
		 * Name this Testcase Thread
		 */
		Thread.currentThread().setName(this.testcaseName);
		Logging.getLogger().info("Testcase: Thread for "+ testcaseName + " started"); 
		
		/*
		 * ####### INITIALIZATIONS #######
		 */
		
		this.receiver = TestsuiteGetImpl.getInstance();
		this.resource = Language.getInstance().getBundle();
		// READY is set once per run, while RUN is set on each pass through START, including
		// restarts.
		Test.getInstance().setState(this.testcaseName,Test.TestcaseState.READY);
		
		/*
		 * for calling ScanController.interfaceCall()
		 */
		Vector params = new Vector();
		// The same user-level list is passed with every scanner call of this testcase.
		Vector userLevel = new Vector();
		userLevel.add("Factory");
		userLevel.add("Service");
		userLevel.add("Guest");
		
		while (!stopThread){
			switch(state){
			case START: 
					// A new Beep is created on each pass through START, including restarts after
					// TEST_EVALUATION or SYSTEM_ERROR.
					beep = new Beep();
					Test.getInstance().setState(this.testcaseName, Test.TestcaseState.RUN);
					state = TestcaseStates.RESET_FLAG;
					break;
			case RESET_FLAG:
					// The next state is set before the call, so the success path needs no
					// assignment; both failure branches overwrite it.
					state = TestcaseStates.INPUT_CHART;
					params = new Vector();
					params.addElement(new Boolean(false));
					
					// Passes false as the single parameter; a positive result stores the scanner's
					// fault string as testcase info.
					int faultCode = ScanController.getInstance().interfaceCall("diagnostic", "setInitiationFlag", params, userLevel, false);
					if (faultCode != 0){
						if(faultCode < 0){
							state = TestcaseStates.SYSTEM_ERROR;
							break;
						} else {
							Test.getInstance().setError(this.testcaseName,this.ERROR_RESET_FLAG);
							Test.getInstance().setTestcaseInfo(this.testcaseName,"Function: setInitiationFlag():" + ScanController.getInstance().getFaultString()+"\n");
							Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(this.testcaseName));
							state = TestcaseStates.TEST_EVALUATION;
						}
					}else{
						Logging.getLogger().info("deactivate acceptance lock!");
					}
					break;
			case INPUT_CHART: 
					
					// Preset so that in framework-only mode (mode "1") a confirmed dialog goes
					// straight to VERIFICATION without a status query.
					state = TestcaseStates.VERIFICATION;
					
					// The beep is started only if it is not already active.
					if ( ! beep.isActive() ){
						beep.start();
					}
					
				    Object[] options = { resource.getString("OptionPane_Next"),
				    						resource.getString("OptionPane_Cancel")	};
				    // Blocks this thread until the user picks. The result is the index of the
				    // chosen option, so Next gives 0, which equals YES_OPTION. Cancel gives 1 and
				    // closing the window gives CLOSED_OPTION (-1); both are handled as cancel.
				    int answer = JOptionPane.showOptionDialog(null,
						resource.getString("OptionPane_InputServiceChart"),
				    	resource.getString("OptionPane_InputServiceChartHeadline"),
				    	JOptionPane.OK_CANCEL_OPTION,
				    	JOptionPane.INFORMATION_MESSAGE,
				    	null,
				    	options,
				    	options[0]);
					
				    // The beep stops once the dialog returns, whatever the answer.
				    beep.quit();
				    
				    if (answer == JOptionPane.YES_OPTION){
				    	if(!mode.equals("1")){
				    		//check if paperDetected in system status
				    		params = new Vector();
				    		params.add(new Integer(0));
				    		// getStatus with parameter 0 fills the controller's return map, which
				    		// is read below for paperReady.
				    		faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevel, false);
				    		if(faultCode != 0) {
				    			if(faultCode < 0){
				    				state = TestcaseStates.SYSTEM_ERROR;
				    				break;
				    			}else {
				    				Test.getInstance().setError(this.testcaseName,this.ERROR_READ_IO_CONTROLLERSTATE);
				    				state = TestcaseStates.TEST_EVALUATION;
				    				break;
				    			}
				    		}
				    		HashMap returnHashMap = ScanController.getInstance().getReturnHashMap();
				    		Logging.getLogger().debug(returnHashMap);
				    		// A paperReady value of 1 proceeds; any other value shows the dialog
				    		// and the beep again on the next pass.
				    		if ((Integer) returnHashMap.get("paperReady")==1){
				    			state = TestcaseStates.VERIFICATION;	
				    		} else {
				    			state = TestcaseStates.INPUT_CHART;
				    		}	    			
				    	} 				    	
				    	
				    } else {
				    	// Cancelling or closing the dialog records error index 4 and skips
				    	// verification.
				    	Test.getInstance().setError(this.testcaseName,this.ERROR_CANCEL);
				    	state = TestcaseStates.TEST_EVALUATION;
				    }
				    // Ends this pass directly; this has the same effect as break, since no code
				    // follows the switch inside the loop.
				    continue;
				    
				    
			case VERIFICATION:
				
					// These empty defaults are what framework-only mode stores, since then no
					// scanner call is made and the fault code stays 0.
					String fault = "";
					String data  = "";
					int faultCode1 = 0;
					
					if(!mode.equals("1")){
						params				 = new Vector();
						faultCode1 = ScanController.getInstance().interfaceCall("diagnostic","testCisResolution",params, userLevel, false );
						fault = ScanController.getInstance().getFaultString();
						data  = ScanController.getInstance().getReturnData();
					}
					
					faultCode = faultCode1;
					
					String faultInfo =""; // info from function ScanController.interfaceCall calls or ""
					// Return data is stored as info whether or not the call failed; a fault puts
					// the fault string in front of it.
					String stateInfo =  "Function testCisResolution(): "+data+"\n";

					if (faultCode != 0){
						
						if(faultCode1 != 0){
							faultInfo =faultInfo + "Function testCisResolution(): " + fault+"\n";
						}
						Test.getInstance().setError(this.testcaseName,this.ERROR_VERIFICATION);
						Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(this.testcaseName));

					}
					Test.getInstance().setTestcaseInfo(this.testcaseName,faultInfo+stateInfo);
					state = TestcaseStates.TEST_EVALUATION;
					break;
				
			case TEST_EVALUATION:
					//last state
					//start again if user wants
					state = TestcaseStates.END;
					// Only a YES answer restarts, and the error state is reset so the next pass
					// starts clean; any other answer leads to END.
					if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName)== JOptionPane.YES_OPTION){
						state = TestcaseStates.START;
						Test.getInstance().resetErrorState(this.testcaseName);
					}
					break;
				
			// Reached only from negative fault codes; it records error index 0 and marks the
			// testcase STOPPED before offering a restart.
			case SYSTEM_ERROR: 
					Logging.getLogger().trace("Testcase stopped, System error happening");
					Test.getInstance().setError(this.testcaseName,this.ERROR_SYSTEM_ERROR);
					Test.getInstance().setState(this.testcaseName,Test.TestcaseState.STOPPED);
					state = TestcaseStates.END;
					if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName)== JOptionPane.YES_OPTION){
						state = TestcaseStates.START;
						Test.getInstance().resetErrorState(this.testcaseName);
					}
					break;
					
			// Releases the testcase slot in TestContext, notifies the receiver and leaves the
			// loop; state stays END, so the check after the loop is skipped.
			case END:
					Logging.getLogger().trace("Testcase finished");
					Test.getInstance().setState(this.testcaseName,Test.TestcaseState.FINISHED);
					TestContext.getInstance().setTestcaseInUse(false);
					receiver.testFinished(this.testcaseName);
					stopThread = true;
					break;
			
			default:
					break;
			}
		}
		// True only when the loop ended with a state other than END, which is then reported as
		// ABORTED.
		if (stopThread&& (! state.equals(TestcaseStates.END) )){
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(this.testcaseName,Test.TestcaseState.ABORTED);
			receiver.testFinished(this.testcaseName);
		}
		Logging.getLogger().debug("### FSM END: stopThread: "+stopThread +"Testcase state: "+ state);
	}
}
