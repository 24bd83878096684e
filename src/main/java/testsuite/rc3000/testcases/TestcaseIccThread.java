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
 * The class <code>TestcaseIccThread</code> is a
 * finite state machine for controlling the test case
 * <code>TestcaseIcc</code>
 */
public class TestcaseIccThread extends TestcaseThread implements Runnable {

    private int ERROR_SYSTEM_ERROR = 0;
    private int ERROR_RESET_FLAG = 0;
    private int ERROR_INTERFACE = 0;
    private int ERROR_READ_IO_CONTROLLERSTATE = 0;
    private int ERROR_GOTO_POSITION = 0;
    private int ERROR_NO_STATE_REQUEST = 0;
    private int ERROR_CANCEL = 0;
    private int TIMEOUT = 0;

    /**
     * Defines the different states of this test.
     */
    private enum TestcaseStates {
        START,             // setup the test
        RESET_FLAG,        // reset the internal flag
        INPUT_CHART,       // input the chart
        INTERFACE_CALL,    // call the interface method
        TEST_EVALUATION,   // evaluate the test result (informal test)
        SYSTEM_ERROR,      // handle an unexpected system error
        END                // end the test
    };

    /**
     * Is set to the actual state of the finite state machine
     */
    private TestcaseStates state = TestcaseStates.START;

