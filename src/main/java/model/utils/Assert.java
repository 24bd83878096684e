package model.utils;

import javax.swing.JOptionPane;

/**
 * Each construction performs one check; the created object holds no state and can be dropped right
 * away.
 */
public class Assert {

    /**
     * Assert is switched on
     */
    public static boolean activate = true;

    /**
     * Tests a condition and prints an error message if it is not true
     */
    public Assert(boolean condition) {
        // When activate is false nothing is reported, even for a false condition.
        if ((condition == false) && (activate)) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            // Element 0 is this constructor itself, so element 1 is the line that created the
            // Assert.
            StackTraceElement traceElement = traceElements[1];
            String str = "File: " + traceElement.getFileName() + ", Line: "
                    + traceElement.getLineNumber();
            System.err.println("ERROR in " + str);
            // The dialog blocks the calling thread until it is closed.
            JOptionPane.showMessageDialog(null, "ERROR in " + str, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    } // Assert


    /**
     * Tests a condition and prints an error message in case it is not true
     */
    public Assert(boolean condition, String txt) {
        if ((condition == false) && (activate)) {
            StackTraceElement[] traceElements = new Throwable().getStackTrace();
            StackTraceElement traceElement = traceElements[1];
            String str = "File: " + traceElement.getFileName() + ", Line: "
                    + traceElement.getLineNumber();
            System.err.println(txt + "\n" + "ERROR in " + str);
            JOptionPane.showMessageDialog(null, txt + "\n" + "ERROR in " + str, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    } // Assert

} // Assert
