/*
 * Runs a scanner border-calculation and scaling check as a state machine on its own thread,
 * driving the device through ScanController interface calls. The run loop clears the initiation
 * flag and then polls getStatus until paper is ready, prompting the user to insert a chart when it
 * is not. If the document is not at position 0, it moves the document and logs its new position.
 * It then calls calcBordersAndScale and asks the user whether to repeat the test. Each call's
 * return map, fault string and return data are read from the ScanController singleton right after
 * that call, so the result of each interface call must be read before the next call is made. The
 * constructor must run before run(), because it numbers the error indices that the error reports
 * use.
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
import testsuite.Test.TestcaseState;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.rc3000.TestsuiteAdministration;

/**
 * Testcase gets and sets different flags and calls a interface method for
 * scalingAndStitching.
 * 
 * 
 */
public class TestcaseScalingThread extends TestcaseThread implements Runnable
{

    /**
     * Error indices reported through Test.setError; they are 0 here and get distinct sequential
     * values in the constructor.
     */
    private int ERROR_SYSTEM_ERROR = 0;
    private int ERROR_RESET_FLAG = 0;
    private int ERROR_STITCHING = 0;
    private int ERROR_READ_IO_CONTROLLERSTATE = 0;
    private int ERROR_GOTO_POSITION = 0;
    private int ERROR_NO_STATE_REQUEST = 0;
    private int ERROR_CANCEL = 0;
    private int TIMEOUT = 0;
    private int faultCode = 0;

    /**
     * States of the run loop; each loop iteration handles exactly one state and picks the next.
     */
    private enum TestcaseStates {
        START, RESET_FLAG, INPUT_CHART, INTERFACE_CALL, TEST_EVALUATION, SYSTEM_ERROR, END
    }

    ;

    /**
     * The testcase states
     */
    private TestcaseStates state = TestcaseStates.START;

    /**
     * Constructor of TestcaseScalingThread
     * 
     * 
     */
    public TestcaseScalingThread()
    {

        // Numbers the errors in declaration order, so ERROR_SYSTEM_ERROR is 0, ERROR_RESET_FLAG is
        // 1, and so on up to ERROR_CANCEL at 6, leaving COUNT_OF_ERRORS at 7.
        COUNT_OF_ERRORS = 0;
        ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
        ERROR_RESET_FLAG = COUNT_OF_ERRORS++;
        ERROR_STITCHING = COUNT_OF_ERRORS++;
        ERROR_READ_IO_CONTROLLERSTATE = COUNT_OF_ERRORS++;
        ERROR_GOTO_POSITION = COUNT_OF_ERRORS++;
        ERROR_NO_STATE_REQUEST = COUNT_OF_ERRORS++;
        ERROR_CANCEL = COUNT_OF_ERRORS++;

        // Takes the class name up to "Thread", so "TestcaseScalingThread" becomes
        // "TestcaseScaling"; this name keys every Test, logging and receiver call.
        testcaseName = this.getClass().getSimpleName().split("Thread")[0];

        // if test framework only, then jump no testcase relevant
        // state --> checks and info to user
        if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1"))
        {
            // Skips all device states, so the run goes straight to asking the user whether to redo
            // the test.
            state = TestcaseStates.TEST_EVALUATION;
        }
    }

