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
import model.rpc.device.shared.Motor;
import model.utils.Beep;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;

/**
 * Testcase to check the system before operation.
 *
 * Check for scanner top open and ligthbarriers not free and evaluates results with user
 * feedback.
 */

public class TestcaseOperabilityThread extends TestcaseThread implements Runnable {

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
         * Go to: {@link #SCANNERTOP}
         */
        START,

        /**
         * Call {@link ScanController#interfaceCall(String, String, Vector, Vector, boolean)}
         * with following parameters:
         * - component:    "diagnostic"
         * - function:     "setMode"
         * - params:       <br>[0] = diagnostic motor mode<br>[1] = "on"
         * - accessLevels: &nbsp;Factory, Service, Guest
         * <p>
         * Then get the scanner status via
         * {@link ScanController#interfaceCall(String, String, Vector, Vector, boolean)}
         * with following parameters:
         * - component:    "system"
         * - function:     "getStatus"
         * - params:       <br>[0] = 0<br>
         * - accessLevels: &nbsp;Factory, Service, Guest
         * <p>
         * If a function call failed with a system error go to:<br>
         * {@link #SYSTEM_ERROR}
         * <p>
         * If a function call failed otherwise go to:<br>
         * {@link #TEST_EVALUATION}
         * <p>
         * If the scanner top is open the user is asked to close it:<br>
         * Next: check again in {@link #SCANNERTOP}<br>
         * Cancel: go to {@link #TEST_EVALUATION}
         * <p>
         * Otherwise go to: {@link #LIGHTBARRIER}
         */
        SCANNERTOP,

        /**
         * Check the lightbarrier and document width sensors read in {@link #SCANNERTOP}.
         * <p>
         * If any sensor is covered the user is asked to free it:<br>
         * Next: check again in {@link #SCANNERTOP}<br>
         * Cancel: go to {@link #SYSTEM_ERROR}
         * <p>
         * Otherwise go to: {@link #RESET}
         */
        LIGHTBARRIER,

        /**
         * Call {@link ScanController#interfaceCall(String, String, Vector, Vector, boolean)}
         * with following parameters:
         * - component:    "diagnostic"
         * - function:     "setMode"
         * - params:       <br>[0] = normal motor mode<br>[1] = "on"
         * - accessLevels: &nbsp;Factory, Service, Guest
         * <p>
         * If function call failed with a system error go to:<br>
         * {@link #SYSTEM_ERROR}
         * <p>
         * Otherwise go to:<br>
         * {@link #TEST_EVALUATION}
         */
        RESET,

        /**
         * Set the finished state in the administration table and write a message to log.
         * <p>
         * Go to: {@link #END}
         */
        TEST_EVALUATION,

        /**
         * System error occured.
         * <p>
         * Write a related log message, set a related error flag and the test state in the
         * administration table.
         * <p>
         * Go to: {@link #END}
         */
        SYSTEM_ERROR,

        /**
         * End state.
         * <p>
         * Notify the testsuite that the testcase finished.
         * <p>
         *
         * Stop the executing testcase thread after calling
         * {@link TestsuiteGetInterface#testFinished(String)}.
         */
        END
    }

    /**
     * These placeholders get their real indices in the constructor. ERROR_SYSTEM_ERROR ends up as
     * 0.
     */
    private int ERROR_SYSTEM_ERROR             = 0;
    private int ERROR_READ_IO_CONTROLLERSTATE  = 0;
    private int ERROR_OTOPEN                   = 0;
    private int ERROR_LIGHTBARRIER_NOT_FREE    = 0;
    private int ERROR_SET_MODE                 = 0;

    private ResourceBundle           resource           = null;

    private String               testcaseName      = null;
    private int ret               = 0;

    private TestcaseStates state           = TestcaseStates.START;

    private volatile boolean stopThread  = false;

    private TestsuiteGetInterface receiver = null;

    private Beep                   beep;

