/*
 * Installs Ui rules and acts that play the user while test cases run, and works the StandIn stub
 * through stub.setState to press keys, read the lit LED and set sensors. The rules type the values
 * the test cases ask for and choose the answer button. The acts run before the answer and change
 * the device state that the waiting test case watches.
 */
package support;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The user at the scanner while test cases run: answers their dialogs and acts on the device
 * (the stand-in) where a test case waits for it: presses keys, the key of the lit LED, opens and
 * closes the top.
 */
public class User
{
	public static void answersTheTestcases()
	{
		// dialogs that close themselves once the device reports the user's action: press nothing
		for (String waits : new String[] {"Test Bedienpanel", "Test Sensor", "Warm-Up", "ngigkeitstest"})
		{
			// The empty label matches no collected button, so these dialogs are left for the
			// program to close.
			Ui.rule(waits, null, "");
		}
		Ui.rule("repeat the test", null, "No");
		Ui.rule("Height adjustment", "120", "OK");
		Ui.rule("Image measurement", "0.2", "OK");
		Ui.rule("CCC-Aufkleber", "CCC4711", "OK");
		Ui.rule("Staub erkannt", null, "No");
		Ui.rule("Zu ersetzendes Bauteil", "BT51987", "OK");
		Ui.rule("Neues Bauteil", "BT51987R1021000123", "OK");
		Ui.rule("Ausgebautes Bauteil", "BT51987R1019000077", "OK");
		Ui.rule("Senden fehlgeschlagen", null, "Als Datei speichern");
		Ui.rule("Save", new File("replacement-mail").getAbsolutePath(), "Save");
		// the user on the device: keys, the key whose LED is lit, the top
		Ui.acts.put("Sie die Taste ", text -> {
			// Takes the key named in the text, so "... Taste stop." gives "stop". Without a named
			// key, the key whose LED is lit is pressed.
			Matcher m = Pattern.compile("Taste (\\w+)\\.").matcher(text);
			press(m.find() ? m.group(1) : litKey());
		});
		Ui.acts.put("Open Scanner", text -> device("sensors", map("OtOffen", 1)));
		Ui.acts.put("Sensor DRUCKHUB", text -> device("sensors", map("OtOffen", 1, "DruckHub", 1)));
		Ui.acts.put("Schließen Sie das Scanner-Oberteil", text -> device("sensors", map("OtOffen", 0)));
	}

	/**
	 * A press sets the key to 1 under buttonPressed and then, after 300 ms, back to 0.
	 */
	public static void press(String key) throws Exception
	{
		device("buttonPressed", map(key, 1));
		Thread.sleep(300);
		device("buttonPressed", map(key, 0));
	}

	/** The key belonging to the LED the device has switched on. */
	@SuppressWarnings("unchecked")
	public static String litKey() throws Exception
	{
		// stub.setState is called with an empty map only to read the "state" entry of its answer,
		// whose "leds" map is then searched.
		Map<String, Object> state = (Map<String, Object>) ((Map<String, Object>) StandIn.call("stub.setState", new HashMap<String, Object>())).get("state");
		for (Map.Entry<String, Object> led : ((Map<String, Object>) state.get("leds")).entrySet())
		{
			if ("on".equals(led.getValue()))
			{
				// The status LED maps to the start key and the error LED to stop, and any other
				// LED name is used as the key name. The method returns "none" when no LED is on.
				return led.getKey().equals("status") ? "start" : led.getKey().equals("error") ? "stop" : led.getKey();
			}
		}
		return "none";
	}

	public static void device(String key, Object value) throws Exception
	{
		StandIn.call("stub.setState", map(key, value));
	}

	/**
	 * Pairs alternating keys and values. Keys have to be Strings, and an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Map<String, Object> map(Object... keysAndValues)
	{
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}
}
