/*
 * Builds an email with file attachments from mail settings held in Preferences, then sends it over
 * SMTP or writes it to a file in MIME form. createMessage must return true before sendMessage,
 * saveMessage or downloadMessage runs, because those use the message field it sets. Failures come
 * back as false. When an exception or a missing setting caused the failure, its text is also
 * stored in errorMsg and read back through getLastError. The main method only opens the mail
 * settings dialog.
 */
package model.protocol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JFileChooser;

import model.Logging;
import model.Preferences;

import view.DialogPreferences;

public class ProtocolMailing {
	private String smtpHost = "";
	private String fromAddr = "";
	private String toAddr = "";
	private String ccAddr = "";
	private String[] attachments;
	private String msgSubject = "";
	private String msgBody = "";
	
	private MimeMessage message = null;
	private Session session = null;
	private MimeBodyPart messageBodyPart = null;
	private Multipart multipart = null;
	
	private String errorMsg = "";
	
	/**
	 * Host and addresses are reread from Preferences on every call. A null host, sender or
	 * recipient stops early with errorMsg set, but an empty string passes these checks. The text
	 * body becomes the first MIME part, and one part follows for each attachment path.
	 */
	public boolean createMessage(String subject, String body, String[] attachment) {
		smtpHost = Preferences.getInstance().getXmlOption(Preferences.Option.MailSmtp);
		fromAddr = Preferences.getInstance().getXmlOption(Preferences.Option.MailFromAddr);
		toAddr = Preferences.getInstance().getXmlOption(Preferences.Option.MailToAddr);
		ccAddr = Preferences.getInstance().getXmlOption(Preferences.Option.MailCcAddr);
		msgSubject = subject;
		msgBody = body;
		attachments = attachment;
		
		if (smtpHost == null) {
			errorMsg = "Kein SMTP-Server konfiguriert. Bitte \u00c3\u00bcberpr\u00c3\u00bcfen Sie die Email-Einstellungen.";
			Logging.getLogger().debug(errorMsg);
			return false;
		}
		if (fromAddr == null) {
			errorMsg = "Keine Absenderadresse konfiguriert. Bitte \u00c3\u00bcberpr\u00c3\u00bcfen Sie die Email-Einstellungen.";
			Logging.getLogger().debug(errorMsg);
			return false;
		}
		if (toAddr == null) {
			errorMsg = "Keine Empf\u00c3\u00a4ngeradresse konfiguriert. Bitte \u00c3\u00bcberpr\u00c3\u00bcfen Sie die Email-Einstellungen.";
			Logging.getLogger().debug(errorMsg);
			return false;
		}
		// System.getProperties returns the JVM-wide properties, so the mail.smtp.host value put
		// here stays visible to the whole process.
		Properties props = System.getProperties();
		Logging.getLogger().debug("Properties: " + props);
		if (props == null) {
			return false;
		}
		
		props.put("mail.smtp.host", smtpHost);
		session = Session.getInstance(props, null);
		message = new MimeMessage(session); // email message 
		messageBodyPart = new MimeBodyPart(); // email body part
		multipart = new MimeMultipart(); // email multipart
		
		try {
			message.setFrom(new InternetAddress(fromAddr));
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddr));
			// A CC recipient is added only when one is configured and not empty.
			if (ccAddr != null && !ccAddr.equals("")) {
				message.addRecipient(Message.RecipientType.CC, new InternetAddress(ccAddr));
			}
			message.setSubject(msgSubject);
			messageBodyPart.setText(msgBody);
			multipart.addBodyPart(messageBodyPart);
			
			// Add attachments to the message
			for (int i = 0; i < attachments.length; i++) {
				messageBodyPart = new MimeBodyPart();
				FileDataSource source = new FileDataSource(attachments[i]); // data of the attachment file
				messageBodyPart.setDataHandler(new DataHandler(source)); // handler for this file
				messageBodyPart.setFileName(attachments[i]); // name of this file
				multipart.addBodyPart(messageBodyPart); // multipart added
			}
			message.setContent(multipart);
			
		} catch (AddressException ex) {
			errorMsg = ex.getMessage();
			Logging.getLogger().debug(ex.getMessage());
			return false;
		} catch (MessagingException ex) {
			errorMsg = ex.getMessage();
			Logging.getLogger().debug(ex.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Depends on a successful createMessage, which supplies the message and, through its session,
	 * the SMTP host.
	 */
	public boolean sendMessage() {
		try {
			Transport.send(message);
		} catch (AddressException ex) {
			errorMsg = ex.getMessage();
			Logging.getLogger().debug(ex.getMessage());
			return false;
		} catch (MessagingException ex) {
			errorMsg = ex.getMessage();
			Logging.getLogger().debug(ex.getMessage());
			return false;
		}
		return true;
	}
	
	public void changeSmtpSettings() {
		new DialogPreferences(null, true, DialogPreferences.TABS.MAIL).setVisible(true);
	}
	
	/**
	 * Writes the message itself (its MIME text) to the file.
	 */
	public boolean saveMessage(String fileName) {
		FileOutputStream fos;
		String fn = fileName;
		try {
			fos = new FileOutputStream(fn);
			message.writeTo(fos);

			fos.close();
		} catch (FileNotFoundException ex) {
			errorMsg = ex.getMessage();
			Logging.getLogger().debug(ex.getMessage());
			return false;
		} catch (IOException ex) {
			errorMsg = ex.getMessage();
			Logging.getLogger().debug(ex.getMessage());
			return false;
		} catch (MessagingException ex) {
			errorMsg = ex.getMessage();
			Logging.getLogger().debug(ex.getMessage());
			return false;
		}
		return true;
	}
	
	public String getLastError() {
		return errorMsg;
	}
	
	/**
	 * The save dialog has no parent window. When no file is selected, this returns false without
	 * setting errorMsg. Otherwise ".eml" is appended to the chosen path.
	 */
	public boolean downloadMessage() {
		JFileChooser fc = new JFileChooser();
		fc.showSaveDialog(null);
		
		File file = fc.getSelectedFile();
		if (file == null) {
			return false;
		}
		
		String fn = file.getAbsolutePath();		
		return saveMessage(fn + ".eml");
	}
	
	/**
	 * Opens only the settings dialog that changeSmtpSettings shows; no message is built or sent.
	 */
	public static void main(String[] args) {
		ProtocolMailing pm = new ProtocolMailing();
		pm.changeSmtpSettings();
	}
}
