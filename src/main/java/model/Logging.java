package model;

import java.io.IOException;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.SimpleLayout;

/**
 * log4j setup, run when the class loads: a file appender goes on the root logger and a console
 * appender on the "general" logger.
 */
public class Logging 
{
	
	//----------------------------------------------------------------
	//MEMBRES
	//----------------------------------------------------------------
	
	// Creation du format de sortie
	private Object layout = null;
	private Object fileAppender = null;
	private ConsoleAppender consoleAppender = null;
	private String fileName = "diagnostic.log";
	/**
	 * Read once, at construction; later changes to Path.FILE_LOG do not move the log file.
	 */
	private String filePath = Path.FILE_LOG;
	
	// Constant for the logging type
	private static final String TIME_INTERVAL_MINUTE = "'.'yyyy-MM-dd_HH-mm";
	private static final String FILE_APPENDER = "FileAppender";
	
	// Console logging mode, logger name and level
	private static String SET_LOG = "ONE";
	private static final String SET_LOG_NAME = "general";
	private static Level SET_LOG_LEVEL = Level.ALL;
	
	// Creation loggers
	private static Logger loggerRoot = Logger.getRootLogger();
	/**
	 * Static fields initialize in textual order; these loggers must stay above instance, because
	 * its constructor uses them.
	 */
	private static Logger logger = Logger.getLogger( SET_LOG_NAME );
	
	// Logging instance.
	private static final Logging instance = new Logging();
	
	
	//----------------------------------------------------------------
	//CONSTRUCTORS
	//----------------------------------------------------------------
	private Logging()
	{
		// setLayout also calls setRootLogger, so the file appender is created here.
		setLayout( "PatternLayout" );
		
		// ALL puts the console on root, ONE on the named logger, and NONE removes the console
		// appender.
		if( SET_LOG.equals( "ALL" ) )
			viewAllLogs();
		else if( SET_LOG.equals( "ONE" ) )
			viewLog(SET_LOG_NAME, SET_LOG_LEVEL);
		else if( SET_LOG.equals( "NONE" ) )
			closeLog();
	}
	
	public static Logging getInstance()
	{
		return instance;
	}
	
	//----------------------------------------------------------------
	//METHODES
	//----------------------------------------------------------------
	
	public Object getLayout()
	{
		return layout;
	}
	
	/**
	 * Every call replaces the layout and attaches another file appender.
	 */
	public void setLayout( String type )
	{
		if( type.equals( "PatternLayout" ) )
			layout = new PatternLayout( "%d{ISO8601} | Level:%-5p | Thread:[%t] | FILE:%F | LINE:%L | %m%n" );
		else
			layout = new SimpleLayout();
		
		setRootLogger();
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public void setFileName( String name )
	{
		fileName = name;
		setRootLogger();
	}
	
	// Set the "root" logger.
	private void setRootLogger()
	{
		// Set the logging file
		try
		{
			// FILE_APPENDER is fixed, so this branch is always taken; append=false truncates the
			// log at each start.
			if( FILE_APPENDER.equals( "FileAppender" ) )
			{
				fileAppender = new FileAppender( (Layout) layout, filePath + fileName, false );
			}
			else if( FILE_APPENDER.equals( "DailyRollingFileAppender" ) )
			{
				fileAppender = new DailyRollingFileAppender( (Layout) layout, filePath + fileName, TIME_INTERVAL_MINUTE );
			}
			else
			{
				fileAppender = new FileAppender( (Layout) layout, filePath + fileName, false );
			}
			
			// Add and set the root logger
			loggerRoot.addAppender( (Appender) fileAppender );
			loggerRoot.setLevel( Level.ALL );
		}
		catch( IOException e )
		{
			// Without the file appender, console output still works.
			System.err.println( "no file for logging won't be created!" );
		}
	}
	
	public void viewAllLogs()
	{
		// Create a new console appender
		consoleAppender = new ConsoleAppender( (Layout) layout );

		// Set the console appender for the root logger
		loggerRoot.addAppender( consoleAppender );
		loggerRoot.setLevel( Level.ALL );
	}
	
	public void viewLog(String nomLog, Level level)
	{
		// Create a new console appender
		consoleAppender = new ConsoleAppender( (Layout) layout );

		// Retrieve the logger.
		Logger laLog = Logger.getLogger( nomLog );

		// Set the console appender for the named logger
		laLog.addAppender( consoleAppender );
		// The level applies only to this logger; its events still propagate to the root appenders.
		laLog.setLevel( level );
	}
	
	
	// Closes the logging.
	public void closeLog()
	{
		// Remove the appender
		loggerRoot.removeAppender( consoleAppender );
	}
	
	// Returns the logger object.
	public static Logger getLogger()
	{
		// All classes log through "general", which reaches both its console appender and the root
		// file appender.
		return logger;
	}
}
