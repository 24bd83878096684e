package testsuite;

import java.io.IOException;
import java.util.List;

import model.TestsuiteGetImpl;

import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * context for the execution of the current testcase
 */
public class TestContext implements TestsuiteSetInterface {


    /**
     * singleton instance
     */
    private static final TestContext instance = new TestContext();


    /**
     * references to the concrete testcase at runtime
     */
    private TestInterface testcase = null;


    /**
     * reference to receiver instance
     */
    private TestsuiteGetInterface receiver = null;


    /**
     * flag if a testcase is executed
     */
    private boolean testcaseInUse = false;





    /**
     * constructor
     */
    private TestContext() {
        // The receiver is fixed when the class loads; every later report goes to
        // TestsuiteGetImpl's instance.
        receiver = TestsuiteGetImpl.getInstance();
    } // TestContext




    /**
     * 
     * @return instance of TestContext
     */
    public static TestContext getInstance() {
        return instance;
    } // getInstance



    /**
     * checks, if the Test-Context is actually used by a running Testcase
     *
     * @return
     */
    public boolean isTestcaseInUse() {
        return testcaseInUse;
    } // isTestcaseInUse


    /**
     * sets a flag if the TestContext is used by a running Testcase
     *
     * @param flag
     */
    public void setTestcaseInUse(boolean flag) {
        testcaseInUse = flag;
    } // setTestcaseInUse


    /* * * * * * * * * * * * * ACCESS TO TESTCASES * * * * * * * * * * * * * */


    /**
     * sets the current testcase
     *
     * @param testcase
     */
    @Override
    public void setContext(TestInterface testcase) {
        // Must be called before testStart or testStop; both dereference testcase.
        this.testcase = testcase;
    } // setContext



    @Override
    public void setTestInput(boolean flavor) {} // TODO
    @Override
    public void changeOrder(String testcaseName, int newOrdinal) throws IOException {} // TODO
    @Override
    public void changeRequirements(String testcaseName, List<Integer> newData) throws IOException {} // TODO



    /**
     * start a testcase
     */
    @Override
    public void testStart(){

        // kontrolliert, ob bereits ein Test in Ausfuehrung ist
        if (!testcaseInUse) {

            // The flag is set before starting, so a second testStart is rejected until testStop
            // clears it. If testcase.testStart throws, the flag stays true.
            testcaseInUse = true;

            testcase.testStart();

        } else {
            // A rejected start is reported to the receiver, not thrown to the caller.
            receiver.handleException(new IllegalStateException("Other testcase was started before."));
        }

    } // testStart



    /**
     * stop a testcase
     */
    @Override
    public void testStop(){
        // The flag is cleared only after testcase.testStop returns.
        testcase.testStop();
        testcaseInUse = false;
    } // testStop



    /* * * * * * * * * * * * * ACCESS TO TESTLIST * * * * * * * * * * * * * */


    /**
     * get list with all testcases
     */
    @Override
    public void listAllTests(TestsuiteInfo.Sort sortType) {


        // liest alle Testfaelle
        List<String> testcaseList = testsuite.rc3000.data.config.TestsuiteInfo.getInstance().listTestcases(sortType);

        // sendet Test-Liste
        receiver.getAllTests(testcaseList);

    } // listAllTests


} // TestContext
