package testsuite.rc3000.testcases;

import java.util.Vector;

import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.UserAdministration;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;
import model.rpc.device.shared.Motor;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;
import testsuite.rc3000.TestsuiteAdministration;

/**
 * Testcase to prepare a system for initial startup.
 *
 * Testcase to set all prerequsite settings the system needs, before several tests can be run to
 * check the functionality of the device.
 */

public class TestcasePrepareAcceptanceThread extends TestcaseThread implements Runnable {

    // STATE MACHINE
    /**
     * Enumeration for the finite state machine states.
     */
    private enum TestcaseStates {

        /**
         * Start state.
         * <p>
         * Set the run state in the administration table.
         * <p>
         * Go to {@link #SET_MOTOR_MODE}
         */
        START,

        /**
         * Call
         * {@link ScanController#interfaceCall(String, String, Vector, Vector, boolean)} with following
         * parameters:
         * - component:    "diagnostic"
         * - function:     "setMode"
         * - params:       <br>[0] = normal motor mode<br>[1] = "on"
         * - accessLevels: none
         * <p>
         * If function call was successful:<br>
         * Go to {@link #DISABLE_STANDBY}
         * <p>
         * If function call failed with a system error go to:<br>
         * {@link #SYSTEM_ERROR}
         * <p>
         * Otherwise the call is repeated after 1 second.
         */
        SET_MOTOR_MODE,

        /**
         * Call
         * {@link ScanController#interfaceCall(String, String, Vector, Vector, boolean)} with following
         * parameters:
         * - component:    "system"
         * - function:     "disablePowersafe"
         * - params:       none
         * - accessLevels: none
         * <p>
         * If function call was successful:<br>
         * Go to {@link #SET_INITIATION_FLAG}
         * <p>
         * If function call failed with a system error go to:<br>
         * {@link #SYSTEM_ERROR}
         * <p>
         * Otherwise go to {@link #TEST_EVALUATION}
         */
        DISABLE_STANDBY,

        /**
         * Call
         * {@link ScanController#interfaceCall(String, String, Vector, Vector, boolean)} with following
         * parameters:
         * - component:    "diagnostic"
         * - function:     "setInitiationFlag"
         * - params:       <br>[0] = true
         * - accessLevels: &nbsp;Factory
         * <p>
         * If function call was successful:<br>
         * Go to {@link #RESET_COUNTER}
         * <p>
         * If function call failed with a system error go to:<br>
         * {@link #SYSTEM_ERROR}
         * <p>
         * Otherwise go to {@link #TEST_EVALUATION}
         */
        SET_INITIATION_FLAG,

        /**
         * Call
         * {@link ScanController#interfaceCall(String, String, Vector, Vector, boolean)} with following
         * parameters:
         * - component:    "diagnostic"
         * - function:     "resetCounter"
         * - params:       none
         * - accessLevels: none
         * <p>
         * If function call was successful:<br>
         * Go to {@link #RESET_HARDWARE_REV}
         * <p>
         * If function call failed with a system error go to:<br>
         * {@link #SYSTEM_ERROR}
         * <p>
         * Otherwise go to {@link #TEST_EVALUATION}
         */
        RESET_COUNTER,

        /**
         * Unless factory mode components are ignored, call
         * {@link ScanController#interfaceCall(String, String, Vector, Vector, boolean)} with following
         * parameters:
         * - component:    "diagnostic"
         * - function:     "resetHardwareRev"
         * - params:       none
         * - accessLevels: &nbsp;Factory, Service
         * <p>
         * and then "setHardwareRevFromBt" for the data of every device component.
         * <p>
         * If a function call failed with a system error go to:<br>
         * {@link #SYSTEM_ERROR}
         * <p>
         * Otherwise go to {@link #TEST_EVALUATION}
         */
        RESET_HARDWARE_REV,

        /**
         * Ask the user whether the test should be run again.
         * <p>
         * If so, reset the error state and go to {@link #START}, otherwise store the finished
         * state in the administration table, write a message to log and go to {@link #END}
         */
        TEST_EVALUATION,

        /**
         * System error occured.
         * <p>
         * Write a related log message, set a related error flag and the test state in the
         * administration table.
         * <p>
         * Ask the user whether the test should be run again and go to {@link #START} if so,
         * otherwise go to {@link #END}
         */
        SYSTEM_ERROR,

        /**
         * End state.
         * <p>
         * Notify the testsuite, that the testcase finished. <p>
         * Stop the executing testcase-thread by setting this thread's stopThread-flag after
         * calling {@link TestsuiteGetInterface#testFinished(String)}.
         */
        END
    }

    /**
     * These placeholders get their real indices in the constructor.
     */
    private int ERROR_SYSTEM_ERROR            = 0;
    private int ERROR_SET_MOTOR_MODE          = 0;
    private int ERROR_DISABLE_STANDBY       = 0;
    private int ERROR_SET_INITIATION_FLAG     = 0;
    private int ERROR_RESET_COUNTER           = 0;
    private int ERROR_RESET_HARDWARE_REV      = 0;
    private int ERROR_SET_HARDWARE_REV        = 0;

