package testsuite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import model.Logging;
import model.database.Database;
import model.database.TableErrors;

import testsuite.rc3000.TestsuiteAdministration;
import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * Singleton holding state, result, info and error codes per testcase, all keyed by testcase name.
 * It also listens to its own state changes in order to log them.
 */
public class Test implements PropertyChangeListener {

    /**
     * singleton instance of class
     */
    private static final Test instance = new Test(null);

    /**
     * supports listener
     */
    private PropertyChangeSupport support;

    /**
     * possible states of {@link TestcaseState}
     */
    public enum TestcaseState {
        NOT_RUN,            // nicht ausgeführt
        READY,              // bereit
        RUN,                // gestartet
        ABORTED,            // nie beendet
        STOPPED,            // abgebrochen
        FINISHED            // ausgeführt, beendet

    }; // TestcaseState


    /**
     * possible results of {@link Result }
     */
    public enum Result {
        /**
         * evalTest only ever assigns OK or ERROR.
         */
        NOT_EVAL, OK, WARN, ERROR
    } // Result


    /**
     * error levels
     */
    public String ERROR_LEVEL_WARN = "warning";
    /**
     * Compared with the "level" column of error records in evalTest.
     */
    public String ERROR_LEVEL_ERR = "error";

    /**
     * error codes of testcases, the first entry holds the error state
     */
    private HashMap<String, List<Integer>> errorList = new HashMap<String, List<Integer>>();

    /**
     * additional testcase information
     */
    private HashMap<String, String> testcaseInfo = new HashMap<String, String>();

    /**
     * states of testcases
     */
    private HashMap<String, TestcaseState> testcaseStates = new HashMap<String, TestcaseState>();

    /**
     * results of testcases
     */
    private HashMap<String, Result> testcaseResults = new HashMap<String, Result>();



    /**
     * privater Konstruktor wegen Singleton-Pattern, wird nicht von außen aufgerufen
     */
    private Test(Vector<String> testcaseFilter) {

        // Must come before addPropertyChangeListener, which delegates to support.
        support = new PropertyChangeSupport(this);
        
        // Self-registration makes every setState reach propertyChange and be logged.
        addPropertyChangeListener(this);

        initTestcases(testcaseFilter);
        initTestcaseInfolist(testcaseFilter);
        initErrorlist(testcaseFilter);
    }



    private void initTestcases(Vector<String> testcaseFilter) {

        // Each entry of the order list is an ordinal that is mapped to a testcase name.
        for (int i=0; i<TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).size(); i++) {

            int ordnung = TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).get(i);

            String testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(ordnung, testcaseFilter);

