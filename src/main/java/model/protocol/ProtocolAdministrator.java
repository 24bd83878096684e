/*
 * Finds, opens and writes PDF protocol files, and scans acceptance CSV files for serial numbers.
 * Static helpers list files under the protocol directories and filter them by name. openProtocol
 * tries a fixed list of candidate paths and starts an external opener process for the first file
 * found. The write methods take tester data from the Tester singleton and cloned error and
 * testcase maps from the Test singleton, then call Protocol.build with a ProtocolType. The only
 * instance state is the resource bundle, which propertyChange replaces when the Language singleton
 * changes locale.
 */
package model.protocol;

import com.itextpdf.text.DocumentException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import model.Language;
import model.Logging;
import model.Path;
import model.Preferences;
import model.Tester;
import model.database.DataEncrypten;
import model.rpc.device.DeviceData;

import testsuite.Test;

/**
 * Instance methods need the localized bundle or the CSV helpers; the static methods list files and
 * keep no state between calls.
 */
public class ProtocolAdministrator implements PropertyChangeListener
{
	/**
	 * Localized texts from Language; openProtocol compares its argument with the "no protocols"
	 * text from this bundle to reject that placeholder entry.
	 */
	private ResourceBundle resource;

	/**
	 * Registering as a listener before reading the bundle means a later locale change reaches
	 * propertyChange and replaces the bundle read here.
	 */
	public ProtocolAdministrator()
	{
		Language.getInstance().addPropertyChangeListener(this);
		this.resource = Language.getInstance().getBundle();
	}

