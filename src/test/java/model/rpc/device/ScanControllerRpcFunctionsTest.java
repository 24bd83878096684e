/*
 * Feeds responseInterfaceCall three answers and checks how each is read: a struct with faultCode,
 * faultString and data, a struct without data, and a plain string.
 */
package model.rpc.device;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

/**
 * How an answer of the scan controller becomes the caller's fault code and return data.
 */
public class ScanControllerRpcFunctionsTest
{
	@Test
	public void answerIsReadAsFaultCodeStringAndData()
	{
		ScanControllerRpcFunctions f = ScanControllerRpcFunctions.getInstance();
		HashMap<String, Object> answer = new HashMap<String, Object>();
		answer.put("faultCode", 3);
		answer.put("faultString", "lamp broken");
		answer.put("data", new Object[] {"a", 1, true});
		f.responseInterfaceCall(answer);
		assertEquals(3, f.getFaultCode());
		assertEquals("lamp broken", f.getFaultString());
		// Each data item is followed by a space, and true is shown as 1.
		assertEquals("a 1 1 ", f.getReturnData());

		// Without "data" the whole struct is flattened; a plain value keeps the fault code.
		HashMap<String, Object> plain = new HashMap<String, Object>();
		plain.put("release", "2.1");
		f.responseInterfaceCall(plain);
		assertEquals(0, f.getFaultCode());
		assertEquals("release: 2.1\n", f.getReturnData());
		// A plain value also ends up under the key "result" of the return map.
		f.responseInterfaceCall("SID-1");
		assertEquals("SID-1", f.getReturnData());
		assertEquals("SID-1", f.getReturnHashMap().get("result"));
	}
}