            // Filled directly, so no change events are fired for the initial NOT_RUN states.
            testcaseStates.put(testcaseName, TestcaseState.NOT_RUN);
        }

    } // initTestcases


    /**
     * erzeugt die Liste mit Satusangaben zu den Testfällen
     *
     */
    public void initTestcaseInfolist(Vector<String> testcaseFilter){

        for (int i=0; i<TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).size(); i++) {

            int ordnung = TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).get(i);

            String testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(ordnung, testcaseFilter);

            testcaseInfo.put(testcaseName, "");
        }

    } // initTestcaseInfolist


    /**
     * erzeugt die Liste mit den Ergebnissen zu den Testfällen
     *
     */
    public void initErrorlist(Vector<String> testcaseFilter){

        TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter);

        for (int i=0; i<TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).size(); i++) {

            int ordnung = TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).get(i);

            String testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(ordnung, testcaseFilter);

            // Names that resolve to null are skipped here, while the two other init methods store
            // them under a null key.
            if (testcaseName != null) {

                List<Integer> fehlerList = new ArrayList<Integer>();

                // Index 0 holds the error state and error codes follow from index 1. -2 is the
                // default, also written by resetErrorState; evalTest replaces it with 0, -1 or 1.
                fehlerList.add(-2);

                errorList.put(testcaseName, fehlerList);
            }
        }

    } // initErrorlist




    /**
     * @return singleton
     */
    public static Test getInstance() {
        return instance;
    } // getInstance


    /**
     * setzt die Testfall-Listen zurück
     */
    public void reset(Vector<String> testcaseFilter) {

        // Goes through setState, so each testcase fires a change event. Error lists and results
        // are left as they are.
        for (int i=0; i<TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).size(); i++) {

            int ordnung = TestsuiteInfo.getInstance().getTestcaseOrderList(testcaseFilter).get(i);

            String testcaseName = TestsuiteInfo.getInstance().getTestcaseNameByOrder(ordnung, testcaseFilter);

            // NOT_RUN hits the default branch in evalTest, so nothing is evaluated.
            setState(testcaseName, TestcaseState.NOT_RUN);
        }

    } // reset



    /* * * * * * * * * * * * * * * ACCESS testcase state * * * * * * * * * * * * * * *  */


    /**
     * @param testcaseName
     * @return state of the testcase
     */
    public TestcaseState getState(String testcaseName) {
        return testcaseStates.get(testcaseName);
    } // getState


    /**
     * @return TestcaseState
     */
    public TestcaseState getTestcaseState() {

        // Reports the state of whichever testcase TestsuiteAdministration says is running, or null
        // if none is.
        String testcaseName = TestsuiteAdministration.getInstance().getRunningTestcase();

        if (testcaseName != null) {

            return testcaseStates.get(testcaseName);
        }

        return null;
    } // getTestcaseState


    /**
     * setzt den Status eines Testfalls
     * 
     * @param testcaseName
     * @param state
     */
    public void setState(String testcaseName, TestcaseState state) {
        // oldState is null for an unknown name. PropertyChangeSupport fires no event when the old
        // and new states are equal and non-null.
        TestcaseState oldState = testcaseStates.get(testcaseName);
        testcaseStates.put(testcaseName, state);

        // pruefe Testcase-Ergebnis
        evalTest(testcaseName, state);

        // informiert die Listener über Change des Testcasestates
        support.firePropertyChange("testcaseState", oldState, state);
    } // setState






    /**
     * evaluates the testcase result when the testcase is ABORTED, STOPPED or FINISHED
     * and sets the {@link Result} and the error state:
     * - no error codes => OK, error state 0
     * - error codes => ERROR, error state -1
     * - error codes with level "error" => ERROR, error state 1
     *
     * @param testcaseName
     * @param state
     */
    private void evalTest(String testcaseName, TestcaseState state){

        // state must not be null, or the switch throws a NullPointerException.
        switch (state) {


            case ABORTED:
            case STOPPED:
            // The testcase must already have an error list, or size() throws.
            case FINISHED: List<Integer> errorList =  getErrorListByTestcase(testcaseName);

                        // Size 1 means only the state slot exists and no codes were recorded. The
                        // list is replaced by [0].
                        if (errorList.size() == 1) { // ok

                            List<Integer> errList = new ArrayList<Integer>();
                            errList.add(0);
                            this.errorList.put(testcaseName, errList);
                            setTestcaseResult(testcaseName, Test.Result.OK);

                        } else {  // weitere Errors vorhanden

                        try {
                                Database datenbank = new Database(new TableErrors());

                                // ERROR with state -1 is set first; state 1 replaces it once any
                                // code has level "error".
                                setTestcaseResult(testcaseName, Test.Result.ERROR); // weitere Errors vorhanden
                                setErrorState(testcaseName, -1);

                                // subList(1, ...) skips the state slot at index 0.
                                Iterator<Integer> iter = errorList.subList(1, errorList.size()).iterator();

                                while (iter.hasNext()) {
                                    int errorCode = iter.next();
                                    // sucht error-level im lookup
                                    HashMap<String, String> datensatz = datenbank.getRecord(datenbank.getId("errorID", Integer.toString(errorCode), "testcase", testcaseName));


                                    if (datensatz != null) {
                                        // Each record found must contain a "level" entry.
                                        if (datensatz.get("level").equals(ERROR_LEVEL_ERR)) {
                                            setTestcaseResult(testcaseName, Test.Result.ERROR);
                                            setErrorState(testcaseName, 1);
                                            // The first code at error level decides the outcome;
                                            // the remaining codes are not looked up.
                                            break;
                                        }
                                    }
                                } // while

                            } catch (SQLException e) {
                                // On a database failure, the result and state keep whatever was
                                // set before the failure.
                                Logging.getLogger().error("SQLException: " + e.getMessage(), e);
                            }
                            } // else


            // ABORTED, STOPPED and FINISHED also fall through to this branch; the other states
            // leave results untouched.
            default: // do nothing
        }
    } // evalTest


    /* * * * * * * * * * * * * * * ACCESS error list * * * * * * * * * * * * * * *  */


    /**
     * @return eine Liste mit Errorcodes des uebergebenen Testfalls
     */
    public List<Integer> getErrorListByTestcase(String testcaseName) {
        return errorList.get(testcaseName);
    } // getErrorListByTestcase


    /**
     * setzt den ErrorState in die Liste der Testcase-Fehler
     *
     * @param testcaseName
     * @param state
     */
    public void setErrorState(String testcaseName, int state) {
        List<Integer> fehlerList = errorList.get(testcaseName);
        // Overwrites only index 0. The name must have a list, otherwise a NullPointerException is
        // thrown.
        fehlerList.set(0, state);
    }


    /**
     * tragt den uebergebenen Errorcode in der Liste mit Fehlern der Testcases ein
     *
     */
    public void setError(String testcaseName, int errorCode){

        List<Integer> fehlerList =  errorList.get(testcaseName);
        // Codes are appended after the state slot. The name must already have a list.
        fehlerList.add(errorCode);
        errorList.put(testcaseName, fehlerList);

    } // setError


    /**
     * setzt den ersten Eintrag fuer dern Result in den Standardwert -2
     *
     * @param testcaseName
     */
    public void resetErrorState(String testcaseName) {
        // Drops all recorded error codes together with the state, not only index 0.
        List<Integer> errorList = new ArrayList<Integer>();
        errorList.add(-2);

        this.errorList.put(testcaseName, errorList);
    }





    /**
     * @return error list
     */
    public HashMap<String, List<Integer>> getErrorList() {
        // Returns the live map; changes made by callers affect this instance.
        return errorList;
    }


    /**
     * setzt mehrere neue Errorcodes in ein Testcase
     *
     * @param errorList
     */
    public void setErrorList(HashMap<String, List<Integer>> errorList) {
        // Replaces the whole map; every list in it must keep the state at index 0.
        this.errorList = errorList;
    }


    /**
     * @return informationen zu den Testfaellen
     */
    public HashMap<String, String> getTestcaseInfo() {
        return testcaseInfo;
    }


    /**
     * @param testcaseName
     * @param info
     */
    public void setTestcaseInfo(String testcaseName, String info) {
        testcaseInfo.put(testcaseName, info);
    }



    /* * * * * * * * * * * * * * * * * RESULTS * * * * * * * * * * * * * * * * *  */

    /**
     * gets the result of a testcase
     *
     * @param testcaseName
     * @return result
     */
    public Result getTestcaseResult(String testcaseName) {
        if (testcaseResults.get(testcaseName) == null)
            return null;
        else
            return testcaseResults.get(testcaseName);
    } // getTestcaseResult


    /**
     * sets the result of a testcase
     *
     * @param testcaseName
     * @param state
     */
    public void setTestcaseResult(String testcaseName, Result state) {
        testcaseResults.put(testcaseName, state);
    } // setTestcaseResult


    /**
     * adds listener to {@link support}
     * 
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    } // addPropertyChangeListener

    /**
     * removes listener from propertyChangeSupport
     *
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    } // removePropertyChangeListener



    /**
     * logs the new state of the running testcase
     *
     * @param event
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {

        // Prüft, ob die Veränderung von der richtigen Instanz stammt
        if (event.getSource().equals(Test.getInstance())) {

            if (event.getPropertyName().equals("testcaseState")) {

                // Logs the running testcase's state and name, not the state carried by the event.
                TestcaseState testcaseState = Test.this.getTestcaseState();

                if (testcaseState != null) {

                    String testcaseName = TestsuiteAdministration.getInstance().getRunningTestcase();


                    switch (testcaseState) {

                        case ABORTED:   Logging.getLogger().info("Set " + testcaseName + " to ABORTED");
                                        break;

                        case FINISHED:
                        // STOPPED is logged with the same text as FINISHED.
                        case STOPPED:   Logging.getLogger().info("Set " + testcaseName + " to FINISHED");
                                        break;

                        case NOT_RUN:
                        // READY is logged with the same text as NOT_RUN.
                        case READY:     Logging.getLogger().info("Set " + testcaseName + " to NOT_RUN");
                                        break;

                        case RUN:       Logging.getLogger().info("Set " + testcaseName + " to RUN");
                                        break;
                    }
                }
            }
        }
    } // propertyChange

}
