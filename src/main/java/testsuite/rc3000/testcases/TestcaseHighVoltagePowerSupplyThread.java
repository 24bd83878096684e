/*
 * Runs a manual high-voltage check as a testcase thread. Two Swing option dialogs ask the operator
 * to confirm that the high-voltage test and the insulation resistance measurement were done
 * correctly. A negative answer to either records ERROR_POWER_SUPPLY_CHECK, and the run then goes
 * through TEST_EVALUATION to END, which notifies the receiver and stops the loop. With
 * TestFrameworkOnly set to "1", the dialogs are skipped.
 */
package testsuite.rc3000.testcases;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;

import testsuite.Test;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;

public class TestcaseHighVoltagePowerSupplyThread extends TestcaseThread implements Runnable {

    private int ERROR_POWER_SUPPLY_CHECK = 0;

    /**
     * 
     * 
     * Interne Testcase-Zustände.
     * 
     */
    private enum TestcaseStates {
        START,
        TEST_EVALUATION,
        END
    }

    private TestcaseStates state = TestcaseStates.START;
    private volatile boolean stopThread = false;
    private TestsuiteGetInterface receiver = null;

    private ResourceBundle resource;

    /**
     * Konstruktor
     */
    public TestcaseHighVoltagePowerSupplyThread() {
        // Alle im Testcase verwendeten Fehlernummern initialisieren.
        COUNT_OF_ERRORS = 0;
        // The only error index is 0, which leaves COUNT_OF_ERRORS at 1.
        ERROR_POWER_SUPPLY_CHECK = COUNT_OF_ERRORS++;

        // Yields "TestcaseHighVoltagePowerSupply" as the key for Test and receiver calls.
        testcaseName = getClass().getSimpleName().split("Thread")[0];
        if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1")) {
            state = TestcaseStates.TEST_EVALUATION;
        }
        // The bundle is loaded once and supplies the localized button labels for both dialogs.
        resource = Language.getInstance().getBundle();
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

        receiver = TestsuiteGetImpl.getInstance();

        // Testcase ist bereit für Ausführung
        Test.getInstance().setState(testcaseName, Test.TestcaseState.READY);

        while (!stopThread) {
            switch (state) {

                case START:

                    // required manual input
                    Object[] options =
                        { resource.getString("OptionPane_Next"),
                            resource.getString("OptionPane_Cancel") };

                    // showOptionDialog returns the index of the chosen option (0 for Next, 1 for
                    // Cancel) or -1 when the dialog is closed. The check below therefore treats
                    // both cancel and close as a failure.
                    int choice =
                        JOptionPane
                            .showOptionDialog(
                                null, "Ist die Hochspannungspr" + "\u00c3\u00bc"
                                    + "fung korrekt und erfolgreich durchgef" + "\u00c3\u00bc"
                                    + "hrt worden? (Messwert < 10 mA)", "Hochspannungspr"
                                    + "\u00c3\u00bc" + "fung", JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

                    // A failed first question skips the second dialog.
                    if (choice != 0) {
                        Test.getInstance().setError(testcaseName, ERROR_POWER_SUPPLY_CHECK);
                        state = TestcaseStates.TEST_EVALUATION;
                        break;
                    }

                    choice =
                        JOptionPane.showOptionDialog(
                            null,
                            "Ist die Isolationswiderstandsmessung korrekt "
                                + "und erfolgreich durchgef"
                                + "\u00c3\u00bc"
                                + "hrt worden? (Messwert < 0,1 Ohm)",
                            "Isolationswiderstandsmessung",
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.INFORMATION_MESSAGE,
                            null,
                            options,
                            options[0]);

                    // The same error number covers both questions; either way, the state moves on
                    // to evaluation.
                    if (choice != 0) {
                        Test.getInstance().setError(testcaseName, ERROR_POWER_SUPPLY_CHECK);
                    }

                    state = TestcaseStates.TEST_EVALUATION;

                    break;

                // No retry prompt here; the testcase is marked FINISHED whatever was recorded.
                case TEST_EVALUATION:

                    // Testcase beendet (in Status finished wechseln)
                    Test.getInstance().setState(testcaseName, Test.TestcaseState.FINISHED);
                    Logging.getLogger().trace("Testcase finished");
                    state = TestcaseStates.END;

                    break;

                case END:
                    TestContext.getInstance().setTestcaseInUse(false);
                    receiver.testFinished(testcaseName);
                    stopThread = true;
                    break;

                default:
                    break;
            }

            // Testcase aborted by user?
            if (stopThread == true && !state.equals(TestcaseStates.END)) {
                Logging.getLogger().trace("Testcase aborted by user! ");
                Test.getInstance().setState(testcaseName, Test.TestcaseState.ABORTED);
                receiver.testFinished(testcaseName);
            }

            Logging.getLogger().debug(
                "### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
        }
    }
}