	/**
	 * listet im level-1 alle dateien auf (nicht rekursiv, nur im uebergebenen path)
	 * 
	 * @param path
	 * @param dirs
	 * @return
	 */
	private static Vector<String> listFilesNonRecursive(String path, boolean dirs, String searchFileType,
			boolean netshare)
	{
		File searchPath = null;
		File[] levelList = null;
		Vector<String> fileList = new Vector<String>();

		// A network share path is read through java.io.File in the same way as a local path.
		try
		{
			if (netshare)
			{
				// Auslesen des angegebenen Netzwerklaufwerkes
				searchPath = new File(path);
				// listFiles returns null if the path is not a readable directory; the null check
				// below then yields an empty vector rather than null.
				levelList = searchPath.listFiles();
			}
			else
			{
				// Auslesen des lokalen Laufwerks
				searchPath = new File(path);
				levelList = searchPath.listFiles();
			}
		}
		catch (Exception e)
		{
			Logging.getLogger().debug("path: " + path.toString());
			Logging.getLogger()
					.debug(
							e.getMessage()
									+ " => Username: "
									+ Preferences.getInstance().getXmlOption(
											Preferences.Option.DomainUserName));
			// Only an exception while listing gives null; callers check for null before using the
			// result.
			return null;
		}

		// A missing or empty directory falls through to an empty vector.
		if ((levelList != null) && (levelList.length != 0))
		{
			boolean isDir;
			boolean isType;
			for (int i = 0; i < levelList.length; i++)
			{
				File entry = levelList[i];
				if (netshare)
				{
					isDir = entry.isDirectory();
					// Matching is substring containment of "." plus the type, so with type "pdf"
					// both "a.pdf" and "a.pdf.old" count as matches.
					isType = entry.getName().contains("." + searchFileType);
				}
				else
				{
					isDir = entry.isDirectory();
					isType = entry.getName().contains("." + searchFileType);
				}

				try
				{
					if (!isDir)
					{
						if (isType)
						{
							if (netshare)
							{
								// Files are added as full paths (path + "/" + name), while
								// directories below are added as bare names; listFilesRecursive
								// depends on this difference.
								fileList.add(path + "/" + entry.getName());
							}
							else
							{
								fileList.add(path + "/" + entry.getName());
							}
						}
					}
					else
					{
						// Directory names are included only when dirs is true, which
						// listFilesRecursive needs in order to find the levels to descend into.
						if (dirs)
						{
							if (netshare)
							{
								fileList.add(entry.getName());
							}
							else
							{
								fileList.add(entry.getName());
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return fileList;
	}

	/**
	 * Liefert rekursiv alle Dateien des uebergebenen Verzeichnisses zurueck. Ab unterhalb des im <b>path</b>
	 * uebergebenen Wurzelverzeichnisses.
	 * 
	 * @param path
	 * @return
	 */
	private static Vector<String> listFilesRecursive(String path, String searchFileType, boolean netshare)
	{
		File searchDir = null;
		// Asks for directories too, so subdirectory names come back mixed with the full paths of
		// matching files.
		Vector<String> list = listFilesNonRecursive(path, true, searchFileType, netshare);

		if ((list != null) && (!list.isEmpty()))
		{
			// gesamtes Directory nach Protokollen durchlaufen
			for (String entry : (Vector<String>) list.clone())
			{
				try
				{
					if (netshare)
					{
						// concat adds no separator, so path must end with one; for example "P/"
						// plus "RM1" gives "P/RM1". A file entry is already a full path, so the
						// concatenation is not a directory and the entry stays.
						searchDir = new File(path.concat(entry)); // netshare
					}
					else
					{
						searchDir = new File(path.concat(entry)); // !netshare
					}
					if (netshare)
					{
						if (searchDir.isDirectory())
						{
							list.addAll(listFilesRecursive(
									path.concat(searchDir.getName()), searchFileType,
									netshare));
							// Replaces the bare directory name with the files found inside it, so
							// the returned list holds file paths only.
							list.remove(searchDir.getName());
						}
					}
					else
					{
						if (searchDir.isDirectory())
						{
							list.addAll(listFilesRecursive(
									path.concat(searchDir.getName()), searchFileType,
									netshare));
							list.remove(searchDir.getName());
						}
					}
				}
				catch (Exception e)
				{
					Logging.getLogger().debug(e.getMessage());
				}
			}
		}
		return list;
	}

	/**
	 * Liest alle Dateien aus dem Protokollunterverzeichnis "accepteance" aus und liefert diese als
	 * Dateipfade-Array zurueck.
	 * 
	 * @return
	 */
	public static String[] getAcceptanceProtocols()
	{
		// Null is returned when the top-level listing failed; an empty array when nothing matched.
		String[] sArrayList = null;
		String path = Path.ACCEPTANCE_PROTOCOL;

		// alle Dateien der uebergebenen Pfadangabe
		Vector<String> list = listFilesRecursive(path, "pdf", true);

		if (list != null)
		{
			// Copies the vector into an array of equal size, keeping the listing order.
			sArrayList = new String[list.size()];
			Iterator<String> it = list.iterator();
			int i = 0;

			while (it.hasNext())
			{
				String fileName = it.next();
				sArrayList[i] = fileName;
				i++;
			}
		}
		return sArrayList;
	}

	/**
	 * Liest dateien des Unterverzeichnisses aus. Es werden nur Serviceprotokolle zurueck gegeben (wobei auch
	 * eingebundene Verzeichnisse rekursiv durchsucht werden)
	 * 
	 * @return
	 */
	public static String[] getServiceProtocols()
	{
		String[] protocols = null;
		String path = Path.PROTOCOL;
		// Unlike getProtocols, this search descends into subdirectories and returns full paths.
		Vector<String> list = listFilesRecursive(path, "pdf", false);

		if (list != null)
		{
			protocols = new String[list.size()];
			int i = 0;

			for (String fileName : list)
			{
				// The marker is searched in the whole path string, so a directory name that
				// contains "service_" also counts.
				if (fileName.contains("service_"))
				{
					protocols[i] = fileName;
					i++;
				}
			}
		}
		return protocols;
	}

	/**
	 * Durchsucht das Protokoll-Arbeitsverzeichnis nach Eigenpruefungsprotokollen und liefert diese zurueck.
	 * 
	 * @return String[] Protokollnamen
	 */
	public static String[] getTestProtocols()
	{
		// Searches only the top level of the protocol directory, through getProtocols.
		return getSpecialProtocols("test_");
	}

	/**
	 * Durchsucht das Protokoll-Arbeitsverzeichnis nach entsprechenden (searchFor) Protokollen und liefert diese
	 * zurueck.
	 * 
	 * @param searchFor
	 *            String
	 * @return String[] Protokollnamen
	 */
	private static String[] getSpecialProtocols(String searchFor)
	{
		// Works on bare file names from the top level of the protocol directory; null from
		// getProtocols gives null here.
		String[] protocols = getProtocols();
		if (protocols != null)
		{
			String[] specialList = null;
			String protocol = null;
			int nCount = 0;

			// Anzahl gefundener Protokolldateien raussuchen
			for (int i = 0; i < protocols.length; i++)
			{
				if (protocols[i].contains(searchFor))
				{
					nCount++;
				}
			}
			// Keine passenden Protokolle gefunden!
			if (nCount == 0)
			{
				// No matches gives null rather than an empty array, so callers must check for
				// null.
				return null;
			}
			// entsprechend des Vorkommens Platz im Protokoll-Array schaffen
			specialList = new String[nCount];
			int pos = 0;
			for (int i = 0; i < protocols.length; i++)
			{
				protocol = protocols[i];

				if (protocol.contains(searchFor))
				{
					specialList[pos++] = protocol;
				}
			}
			return specialList;
		}
		// nichts gefunden im Protokolle-Verzeichnis...
		return null;
	}

	/**
	 * Liest alle Dateien aus dem Protokollunterverzeichnis aus und liefert diese als Array zurueck.
	 * 
	 * @return
	 */
	public static String[] getProtocols()
	{
		// Returns bare names, not paths, and does not descend into subdirectories.
		File dF = new File(Path.PROTOCOL);
		String[] sArray = null;
		// Vorkommen von Dateien im Verzeichnis "Protokolle" bestimmen
		File[] files = dF.listFiles();
		if ((files != null) && (files.length != 0))
		{
			// Anzahl der Objekte im Array
			int nCount = 0;
			File fCurrent;

			// Anzahl der Protokolldateien bestimmen
			for (int i = 0; i < files.length; i++)
			{
				fCurrent = files[i];
				// A protocol is any non-directory whose name contains ".pdf"; the fill loop below
				// uses the same test, so nFill never goes past nCount.
				if (!fCurrent.isDirectory() && fCurrent.getName().contains(".pdf"))
				{
					nCount++;
				}
			}
			sArray = new String[nCount];

			// Protokolldateinamen uebergeben
			int nFill = 0;
			for (int i = 0; i < files.length; i++)
			{
				fCurrent = files[i];
				if (!fCurrent.isDirectory() && fCurrent.getName().contains(".pdf"))
				{
					sArray[nFill++] = fCurrent.getName();
				}
			}
			// A directory with entries but no PDFs also gives null.
			if (nCount > 0)
			{
				// Protokolldaten vorhanden und uebergeben
				return sArray;
			}
		}
		return null;
	}

	/**
	 * Oeffnet ein Protokoll, was sich im standard-Protokollverzeichnis befindet mittels der standard - Anwendung
	 * 
	 * @param file
	 * @return sucessfully open
	 */
	public boolean openProtocol(String file)
	{
		// Protokoll nun anzeigen
		String sCmd = "";
		// Kommando als einzelne Argumente fuer den Prozessaufruf
		String[] sCmdArgs = null;
		// Kommando ohne Passwort fuer die Protokollierung
		String sCmdLog = null;
		String path = "";
		File fProtocolFileUrl = null;
		File candidate = null;
		Vector<String> checkList = new Vector<String>();

		boolean bFileFound = false;
		boolean bisSMBUrl = false;
		boolean onWindows = true;

		// Candidates are tried in this order: the argument as given, then relative to the protocol
		// directory, the device-ID subfolder, the acceptance directory, and its device-ID
		// subfolder. The first one that exists wins.
		checkList.add(file);
		checkList.add(Path.PROTOCOL + file);
		checkList.add(Path.PROTOCOL
				+ DeviceData.getInstance().getData(DeviceData.Component.DEVICEID) + "\\" + file);
		checkList.add(Path.ACCEPTANCE_PROTOCOL + file);
		checkList.add(Path.ACCEPTANCE_PROTOCOL
				+ DeviceData.getInstance().getData(DeviceData.Component.DEVICEID) + "\\" + file);

		Iterator<String> it = checkList.iterator();
		// Stops at the first hit, so an earlier candidate takes priority over a later one with the
		// same name.
		while (it.hasNext() && bFileFound == false)
		{
			path = it.next();
			candidate = new File(path);
			if (candidate.exists())
			{
				Logging.getLogger().debug("* * * CHECK FILE OK: " + path);
				fProtocolFileUrl = candidate;
				bFileFound = true;
			}
			else
			{
				// gucken ob smb-File
				try
				{
					Logging.getLogger().debug("* * * CHECK SMB: " + path);

					// Retries with backslashes turned into slashes and requires a regular file. A
					// hit here is treated as a share path, which changes how the open command is
					// built below.
					candidate = new File(path.replace("\\", "/"));
					if (candidate.exists() && candidate.isFile())
					{
						fProtocolFileUrl = candidate;
						bFileFound = true;
						bisSMBUrl = true;
					}
				}
				catch (Exception e)
				{
				}
			}
		}

		// Only an os.name of exactly "Linux" counts as non-Windows; every other name takes the
		// Windows commands.
		if (System.getProperty("os.name").equals("Linux"))
		{
			onWindows = false;
		}

		if (bFileFound)
		{
			if (bisSMBUrl)
			{
				if (onWindows)
				{
					String sWinPath = fProtocolFileUrl.getPath().replace("smb://", "\\\\").replace("/", "\\");
					sCmd = "rundll32 url.dll,FileProtocolHandler " + '"'
							+ sWinPath
							+ '"';
					sCmdArgs = new String[] { "rundll32", "url.dll,FileProtocolHandler", sWinPath };
				}
				else
				{
					// Builds an smb URL with credentials for the desktop opener; sFileLog keeps
					// the same shape with the password masked for logging.
					DataEncrypten de = new DataEncrypten();

					String decodeUser = Preferences.getInstance().getXmlOption(
							Preferences.Option.DomainUserName);
					String decodePassword = "";
					// Uses the candidate path string as stored in the check list, not the
					// slash-converted File.
					String sFile = path.replace("smb://", "");
					String sFileLog = sFile;
					// If decoding fails, the password stays empty and the URL is built from the
					// user name alone.
					try
					{
						// Passwort aus den Einstellungen
						decodePassword = de.decode(Preferences.getInstance().getXmlOption(
								Preferences.Option.DomainPassword));
					}
					catch (Exception e)
					{
					}

					// Passwort hinzufuegen
					if (decodePassword != "")
					{
						sFile = decodePassword + "@" + sFile;
						sFileLog = "****@" + sFileLog;
					}

					// benutzernamen hinzufuegen
					if (decodeUser != "")
					{
						sFile = decodeUser + ":" + sFile;
						sFileLog = decodeUser + ":" + sFileLog;
					}

					sFile = "smb://" + sFile;

					Logging.getLogger().debug("* * SMB-Datei: smb://" + sFileLog);

					sCmd = "kfmclient exec " + sFile;
					sCmdArgs = new String[] { "kfmclient", "exec", sFile };
					// Kept separately so the debug log line below never contains the decoded
					// password.
					sCmdLog = "kfmclient exec smb://" + sFileLog;
				}
			}
			else
			{
				// Lokale Datei open...
				if (onWindows)
				{
					sCmd = "rundll32 url.dll,FileProtocolHandler " + '"'
							+ fProtocolFileUrl.getPath() + '"';
					sCmdArgs = new String[] { "rundll32", "url.dll,FileProtocolHandler",
							fProtocolFileUrl.getPath() };
				}
				else
				{
					// The non-Windows local case passes the candidate path string rather than the
					// File's path.
					sCmd = "kfmclient exec " + path;
					sCmdArgs = new String[] { "kfmclient", "exec", path };
				}
			}
		}

		// Prefers the masked form when one was built, which only happens for share files on Linux.
		Logging.getLogger().debug("* * OPEN CMD: " + (sCmdLog != null ? sCmdLog : sCmd));

		try
		{
			// Throws so that the placeholder tree entry and the case where no file was found share
			// the error dialog below.
			if (file.equals(resource.getString("TreeProtocolFactory_NoProtocols")) || sCmd.equals("")
					|| sCmdArgs == null)
			{
				throw new IOException("Protokolldatei nicht gefunden");
			}
			// Passing separate arguments avoids shell quoting, so sCmd serves only for logging.
			// Success means the process started, not that the viewer opened the file.
			new ProcessBuilder(sCmdArgs).inheritIO().start();
			return true;
		}
		catch (IOException io)
		{
			Logging.getLogger().error(io.getMessage(), io);
			// Shows a modal error dialog with no parent window, then the method returns false.
			JOptionPane.showMessageDialog(null, "Kann Protokoll nicht \u00f6ffnen", "File Error",
					JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/**
	 * Oeffnet das zuletzt erstellte Protokoll.
	 * 
	 * @return true, wenn das Protokoll geoeffnet wurde
	 */
	public boolean openLastCreatedProtocol()
	{
		// The name of the last built protocol is read from a static field of Protocol; null or
		// empty returns false without showing a dialog.
		String lastCreatedProtocolPath = Protocol.lastProtocolName;
		if (lastCreatedProtocolPath != null && lastCreatedProtocolPath.length() > 0)
		{
			// Protokoll anzeigen
			if (openProtocol(lastCreatedProtocolPath))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Methode zum schreiben des Eigenprüfungsprotokolls
	 * 
	 * @param lastTestcaseOnly
	 */
	public void writeTestProtocol(Boolean lastTestcaseOnly)
	{

		// Build errors below are logged and not rethrown, so callers get no signal that a build
		// failed.
		Logging.getLogger().info("Write Test protocol");

		Protocol testProtocol = null;

		String forename = Tester.getInstance().getForename();
		String lastname = Tester.getInstance().getLastname();

		HashMap<String, String> testerInfo = new HashMap<String, String>();
		testerInfo.put("forename", forename);
		testerInfo.put("surname", lastname);
		// The self-test protocol leaves the personnel number empty; the other protocol types fill
		// it from Tester.
		testerInfo.put("personalnr", "");

		// HashMap.clone is shallow: the protocol gets its own maps, but the List values of the
		// error list are shared with Test.
		testProtocol = new Protocol(testerInfo, (HashMap<String, List<Integer>>) Test.getInstance()
				.getErrorList().clone(), (HashMap<String, String>) Test.getInstance()
				.getTestcaseInfo().clone());

		try
		{
			// lastTestcaseOnly is a boxed Boolean passed straight through to build.
			testProtocol.build(ProtocolType.TEST, lastTestcaseOnly);
		}
		catch (FileNotFoundException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (DocumentException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (MalformedURLException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (IOException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Methode zum erstellen des Service-Protokolls
	 * 
	 * @param lastTestcaseOnly
	 */
	public void writeServiceProtocol(Boolean lastTestcaseOnly)
	{
		// Same flow as writeTestProtocol, but with the personnel number and the SERVICE type.
		Logging.getLogger().info("Write Service protocol");

		Protocol serviceProtocol = null;

		// Persönliche Daten einholen
		String forename = Tester.getInstance().getForename();
		String lastname = Tester.getInstance().getLastname();
		String personalNumber = Tester.getInstance().getPersonalNumber();

		HashMap<String, String> testerInfo = new HashMap<String, String>();
		testerInfo.put("forename", forename);
		testerInfo.put("surname", lastname);
		// The personnel number is stored as returned by Tester.
		testerInfo.put("personalnr", personalNumber);

		// Protokoll erzeugen
		serviceProtocol = new Protocol(testerInfo,
				(HashMap<String, List<Integer>>) Test.getInstance().getErrorList().clone(),
				(HashMap<String, String>) Test.getInstance().getTestcaseInfo().clone());

		try
		{
			serviceProtocol.build(ProtocolType.SERVICE, lastTestcaseOnly);
		}
		catch (FileNotFoundException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (DocumentException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (MalformedURLException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (IOException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Builds a component-replacement protocol from the same tester and test data as the service
	 * protocol; build errors are only logged.
	 */
	public void writeComponentReplacementProtocol()
	{
		Logging.getLogger().info("Write Service protocol");

		Protocol componentReplacementProtocol = null;

		// Persönliche Daten einholen
		String forename = Tester.getInstance().getForename();
		String lastname = Tester.getInstance().getLastname();
		String personalNumber = Tester.getInstance().getPersonalNumber();

		HashMap<String, String> testerInfo = new HashMap<String, String>();
		testerInfo.put("forename", forename);
		testerInfo.put("surname", lastname);
		testerInfo.put("personalnr", personalNumber);

		// Protokoll erzeugen
		componentReplacementProtocol = new Protocol(testerInfo,
				(HashMap<String, List<Integer>>) Test.getInstance().getErrorList().clone(),
				(HashMap<String, String>) Test.getInstance().getTestcaseInfo().clone());

		try
		{
			// Always restricted to the last testcase; callers cannot choose otherwise.
			componentReplacementProtocol.build(ProtocolType.COMPONENT_REPLACEMENT, true);
		}
		catch (FileNotFoundException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (DocumentException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (MalformedURLException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (IOException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Methode zum erstellen des Abnahme-Protokolls.
	 * 
	 * @param lastTestcaseOnly
	 */
	public void writeAcceptanceProtocol(Boolean lastTestcaseOnly)
	{
		// Same flow as writeServiceProtocol, but with the ACCEPTANCE type.
		Logging.getLogger().info("Write Acceptance protocol");

		Protocol testProtocol = null;

		String forename = Tester.getInstance().getForename();
		String lastname = Tester.getInstance().getLastname();
		String personalNumber = Tester.getInstance().getPersonalNumber();

		HashMap<String, String> testerInfo = new HashMap<String, String>();
		testerInfo.put("forename", forename);
		testerInfo.put("surname", lastname);
		testerInfo.put("personalnr", personalNumber);

		// Shallow clones as in the other write methods; the List values stay shared with Test.
		testProtocol = new Protocol(testerInfo, (HashMap<String, List<Integer>>) Test.getInstance()
				.getErrorList().clone(), (HashMap<String, String>) Test.getInstance()
				.getTestcaseInfo().clone());

		try
		{
			testProtocol.build(ProtocolType.ACCEPTANCE, lastTestcaseOnly);
		}
		catch (FileNotFoundException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (DocumentException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (MalformedURLException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
		catch (IOException e)
		{
			Logging.getLogger().error(e.getMessage(), e);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		// Reacts only to the "locale" property fired by the Language singleton; any other event
		// leaves the bundle unchanged.
		if (e.getSource().equals(Language.getInstance()) && e.getPropertyName().equals("locale"))
		{
			this.resource = Language.getInstance().getBundle();
		}

	}

	/**
	 * Sucht in den Abnahme-CSV-Dateien der RM-Verzeichnisse nach CFE-Seriennummern im angegebenen Datums- und
	 * Seriennummernbereich.
	 * 
	 * @return je RM die gefundenen Seriennummern
	 */
	private HashMap<String, Vector<String>> getCFESerialsFromCsv(int pStartDate, int pEndDate,
			int pStartSerial, int pEndSerial)
	{
		HashMap<String, Vector<String>> sn = new HashMap<String, Vector<String>>();

		String entry;
		Vector<String> rms = new Vector<String>();

		DeviceData.Component c;
		File baseFolder = null;
		String baseFolderPath = "";
		int serialnumber;
		int date;

		// Results are keyed by RM directory name; an empty map means no base folder or no matching
		// serials.
		baseFolderPath = (Path.ACCEPTANCE_PROTOCOL).concat("/");

		// Ins "accepteance" Hauptverzeichniss wechseln
		try
		{
			baseFolder = new File(baseFolderPath);
			if (!baseFolder.exists())
			{
				Logging.getLogger().debug("Basefolder " + baseFolderPath + " does not exist");
				// A missing base folder returns the empty map rather than null.
				return sn;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// alle RM-Verzeichnisse auslesen
		File[] baseFiles = null;
		try
		{
			baseFiles = baseFolder.listFiles();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		for (int pos2 = 0; pos2 < baseFiles.length; pos2++) // Hauptverzeichnis
																// durchlaufen
		{
			File entry2 = baseFiles[pos2];

			try
			{
				// The whole name must match, so "RM" or "RM12" qualifies but "RM12a" does not.
				if (entry2.isDirectory())
					if (entry2.getName().matches("RM[0-9]*"))
						rms.add(entry2.getCanonicalPath());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		for (String currentRM : rms)
		{
			try
			{
				File rmFolder = new File(currentRM);
				// Alle Dateien in RM-Verzeichnissen auslisten
				File[] dirFiles = rmFolder.listFiles();

				// verzeichnis
				String dir = rmFolder.getName();

				// Dateinamen Anfang
				String acceptance = dir.concat("_acceptance");

				for (int pos2 = 0; pos2 < dirFiles.length; pos2++) // RM-Verzeichnis
																	// durchlaufen
				{
					File entry2 = dirFiles[pos2];
					// Auf dateien gehen
					if (!entry2.isDirectory())
					{
						// Liste der fehlerhaften Seriennummern fuer dieses RM
						Vector<String> serialnumbersSaved = new Vector<String>();

						String fileName = entry2.getName();
						// The extension test uses the last three characters, lowercased, so "CSV"
						// also matches.
						String endPart = fileName.substring(fileName.length() - 3).toLowerCase();

						if (fileName.startsWith(acceptance) && endPart.equals("csv"))
						{
							FileInputStream fis = new FileInputStream(entry2.getCanonicalPath());
							byte[] buf = new byte[8192];
							String content = "";
							String trenner = ";";

							int cont;
							// Reads the whole file in 8192-byte chunks, decoding each chunk with
							// the platform default charset.
							while ((cont = fis.read(buf)) > 0)
							{
								content += new String(buf, 0, cont);
							}

							// Splits the whole content on ";" rather than per line, so the fields
							// of all rows form one sequence and line breaks stay attached to
							// neighbouring fields.
							String[] zeilenteile = content.split(trenner);
							boolean fehlerhafte_seriennummer = false;

							// The final field is never examined.
							for (int i = 0; i < zeilenteile.length - 1; i++)
							{
								entry = zeilenteile[i];

								c = DeviceData.getInstance().getComponentFromBt(entry);
								if ((c != null)
										&& ((c.equals(DeviceData.Component.CIS295)) || (c
												.equals(DeviceData.Component.CIS295))))
								{
									// Characters 12 to 17 give the serial and 8 to 11 the date, so
									// an entry must be at least 18 characters long.
									serialnumber = Integer.parseInt(entry.substring(12, 18));
									date = Integer.parseInt(entry.substring(8, 12));

									// All bounds are inclusive; with main's range of 201 to 427,
									// serial 427 is kept and 428 is not.
									if ((date <= pEndDate) && (date >= pStartDate)
											&& (serialnumber <= pEndSerial)
											&& (serialnumber >= pStartSerial))
									{
										fehlerhafte_seriennummer = true;
										// Duplicates within one file are stored once.
										if (!serialnumbersSaved.contains(entry))
										{
											serialnumbersSaved.add(entry);
										}
										Logging.getLogger().debug(
												"Bad CFE in " + dir + ": => Date: " + date + ", Serial: "
														+ serialnumber);
									}
								}
							}

							// The vector is created fresh for each file, but only the first file
							// with a hit in an RM directory is stored; later files do not replace
							// it.
							if (fehlerhafte_seriennummer & (sn.containsKey(dir) == false))
							{
								sn.put(dir, serialnumbersSaved);
							}
						}
					}
				}
			}
			catch (IOException io)
			{
				io.printStackTrace();
			}
		}
		return sn;
	}

	/**
	 * Liest die CCC-Nummern aus den Abnahme-CSV-Dateien der RM-Verzeichnisse.
	 * 
	 * @return info
	 */
	@SuppressWarnings("unused")
	private Vector<HashMap<String, String>> getBtNumsFromCsv()
	{
		// Each element maps "RM", "CCC Sticker Device" and "CCC Sticker Package" to strings, which
		// is the shape writeCccCsvFile reads.
		Vector<HashMap<String, String>> info = new Vector<HashMap<String, String>>();
		Vector<String> rms = new Vector<String>();

		File baseFolder = null;
		String baseFolderPath = "";

		baseFolderPath = (Path.ACCEPTANCE_PROTOCOL).concat("/");

		// Ins "accepteance" Hauptverzeichniss wechseln
		try
		{
			baseFolder = new File(baseFolderPath);
			if (!baseFolder.exists())
			{
				Logging.getLogger().debug("Basefolder " + baseFolderPath + " does not exist");
				return info;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// alle RM-Verzeichnisse auslesen
		File[] baseFiles = null;
		try
		{
			baseFiles = baseFolder.listFiles();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		for (int pos2 = 0; pos2 < baseFiles.length; pos2++) // Hauptverzeichnis
																// durchlaufen
		{
			File entry2 = baseFiles[pos2];

			try
			{
				if (entry2.isDirectory())
					if (entry2.getName().matches("RM[0-9]*/"))
					{
						rms.add(entry2.getCanonicalPath());
					}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		for (String currentRM : rms)
		{
			try
			{
				File rmFolder = new File(currentRM);
				// Alle Dateien in RM-Verzeichnissen auslisten
				File[] dirFiles = rmFolder.listFiles();

				// verzeichnis
				String dir = rmFolder.getName().substring(0, rmFolder.getName().length() - 1);

				// Dateinamen Anfang
				String acceptance = dir.concat("_acceptance");

				for (int pos2 = 0; pos2 < dirFiles.length; pos2++) // RM-Verzeichnis
																	// durchlaufen
				{
					File entry2 = dirFiles[pos2];
					// Auf dateien gehen
					if (!entry2.isDirectory())
					{
						String fileName = entry2.getName();
						String endPart = fileName.substring(fileName.length() - 3).toLowerCase();

						if (fileName.startsWith(acceptance) && endPart.equals("csv"))
						{
							FileInputStream fis = new FileInputStream(entry2.getCanonicalPath());
							byte[] buf = new byte[8192];
							String content = "";
							String trenner = ";";

							int cont;
							while ((cont = fis.read(buf)) > 0)
							{
								content = new String(buf, 0, cont);
							}

							String[] bestandteile = content.split(trenner);

							// Bestandteile verarbeiten => CCC ermitteln
							String CCCScanner = bestandteile[bestandteile.length - 3];
							String CCCPackage = bestandteile[bestandteile.length - 2];

							// "[0-9]*" also matches the empty string, so a value is blanked only
							// when it contains a non-digit.
							if (!CCCScanner.matches("[0-9]*"))
							{
								CCCScanner = "";
							}
							if (!CCCPackage.matches("[0-9]*"))
							{
								CCCPackage = "";
							}

							// An entry is added when at least one of the two numbers is non-empty.
							if (!CCCScanner.equals("") || !CCCPackage.equals(""))
							{
								Logging.getLogger().debug("RM-Nr.: " + dir);
								Logging.getLogger().debug("CCC Scanner: " + CCCScanner);
								Logging.getLogger().debug("CCC Package: " + CCCPackage);

								HashMap<String, String> inhalt = new HashMap<String, String>();
								inhalt.put("RM", dir);
								inhalt.put("CCC Sticker Device", CCCScanner);
								inhalt.put("CCC Sticker Package", CCCPackage);
								info.add(inhalt);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Erstellt aus einer Hashmap mit den defekten CFEs eine .csv-Datei
	 */
	private void writeBadCfeCsvFile(String filepath, HashMap<String, Vector<String>> sNumbersAll)
	{
		BufferedWriter out = null;
		try
		{
			// Opens filepath through FileOutputStream, which overwrites any existing file and uses
			// the platform default encoding.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath)));
			Vector<String> temp;

			// Writes one line per RM in HashMap order, which is unspecified, in the form
			// "RM12;serial;serial;" with a trailing separator.
			for (String rms : sNumbersAll.keySet())
			{
				temp = sNumbersAll.get(rms);
				out.write(rms + ";");
				for (String sNumbers : temp)
				{
					out.write(sNumbers + ";");
				}
				out.newLine();
			}

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The finally block flushes and closes whenever the writer was opened, even after a
			// failed write.
			try
			{
				if (out != null)
				{
					out.flush();
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Erstellt aus einem Vector mit den CCC-Nummern eine .csv-Datei
	 */
	private void writeCccCsvFile(String filepath, Vector<HashMap<String, String>> cccNumbers)
	{
		BufferedWriter out = null;
		try
		{
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath)));

			// Header row first; the data rows below use the same three-column order.
			out.write("RM;");
			out.write("CCC Sticker Device;");
			out.write("CCC Sticker Package;");
			out.newLine();

			String rma;
			String cccscanner;
			String cccpackage;

			for (HashMap<String, String> hm : cccNumbers)
			{
				// A missing key comes back as null and is written as the text "null".
				rma = hm.get("RM");
				cccscanner = hm.get("CCC Sticker Device");
				cccpackage = hm.get("CCC Sticker Package");

				out.write(rma + ";");
				out.write(cccscanner + ";");
				out.write(cccpackage + ";");
				out.newLine();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.flush();
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args)
	{
		// Prints the full paths found by the recursive search of the acceptance directory.
		String[] acceptance = ProtocolAdministrator.getAcceptanceProtocols();
		for (int i = 0; i < acceptance.length; i++)
		{
			System.out.println("Protocol: " + acceptance[i]);

		}
		ProtocolAdministrator pa = new ProtocolAdministrator();

		// A date range of 0 to 9999 covers any four-digit date field, so only the serial bounds of
		// 201 to 427 narrow the result.
		int pStartDate = 0;
		int pEndDate = 9999;
		int pStartSerial = 201;
		int pEndSerial = 427;

		HashMap<String, Vector<String>> sNumbersAll = pa.getCFESerialsFromCsv(pStartDate, pEndDate,
				pStartSerial, pEndSerial);
		// Writes the collected map as CSV to the given share path and logs it.
		pa.writeBadCfeCsvFile("smb://files.example/RC3000/brokenCFE.csv", sNumbersAll);
		Logging.getLogger().debug(sNumbersAll);

	}

}