    private String               testcaseName      = null;
    private int ret               = 0;

    private TestcaseStates state           = TestcaseStates.START;

    private volatile boolean stopThread  = false;

    private TestsuiteGetInterface receiver = null;

    /**
     * CTOR: sets the name of the current testcase
     */
    public TestcasePrepareAcceptanceThread() {
        // The indices are 0 to 6 in this order, and COUNT_OF_ERRORS ends at 7. Reordering these
        // lines changes the index each error reports.
        COUNT_OF_ERRORS                 = 0;
        ERROR_SYSTEM_ERROR              = COUNT_OF_ERRORS++;
        ERROR_SET_MOTOR_MODE            = COUNT_OF_ERRORS++;
        ERROR_DISABLE_STANDBY         = COUNT_OF_ERRORS++;
        ERROR_SET_INITIATION_FLAG       = COUNT_OF_ERRORS++;
        ERROR_RESET_COUNTER             = COUNT_OF_ERRORS++;
        ERROR_RESET_HARDWARE_REV        = COUNT_OF_ERRORS++;
        ERROR_SET_HARDWARE_REV          = COUNT_OF_ERRORS++;

        // Cutting at "Thread" gives "TestcasePrepareAcceptance". This name is the key for every
        // Test call below.
        testcaseName = this.getClass().getSimpleName().split("Thread")[0]; // cut "Thread" from
                                                                           // testcase name
    }

