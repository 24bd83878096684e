package model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import model.utils.Folder;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Singleton over preferences.xml, whose root holds option elements with a name attribute and a
 * value child; every set rewrites the whole file.
 */
public class Preferences
{
	//----------------------------------------------------------------
	//OWN CONSTANTS
	//----------------------------------------------------------------
	public enum Option
	{
		Session,
		Language,
		
		// scaninterface connection
		ScanInterfaceHost,
		ScanInterfacePort,
		
		ScanInterfaceUser,
		ScanInterfacePassword,
		
		LicenseGeneratorHost,
		LicenseGeneratorPort,
		
		TestFrameworkOnly,
		
		InitiationBasePath,
		
		// Credentials for domain access
		DomainUserName,
		DomainPassword,
		
		// Options for the mail preferences
		MailSmtp,
		MailFromAddr,
		MailToAddr,
		MailCcAddr,
		
		IgnoreFactoryModeComponents,
		
		// Specifies the default rm number.
		DefaultRmNumber,
		
		// Specifies the default worker number.
		DefaultWorkerNumber,

		//ignore rowe link test detection
		IgnoreRoweLink, //boolean
		
//		ignore usb testing on usb2-only boards
		Usb2OnlyOk,
		
//		set secure current before high voltage testing
		SetHvSecureCurrent,
		
//		ignore checker board white balancing
		WhiteBalanceWithoutChart,
		
//		continue with next device in testsuite if device test failed
		ContinueAcceptanceOnError
	};
	
	//----------------------------------------------------------------
	//MEMBRES
	//----------------------------------------------------------------
	private static final Preferences instance = new Preferences();
	/**
	 * instance is created before this line runs; loadPreferences assigns path itself, so the
	 * constructor never sees it null.
	 */
	private static String path = Path.PREFERENCES;
	private static final String filename = "preferences.xml";
	
	private Document file =   null;
	private Element    options =  null;
	private List<?> option =  null;
	
	/**
	 * Holds every Option, so setXmlOption's contains check fails only for null.
	 */
	private Vector<Option> xmlOptions = null;
	
	//----------------------------------------------------------------
	//CONSTRUCTORS
	//----------------------------------------------------------------
	private Preferences()
	{
		xmlOptions = new Vector<Option>();
		
		for( Option o : Option.values() )
		{
			xmlOptions.add( o );
		}
		
		loadPreferences();
	}
	
