/*
 * Builds three SQLite database files in the Path.DATABASE folder: an error table from the test
 * suite's per-testcase error counts, a user table with four fixed accounts, and a worker table
 * from a CSV the user picks in a file dialog. Each setTable method first looks for its own file;
 * with deleteExistingDB it deletes the file and rebuilds it, otherwise an existing file means
 * nothing is written. The Table subclass passed to Database opens the file and creates the table
 * if it is absent, rows are then inserted as HashMaps, and the connection is closed. The db field
 * is shared by all three methods and is reset to null after each close.
 */
package model.database;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import model.Logging;
import model.Path;
import model.utils.Folder;

import testsuite.Test;
import testsuite.rc3000.TestsuiteAdministration;
import testsuite.rc3000.data.config.TestsuiteInfo;

public class TableDatas {
	
	// Database Persistence
	private Database db = null;

	
	/**
	 * 	Writes one record with error level ERR for every error of every testcase
	 * 	into the errors database.
	 * 
	 * 	@param deleteExistingDB delete an existing database file first
	 */
	public void setTableErrors(boolean deleteExistingDB)
	{
		boolean dbExists    = false;
		
		Folder.checkDir( Path.DATABASE );
		System.out.println(Path.DATABASE);
		// listFiles returns null if the path is not a readable directory; the null check then
		// skips the scan, so the database is treated as missing.
		File[] files = new File(Path.DATABASE).listFiles();
		if (files != null && files.length != 0) { 
			for(File file:files) { 
				if(!file.isDirectory()) { 

					if(file.getName().equals("errors.sqlite")){ 
						
						if(deleteExistingDB)
						{
							Logging.getLogger().debug("DELETE DB FILE: " + file.getAbsolutePath());
							file.delete();
						}
						else
							dbExists = true;
	                } 
	            }   
	        }
		}
		
		if ( !dbExists ) {
			try {
				// The TableErrors constructor opens errors.sqlite and runs CREATE TABLE IF NOT
				// EXISTS, so a freshly deleted file gets an empty errors table.
				db = new Database( new TableErrors() );
				Logging.getLogger().info("Set table: \"" + db.getTableName() + "\" \n");
				
				HashMap<String, String> row = null;
				
				for(String testcase: TestsuiteInfo.getInstance().testcaseNames)
				{	
					int errorCount = TestsuiteAdministration.getInstance().getErrorsByTestcase(testcase);
					// errorID is the index within one testcase, so a testcase with 3 errors yields
					// rows with errorID "0", "1", "2"; a count of 0 adds no rows for it.
					for (int i = 0; i < errorCount; i++)
					{
						row = null;
						
						row = new HashMap<String, String>();
	
						row.put("testcase", testcase);
						row.put("errorID", Integer.toString(i));
						// Only testcase, errorID and level are filled; description and link are
						// absent from the map.
						row.put("level", Test.getInstance().ERROR_LEVEL_ERR);
	
						db.setRecord(row);
					}
				}
				
				Logging.getLogger().debug("*********** errors.sqlite ****************");
				db.close();
				db = null;
				Logging.getLogger().debug("*******************************************");			
						
			} catch (SQLException e) {
				Logging.getLogger().error("SQLite: DBError", e);
			} catch (Exception e) {
				Logging.getLogger().error("Exception during encryption data", e);
			}
			// This runs whenever the file was missing, including after an exception was caught
			// above.
			Logging.getLogger().debug("*** Building erros.sqlite finished ***");
		}	
	}
	
