/*
 * Checks login, the worker look-up and the mail preferences against the shipped databases, after
 * StandIn has prepared the working directory. A login changes the session only when it succeeds,
 * so a wrong password or an unknown user leaves the earlier session in place. The preferences test
 * saves through the dialog's OK button, reloads the preferences, and opens a new dialog to see the
 * saved value again.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Program;
import support.StandIn;
import view.DialogPreferences;
import view.PanelPreferencesMail;

/**
 * J2 log in and J3 preferences, and the worker look-up of every run, against the shipped databases.
 */
public class UsersTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		StandIn.start();
	}

	@Test
	public void loginChecksUserAndPassword()
	{
		UserAdministration users = UserAdministration.getInstance();
		assertTrue(users.login("Factory", "<FACTORY_PASSWORD>"));
		assertEquals("Factory", users.getSession());
		// The right password used for another user fails, and the session is still Factory
		// afterwards.
		assertFalse(users.login("Service", "<FACTORY_PASSWORD>"));
		assertFalse(users.login("Nobody", "<FACTORY_PASSWORD>"));
		assertEquals("Factory", users.getSession());
	}

	@Test
	public void workerIsFoundByPersonalNumber()
	{
		assertTrue(Tester.getInstance().setPersonalNumber("1002"));
		assertEquals("Jonas", Tester.getInstance().getForename());
		assertEquals("Keller", Tester.getInstance().getLastname());
		// A personal number with no matching worker makes setPersonalNumber return false.
		assertFalse(Tester.getInstance().setPersonalNumber("4711"));
	}

	@Test
	public void preferencesAreSavedAndShownAgain()
	{
		DialogPreferences dialog = new DialogPreferences(null, false, DialogPreferences.TABS.MAIL);
		Program.find(dialog, PanelPreferencesMail.class).getTextFieldCcAddr().setText("boss@localhost");
		Program.button(dialog, "OK").doClick();
		assertEquals("boss@localhost", Preferences.getInstance().getXmlOption(Preferences.Option.MailCcAddr));

		// The second dialog is built after loadPreferences, so it shows the reloaded values. The
		// SMTP field has to keep its value as well.
		Preferences.getInstance().loadPreferences();
		DialogPreferences again = new DialogPreferences(null, false, DialogPreferences.TABS.MAIL);
		assertEquals("boss@localhost", Program.find(again, PanelPreferencesMail.class).getTextFieldCcAddr().getText());
		assertEquals("localhost", Program.find(again, PanelPreferencesMail.class).getTextFieldSmtp().getText());
	}
}
