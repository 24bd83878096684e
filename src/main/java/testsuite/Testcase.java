package testsuite;

import model.Logging;

/**
 * Runs a testcase by loading its worker class by name through reflection.
 */
public class Testcase implements TestInterface {

    /**
     * name of testcase
     */
    private String name;

    /**
     * reference to testcasethread for each class
     */
    protected TestcaseThread testcaseThread = null;


    /**
     * constructur
     *
     * @param testcaseName name of testcase
     */
    public Testcase(String testcaseName) {

        setName(testcaseName);

    } // constructor


   /**
     * @return name des Testfalls
     */
    public String getName() {
        return name;
    } // getName




    /* * * * * * * * * * * * * CONTROL TESTCASES * * * * * * * * * * * * * */



    /**
     * Startet einen ausfuehrbaren Testfall
     */
    @Override
    public void testStart(){

        Logging.getLogger().info("Start testcase...");
        // the thread class of a testcase is named <testcase name>Thread
        String className = "testsuite.rc3000.testcases" + "." + getName() + "Thread";
        Class<?> c = null;

        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Testcase class not found: " + className, e);
        }

        try {
            // newInstance needs an accessible no-argument constructor.
            testcaseThread = (TestcaseThread) c.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("Testcase class cannot be instantiated: " + className, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Testcase class cannot be instantiated: " + className, e);
        }

        // starte Thread
        Thread thread = new Thread(testcaseThread);
        thread.start();

    } // testStart
    


    /**
     * Stoppt Testfall
     */
    @Override
    public void testStop() {
        Logging.getLogger().info("Stop testcase...");

        if (testcaseThread != null) {
            // This only sets the worker's stop flag, so its run loop must check it. Clearing the
            // field makes a second testStop do nothing.
            testcaseThread.stopThread();
            testcaseThread = null;
        }

    } // testStop


    /**
     * @param name name of testcase
     */
    protected void setName(String name) {
        this.name = name;
    } // setName


    /**
     * @return thread of the testcase
     */
    protected TestcaseThread getTestcaseThread() {
        return testcaseThread;
    } // getTestcaseThread


    /**
     * @return count of errors of the testcase thread
     */
    protected int getCountOfErrors() {
        // Only valid between testStart and testStop, while testcaseThread is set.
        return testcaseThread.getCountOfErrors();
    } // getCountOfErrors


} // Testcase
