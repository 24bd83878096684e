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
 * Runs one dust check on its own thread as a state machine: each state sets the next one and
 * breaks, and the loop re-enters the switch. SYSTEM_ERROR handles failed device calls.
 */
public class TestcaseDustDetectionThread extends TestcaseThread implements Runnable {
	private int ERROR_SYSTEM_ERROR 		= 0;
	private int ERROR_DUST				= 0;
	private int ERROR_NO_STATE_REQUEST	= 0;
	
	private String testcaseName = null;
	private int faultCode = 0;

	
	private enum TestcaseStates {
		START							, // Initialised
		OPEN_OT              			, // open scanner cover
		DUST_DETECTION	          		, // Testcase running
		TEST_EVALUATION					,
		SYSTEM_ERROR					,
		END								, // Testcase is finished
	}
	
	private TestcaseStates state = TestcaseStates.START;

	private volatile boolean stopThread = false;
	private TestsuiteGetInterface receiver = null;
	
	private ResourceBundle resource;
	private Beep beep;
	
	public TestcaseDustDetectionThread(){
		
		// Global error codes
		COUNT_OF_ERRORS 		= 0;
		// Post-incrementing from 0 gives ERROR_SYSTEM_ERROR 0, ERROR_DUST 1 and
		// ERROR_NO_STATE_REQUEST 2, leaving COUNT_OF_ERRORS at 3. Reordering these lines changes
		// the codes passed to setError.
		ERROR_SYSTEM_ERROR		= COUNT_OF_ERRORS++;

		// TC Individual error codes
		ERROR_DUST	 			= COUNT_OF_ERRORS++;
		ERROR_NO_STATE_REQUEST	= COUNT_OF_ERRORS++;
		
	
		// "TestcaseDustDetectionThread" split on "Thread" gives "TestcaseDustDetection". This name
		// keys every Test, receiver and thread-name call.
		testcaseName = this.getClass().getSimpleName().split("Thread")[0];
		
		// Check, if developer settings are available
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")){
			// Skips the device steps and the RUN signal, so the run goes straight to the redo
			// prompt.
			state = TestcaseStates.TEST_EVALUATION;
		}

	}
	

	@Override
	public void run() {
		
		Thread.currentThread().setName(testcaseName);
		Logging.getLogger().info("Testcase: Thread for "+testcaseName+" started");
		receiver = TestsuiteGetImpl.getInstance();
		resource = Language.getInstance().getBundle();
			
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

				state = TestcaseStates.OPEN_OT;
				break;
				
				
			case OPEN_OT:										
				int sensorIndex = 0;
				
				// Check if Scanner OT is open,  => pop-up until user opens scanner and press OK
			
				params = new Vector<Object>();
				params.add(sensorIndex);	
				faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevels, false);
				// A negative code is a system error. A positive one means the status could not be
				// read; it is recorded as ERROR_NO_STATE_REQUEST and the run goes to evaluation.
				if (faultCode != 0) {
					if (faultCode < 0){
						state = TestcaseStates.SYSTEM_ERROR;
					} else {
						Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
						state = TestcaseStates.TEST_EVALUATION;
					}
					break;
				}
	   			@SuppressWarnings("unchecked")
				HashMap<String, Object> returnHashMap = ScanController.getInstance().getReturnHashMap();
				Logging.getLogger().debug(returnHashMap);
				// The reply must hold a "sensors" map with an Integer under "OtOffen". A missing
				// value makes the unboxing cast throw NullPointerException. The value 1 means the
				// cover is open.
				int otOffen = (int)((HashMap<String, Object>) returnHashMap.get("sensors")).get("OtOffen");
	
				//If Scanner Open OT close show a message Dialog Box, else directly go to next step, which is DUST_DETECTION
				beep = new Beep();
				beep.start();
				
				if (otOffen != 1)
				{
					JOptionPane.showMessageDialog(null, "Bitte \u00f6ffnen Sie das Scanner Oberteil und decken Sie die Sensoren mit dem daf\u00c3\u00bcr vorgesehenen Zubeh\u00f6r ab", "Open Scanner", JOptionPane.INFORMATION_MESSAGE);
					
					// The dialog blocks this thread until the user presses OK, so the beep sounds
					// until then.
					beep.quit();	
					
					//send again a getStatus signal to ensure the user opened the scanner ot
				
					params = new Vector<Object>();
					params.add(sensorIndex);	
					faultCode = ScanController.getInstance().interfaceCall("system", "getStatus", params, userLevels, false);
					if (faultCode != 0) {
						if (faultCode < 0){
							state = TestcaseStates.SYSTEM_ERROR;
						} else {
							Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
							state = TestcaseStates.TEST_EVALUATION;
						}
						break;
					}
					
		   			returnHashMap = ScanController.getInstance().getReturnHashMap();
    				Logging.getLogger().debug(returnHashMap);
					otOffen = (int)((HashMap<String, Object>) returnHashMap.get("sensors")).get("OtOffen");
					if (otOffen != 1)
					{
						Logging.getLogger().error("Scanner OT still not open => stay in state OPEN_OT and ask again!!");
						// Staying in OPEN_OT repeats the first status query and the dialog until
						// the cover reads open or a call fails.
						state = TestcaseStates.OPEN_OT;
						break;
					}
					else 
					{
						state = TestcaseStates.DUST_DETECTION;
						Logging.getLogger().info("OtOffen OK => next State: " + state);
						break;
					}
				}
	
				else //scanner OT is opened
				{
					JOptionPane.showMessageDialog(null, "Bitte decken Sie die Sensoren mit dem daf\u00c3\u00bcr vorgesehenen Zubeh\u00f6r ab", "Abdeckung", JOptionPane.INFORMATION_MESSAGE);	
					beep.quit();
					
					state = TestcaseStates.DUST_DETECTION;
					Logging.getLogger().info("OtOffen OK => next State: " + state);
					break;
				}  
			 
			case DUST_DETECTION:
				//Check if the glass cover and light panel is dusty
				 
				params = new Vector<Object>();
				
				//Call Dust detection Function here, which check all sensors
				 
	   			faultCode = ScanController.getInstance().interfaceCall("system", "dustDetection", params, userLevels, false);
	   			if (faultCode != 0) {
	   				
	   				// Only -200 counts as dust. Every other nonzero code, positive or negative,
	   				// goes to SYSTEM_ERROR.
	   				if(faultCode == -200) // dust detected
	   				{

		   				beep = new Beep();
   						beep.start();
   						
   						// Only NO_OPTION records ERROR_DUST. YES and closing the dialog
   						// (CLOSED_OPTION) both repeat the detection.
   						int choice = JOptionPane.showConfirmDialog(null, ScanController.getInstance().getFaultString(), "Staub erkannt! Vorgang wiederholen?", JOptionPane.YES_NO_OPTION);  	  	   					
		   					
   		   				// user declines retry => set error 
					    if(choice == JOptionPane.NO_OPTION) 
					    {		   
		    				beep.quit();	
		    				Test.getInstance().setError(testcaseName, ERROR_DUST);
			   				Test.getInstance().setTestcaseInfo(testcaseName, "Function: dustDetection():" + ScanController.getInstance().getFaultString()+"\n");
				    		state = TestcaseStates.TEST_EVALUATION;
				    		break;
				    		
						}
					    // otherwise repeat DUST_DETECTION
						else{
							beep.quit();	
							state = TestcaseStates.DUST_DETECTION;
							break;
						}
					}	   					
	   				else // other faultCode, error => SYSTEM_ERROR					
	   				{
						state = TestcaseStates.SYSTEM_ERROR;	   					
						break;
	   				}
	   			}
			
				// if no faultCode, assign next State to TEST_EVALUATION
				state = TestcaseStates.TEST_EVALUATION;
				break;
			
			case TEST_EVALUATION:
				
				// END is set first, so any answer other than 0 finishes the run. An answer of 0
				// restarts from START with the error state cleared.
				state = TestcaseStates.END;
				
				// Check with user should another iteration with this testcases be executed?
				if(TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == 0) {					
					state = TestcaseStates.START;
					Test.getInstance().resetErrorState(testcaseName);
				}
				break;
				
			case SYSTEM_ERROR:
				Logging.getLogger().trace("Testcase stopped, System error happening");
		    	Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
		    	// Signal, that testcase stopped unplanned
		    	Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);

				// Finish test after error
				state = TestcaseStates.END;
				
    			if(TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == 0) {					
    				state = TestcaseStates.START;
    				Test.getInstance().resetErrorState(testcaseName);
    			} 
				break;
							
			case END: 				
				Logging.getLogger().trace("Testcase finished");	
				// This is set on every exit through END, including after SYSTEM_ERROR when no redo
				// is chosen, and it replaces STOPPED.
				Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
	    		TestContext.getInstance().setTestcaseInUse(false);

	    		// inform the receiver, that the testcase has finished
	    		receiver.testFinished(testcaseName);

	    		stopThread = true;
				break;
				
			default:
				break;
			}
		}
		
		// Thread is stopped forced
		if (stopThread && (state.equals(TestcaseStates.END) == false)){
			// Reached only when the loop ended with state not END. The run is then reported as
			// ABORTED, and the receiver is still notified.
			Logging.getLogger().trace("Testcase aborted by user! ");
			Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
			// inform the receiver, that the testcase has finished
			receiver.testFinished(testcaseName);
		}
		
		Logging.getLogger().debug("### FSM END: stopThread: " + stopThread+ "Testcase state: " + state );
	}
}
