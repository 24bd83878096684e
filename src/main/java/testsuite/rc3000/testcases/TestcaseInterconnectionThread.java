/*
 * Runs a hardware interconnection test as a state machine on the thread that calls run. The
 * machine reopens the controller connection, checks the CAN controller and IO controller status,
 * and pulses the SPEED_OK signal in motor test mode, verifying it by a read-back. It then sets and
 * clears the scan-enable register and checks the reported scanRun flag. Each checked
 * ScanController.interfaceCall follows one convention: a negative fault code leads to
 * SYSTEM_ERROR, and a positive one records a step-specific error index on Test and jumps to
 * TEST_EVALUATION. Progress goes to the Test singleton, and the END state releases TestContext and
 * notifies the TestsuiteGet receiver.
 */
package testsuite.rc3000.testcases;

import java.util.HashMap;
import java.util.Vector;

import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.rpc.device.ScanController;
import model.rpc.device.shared.Fpga;
import model.rpc.device.shared.Interface;
import model.rpc.device.shared.Motor;
import model.rpc.device.shared.Signals;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;

/**
 * Testcase that checks the CAN bus, the SPEED_OK signal and the SCAN_RUN
 * register of the controller.
 */
public class TestcaseInterconnectionThread extends TestcaseThread implements
        Runnable {

    /**
     * Error indices reported to Test.setError; the zero defaults are replaced in the constructor
     * by consecutive numbers, so ERROR_SYSTEM_ERROR ends up 0 and ERROR_RESET_SCAN_RUN ends up 9.
     */
    private int ERROR_SYSTEM_ERROR = 0;
    private int ERROR_READ_CONTROLLER_STATE = 0;
    private int ERROR_CAN_BUS = 0;
    private int ERROR_READ_IO_CONTROLLERSTATE = 0;
    private int ERROR_SET_MODE = 0;
    private int ERROR_SET_SPEED_OK = 0;
    private int ERROR_READ_SPEED_OK = 0;
    private int ERROR_RESET_SPEED_OK = 0;
    private int ERROR_SET_SCAN_RUN = 0;
    private int ERROR_RESET_SCAN_RUN = 0;

    /**
     * Key under which every state change and error of this testcase is reported, and also the
     * thread name; derived in the constructor.
     */
    private String testcaseName = null;
    /**
     * Result of the latest interfaceCall: 0 means success, below 0 a system failure, above 0 a
     * failure of that particular step.
     */
    private int faultCode = 0;

    /**
     * One value per step of run; each loop iteration executes exactly one state and then picks the
     * next.
     */
    private enum TestcaseStates {
        START,
        CAN,
        SPEED_OK,
        SCAN_RUN,
        TEST_EVALUATION,
        SYSTEM_ERROR,
        END
    }

    /**
     * Starts at START unless the framework-only preference moves it straight to TEST_EVALUATION.
     */
    private TestcaseStates state = TestcaseStates.START;
    /**
     * Loop guard of run; volatile, so a write from another thread is seen by the next loop check.
     * END sets it to true itself.
     */
    private volatile boolean stopThread = false;
    /**
     * Filled at the start of run and notified through testFinished when the testcase ends or is
     * aborted.
     */
    private TestsuiteGetInterface receiver = null;

    /**
     * The order of the increments fixes the numbers: ERROR_SYSTEM_ERROR gets 0,
     * ERROR_READ_CONTROLLER_STATE 1, ERROR_CAN_BUS 2, and so on up to 9, leaving COUNT_OF_ERRORS
     * at 10. Inserting or moving a line shifts every later index.
     */
    public TestcaseInterconnectionThread() {
        COUNT_OF_ERRORS = 0;
        ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
        ERROR_READ_CONTROLLER_STATE = COUNT_OF_ERRORS++;
        ERROR_CAN_BUS = COUNT_OF_ERRORS++;
        ERROR_READ_IO_CONTROLLERSTATE = COUNT_OF_ERRORS++;
        ERROR_SET_MODE = COUNT_OF_ERRORS++;
        ERROR_SET_SPEED_OK = COUNT_OF_ERRORS++;
        ERROR_READ_SPEED_OK = COUNT_OF_ERRORS++;
        ERROR_RESET_SPEED_OK = COUNT_OF_ERRORS++;
        ERROR_SET_SCAN_RUN = COUNT_OF_ERRORS++;
        ERROR_RESET_SCAN_RUN = COUNT_OF_ERRORS++;

        // Cuts the class name at the first "Thread", so "TestcaseInterconnectionThread" becomes
        // "TestcaseInterconnection".
        testcaseName = this.getClass().getSimpleName().split("Thread")[0];

        // check if framework only mode is set
        if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
            // With framework-only mode the machine skips all device calls, never sets RUN, records
            // no error, and goes directly to FINISHED and END.
            state = TestcaseStates.TEST_EVALUATION;
        }
    }

    /**
     * Drives the state machine until stopThread is set, then handles the case where the loop ended
     * before END.
     */
    public void run() {
        // Set name of thread for recognizing errors in logfiles
        Thread.currentThread().setName(testcaseName);

        // Logged after the thread rename, so this line already carries the testcase name.
        Logging.getLogger().info("Testcase: Thread for "+testcaseName+" started");

        // Get instance of TestsuiteGet
        receiver = TestsuiteGetImpl.getInstance();

        // Set Testcase to ready
        Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

        // Each remote call below gets a freshly built argument vector, so no arguments leak from
        // one call into the next.
        Vector<Object> args = new Vector<Object>();
        // The same user-level list is passed to every interfaceCall of this run.
        Vector<String> userLevels = new Vector<String>();
        userLevels.add("Factory");
        userLevels.add("Service");
        userLevels.add("Guest");

        // One state is handled per pass; the switch has no default, so every enum value needs its
        // own case.
        while (!stopThread) {
            switch (state){
                //STATE        - START  -
                case START:
                        // Set Testcase to run
                        Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);

                        // Asks the controller to reopen its connection with the CHECK_CONN
                        // interface; the state moves on to CAN whatever faultCode this call
                        // returns.
                        args = new Vector<Object>();
                        args.add(Interface.CHECK_CONN.value());
                        faultCode = ScanController.getInstance().interfaceCall(
                                "diagnostic", "reOpenConnection", args,
                                userLevels, false);
                        state=TestcaseStates.CAN;
                        break;
                //STATE        - END START  -

                //STATE        - CAN  -
                case CAN:
                    // Reads the controller state with no arguments; on success the reply is
                    // fetched from getReturnHashMap.
                    args = new Vector<Object>();
                    faultCode = ScanController.getInstance().interfaceCall(
                            "diagnostic", "getControllerState", args, userLevels,false);
                    // Same three-way split as every later check: 0 continues, negative goes to
                    // SYSTEM_ERROR, positive records this step's error index.
                    if(faultCode !=0){
                        if(faultCode<0){
                            state = TestcaseStates.SYSTEM_ERROR;
                        }else{
                            Test.getInstance().setError(testcaseName, ERROR_READ_CONTROLLER_STATE);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                    }else{
                        // The reply must hold spi_mcp2515 as an Integer and a nested can_state map
                        // whose can_eflg is an Integer.
                        HashMap returnHashMap = ScanController.getInstance().getReturnHashMap();
                               Logging.getLogger().debug(returnHashMap);

                        int spi_mcp2515 = (Integer)returnHashMap.get("spi_mcp2515");
                        int can_eflg = ((Integer)((HashMap)returnHashMap.get("can_state")).get("can_eflg")).intValue();

                        // The CAN bus fails when spi_mcp2515 is 0 or can_eflg is 1; for example
                        // spi_mcp2515 = 1 with can_eflg = 0 passes on to the status read.
                        if(spi_mcp2515 == 0 || can_eflg == 1){
                            Test.getInstance().setError(testcaseName, ERROR_CAN_BUS);
                            state = TestcaseStates.TEST_EVALUATION;
                        }else{
                            args = new Vector<Object>();
                            // Only the fault code of this status read matters here; its reply data
                            // is not examined in this state.
                            faultCode = ScanController.getInstance().interfaceCall(
                                    "system", "getStatus", args, userLevels,false);
                            if(faultCode !=0){
                                if(faultCode<0){
                                    state = TestcaseStates.SYSTEM_ERROR;
                                }else{
                                    Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
                                    state = TestcaseStates.TEST_EVALUATION;
                                }
                            }else{
                                state = TestcaseStates.SPEED_OK;
                            }
                        }
                    }
                    break;
                //STATE        - END CAN  -

                //STATE        - SPEED_OK  -
                case SPEED_OK:
                    // The SPEED_OK chain runs in a fixed order: test mode on, signal on, read
                    // back, signal off, normal mode. Any failure jumps straight out, so the
                    // remaining steps, including the return to NORMAL mode, are not run.
                    Logging.getLogger().trace("state SPEED_OK");

                        //Set TEST Mode...
                        args = new Vector<Object>();
                        args.add(Motor.MotorMode.TEST.value());
                        args.add("on");

                        // Switches the motor into TEST mode, which must come before the signal can
                        // be driven.
                        faultCode = ScanController.getInstance().interfaceCall(
                                "diagnostic", "setMode", args, userLevels,false);
                        if(faultCode !=0){
                            if(faultCode<0){
                                state = TestcaseStates.SYSTEM_ERROR;
                            }else{
                                Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
                                state = TestcaseStates.TEST_EVALUATION;
                            }
                        }else{

                            //Set Signal
                            Logging.getLogger().trace("Set Signal...");
                            args = new Vector<Object>();
                            args.add(Signals.SPEED_OK.value());
                            args.add("on");
                            // Drives SPEED_OK on, so the following checkSpeedOk should read it as
                            // set.
                            faultCode = ScanController.getInstance().interfaceCall(
                                    "diagnostic", "motorTestSetSignal", args, userLevels,false);
                            if(faultCode !=0){
                                if(faultCode<0){
                                    state = TestcaseStates.SYSTEM_ERROR;
                                }else{
                                    Test.getInstance().setError(testcaseName, ERROR_SET_SPEED_OK);
                                    state = TestcaseStates.TEST_EVALUATION;
                                }
                            }else{

                                //Read Register
                                Logging.getLogger().trace("Read Register...");
                                args = new Vector<Object>();
                                // Reads the SPEED_OK register back; on success the reply text
                                // comes from getReturnData.
                                faultCode = ScanController.getInstance().interfaceCall(
                                        "diagnostic", "checkSpeedOk", args, userLevels, false);
                                if(faultCode !=0){
                                    if(faultCode<0){
                                        state = TestcaseStates.SYSTEM_ERROR;
                                    }else{
                                        Test.getInstance().setError(testcaseName, ERROR_READ_SPEED_OK);
                                        state = TestcaseStates.TEST_EVALUATION;
                                    }
                                }else{
                                    String result = ScanController.getInstance().getReturnData();
                                           Logging.getLogger().debug(result);
                                    int resultData;
                                    try {
                                        // parseInt accepts an optional sign and digits only, so a
                                        // reply like "1" with surrounding spaces or a newline
                                        // throws and is treated as 0.
                                        resultData = Integer.parseInt(result);
                                    } catch (NumberFormatException e) {
                                        resultData = 0;
                                    }
                                    // The reply must be the text "1". Any other number is recorded
                                    // as ERROR_READ_SPEED_OK, and non-numeric text is recorded the
                                    // same way.
                                    if(resultData!=1){
                                        Test.getInstance().setError(testcaseName, ERROR_READ_SPEED_OK);
                                        state = TestcaseStates.TEST_EVALUATION;
                                    }else{

                                        //Set Signal
                                        args = new Vector<Object>();
                                        // Turns SPEED_OK off again after a successful read-back.
                                        args.add(Signals.SPEED_OK.value());
                                        args.add("off");
                                        faultCode = ScanController.getInstance().interfaceCall(
                                                "diagnostic", "motorTestSetSignal", args, userLevels,false);
                                        if(faultCode !=0){
                                            if(faultCode<0){
                                                state = TestcaseStates.SYSTEM_ERROR;
                                            }else{
								// This failure is also printed to standard output, in addition to
								// the error recorded on Test.
								System.out.println("# # # ERROR_RESET_SPEED_OK");
                                                Test.getInstance().setError(testcaseName, ERROR_RESET_SPEED_OK);
                                                state = TestcaseStates.TEST_EVALUATION;
                                            }
                                        }else {

                                            //Set NORMAL Mode...
                                            args = new Vector<Object>();
                                            // Returns the motor to NORMAL mode; failing here
                                            // reuses ERROR_SET_MODE, so it cannot be told apart
                                            // from a failed switch into TEST mode.
                                            args.add(Motor.MotorMode.NORMAL.value());
                                            args.add("on");
                                            faultCode = ScanController.getInstance().interfaceCall(
                                                    "diagnostic", "setMode", args, userLevels,false);
                                            if(faultCode !=0){
                                                if(faultCode<0){
                                                    state = TestcaseStates.SYSTEM_ERROR;
                                                }else{
                                                    Test.getInstance().setError(testcaseName, ERROR_SET_MODE);
                                                    state = TestcaseStates.TEST_EVALUATION;
                                                }
                                            }else{
                                                // Only when all five SPEED_OK steps succeed does the
                                                // machine go on to SCAN_RUN.
                                                state = TestcaseStates.SCAN_RUN;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    break;
                //STATE        - END SPEED_OK  -

                //STATE        - SCAN_RUN  -
                case SCAN_RUN:
                    Logging.getLogger().trace("state SCAN_RUN");

                    // Value written to the SCAN_ENABLE register to start scanning; the disable
                    // step below writes 0x00 to the same address.
                    int enableData = 0x40;

                    args = new Vector<Object>();
                    // Address and data are both masked to their low byte; an address of 0x140, for
                    // example, would be sent as 0x40.
                    args.addElement(new Integer(Fpga.RegisterWriteField.SCAN_ENABLE.getAdress() & 0xFF));
                    args.addElement(new Integer(enableData & 0xFF));

                    faultCode = ScanController.getInstance().interfaceCall(
                            "diagnostic", "setRegister", args, userLevels,false);
                    if(faultCode !=0){
                        if(faultCode<0){
                            state = TestcaseStates.SYSTEM_ERROR;
                        }else{
			System.out.println("# # # ERROR_SET_SCAN_RUN 1");
                            Test.getInstance().setError(testcaseName, ERROR_SET_SCAN_RUN);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                    }else{
                        args = new Vector<Object>();
                        // Unlike the status read in CAN, this call passes a single argument 0 and
                        // then inspects the reply map.
                        args.add(new Integer(0));

                        faultCode = ScanController.getInstance().interfaceCall(
                                "system", "getStatus", args, userLevels,false);
                        if(faultCode !=0){
                            if(faultCode<0){
                                state = TestcaseStates.SYSTEM_ERROR;
                            }else{
                                Test.getInstance().setError(testcaseName, ERROR_READ_IO_CONTROLLERSTATE);
                                state = TestcaseStates.TEST_EVALUATION;
                            }
                        }else{
                            HashMap returnDataMap = ScanController.getInstance().getReturnHashMap();
                                   Logging.getLogger().debug(returnDataMap);
                            int scanRun = 0;
                            // A missing scanRun key keeps the default 0, so it fails the same way
                            // as a reported 0.
                            if(returnDataMap.containsKey("scanRun")){
                                scanRun = ((Integer)returnDataMap.get("scanRun")).intValue();
                            }
                            if(scanRun != 1){
					// Both the failed register write and a scanRun other than 1 record
					// ERROR_SET_SCAN_RUN; only the printed suffix 1 or 2 tells them apart.
					System.out.println("# # # ERROR_SET_SCAN_RUN 2");
                                Test.getInstance().setError(testcaseName, ERROR_SET_SCAN_RUN);
                                state = TestcaseStates.TEST_EVALUATION;
                            }else{

                                // Clears the scan-enable register again so the device is not left
                                // scanning after the check.
                                int disableData = 0x00;

                                args = new Vector<Object>();
                                args.addElement(new Integer(Fpga.RegisterWriteField.SCAN_ENABLE.getAdress() & 0xFF));
                                args.addElement(new Integer(disableData & 0xFF));

                                faultCode = ScanController.getInstance().interfaceCall(
                                        "diagnostic", "setRegister", args, userLevels,false);
                                if(faultCode !=0){
                                    if(faultCode<0){
                                        state = TestcaseStates.SYSTEM_ERROR;
                                    }else{
                                        Test.getInstance().setError(testcaseName, ERROR_RESET_SCAN_RUN);
                                        state = TestcaseStates.TEST_EVALUATION;
                                    }
                                }else{
                                    // Full success path: the register is cleared and no error is
                                    // recorded before evaluation.
                                    state = TestcaseStates.TEST_EVALUATION;
                                }
                            }
                        }
                    }
                    break;
                //STATE        - END SCAN_RUN  -

                //STATE        - TEST_EVALUATION  -
                case TEST_EVALUATION:
                    // Set Testcase to finished
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
                    // TEST_EVALUATION is reached both on success and after a recorded step error;
                    // in both cases the testcase is marked FINISHED, and only the recorded errors
                    // differ.
                    Logging.getLogger().trace("Testcase finished");
                    state = TestcaseStates.END;
                    break;
                //STATE        - TEST_EVALUATION -  END -

                //STATE        - SYSTEM_ERROR  -
                case SYSTEM_ERROR:
                    // Reached on any negative fault code; records index 0 and marks the testcase
                    // STOPPED instead of FINISHED.
                    Logging.getLogger().trace("Testcase stopped, System error happening");
                    Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);
                    state = TestcaseStates.END;
                    break;
                //STATE        - SYSTEM_ERROR -  END -

                //STATE        - END  -
                case END:
                    // Frees the testcase slot, reports completion upward, and sets the guard so
                    // the loop ends after this pass.
                    TestContext.getInstance().setTestcaseInUse(false);
                    // return to overlying instance of TestsuiteGet
                    receiver.testFinished(testcaseName);
                    stopThread = true;
                    break;
                //STATE        - END -  END -

            }

        }
        // Thread was stopped before reaching the END state
        if (stopThread && !state.equals(TestcaseStates.END)) {
            // Reached only when stopThread was set while the state was not yet END; a normal run
            // leaves state at END and skips this branch.
            Logging.getLogger().trace("Testcase aborted by user! ");
            Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
            // return to overlying instance of TestsuiteGet
            receiver.testFinished(testcaseName);
        }
        // Final trace of the guard value and the state the machine ended in, logged for both
        // normal and aborted runs.
        Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
    }
}
