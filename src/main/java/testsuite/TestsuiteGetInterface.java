package testsuite;

import java.util.List;

/**
 * Callback side used by TestContext. It receives the testcase list from listAllTests, and
 * exceptions such as a start while another testcase is running, instead of these being thrown.
 */
public interface TestsuiteGetInterface {





    /* * * * * * * * * * * * * * TESTSUITE * * * * * * * * * * * * * *  */


    /**
     * show dialogs
     * 
     * @param dialogType
     */
    public void testShowDialog(int dialogType);



    /**
     * handles GUI events after finishing a testcase
     *
     * @param testcaseName name of testcase
     */
    public void testFinished(String testcaseName);




    /* * * * * * * * * * * * * * LISTS FOR GUI * * * * * * * * * * * * * *  */


    /**
     * get all tests
     *
     * @param testcaseNames
     */
    public void getAllTests(List<String> testcaseNames);






    /* * * * * * * * * * * * * * EXCEPTIONS * * * * * * * * * * * * * *  */

    /**
     * handles exceptions
     *
     * @param exception
     */
    public void handleException(Exception exception);



} // TestsuiteGetInterface
