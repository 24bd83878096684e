/*
 * Runs the final shipping preparation of a device as a state machine on its own thread, driven by
 * one loop in run() that switches on the state field until END. On the normal path it shows a
 * test-scan notice, resets the test license, sets the basic and trial licenses, writes iButton
 * data and the calibration flag, asks for the CCC sticker barcode, optionally prints a shipping
 * label and clears the acceptance lock. A positive fault code from any licensing, iButton or
 * calibration call records that step's error index and jumps to setting the acceptance lock. A
 * negative fault code leads to the system error state instead. Each path ends by asking the user
 * whether to redo the testcase, which restarts the machine at START with its errors cleared. The
 * constructor must run first because it fixes the error indices and the testcase name that run()
 * reports under.
 */
package testsuite.rc3000.testcases;

import java.util.Vector;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;
import model.UserAdministration;
import model.protocol.PrintLabel;
import model.rpc.device.DeviceData;
import model.rpc.device.ScanController;
import model.rpc.device.shared.IButton;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;
import testsuite.rc3000.TestsuiteAdministration;

/**
 * Fertigmachen, Endabnahme
 */
public class TestcasePrepareShippingThread extends TestcaseThread implements Runnable
{
    /* Error indices */
    private int ERROR_SYSTEM_ERROR = 0;
    /**
     * The error indices below start at 0 here, but the constructor overwrites each one with its
     * position in the count.
     */
    private int ERROR_RESET_TEST_LICENSE = 0;
    private int ERROR_SET_BASIC_LICENSE = 0;
    private int ERROR_SET_TRIAL_LICENSE = 0;
    private int ERROR_SET_RM_IBUTTON = 0;
    private int ERROR_SET_CALIBRATION_FLAG = 0;
    private int ERROR_SET_ACCEPTANCE_LOCK = 0;
    /**
     * This index gets its own slot so that a lock caused by earlier testsuite errors can be told
     * apart from a lock caused by a failed step in this testcase.
     */
    private int ERROR_SET_ACCEPTANCE_LOCK_PREVIOUS_ERRORS = 0;

    /* Testcase name which refers to this class */
    private String testcaseName = null;

    /* Structure for the finite state machine of the testcase */
    private enum TestcaseStates
    {
        /**
         * Declaration order is not run order: the normal path is START, DIALOG_TESTSCANS, the
         * three license states, SET_RM_IBUTTON, SET_CALIBRATION_FLAG, CCC, PRINT_SHIPPING_LABEL,
         * RESET_ACCEPTANCE_LOCK, TEST_EVALUATION, END. The two SET_ACCEPTANCE_LOCK states are
         * reached only after an error.
         */
        START, DIALOG_TESTSCANS, RESET_TEST_LICENSE, SET_BASIC_LICENSE, SET_TRIAL_LICENSE, SET_RM_IBUTTON, SET_CALIBRATION_FLAG, CCC,
        SET_ACCEPTANCE_LOCK, SET_ACCEPTANCE_LOCK_PREVIOUS_ERRORS, PRINT_SHIPPING_LABEL, RESET_ACCEPTANCE_LOCK,
        TEST_EVALUATION, SYSTEM_ERROR, END
    }

    /**
     * Holds the current step between loop passes. The constructor may replace START with
     * TEST_EVALUATION, and a redo sets it back to START.
     */
    private TestcaseStates state = TestcaseStates.START;

    /* Fault code for function calls */
    private int faultCode = 0;

    /* Stopping the Thread, if set to true */
    private volatile boolean stopThread = false;

    /* The Testsuite Administration which started this testcase */
    private TestsuiteGetInterface receiver = null;