	/**
	 * 	Writes hardcoded user password to database.
	 * 
	 * 	@param deleteExistingDB delete an existing database file first
	 */
	public void setTableUsers(boolean deleteExistingDB)
	{
		boolean dbExists    = false;
		
		Folder.checkDir(Path.DATABASE);
		System.out.println(Path.DATABASE);
		File[] files = new File(Path.DATABASE).listFiles();
		if (files != null && files.length != 0) { 
			for(File file:files) { 
				if(!file.isDirectory()) { 

					// Same existence check as for the errors file, applied to user.sqlite.
					if(file.getName().equals("user.sqlite")){ 
						
						if(deleteExistingDB)
							file.delete();
						else
							dbExists = true;
	                } 
	            }   
	        }
		}
		
		if ( !dbExists ) {
			Logging.getLogger().info("Start setting example values to Database");
			
			try {
										
				db = new Database(new TableUser());
				Logging.getLogger().info("Set table: \"" + db.getTableName() + "\" \n");
		
				// Names and passwords are stored only in encoded form; readers must decode them
				// with DataEncrypten.
				DataEncrypten denc = new DataEncrypten();
				
				HashMap<String, String> row = null;
				
				// TableUser declares name UNIQUE, so each of the four names must still be distinct
				// after encoding or the insert fails with an SQLException.
				row = new HashMap<String, String>();
				row.put("name", denc.encode("Guest"));
				row.put("password", denc.encode("<GUEST_PASSWORD>"));
				db.setRecord(row);

				row = null;

				row = new HashMap<String, String>();
				row.put("name", denc.encode("Factory"));
				row.put("password", denc.encode("<FACTORY_PASSWORD>"));
				db.setRecord(row);
				
				row = null;
				
				row = new HashMap<String, String>();
				row.put("name", denc.encode("Service"));
				row.put("password", denc.encode("<SERVICE_PASSWORD>"));
				db.setRecord(row);
				
				row = null;
				
				row = new HashMap<String, String>();
				row.put("name", denc.encode("Admin"));
				row.put("password", denc.encode("<SERVICE_PASSWORD>"));
				db.setRecord(row);
								
				System.out.println(db.showTable());
				
				// On a freshly created table AUTOINCREMENT gives the first inserted row, Guest, id
				// 1; the password is printed as **** rather than decoded.
				HashMap<?,?> thisRow = db.getRecord(1);
				
				System.out.println(" | " + (String) thisRow.get("id") + " | " + denc.decode((String) thisRow.get("name")) + 
						           " | " + "****" + " | ");

				db.close();
				db = null;
						
			} catch (SQLException e) {
				Logging.getLogger().error("SQLite: DBError", e);
			} catch (Exception e1) {
				Logging.getLogger().error("Exception during encryption data", e1);
			}
		}	
	}

	
	/**
	 * 	Maps Workers from CSV to Database
	 * 
	 * 	@param deleteExistingDB delete an existing database file first
	 */
	public void setTableWorkers(boolean deleteExistingDB)
	{
		boolean dbExists    = false;
		
		Folder.checkDir(Path.DATABASE);
		System.out.println(Path.DATABASE);
		File[] files = new File(Path.DATABASE).listFiles();
		if (files != null && files.length != 0) { 
			for(File file:files) { 
				if(!file.isDirectory()) { 

					if(file.getName().equals("worker.sqlite")){ 
						
						if(deleteExistingDB)
							file.delete();
						else
							dbExists = true;
	                } 
	            }   
	        }
		}
		
		if ( !dbExists ) {
			System.out.println("DB does not exist => create");
			
			// The CSV is read before the database opens. A read error returns null and no
			// table is built.
			HashMap<String,String[]> workers = getWorkersFromCsv();
			// Returning here leaves any deleted worker.sqlite absent, so the next call without
			// deleteExistingDB will try to build it again.
			if (workers == null) {
				Logging.getLogger().error("Workers CSV could not be read, table not set");
				return;
			}
			
			Logging.getLogger().info("Start setting values to Workers Database");

			
			try {
										
				db = new Database(new TableWorker());
				Logging.getLogger().info("Set table: \"" + db.getTableName() + "\" \n");
		
				DataEncrypten denc = new DataEncrypten();
				
				HashMap<String, String> row = null;
				
				Set<String>	 keys = workers.keySet();
				// HashMap iteration order is not the CSV line order, so the ids given to workers
				// do not follow the file's order.
				for (String nr : keys) {
					String[]   worker = workers.get(nr);
					
					row = null;
					
					row = new HashMap<String, String>();
					row.put("forename",    denc.encode(worker[0]));
					row.put("lastname",    denc.encode(worker[1]));
					// The personnel number comes from the map key, not from the worker array,
					// which holds only forename and lastname.
					row.put("personalnr",  denc.encode(nr));
					db.setRecord(row);
				}
				
				// The returned record is not used.
				db.getRecord(1);

				Logging.getLogger().info("Setting table done");

				db.close();
				db = null;
						
			} catch (SQLException e) {
				Logging.getLogger().error("SQLite: DBError", e);
			} catch (Exception e1) {
				Logging.getLogger().error("Exception during encryption data", e1);
			}
			
			
		}	
	}
	
