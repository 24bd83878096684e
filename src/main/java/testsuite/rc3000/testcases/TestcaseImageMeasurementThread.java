package testsuite.rc3000.testcases;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.rpc.device.DeviceData;
import model.utils.Beep;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;

/** Measure the scale of the copy output for the function menu.
 * 
 * 
 *
 */

public class TestcaseImageMeasurementThread extends TestcaseThread implements Runnable {
    
	private int ERROR_SYSTEM_ERROR = 0;
	private int ERROR_MESS_VALUE = 0;
    
    private String testcaseName = null;
    private ResourceBundle resource;
    /**
     * An empty value means no value was entered. TEST_EVALUATION writes the scale info and
     * DeviceData only when it is non-empty.
     */
    private String imageScaleError = "";


    /**
     * Defines the different states of this test.
     */
    
	private enum TestcaseStates {
        START,             
        IMAGE_MEASUREMENT,
        TEST_EVALUATION,   
        SYSTEM_ERROR,      
        END                
    };
       
	/**
     * Is set to the actual state of the finite state machine
     */
	private TestcaseStates state = TestcaseStates.START;
    
    /**
     * Declared volatile so a stop set by another thread is seen at the next loop check.
     */
    private volatile boolean stopThread = false;
	
    // Used for sending the return String to Client
    private TestsuiteGetInterface receiver = null;
    
    // For beeping
    private Beep beep; 
   
