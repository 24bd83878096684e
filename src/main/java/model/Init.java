/*
 * Performs startup when the state loop is in INIT. It opens the scan controller RPC session and
 * reads the system path. If that path cannot be read, it shows an error dialog and exits the JVM.
 * With a session and a path, it repoints the resource paths at the scan interface, reloads
 * preferences, initialises the database, language and servicebook, and registers the shutdown
 * hook. Without a session it only prints and returns, and none of those steps run.
 */
package model;

import javax.swing.JOptionPane;

import model.database.Database;
import model.rpc.device.ScanController;
import model.rpc.device.ScanControllerRpcFunctions;
import model.servicebook.ServicebookGenerator;

public class Init
{
	//initial state
	private int				faultCode		= 0;
	/**
	 * Set by the constructor and returned by isPathSet; setup never reads it.
	 */
	private boolean			pathSet;
	
	public Init( boolean pathSet )
	{
		this.pathSet = pathSet;
	}
	
	/**
	 * The argument is ignored; the stored flag is returned unchanged.
	 */
	public boolean isPathSet( boolean b )
	{
		return pathSet;
	}
	
	public void setup()
	{
		System.out.println( "Systemstate: INIT" );
		
		// A failed init is only printed; setup continues and decides by whether a session id
		// exists.
		if( !ScanControllerRpcFunctions.getInstance().init() )
		{
			System.err.print( "Fehler beim Initialisieren!" );
		}
		
		String session = ScanControllerRpcFunctions.getInstance().getSessionID();
		
		if( session != null )
		{
			// A fault code of 0 means the path was read; any other value ends the process with
			// status 1 once the modal dialog is closed.
			this.faultCode = ScanController.getInstance().getPath();
			
			if( this.faultCode != 0 )
			{
				System.err.println( "Systempfad konnte nicht ermittelt werden!" );
				JOptionPane
				.showMessageDialog
				( null, "Can't read system path from scaninterface. \nPlease start scaninterface and scancontroller \nand restart diagnostic system!", "System error!", JOptionPane.ERROR_MESSAGE );
				System.exit( 1 );
			}
			else
			{
				ScanController.getInstance().getPath();
				
				String path = ScanController.getInstance().getSystemPath();
				
				if( path != null )
				{
					// From here on getSystemPath returns the path with a trailing separator.
					ScanController.getInstance().setSystemPath( path.concat( java.io.File.separator ) ); 
				}
				
				Logging.getLogger().info( ScanController.getInstance().getSystemPath() );
				
				//////////////////////////////////////////
				// IMPORTANT!!!!! PATH STUFF
				//////////////////////////////////////////
				if( !Path.scanInterfacePaths )
				{
					// Runs only when no earlier attempt succeeded; it rebuilds the log, protocol
					// and servicebook paths from the system path set above.
					Path.getInstance().getScanInterfacePaths();
				}
				
				
				//#########################################
				//RELOAD PREFERENCES AFTER ESTABLISHING CONNECTION (session) WITH SCANCONTROLLER
				
				Logging.getLogger().debug( "RELOAD PREFERENCES AFTER ESTABLISHING SESSION" );
				// Reloaded here because the Preferences singleton may have loaded before the
				// session and paths existed.
				Preferences.getInstance().loadPreferences();
				
				//#########################################
				
				Database.init(); //initialize database
				// Follows the reload because the default language is read from the Language
				// option.
				Language.getInstance().setDefaultLanguage();
				
				ServicebookGenerator.getInstance().createServicebook(); //create servicebook
				
				//////////////////////////////////////////
				
				// add a shutdown hook that switches the diagnostic system to SHUTDOWN
				Runtime.getRuntime().addShutdownHook( new Thread( new ShutdownActions() ) );
				
				UserAdministration.getInstance().testDomainAccess();
			}
		}
	}
}
