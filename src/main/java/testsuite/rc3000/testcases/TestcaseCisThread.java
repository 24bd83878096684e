/*
 * Runs the diagnostic testCis on the scanner as a small state machine on its own thread,
 * dispatching on state in a loop until END sets stopThread. A zero fault code passes and a
 * negative one goes to SYSTEM_ERROR. A positive one records ERROR_CIS with the fault string. Both
 * success and a positive fault reach TEST_EVALUATION, where the user may restart from START.
 */
package testsuite.rc3000.testcases;

import java.util.Vector;

import javax.swing.JOptionPane;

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
 * Testcase that calls the diagnostic function testCis on the scanner.
 */
public class TestcaseCisThread extends TestcaseThread implements Runnable{
	
	/*
	 * private Declarations
	 */
	private int ERROR_SYSTEM_ERROR 	= 0;		//0
	/**
	 * Replaced in the constructor: ERROR_SYSTEM_ERROR becomes 0 and ERROR_CIS becomes 1, leaving
	 * COUNT_OF_ERRORS at 2.
	 */
	private int ERROR_CIS = 0;	//1
	
	
	/**
	 * Derived from the class name by cutting at "Thread", so TestcaseCisThread becomes
	 * TestcaseCis; it is the key for all Test calls and the finish notification.
	 */
	private String testcaseName = null;
	
	private enum TestcaseStates {START, 			//0
							     TEST_CIS,			//1
							     TEST_EVALUATION,	//2
							     SYSTEM_ERROR,		//3
								 END};				//4
	
	private TestcaseStates state = TestcaseStates.START;
	/**
	 * Fault code of the last testCis call, where 0 means success.
	 */
	private int faultCode ;
	/**
	 * Volatile so a write is visible to the loop thread; END sets it to leave the loop.
	 */
	private volatile boolean stopThread = false;
	private boolean injectErrors = false;
	private TestsuiteGetInterface receiver = null;
	
	
	public TestcaseCisThread(){
		super();
		
		/*
		 * initializieren der  Error
		 */
		this.COUNT_OF_ERRORS = 0;
		this.ERROR_SYSTEM_ERROR = this.COUNT_OF_ERRORS++;
		this.ERROR_CIS =  this.COUNT_OF_ERRORS++;
		
		/*
		 * Get the testcase name
		 * Don't hardcode it!
		 */
		this.testcaseName = this.getClass().getSimpleName().split("Thread")[0];
		
		
		/* Get mode from preferences */
		Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly);
	}
	
	public void run(){
		
		/*
		 * Name this Testcase Thread
		 */
		Thread.currentThread().setName(this.testcaseName);
		Logging.getLogger().info("Testcase: Thread for "+ testcaseName + " started"); 
		
		/*
		 * ####### INITIALIZATIONS #######
		 */
		this.receiver = TestsuiteGetImpl.getInstance();
		// READY is set once per run; RUN is set again on each pass through START, including
		// restarts.
		Test.getInstance().setState(this.testcaseName,Test.TestcaseState.READY);
		
		/*
		 * for calling ScanController.interfaceCall()
		 */
		Vector params = new Vector();
		// The same user-level list is passed with the scanner call.
		Vector userLevel = new Vector();
		userLevel.add("Factory");
		userLevel.add("Service");
		userLevel.add("Guest");
		
		while (!stopThread){
			switch(state){
			case START: 
					/* here you can check some preconditions or tell the user what to do */
					Test.getInstance().setState(this.testcaseName, Test.TestcaseState.RUN);
					state = TestcaseStates.TEST_CIS;
					break;
					
			case TEST_CIS:
					/* in this scope you can call the interfaces you need to run your test */
					params = new Vector();
					// No parameters are passed; only the sign of the returned fault code decides
					// the next state.
					faultCode = ScanController.getInstance().interfaceCall("diagnostic", "testCis", params, userLevel, false);
					
					if (faultCode != 0){
						if (faultCode < 0){
							state = TestcaseStates.SYSTEM_ERROR;
							break;
						}else {
							Test.getInstance().setError(this.testcaseName,this.ERROR_CIS);
							Test.getInstance().setTestcaseInfo(this.testcaseName,"Function testCis():" + ScanController.getInstance().getFaultString()+"\n");
							state = TestcaseStates.TEST_EVALUATION;
						}
					} else  {
						
						state = TestcaseStates.TEST_EVALUATION;
					}
					break;
					
			case TEST_EVALUATION:
					/* Do you want to start this test again? */
					Test.getInstance().setState(this.testcaseName,Test.TestcaseState.FINISHED);
					Logging.getLogger().trace("Testcase finished");

					state = TestcaseStates.END;
					// Only YES restarts and clears the recorded errors; any other answer ends the
					// testcase.
					if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName)== JOptionPane.YES_OPTION){
						state = TestcaseStates.START;
						Test.getInstance().resetErrorState(this.testcaseName);
					}
					break;
					
			case SYSTEM_ERROR: 
					Logging.getLogger().trace("Testcase stopped, System error happening");
					// Only negative fault codes lead here; the error is recorded as index 0 and
					// the testcase is marked STOPPED.
					Test.getInstance().setError(this.testcaseName,this.ERROR_SYSTEM_ERROR);
					Test.getInstance().setState(this.testcaseName,Test.TestcaseState.STOPPED);
					state = TestcaseStates.END;
					if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName)== JOptionPane.YES_OPTION){
						state = TestcaseStates.START;
						Test.getInstance().resetErrorState(this.testcaseName);
					}
					break;
					
			case END:
					// Frees the testcase slot and notifies the receiver; state stays END, so the
					// abort branch after the loop is skipped.
					TestContext.getInstance().setTestcaseInUse(false);
					receiver.testFinished(this.testcaseName);
					stopThread = true;
					break;
					
			default:
					break;
			}
		} // while
		
		// Reports ABORTED only if the loop ended without reaching END.
		if (stopThread&& (! state.equals(TestcaseStates.END) )){
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(this.testcaseName,Test.TestcaseState.ABORTED);
			receiver.testFinished(this.testcaseName);
		}
		Logging.getLogger().debug("### FSM END: stopThread: "+stopThread +"Testcase state: "+ state);
	}
}
