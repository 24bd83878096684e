package testsuite;

import java.util.ResourceBundle;

import model.Logging;

/**
 * Abstract <code>Runnable</code> class for the threads of the testcases
 */
public abstract class TestcaseThread implements Runnable {

    /**
     * possible states of {@link TestcaseStates}
     */
    protected enum TestcaseStates {

    }; // TestcaseStates

    /**
     * counter for count of errors
     */
    protected int COUNT_OF_ERRORS = 0;


    /**
     * name of testcase
     */
    protected String testcaseName = null;


    /**
     * fault code
     */
    protected int faultCode = 0;


    /**
     * threads will stop with "true"
     */
    protected volatile boolean stopThread = false;


    /**
     * reference to testsuite
     */
    protected TestsuiteGetInterface receiver = null;


    /**
     * resource bundle for messages, error messages, ...
     */
    protected ResourceBundle resource;


    /**
     * stop thread
     */
    public void stopThread(){
        // Delegates to closeThread so subclasses can extend the shutdown.
        closeThread();
    } // stopThread



    /**
     * implements closing of thread
     */
    protected void closeThread() {
        Logging.getLogger().info("Stop thread");
        // volatile makes the flag set by another thread visible to the worker. run() in subclasses
        // must check it and return.
        stopThread = true;
        if (Thread.currentThread() != null);
    } // closeThread






    /* * * * * * * * * * * * * * * SET and GET VARIABLES * * * * * * * * * * * * * *  */



    




    /**
     * @return COUNT_OF_ERRORS
     */
    public int getCountOfErrors() {
        // Subclasses keep this count up to date in COUNT_OF_ERRORS.
        return COUNT_OF_ERRORS;
    }



} // TestcaseThread
