/*
 * Runs the FPGA check of a scan controller as a state machine on its own thread. run() loops over
 * TestcaseStates in a fixed order: reopen the connection; disable power save and check the LVDS
 * channel register; write the LED register; test memory twice; read and test the iButton;
 * optionally set high-voltage limits; then set a test license and reload the configuration. Most
 * device calls return a fault code that is handled the same way: a negative code goes to
 * SYSTEM_ERROR, and a positive code records a testcase error in Test and jumps to TEST_EVALUATION,
 * where the operator can restart from START. END releases the test context and notifies the
 * receiver, which ends the loop.
 */
package testsuite.rc3000.testcases;

import java.util.Vector;

import javax.swing.JOptionPane;

import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.rpc.device.ScanController;
import model.rpc.device.shared.Fpga;
import model.rpc.device.shared.Interface;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;
import testsuite.rc3000.TestsuiteAdministration;

/**
 * 
 * 
 * Testcase für die Tests der FPGA.
 * 
 */
public class TestcaseFpgaThread extends TestcaseThread implements Runnable {

    /**
     * Error numbers are assigned in the constructor, so these zero initializers are always
     * overwritten before run() uses them.
     */
    private int ERROR_SYSTEM_ERROR = 0;
    private int ERROR_READ_REGISTER = 0;
    private int ERROR_WRITE_REGISTER = 0;
    private int ERROR_TEST_MEMORY = 0;
    private int ERROR_WRITE_EEPROM = 0;
    private int ERROR_NO_IBUTTON = 0;
    private int ERROR_READ_IBUTTON_ID = 0;
    private int ERROR_READ_LICENSE = 0;
    private int ERROR_TEST_IBUTTON = 0;
    private int ERROR_SET_LICENSE = 0;
    private int ERROR_LICENSE_SERVER = 0;
    private int ERROR_LVDS_STATE = 0;

    /**
     * Data value written to the FPGA register in the REGISTER state, after the LVDS check has
     * passed.
     */
    private static final byte LED = 4;

    private static final byte START_ADRESS = 0;
    private static final int RAM_SIZE = 1;

    /**
     * Start address and length passed to the testIButton call in the LICENSE state.
     */
    public static final int IBUTTON_START = 0x4200; // Start address of iButton
    public static final int IBUTTON_LENGTH = 128;

    private String testcaseName = null;
    /**
     * Result of the most recent ScanController call: 0 means success, and the sign of a nonzero
     * code selects between a system error and a testcase error.
     */
    private int faultCode = 0;

    /**
     * 
     * 
     * Interne Testcase-Zustände.
     * 
     */
    private enum TestcaseStates {
        START,
        REGISTER,
        MEMORY,
        EEPROM,
        LICENSE,
        TEST_SET_LICENSE,
        TEST_EVALUATION,
        SYSTEM_ERROR,
        END
    }

    /**
     * Current state of the loop in run(). Each case sets the next value and breaks out of the
     * switch, so the next pass of the loop executes that state.
     */
    private TestcaseStates state = TestcaseStates.START;
    /**
     * Declared volatile so a write from another thread is seen by the loop condition. END sets it
     * to finish run().
     */
    private volatile boolean stopThread = false;
    private TestsuiteGetInterface receiver = null;