    /**
     * Constructor initializing the errors and the testcase name
     * Initializes testcase name, errors codes
     */
    public TestcasePrepareShippingThread()
    {
        // The counter is reset before numbering so the indices always come out as 0 to 7, and
        // COUNT_OF_ERRORS ends at 8. For example, ERROR_SYSTEM_ERROR gets 0 and
        // ERROR_SET_ACCEPTANCE_LOCK_PREVIOUS_ERRORS gets 7.
        COUNT_OF_ERRORS = 0; // Reset testcase error count

        /* Set error codes */
        ERROR_SYSTEM_ERROR = COUNT_OF_ERRORS++;
        ERROR_RESET_TEST_LICENSE = COUNT_OF_ERRORS++;
        ERROR_SET_BASIC_LICENSE = COUNT_OF_ERRORS++;
        ERROR_SET_TRIAL_LICENSE = COUNT_OF_ERRORS++;
        ERROR_SET_RM_IBUTTON = COUNT_OF_ERRORS++;
        ERROR_SET_CALIBRATION_FLAG = COUNT_OF_ERRORS++;
        ERROR_SET_ACCEPTANCE_LOCK = COUNT_OF_ERRORS++;
        ERROR_SET_ACCEPTANCE_LOCK_PREVIOUS_ERRORS = COUNT_OF_ERRORS++;

        // Everything before the first "Thread" in the simple class name is kept. For this class,
        // "TestcasePrepareShippingThread" becomes "TestcasePrepareShipping", the key used for
        // every Test state and error call.
        testcaseName = this.getClass().getSimpleName().split("Thread")[0];

        /* Check if in Section Testframework only (or both) */
        if (Preferences.getInstance()
                       .getXmlOption(Preferences.Option.TestFrameworkOnly)
                       .equals("1"))
        {
            // With the TestFrameworkOnly option set to "1", run() skips every device step and goes
            // straight to the redo-or-finish question.
            state = TestcaseStates.TEST_EVALUATION;
        }
    }

