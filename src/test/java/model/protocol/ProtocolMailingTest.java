/*
 * Builds a mail with a CSV attachment and makes sending fail by setting the SMTP port property to
 * 1. It then checks that saveMessage writes a file whose text holds the headers, the body and the
 * attachment name.
 */
package model.protocol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import support.StandIn;

/**
 * When the mail of a component replacement cannot be sent, the message is saved to a file.
 */
public class ProtocolMailingTest
{
	@Test
	public void unsentMessageIsSavedAsMailMessage() throws Exception
	{
		StandIn.start();
		// createMessage has to succeed even though sendMessage is expected to fail on this port.
		System.setProperty("mail.smtp.port", "1");
		File attachment = new File("attachment.csv");
		Files.write(attachment.toPath(), "BT1;BT2".getBytes("UTF-8"));
		ProtocolMailing mailer = new ProtocolMailing();
		assertTrue(mailer.createMessage("Replacement RM1", "Body text", new String[] {attachment.getPath()}));
		assertFalse(mailer.sendMessage());

		File saved = new File("unsent.eml");
		assertTrue(mailer.saveMessage(saved.getPath()));
		String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		// A mail message starts with its first header line, e.g. "Date: ..." or "From: ...".
		assertTrue(text, text.matches("(?s)[A-Za-z-]+: .*") && text.contains("To: service@localhost") && text.contains("Subject: Replacement RM1")
				&& text.contains("Body text") && text.contains("filename=attachment.csv"));
	}
}
