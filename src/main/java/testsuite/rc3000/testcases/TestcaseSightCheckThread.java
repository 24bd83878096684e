package testsuite.rc3000.testcases;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Preferences;
import model.TestsuiteGetImpl;

import testsuite.Test;
import testsuite.Test.TestcaseState;
import testsuite.TestContext;
import testsuite.TestcaseThread;
import testsuite.TestsuiteGetInterface;

/**
 * Testcase that should simply perform a sight check. Testcase stops when the
 * user answers or closes the dialog
 * 
 * 
 */
public class TestcaseSightCheckThread extends TestcaseThread implements Runnable
{
    /** Error index set when the sight check is not confirmed */
    private int ERROR_SIGHT_CHECK = 0;

    /**
     * The dialog is the whole test, so three states are enough.
     */
    private enum TestcaseStates {
        START, TEST_EVALUATION, END
    };

    /**
     * The testcase states
     */
    private TestcaseStates state = TestcaseStates.START;

    /**
     * Set by gui - if true all threads will end
     */
    private volatile boolean stopThread = false;

    /** The receiving part in order to inform after end of test */
    private TestsuiteGetInterface receiver = null;

    /**
     * The resource bundle for internationalization
     */
    private ResourceBundle resource;

    /**
     * Constructor of TestcaseSightCheckThread. Set the number of testcases
     * dependent errors and set enums according to this value.
     * 
     * 
     */
    public TestcaseSightCheckThread()
    {

        // The single error gets index 0, and COUNT_OF_ERRORS ends at 1.
        COUNT_OF_ERRORS = 0;
        ERROR_SIGHT_CHECK = COUNT_OF_ERRORS++;

        testcaseName = this.getClass().getSimpleName().split("Thread")[0];

        // if test framework only, then jump no testcase relevant
        // state --> checks and info to user
        if (Preferences.getInstance().getXmlOption(Preferences.Option.TestFrameworkOnly).equals("1"))
        {
            // Skips the dialog, so no error can be recorded and the testcase finishes directly.
            state = TestcaseStates.TEST_EVALUATION;
        }

        resource = Language.getInstance().getBundle();
    }


    public void run()
    {
        Thread.currentThread().setName(testcaseName);

        Logging.getLogger().info("Testcase: Thread for " + testcaseName + " started");

        receiver = TestsuiteGetImpl.getInstance();

        Test.getInstance().setState(testcaseName, TestcaseState.READY);
        
        // FSM starts 

        while (stopThread == false)
        {
            switch (state)
            {
                case START:

                    Object[] parameter1 =
                    { resource.getString("OptionPane_Next"), resource.getString("OptionPane_Cancel") };

                    // Message and title are fixed text here, and only the button labels come from
                    // the bundle. The return value is 0 for the first button, and both Cancel (1)
                    // and closing the dialog (-1) record the error.
                    int option = JOptionPane.showOptionDialog(
                            null,
                            "F\u00c3\u00bchren Sie eine Sichtkontrolle beim Scanner durch,\nwie in der Montageanweisung beschrieben.\nInbetriebnahme starten?",
                            "Sichtkontrolle", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, parameter1, parameter1[0]);

                    if (option == 0)
                    {
                        // Sight check confirmed
                    } else
                    {
                        // Cancel has been pressed or dialog closed
                        Test.getInstance().setError(testcaseName, ERROR_SIGHT_CHECK);
                    }

                    state = TestcaseStates.TEST_EVALUATION;
                    break;

                case TEST_EVALUATION:
                    // FINISHED is reported here, one step before END notifies TestContext and the
                    // receiver.
                    Test.getInstance().setState(testcaseName, TestcaseState.FINISHED);
                    Logging.getLogger().trace("Testcase finished");
                    state = TestcaseStates.END;
                    break;

                case END:
                    // Tell to TestContext, that test is finished
                    TestContext.getInstance().setTestcaseInUse(false);

                    // Tell to TestsuiteGuiView, that test is finished
                    receiver.testFinished(testcaseName);
                    stopThread = true;
                    break;

                default:
                    break;
            }

            // Testcase has been aborted (only if testcase not already finished)
            if (stopThread == true && !(state.equals(TestcaseStates.END)))
            {
                // This check sits inside the loop and runs after every step. It fires once when
                // stopThread is set while the state is not END, and then the loop exits. When END
                // itself sets stopThread, the state is END and the check is skipped.
                Logging.getLogger().trace("Testcase aborted by user! ");
                Test.getInstance().setState(testcaseName, TestcaseState.ABORTED);

                // Tell to TestsuiteGuiView, that test is finished
                receiver.testFinished(testcaseName);

            }
            // Inside the loop, so this is logged after every step, not only at the end.
            Logging.getLogger().debug("### FSM END: stopThread: " + stopThread + "Testcase state: " + state);
        }
    }
}
