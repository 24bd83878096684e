/*
 * Logs in as Service, resets the error list, and records error codes and finished states for three
 * testcases. It then checks each testcase's list, where element 0 is the grade and the recorded
 * codes follow in order.
 */
package testsuite;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import model.UserAdministration;
import support.StandIn;

/**
 * How a finished test case is graded from its error codes and the levels in errors.sqlite.
 */
public class GradingTest
{
	@Test
	public void errorCodesAreGradedByTheirLevel() throws Exception
	{
		StandIn.start();
		UserAdministration.getInstance().login("Service", "<SERVICE_PASSWORD>");
		testsuite.Test test = testsuite.Test.getInstance();
		test.initErrorlist(null);

		test.setState("TestcaseFirmware", testsuite.Test.TestcaseState.FINISHED);
		test.setError("TestcaseKeyboard", 99);
		test.setState("TestcaseKeyboard", testsuite.Test.TestcaseState.FINISHED);
		test.setError("TestcaseCis", 99);
		test.setError("TestcaseCis", 1);
		test.setState("TestcaseCis", testsuite.Test.TestcaseState.FINISHED);

		// no code: ok; only codes without a level "error" in the table: a warning; a code of level
		// "error": an error
		assertEquals(Arrays.asList(0), test.getErrorListByTestcase("TestcaseFirmware"));
		assertEquals(testsuite.Test.Result.OK, test.getTestcaseResult("TestcaseFirmware"));
		// Code 99 alone grades -1, and adding code 1 grades 1, which gives [1, 99, 1].
		assertEquals(Arrays.asList(-1, 99), test.getErrorListByTestcase("TestcaseKeyboard"));
		assertEquals(Arrays.asList(1, 99, 1), test.getErrorListByTestcase("TestcaseCis"));
		assertEquals(testsuite.Test.Result.ERROR, test.getTestcaseResult("TestcaseCis"));
	}
}
