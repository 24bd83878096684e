/*
 * Receives callbacks from the testsuite package as one shared instance and reports them on the
 * console. testFinished prints the stored result of the named test, puts DiagnosticSystem into
 * END_TEST_MODE and then wakes one thread waiting on ScanControllerRpcFunctions.idleModeSync. The
 * state is set before the notify so that the woken thread sees the new mode.
 */
package model;

import java.util.List;

import model.rpc.device.ScanControllerRpcFunctions;

import testsuite.Test;
import testsuite.TestsuiteGetInterface;

public class TestsuiteGetImpl implements TestsuiteGetInterface {
    private static final TestsuiteGetImpl instance = new TestsuiteGetImpl();
    /**
     * Construct the singleton
     */
    private TestsuiteGetImpl() {
    }

    /**
     * getInstance
     */
    public static TestsuiteGetImpl getInstance() {
        return instance;
    }

    @Override
    public void testShowDialog(int dialogID){
        System.err.println("dialogID: "+ dialogID);
    }
    @Override
    public void testFinished(String name) {
        Test.Result result = Test.getInstance().getTestcaseResult(name);

        // A test with no stored result prints nothing but still ends the test mode below.
        if (result != null){
            switch (result){
                case NOT_EVAL:System.out.println("TEST-Result: NOT EVAL"); break;
                case OK:System.out.println("TEST-Result: OK"); break;
                case WARN:System.out.println("TEST-Result: WARN"); break;
                case ERROR:System.out.println("TEST-Result: ERROR"); break;
            }
        }

        //back to IdleMode
        DiagnosticSystem.systemState = DiagnosticSystem.SystemStates.END_TEST_MODE;

        // notify is only legal while holding the monitor; it wakes at most one waiting thread.
        synchronized ( ScanControllerRpcFunctions.idleModeSync){
            ScanControllerRpcFunctions.idleModeSync.notify();
        }

    }


    @Override
    public void getAllTests(List<String> names){
        for (String test : names){
            System.out.println(test);
        }
    }
    @Override
    public void handleException(Exception e){
        Logging.getLogger().error(e.getMessage(),e);
    }
}