    /**
     * CTOR: sets the name of the current testcase
     */
    public TestcaseOperabilityThread() {
        // COUNT_OF_ERRORS is reset and then post-incremented, so the error indices are 0 to 4 in
        // this order and the counter ends at 5. Reordering these lines changes the index each
        // error reports.
        COUNT_OF_ERRORS                 = 0;
        ERROR_SYSTEM_ERROR              = COUNT_OF_ERRORS++;
        ERROR_READ_IO_CONTROLLERSTATE   = COUNT_OF_ERRORS++;
        ERROR_OTOPEN                    = COUNT_OF_ERRORS++;
        ERROR_LIGHTBARRIER_NOT_FREE     = COUNT_OF_ERRORS++;
        ERROR_SET_MODE                  = COUNT_OF_ERRORS++;

        // The first part before "Thread" becomes the testcase name, so "TestcaseOperabilityThread"
        // gives "TestcaseOperability". This name is the key for every Test call below.
        testcaseName = this.getClass().getSimpleName().split("Thread")[0]; // cut "Thread" from
                                                                           // testcase name
        if ((Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1"))) {
            // NOTE: Workarround for testing test framework only
            state = TestcaseStates.TEST_EVALUATION;
        }
    }

    /**
     * Main function of the thread class. <br>
     * In this method a finite state machine which makes the testcase logic is implemented.
     */
    @Override
    public void run() {
        Thread.currentThread().setName(testcaseName);
        Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");
        receiver = TestsuiteGetImpl.getInstance();

        resource = Language.getInstance().getBundle();

        Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

        Vector<Object> scannerControllerParameter     = new Vector<Object>();

        // Every interfaceCall in this testcase uses these access levels.
        Vector<String> userLevel = new Vector<String>();
        userLevel.add("Factory");
        userLevel.add("Service");
        userLevel.add("Guest");

        // -1 means not read yet. LIGHTBARRIER is only entered from SCANNERTOP after a successful
        // getStatus, so it always sees values from the latest read.
        int scannerTopOpened            = -1;
        int standby2StatusFlag          = -1;
        int standby1StatusFlag          = -1;
        int input1StatusFlag            = -1;
        int input2StatusFlag            = -1;
        int outputStatusFlag            = -1;
        int documentWidthSensorStatus   = -1;

        HashMap infos;

        // stopThread is volatile, so a write from another thread is seen at the next loop check. A
        // state that is already running completes first.
        while (!stopThread) {
            switch (state) {
                case START:
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
                    state = TestcaseStates.SCANNERTOP;
                break;

                case SCANNERTOP:
                    Logging.getLogger().trace("state " + "SCANNERTOP");
                    scannerControllerParameter = new Vector<Object>();
                    // set diagnostic mode on
                    scannerControllerParameter.add(Motor.MotorMode.DIAGNOSTIC.value());
                    scannerControllerParameter.add("on");

                    // Return code rule: 0 is success, a negative code goes to SYSTEM_ERROR, and a
                    // positive code sets a testcase error and finishes through TEST_EVALUATION.
                    ret = ScanController.getInstance().interfaceCall("diagnostic", "setMode",
                            scannerControllerParameter, userLevel, false);
                    if (ret != 0) {
                        if (ret < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        // This break leaves only the switch. The while loop continues with the
                        // state chosen above.
                        break;
                    }
                    try {
                        // Pause 1 s between setting diagnostic mode and reading the status. An
                        // interrupt is only logged, and the status read still follows.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logging.getLogger().error("ERROR: ", e);
                    }

                    scannerControllerParameter = new Vector<Object>();
                    scannerControllerParameter.add(new Integer(0));
                    ret = ScanController.getInstance().interfaceCall("system", "getStatus",
                            scannerControllerParameter, userLevel, false);
                    if (ret != 0) {
                        if (ret < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }
                    // The map is read right after getStatus, before any other interfaceCall. A
                    // missing key or a non-Integer value throws while unboxing or casting, and the
                    // thread then ends without reaching END.
                    infos = ScanController.getInstance().getReturnHashMap();
                    documentWidthSensorStatus = ((Integer) infos.get("documentWidth"));
                    Logging.getLogger().debug(infos);
                    HashMap sensors = (HashMap<String, Integer>) infos.get("sensors");
                    scannerTopOpened = ((Integer) sensors.get("OtOffen"));
                    standby2StatusFlag = ((Integer) sensors.get("Stdby2"));
                    standby1StatusFlag = ((Integer) sensors.get("Stdby1"));
                    input1StatusFlag = ((Integer) sensors.get("Einl1"));
                    input2StatusFlag = ((Integer) sensors.get("Einl2"));
                    outputStatusFlag = ((Integer) sensors.get("Auslauf"));

                    // Warning the user when scanner top is open
                    if (scannerTopOpened == 1) {
                        // Index 0 is Next and index 1 is Cancel. Closing the dialog returns -1,
                        // which is handled like Cancel.
                        Object[] options = { resource.getString("OptionPane_Next"),
                                resource.getString("OptionPane_Cancel") };

                        // A new Beep is made for each dialog. It sounds while showOptionDialog
                        // blocks this thread, and quit is called once the user answers.
                        beep = new Beep();
                        // this thread is beeping
                        beep.start();

                        int n = JOptionPane.showOptionDialog(null,
                                resource.getString("OptionPane_TopOpen"),
                                resource.getString("OptionPane_TopOpenHeadline"),
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
                                options, options[0]);
                        // stop beeping
                        beep.quit();

                        // Next re-enters SCANNERTOP, which sets diagnostic mode again and rereads
                        // all sensors. There is no retry limit.
                        if (n == 0) {
                            state = TestcaseStates.SCANNERTOP;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_OTOPEN);
                            Logging.getLogger().trace(
                                    "ERROR: test canceled, because Scanner top opened");
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                    } else {
                        // The sensor values from this read carry over to LIGHTBARRIER.
                        state = TestcaseStates.LIGHTBARRIER;
                    }
                break;

                case LIGHTBARRIER:
                    Logging.getLogger().trace("state " + "LIGHTBARRIER");
                    // Each covered sensor adds one tag. An empty buffer means every sensor is
                    // free.
                    StringBuffer lightbarrierInfo = new StringBuffer();
                    if (standby1StatusFlag == 1)
                        lightbarrierInfo.append(" [Standby1] ");
                    if (standby2StatusFlag == 1)
                        lightbarrierInfo.append(" [Standby2] ");
                    if (input1StatusFlag == 1)
                        lightbarrierInfo.append(" [Input1] ");
                    if (input2StatusFlag == 1)
                        lightbarrierInfo.append(" [Input2] ");
                    if (outputStatusFlag == 1)
                        lightbarrierInfo.append(" [Output] ");
                    // documentWidth is a bitmask. Bits 0x01 to 0x08 are checked for every scanner
                    // type. For example, 0x0A gives " [WIDTH1080]  [WIDTH860] ".
                    if ((documentWidthSensorStatus & 0x08) != 0)
                        lightbarrierInfo.append(" [WIDTH1080] ");
                    if ((documentWidthSensorStatus & 0x04) != 0)
                        lightbarrierInfo.append(" [WIDTH940] ");
                    if ((documentWidthSensorStatus & 0x02) != 0)
                        lightbarrierInfo.append(" [WIDTH860] ");
                    if ((documentWidthSensorStatus & 0x01) != 0)
                        lightbarrierInfo.append(" [WIDTH630] ");
                    // Bits 0x10 and 0x20 count only on ZOLL_60. On other types, a value such as
                    // 0x30 adds no tag and is treated as free.
                    if (ScanController.getInstance().getType()
                            .equals(ScanController.Type.ZOLL_60)) {
                        if ((documentWidthSensorStatus & 0x20) != 0)
                            lightbarrierInfo.append(" [WIDTH1372] ");
                        if ((documentWidthSensorStatus & 0x10) != 0)
                            lightbarrierInfo.append(" [WIDTH1200] ");
                    }
                    if (lightbarrierInfo.length() > 0) {
                        Object[] options = { resource.getString("OptionPane_Next"),
                                resource.getString("OptionPane_Cancel") };

                        beep = new Beep();
                        // this thread is beeping
                        beep.start();
                        int n = JOptionPane.showOptionDialog(null, resource
                                .getString("OptionPane_Lightbarrier")
                                + lightbarrierInfo.toString(), resource
                                .getString("OptionPane_LightbarrierHeadline"),
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null,
                                options, options[0]);
                        // stop beeping
                        beep.quit();

                        // Next goes back to SCANNERTOP rather than staying here, so the sensors
                        // are read again before this check repeats.
                        if (n == 0) {
                            state = TestcaseStates.SCANNERTOP;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_LIGHTBARRIER_NOT_FREE);
                            Logging.getLogger().trace(
                                    "ERROR: test canceled, because ligthbarrier not free");
                            // Unlike a cancel on an open top, this cancel goes to SYSTEM_ERROR.
                            // The result then carries both ERROR_LIGHTBARRIER_NOT_FREE and
                            // ERROR_SYSTEM_ERROR, with state STOPPED.
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                    } else {
                        state = TestcaseStates.RESET;
                    }
                break;

                case RESET:
                    // Switching back is done by the mode value in element 0. Element 1 is "on"
                    // here just as in SCANNERTOP.
                    scannerControllerParameter = new Vector<Object>();
                    // set diagnostic mode off
                    scannerControllerParameter.add(Motor.MotorMode.NORMAL.value());
                    scannerControllerParameter.add("on");

                    ret = ScanController.getInstance().interfaceCall("diagnostic", "setMode",
                            scannerControllerParameter, userLevel, false);
                    if (ret != 0) {
                        if (ret < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        } else {
                            Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }
                    state = TestcaseStates.TEST_EVALUATION;
                break;

                case TEST_EVALUATION:
                    // FINISHED is set even when an error flag was set earlier. Errors are recorded
                    // separately through setError.
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
                    Logging.getLogger().trace("Testcase finished");
                    state = TestcaseStates.END;
                break;

                case SYSTEM_ERROR:
                    Logging.getLogger().trace("Testcase stopped, System error happening");
                    Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
                    state = TestcaseStates.END;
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

        // This block runs only if the loop was left through stopThread while the state was not
        // END. It marks the testcase ABORTED and still notifies the receiver.
        if (stopThread && !state.equals(TestcaseStates.END)) {
            Logging.getLogger().trace("Testcase aborted by user! ");

            Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
            receiver.testFinished(testcaseName);
        }

        Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
    }

}
