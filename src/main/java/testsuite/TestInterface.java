package testsuite;

/**
 * Dieses Interface definiert die Methoden für die Ausführung der Testcases
 */
public interface TestInterface {

    /**
     * startet einen neuen Testthread
     */
    public void testStart();



    /**
     * stoppt den Testthread
     */
    public void testStop();

} // TestInterface