    /**
     * Finite State Machine of the testcase
     */
    @Override
    public void run()
    {
        // This is read only in START, where it picks the lock path for earlier testsuite errors.
        boolean errors = false;

        String deviceId;
        String cccSticker;
        int rm;
        int read;
        // The session role is read once per thread. A redo through START reuses this value and
        // does not read the role again.
        String permission = UserAdministration.getInstance()
                                              .getSession();

        /* Setting correct thread name */
        Thread.currentThread()
              .setName(testcaseName);

        Logging.getLogger()
               .info("Testcase: Thread for " + testcaseName + " started");

        /* Get reference to the controlling instance */
        receiver = TestsuiteGetImpl.getInstance();

        /* Testcase ready for operation, at least a thread is running */
        Test.getInstance()
            .setState(testcaseName, Test.TestcaseState.READY);

        // These are only starting values. Each state that calls interfaceCall builds fresh
        // vectors, so no arguments carry over from one call to the next.
        Vector<Object> values = new Vector<>();
        Vector<String> roles = new Vector<>();
        roles.add("Factory");

        // The stop flag is checked only between steps. A stop requested while a dialog or device
        // call is running takes effect once that step returns.
        while (stopThread == false)
        {
            switch (state)
            {
                case START:

                    Test.getInstance()
                        .setState(testcaseName, Test.TestcaseState.RUN);

                    // Redo also comes back here, so the testsuite-wide error check is repeated on
                    // every pass through START.
                    errors = TestsuiteAdministration.getInstance()
                                                    .testsuiteHasErrors();
                    state = TestcaseStates.DIALOG_TESTSCANS;

                    // Later assignments override earlier ones. With errors present the device
                    // steps are skipped and the lock is set with the previous-errors index.
                    if (errors == true)
                    {
                        state = TestcaseStates.SET_ACCEPTANCE_LOCK_PREVIOUS_ERRORS;
                    }

                    // The role check comes last, so it wins. Any session other than "Factory" goes
                    // straight to evaluation, even when the testsuite has errors.
                    if (!permission.equals("Factory"))
                    {
                        state = TestcaseStates.TEST_EVALUATION;
                    }

                    break;

                case DIALOG_TESTSCANS:

                    // The notice text depends on whether the scanner reports high adjustment. Both
                    // texts share the same headline key.
                    if (permission.equals("Factory"))
                    {
                        /* Dialog for testscans */
                        if (ScanController.getInstance()
                                          .hasHighAdjustment())
                        {
                            // This dialog is modal and blocks this thread until the user dismisses
                            // it, so the license reset starts only after that.
                            JOptionPane.showMessageDialog(null,
                                                          Language.getInstance()
                                                                  .getBundle()
                                                                  .getString("TestsuiteAdministration_TestscanMessageHA"),
                                                          Language.getInstance()
                                                                  .getBundle()
                                                                  .getString("TestsuiteAdministration_TestscanHeadline"),
                                                          JOptionPane.INFORMATION_MESSAGE);
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(null,
                                                          Language.getInstance()
                                                                  .getBundle()
                                                                  .getString("TestsuiteAdministration_TestscanMessage"),
                                                          Language.getInstance()
                                                                  .getBundle()
                                                                  .getString("TestsuiteAdministration_TestscanHeadline"),
                                                          JOptionPane.INFORMATION_MESSAGE);
                        }
                    }

                    state = TestcaseStates.RESET_TEST_LICENSE;
                    break;

                case RESET_TEST_LICENSE:

                    // resetLicense is called with an empty argument list and the "Factory" role.
                    values = new Vector<>();

                    roles = new Vector<>();
                    roles.add("Factory");

                    // The fault code means 0 for success, a negative value for a system failure
                    // and a positive value for a step failure whose text comes from
                    // getFaultString().
                    faultCode = ScanController.getInstance()
                                              .interfaceCall("diagnostic",
                                                             "resetLicense",
                                                             values,
                                                             roles,
                                                             false);

                    // Example: a return of 3 records ERROR_RESET_TEST_LICENSE (index 1), appends
                    // the fault text to the testcase info and moves to SET_ACCEPTANCE_LOCK. A
                    // return of -1 moves to SYSTEM_ERROR instead.
                    if (faultCode != 0)
                    {
                        if (faultCode < 0)
                        {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else
                        {
                            Test.getInstance()
                                .setError(testcaseName, ERROR_RESET_TEST_LICENSE);
                            Test.getInstance()
                                .setTestcaseInfo(testcaseName,
                                                 "Function: resetLicense():" + ScanController.getInstance()
                                                                                             .getFaultString() + "\n");
                            // A failure skips all remaining device steps, the sticker and the
                            // label, and leaves the device with its acceptance lock set.
                            state = TestcaseStates.SET_ACCEPTANCE_LOCK;
                        }
                    }
                    else
                    {
                        state = TestcaseStates.SET_BASIC_LICENSE;
                    }
                    break;

                case SET_BASIC_LICENSE:

                    /* Set basic license */
                    faultCode = ScanController.getInstance()
                                              .setBasicLicense();

                    // This uses the same three-way branch as the license reset, with only the
                    // error index and the function name in the info text changed.
                    if (faultCode != 0)
                    {
                        if (faultCode < 0)
                        {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else
                        {
                            Test.getInstance()
                                .setError(testcaseName, ERROR_SET_BASIC_LICENSE);
                            Test.getInstance()
                                .setTestcaseInfo(testcaseName,
                                                 "Function: setBasicLicense():" + ScanController.getInstance()
                                                                                                .getFaultString() + "\n");
                            state = TestcaseStates.SET_ACCEPTANCE_LOCK;
                        }
                    }
                    else
                    {
                        // The trial license is set only after the basic license has succeeded.
                        state = TestcaseStates.SET_TRIAL_LICENSE;
                    }
                    break;

                case SET_TRIAL_LICENSE:

                    /* Set trial license */
                    faultCode = ScanController.getInstance()
                                              .setTrialLicense();

                    // A positive code records ERROR_SET_TRIAL_LICENSE (index 3) before the lock
                    // path.
                    if (faultCode != 0)
                    {
                        if (faultCode < 0)
                        {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else
                        {
                            Test.getInstance()
                                .setError(testcaseName, ERROR_SET_TRIAL_LICENSE);
                            Test.getInstance()
                                .setTestcaseInfo(testcaseName,
                                                 "Function: setTrialLicense():" + ScanController.getInstance()
                                                                                                .getFaultString() + "\n");
                            state = TestcaseStates.SET_ACCEPTANCE_LOCK;
                        }
                    }
                    else
                    {
                        state = TestcaseStates.SET_RM_IBUTTON;
                    }
                    break;

                case SET_RM_IBUTTON:

                    // The device id sent with the iButton write is read from DeviceData, not from
                    // the scanner call.
                    deviceId = DeviceData.getInstance()
                                         .getData(DeviceData.Component.DEVICEID);

                    // read holds the numeric value of the RM_NR page constant and is sent as the
                    // second argument.
                    read = IButton.Page.RM_NR.value();

                    values = new Vector<>();

                    roles = new Vector<>();
                    roles.add("Factory");

                    // Argument order matters for the remote call: device id first, then the page
                    // value.
                    values.add(deviceId);
                    values.add(read);

                    faultCode = ScanController.getInstance()
                                              .interfaceCall("diagnostic",
                                                             "setIButtonData",
                                                             values,
                                                             roles,
                                                             false);

                    // A positive code records ERROR_SET_RM_IBUTTON (index 4) and leaves the
                    // calibration flag unset.
                    if (faultCode != 0)
                    {
                        if (faultCode < 0)
                        {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else
                        {
                            Test.getInstance()
                                .setError(testcaseName, ERROR_SET_RM_IBUTTON);
                            Test.getInstance()
                                .setTestcaseInfo(testcaseName,
                                                 "Function: setIButtonData():" + ScanController.getInstance()
                                                                                               .getFaultString() + "\n");
                            state = TestcaseStates.SET_ACCEPTANCE_LOCK;
                        }
                    }
                    else
                    {
                        state = TestcaseStates.SET_CALIBRATION_FLAG;
                    }
                    break;

                case SET_CALIBRATION_FLAG:

                    // Unlike the other interface calls, this one passes null as the role list
                    // instead of a "Factory" list.
                    values = new Vector<>();

                    faultCode = ScanController.getInstance()
                                              .interfaceCall("diagnostic",
                                                             "setCalibrationFlag",
                                                             values,
                                                             null,
                                                             false);

                    // A positive code records ERROR_SET_CALIBRATION_FLAG (index 5).
                    if (faultCode != 0)
                    {
                        if (faultCode < 0)
                        {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else
                        {
                            Test.getInstance()
                                .setError(testcaseName, ERROR_SET_CALIBRATION_FLAG);
                            Test.getInstance()
                                .setTestcaseInfo(testcaseName,
                                                 "Function: setCalibrationFlag():" + ScanController.getInstance()
                                                                                                   .getFaultString() + "\n");
                            state = TestcaseStates.SET_ACCEPTANCE_LOCK;
                        }
                    }
                    else
                    {
                        // All device writes have succeeded at this point. The remaining steps are
                        // the user prompts and clearing the lock.
                        state = TestcaseStates.CCC;
                    }
                    break;

                case CCC:

                    // Starting with an empty string makes the loop prompt at least once. A
                    // cancelled dialog returns null and an empty entry returns "", and both prompt
                    // again, so this step cannot be skipped. The stop flag is not checked inside
                    // this loop.
                    cccSticker = "";

                    /* Ask until a sticker barcode has been entered */
                    while ((cccSticker == null) || (cccSticker.equals("")))
                    {
                        cccSticker = (String) JOptionPane.showInputDialog(null,
                                                                          "Bitte scannen Sie nun den Barcode des CCC-Bogens und kleben Sie anschlie\u00c3\u0178end den Aufkleber auf die Verpackung.",
                                                                          "CCC-Aufkleber",
                                                                          JOptionPane.PLAIN_MESSAGE,
                                                                          null,
                                                                          null,
                                                                          "");

                        // Only a non-empty entry is stored, as the packaging sticker. That same
                        // value then ends the loop.
                        if ((cccSticker != null) && (!cccSticker.equals("")))
                        {
                            DeviceData.getInstance()
                                      .setCccSticker(DeviceData.CccSticker.PACKAGING, cccSticker);
                        }
                    }

                    state = TestcaseStates.PRINT_SHIPPING_LABEL;
                    break;

                case PRINT_SHIPPING_LABEL:

                    // Only YES prints. NO or closing the dialog skips the label, and both answers
                    // continue to RESET_ACCEPTANCE_LOCK.
                    if (JOptionPane.showConfirmDialog(null,
                                                      "M\u00f6chten Sie jetzt den Versandaufkleber drucken?",
                                                      "Versandaufkleber drucken",
                                                      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        PrintLabel printShippingLabel = new PrintLabel();

                        // The label is built from two DeviceData values, the device id and the
                        // high adjustment entry.
                        printShippingLabel.build(DeviceData.getInstance()
                                                           .getData(DeviceData.Component.DEVICEID),
                                                 DeviceData.getInstance()
                                                           .getData(DeviceData.Component.HIGHADJUSTMENT));
                    }

                    state = TestcaseStates.RESET_ACCEPTANCE_LOCK;
                    break;

                case RESET_ACCEPTANCE_LOCK:

                    /* Reset acceptance lock */
                    values = new Vector<>();

                    roles = new Vector<>();
                    roles.add("Factory");

                    // false clears the initiation flag. This is the last device call on the normal
                    // path.
                    values.addElement(false);

                    faultCode = ScanController.getInstance()
                                              .interfaceCall("diagnostic",
                                                             "setInitiationFlag",
                                                             values,
                                                             roles,
                                                             false);

                    // Success and a positive fault code both lead to evaluation. A positive code
                    // is recorded under ERROR_SET_ACCEPTANCE_LOCK, the same index that
                    // SET_ACCEPTANCE_LOCK uses.
                    if (faultCode != 0)
                    {
                        if (faultCode < 0)
                        {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else
                        {
                            Test.getInstance()
                                .setError(testcaseName, ERROR_SET_ACCEPTANCE_LOCK);
                            Test.getInstance()
                                .setTestcaseInfo(testcaseName,
                                                 "Function: setInitiationFlag():" + ScanController.getInstance()
                                                                                                  .getFaultString() + "\n");
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                    }
                    else
                    {
                        state = TestcaseStates.TEST_EVALUATION;
                    }
                    break;

                case SET_ACCEPTANCE_LOCK:

                    /* Set acceptance lock */
                    values = new Vector<>();

                    roles = new Vector<>();
                    roles.add("Factory");

                    // true sets the initiation flag, so a device that failed a step keeps its
                    // lock.
                    values.addElement(true);

                    faultCode = ScanController.getInstance()
                                              .interfaceCall("diagnostic",
                                                             "setInitiationFlag",
                                                             values,
                                                             roles,
                                                             false);

                    // Whatever the lock call returns, no further device step runs. Only a negative
                    // code changes the route, to SYSTEM_ERROR.
                    if (faultCode != 0)
                    {
                        if (faultCode < 0)
                        {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else
                        {
                            Test.getInstance()
                                .setError(testcaseName, ERROR_SET_ACCEPTANCE_LOCK);
                            Test.getInstance()
                                .setTestcaseInfo(testcaseName,
                                                 "Function: setInitiationFlag():" + ScanController.getInstance()
                                                                                                  .getFaultString() + "\n");
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                    }
                    else
                    {
                        state = TestcaseStates.TEST_EVALUATION;
                    }
                    break;

                /* Same behaviour as with SET_ACCEPTANCE_LOCK, but has other error code entry */
                case SET_ACCEPTANCE_LOCK_PREVIOUS_ERRORS:

                    // This is entered only from START when the testsuite already has errors. It
                    // sends the same true flag as SET_ACCEPTANCE_LOCK.
                    values = new Vector<>();

                    roles = new Vector<>();
                    roles.add("Factory");

                    values.addElement(true);

                    faultCode = ScanController.getInstance()
                                              .interfaceCall("diagnostic",
                                                             "setInitiationFlag",
                                                             values,
                                                             roles,
                                                             false);

                    if (faultCode != 0)
                    {
                        if (faultCode < 0)
                        {
                            state = TestcaseStates.SYSTEM_ERROR;
                        }
                        else
                        {
                            // A failed lock write here records index 7, not the index 6 used by
                            // SET_ACCEPTANCE_LOCK.
                            Test.getInstance()
                                .setError(testcaseName, ERROR_SET_ACCEPTANCE_LOCK_PREVIOUS_ERRORS);
                            Test.getInstance()
                                .setTestcaseInfo(testcaseName,
                                                 "Function: setInitiationFlag():" + ScanController.getInstance()
                                                                                                  .getFaultString() + "\n");
                            state = TestcaseStates.TEST_EVALUATION;
                        }
                    }
                    else
                    {
                        state = TestcaseStates.TEST_EVALUATION;
                    }
                    break;

                case TEST_EVALUATION:

                    // rm 0 means redo: the state returns to START and this testcase's errors are
                    // cleared, so the next pass begins clean. Any other answer marks the testcase
                    // FINISHED and ends the machine.
                    rm = TestsuiteAdministration.getInstance()
                                                .askUserRedoTestAfterError(testcaseName);

                    if (rm == 0)
                    {
                        state = TestcaseStates.START;
                        Test.getInstance()
                            .resetErrorState(testcaseName);
                    }
                    else
                    {
                        Test.getInstance()
                            .setState(testcaseName, Test.TestcaseState.FINISHED);
                        Logging.getLogger()
                               .trace("Testcase finished");
                        state = TestcaseStates.END;
                    }
                    break;

                case SYSTEM_ERROR:

                    // STOPPED is set before the user is asked, so the testcase shows as stopped
                    // while the redo dialog is open.
                    Logging.getLogger()
                           .trace("Testcase stopped, System error happening");

                    /* Set error code :Programmer error / System error */
                    Test.getInstance()
                        .setError(testcaseName, ERROR_SYSTEM_ERROR);

                    /* Set testcase state stopped */
                    Test.getInstance()
                        .setState(testcaseName, Test.TestcaseState.STOPPED);
                    // END is the default after a system error. The redo answer below can replace
                    // it with START, and START then sets the RUN state again.
                    state = TestcaseStates.END;

                    /* Ask user if redoing this test is wanted */
                    rm = TestsuiteAdministration.getInstance()
                                                .askUserRedoTestAfterError(testcaseName);

                    /* 0 == Redo */
                    if (rm == 0)
                    {
                        state = TestcaseStates.START;
                        Test.getInstance()
                            .resetErrorState(testcaseName);
                    }
                    break;

                case END:
                    // This is the only normal exit. It releases the testcase, tells the receiver
                    // that it finished, and sets stopThread so the loop ends with state still END.
                    TestContext.getInstance()
                               .setTestcaseInUse(false);
                    receiver.testFinished(testcaseName);
                    stopThread = true;
                    break;
            }
        }

        /* Thread stopped, testcase stopped */
        if ((stopThread) && (!state.equals(TestcaseStates.END)))
        {
            // This is reached only when other code set stopThread while the machine was short of
            // END. That sets the flag, and END keeps the state at END, so END never triggers this
            // path.
            Logging.getLogger()
                   .trace("Testcase aborted by user! ");

            /* Set testcase state aborted */
            Test.getInstance()
                .setState(testcaseName, Test.TestcaseState.ABORTED);

            // The receiver is assigned near the start of run() and is still notified on abort, so
            // the controlling instance learns that this testcase ended in both cases.
            receiver.testFinished(testcaseName);
        }

        // This logs the final stop flag and state, which tells a normal END apart from an abort.
        Logging.getLogger()
               .debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
    }
}