    public void run()
    {
        // Naming the thread after the testcase marks its log lines.
        Thread.currentThread().setName(testcaseName);

        Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");

        receiver = TestsuiteGetImpl.getInstance();
        resource = Language.getInstance().getBundle();

        // READY is reported before the loop starts, and START then changes it to RUN; a redo
        // passes through START again and reports RUN once more.
        Test.getInstance().setState(testcaseName, TestcaseState.READY);

        Vector<String> access = new Vector<String>();

        // The access levels that are passed to every interfaceCall in this testcase.
        Vector accessLevels = new Vector();
        accessLevels.add("Factory");
        accessLevels.add("Service");
        accessLevels.add("Guest");

        // FSM starts
        while (stopThread == false)
        {
            // The loop exits only when stopThread becomes true, either in END or when it is set
            // from outside.
            switch (state)
            {
                case START:
                    Test.getInstance().setState(testcaseName, TestcaseState.RUN);
                    state = TestcaseStates.RESET_FLAG;

                    break;

                case RESET_FLAG: {

                    // setInitiationFlag receives a single argument, false, to clear the flag.
                    Vector rflag = new Vector();
                    rflag.addElement(false);

                    int responseSetInitiationFlag = (ScanController.getInstance().interfaceCall("diagnostic", "setInitiationFlag", rflag, accessLevels, false));

                    // Interface calls return 0 on success. A negative value is treated as a
                    // communication failure and aborts through SYSTEM_ERROR, while a positive
                    // value is recorded as a testcase error and goes to evaluation.
                    if (responseSetInitiationFlag != 0)
                    {

                        if (responseSetInitiationFlag < 0)
                        {

                            /** Communication error */
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else
                        {
                            Test.getInstance().setError(testcaseName, ERROR_RESET_FLAG);
                            // The fault string belongs to the call that just failed, so it is read
                            // before any other interface call.
                            String info = ScanController.getInstance().getFaultString();

                            Test.getInstance().setTestcaseInfo(testcaseName, info);
                            Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
                            state = TestcaseStates.TEST_EVALUATION;
                        }

                    } else
                    {
                        Logging.getLogger().info("Initiation Flag resetted successfully.");
                        state = TestcaseStates.INPUT_CHART;
                    }

                    break;
                }

                case INPUT_CHART:
                {

                    // getStatus receives a single Integer 0 argument; its results come back
                    // through getReturnHashMap.
                    Vector statusFlag = new Vector();
                    statusFlag.add(new Integer(0));

                    int responseGetStatus = (ScanController.getInstance().interfaceCall("system", "getStatus", statusFlag, accessLevels, false));

                    if (responseGetStatus != 0)
                    {
                        if (responseGetStatus < 0)
                        {

                            /** Communication error */
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else
                        {
                            Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);

                            state = TestcaseStates.TEST_EVALUATION;
                        }

                    } else
                    {

                        // Keys that are missing leave their values at 0, so a status without
                        // paperReady is treated as paper not ready and leads to the insert-chart
                        // dialog.
                        HashMap returnValues = ScanController.getInstance().getReturnHashMap();

                        Logging.getLogger().debug(returnValues);

                        int paperReady = 0;
                        int documentPosition = 0;

                        if (returnValues.containsKey("paperReady"))
                        {
                            paperReady = (Integer) returnValues.get("paperReady");
                        }

                        if (returnValues.containsKey("documentPosition"))
                        {
                            documentPosition = (Integer) returnValues.get("documentPosition");
                        }

                        // When paper is ready and the document is not at position 0, the document
                        // is moved first and then re-read. For example, a documentPosition of 150
                        // triggers goToPosition(2000, 0), followed by a getStatus that logs the
                        // new position.
                        if (paperReady == 1)
                        {

                            // for testing puropse: if readback not at final
                            // position

                            if (documentPosition == 0)
                            {
                                // do nothing
                            } else
                            {
                                // set document stop at final position by uing
                                // diagnostic-interface

                                Vector cParams = new Vector();

                                // These are the target position and surface passed, in that order,
                                // to goToPosition.
                                int gotoPosition = 2000; // FIXME - Replace with
                                                         // Preferences

                                int surface = 0; // FIXME - Replace with Preferences

                                cParams.add(gotoPosition);
                                cParams.add(surface);

                                int response = (ScanController.getInstance().interfaceCall("diagnostic", "goToPosition", cParams, accessLevels, false));

                                if (response != 0)
                                {

                                    if (response < 0)
                                    {

                                        /** Communication error */
                                        state = TestcaseStates.SYSTEM_ERROR;
                                    } else
                                    {
                                        Test.getInstance().setError(testcaseName, ERROR_GOTO_POSITION);
                                        state = TestcaseStates.TEST_EVALUATION;
                                    }
                                    // Leaving the switch here keeps the error state; otherwise the
                                    // assignment after this block would replace it with
                                    // INTERFACE_CALL.
                                    break;

                                } else
                                {
                                    Vector stateRequest = new Vector();
                                    stateRequest.add(new Integer(0));

                                    int responseGetStatusAfterMove = (ScanController.getInstance().interfaceCall("system", "getStatus", stateRequest, accessLevels, false));

                                    if (responseGetStatusAfterMove != 0)
                                    {
                                        if (responseGetStatusAfterMove < 0)
                                        {
                                            /** Communication error */
                                            state = TestcaseStates.SYSTEM_ERROR;
                                        } else
                                        {
                                            Test.getInstance().setError(testcaseName, ERROR_NO_STATE_REQUEST);
                                            state = TestcaseStates.TEST_EVALUATION;
                                        }
                                        // Leaves the switch so that SYSTEM_ERROR or
                                        // TEST_EVALUATION is kept.
                                        break;
                                    } else
                                    {
                                        HashMap stateValues = ScanController.getInstance().getReturnHashMap();
                                        Logging.getLogger().debug(stateValues);
                                        int position = 0;

                                        if (stateValues.containsKey("documentPosition"))
                                        {
                                            // The position is only logged; it does not affect the
                                            // next state.
                                            position = (Integer) stateValues.get("documentPosition");
                                        }

                                        Logging.getLogger().info("current document position:" + position);

                                    }

                                    state = TestcaseStates.INTERFACE_CALL;
                                }
                            }

                            state = TestcaseStates.INTERFACE_CALL;
                        } else
                        {
                            // Paper not ready: the user is asked to insert the chart. Option 0 is
                            // the first button, Next. Any other result, including closing the
                            // dialog, takes the cancel branch.
                            Object[] parameter1 = { resource.getString("OptionPane_Next"), resource.getString("OptionPane_Cancel") };

                            int option = JOptionPane.showOptionDialog(null, resource.getString("OptionPane_InputChart"), resource.getString("OptionPane_InputChartHeadline"),
                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, parameter1, parameter1[0]);

                            if (option == 0)
                            {
                                // INPUT_CHART is preset so that the state repeats unless the check
                                // below finds paper ready or fails. As a result, the dialog
                                // reappears until a chart is detected or the user cancels.
                                state = TestcaseStates.INPUT_CHART;
                                // input chart, next pressed, using getStatus()
                                // to check if paper is ready
                                Vector check = new Vector();

                                // This status query passes an empty argument vector, unlike the
                                // other getStatus calls.
                                int responseCheck = (ScanController.getInstance().interfaceCall("system", "getStatus", check, accessLevels, false));

                                if (responseCheck != 0)
                                {
                                    if (responseCheck < 0)
                                    {

                                        /** Communication error */
                                        state = TestcaseStates.SYSTEM_ERROR;
                                    } else
                                    {
                                        Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
                                        state = TestcaseStates.TEST_EVALUATION;
                                    }

                                } else
                                {

                                    // if input chart successfully, read
                                    // paperReady

                                    returnValues = ScanController.getInstance().getReturnHashMap();

                                    Logging.getLogger().debug(returnValues);

                                    int paperReady1 = 0;
                                    if (returnValues.containsKey("paperReady"))
                                    {
                                        paperReady1 = (Integer) returnValues.get("paperReady");
                                    }
                                    // When paper becomes ready after the prompt, the
                                    // document-position check is skipped and the flow goes
                                    // straight to calcBordersAndScale.
                                    if (paperReady1 == 1)
                                    {
                                        state = TestcaseStates.INTERFACE_CALL;
                                    } else
                                    {
                                        state = TestcaseStates.INPUT_CHART;
                                    }
                                }
                                // Leaves the switch with the state chosen by the status check.
                                break;
                            }

                            else
                            {
                                // Cancelling records ERROR_CANCEL and moves on to evaluation,
                                // where the user can still choose to redo.
                                Test.getInstance().setError(testcaseName, ERROR_CANCEL);
                                state = TestcaseStates.TEST_EVALUATION;

                            }
                        }
                    }
                    break;
                }

                case INTERFACE_CALL:
                {
                    Vector scale = new Vector();

                    // Any non-zero result, including a negative one, counts as ERROR_STITCHING;
                    // this state never routes to SYSTEM_ERROR.
                    int responseCalcBordersAndScale = (ScanController.getInstance().interfaceCall("system", "calcBordersAndScale", scale, accessLevels, false));

                    if (responseCalcBordersAndScale != 0)
                    {

                        Test.getInstance().setError(testcaseName, ERROR_STITCHING);
                        String info = ScanController.getInstance().getFaultString();

                        Test.getInstance().setTestcaseInfo(testcaseName, info);
                        Logging.getLogger().info(Test.getInstance().getTestcaseInfo().get(testcaseName));
                        state = TestcaseStates.TEST_EVALUATION;

                    }

                    state = TestcaseStates.TEST_EVALUATION;
                    break;
                }

                case TEST_EVALUATION:
                {

                    // END is preset, so any answer other than 0 ends the testcase after this
                    // state.
                    state = TestcaseStates.END;
                    // A result of 0 means the user chose to redo.
                    int usersChoice = TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName);

                    if (usersChoice == 0)
                    {
                        /** Reset Error & Test --> set to start */
                        state = TestcaseStates.START;
                        // The error state is reset so that the repeated run starts without the
                        // earlier errors.
                        Test.getInstance().resetErrorState(testcaseName);
                    } else
                    {
                        // Stores the return data of the last interface call as the testcase info
                        // shown for the finished test.
                        Test.getInstance().setTestcaseInfo(testcaseName, "R\u00c3\u00bcckgabewerte: " + ScanController.getInstance().getReturnData());
                        Logging.getLogger().debug("Return Data: " + ScanController.getInstance().getReturnData());

                    }

                    break;
                }

                case SYSTEM_ERROR:
                {
                    // Communication fails
                    // abort testcase

                    Logging.getLogger().trace("Testcase stopped, System error happening");

                    // Sets the STOPPED state, then passes through END, which releases the test
                    // context and notifies the receiver as a normal finish does.
                    Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
                    Test.getInstance().setState(testcaseName, TestcaseState.STOPPED);

                    // aborting test TODO

                    state = TestcaseStates.END;
                    break;

                }

                case END:

                    // END reports FINISHED, frees the test context for the next testcase and tells
                    // the receiver this testcase is done.
                    Logging.getLogger().trace("Testcase finished: " + testcaseName);
                    Test.getInstance().setState(testcaseName, TestcaseState.FINISHED);

                    // Tell to TestContext, that test is finished
                    TestContext.getInstance().setTestcaseInUse(false);

                    // Tell to TestsuiteGuiView, that test is finished
                    receiver.testFinished(testcaseName);

                    // Setting the flag here, with the state left at END, ends the loop without
                    // triggering the aborted branch below.
                    stopThread = true;

                    break;

                default:
                    break;
            }
        }

        // Testcase has been aborted (only if testcase not already finished)
        if (stopThread == true && !(state.equals(TestcaseStates.END)))
        {
            // Reached only when stopThread was set from outside before END. In that case the state
            // is ABORTED, and only the receiver is notified.
            Logging.getLogger().trace("Testcase aborted by user! ");
            Test.getInstance().setState(testcaseName, TestcaseState.ABORTED);

            // Tell to TestsuiteGuiView, that test is finished
            receiver.testFinished(testcaseName);

        }
        // Logs the final flag and state whichever way the loop ended.
        Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
    }
}