	public void loadPreferences()
	{
		// Loading preferences may trigger Path resolution and therefore a scan controller call.
		if( !Path.scanInterfacePaths ) //check if paths are loaded from scaninterface
		{
			Path.getInstance().getScanInterfacePaths(); //get paths from scaninterface
		}
		
		try
		{
			path = Path.PREFERENCES; //path used for saving preferences.xml
			
			File f = new File(path.concat(filename));
			System.out.println("# # # LOAD PREFS: " + f);
			
			// A missing or malformed file goes to the first catch; other read errors keep the
			// previous document, which is null on the first load, so lookups return null.
			this.file = new SAXBuilder().build( f );
			this.options = this.file.getRootElement();
			this.option = this.options.getChildren( "option" );
			
			Logging.getLogger().debug("\n\n\n##### USE PREFERENCES.XML:" + path.concat(filename));
		}
		catch( FileNotFoundException | JDOMException e )
		{
			//create new default preferences file, also in place of a malformed one
			Logging.getLogger().debug("\n\n\n##### preferences.xml Datei nicht gefunden: erstelle neu...\n\n\n");
			// Writes every option with an empty value, then parses that file.
			createNewFile(path, filename);
			
			File f = new File(path.concat(filename));
			System.out.println("# # # LOAD PREFS: " + f);
			
			try {
				this.file = new SAXBuilder().build( f );
				this.options = this.file.getRootElement();
				this.option = this.options.getChildren( "option" );
			} catch (JDOMException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		catch( IOException e )
		{
			System.out.println( "Wrong XML-File: " + e );
		}
	}	
	
	//----------------------------------------------------------------
	//METHODES
	//----------------------------------------------------------------
	public static Preferences getInstance()
	{
		return instance;
	}
	
	/**
	 * Linear search by the name attribute; the first match wins and null means no document or no
	 * such option.
	 */
	private Element getOption( String option )
	{
		if( this.option != null )
		{
			for( Object object : this.option )
			{
				if( option.equals( ( (Element) object ).getAttributeValue( "name" ) ) )
				{
					return (Element) object;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Writes to the path from the last loadPreferences; the Path check here does not change it.
	 */
	private void writeXmlFile() throws IOException
	{
		if( !Path.scanInterfacePaths ) //check if paths are loaded from scaninterface
		{
			Path.getInstance().getScanInterfacePaths(); //get paths from scaninterface
		}
		
		Logging.getLogger().debug("Write Preferences to file: " + path.concat(filename));
		
		File f = new File(path.concat(filename));
		
		FileOutputStream fos = new FileOutputStream( f );
		
		try
		{
			new XMLOutputter( Format.getPrettyFormat() ).output( this.file, fos );
		}
		finally
		{
			fos.close();
		}
	}
	
	//Returns the scaninterface address; host and port fall back to localhost:8888,
	//which are then stored in the preferences
	public String getServerAdress()
	{
		String host = "";
		String port = "";

		host = getXmlOption( Option.ScanInterfaceHost );
		
		if( host == null || host.length() == 0 )
		{
			host = "localhost";

			try
			{
				setXmlOption( Option.ScanInterfaceHost, host );
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
		
		port = getXmlOption( Option.ScanInterfacePort );
		
		if( port == null )
		{
			port = "8888";

			try
			{
				setXmlOption( Option.ScanInterfacePort, port );
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
		
		// An empty host counts as missing; a zero-length port gives an address without a port.
		if( port.length() > 0 )
		{
			return "http://" + host + ":" + port;
		}

		return "http://" + host;
	}
	
	/**
	 * Returns null unless both host and port options exist; no defaults are written.
	 */
	public String getLicenseServerAdress()
	{
		String host = "";
		String port = "";

		host = getXmlOption( Option.LicenseGeneratorHost );
		
		if( host != null )
		{
			port = getXmlOption( Option.LicenseGeneratorPort );
			
			if( port != null )
			{
				if( port.length() > 0 )
				{
					return "http://" + host + ":" + port;
				}
				
				return "http://" + host;
			}
		}
		
		return null;
	}
	
	/**
	 * Null when the option or its value child is missing.
	 */
	public String getXmlOption( Option option )
	{
		Element element = this.getOption( option.name() );
		String content  = null;
		
		if( element != null )
		{
			content = element.getChildText( "value" );
		}
		
		return content;
	}
	
	public boolean setXmlOption( Option option, String value ) throws IOException
	{
		// Returns false only for an option not in xmlOptions; an IOException from writing comes
		// after the in-memory change.
		if( xmlOptions.contains( option ) )
		{
			Element element = this.getOption( option.name() );
			
			if( element != null )
			{
				// removeChild removes only the first value child.
				element.removeChild( "value" );
				Element e = new Element( "value" );
				e.addContent( value );
				element.addContent( e );
				
				writeXmlFile();
				
				return true;
			}
			else
			{
				Element option_tag = new Element( "option" );
				option_tag.setAttribute( new Attribute( "name", option.name() ) );
				
				Element value_tag = new Element( "value" );
				value_tag.setText( value );
				
				option_tag.setContent( value_tag );
				
				this.options.addContent( option_tag );
				
				writeXmlFile();
				
				return true;
			}
		}

		return false;
	}
	
	//default preferences file content when none exists
	private boolean createNewFile(String path, String filename)
	{
		Element options = new Element( "options" );
		Document d = new Document( options );

		for( Option i : Option.values() )
		{
			Element elem1 = new Element( "option" );
			elem1.setAttribute( new Attribute( "name", i.name() ) );

			Element elem2 = new Element( "value" );
			elem2.setText( "" );

			elem1.setContent( elem2 );

			options.addContent( elem1 );
		}
		
		try
		{
			// The directory is created before writing; the method returns true even if the write
			// fails.
			Folder.checkDir( path );
			System.out.println(path.concat( filename ));
			FileOutputStream fos = new FileOutputStream( path.concat( filename ) );
			new XMLOutputter( Format.getPrettyFormat() ).output( d, fos );
			fos.close();
			
			Logging.getLogger().debug("# # # WRITE PREFERENCES DEFAULT FILE: " + path.concat( filename ));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
