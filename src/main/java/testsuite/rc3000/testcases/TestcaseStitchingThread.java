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

/**
 * <h1>Stitching</h1>
 *
 * <p><b>Purpose:</b></p>
 * <p>This test-case runs the stitching assistant of the scanner.</p>
 * 
 * <p><b>Description of the operation:</b></p>
 * <p>The initiation flag is reset first. Then the test checks whether a chart
 * is inserted (asking the user to insert one if not), moves the document to
 * position 0 if needed and finally calls the stitching assistant.</p>
 *
 */
public class TestcaseStitchingThread extends TestcaseThread implements Runnable {

  /**
   *  Signs for TestCaseErrors
   */
  private int ERROR_SYSTEM_ERROR = 0;
  private int ERROR_RESET_FLAG = 0;
  private int ERROR_STITCHING = 0;
  private int ERROR_READ_IO_CONTROLLERSTATE = 0;
  private int ERROR_GOTO_POSITION = 0;
  private int ERROR_NO_STATE_REQUEST = 0;
  private int ERROR_CANCEL = 0;
  private int TIMEOUT = 0;

  /**
   * Define all possible states.
   */
  private enum TestcaseStates {
    /** Test initialization state. */
    START,
    /** Setting initiation flag. */
    RESET_FLAG,
    /** Set Input Chart. */
    INPUT_CHART,
    /** Do stitching. */
    STITCHING,
    /** Evaluation of the result. */
    TEST_EVALUATION, // last state
    /** Unexpected system error happened */
    SYSTEM_ERROR,
    /** Testcase finished state. */
    END };

  /**
   * State variable of the state machine.
   * Initialize the state machine.
   */
  private TestcaseStates state = TestcaseStates.START;
  