	/** 
	 * Initialize countOfErrors, errors, testcaseName
	 */
    public TestcaseImageMeasurementThread() {
		
		// Numbering restarts at 0: ERROR_SYSTEM_ERROR is 0 and ERROR_MESS_VALUE is 1, leaving
		// COUNT_OF_ERRORS at 2.
		COUNT_OF_ERRORS = 0;
		
		ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
		ERROR_MESS_VALUE = COUNT_OF_ERRORS++;
		
	    // "TestcaseImageMeasurementThread" gives "TestcaseImageMeasurement". The Servicebook_info_
	    // resource keys below are built from this name with "1" or "2" appended, so renaming the
	    // class needs matching bundle entries.
	    testcaseName = getClass().getSimpleName().split("Thread")[0];
		
		// In framework-only mode START and the dialog are skipped, so beep stays null and
		// imageScaleError stays empty. Evaluation then writes no info.
		if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
			/* If we run the Junits we do not run through the automat */
			state = TestcaseStates.TEST_EVALUATION;
		}
	}
	
    /**
     * Implementation of the Runnable-Thread
     * according to the pattern of finite state machines
     */
    public void run() {
        
    	Thread.currentThread().setName(testcaseName);
    	
    	/** Get a reference to the TestsuiteGetInterface **/
		receiver = TestsuiteGetImpl.getInstance(); // a reference to the TestsuiteGetInterface is received here
		
		/** Get a reference to the resource bundle **/
		resource = Language.getInstance().getBundle();
		
		Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");
    	/**
        * Write return object (testcase name) into the testcases HashMap within the Test class (class Test)
        * to rank the test object as ready for use
        */
        
    	Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);
   	
    	/** Current return object as vector to challenge an interface method **/
    	Vector returnVector = new Vector(); 

        // Generate Vector with user levels in which the test case is allowed to run
        Vector userlevelsVector = new Vector();
        userlevelsVector.add("Factory");
        userlevelsVector.add("Service");
        userlevelsVector.add("Guest");
    	/**
		 * While-loop with finite state machine over the case statement (state)
		 */
        while(!stopThread) {
        	switch(state) {
        		/** Setup the test case **/
        		case START:
        			
        			// The beep is created here, not in the constructor. IMAGE_MEASUREMENT is
        			// reached only through START, so beep is never null there.
        			beep = new Beep();                   // create Beep
        			
        			Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);  // info that the test is processed
        			state = TestcaseStates.IMAGE_MEASUREMENT;
        			break;
        			
        		/** Ask user for measured scale error */
        		case IMAGE_MEASUREMENT:
        			
        			// splitting the Text if its too long
        			
					String text = resource.getString("OptionPane_Text_imagemeasurement");
					String textT = "";
		
					int checktextlength = 0; //Anfangswert
					int maxlength = 30; //maximale Breite
					String string = " ";
		
					// Wraps at spaces. Once more than maxlength characters have passed since the
					// last break, the next space gets a newline after it. With maxlength 30, a
					// space at the 34th character ends the first line there. Text with no space
					// after that point is not wrapped.
					for (int i = 0; i < text.length(); i++) {
						textT = textT + text.charAt(i);
						checktextlength++;
		
						if (checktextlength > maxlength) {
							if (text.charAt(i) == string.charAt(0)) { //wenn Satz noch nicht vollendet, wird Umbruch unterdrückt
								textT = textT + "\n";
		
								if (checktextlength > maxlength) {
									// maxlength only ever grows. After a 34-character line, the
									// next break needs more than 34 characters.
									maxlength = checktextlength; //Panelbreite wird nur verbreitert, nicht verkleinert
								}
								
								checktextlength = 0;
							}
						}
					}
					text = textT;
					
					if (!beep.isActive())
						beep.start();                    // activates beeping for user notice

                    // Returns null on Cancel or when the window is closed. Confirming with nothing
                    // typed returns an empty string, which sets no error and writes no info.
                    String error= (String)JOptionPane.showInputDialog(
                                    null,                                                   		// parent; null, so that focus will be passed to the ordinary main application window
                                    text,                                  // text in the panel
                                    resource.getString("OptionPane_Headline_imagemeasurement"), 	// title of the window
                                    JOptionPane.PLAIN_MESSAGE,                              		// type of message
                                    null,                                                     
                                    null,                                                   		// none possibility to choose
                                    "");                  									// string in the text field
                    
                    // Stops the beep whatever the dialog returned.
                    beep.quit();   
                    
                    if(error != null) {
                    		imageScaleError = error;
                    		Logging.getLogger().debug("Inserted measurement value: " + imageScaleError);
                        state = TestcaseStates.TEST_EVALUATION;
                    } else {
                    	// On cancel the info gets the resource text plus a fixed suffix and
                    	// ERROR_MESS_VALUE is set. imageScaleError stays empty, so evaluation
                    	// keeps this info.
                    	Test.getInstance().setTestcaseInfo(testcaseName, resource.getString("Servicebook_info_".concat(testcaseName).concat("1"))+"ungÃ¼ltig");
                    	
                    	Logging.getLogger().info("**** MESSVALUE "+error);
                    	
                    	Test.getInstance().setError(testcaseName, ERROR_MESS_VALUE);
                    	state = TestcaseStates.TEST_EVALUATION;
                    }
        			break;
        		
        			/** Return the test result and evaluate the test passed or failed **/
        		case TEST_EVALUATION:
        			// FINISHED is set here, not in END, and this test has no redo prompt.
        			Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);           // info that the test is finished;
        			
        			Logging.getLogger().trace("Testcase finished");
        			
        			// Any non-empty text is stored exactly as entered, with no numeric check, both
        			// in the info and in DeviceData.
        			if(!imageScaleError.isEmpty()) {
        				Test.getInstance().setTestcaseInfo(testcaseName, resource.getString("Servicebook_info_".concat(testcaseName).concat("1"))+
        						" "+imageScaleError+" "+
        						resource.getString("Servicebook_info_".concat(testcaseName).concat("2")));
        				
        				// add the error to the modulelist
        				DeviceData.getInstance().setImageScale(imageScaleError);
        			}
        			
        			state = TestcaseStates.END;
        			break;
        		
        			/**  Test has been aborted by system errors **/
        	    case SYSTEM_ERROR:				
        	    	Logging.getLogger().trace("Testcase stopped, System error happening");
        	        
        	        Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
        			Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
        						
        			state = TestcaseStates.END;
        			break;
        		case END:
        			
        			TestContext.getInstance().setTestcaseInUse(false); // reset flag, so that in the test stack a following test can be started   			
        			
        			// Return the testcase name as return object to the TestsuiteGetInterface (UI thread event)
        			// see: interface TestsuiteGetInterface and onTestDataReturn in UI model (ClientModel)
        			receiver.testFinished(testcaseName);
        			stopThread = true;
        			break;
        		
        	}
        }
        
        // Reached with another state only when stopThread was set from outside. The test is then
        // marked ABORTED and testFinished is sent.
        if (stopThread && !state.equals(TestcaseStates.END)) {
        	
        	Logging.getLogger().trace("Testcase aborted by user! ");
        	
        	Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
        	receiver.testFinished(testcaseName);
        }
        
        Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
    }    
}