    /**
     * Initialise countOfErrors, errors, testcaseName
     **/
    public TestcaseIccThread() {

        // Numbering restarts at 0 and each error takes the next index: SYSTEM_ERROR 0, RESET_FLAG
        // 1, INTERFACE 2, READ_IO_CONTROLLERSTATE 3, GOTO_POSITION 4, NO_STATE_REQUEST 5, CANCEL
        // 6. This leaves COUNT_OF_ERRORS at 7. Reordering these lines changes the index reported
        // for each failure.
        COUNT_OF_ERRORS = 0;

        ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
        ERROR_RESET_FLAG = COUNT_OF_ERRORS++;
        ERROR_INTERFACE = COUNT_OF_ERRORS++;
        ERROR_READ_IO_CONTROLLERSTATE = COUNT_OF_ERRORS++;
        ERROR_GOTO_POSITION = COUNT_OF_ERRORS++;
        ERROR_NO_STATE_REQUEST = COUNT_OF_ERRORS++;
        ERROR_CANCEL = COUNT_OF_ERRORS++;

        // Strips the suffix from the class name, so "TestcaseIccThread" gives "TestcaseIcc". This
        // name keys every Test state, error and info entry, so renaming the class changes it.
        testcaseName = getClass().getSimpleName().split("Thread")[0];

        // With TestFrameworkOnly set to "1" the machine starts at TEST_EVALUATION and skips START
        // and every device call. A redo answer there still leads into the full sequence.
        if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
            /* If we run the Junits we do not run through the automat */
            state = TestcaseStates.TEST_EVALUATION;
        }
    }

    /**
     * Implementation of the Runnable-Thread
     * according to the pattern of finite state machines
     **/
    public void run() {

        // Log output from this thread carries the test case name.
        Thread.currentThread().setName(testcaseName);

        Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");

        /** Get a reference to the TestsuiteGetInterface **/
        receiver = TestsuiteGetImpl.getInstance(); // a reference to the TestsuiteGetImpl instance ...

        /** Get a reference to the resource bundle **/
        resource = Language.getInstance().getBundle();

        /**
         * Write return object (testcase name) into the testcases HashMap within the Test class (class Test)
         * to rank the test object as ready for use
         **/
        Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

        /** Current return object as vector to challenge an interface method **/
        Vector returnVector = new Vector();

        /** Generate Vector with user levels in which the test case is allowed to run */
        Vector userlevelsVector = new Vector();
        // These are the levels under which the test may run. The same vector goes with every
        // ScanController call below.
        userlevelsVector.add("Factory");
        userlevelsVector.add("Service");
        userlevelsVector.add("Guest");

        /**
         * While-loop with finite state machine over the case statement (state)
         */
        while (!stopThread) {
            // One state is handled per pass. stopThread is only checked between passes, so an
            // external stop takes effect only after the current device call or dialog returns.
            switch (state) {

                /** Setup the test case **/
                case START:

                    Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN); // info that the test is processed

                    state = TestcaseStates.RESET_FLAG;
                    break;

                /** Reset the internal flag **/
                case RESET_FLAG:

                    Vector<Object> args_RF = new Vector<Object>(); // constructs an empty vector which can be filled with arguments that will be transfered to the ScanController Interface
                    args_RF.addElement(false);                       // Argument 1: Flag (false = reset the flag)

                    int tempStateRF = ScanController.getInstance().interfaceCall("diagnostic", "setInitiationFlag", args_RF, userlevelsVector, false);

                    // Return code convention for each device call: 0 is success, a negative value
                    // goes to SYSTEM_ERROR, and a positive value records the step's own error and
                    // skips to TEST_EVALUATION.
                    if (tempStateRF != 0) { /** Statemachine transfer **/
                        if (tempStateRF < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_RESET_FLAG);
                            Test.getInstance().setTestcaseInfo(testcaseName, ScanController.getInstance().getFaultString());
                            Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));

                            state = TestcaseStates.TEST_EVALUATION;
                        }
                    } else {
                        Logging.getLogger().info("Initiation Flag resetted successfully.");
                        state = TestcaseStates.INPUT_CHART;
                    }

                    break;

                /** Input the chart **/
                case INPUT_CHART:

                    /* Check if a chart is availble, if not, ask the user to put a chart on the glas table */
                    Vector<Object> args_IC = new Vector<Object>(); // constructs an empty vector which can be filled with arguments that will be transfered to the ScanController Interface
                    args_IC.add(new Integer(0));                     // argument for getStatus

                    int tempStateIC = ScanController.getInstance().interfaceCall("system", "getStatus", args_IC, userlevelsVector, false);

                    if (tempStateIC != 0) { /** Statemachine transfer **/
                        if (tempStateIC < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                    } else {

                        // Missing keys leave the defaults of 0. A status without paperReady is
                        // therefore treated as no chart and shows the dialog. Values that are
                        // present must be Integer for the casts below.
                        HashMap statusHashMap = ScanController.getInstance().getReturnHashMap();
                        Logging.getLogger().debug(statusHashMap);

                        // check status values
                        int paperReady = 0;
                        int documentPosition = 0;

                        // check if paper ready bit is set, if not, inform user to to put a chart onto the glas table
                        if (statusHashMap.containsKey("paperReady"))
                            paperReady = ((Integer) statusHashMap.get("paperReady")).intValue();

                        // read the current document position of the scan module
                        if (statusHashMap.containsKey("documentPosition"))
                            documentPosition = ((Integer) statusHashMap.get("documentPosition")).intValue();

                        // Check if paper is ready
                        if (paperReady == 1) {
                            // errors while positioning the head override this transition
                            state = TestcaseStates.INTERFACE_CALL;
                            /* Position head under chart */
                            if (documentPosition != 0) {
                                // Positioning only runs when the reported documentPosition is
                                // non-zero. At 0 the state set above goes straight to
                                // INTERFACE_CALL.
                                Vector<Object> args_GP = new Vector<Object>(); // constructs an empty vector which can be filled with arguments that will be transfered to the ScanController Interface
                                int temppositionHead = 2000;                     // position head under chart
                                int temppositionHeight = 0;                      // position start
                                args_GP.add(temppositionHead);                     // Argument 1: Position of the head
                                args_GP.add(temppositionHeight);                   // Argument 2: Height position of the head relative to the glass table
                                int tempStateGP = ScanController.getInstance().interfaceCall("diagnostic", "goToPosition", args_GP, userlevelsVector, false);

                                if (tempStateGP != 0) { /** Statemachine transfer **/
                                    if (tempStateGP < 0) {
                                        state = TestcaseStates.SYSTEM_ERROR;
                                    } else {
                                        Test.getInstance().setError(testcaseName, ERROR_GOTO_POSITION);
                                        state = TestcaseStates.TEST_EVALUATION;
                                    }
                                } else {
                                    /* Check document position */
                                    Vector<Object> args_GS = new Vector<Object>(); // constructs an empty vector which can be filled with arguments that will be transfered to the ScanController Interface
                                    args_GS.add(Integer.valueOf(0));                 // Argument for: getStatus()
                                    // Status is read again after the move. A failure here
                                    // overrides the INTERFACE_CALL transition with SYSTEM_ERROR or
                                    // ERROR_NO_STATE_REQUEST.
                                    int tempStateGS = ScanController.getInstance().interfaceCall("system", "getStatus", args_GS, userlevelsVector, false);

                                    if (tempStateGS != 0) { /** Statemachine transfer **/
                                        if (tempStateGS < 0) {
                                            state = TestcaseStates.SYSTEM_ERROR;
                                        } else {
                                            Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
                                            state = TestcaseStates.TEST_EVALUATION;
                                        }
                                    } else {
                                        /** Extract status events and forward document position */
                                        HashMap map = ScanController.getInstance().getReturnHashMap();
                                        Logging.getLogger().debug(map);
                                        // The position read here is only logged. On success the
                                        // transition stays INTERFACE_CALL whatever its value.
                                        int positionControl = 0;

                                        if (map.containsKey("documentPosition"))
                                            positionControl = ((Integer) map.get("documentPosition")).intValue();

                                        Logging.getLogger().info("current document position:" + positionControl);
                                    }
                                }
                            }
                        } else {
                            /** Insert a chart by pressing button 'next' **/
                            Object[] buttons = {resource.getString("OptionPane_Next"), resource.getString("OptionPane_Cancel")};

                            // Blocks this thread until the user answers. With custom buttons the
                            // result is the index of the button pressed, so "Next" as buttons[0]
                            // returns 0, which equals OK_OPTION. "Cancel" returns 1 and closing
                            // the window returns CLOSED_OPTION, and both are handled as cancel.
                            int value = JOptionPane.showOptionDialog(
                                    null,                             // parent; null, so that focus will be passed to the ordinary main application window
                                    resource.getString("OptionPane_InputChart"),   // text
                                    resource.getString("OptionPane_InputChartHeadline"),   // title
                                    JOptionPane.OK_CANCEL_OPTION,     // type of selected Option
                                    JOptionPane.INFORMATION_MESSAGE,  // message
                                    null,                             // icon
                                    buttons,                          // array of options
                                    buttons[0]);                      // default Option: OK

                            // Check which option button has been pressed
                            if (value == JOptionPane.OK_OPTION) {       // check if 'next' option is pressed

                                Vector<Object> args_IC1 = new Vector<Object>(); // constructs an empty vector which can be filled with arguments that will be transfered to the ScanController Interface
                                args_IC1.add(new Integer(0));                     // argument for getStatus

                                // Status is checked again after the user confirms, so the button
                                // press alone does not count as a chart being present.
                                int tempStateIC1 = ScanController.getInstance().interfaceCall("system", "getStatus", args_IC1, userlevelsVector, false);

                                if (tempStateIC1 != 0) { /** Statemachine transfer **/
                                    if (tempStateIC1 < 0) {
                                        state = TestcaseStates.SYSTEM_ERROR;
                                    } else {
                                        Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
                                        state = TestcaseStates.TEST_EVALUATION;
                                    }
                                } else {

                                    HashMap statusHashMap_PR = ScanController.getInstance().getReturnHashMap();
                                    Logging.getLogger().debug(statusHashMap_PR);

                                    // check status value
                                    int paperReady1 = 0;

                                    // check if paper ready bit is set, if not, inform user to put a chart onto the glas table
                                    if (statusHashMap_PR.containsKey("paperReady"))
                                        paperReady1 = ((Integer) statusHashMap_PR.get("paperReady")).intValue();

                                    // Check if paper is ready
                                    if (paperReady1 == 1) {
                                        // This path goes directly to the calibration call without
                                        // the head positioning done in the branch above.
                                        state = TestcaseStates.INTERFACE_CALL;
                                    } else {
                                        // Still no chart, so the next pass queries status and
                                        // shows the dialog again. This repeats until a chart is
                                        // detected or the user cancels.
                                        state = TestcaseStates.INPUT_CHART;
                                    }
                                }
                            } else {
                                /* User has not inserted a chart ... */
                                Test.getInstance().setError(testcaseName, ERROR_CANCEL);
                                state = TestcaseStates.TEST_EVALUATION;
                            }
                        }
                    }

                    break;

                /** Call the interface method **/
                case INTERFACE_CALL:

                    Vector args_IC2 = new Vector(); // constructs an empty vector which can be filled with arguments that will be transfered to the ScanController Interface

                    args_IC2.add(Boolean.valueOf(true)); // Argument 1
                    args_IC2.add("user");                // Argument 2

                    int tempStateICC = ScanController.getInstance().interfaceCall("system", "calibrateScannerICC", args_IC2, userlevelsVector, false);

                    // Unlike the other calls, any non-zero result here, negative included, is
                    // recorded as ERROR_INTERFACE with the fault string instead of going to
                    // SYSTEM_ERROR. Both branches then evaluate.
                    if (tempStateICC != 0) { /** Statemachine transfer **/
                        Test.getInstance().setError(testcaseName, ERROR_INTERFACE);
                        Test.getInstance().setTestcaseInfo(testcaseName, ScanController.getInstance().getFaultString());
                        Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));

                        state = TestcaseStates.TEST_EVALUATION;
                    } else {
                        state = TestcaseStates.TEST_EVALUATION;
                    }

                    break;

                /** Evaluate the test result (informal test) **/
                case TEST_EVALUATION:

                    // END is set first, so any answer other than a redo finishes the test.
                    state = TestcaseStates.END;

                    /* Check, if an error occurs an the test can not be finished successfully */
                    int redoTestCase = TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName);

                    // An answer of 0 means redo: errors are cleared and the run restarts at START.
                    // Any other answer writes the DeltaE text from getReturnData(). That text
                    // overwrites a fault string stored as info earlier in the run, which has
                    // already been logged.
                    if (redoTestCase == 0) {
                        state = TestcaseStates.START;
                        Test.getInstance().resetErrorState(testcaseName);
                    } else {
                        // write the DeltaE value to the test case information
                        Test.getInstance().setTestcaseInfo(testcaseName, "DeltaE: " + ScanController.getInstance().getReturnData());
                        Logging.getLogger().debug("Return Data: " + ScanController.getInstance().getReturnData());
                    }

                    break;

                /** Handle an unexpected system error **/
                case SYSTEM_ERROR:

                    Logging.getLogger().trace("Testcase stopped, System error happening");

                    Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);

                    state = TestcaseStates.END;

                    // A declined redo reaches END, which sets FINISHED over the STOPPED set above.
                    // The ERROR_SYSTEM_ERROR entry stays recorded.
                    int redoTestCase_SE = TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName);

                    if (redoTestCase_SE == 0) {
                        state = TestcaseStates.START;
                        Test.getInstance().resetErrorState(testcaseName);
                    }
                    break;

                /** End the test **/
                case END:

                    Logging.getLogger().trace("Testcase finished: " + testcaseName);

                    Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);

                    TestContext.getInstance().setTestcaseInUse(false); // reset flag, so that in the test stack a following test can be started

                    // Return the testcase name as return object to the TestsuiteGetInterface (UI thread event)
                    // see: interface TestsuiteGetInterface and onTestDataReturn in UI model (ClientModel)
                    receiver.testFinished(testcaseName);

                    // Ending here leaves state at END, so the aborted branch after the loop is
                    // skipped.
                    stopThread = true;

                    break;
            }
        }

        // Reached with another state only when stopThread was set from outside during the run. The
        // test is then marked ABORTED and testFinished is still sent, once.
        if (stopThread && !state.equals(TestcaseStates.END)) {

            Logging.getLogger().trace("Testcase aborted by user! ");

            Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);

            receiver.testFinished(testcaseName);
        }

        Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
    }
}