	/**
	 * Reads a semicolon-separated file whose header is exactly Nr.;Vorname;Nachname. Returns each
	 * Nr mapped to {Vorname, Nachname}, or null if the file cannot be read or is malformed.
	 */
	protected HashMap<String,String[]> getWorkersFromCsv()
	{
		String filename = getFileFromFileChooser();
	   	System.out.println("File: " + filename);
	   	
	   	HashMap<String,String[]> workers = new HashMap<String,String[]>();
	   	
	   	String      line      = null;
	   	String 		delimiter = ";";
	   	
	   	try {
			BufferedReader buffRead = new BufferedReader(new FileReader(filename));
			// split drops trailing empty fields, so a line such as "7;Anna;" yields 2 fields and
			// fails the length check below.
			String[] 		names = buffRead.readLine().split(delimiter);
			
			int headerLen=names.length;
			
			if(headerLen != 3)
			{
				Logging.getLogger().error("Invalid CSV-Format. Nr.;Vorname;Nachname expected (with Header). Header length is: " + names.length);
				// StreamCorruptedException is an IOException, so it lands in the catch below and
				// the method returns null.
				throw new StreamCorruptedException();
			}
			if(!names[0].equals("Nr."))
			{
				Logging.getLogger().error("Invalid CSV-Format. First Header column does not Match \"Nr.\" => " + names[0]);
				throw new StreamCorruptedException();
			}
			if(!names[1].equals("Vorname"))
			{
				Logging.getLogger().error("Invalid CSV-Format. Second Header column does not Match \"Vorname\"");
				throw new StreamCorruptedException();
			}
			if(!names[2].equals("Nachname"))
			{
				Logging.getLogger().error("Invalid CSV-Format. Third Header column does not Match \"Nachname\"");
				throw new StreamCorruptedException();
			}

			
			while((line=buffRead.readLine())!=null)
			{
				// Example: "12;Anna;Berg" maps "12" to {"Anna", "Berg"}; a later line with Nr "12"
				// replaces the earlier entry.
				names = line.split(delimiter); // 0 Nr.;  1 Vorname; 2 Nachname
				
				
				if(names.length != headerLen)
				{
					Logging.getLogger().error("Invalid CSV-Format. Nr.;Vorname;Nachname expected (with Header)");
					throw new StreamCorruptedException();
				}
				
				String nr =names[0];
				String[] worker = new String[2];
				worker[0]  = names[1];
				worker[1]  = names[2];
				
				System.out.println(nr + ": " + worker[0] + " " + worker[1]);
				
				workers.put(nr, worker);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			workers = null;
		} catch (IOException e) {
			e.printStackTrace();
			workers = null;
		}
	   	
	   	return workers;
	}
	
	private String getFileFromFileChooser()
	{
	   	JFileChooser fc     = new JFileChooser();
	   	JDialog      dialog = new JDialog();

	   	dialog.getContentPane().add(fc, BorderLayout.CENTER);
	   	
	    fc.setDialogTitle("  CSV Datei laden");
	    fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Directories stay visible so the user can navigate, and the extension test
				// ignores case, so "LIST.CSV" is shown.
				return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
			}
			@Override
			public String getDescription() {
				return "CSV-Files (*.csv)";
			}
		});
	    
	    // If the dialog is cancelled this current directory is returned, and opening a directory
	    // with FileReader throws FileNotFoundException, so getWorkersFromCsv then returns null.
	    File srcFile = fc.getCurrentDirectory();
	    // showDialog blocks until the user approves or cancels; the JDialog serves only as its
	    // parent.
	    int approved = fc.showDialog(dialog, "Laden");
       
	    if(approved == JFileChooser.APPROVE_OPTION){
	    	srcFile = fc.getSelectedFile();
	    }
	    
	    return srcFile.getPath();
	}
	
	public static void main(String[] args) {
		
		// Always deletes and rebuilds errors.sqlite, then ends the JVM explicitly.
		new TableDatas().setTableErrors(true);
		
		System.exit(0);
		
		
	}
}