    /**
     * Main function of the thread class. <br>
     * In this method a finite state machine which makes the testcase logic is implemented.
     */
    @Override
    public void run() {
        UserAdministration.getInstance().getSession();

        Thread.currentThread().setName(testcaseName);
        Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");
        receiver = TestsuiteGetImpl.getInstance();

        // READY is set before the loop. START then moves the testcase to RUN, including on every
        // redo.
        Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

        Vector<Object> scannerControllerParameter     = new Vector<Object>();

        // The loop ends only when stopThread is set. A redo from TEST_EVALUATION or SYSTEM_ERROR
        // restarts at START within the same loop.
        while (!stopThread) {
            switch (state) {
                case START:
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
                    state = TestcaseStates.SET_MOTOR_MODE;
                break;

                // A positive return code sets no error here. The state stays SET_MOTOR_MODE and
                // the call repeats every second with no retry limit. Only a negative code leaves
                // this state.
                case SET_MOTOR_MODE:
                    scannerControllerParameter = new Vector<Object>();
                    // set diagnostic mode off
                    scannerControllerParameter.add(Motor.MotorMode.NORMAL.value());
                    scannerControllerParameter.add("on");

                    // Access levels are null here, while other calls pass explicit lists.
                    ret = ScanController.getInstance().interfaceCall("diagnostic", "setMode",
                            scannerControllerParameter, null, false);
                    if (ret != 0) {
                        if (ret < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else {
                            Logging.getLogger().info("Failed to set MotorMode! REDO in 1s\n");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // After an interrupt the stack trace is printed and the call is
                                // retried without the full pause.
                                e.printStackTrace();
                            }
                        }
                        break;
                    }

                    state = TestcaseStates.DISABLE_STANDBY;

                break;
                // disablePowersafe takes no arguments, but an empty Vector is still passed rather
                // than null.
                case DISABLE_STANDBY:
                    scannerControllerParameter = new Vector<Object>();
                    // disable powersafe
                    ret = ScanController.getInstance().interfaceCall("system", "disablePowersafe",
                            scannerControllerParameter, null, false);
                    if (ret != 0) {
                        if (ret < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_DISABLE_STANDBY);
                            // The device fault string is stored with the testcase info so the
                            // failing function can be told apart.
                            Test.getInstance().setTestcaseInfo(testcaseName, "Function: disablePowersafe():" + ScanController.getInstance().getFaultString() + "\n");
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }
                    state = TestcaseStates.SET_INITIATION_FLAG;
                break;

                case SET_INITIATION_FLAG:
                    scannerControllerParameter = new Vector<Object>();
                    // Only the Factory level is passed for setInitiationFlag.
                    Vector<String> userLevels = new Vector<String>();
                    userLevels.add("Factory");
                    // true is autoboxed to Boolean as the single parameter.
                    scannerControllerParameter.addElement(true);
                    //Set SetInitiationFlag
                    ret = ScanController.getInstance().interfaceCall("diagnostic", "setInitiationFlag",
                            scannerControllerParameter,  userLevels, false);
                    if (ret != 0) {
                        if (ret < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_SET_INITIATION_FLAG);
                            Test.getInstance().setTestcaseInfo(testcaseName, "Function: setInitiationFlag():" + ScanController.getInstance().getFaultString() + "\n");
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }
                    state = TestcaseStates.RESET_COUNTER;
                break;

                case RESET_COUNTER:
                    scannerControllerParameter = new Vector<Object>();
                    // reset counter
                    ret = ScanController.getInstance().interfaceCall("diagnostic", "resetCounter", scannerControllerParameter, null, false);
                    if (ret != 0) {
                        if (ret < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_RESET_COUNTER);
                            Test.getInstance().setTestcaseInfo(testcaseName, "Function: resetCounter():" + ScanController.getInstance().getFaultString() + "\n");
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }
                    state = TestcaseStates.RESET_HARDWARE_REV;
                break;

                case RESET_HARDWARE_REV:
                    Vector<Object> hardwareRev = null;
                    String info = "";
                    // When IgnoreFactoryModeComponents is "1", both the reset and the
                    // per-component calls are skipped. The state then moves to TEST_EVALUATION
                    // with no error set.
                    if (!Preferences.getInstance().getXmlOption(Preferences.Option.IgnoreFactoryModeComponents).equals("1")) {
                        Vector<String> userLevel = new Vector<String>();
                        userLevel.add("Factory");
                        userLevel.add("Service");
                        scannerControllerParameter      = new Vector<Object>();
                        ret = ScanController.getInstance().interfaceCall("diagnostic", "resetHardwareRev", scannerControllerParameter, userLevel, false);
                        if (ret != 0) {
                            if (ret < 0) {
                                state = TestcaseStates.SYSTEM_ERROR;
                            } else {
                                Test.getInstance().setError(testcaseName, ERROR_RESET_HARDWARE_REV);
                                Test.getInstance().setTestcaseInfo(testcaseName, "Function: resetHardwareRev():" + ScanController.getInstance().getFaultString() + "\n");
                                state = TestcaseStates.TEST_EVALUATION;
                            }
                            // This break leaves the switch directly, so the state check below is
                            // not reached.
                            break;
                        }

                        // There is one setHardwareRevFromBt call per DeviceData component, in enum
                        // order. All of them use the Factory and Service levels.
                        for (DeviceData.Component component : DeviceData.Component.values()) {
                            Logging.getLogger().debug("Call setHardwareRevFromBt( " + DeviceData.getInstance().getData(component) + ")");
                            hardwareRev                     = new Vector<Object>();
                            hardwareRev.addElement(DeviceData.getInstance().getData(component));
                            ret = ScanController.getInstance().interfaceCall("diagnostic", "setHardwareRevFromBt", hardwareRev, userLevel, false);
                            if (ret != 0) {
                                if (ret < 0) {
                                    state = TestcaseStates.SYSTEM_ERROR;
                                } else {
                                    Test.getInstance().setError(testcaseName, ERROR_SET_HARDWARE_REV);
                                    Test.getInstance().setTestcaseInfo(testcaseName, "Function: setHardwareRevFromBt():" + ScanController.getInstance().getFaultString() + "\n");
                                    state = TestcaseStates.TEST_EVALUATION;
                                }
                                // This break exits only the for loop, so components after the
                                // failing one are not sent.
                                break;
                            }
                        }
                    }
                    // keep a system error set by the hardware revision loop
                    if (state == TestcaseStates.RESET_HARDWARE_REV) {
                        // This is reached only when every component call succeeded or the block
                        // was skipped.
                        state = TestcaseStates.TEST_EVALUATION;
                    }
                break;

                case TEST_EVALUATION:
                    // TEST_EVALUATION is reached on success as well as on failure, so the user is
                    // always asked. A return of 0 means redo: errors are cleared and the whole
                    // sequence from motor mode runs again.
                    if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == 0) {
                        state = TestcaseStates.START;
                        Test.getInstance().resetErrorState(testcaseName);
                    } else {
                        Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
                        Logging.getLogger().trace("Testcase finished");
                        state = TestcaseStates.END;
                    }
                break;

                case SYSTEM_ERROR:
                    Logging.getLogger().trace("Testcase stopped, System error happening");
                    // STOPPED and the system error are stored before the question, so they remain
                    // if the user declines.
                    Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
                    // END is the default. It is replaced by START only when the user chooses redo.
                    state = TestcaseStates.END;
                    if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == 0) {
                        state = TestcaseStates.START;
                        Test.getInstance().resetErrorState(testcaseName);
                    }
                break;

                case END:
                    // END runs once. Setting stopThread ends the loop while state is still END, so
                    // the abort block after the loop is skipped.
                    TestContext.getInstance().setTestcaseInUse(false);
                    receiver.testFinished(testcaseName);
                    stopThread = true;
                break;

                default:
            }
        }

        // This block runs only if stopThread was set while the state was not END. It marks the
        // testcase ABORTED and notifies the receiver.
        if (stopThread && !state.equals(TestcaseStates.END)) {
            Logging.getLogger().trace("Testcase aborted by user! ");

            Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
            receiver.testFinished(testcaseName);
        }
        Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
    }
}