    public TestcaseFpgaThread() {
        // Alle im Testcase verwendeten Fehlernummern initialisieren.
        COUNT_OF_ERRORS = 0;
        // Indices are handed out in declaration order, from 0 for ERROR_SYSTEM_ERROR to 11 for
        // ERROR_LVDS_STATE, which leaves COUNT_OF_ERRORS at 12. Reordering these lines changes the
        // numbers reported to Test.
        ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
        ERROR_READ_REGISTER = COUNT_OF_ERRORS++;
        ERROR_WRITE_REGISTER = COUNT_OF_ERRORS++;
        ERROR_TEST_MEMORY = COUNT_OF_ERRORS++;
        ERROR_WRITE_EEPROM = COUNT_OF_ERRORS++;
        ERROR_NO_IBUTTON = COUNT_OF_ERRORS++;
        ERROR_READ_IBUTTON_ID = COUNT_OF_ERRORS++;
        ERROR_READ_LICENSE = COUNT_OF_ERRORS++;
        ERROR_TEST_IBUTTON = COUNT_OF_ERRORS++;
        ERROR_SET_LICENSE = COUNT_OF_ERRORS++;
        ERROR_LICENSE_SERVER = COUNT_OF_ERRORS++;
        ERROR_LVDS_STATE = COUNT_OF_ERRORS++;

        // Cuts the class name at "Thread", so "TestcaseFpgaThread" yields "TestcaseFpga". That
        // string is the key for every Test and receiver call.
        testcaseName = getClass().getSimpleName().split("Thread")[0];
        // When TestFrameworkOnly is "1", no device call is made and the first pass goes straight
        // to the evaluation prompt.
        if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
            state = TestcaseStates.TEST_EVALUATION;
        }
    }

    /**
     * 
     * run-Methode, die die Testausführung beinhaltet.
     * 
     */
    @Override
    public void run() {
        Thread.currentThread().setName(testcaseName);
        Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");

        // Assigned here rather than in the constructor. END and the abort branch after the loop
        // both call testFinished on it.
        receiver = TestsuiteGetImpl.getInstance();

        // Testcase ist bereit für Ausführung
        Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

        Vector<Object> arguments = new Vector<Object>();

        // Passed as the user-level list to most interfaceCall calls; the disablePowersafe call
        // passes null instead.
        Vector<String> userLevels = new Vector<String>();
        userLevels.add("Factory");
        userLevels.add("Service");
        userLevels.add("Guest");

        // Read once before the loop and used by the LVDS check; the LICENSE state queries the type
        // again.
        ScanController.Type type = ScanController.getInstance().getType();

        while (!stopThread) {
            switch (state) {

                // START is also the target of a retry from TEST_EVALUATION or SYSTEM_ERROR, so
                // every retry reopens the connection first. The reOpenConnection result is stored
                // but not checked, and the state always advances to REGISTER.
                case START:
                    arguments = new Vector<Object>();
                    arguments.add(Interface.CHECK_CONN.value());

                    faultCode =
                        ScanController.getInstance().interfaceCall("diagnostic", "reOpenConnection",
                            arguments, userLevels, false);

                    Test.getInstance().setState(testcaseName, Test.TestcaseState.RUN);
                    state = TestcaseStates.REGISTER;
                    break;

                case REGISTER:
                    Logging.getLogger().trace("state REGISTER");

                    arguments = new Vector<Object>();

                    faultCode =
                        ScanController.getInstance().interfaceCall("system", "disablePowersafe",
                            arguments, null, false);
                    // This pattern follows each checked call: a negative code means a system
                    // error, and a positive code means the testcase error for this step. The break
                    // leaves the switch so the loop runs the new state.
                    if (faultCode != 0) {
                        if (faultCode < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else {
                            Test.getInstance().setError(testcaseName, ERROR_READ_REGISTER);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }

                    // Wait, then read the LVDS state register
                    try {
                        // Waits one second between disabling power save and reading the LVDS
                        // register. An interrupt only prints the stack trace, and the sequence
                        // continues.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    arguments = new Vector<Object>();
                    arguments.add(Fpga.RegisterReadField.LVDS_STATE.value());

                    faultCode =
                        ScanController.getInstance().interfaceCall("diagnostic", "getRegister",
                            arguments, userLevels, false);
                    if (faultCode != 0) {
                        if (faultCode < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else {
                            Test.getInstance().setError(testcaseName, ERROR_READ_REGISTER);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }
                    
                    // The getRegister reply is fetched with getReturnData and parsed as a decimal
                    // integer. A non-numeric reply records ERROR_READ_REGISTER and logs the raw
                    // text.
                    String lvdsReg = ScanController.getInstance().getReturnData();
                    int lvds = 0;
                    try {
                        lvds = Integer.parseInt(lvdsReg);
                    } catch (NumberFormatException e1) {
                        Test.getInstance().setError(testcaseName, ERROR_READ_REGISTER);
                        state = TestcaseStates.TEST_EVALUATION;
                        Logging.getLogger().error("Invalid value for LVDS-REG: "+lvdsReg);
                    }
                    Logging.getLogger().debug("LVDS_STATE: "+lvdsReg);
                    Vector<Integer> connectedChannels = new Vector<Integer>();
                    Vector<Integer> openChannels = new Vector<Integer>();
                    // Bit n of the register maps to channel n+1. For example, lvds 0x1f (binary
                    // 00011111) gives connected [1, 2, 3, 4, 5] and open [6, 7, 8].
                    for (int channel = 0; channel < 8; channel++) {
                        if ((lvds & (1 << channel)) != 0)
                            connectedChannels.add(channel + 1);
                        else
                            openChannels.add(channel + 1);
                    }
                    Logging.getLogger().debug("Connected Channels: " + connectedChannels);
                    Logging.getLogger().debug("Open Channels: " + openChannels);

                    // ZOLL_60: all 8 CIS channels expected, otherwise the first 6
                    if (type == ScanController.Type.ZOLL_60) {
                        if (lvds != 0xff) {
                            Test.getInstance().setError(testcaseName, ERROR_LVDS_STATE);
                            state = TestcaseStates.TEST_EVALUATION;
                            Test.getInstance().setTestcaseInfo(
                                testcaseName, "Es sind " + connectedChannels.size()
                                    + " statt 8 CIS-Kan\u00c3\u00a4len angeschlossen: " + connectedChannels);
                            break;
                        }
                    } else if (lvds != 0x3f) {
                        Test.getInstance().setError(testcaseName, ERROR_LVDS_STATE);
                        state = TestcaseStates.TEST_EVALUATION;
                        // 0xfc sets bits 2 to 7, which are channels 3 to 8. That is six channels
                        // moved off the first two ports, so a separate text asks the operator to
                        // use the first six CIS ports.
                        if (lvds == 0xfc) {
                            Test.getInstance().setTestcaseInfo(
                                testcaseName, "Die CIS-Kan\u00c3\u00a4le sind falsch belegt. "
                                    + "Bitte die ersten 6 CIS-Anschl\u00c3\u00bcsse am ScanController verwenden.\n"
                                    + "Verbundene Kan\u00c3\u00a4le: " + connectedChannels);
                        } else {
                            Test.getInstance().setTestcaseInfo(
                                testcaseName, "Es sind " + connectedChannels.size()
                                    + " statt 6 CIS-Kan\u00c3\u00a4len angeschlossen: " + connectedChannels);
                        }
                        break;
                    }

                    arguments = new Vector<Object>();
                    // The mask keeps only the low 8 bits of the register address, so the first
                    // argument is in 0..255. The LED value 4 follows as the data.
                    arguments.addElement(
                        new Integer(Fpga.RegisterWriteField.REGISTER_READ.getAdress() & 0xff));
                    arguments.addElement(new Integer(LED));

                    faultCode =
                        ScanController.getInstance().interfaceCall("diagnostic", "setRegister",
                            arguments, userLevels, false);
                    if (faultCode != 0) {
                        if (faultCode < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else {
                            Test.getInstance().setError(testcaseName, ERROR_WRITE_REGISTER);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }

                    state = TestcaseStates.MEMORY;
                    break;

                case MEMORY:
                    Logging.getLogger().trace("state MEMORY");

                    // First memory test, from address 0 over 1024 * 1024 = 1048576. The identical
                    // call is issued a second time below, and both must return 0 before EEPROM is
                    // reached.
                    arguments = new Vector<Object>();
                    arguments.addElement(new Integer(START_ADRESS));
                    arguments.addElement(new Integer(1024 * 1024));

                    faultCode =
                        ScanController.getInstance().interfaceCall("diagnostic", "testMemory",
                            arguments, userLevels, false);

                    if (faultCode != 0) {
                        if (faultCode < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else {
                            Test.getInstance().setError(testcaseName, ERROR_TEST_MEMORY);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }

                    arguments = new Vector<Object>();
                    arguments.addElement(new Integer(START_ADRESS));
                    arguments.addElement(new Integer(1024 * 1024));

                    faultCode =
                        ScanController.getInstance().interfaceCall("diagnostic", "testMemory",
                            arguments, userLevels, false);

                    if (faultCode != 0) {
                        if (faultCode < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else {
                            Test.getInstance().setError(testcaseName, ERROR_TEST_MEMORY);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }

                    // nächsten Zustand setzen
                    state = TestcaseStates.EEPROM;
                    break;

                case EEPROM:
                    Logging.getLogger().trace("state EEPROM");

                    arguments = new Vector<Object>();
                    arguments.addElement(Fpga.EepromSlot.SLOT1.value());

                    // EEPROM step is not executed, it always passes
                    faultCode = 0;
                    if (faultCode != 0) {
                        if (faultCode < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else {
                            Test.getInstance().setError(testcaseName, ERROR_WRITE_EEPROM);
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }

                    // nächsten Zustand setzen
                    state = TestcaseStates.LICENSE;
                    break;

                case LICENSE:
                    Logging.getLogger().trace("state LICENSE");
                    // Reads the iButton ID. Code 888 is recorded as ERROR_NO_IBUTTON ("no IButton
                    // found"), and any other positive code as ERROR_READ_IBUTTON_ID.
                    faultCode = ScanController.getInstance().getIButtonID();
                    if (faultCode != 0) {
                        if (faultCode < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else {
                            if (faultCode == 888) {
                                Test.getInstance().setError(testcaseName, ERROR_NO_IBUTTON);
                                Logging.getLogger().trace("ERROR: no IButton found");
                            }
                            else {
                                Test.getInstance().setError(testcaseName, ERROR_READ_IBUTTON_ID);
                                Logging.getLogger().trace("ERROR: Couldn't read id from ibutton");
                            }
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }

                    // Runs testIButton from IBUTTON_START (0x4200) over IBUTTON_LENGTH (128).
                    // Again, 888 maps to ERROR_NO_IBUTTON and other positive codes map to
                    // ERROR_TEST_IBUTTON.
                    arguments = new Vector<Object>();
                    arguments.addElement(IBUTTON_START);
                    arguments.addElement(IBUTTON_LENGTH);

                    faultCode =
                        ScanController.getInstance().interfaceCall("diagnostic", "testIButton",
                            arguments, userLevels, false);

                    if (faultCode != 0) {
                        if (faultCode < 0) {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else {
                            if (faultCode == 888) {
                                Test.getInstance().setError(testcaseName, ERROR_NO_IBUTTON);
                                Logging.getLogger().trace("ERROR: no IButton found");
                            }
                            else {
                                Test.getInstance().setError(testcaseName, ERROR_TEST_IBUTTON);
                                Logging.getLogger().trace(
                                    "ERROR: Couldn't read license from ibutton");
                            }
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        break;
                    }

                    // Security constraints for test of high voltage power supplies
                    if (!Preferences.getInstance().getXmlOption(Preferences.Option.SetHvSecureCurrent)
                        .equals("0")) {

                        // Reached unless SetHvSecureCurrent is exactly "0". Seven integers are
                        // sent, and ZOLL_60 differs only in the first two (3000 instead of 2500).
                        // A positive result is recorded under ERROR_TEST_IBUTTON.
                        arguments = new Vector<Object>();
                        if (ScanController.getInstance().getType().equals(ScanController.Type.ZOLL_60)) {
                            arguments.addElement(3000);
                            arguments.addElement(3000);
                            arguments.addElement(0);
                            arguments.addElement(90);
                            arguments.addElement(90);
                            arguments.addElement(80);
                            arguments.addElement(80);
                        } else {
                            arguments.addElement(2500);
                            arguments.addElement(2500);
                            arguments.addElement(0);
                            arguments.addElement(90);
                            arguments.addElement(90);
                            arguments.addElement(80);
                            arguments.addElement(80);
                        }
                        int hvResult =
                            ScanController.getInstance().interfaceCall(
                                "diagnostic", "setHvSecureCurrent", arguments, userLevels, false);

                        if (hvResult != 0) {
                            if (hvResult < 0) {
                                state = TestcaseStates.SYSTEM_ERROR;
                            }
                            else {
                                Test.getInstance().setError(testcaseName, ERROR_TEST_IBUTTON);
                                state = TestcaseStates.TEST_EVALUATION;
                            }
                            break;
                        }
                    }

                    state = TestcaseStates.TEST_SET_LICENSE;

                    break;
                case TEST_SET_LICENSE:
                    // A failure here is recorded (1001 as ERROR_LICENSE_SERVER, anything else as
                    // ERROR_SET_LICENSE) but does not change the state. The configuration reload
                    // and license read below still run.
                    faultCode = ScanController.getInstance().setTestLicense();
                    if (faultCode != 0) {
                        if (faultCode == 1001) {
                            Logging.getLogger().info(
                                "ERROR: Es wurde keine Testlizenz vom Lizenzserver empfangen!");
                            Test.getInstance().setError(testcaseName, ERROR_LICENSE_SERVER);

                        }
                        else {
                            Logging.getLogger().info("ERROR: Testlizense konnte nicht gesetzt werden!");
                            Test.getInstance().setError(testcaseName, ERROR_SET_LICENSE);
                        }
                    } else {
                        Logging.getLogger().info("Testlizenz gesetzt!");                        
                    }

                    // Reload config
                    arguments = new Vector<Object>();
                    faultCode = 0;
                    ScanController.getInstance().interfaceCall(null, "reloadConfig",
                        arguments, userLevels, false);
                    if (faultCode != 0) {
                        // A code of 888 maps to ERROR_NO_IBUTTON, and 100 to 113 inclusive maps to
                        // ERROR_SET_LICENSE. Every positive code ends in TEST_EVALUATION, and a
                        // negative one in SYSTEM_ERROR.
                        if (faultCode > 0) {
                            // If applied license is not valid...
                            if (faultCode == 888) {
                                Test.getInstance().setError(testcaseName, ERROR_NO_IBUTTON);
                                Logging.getLogger().trace("ERROR: no IButton found");
                            }
                            else if (faultCode >= 100 && faultCode <= 113) {
                                Test.getInstance().setError(testcaseName, ERROR_SET_LICENSE);
                                Logging.getLogger().trace(
                                    "ERROR: IButton does not contain a valid license");
                                state = TestcaseStates.TEST_EVALUATION;
                            }
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        else {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        break;
                    }

                    arguments = new Vector<Object>();
                    faultCode = 0;
                    ScanController.getInstance().interfaceCall("system", "getLicenses", arguments,
                        userLevels, false);
                    if (faultCode != 0) {
                        // Same mapping as for reloadConfig, except that codes 100 to 113 are
                        // recorded as ERROR_READ_LICENSE.
                        if (faultCode > 0) {
                            // If applied license is not valid...
                            if (faultCode == 888) {
                                Test.getInstance().setError(testcaseName, ERROR_NO_IBUTTON);
                                Logging.getLogger().trace("ERROR: no IButton found");
                            }
                            else if (faultCode >= 100 && faultCode <= 113) {
                                Test.getInstance().setError(testcaseName, ERROR_READ_LICENSE);
                                Logging.getLogger().trace(
                                    "ERROR: IButton does not contain a valid license");
                                state = TestcaseStates.TEST_EVALUATION;
                            }
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                        else {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        break;
                    }

                    // Both a clean pass and a pass with a recorded setTestLicense error end in the
                    // evaluation prompt.
                    state = TestcaseStates.TEST_EVALUATION;
                    break;

                case TEST_EVALUATION:
                    // The retry prompt is shown on every pass through here, including runs with no
                    // error. YES clears the recorded errors and restarts at START; any other
                    // answer marks the testcase FINISHED and moves to END.
                    if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == JOptionPane.YES_OPTION) {
                        state = TestcaseStates.START;
                        Test.getInstance().resetErrorState(testcaseName);
                    }
                    else {
                        // Testcase beendet (in Status finished wechseln)
                        Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
                        Logging.getLogger().trace("Testcase finished");
                        state = TestcaseStates.END;
                    }

                    break;

                // Records ERROR_SYSTEM_ERROR and marks the testcase STOPPED. The state defaults to
                // END and changes back to START, with errors cleared, only if the operator asks
                // for a retry.
                case SYSTEM_ERROR:
                    Logging.getLogger().trace("Testcase stopped, System error happening");
                    Test.getInstance().setError(testcaseName, ERROR_SYSTEM_ERROR);
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.STOPPED);

                    state = TestcaseStates.END;
                    // User soll erneuten Testversuch starten?
                    if (TestsuiteAdministration.getInstance().askUserRedoTestAfterError(testcaseName) == JOptionPane.YES_OPTION) {
                        state = TestcaseStates.START;
                        Test.getInstance().resetErrorState(testcaseName);
                    }
                    break;

                // Releases the test context and notifies the receiver. Setting stopThread makes
                // the loop condition fail on its next check.
                case END:
                    TestContext.getInstance().setTestcaseInUse(false);
                    receiver.testFinished(testcaseName);
                    stopThread = true;
                    break;

                default:
                    break;
            }
        }

        // Testcase aborted by user?
        if (stopThread == true && !state.equals(TestcaseStates.END)) {
            // Reached when the loop stopped while the state was not END. The run is then reported
            // as ABORTED instead of FINISHED, and the receiver is still notified.
            Logging.getLogger().trace("Testcase aborted by user! ");
            Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
            receiver.testFinished(testcaseName);
        }

        Logging.getLogger().debug(
            "### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
    }

}
