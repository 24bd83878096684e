package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * J3 preferences: the first load of a preferences file that was cut short, in a JVM of its own.
 */
public class PreferencesTest
{
	@Test
	public void malformedFileIsWrittenAnewWithEveryOptionEmpty() throws Exception
	{
		File file = new File(Path.PREFERENCES, "preferences.xml");
		file.getParentFile().mkdirs();
		byte[] repo = Files.readAllBytes(new File(System.getProperty("repo"), "data/config/preferences.xml").toPath());
		Files.write(file.toPath(), Arrays.copyOf(repo, 300));

		assertEquals("", Preferences.getInstance().getXmlOption(Preferences.Option.Language));
		assertTrue(Preferences.getInstance().setXmlOption(Preferences.Option.Language, "English"));
		assertEquals("English", Preferences.getInstance().getXmlOption(Preferences.Option.Language));
	}
}
