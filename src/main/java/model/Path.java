/*
 * Holds the resource paths the application uses, as mutable static strings that start out
 * relative. Building the singleton, or calling getScanInterfacePaths later, rewrites the log,
 * protocol and servicebook paths under the scan controller's system path and sets
 * scanInterfacePaths. If that fails, for example because there is no system path yet, the flag is
 * false and earlier values stay. The database path moves to the system path only when it cannot be
 * found as a class-path resource.
 */
package model;

import java.net.URL;

import model.rpc.device.ScanController;
import model.utils.Folder;

public class Path
{
	
	// Relative paths to the different system resources files.
	public static String FILE_PROPERTY_LANGUAGE = "data.text.DiagnosticSystemText";
	public static String FILE_LOG = "data/log/";
	public static String DATABASE = "data/database/";
	public static String CONFIG = "src/data/config/";
	public static String PROTOCOL = "data/protocols/";
	
	// acceptance protocol path
	public static String ACCEPTANCE_PROTOCOL = "//files.example/RC3000/";
	
	public static String IMAGE = "data/images/";
	public static String ICON_16x16 = "data/images/icons/16x16/";
	public static String ICON_32x32 = "data/images/icons/32x32/";
	public static String ICON_48x48 = "data/images/icons/48x48/";
	public static String ICON_120x120 = "data/images/icons/120x120/";
	public static String MENU = "view/menu/";
	public static String BASEPATH = "data.text.";
	public static String PREFERENCES = "data/config/";
	public static String SVN = "src/";
	
	public static String SERVICEBOOK = "view/servicebook/";
	public static String SERVICEBOOK_HTML = "data/servicebook/";
	public static String SERVICEBOOK_FOLDER = "data/servicebook/";
	
	// TestSuite configuration file
	public static String TESTSUITE_CONFIG = "data/testsuite/";
	
	// data path from scaninterface
	public static boolean scanInterfacePaths = false; 
	
	// Instance of this class.
	private static final Path instance = new Path();
	
	/**
	 * Creating the singleton already tries the switch, so the first getInstance call reaches out
	 * to the scan controller.
	 */
	private Path()
	{
		getScanInterfacePaths();
	}
	
	public static Path getInstance()
	{
		return instance;
	}
	
	public void getScanInterfacePaths()
	{
		try
		{
			// With a system path of "/opt/sys/" (Init appends the separator), FILE_LOG becomes
			// "/opt/sys//data/log/"; a null system path throws here, before any field changes.
			FILE_LOG = ScanController.getInstance().getSystemPath().concat( "/data/log/" );
			PROTOCOL = ScanController.getInstance().getSystemPath().concat( "/data/protocols/" );
			SERVICEBOOK_HTML = ScanController.getInstance().getSystemPath().concat( "/data/servicebook/" );
			SERVICEBOOK_FOLDER = ScanController.getInstance().getSystemPath().concat( "/data/servicebook/" );
			
			scanInterfacePaths = true;
			
			//check database file in jar file (resource)
			URL dbFile_jarTest = this.getClass().getClassLoader().getResource(Path.DATABASE);
			
			// A null resource means the database folder is not on the class path, so the relative
			// folder is checked first and only then is DATABASE switched to the system path.
			if(dbFile_jarTest==null)
			{
				Logging.getLogger().debug( "###### INVALID DATABASE URL FOR ACCESS AS RESOURCE (JAR-FILE) => FALL BACK TO LOCAL DIR: " + dbFile_jarTest );
				Folder.checkDir(Path.DATABASE);
				Path.DATABASE = ScanController.getInstance().getSystemPath().concat( "/data/database/" );
			}
			else
			{
				Logging.getLogger().debug("\n\n\n************************\n\n\n");
				Logging.getLogger().debug("Database from JARFILE OK");
			}
			
			Logging.getLogger().debug( "SWITCHED TO SCANINTERFACE PATHS" );
		}
		catch( Exception e )
		{
			//rpc error -> no paths from scaninterface
			//      fallback to statically defined paths
			Logging.getLogger().error( "### FALLBACK TO DEFAULT PATHS => NO CONNECTION TO SCANINTERFACE?" );
			// Fields assigned before the failure keep their new values; only the flag is reset.
			scanInterfacePaths = false;
		}
	}
}