  /**
   * Constructor
   */
  public TestcaseStitchingThread() {
    // The inherited counter restarts at 0 so the error numbers below follow the order of these
    // lines: ERROR_SYSTEM_ERROR = 0, ERROR_RESET_FLAG = 1 and so on up to ERROR_CANCEL = 6,
    // leaving COUNT_OF_ERRORS at 7. Reordering the lines changes the numbers passed to setError.
    COUNT_OF_ERRORS = 0;
    // create all possible error numbers for this testcase
    // to evaluate testcase errors for testcase result state
    ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
    ERROR_RESET_FLAG = COUNT_OF_ERRORS++;
    ERROR_STITCHING = COUNT_OF_ERRORS++;
    ERROR_READ_IO_CONTROLLERSTATE = COUNT_OF_ERRORS++;
    ERROR_GOTO_POSITION = COUNT_OF_ERRORS++;
    ERROR_NO_STATE_REQUEST = COUNT_OF_ERRORS++;
    ERROR_CANCEL = COUNT_OF_ERRORS++;

 
    // Set testcase name from class file name and cut off extension Thread.java
    testcaseName = getClass().getSimpleName().split("Thread")[0];
    
    // Testcase with no scanner device driver use
    if(Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly)
        .equals("1")) {
      // Framework-only mode makes no scanner calls and goes straight to evaluation, so the
      // testcase still reports a result and finishes.
      state = TestcaseStates.TEST_EVALUATION; // our last state
    }
    
  }
  

  /**
   * The thread's main entry point. Start of thread execution.
   */
  public void run() {
    
    // The thread takes the testcase name so its log lines can be told apart from other testcases.
    Thread.currentThread().setName(testcaseName);
    Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");

    // The receiver must be set before the loop, because both END and the abort path below call
    // testFinished on it.
    receiver = TestsuiteGetImpl.getInstance(); // receiver of the finish message
    resource = Language.getInstance().getBundle();

    /**
     * Set testcase state to READY and wait for start by Run state.
     */
    Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

    /**
     * Define and use access level parameter for function calls
     */
    Vector<String> ACLparam= new Vector<String>();
    // The same access level list is passed with every interface call of this testcase.
    ACLparam.addElement("Factory");
    ACLparam.addElement("Service");
    ACLparam.addElement("Guest");

    /*
     * Testcase finite-state-machine main loop ###
     */
    while(!stopThread) {
      // Each pass handles one state and then checks stopThread again. An abort therefore takes
      // effect only between steps, not during a device call or an open dialog.
      switch(state) {
        case START: {
          //Start test only after state RUN is set
          Test.getInstance().setState(testcaseName,
                                      Test.TestcaseState.RUN);
          // START is also entered again when the user asks to repeat the test in TEST_EVALUATION.
          state = TestcaseStates.RESET_FLAG;
        }
        break;

        case RESET_FLAG:
        { 
          // set the initiation flag.......................
          Vector<Object> in = new Vector<Object>();
          in.addElement(false); //true=activated, false=deactivated
          int errorCode = ScanController.getInstance().interfaceCall
              ("diagnostic", "setInitiationFlag", in, ACLparam, false);
           
          // Return code rule used for every call: 0 is success. A negative code goes to
          // SYSTEM_ERROR, which ends without the repeat question. A positive code is recorded as a
          // testcase error and leads to evaluation.
          if(errorCode != 0) { // interface call received an error
            if(errorCode < 0) { // system error
              state = TestcaseStates.SYSTEM_ERROR;
            } else { // positive means RC3000, stop test
              Test.getInstance().setError(testcaseName, ERROR_RESET_FLAG);
              Test.getInstance().setTestcaseInfo(testcaseName,
                 ScanController.getInstance().getFaultString());
              Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
              state = TestcaseStates.TEST_EVALUATION; // our last state
            }
          } else { // no errors
            Logging.getLogger().info("Initiation Flag resetted successfully.");
            state = TestcaseStates.INPUT_CHART;
          }
        }
        break;

        case INPUT_CHART:
        {
          //demand state..................
          Vector<Object> in = new Vector<Object>();
          in.add(new Integer(0)); //state request flags: 0 = all, 1 = inputs, 2 = actuators
           
          int errorCode = ScanController.getInstance().
          interfaceCall("system", "getStatus", in, ACLparam, false);
           
          if(errorCode != 0) { // interface call received an error
            if(errorCode < 0) { // system error
              state = TestcaseStates.SYSTEM_ERROR;
            } else { // positive means RC3000, stop test
              Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
              state = TestcaseStates.TEST_EVALUATION; // our last state
            }
          } else { // no errors
            HashMap returnHM = ScanController.getInstance().getReturnHashMap();
            Logging.getLogger().debug(returnHM);
            // A missing key counts as 0. A missing paperReady is treated as no paper, and a
            // missing documentPosition as already at position 0, so no move is made.
            int paperready =0;
            int documentPosition = 0;
            
            if(returnHM.containsKey("paperReady")) {
              paperready = (Integer)returnHM.get("paperReady");
            }
            
            if(returnHM.containsKey("documentPosition")) {
              documentPosition = (Integer)returnHM.get("documentPosition");
            }
            
            //Is paper ready? 
            if( paperready == 1){
              //true, we have document, test continues
              
              // Go to home position, if document is wrong positioned..........
              // 2000 = Slew rate, 0 = absolute Position (mm).......................................
              if (documentPosition != 0){
                // The arguments are positional, slew rate first and target position second.
                Vector<Object> playload = new Vector<Object>();
                playload.add(2000);
                playload.add(0);
                errorCode = ScanController.getInstance().interfaceCall("diagnostic", "goToPosition",
                    playload, ACLparam, false);
                
                if(errorCode != 0) { // interface call received an error
                  if(errorCode < 0) { // system error
                    state = TestcaseStates.SYSTEM_ERROR;
                  } else { // positive means RC3000, stop test
                    Test.getInstance().setError(testcaseName, ERROR_GOTO_POSITION);
                    state = TestcaseStates.TEST_EVALUATION; // our last state
                  }
                } else { // no errors
                  // demand state..................
                  Vector<Object> statusPlayload = new Vector<Object>();
                  statusPlayload.add(new Integer(0)); //state request flags: 0 = all, 1 = inputs, 2 = actuators
                   
                  errorCode = ScanController.getInstance().
                  interfaceCall("system", "getStatus", statusPlayload, ACLparam, false);
                  
                  if(errorCode != 0) { // interface call received an error
                    if(errorCode < 0) { // system error
                      state = TestcaseStates.SYSTEM_ERROR;
                    } else { // positive means RC3000, stop test
                      Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
                      state = TestcaseStates.TEST_EVALUATION; // our last state
                    }
                  } else { // no errors
                    HashMap returnHM1 = ScanController.getInstance().getReturnHashMap();
                    Logging.getLogger().debug(returnHM1);
                    
                    // The position is read again only for the log. The test goes on to STITCHING
                    // whatever value is reported.
                    int position =0;
                    
                    if(returnHM1.containsKey("documentPosition")) {
                      position = (Integer)returnHM1.get("documentPosition");
                    }
                    Logging.getLogger().info("current document position:" + position);
                    state = TestcaseStates.STITCHING;
                  }
                }
              } else {
                state = TestcaseStates.STITCHING;
              }
            } else { // no paper
              //ask user
              Object[] options = {resource.getString("OptionPane_Next"),
                                  resource.getString("OptionPane_Cancel") };
              // The dialog blocks this thread until the user answers, and stopThread is not
              // checked while it is open.
              int n = JOptionPane.showOptionDialog(
                  null,
                  resource.getString("OptionPane_InputChart"),
                  resource.getString("OptionPane_InputChartHeadline"),                     
                  JOptionPane.OK_CANCEL_OPTION,
                  JOptionPane.INFORMATION_MESSAGE, 
                  null, // do not use a custom Icon
                  options, // the "Next" or "Cancel" button options
                  options[0]); // default button "Next"                 
              
              // With custom options the dialog returns the index of the pressed button. "Next" is
              // index 0, which equals YES_OPTION. "Cancel" (1) and closing the window
              // (CLOSED_OPTION, -1) both take the cancel branch.
              if(n == JOptionPane.YES_OPTION) {
                //next.............
                Vector<Object> in1 = new Vector<Object>();
                in1.add(new Integer(0)); //state request flags: 0 = all, 1 = inputs, 2 = actuators
                 
                errorCode = ScanController.getInstance().
                interfaceCall("system", "getStatus", in1, ACLparam, false);
                 
                if(errorCode != 0) { // interface call received an error
                  if(errorCode < 0) { // system error
                    state = TestcaseStates.SYSTEM_ERROR;
                  } else { // positive means RC3000, stop test
                    Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
                    state = TestcaseStates.TEST_EVALUATION; // our last state
                  }
                } else { // no errors
                  HashMap returnHM1 = ScanController.getInstance().getReturnHashMap();
                  Logging.getLogger().debug(returnHM1);
                  
                  int paperready1 =0;
                  
                  if(returnHM1.containsKey("paperReady")) {
                    paperready1 = (Integer)returnHM1.get("paperReady");
                  }
                  if(paperready1 == 1){
                    state = TestcaseStates.STITCHING;
                  }else{
                    // There is still no paper, so INPUT_CHART runs again, reads the status and
                    // asks again. This repeats until paper is found or the user cancels.
                    state = TestcaseStates.INPUT_CHART;
                  }
                } 
              } else { // User canceled
                Test.getInstance().setError(testcaseName, ERROR_CANCEL);
                state = TestcaseStates.TEST_EVALUATION; // our last state                
              }              
            }
          }
        }
        break;
                                 
        case STITCHING:
        {           
           
          Vector<Object> in = new Vector<Object>();
          int errorCode= ScanController.getInstance().interfaceCall("system", "doStitchingAssistent", 
               in, ACLparam, false);
          // Here any nonzero code, negative ones included, is recorded as a stitching error and
          // leads to evaluation rather than SYSTEM_ERROR.
          if(errorCode != 0){ //stitching failed
            Test.getInstance().setError(testcaseName, ERROR_STITCHING);
            Test.getInstance().setTestcaseInfo(testcaseName,
                ScanController.getInstance().getFaultString());
            Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
            state = TestcaseStates.TEST_EVALUATION; // our last state
          } else {// stitching was succesfully
            state = TestcaseStates.TEST_EVALUATION; // our last state
          }                
          
        }
        break;

        // Every path except SYSTEM_ERROR passes through this state before END.
        case TEST_EVALUATION: {
          // this final part of the test steps through in any case
          state = TestcaseStates.END;

          // User decision: "If error occurred: Repeat the test?"
          if(TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == 0) {
            // start test again, reset all errors
            state = TestcaseStates.START;
            // Errors are cleared only when the test is repeated, so the new run starts without the
            // errors of the last one.
            Test.getInstance().resetErrorState(testcaseName);
          } else {
            // Set the return complete information
            Test.getInstance().setTestcaseInfo(testcaseName,
                                               "Rückgabewerte: "
                                               + ScanController.getInstance().getReturnData());
            Logging.getLogger().debug(
                                    "Return Data: " +
                                    ScanController.getInstance().getReturnData());
          }
        }
        break;

        case SYSTEM_ERROR: {
          // A system error skips the repeat question and goes directly to END.
          Logging.getLogger().trace("Testcase stopped, System error happening");
          Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
          Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
          state = TestcaseStates.END; // stop the testcase
        }
        break;

        case END: {
          Logging.getLogger().trace("Testcase finished: " + testcaseName);
          Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
          TestContext.getInstance().setTestcaseInUse(false);
          receiver.testFinished(testcaseName); // send testFinished to its caller
          // Leaving the loop in state END means the abort handling below is skipped, so
          // testFinished is sent only once.
          stopThread = true; // let the fsm finish working
        }
        break;
        
        default:
        break;

      } // switch

    } // while(!stopThread)
    
    // Testcase was finished by Abort button, testcase name still has no result
    if(stopThread && !state.equals(TestcaseStates.END)) {
      // This branch is reached when stopThread was set from outside before END. The caller still
      // gets testFinished here, with the state set to ABORTED.
      Logging.getLogger().trace("Testcase aborted by user! ");
      Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
      receiver.testFinished(testcaseName); // send testFinished to its caller
    }

    Logging.getLogger().debug("### FSM END: " + "stopThread: " + stopThread + 
                              "Testcase state: " + state);
  } // public void run() 
  
} // class TestcaseStitchingThread
