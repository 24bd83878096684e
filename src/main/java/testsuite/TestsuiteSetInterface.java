package testsuite;

import java.io.IOException;
import java.util.List;

import testsuite.rc3000.data.config.TestsuiteInfo;

/**
 * Schnittstelle für die Automatische Ausführung eines Testfalls
 * Die Interface-Methoden müssen ausgeführt in der eigenen Testklasse implementiert werden
 */
public interface TestsuiteSetInterface {


    /**
     * sets the context and their current testcase
     *
     * @param testcase
     */
    public void setContext(TestInterface testcase);



    /**
     * start a testcase
     */
    public void testStart();



    /**
     * stop the testcase
     */
    public void testStop();



    /**
     * enables the Input Source 
     *
     * @param flavor input source flag
     */
    public void setTestInput(boolean flavor);



    /**
     * list all tests in order
     */
    public void listAllTests(TestsuiteInfo.Sort sortType);




    /**
     * niedrigere OOT mit höherer tauschen, Ziel: Reihenfolge in der Testcaselist aendert sich
     * 
     * @param testcaseName
     * @param newOrdinal
     * @throws IOException
     */
    public void changeOrder(String testcaseName, int newOrdinal) throws IOException;



    /**
     * aendert den Koeffizienten der Berechnung der Wichtigkeit der Requirements
     *
     * @param testcaseName
     * @param newData
     * @throws IOException
     */
    public void changeRequirements(String testcaseName, List<Integer> newData) throws IOException;


} // TestsuiteSetInterface
